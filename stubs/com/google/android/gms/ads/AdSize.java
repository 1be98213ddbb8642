package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service (not rebuilt here):
 * a banner's size in dips; an anchored adaptive banner is 50 high.
 */
public class AdSize {

    public static final int FULL_WIDTH = -1;

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getLandscapeAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
