/*
 * Stand-in for the ad SDK's interstitial (no registry serves the ad SDK): never loaded, so never
 * shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No ad service is reached, so the request fills nothing. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
