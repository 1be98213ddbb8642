package com.google.android.gms.ads;

/**
 * Stand-in for the ad service (not rebuilt here):
 * a failed load; the stand-in never fails.
 */
public class LoadAdError {
}
