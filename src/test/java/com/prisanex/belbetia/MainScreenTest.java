/*
 * Drives MainActivity through its tabs, drawer items, go-pro dialog, first-run dialogs, sale
 * offer, offline check and theme restart. Each test starts from the server's fresh state with the
 * first-run flag cleared. Shared statics such as AppFile fields and settingsActivity.colorChanged
 * are set before the activity is built, because the activity reads them while it starts. The
 * started helper consumes one started intent per call, so its checks must follow the order in
 * which the activity starts screens.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The main screen (tabs, drawer, first-run prompts, sale offer, settings restart). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the class name for explicit intents and the action for implicit ones such as a
     * chooser. Each call removes that intent from the queue.
     */
    private static String started(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void toolbarTitleFollowsTheTab() {
        MainActivity main = open();
        TextView title = main.findViewById(R.id.toolbar_title);
        // The first tab is selected at launch, so the title starts as EXPLORE.
        assertEquals("EXPLORE", title.getText().toString());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        // Selecting tabs 2 and 3 must rewrite the toolbar title each time; tab 1 is not checked
        // here.
        tabs.getTabAt(2).select();
        assertEquals("TRENDING", title.getText().toString());
        tabs.getTabAt(3).select();
        assertEquals("FAVORITES", title.getText().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = open();
        NavigationView nav = main.findViewById(R.id.nav_view);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(nav, false);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_setting));
        assertEquals(settingsActivity.class.getName(), started(main));
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_disclaimer));
        assertEquals(disclaimer.class.getName(), started(main));
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_coffee));
        assertEquals(DeveloperCoffe.class.getName(), started(main));
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        // Share and privacy policy both start chooser intents, so only the action can be compared.
        assertEquals(Intent.ACTION_CHOOSER, started(main));
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_privacyPolicy));
        assertEquals(Intent.ACTION_CHOOSER, started(main));
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.signIn));
        // Sign-in launches the Google Sign-In hub activity from the Play services library.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", started(main));
    }

    @Test
    public void goProDialogActionsReachTheBillingClasses() {
        MainActivity main = open();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gopro));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("$4.00", ((TextView) dialog.findViewById(R.id.proPrice)).getText().toString());
        assertEquals("$9.99", ((TextView) dialog.findViewById(R.id.smallTipPrice)).getText().toString());
        // Default (black) theme: the button's label must stand out from the box behind it.
        MaterialButton buy = dialog.findViewById(R.id.buyPro);
        int label = buy.getCurrentTextColor();
        int box = buy.getBackgroundTintList().getColorForState(buy.getDrawableState(), 0);
        // The luminance gap must exceed 0.5; for example, a white label (1.0) on a black box (0.0)
        // gives a gap of 1.0.
        assertTrue(Math.abs(Color.luminance(label) - Color.luminance(box)) > 0.5f);
        for (int action : new int[]{R.id.buyPro, R.id.smallTip, R.id.bigTip}) {
            // The dialog is reopened for each action, so every click lands on a fresh dialog.
            main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gopro));
            ShadowDialog.getLatestDialog().findViewById(action).performClick();
            TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The purchase flow reached Play Billing, which has no service here.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
            // Clearing the toast lets the next iteration's wait see a new toast rather than pass
            // at once on the old one.
            ShadowToast.reset();
        }
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gopro));
        ShadowDialog.getLatestDialog().findViewById(R.id.restore).performClick();
        // Restore must leave a dialog showing, not close the flow.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstRunShowsTheAppSuggestionAndTheNotificationPrompt() {
        // Turns the first-run flag back on, overriding the setup, so the first-run dialogs appear.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first", true).commit();
        AppFile.showAppSuggestor = true;
        AppFile.suggestedAppTitle = "Prisma Icons";
        AppFile.suggestedAppDescription = "Icon packs";
        AppFile.suggestedAppPackage = "com.example.prismaicons";
        MainActivity main = open();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog suggestion = null;
        Dialog prompt = null;
        for (Dialog d : shown) {
            // A dialog with appTitle but no header is taken as the suggestion, which sets it apart
            // from a dialog that shows both; the prompt is found by its confirm button.
            if (d.findViewById(R.id.appTitle) != null && d.findViewById(R.id.header) == null) suggestion = d;
            if (d.findViewById(R.id.confirm) != null) prompt = d;
        }
        assertEquals("Prisma Icons", ((TextView) suggestion.findViewById(R.id.appTitle)).getText().toString());
        suggestion.findViewById(R.id.checkout).performClick();
        // Checkout opens the store listing built from the suggested package name.
        assertEquals("market://details?id=com.example.prismaicons", shadowOf(main).getNextStartedActivity().getDataString());
        assertNotNull(prompt);
        // The first run also stores the default type preference.
        assertEquals("S24 Ultra", PreferenceManager.getDefaultSharedPreferences(app).getString("type", null));
    }

    @Test
    public void aSaleOpensTheOfferForNonProUsers() {
        AppFile.saleOpened = true;
        // A 40% sale is set before launch, so the offer screen's text must start with "40% off".
        AppFile.saleValue = 40;
        MainActivity main = open();
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferActivity.class.getName(), offer.getComponent().getClassName());
        OfferActivity screen = Robolectric.buildActivity(OfferActivity.class, offer).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.offerText)).getText().toString().startsWith("40% off"));
    }

    @Test
    public void withoutANetworkTheNoInternetScreenOpens() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both Wi-Fi and mobile are reported as disconnected, so no network is left for the
            // launch check.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity main = open();
        assertEquals(no_internet.class.getName(), started(main));
    }

    @Test
    public void aNewThemeColourRestartsTheMainScreen() {
        MainActivity main = open();
        // The flag is set on the live activity and onResume is called by hand to copy what happens
        // on returning from settings.
        settingsActivity.colorChanged = true;
        main.onResume();
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), started(main));
        // The flag must be cleared, so one colour change causes exactly one restart.
        assertTrue(!settingsActivity.colorChanged);
    }
}
