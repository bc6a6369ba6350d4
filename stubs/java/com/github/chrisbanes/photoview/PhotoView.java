/*
 * Stand-in for PhotoView's com.github.chrisbanes.photoview.PhotoView (not served by any registry
 * here): the ImageView the full image is shown in. This stand-in is a plain ImageView, no zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
