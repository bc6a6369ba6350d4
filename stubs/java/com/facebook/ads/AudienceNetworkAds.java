/*
 * Stand-in for Facebook Audience Network's AudienceNetworkAds (not served by any registry here).
 * An ad service: it starts nothing and serves no ad.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
