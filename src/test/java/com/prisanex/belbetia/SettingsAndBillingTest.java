/*
 * Drives the settings screen, the tip screen and billing under Robolectric against the local
 * WallpaperServer. Each check looks at what an action stores in shared preferences, which activity
 * it starts and which toasts appear. Every test starts from freshState with the "first" preference
 * set to false. Purchases are built from literal purchase JSON and handed to the app's own
 * onPurchasesUpdated or handlePurchases.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import app.billing.BillingManager;

/** Settings, the coffee tips, going pro and restoring purchases. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndBillingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Runs once per class. start() returns the already running server on later calls, so every
        // test class shares one server.
        TestServer.start();
    }

    @Before
    public void setUp() {
        // Clears static flags, signs out and drops the PrefsManager singleton, which would
        // otherwise carry the previous test's state into this one.
        TestServer.freshState(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first", false).commit();
    }

    /**
     * The order JSON has the given product id, purchaseState 0 and acknowledged false. Every
     * purchase built here shares one purchase token, and the second argument is a fixed signature
     * string.
     */
    static Purchase purchase(String product) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1234\",\"packageName\":\"com.prisanex.belbetia\",\"productId\":\"" + product
                + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "c2lnbmF0dXJl");
    }

    static BillingResult ok() {
        // Response code 0 is BillingResponseCode.OK in the Play Billing library.
        return BillingResult.newBuilder().setResponseCode(0).build();
    }

    @Test
    public void themeColourIsSavedAndTheScreenRestarts() {
        settingsActivity settings = Robolectric.buildActivity(settingsActivity.class).setup().get();
        // relativeLayout2 opens the colour dialog. Picking radio2 must store "blue", set the
        // static colorChanged flag and make settingsActivity finish and start itself again.
        settings.findViewById(R.id.relativeLayout2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radio2).performClick();
        assertEquals("blue", PreferenceManager.getDefaultSharedPreferences(app).getString("color", null));
        assertTrue(settingsActivity.colorChanged);
        assertTrue(settings.isFinishing());
        assertEquals(settingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationSwitchesSetTheTopics() {
        ActivityController<settingsActivity> controller = Robolectric.buildActivity(settingsActivity.class).setup();
        ((Switch) controller.get().findViewById(R.id.switch1)).setChecked(false);
        // The assertions run after pause, stop and destroy, so anything those callbacks write to
        // preferences or topics is included.
        controller.pause().stop().destroy();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Notification1", true));
        // Topics are read from the "topics" set in the "firebase_messaging" preferences file. The
        // test expects switch1 off to drop topic "a" while "b" stays.
        Set<String> topics = app.getSharedPreferences("firebase_messaging", 0).getStringSet("topics", null);
        assertFalse(topics.contains("a"));
        assertTrue(topics.contains("b"));
    }

    @Test
    public void creditsEmailShareAndTeamRows() {
        settingsActivity settings = Robolectric.buildActivity(settingsActivity.class).setup().get();
        // module5 shows a dialog. module4 and module6 each start a chooser whose wrapped
        // EXTRA_INTENT is a SENDTO or a SEND intent. module7 opens a web page by URL.
        settings.findViewById(R.id.module5).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        settings.findViewById(R.id.module4).performClick();
        Intent email = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        settings.findViewById(R.id.module6).performClick();
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        settings.findViewById(R.id.module7).performClick();
        assertEquals("https://site.example/team/", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void coffeeTipsGoThroughBillingAndUnverifiedPurchasesAreNotConsumed() throws Exception {
        DeveloperCoffe coffee = Robolectric.buildActivity(DeveloperCoffe.class).setup().get();
        // The tap must record "5coffee" as selectedProductId and, once the looper has run, end in
        // a toast starting with "Error".
        coffee.findViewById(R.id.coffe5).performClick();
        assertEquals("5coffee", coffee.selectedProductId);
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        ShadowToast.reset();
        // waitFor(() -> true) returns before running the looper even once, so only toasts shown
        // synchronously by onPurchasesUpdated are counted.
        coffee.onPurchasesUpdated(ok(), List.of(purchase("5coffee")));
        TestServer.waitFor(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aPurchaseThatFailsTheSignatureCheckUnlocksNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The callback flags only onUnlocked, so the test can see whether anything was granted.
        BillingManager billing = new BillingManager(main);
        boolean[] unlocked = {false};
        billing.setCallback(new BillingManager.BillingCallback() {
            @Override public void onUnlocked(boolean purchased, String plan, String sku) { unlocked[0] = true; }
            @Override public void onPurchasesRefreshed() { }
            @Override public void onPricesLoaded(String[] prices) { }
        });
        billing.startConnection();
        billing.purchase("proversion");
        // The update arrives as an OK result after purchase("proversion"). Neither the callback
        // nor pro_status in "belbetia_default" may change.
        billing.onPurchasesUpdated(ok(), List.of(purchase("proversion")));
        assertFalse(unlocked[0]);
        assertFalse(PrefsManager.getInstance(app, "belbetia_default").getBoolean("pro_status", false));
    }

    @Test
    public void restoredPurchasesMakeTheUserPro() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Restore is chosen from the drawer, then the purchase list goes straight to
        // handlePurchases. The test expects pro_status to be set and MainActivity to finish and
        // start itself again.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_restorepurchases));
        main.billingManager.handlePurchases(List.of(purchase("proversion")));
        TestServer.waitFor(() -> true);
        assertTrue(PrefsManager.getInstance(app, "belbetia_default").getBoolean("pro_status", false));
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
