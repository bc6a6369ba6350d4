/*
 * Drives the Explore tab of MainActivity under Robolectric against the shared TestServer, with the
 * first preference cleared before each test. It checks paging and retries, where ad rows sit, when
 * they hide, and that pro users get none. It also covers the device type dialog, the
 * cross-promotion dialog fed by AppFile's static fields, and where each menu item leads. tab and
 * wallpapers are shared helpers, and ListsTest reuses tab.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import models.WallpaperItem;

/** The Explore tab. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void notFirstRun() {
        TestServer.freshState(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first", false).commit();
    }

    /**
     * Returns the first fragment of the given type held by the activity's fragment manager,
     * failing with the type's name when there is none.
     */
    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Counts only wallpaper rows (view type 1), so ad rows do not upset the waits on page sizes.
     */
    private static int wallpapers(java.util.List items) {
        int count = 0;
        for (Object row : items) if (((WallpaperItem) row).getViewType() == 1) count++;
        return count;
    }

    @Test
    public void pagesThroughTheServersListWithAnAdRowBeforeTheSeventhItem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExploreFragment2 explore = tab(main, ExploreFragment2.class);
        TestServer.waitFor(() -> wallpapers(explore.items) == 10);
        // After the first page of ten wallpapers, the server reports four pages, and the row at
        // index 6 is an ad, so six wallpapers come before it.
        assertEquals(4, explore.totalPages);
        assertEquals(2, ((WallpaperItem) explore.items.get(6)).getViewType());
        assertEquals("34", ((WallpaperItem) explore.items.get(0)).getId());

        // Scrolling to the last row is what asks for the next page. currentPage then reads 2 and
        // the wallpaper rows reach 20.
        explore.recyclerView.scrollToPosition(explore.items.size() - 1);
        TestServer.waitFor(() -> wallpapers(explore.items) == 20);
        assertEquals(2, explore.currentPage);
        // a failed load is sent again three times at most
        assertEquals(4, TestServer.requestsToAFailingServer(url -> {
            explore.exploreUrl = url;
            explore.loadItems();
        }));
    }

    /** Two ad rows, as two pages give, once their loads have reported (the stand-in serves no ad): each row's visibility. */
    static List<Integer> twoAdRowsAfterLoading(RecyclerView list) {
        // Both holders are made with the ad view type, 2. Idling the main looper lets their ad
        // loads report before visibility is read.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 2);
        RecyclerView.ViewHolder second = list.getAdapter().createViewHolder(list, 2);
        shadowOf(Looper.getMainLooper()).idle();
        return List.of(first.itemView.getVisibility(), second.itemView.getVisibility());
    }

    @Test
    public void eachAdRowIsHiddenWhenItsAdFails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExploreFragment2 explore = tab(main, ExploreFragment2.class);
        TestServer.waitFor(() -> wallpapers(explore.items) == 10);
        // Both rows end up GONE, so each failed ad hides its own row and neither is left showing.
        assertEquals(List.of(View.GONE, View.GONE), twoAdRowsAfterLoading(explore.recyclerView));
    }

    @Test
    public void proUsersGetNoAdRow() {
        // Stored before the activity is built, so the list is made with pro status already on.
        PrefsManager.getInstance(app, "belbetia_default").putBoolean("pro_status", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExploreFragment2 explore = tab(main, ExploreFragment2.class);
        TestServer.waitFor(() -> wallpapers(explore.items) == 10);
        // With pro on, all ten rows are wallpapers and no ad row is added.
        assertEquals(10, explore.items.size());
    }

    @Test
    public void deviceTypeDialogSavesTheTypeAndRestarts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExploreFragment2 explore = tab(main, ExploreFragment2.class);
        explore.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's third choice shows AppFile.flagshipModelUltra24. Tapping the second choice
        // stores S21 under the type preference, finishes this activity and starts MainActivity
        // again.
        assertEquals(AppFile.flagshipModelUltra24, ((TextView) dialog.findViewById(R.id.device3)).getText().toString());
        dialog.findViewById(R.id.device2).performClick();
        assertEquals("S21", PreferenceManager.getDefaultSharedPreferences(app).getString("type", null));
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crossPromoShowsTheSplashsPromo() {
        // These static fields are the ones the splash screen fills from the server. Set here
        // before the activity is built, they lead it to show the promotion dialog.
        AppFile.adsLoaded = true;
        AppFile.promoTitle = "Prisma Clock";
        AppFile.promoDesc = "A clock widget";
        AppFile.promoPackageName = "com.example.prismaclock";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog promo = null;
        // The promotion dialog is picked out from all shown dialogs by its header view.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.header) != null) promo = d;
        assertNotNull(promo);
        assertEquals("Prisma Clock", ((TextView) promo.findViewById(R.id.appTitle)).getText().toString());
        promo.findViewById(R.id.checkout).performClick();
        // The checkout button opens the store page for promoPackageName through a market URI.
        assertEquals("market://details?id=com.example.prismaclock", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuOpensSearchCommunityOrSignInAndPro() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExploreFragment2 explore = tab(main, ExploreFragment2.class);
        explore.onOptionsItemSelected(new RoboMenuItem(R.id.search_button));
        assertEquals(search_activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        explore.onOptionsItemSelected(new RoboMenuItem(R.id.community));
        assertEquals(SignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // statusFlag switches the community item's target from SignIn to Community.
        explore.statusFlag = true;
        explore.onOptionsItemSelected(new RoboMenuItem(R.id.community));
        assertEquals(Community.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        explore.onOptionsItemSelected(new RoboMenuItem(R.id.pro_button));
        // The pro item opens a dialog holding the buyPro button, which is the pro upgrade layout.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buyPro));
    }
}
