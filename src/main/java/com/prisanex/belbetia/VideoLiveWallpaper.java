/*
 * A WallpaperService whose engine owns one MediaPlayer per surface. The player is created and
 * started when the surface appears, paused and resumed with visibility, and released when the
 * surface goes. When no path is saved or playback setup fails, player stays null and every later
 * callback does nothing.
 */
package com.prisanex.belbetia;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The live wallpaper: plays the video that LivePreview saved (the "contentShared" preferences,
 * key "filePath") looped on the wallpaper surface.
 */
public class VideoLiveWallpaper extends WallpaperService {

    /** Opens the system's live-wallpaper chooser for this service. */
    public static void setLiveWallpaper(Context context, Bitmap thumbnail) {
        // Opens the chooser with this service preselected; NEW_TASK lets a context that is not an
        // activity start it.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoLiveWallpaper.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        /**
         * Null when no video path is saved or playback setup failed; every callback checks for
         * that.
         */
        MediaPlayer player;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The path is read each time a surface is created, so a newly saved video takes effect
            // on the next surface.
            String path = getSharedPreferences("contentShared", MODE_MULTI_PROCESS).getString("filePath", null);
            if (path == null) {
                return;
            }
            player = new MediaPlayer();
            // The surface is attached before prepare. Playback is looped and muted, and prepare
            // blocks until the player is ready.
            player.setSurface(holder.getSurface());
            try {
                player.setDataSource(path);
                player.setLooping(true);
                player.setVolume(0f, 0f);
                player.prepare();
                player.start();
            } catch (IOException | IllegalStateException e) {
                // On failure the player is released and cleared, so the visibility and destroy
                // callbacks do nothing.
                player.release();
                player = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player == null) {
                return;
            }
            if (visible) {
                player.start();
            } else {
                player.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (player != null) {
                // Released with the surface, since a new player is created when the next surface
                // appears.
                player.release();
                player = null;
            }
        }
    }
}
