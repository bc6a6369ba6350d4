/*
 * Starts the splash screen under Robolectric against the shared TestServer and checks what a
 * launch leaves behind. That covers the download notification channel, AppFile's static fields
 * filled from the server and from launch extras, and the stored messaging topics. It also checks
 * the once-a-day promo request and whether the next screen is Terms or MainActivity.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Set;

/** The launch and the terms screen, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Before
    public void freshDay() {
        TestServer.freshState(app);
    }

    @Test
    public void firstLaunchLoadsTheServersDataThenOpensTerms() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Notification2", false).commit();
        // The real launcher intent, with a sale extra of 30 that the splash turns into
        // AppFile.saleOpened and saleValue.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("sale", "30");
        Robolectric.buildActivity(splashScreen.class, launch).setup();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("Download"));

        TestServer.waitFor(() -> AppFile.adsLoaded && AppFile.showAppSuggestor);
        assertEquals("Prisma Clock", AppFile.promoTitle);
        // The promo image URL is built on the server base URL that the tests pass as the
        // belbetia.server system property.
        assertTrue(AppFile.promoImageUrl.startsWith(System.getProperty("belbetia.server")));
        assertEquals("com.example.prismaicons", AppFile.suggestedAppPackage);
        assertEquals("native-placement", AppFile.nativeAdId);
        assertEquals("interstitial-placement", AppFile.interstitialAdId);
        assertTrue(AppFile.saleOpened);
        assertEquals(30, AppFile.saleValue);
        // Topic subscriptions are kept in the firebase_messaging preferences: a is subscribed and
        // b is not.
        Set<String> topics = app.getSharedPreferences("firebase_messaging", 0).getStringSet("topics", null);
        assertTrue(topics.contains("a"));
        assertFalse(topics.contains("b"));

        // The screen after the splash starts within one second of looper time. On a first run,
        // before the terms are accepted, that screen is Terms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Terms.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyFirstLaunchLoadsThePromoButNotWithinADay() {
        SharedPreferences promo = app.getSharedPreferences("PREFERENCE", 0);
        for (int install = 0; install < 3; install++) {
            // Clearing the PREFERENCE file on each pass makes each launch look like a new install.
            // Resetting adsLoaded makes the wait see this launch's answer.
            promo.edit().clear().commit();
            AppFile.adsLoaded = false;
            Robolectric.buildActivity(splashScreen.class).setup();
            TestServer.waitFor(() -> AppFile.adsLoaded);
        }
        // A stored time three hours back falls within the one-day window, so this launch must not
        // request the promo again.
        long threeHoursAgo = System.currentTimeMillis() - Duration.ofHours(3).toMillis();
        promo.edit().putLong("duration", threeHoursAgo).commit();
        Robolectric.buildActivity(splashScreen.class).setup();
        // Not re-stored, so not requested (one branch does both); an earlier launch's answer may still set the flag.
        assertEquals(threeHoursAgo, promo.getLong("duration", 0));
    }

    @Test
    public void theProLaunchExtraSetsTheUpgradePromptInterval() {
        Intent launch = new Intent(app, splashScreen.class).putExtra("pro", "4");
        Robolectric.buildActivity(splashScreen.class, launch).setup();
        // The pro extra, given as text, becomes the upgrade prompt interval, and keysReady is set.
        assertEquals(4, AppFile.upgradePromptCount);
        assertTrue(AppFile.keysReady);
    }

    @Test
    public void acceptingTheTermsOpensTheMainScreenFromNowOn() {
        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();
        terms.findViewById(R.id.accept).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());

        Robolectric.buildActivity(splashScreen.class).setup();
        // Once the terms are accepted, later launches skip Terms and start MainActivity after the
        // same wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
