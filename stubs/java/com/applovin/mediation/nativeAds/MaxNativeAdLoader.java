/*
 * Stand-in for the AppLovin MAX SDK's MaxNativeAdLoader (not served by any registry here). An ad service: it serves no ad.
 * loadAd reports a "No fill" MaxError to onNativeAdLoadFailed on the main thread.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, this never fetches an ad and always posts a "No fill" failure.
     */
    public void loadAd() {
        MaxNativeAdListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.onNativeAdLoadFailed(adUnitId, new MaxError("No fill")));
        }
    }

    public void destroy(MaxAd ad) {
    }
}
