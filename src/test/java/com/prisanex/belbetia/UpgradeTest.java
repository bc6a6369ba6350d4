/*
 * Checks the splash screen's upgrade handling in two steps. check() posts a version to the local
 * server's upgrade endpoint and returns its JSON answer. opens() then feeds that answer to
 * splashScreen.parseUpgrade and reports which activity it started. Because the splash can call
 * System.exit, each test installs a SecurityManager that refuses exits and allows everything else,
 * and restores the earlier one afterwards.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

/** The splash's upgrade check: the server's rule per version, and the UpdateActivity / ServerInfo screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved in refuseExit and put back in restore.
     */
    private SecurityManager before;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** The splash ends the process after opening these screens; here that exit is refused. */
    @Before
    @SuppressWarnings("removal")
    public void refuseExit() {
        before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            // Both permission checks are empty, so exit is the only thing refused.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
        });
    }

    @After
    @SuppressWarnings("removal")
    public void restore() {
        System.setSecurityManager(before);
    }

    private static JSONObject check(String version) throws Exception {
        // Setting doOutput and writing a body makes HttpURLConnection send a POST. The call blocks
        // until the server answers, so no looper wait is needed.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppFile.upgradeUrl + "upgradeultrapix.php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // version goes into the form body without URL encoding, so it must not contain & or =.
            out.write(("key=&version=" + version).getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private String opens(JSONObject answer) {
        // The activity is built but not set up, so parseUpgrade runs on an activity whose onCreate
        // never ran.
        splashScreen splash = Robolectric.buildActivity(splashScreen.class).get();
        try {
            splash.parseUpgrade(answer);
        } catch (SecurityException expected) {
            // System.exit(1)
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Returns null when parseUpgrade started nothing, otherwise the started class name.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theAppsOwnVersionNeedsNoUpdate() throws Exception {
        // The server answers LL2 with update and appupgrade both false, and the splash starts no
        // screen.
        JSONObject answer = check("LL2");
        assertFalse(answer.getBoolean("update"));
        assertFalse(answer.getBoolean("appupgrade"));
        assertEquals(null, opens(answer));
    }

    @Test
    public void anOldVersionOpensTheUpdateScreenWhoseButtonOpensTheStore() throws Exception {
        // LL1 gets update true, which leads to UpdateActivity, whose update button opens the store
        // listing through a market URI.
        JSONObject answer = check("LL1");
        assertTrue(answer.getBoolean("update"));
        assertEquals(UpdateActivity.class.getName(), opens(answer));
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        update.findViewById(R.id.update).performClick();
        assertEquals("market://details?id=com.prisanex.belbetia", shadowOf(update).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUnservedVersionOpensServerInfo() throws Exception {
        // LK1 gets appupgrade true, which leads to ServerInfo, and that screen finishes on back.
        JSONObject answer = check("LK1");
        assertTrue(answer.getBoolean("appupgrade"));
        assertEquals(ServerInfo.class.getName(), opens(answer));
        ServerInfo info = Robolectric.buildActivity(ServerInfo.class).setup().get();
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }
}
