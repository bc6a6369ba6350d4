/*
 * Stand-in for Facebook Audience Network's InterstitialAd (not served by any registry here). An ad service: it serves no ad.
 * Loading reports AdError.NO_FILL to the listener on the main thread; the ad is never loaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static class LoadConfig {
        final InterstitialAdListener listener;

        LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Both arguments are ignored; no placement is kept.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        if (config.listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> config.listener.onError(this, AdError.NO_FILL));
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * A fixed false; the library's show displays a loaded ad.
     */
    public boolean show() {
        return false;
    }

    /** Serves no ad, so there is nothing to release. */
    public void destroy() {
    }
}
