/*
 * Checks two small activities. disclaimer takes its navigation bar colour from the saved "color"
 * preference and finishes on Up. On no_internet, the try-again button finishes the screen only
 * after connectivity reports a connected network.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SimpleScreensTest {
    @Test
    public void disclaimerTakesTheThemeColourAndGoesBackOnUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("color", "blue").commit();
        disclaimer screen = Robolectric.buildActivity(disclaimer.class).setup().get();
        assertEquals("Disclaimer", screen.getSupportActionBar().getTitle());
        // "color" is set to "blue" before the activity is built, so the navigation bar must equal
        // R.color.colorPrimaryBlue.
        assertEquals(screen.getResources().getColor(R.color.colorPrimaryBlue), screen.getWindow().getNavigationBarColor());
        // RoboMenuItem supplies the Up item by its id, android.R.id.home, without a real action
        // bar menu.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        assertTrue(screen.onOptionsItemSelected(up));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noInternetStaysUntilTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are both DISCONNECTED, so the first tap must leave the screen open.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, offline(ConnectivityManager.TYPE_WIFI));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, offline(ConnectivityManager.TYPE_MOBILE));
        ActivityController<no_internet> controller = Robolectric.buildActivity(no_internet.class).setup();
        no_internet screen = controller.get();
        screen.findViewById(R.id.try_again).performClick();
        assertFalse(screen.isFinishing());

        // Only Wi-Fi turns CONNECTED while mobile stays offline, so one connected type is enough
        // for the retry to finish.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        screen.findViewById(R.id.try_again).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds a NetworkInfo of the given type, subtype 0, available but in DISCONNECTED state.
     */
    private static NetworkInfo offline(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED);
    }
}
