/*
 * Exercises Google sign-in through MainActivity's drawer and through the SignIn screen, and checks
 * what reaches the local WallpaperServer for each user. googleResult builds the Intent the sign-in
 * flow returns, holding an account whose ID token carries chosen claims, and the tests feed it to
 * onActivityResult by hand. Server effects arrive asynchronously, so each check runs the main
 * looper until the user record shows the expected field.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wallpaperserver.WallpaperServer;

/** Google sign-in and sign-out, registration and the user counters on the server; the SignIn screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * TestServer.start() returns the same process-wide instance to every test.
     */
    private WallpaperServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.freshState(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first", false).commit();
    }

    /** What Google sign-in hands back: an account whose ID token carries the user's claims. */
    static Intent googleResult(String uid, String email, String name) throws Exception {
        // The claims are joined into JSON by concatenation, so uid, email and name must not
        // contain quotes or backslashes.
        String claims = "{\"sub\":\"" + uid + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        // A three-part token: a fixed first segment, then the claims Base64-encoded URL-safe with
        // no padding or line breaks, then a fixed last segment.
        String token = "eyJhbGciOiJSUzI1NiJ9." + Base64.encodeToString(claims.getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".c2ln";
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"" + uid + "\",\"tokenId\":\"" + token + "\",\"email\":\"" + email
                + "\",\"displayName\":\"" + name + "\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"" + uid
                + "\",\"grantedScopes\":[\"openid\"]}");
        // The account and a success status go under the extra keys that Google sign-in reads back,
        // so the result reads as a completed sign-in.
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    @Test
    public void signingInRegistersTheUserOnTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Selecting the signIn item starts the Google flow. Its result is then delivered by hand
        // under request code 24 with RESULT_OK.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.signIn));
        main.onActivityResult(24, Activity.RESULT_OK, googleResult("u-ann", "ann@example.com", "Ann"));
        // Waits for both the server record and the activity finishing, since registration and the
        // switch to splashScreen complete later on the looper.
        TestServer.waitFor(() -> server.user("u-ann") != null && main.isFinishing());
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("Ann", server.user("u-ann").get("name").getAsString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("login", false));
        assertEquals("Signin Success!", ShadowToast.getTextOfLatestToast());
        assertEquals(splashScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedInUserIsGreetedCountedAndCanSignOut() throws Exception {
        // Signs in to FirebaseAuth before the activity exists, using googleResult's ID token as a
        // Google credential, so MainActivity starts with a current user.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                googleResult("u-bo", "bo@example.com", "Bo").<GoogleSignInAccount>getParcelableExtra("googleSignInAccount").getIdToken(), null));
        // openCount is preset to 5 so the test can see it copied to the server record as
        // opencount.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("openCount", 5).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Hi, Bo", ((TextView) nav.getHeaderView(0).findViewById(R.id.userName)).getText().toString());
        TestServer.waitFor(() -> server.user("u-bo") != null && server.user("u-bo").has("opencount"));
        JsonObject user = server.user("u-bo");
        assertEquals(5, user.get("opencount").getAsInt());

        // With a user signed in, the same item signs out and its title goes back to "Sign In".
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.signIn));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Sign In", nav.getMenu().findItem(R.id.signIn).getTitle().toString());
    }

    @Test
    public void restoredProIsReportedToTheServerForASignedInUser() throws Exception {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                googleResult("u-di", "di@example.com", "Di").<GoogleSignInAccount>getParcelableExtra("googleSignInAccount").getIdToken(), null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_restorepurchases));
        // Reuses SettingsAndBillingTest's purchase builder. For a signed-in user, restored pro
        // must reach the server as pro = 1.
        main.billingManager.handlePurchases(java.util.List.of(SettingsAndBillingTest.purchase("proversion")));
        TestServer.waitFor(() -> server.user("u-di") != null && server.user("u-di").has("pro"));
        assertEquals(1, server.user("u-di").get("pro").getAsInt());
    }

    @Test
    public void aFailedGoogleSignInChangesNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A cancelled result with null data must leave FirebaseAuth with no current user.
        main.onActivityResult(24, Activity.RESULT_CANCELED, null);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signInScreenStoresTheStatusAndOpensTheCommunity() throws Exception {
        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        screen.findViewById(R.id.signInButton).performClick();
        // Only the launch intent for the Play services sign-in activity is checked. That activity
        // is never run.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // This screen uses request code 9001 rather than MainActivity's 24. On a cancel, it shows
        // the failure text in signInStatus.
        screen.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals("Sign in failed. Please try again.", ((TextView) screen.findViewById(R.id.signInStatus)).getText().toString());

        screen.onActivityResult(9001, Activity.RESULT_OK, googleResult("u-cy", "cy@example.com", "Cy"));
        // A successful result must store "status" true, finish the screen and start Community.
        TestServer.waitFor(screen::isFinishing);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("status", false));
        assertEquals(Community.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
