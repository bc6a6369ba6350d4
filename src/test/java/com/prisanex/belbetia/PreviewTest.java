/*
 * Tests the wallpaper preview, full-image view and download screen against the test server's
 * per-wallpaper download counters. A counter is read before an action and then polled until it has
 * risen by one, because the screens report downloads asynchronously. The open helper builds the
 * same preview intent for each test, changing only the id and the pro level. Static AppFile fields
 * set before open control the ad and upgrade-prompt behaviour.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import wallpaperserver.WallpaperServer;

/** The wallpaper preview and the download screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept per test so download counts can be read per wallpaper id.
     */
    private WallpaperServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.freshState(app);
        // Saving writes to the public Pictures directory, which needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private WallpaperPreview open(String id, int pro) {
        // The image name and id come from the same id, so id 3 gives nature-3.jpg; pro is the
        // wallpaper's level.
        Intent intent = new Intent(app, WallpaperPreview.class).putExtra("img", "nature-" + id + ".jpg")
                .putExtra("category", "Nature").putExtra("desc", "Misty mountain lake").putExtra("size", "1.6 MB")
                .putExtra("downloads", "138").putExtra("id", id).putExtra("pro", pro).putExtra("res", "1080x2400");
        return Robolectric.buildActivity(WallpaperPreview.class, intent).setup().get();
    }

    @Test
    public void showsTheDetailsRecordsTheViewAndOpensTheFullImage() {
        int before = server.downloads("1");
        WallpaperPreview preview = open("1", 0);
        assertEquals("Nature", ((TextView) preview.findViewById(R.id.previewTitle)).getText().toString());
        assertEquals("SIZE: 1.6 MB", ((TextView) preview.findViewById(R.id.size)).getText().toString());
        // Opening a preview alone must raise the server count for id 1 by one, and the wallpaper
        // must finish loading.
        TestServer.waitFor(() -> server.downloads("1") == before + 1 && preview.wallpaperLoaded);

        preview.findViewById(R.id.image_v).performClick();
        Intent full = shadowOf(preview).getNextStartedActivity();
        // The full-image URL is AppFile.cpanelUrl followed by ViewImage/ and the image name.
        assertEquals(AppFile.cpanelUrl + "ViewImage/nature-1.jpg", full.getStringExtra("img"));
        ViewImage image = Robolectric.buildActivity(ViewImage.class, full).setup().get();
        PhotoView photo = image.findViewById(R.id.photo_view);
        // The test waits for a decoded bitmap more than 200 pixels wide.
        TestServer.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > 200);
        image.findViewById(R.id.backToMain).performClick();
        assertTrue(image.isFinishing());
    }

    @Test
    public void saveDownloadsToPicturesThenOpensTheDownloadScreen() {
        WallpaperPreview preview = open("3", 0);
        preview.findViewById(R.id.save).performClick();
        // Saving is asynchronous, so the test waits until a started activity is queued.
        TestServer.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent download = shadowOf(preview).getNextStartedActivity();
        assertEquals(download_loading.class.getName(), download.getComponent().getClassName());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BelbeTiaDownloads").listFiles();
        // The file lands in Pictures/BelbeTiaDownloads, and its name ends with the image name.
        assertTrue(saved[0].getName().endsWith("nature-3.jpg"));

        int before = server.downloads("3");
        download_loading screen = Robolectric.buildActivity(download_loading.class, download).setup().get();
        // The download screen records its own download, separate from the preview's.
        TestServer.waitFor(() -> server.downloads("3") == before + 1);
        screen.findViewById(R.id.premiumButton).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buyPro));
    }

    @Test
    public void theWallOfTheDayCountsOnItsOwnCounter() {
        int before = server.downloads("5");
        // With act set to 1, the download screen counts the download against id 5 without a
        // preview being opened first.
        Intent intent = new Intent(app, download_loading.class).putExtra("id", "5").putExtra("act", 1);
        Robolectric.buildActivity(download_loading.class, intent).setup();
        TestServer.waitFor(() -> server.downloads("5") == before + 1);
    }

    @Test
    public void backLeavesTheViewWhenNoInterstitialLoaded() {
        // An ad is flagged ready, but no interstitial has loaded, so back must still close the
        // preview.
        AppFile.adReady = true;
        WallpaperPreview preview = open("1", 0);
        TestServer.waitFor(() -> true);
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void proWallpapersAskNonProUsersToUpgradeBeforeSaveOrSet() {
        // Pro level 3 with a non-pro user blocks both save and set.
        WallpaperPreview preview = open("7", 3);
        preview.findViewById(R.id.save).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buyPro));
        // Resets the dialogs, so the second check sees the dialog that set opened rather than the
        // one from save.
        ShadowDialog.reset();
        preview.findViewById(R.id.set).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buyPro));
        // Neither action may start another screen.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperOnTheHomeScreen() {
        WallpaperPreview preview = open("1", 0);
        TestServer.waitFor(() -> preview.wallpaperLoaded);
        preview.findViewById(R.id.set).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        // Choice l1 sets the home screen only, so the system slot receives a bitmap and the lock
        // slot stays empty.
        choices.findViewById(R.id.l1).performClick();
        WallpaperManager manager = WallpaperManager.getInstance(app);
        TestServer.waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void favouriteTogglesTheSavedRow() {
        WallpaperPreview preview = open("2", 1);
        FavoritesDbHelper favourites = new FavoritesDbHelper(app);
        preview.findViewById(R.id.favorite).performClick();
        // The first tap adds a favourite row for id 2 and the second removes it.
        assertEquals(1, favourites.countFavoriteById(2));
        preview.findViewById(R.id.favorite).performClick();
        assertEquals(0, favourites.countFavoriteById(2));
    }

    @Test
    public void reportAndRightsLinks() {
        WallpaperPreview preview = open("2", 1);
        assertEquals(app.getString(R.string.rights), ((TextView) preview.findViewById(R.id.priv)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.originals).getVisibility());
        preview.findViewById(R.id.reportTxt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        // The report button inside the report dialog starts a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(preview).getNextStartedActivity().getAction());
    }

    @Test
    public void upgradePromptAfterTheGivenNumberOfPreviews() {
        AppFile.keysReady = true;
        // With a count of 2, the first preview shows no prompt and the second shows the unlock
        // dialog.
        AppFile.upgradePromptCount = 2;
        AppFile.retryCount = 0;
        open("1", 0);
        assertNull(findUpgradePrompt());
        open("1", 0);
        assertNotNull(findUpgradePrompt());
    }

    /**
     * Scans every dialog shown so far, because later dialogs may sit on top of the prompt.
     */
    private static Dialog findUpgradePrompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.unlock) != null) return d;
        return null;
    }
}
