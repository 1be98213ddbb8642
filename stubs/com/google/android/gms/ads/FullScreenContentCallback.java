package com.google.android.gms.ads;

/**
 * Stand-in for the ad service (not rebuilt here):
 * told when an interstitial is dismissed.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
