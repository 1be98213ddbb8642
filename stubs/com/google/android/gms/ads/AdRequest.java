package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the ad service (not rebuilt here): 
 * a request, with the extras handed to it.
 */
public class AdRequest {

    public final Bundle extras;

    private AdRequest(Bundle extras) {
        this.extras = extras;
    }

    public static class Builder {

        private final Bundle mExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            mExtras.putBundle(adapter.getName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mExtras);
        }
    }
}
