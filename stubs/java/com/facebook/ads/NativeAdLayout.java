/*
 * Stand-in for Facebook Audience Network's NativeAdLayout (not served by any registry here):
 * the container a native ad is laid out in. This stand-in serves no ad, so it stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
