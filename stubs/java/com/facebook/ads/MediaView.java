/*
 * Stand-in for Facebook Audience Network's MediaView (not served by any registry here): the view
 * a native ad's icon or media is shown in. This stand-in serves no ad, so it stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
