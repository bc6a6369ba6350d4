/*
 * Builds the app's main screen: it applies the saved colour theme, sets up the four-tab wallpaper
 * pager and the navigation drawer, and handles Google/Firebase sign-in and in-app purchases. Two
 * billing helpers report purchase results; a successful unlock saves "pro_status" in PrefsManager
 * and restarts this activity, because onCreate reads that flag only once to decide ads, the Go Pro
 * menu item and the "sale" messaging topic. Sign-in runs as a chain: startGoogleSignIn, then
 * onActivityResult, then a Firebase credential sign-in, then registerUser, then
 * handleSignInResponse. Server calls are Volley form POSTs that carry the user's email and uid
 * with AppFile.apiKey3. The progressDialog field is shared by the restore and sign-in paths, and
 * each of those paths creates it before use.
 */
package com.prisanex.belbetia;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import app.billing.BillingManager;

import dialogs.ProDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds "1" for pro and "0" otherwise, and is sent as the "pro" form field by registerUser and
     * updateUserCount; onCreate, the sign-in completion and updateUserCount each set it from
     * isPro.
     */
    String proFlag;
    /**
     * Endpoint URLs are built from AppFile.appDataUrl once, when the activity object is
     * constructed, so a later change to that static value does not reach this instance.
     */
    String registerUrl = AppFile.appDataUrl + "jregister.php";
    String updateCountUrl = AppFile.appDataUrl + "jupdatecount.php";
    String updatePurchaseUrl = AppFile.appDataUrl + "jupdatepurchase.php";
    String userName;
    String userEmail;
    String userUid;
    SharedPreferences appPrefs;
    SharedPreferences.Editor appEditor;
    Boolean loginError;
    private TextView userNameText;
    /**
     * Tags the Google sign-in intent so onActivityResult can tell its result apart from any other
     * activity result.
     */
    private final int signInRequestCode = 24;
    private GoogleSignInClient signInClient;
    private FirebaseAuth firebaseAuth;
    private FirebaseUser currentUser;
    ProgressDialog progressDialog;
    Resources resources;
    String theme;
    ViewPager viewPager;
    NavigationView navigationView;
    View headerView;
    ImageView favoritePreview;
    /**
     * Read from the "pro_status" preference in onCreate; within one activity instance only the
     * billing listener changes it afterwards, so the UI keeps the state it had at creation until
     * the activity is restarted.
     */
    Boolean isPro = false;
    public static boolean proUnlocked = false;
    BillingHelper billingManager;
    String defaultPurchaseUrl = AppFile.appDataUrl + "jupdatepurchase.php";
    /**
     * Price labels passed to ProDialog in the order pro version, small tip, big tip; onCreate
     * fills them with fixed strings, and onPricesLoaded overwrites them once the store answers.
     */
    public String[] prices;
    private PrefsManager prefs;
    private BillingManager purchaseHelper;
    private FirebaseAnalytics analytics;

    private SharedPreferences launchPrefs;
    private SharedPreferences.Editor launchEditor;

    private SharedPreferences typePrefs;
    private SharedPreferences.Editor typeEditor;

    private String deviceType;

    int counter = 0;
    boolean toggleFlag = false;
    boolean hasStarted = false;
    /**
     * Everything that depends on pro state, sign-in state or device type is wired here, so other
     * code forces a refresh by finishing and relaunching this activity.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        appEditor = appPrefs.edit();
        // A missing "color" preference means the black theme; a stored value other than grey, blue
        // or black leaves the manifest theme and the default navigation bar colour in place.
        theme = appPrefs.getString("color", "black");

        // setTheme has to run before setContentView, because views inflated afterwards take their
        // styling from the theme that is active at inflation time.
        if(theme.equals("grey")){
            setTheme(R.style.AppTheme_NoActionBar);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimary));
        }
        else if(theme.equals("blue")){
            setTheme(R.style.AppThemeBlue_main);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlue));
        }
        else if(theme.equals("black")){
            setTheme(R.style.AppThemeBlack_main);
            getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));
        }
        setContentView(R.layout.activity_main);

        // This named preference store holds "pro_status"; it is separate from the default
        // SharedPreferences used for theme, launch and count values.
        prefs = PrefsManager.getInstance(this, "belbetia_default");
        isPro = prefs.getBoolean("pro_status", false);
        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();

        prices = new String[]{"$4.00","$6.00","$9.99"}; // initial fallback

        // --- Initialize Billing Helper ---
        billingManager = new BillingHelper(this);
        billingManager.buildBillingClient();
        // Receives the result of billingManager.restorePurchases(); both restore paths create and
        // show progressDialog before calling it, so the dismiss at the end has a dialog to close.
        billingManager.setProStatusListener(proStatus -> {
            if (proStatus) {
                prefs.putBoolean("pro_status", proStatus); // Save status locally
                isPro = true;

                // sendPurchaseUpdate reads currentUser inside getParams, so it is only queued when
                // someone is signed in.
                if(currentUser!= null){
                    sendPurchaseUpdate();
                }

                // Relaunching and finishing makes a new onCreate read the saved pro flag, which
                // hides Go Pro and unsubscribes from the sale topic.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this,MainActivity.class));
                        finish();
                        Toast.makeText(MainActivity.this, "Please Restart the App to activate Premium version", Toast.LENGTH_LONG).show();
                    }
                });
            }

            progressDialog.dismiss(); // Always hide progress dialog
        });

        purchaseHelper = new BillingManager(this);
        purchaseHelper.startConnection();
        // Second billing path, used for direct purchases from ProDialog; its callbacks may arrive
        // off the main thread, which is why UI work is posted through runOnUiThread.
        purchaseHelper.setCallback(new BillingManager.BillingCallback() {
            @Override
            public void onPricesLoaded(String[] loadPriceList) {
                Log.d("pricelistx", loadPriceList[0].toString());
                // Store order is remapped to dialog order, so a loaded list ["A","B","C"] becomes
                // prices ["A","C","B"]; the list needs at least three entries or the indexing
                // throws.
                prices[0] = loadPriceList[0];
                prices[1] = loadPriceList[2];
                prices[2] = loadPriceList[1];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onPurchasesRefreshed() {

            }

            @Override
            public void onUnlocked(boolean success, String productId, String subType) {
                // A failed purchase changes nothing; on success the flag is saved at once, but
                // only the signed-out branch relaunches the activity, so a signed-in buyer's
                // screen keeps its pre-purchase state until the next restart.
                if(success){
                    prefs.putBoolean("pro_status", true);
                    if(currentUser!= null){
                        sendPurchaseUpdate();
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(MainActivity.this,MainActivity.class));
                                finish();
                                Toast.makeText(MainActivity.this, "Thank You for purchasing the Pro version. Please Restart the App to remove ads", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }
            }
        });

        // Requesting the ID token with the web client id is what lets onActivityResult turn the
        // Google account into a Firebase credential; without requestIdToken, getIdToken would
        // return nothing usable.
        signInClient = GoogleSignIn.getClient(
                this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build()
        );

        TabLayout tabLayout;
        TextView titleText;
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // launchPrefs, typePrefs and appPrefs all point at the same default preference file, so a
        // key written through one editor can be read through another.
        launchPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        launchEditor = launchPrefs.edit();

        typePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        typeEditor = typePrefs.edit();

        launchPrefs.getBoolean("first", true);

        // Runs only on the first launch, or after app data is cleared: it shows the optional app
        // suggestion, asks about notifications and sets the device type, then clears "first" so it
        // never repeats.
        if(launchPrefs.getBoolean("first", true)) {
            if(AppFile.showAppSuggestor) {
                showAppSuggestorDialog();
            }
            showNotificationPrompt();
            // commit writes synchronously, so the getString below already sees "S24 Ultra" on the
            // first launch.
            typeEditor.putString("type","S24 Ultra");
            typeEditor.commit();

            launchEditor.putBoolean("first",false);
            launchEditor.commit();
        }

        //Device Type
        deviceType = typePrefs.getString("type","S20");

        // Chooses the wallpaper list and control-panel folders from the device type: a missing key
        // reads as "S20", "S24 Ultra" gets its own folders, and any other stored value falls to
        // the last branch. The results go into static AppFile fields that the fragments created
        // below read.
        if(deviceType.equals("S20")) {
            AppFile.imageListUrl = AppFile.server("https://wallpapers.example/BelbeTia/ImageListXAA/");
            AppFile.cpanelUrl = AppFile.server("https://wallpapers.example/BelbeTia/CpanelPix/");
        }
        else if(deviceType.equals("S24 Ultra")) {
            AppFile.imageListUrl = AppFile.server("https://wallpapers.example/BelbeTia/ImageListXAA1/");
            AppFile.cpanelUrl = AppFile.server("https://wallpapers.example/BelbeTia/CpanelPix1/");
        }
        else {
            AppFile.imageListUrl = AppFile.server("https://wallpapers.example/WallPix/ImageListXA1/");
            AppFile.cpanelUrl = AppFile.server("https://wallpapers.example/WallPix/CpanelPix/");
        }


        DrawerLayout drawer;

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu navMenu = navigationView.getMenu();

        headerView = navigationView.getHeaderView(0);

        favoritePreview = (ImageView) headerView
                .findViewById(R.id.previewFavorite);
        userNameText = (TextView) headerView.findViewById(R.id.userName);

        //SignIn
        if(currentUser != null) {
            // These fields have to be set before updateUserCount, because its getParams sends
            // userEmail and userUid.
            userEmail = currentUser.getEmail();
            userUid = currentUser.getUid();
            updateUserCount();
            userNameText.setText("Hi, " + currentUser.getDisplayName());
            navMenu.findItem(R.id.signIn).setTitle("Sign Out");
        }



        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        titleText = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Called for its side effect: when neither Wi-Fi nor mobile data is connected it opens the
        // no_internet screen, while this activity keeps building.
        isNetworkAvailable(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Pro users leave the "sale" push topic and lose the Go Pro item; free users are
        // subscribed and, when AppFile.saleOpened is set, see OfferActivity on top of this screen
        // at every creation.
        if(isPro){
            proFlag ="1";
            FirebaseMessaging.getInstance().unsubscribeFromTopic("sale");
            Log.d("proversion","check");
            navMenu.findItem(R.id.nav_gopro).setVisible(false);

            favoritePreview.setImageResource(R.drawable.navp);


        }
        else {
            proFlag ="0";
            if(AppFile.saleOpened) {
                Intent im = new Intent(getApplicationContext(), OfferActivity.class);
                im.putExtra("sale", AppFile.saleValue);
                startActivity(im);
            }
            FirebaseMessaging.getInstance().subscribeToTopic("sale");
        }

        //Tabs
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        FourTabPagerAdapter pagerAdapter = new FourTabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new ExploreFragment2(), "");
        pagerAdapter.addFragment(new LiveFragment(), "");
        pagerAdapter.addFragment(new PopularFragment(), "");
        pagerAdapter.addFragment(new FavouriteFragment(), "");

        // With four pages, a limit of 3 keeps every fragment alive, so switching tabs never
        // rebuilds a page.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        // sets current view
        viewPager.setCurrentItem(0);
        titleText.setText("EXPLORE");

        tabLayout.setupWithViewPager(viewPager);

        // Icons are set after setupWithViewPager, because that call recreates the tabs from the
        // adapter and would drop icons set earlier; getTabAt(3) relies on the adapter holding four
        // pages.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_explore_24dp);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_live);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_fire_24dp);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_favorite_24dp);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabUnselected(TabLayout.Tab tab){

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab){
                tab.getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab){
                int currentPos;

                currentPos = tab.getPosition();

                // Tab positions match the order of the addFragment calls above, for example
                // position 2 is PopularFragment, titled TRENDING.
                if(currentPos == 0)
                    titleText.setText("EXPLORE");
                else if(currentPos == 1)
                    titleText.setText("LIVE");
                else if(currentPos == 2)
                    titleText.setText("TRENDING");
                else if(currentPos == 3)
                    titleText.setText("FAVORITES");


                // Tints the selected tab's icon white; onTabUnselected does not reset the tint.
                tab.getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
            }
        });

       drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Links the drawer to the toolbar's hamburger icon; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every branch falls through to close the drawer and returns true, so each item counts as
        // handled.
        int id = item.getItemId();
        Intent intent;

         if (id == R.id.nav_share) {

            String share_app_link;
            String share_playstore_link;

            // The store link is built from this app's own package name, so the same code works for
            // any build's application id.
            share_app_link = getPackageName();
            share_playstore_link = "https://play.google.com/store/apps/details?id=" + share_app_link;
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, " \uD83D\uDD25  Get amazing wallpapers from this app \uD83D\uDD25 " + share_playstore_link);
            shareIntent.setType("text/plain");
            shareIntent = Intent.createChooser(shareIntent, "Share Via:");
            startActivity(shareIntent);

        } else if (id == R.id.nav_setting) {
            intent = new Intent(MainActivity.this, settingsActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        }else if (id == R.id.nav_disclaimer) {
            intent = new Intent(MainActivity.this, disclaimer.class);
            startActivity(intent);

        }else if (id == R.id.nav_privacyPolicy) {
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://wallpapers.example/BelbeTia/Terms/privacy_policy.html"));
                startActivity(Intent.createChooser(webIntent, "Open with"));
            }catch (ActivityNotFoundException exception){
                exception.printStackTrace();

            }

        }else if(id== R.id.nav_gopro){
            // ProDialog receives the current prices array, which holds either the fixed fallback
            // or the store prices if they have arrived; each button maps to one product id, and
            // restore goes through the other billing helper.
            ProDialog dialog = new ProDialog(this);
            dialog.show(R.layout.pro_upgrade_dialog, true,true,prices, new ProDialog.ProDialogListener() {
                @Override
                public void onProVersion() {
                    purchaseHelper.purchase("proversion");
                }

                @Override
                public void onRestore() {
                    // A new non-cancelable dialog is created for each restore, because the
                    // proStatus listener dismisses whatever progressDialog currently holds.
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Restoring Purchases ...!");
                    progressDialog.show();
                    billingManager.restorePurchases();
                }

                @Override
                public void onSmallTip() {
                    purchaseHelper.purchase("proversion_tip_small");
                }

                @Override
                public void onBigTip() {
                    purchaseHelper.purchase("proversion_tip_big");
                }
            });
        }else if(id == R.id.nav_restorepurchases){
            // The same restore sequence as the dialog's onRestore, reached directly from the menu.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Restoring Purchases ...!");
            progressDialog.show();

            billingManager.restorePurchases();
        }

        else if(id== R.id.nav_coffee){
            intent = new Intent(MainActivity.this, DeveloperCoffe.class);
            startActivity(intent);
        } else if(id == R.id.signIn) {

            // Signs out of both the Google client and Firebase and clears currentUser, so the next
            // tap starts sign-in again and the billing callbacks skip sendPurchaseUpdate.
            if (currentUser != null) {
                signInClient.signOut();
                firebaseAuth.signOut();
                item.setTitle("Sign In");
                userNameText.setText("Hello User !");
                currentUser = null;
            }
            else

                startGoogleSignIn();

        }

        DrawerLayout mDrawer;

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // 8388611 == GravityCompat.START
        mDrawer.closeDrawer(8388611);

        return true;
    }

    @Override
    public void onBackPressed() {

        DrawerLayout mDrawer;
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Back first closes an open drawer; the activity is left only when the drawer is already
        // closed, with a custom exit animation.
        if (mDrawer.isDrawerOpen(8388611)) {
            mDrawer.closeDrawer(8388611);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.back1, R.anim.back2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // settingsActivity.colorChanged is a static flag; restarting with the same intent reruns
        // onCreate under the new theme, and clearing the flag stops the next onResume from
        // restarting again.
        if(settingsActivity.colorChanged){
            finish();
            startActivity(getIntent());
            settingsActivity.colorChanged = false;
        }
    }

    /**
     * Only Wi-Fi and mobile networks are checked through the per-type NetworkInfo calls; any other
     * connection counts as offline and opens no_internet.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // && binds tighter than ||, so this reads as (Wi-Fi present and connected) or (mobile
        // present and connected).
        if (wifi != null && wifi.isConnected() || mobile != null && mobile.isConnected()) {
            return true;
        }

        startActivity(new Intent(MainActivity.this, no_internet.class));
        return false;
    }

    private void startGoogleSignIn() {

        // The dialog is only created here; registerUser sets its message and shows it, which
        // requires this method to have run first.
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setCancelable(false);

        startActivityForResult(signInClient.getSignInIntent(), signInRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes are left to the superclass.
        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> googleSignInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {

                GoogleSignInAccount account = googleSignInTask.getResult(ApiException.class);
                // The value stored in uid is the account's ID token, which GoogleAuthProvider
                // needs in order to build the Firebase credential; a failed or cancelled sign-in
                // throws ApiException and only shows a toast.
                String uid = account.getIdToken();

                AuthCredential credential = GoogleAuthProvider.getCredential(uid, null);
                // Passing the activity scopes the listener to it, so the listener is removed when
                // the activity stops.
                firebaseAuth.signInWithCredential(credential).addOnCompleteListener(MainActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            currentUser = firebaseAuth.getCurrentUser();
                            userName = currentUser.getDisplayName();
                            userEmail = currentUser.getEmail();
                            userUid = currentUser.getUid();

                            // proFlag is refreshed from isPro so registerUser reports the locally
                            // known pro state to the server.
                            proFlag = isPro?"1":"0";

                            registerUser();
                        } else {
                            Toast.makeText(getApplicationContext(), "Google Signin Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (ApiException e) {
                // Error: Unable to signIn with google account
                Toast.makeText(getApplicationContext(), "Google Signin Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fire-and-forget report that the signed-in user is pro; the response and errors are ignored,
     * and "pro" is always sent as "1".
     */
    public void sendPurchaseUpdate() {

        StringRequest request = new StringRequest(Request.Method.POST, updatePurchaseUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response_string) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when Volley builds the body, so currentUser must still be
                // non-null at that moment, not only when the request was queued.
                params.put("email", currentUser.getEmail());
                params.put("uid", currentUser.getUid());
                params.put("pro", "1");
                params.put("orderid", AppFile.planType);
                params.put("key", AppFile.apiKey3);

                return params;
            }
        };

        // 30000 ms timeout with one retry and multiplier 1.0: the first try waits 30000 ms and the
        // retry waits 30000 + 30000 × 1.0 = 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        Volley.newRequestQueue(this).add(request);
    }


    /**
     * Expects a JSON object with a boolean "error"; on success it also needs an int "pro", and on
     * failure a string "error_msg".
     */
    public void handleSignInResponse(JSONObject response) {
        try {
            loginError = response.getBoolean("error");

            if (!loginError) {
                appEditor.putBoolean("login", true);
                appEditor.apply();

                int prostatus = response.getInt("pro");
                // Server pro status replaces the local flag: "pro" 1 stores true, and any other
                // value, 0 for example, stores false, even if this device had bought pro.
                prefs.putBoolean("pro_status",(prostatus == 1)? true: false);

                Toast.makeText(getApplicationContext(), "Signin Success!", Toast.LENGTH_LONG).show();
                // Success goes through splashScreen and a failure relaunches this activity; in
                // both cases the finish below closes the current instance.
                startActivity(new Intent(MainActivity.this, splashScreen.class));
            }
            else {
                firebaseAuth.signOut();
                response.getString("error_msg");
                Toast.makeText(getApplicationContext(), "Unable to Signin", Toast.LENGTH_LONG).show();
                startActivity(new Intent(MainActivity.this, MainActivity.class));
            }
            finish();
        } catch (JSONException e) {
            // A missing or mistyped field skips finish, so the user stays on this screen with no
            // message.
            e.printStackTrace();
        }
    }

    /**
     * Requires progressDialog from startGoogleSignIn and the userName, userEmail, userUid and
     * proFlag fields set by the sign-in completion.
     */
    public void registerUser() {

        progressDialog.setMessage("Registering User...!");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, registerUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response_string) {
                // The dialog is dismissed before parsing, so it closes even when the body is not
                // valid JSON.
                progressDialog.dismiss();
                try {
                    JSONObject response = new JSONObject(response_string);

                    handleSignInResponse(response);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog closes; Firebase stays signed in, but the
                // "login" preference is not set.
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", userName);
                params.put("email", userEmail);
                params.put("uid", userUid);
                params.put("pro", proFlag);
                params.put("key", AppFile.apiKey3);

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        Volley.newRequestQueue(this).add(request);

    }

    /**
     * Sends the stored usage counters and the pro state for the signed-in user; onCreate calls it
     * only when currentUser exists, after filling userEmail and userUid.
     */
    public void updateUserCount() {
        StringRequest request = new StringRequest(Request.Method.POST, updateCountUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response_string) {

                try {
                    JSONObject response = new JSONObject(response_string);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Recomputed here because getParams runs later, when the request body is built.
                proFlag = isPro?"1":"0";
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", userEmail);
                params.put("uid", userUid);
                // Counters that have never been written are sent as 1 for setCount and openCount
                // and as 0 for promoclick.
                params.put("setcount", String.valueOf(appPrefs.getInt("setCount",1)));
                params.put("opencount", String.valueOf(appPrefs.getInt("openCount",1)));
                params.put("promoclick", String.valueOf(appPrefs.getInt("promoclick",0)));
                params.put("pro", proFlag);
                params.put("key", AppFile.apiKey3);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        Volley.newRequestQueue(this).add(request);
    }

    private void showNotificationPrompt() {
        // On Android versions below 13 no dialog is shown, because notifications need no runtime
        // permission there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ProDialog dialog = new ProDialog(this);
            dialog.show(R.layout.notification_permission_dialog, false, new ProDialog.PermissionListener() {
                @Override
                public void onConfirm() {
                    requestPostNotificationsPermission();
                }
            });
        }
    }


    private void requestPostNotificationsPermission() {
        // POST_NOTIFICATIONS is only required on API 33+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Skips the system request when the permission is already granted, so confirming again
            // does nothing.
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        101
                );
            }
        }
    }

    /**
     * Builds a custom dialog that advertises the app described by the AppFile.suggested* fields,
     * with a button that opens its store page.
     */
    private void showAppSuggestorDialog() {
        final Dialog alertDialog;
        final TextView appTitle,appDescription;
        final ImageView appIcon;
        final Button checkout;

        ViewGroup viewGroup = findViewById(android.R.id.content);

        final View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.app_suggestor_dialog, viewGroup, false);

        appIcon = dialogView.findViewById(R.id.icon);
        appTitle = dialogView.findViewById(R.id.appTitle);
        appDescription = dialogView.findViewById(R.id.appDescription);
        checkout = dialogView.findViewById(R.id.checkout);

        checkout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tries the market: scheme first; if no store app can handle it,
                // ActivityNotFoundException leads to the web store page for the same package.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + AppFile.suggestedAppPackage)));
                } catch (android.content.ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + AppFile.suggestedAppPackage)));
                }
            }
        });

        // The icon loads asynchronously, so the dialog may appear before the image; the custom
        // target writes the bitmap straight into appIcon when it is ready.
        Glide.with(this)
                .asBitmap()
                .load(AppFile.suggestedAppIcon)
                .into(new BitmapImageViewTarget(appIcon) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        setBitmap((Bitmap) resource, transition);
                    }
                    protected void setBitmap(Bitmap bitmap, Transition transition) {
                        appIcon.setImageBitmap(bitmap);
                    }
                });

        appTitle.setText(AppFile.suggestedAppTitle);
        appDescription.setText(AppFile.suggestedAppDescription);

        final AlertDialog.Builder alBuilder = new AlertDialog.Builder(this);
        alBuilder.setView(dialogView);
        alertDialog = alBuilder.create();
        // A colour value of 0 is fully transparent, so only the inflated layout is drawn, without
        // the default dialog background around it.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();
    }


}
