// Stand-in for Google Mobile Ads' banner view: an empty view that loads no ad and reaches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        // A second call just overwrites; Google Mobile Ads' AdView throws IllegalStateException.
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads nothing: the stand-in never asks for an ad. */
    public void loadAd(AdRequest request) {
    }

    /** Like a banner whose ad has not loaded, it takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
