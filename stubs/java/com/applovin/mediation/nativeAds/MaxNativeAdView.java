/* Stand-in for the AppLovin MAX SDK's MaxNativeAdView (not served by any registry here). An ad service: it serves no ad. It is an empty view. */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(Context context) {
        super(context);
    }
}
