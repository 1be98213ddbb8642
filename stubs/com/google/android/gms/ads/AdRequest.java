package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the ad service (not rebuilt here):
 * a request; the stand-in needs nothing of it.
 */
public class AdRequest {

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
