// Stand-in for Google Mobile Ads' load error, which the interstitial stand-in always answers.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
