/*
 * Checks that PrefsManager writes booleans into the named preferences file, so plain
 * SharedPreferences with the same name can read them back.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {
    @Test
    public void storesBooleansInTheNamedPreferencesFile() {
        Context context = RuntimeEnvironment.getApplication();
        // Resets state first, so the default of false is what the first read returns.
        TestServer.freshState(context);
        PrefsManager prefs = PrefsManager.getInstance(context, "belbetia_default");
        assertFalse(prefs.getBoolean("firstRun", false));
        prefs.putBoolean("firstRun", true);
        assertTrue(context.getSharedPreferences("belbetia_default", Context.MODE_PRIVATE).getBoolean("firstRun", false));
    }
}
