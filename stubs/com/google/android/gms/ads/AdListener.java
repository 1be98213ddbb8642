package com.google.android.gms.ads;

/**
 * Stand-in for the ad service (not rebuilt here):
 * told when a banner has loaded.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }
}
