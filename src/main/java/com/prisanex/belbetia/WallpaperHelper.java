package com.prisanex.belbetia;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Reads the device's current wallpaper.
 */
public abstract class WallpaperHelper {

    private static Bitmap wallpaperBitmap;
    private static WallpaperInfo wallpaperInfo;

    public static WallpaperInfo getCurrentWallpaper(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        wallpaperInfo = wallpaperManager.getWallpaperInfo();
        // getWallpaperInfo is null when no live wallpaper is set. Only then is the static
        // wallpaper's bitmap kept, and the drawable must be a BitmapDrawable for the cast to hold.
        if (wallpaperInfo == null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)wallpaperManager.getDrawable();
            wallpaperBitmap = bitmapDrawable.getBitmap();
        }
        // Null means a static wallpaper is set.
        return wallpaperInfo;
    }
}
