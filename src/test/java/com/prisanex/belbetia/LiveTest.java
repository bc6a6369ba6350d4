/*
 * Checks the Live tab, the live-video preview screen and the video live-wallpaper service against
 * the local test server. The Live tab loads its rows and opens LivePreview, passing the video URL
 * as the "img" extra and the thumbnail URL through the static AppFile.sharedTextY. LivePreview
 * downloads the video and saves its path under "filePath" in the "contentShared" preferences.
 * VideoLiveWallpaper later reads that same key to play the video. The preview helper sets the
 * static thumbnail before it launches the screen, because the screen reads it instead of an extra.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import models.WallpaperItem;

/** The Live tab, the live preview and the live wallpaper service. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once for the class, so every test here shares one server; PreviewTest instead calls
     * start before each test because it needs the returned server.
     */
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void notFirstRun() {
        TestServer.freshState(app);
        // Clears the first-run flag after the state reset, so MainActivity opens without the
        // first-run dialogs; only the first-run test in MainScreenTest turns it back on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first", false).commit();
    }

    @Test
    public void aLiveRowOpensItsPreviewWithTheVideoAndThumbnail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LiveFragment live = ExploreTest.tab(main, LiveFragment.class);
        // Loading is asynchronous, so the test polls until all eleven rows have arrived before it
        // reads any of them.
        TestServer.waitFor(() -> live.items.size() == 11);
        WallpaperItem first = (WallpaperItem) live.items.get(0);
        assertEquals("live-101.png", first.getThumbUrl());
        // The seventh entry is still a WallpaperItem but carries view type 2, unlike the first
        // row.
        assertEquals(2, ((WallpaperItem) live.items.get(6)).getViewType());

        RecyclerView list = live.recyclerView;
        // The click goes to the child view with id item inside the row's view holder, not to the
        // row itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(LivePreview.class.getName(), preview.getComponent().getClassName());
        // The video URL is built from the same belbetia.server system property that points the app
        // at the test server.
        assertEquals(System.getProperty("belbetia.server") + "/BelbeTia/Videos/live-101.mp4", preview.getStringExtra("img"));
        // The thumbnail does not travel in the intent; it is left in the static
        // AppFile.sharedTextY for the preview screen to read.
        assertTrue(AppFile.sharedTextY.endsWith("/VideoThumb/live-101.png"));
        assertEquals(List.of(View.GONE, View.GONE), ExploreTest.twoAdRowsAfterLoading(list));
        // Points the tab at a failing URL and reloads it; the helper counts the requests made and
        // expects four in total.
        assertEquals(4, TestServer.requestsToAFailingServer(url -> {
            live.liveUrl = url;
            live.loadLiveItems();
        }));
    }

    private LivePreview preview() {
        String server = System.getProperty("belbetia.server");
        // Must be set before the activity is built, since LivePreview takes its thumbnail from
        // this static and not from the intent.
        AppFile.sharedTextY = server + "/UltraPix/CpanelPix/VideoThumb/live-102.png";
        Intent intent = new Intent(app, LivePreview.class).putExtra("img", server + "/BelbeTia/Videos/live-102.mp4");
        LivePreview screen = Robolectric.buildActivity(LivePreview.class, intent).setup().get();
        // The download tests read the saved file as soon as this returns, so the helper first
        // waits for the send button to become visible.
        TestServer.waitFor(() -> screen.findViewById(R.id.button_send).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void previewDownloadsTheVideoAndAsksNonProUsersToUpgrade() throws Exception {
        LivePreview screen = preview();
        File video = new File(app.getFilesDir() + "//UltraPixDownloads/.data/.docs/BelbeTia.mp4");
        // The file saved as BelbeTia.mp4 must hold exactly the 4096 bytes the server sends.
        assertEquals(4096, Files.size(video.toPath()));
        // The stored path names temp.mp4, not the downloaded BelbeTia.mp4. This key is what the
        // wallpaper service reads in theServicePlaysTheSavedVideoLoopedOnItsSurface.
        assertEquals(app.getFilesDir() + "//UltraPixDownloads/.data/.docs/temp.mp4",
                app.getSharedPreferences("contentShared", 0).getString("filePath", null));

        screen.findViewById(R.id.button_send).performClick();
        // For a non-pro user, send opens a dialog with an unlock button, and unlock opens a second
        // dialog with a buy-pro button.
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buyPro));
    }

    @Test
    public void proUsersGetTheLiveWallpaperChooserForTheAppsService() {
        // The pro flag must be stored in belbetia_default before the preview opens.
        PrefsManager.getInstance(app, "belbetia_default").putBoolean("pro_status", true);
        LivePreview screen = preview();
        screen.findViewById(R.id.button_send).performClick();
        // For a pro user, send starts the system live-wallpaper chooser instead of showing a
        // dialog.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName service = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(VideoLiveWallpaper.class.getName(), service.getClassName());
        assertTrue(new File(app.getFilesDir() + "//UltraPixDownloads/.data/.docs/temp.mp4").exists());
        // After handing off to the chooser, the preview closes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theServicePlaysTheSavedVideoLoopedOnItsSurface() {
        String path = app.getFilesDir() + "/temp.mp4";
        app.getSharedPreferences("contentShared", 0).edit().putString("filePath", path).commit();
        // Robolectric's shadow player only plays sources registered this way; the info gives a
        // duration of 5000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoLiveWallpaper service = Robolectric.buildService(VideoLiveWallpaper.class).create().get();
        // The engine is created and driven by hand; no wallpaper host is involved.
        VideoLiveWallpaper.VideoEngine engine = (VideoLiveWallpaper.VideoEngine) service.onCreateEngine();
        // The holder has no real surface, so the test checks only the player's state and never
        // draws a frame.
        engine.onSurfaceCreated(new NoSurface());
        assertTrue(engine.player.isPlaying());
        assertTrue(engine.player.isLooping());
        // Hiding the wallpaper must pause playback.
        engine.onVisibilityChanged(false);
        assertFalse(engine.player.isPlaying());
    }

    @Test
    public void wallpaperHelperReportsTheLiveWallpaperSet() throws Exception {
        // Robolectric refuses setWallpaperComponent unless this permission has been granted.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, VideoLiveWallpaper.class));
        assertEquals(VideoLiveWallpaper.class.getName(), WallpaperHelper.getCurrentWallpaper(app).getServiceName());
    }

    /** A surface holder whose surface is not backed by a display. */
    static class NoSurface implements SurfaceHolder {
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return null; }
        @Override public Canvas lockCanvas(Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(); }
        /**
         * Returns null, so anything the engine renders has no real surface behind it.
         */
        @Override public Surface getSurface() { return null; }
    }
}
