package com.google.ads.mediation.admob;

/**
 * Stand-in for the ad service (not rebuilt here):
 * the key of the network extras of an ad request.
 */
public class AdMobAdapter {
}
