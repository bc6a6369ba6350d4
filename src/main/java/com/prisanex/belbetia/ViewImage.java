/*
 * Shows one image full screen with pinch zoom in a PhotoView, loaded from the "img" extra of the
 * starting intent. The window may draw past the screen's normal bounds and is marked secure, which
 * keeps its content out of screenshots and non-secure displays. A back button calls onBackPressed.
 */
package com.prisanex.belbetia;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class ViewImage extends AppCompatActivity {

    PhotoView photoView;
    Bundle extras;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the window draw under the system bars and past the screen's normal limits.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.activity_view_image);

        // FLAG_SECURE blocks screenshots and recordings of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        extras = getIntent().getExtras();

        photoView = (PhotoView) findViewById(R.id.photo_view);
        photoView.setScaleType(ImageView.ScaleType.CENTER);

        // Loads the image as a Bitmap, showing R.drawable.place until it arrives; the custom
        // target puts the bitmap straight onto the PhotoView.
        Glide.with(ViewImage.this)
                .asBitmap()
                .load(extras.getString("img"))
                .placeholder(R.drawable.place)
                .into(new BitmapImageViewTarget(photoView) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        photoView.setImageBitmap(bitmap);
                    }
                })
        ;

        ImageButton goBack = findViewById(R.id.backToMain);
        goBack.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // Same effect as the system back key, so this screen
                                          // closes and the previous one returns.
                                          onBackPressed();
                                      }
                                  }
        );

    }

}
