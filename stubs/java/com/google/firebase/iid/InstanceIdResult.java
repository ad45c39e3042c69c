// Stand-in for Firebase's instance id result; the app reads nothing from it.
package com.google.firebase.iid;

/**
 * Empty, unlike Firebase's interface, which declares getId and getToken.
 */
public interface InstanceIdResult {
}
