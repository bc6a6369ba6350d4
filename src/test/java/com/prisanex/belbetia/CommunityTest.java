/*
 * Runs the Community screen and the upload screen under Robolectric against the shared TestServer.
 * The server is started once for the class and reset before each test. The first test walks the
 * three feed tabs, their request count on a failing server, and where the button and menu items
 * lead. The second walks the upload from an attempt with no image, through picking a file, to the
 * server's reply shown on screen.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The community feed (three tabs), its menu, and the upload. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        TestServer.freshState(app);
    }

    @Test
    public void threeTabsOfTheFeedWithUploadAndMenu() throws Exception {
        Community community = Robolectric.buildActivity(Community.class).setup().get();
        TabLayout tabs = community.findViewById(R.id.tabLayout);
        // The tab shown first is the one the pager's current item points at, Recent.
        assertEquals("Recent", tabs.getTabAt(((ViewPager) community.findViewById(R.id.viewPager)).getCurrentItem()).getText().toString());
        assertEquals(3, tabs.getTabCount());
        List<ExploreFragment> feeds = new ArrayList<>();
        // Feeds are taken in fragment manager order, and the first one is used as the Recent tab
        // below.
        for (Fragment f : community.getSupportFragmentManager().getFragments()) if (f instanceof ExploreFragment) feeds.add((ExploreFragment) f);
        ExploreFragment recent = feeds.get(0);
        assertEquals(3, feeds.size());
        for (ExploreFragment feed : feeds) {
            TestServer.waitFor(() -> feed.items.size() >= 10);
            // Each feed hides its loading row once ten or more items have arrived.
            assertEquals(View.GONE, feed.getView().findViewById(R.id.loadItemsLayout_recyclerView).getVisibility());
        }
        // Four requests: the first load plus three repeats before it gives up.
        assertEquals(4, TestServer.requestsToAFailingServer(url -> {
            recent.exploreUrl = url;
            recent.loadExplore();
        }));

        recent.fab.performClick();
        assertEquals(UploadWallpaper.class.getName(), shadowOf(community).getNextStartedActivity().getComponent().getClassName());
        recent.onOptionsItemSelected(new RoboMenuItem(R.id.pro_button));
        assertEquals(OfferActivity.class.getName(), shadowOf(community).getNextStartedActivity().getComponent().getClassName());
        recent.onOptionsItemSelected(new RoboMenuItem(R.id.community));
        // In a fresh state, the community item leads to SignIn.
        assertEquals(SignIn.class.getName(), shadowOf(community).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadSendsTheChosenImageWithTitleAndShowsTheAnswer() throws Exception {
        UploadWallpaper upload = Robolectric.buildActivity(UploadWallpaper.class).setup().get();
        upload.findViewById(R.id.upload).performClick();
        // Uploading with no chosen image stops at a toast.
        assertEquals("Choose an image first", ShadowToast.getTextOfLatestToast());

        upload.findViewById(R.id.choose).performClick();
        Intent chooser = shadowOf(upload).getNextStartedActivity();
        // The choose button starts a chooser whose wrapped intent is a GET_CONTENT pick.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File image = new File(app.getCacheDir(), "sunset.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 4 by 4 PNG gives the upload actual bytes, whose count is compared with the
            // server's reply.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        ((EditText) upload.findViewById(R.id.uploadTitle)).setText("Sunset");
        upload.findViewById(R.id.upload).performClick();
        TextView answer = upload.findViewById(R.id.uploadAnswer);
        TestServer.waitFor(() -> answer.getText().length() > 0);
        // The answer is shown as raw JSON text, so the title appears with escaped quotes. The byte
        // count must match the size of the file written above.
        assertTrue(answer.getText().toString(), answer.getText().toString().contains("Uploaded \\\"Sunset\\\""));
        assertTrue(answer.getText().toString().contains("\"bytes\":" + image.length()));
    }
}
