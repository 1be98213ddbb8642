package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service (not rebuilt here):
 * there is nothing to set up.
 */
public class MobileAds {

    public static void initialize(Context context) {
    }

    public static void setAppVolume(float volume) {
    }
}
