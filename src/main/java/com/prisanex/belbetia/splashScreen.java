/*
 * Runs a brief launch screen that starts background work and then hands off to the next screen.
 * onCreate queues an upgrade check, reads the signed-in user's email and uid, and queues a promo
 * request at most once a day. It then copies remote config values into AppFile, syncs two
 * messaging topic subscriptions with preferences, and after 500 ms opens Terms or MainActivity
 * depending on the stored login flag. Both network replies arrive asynchronously and write static
 * AppFile fields, and the upgrade reply can still close the app after the handoff. onStart then
 * acts on optional rate or pro intent extras.
 */
package com.prisanex.belbetia;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class splashScreen extends AppCompatActivity {

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Sent as the version parameter of the upgrade check, so the server's answer depends on this
     * value.
     */
    String appVersion = "LL2";
    String appDataUrl = AppFile.appDataUrl + "jpromote.php";
    String upgradeUrl = AppFile.upgradeUrl + "upgradeultrapix.php";

    String nativeAdId;
    String interstitialAdId;
    String downInterstitialAdId;

    String natBannerAdId;
    String previewNativeAdId;
    String lpPack;
    String lpName;

    String lpRu;

    // Shared preferences and editor
    private SharedPreferences.Editor editor;

    // Variables for user authentication
    private FirebaseAuth auth;
    FirebaseUser user;
    boolean loggedIn;
    String uid;
    String email;

    // Variables for notifications
    boolean notification1Enabled;
    boolean notification2Enabled;

    // Variables for shared preferences and editor
    SharedPreferences defaultSharedPreferences;
    SharedPreferences.Editor defaultPrefsEditor;

    // Variables for intents
    SharedPreferences defaultPrefs;
    Intent rateIntent, launchIntent;
    String rate, proValue;
    Boolean promoMsg;

    // Variables for shared preferences
    private PrefsManager prefs;
    Boolean proStatus = false;

    /**
     * The completion listener is tied to this activity and is delivered on the main thread only
     * after this method returns. It therefore cannot change the values read below during this
     * call. The copies into static AppFile fields happen synchronously inside onCreate, ahead of
     * the delayed handoff.
     */
    private void fetchRemoteConfig() {
        // Initialize and configure the remote configuration
        remoteConfig = FirebaseRemoteConfig.i();
        remoteConfig.t(R.xml.remote_config_defaults);

        remoteConfig.h()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            remoteConfig.f();
                        }
                    }
                });

        // Retrieve values from remote config
        nativeAdId = remoteConfig.l("native");
        natBannerAdId = remoteConfig.l("natbanner");
        previewNativeAdId = remoteConfig.l("previewnat");

        interstitialAdId = remoteConfig.l("interstitial");
        downInterstitialAdId = remoteConfig.l("downinterstitial");
        lpPack = remoteConfig.l("lppack");
        lpRu = remoteConfig.l("lpru");
        lpName = remoteConfig.l("lpname");

        // Set values to global variables
        AppFile.nativeAdId = nativeAdId;
        AppFile.natBannerAdId = natBannerAdId;
        AppFile.previewNativeAdId = previewNativeAdId;
        AppFile.interstitialAdId = interstitialAdId;
        AppFile.downInterstitialAdId = downInterstitialAdId;
        AppFile.lpPack = lpPack;
        AppFile.lpRu = lpRu;
        AppFile.lpName = lpName;
    }

    /**
     * Posts the email, uid and an API key to the promo endpoint. A parsable JSON reply goes to
     * parsePromo. Malformed JSON is only printed and network errors are ignored, so the AppFile
     * promo fields stay as they were.
     */
    public void requestPromoData() {

        Request stringRequest = new StringRequest(Request.Method.POST, appDataUrl, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                String responseBody = (String) response;
                parseBody(responseBody);

            }

            public void parseBody(String response) {
                JSONObject appUpgradeObject;
                try {
                    appUpgradeObject = new JSONObject(response);
                    parsePromo(appUpgradeObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            // Volley reads these values when it builds the request body, so email and uid must be
            // set before this request is queued.
            @Override
            protected Map getParams() {
                Map params = new HashMap();

                params.put("email", email);
                params.put("uid", uid);

                // optional params
                params.put("key", AppFile.apiKey3);
                return params;
            }

        };

        // The first attempt has a 30 s timeout and there is one retry. With multiplier 1.0 the
        // retry's timeout grows to 60 s, so an unresponsive server is abandoned after about 90 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        // A new request queue is created on every call instead of being shared.
        Volley.newRequestQueue(this).add(stringRequest);
    }


    /**
     * Sends the API key and appVersion to the upgrade endpoint and passes a parsable JSON reply to
     * parseUpgrade, which may redirect or close the app. Errors are only logged.
     */
    public void requestUpgradeCheck() {
        Log.d("avery","keys222");
        Request stringRequest = new StringRequest(Request.Method.POST, upgradeUrl, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                String responseBody = (String) response;
                parseBody(responseBody);

            }

            public void parseBody(String response) {
                JSONObject appUpgradeObject;

                Log.d("avery","keys333w"+response);
                try {
                    appUpgradeObject = new JSONObject(response);
                    parseUpgrade(appUpgradeObject);

                } catch (JSONException e) {
                    // error while creating a new object
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("avery", "errrrr");
            }
        }) {

            @Override
            protected Map getParams() {
                Map params = new HashMap();

                // optional params
                params.put("key", AppFile.apiKey3);
                params.put("version", appVersion);

                return params;
            }
        };


        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
        Volley.newRequestQueue(this).add(stringRequest);

    }

    /**
     * Limits requestPromoData to once per day using the stored "duration" timestamp. The default
     * is now minus one day, so the first run always passes. Example: a stamp 25 hours old triggers
     * a request and a fresh stamp, while one 2 hours old sets adsLoaded to false instead. The
     * stamp is written when the request is queued, so a failed request still waits a full day.
     */
    public void checkAdDuration() {
        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        Long time = prefs.getLong("duration", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        if (System.currentTimeMillis() - time >= TimeUnit.DAYS.toMillis(1)) {
            requestPromoData();
            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                    .edit()
                    .putLong("duration", System.currentTimeMillis())
                    .apply();
        } else {
            AppFile.adsLoaded = false;
        }
    }

    /**
     * The "msg" flag is required; if it is missing or not a boolean, the method throws and no
     * promo field changes. When "msg" is true, adsLoaded is set first and then the five promo
     * strings in order.
     */
    public void parsePromo(JSONObject appDataObject) {

        try {
            promoMsg = appDataObject.getBoolean("msg");

            if (promoMsg) {
                // general info data
                AppFile.adsLoaded = true;
                AppFile.promoIconUrl = appDataObject.getString("iconurl");
                AppFile.promoImageUrl = appDataObject.getString("imgurl");
                AppFile.promoTitle = appDataObject.getString("title");
                AppFile.promoDesc = appDataObject.getString("desc");
                AppFile.promoPackageName = appDataObject.getString("packagename");
            }


        } catch (JSONException e) {
            // error in getting json
            e.printStackTrace();
        }

    }

    /**
     * Applies the reply in order: the suggested-app fields when "msg" is true, then the "update"
     * and "appupgrade" flags. If either flag is missing, the JSONException skips both checks.
     * "update" takes priority: it opens UpdateActivity and returns. Otherwise "appupgrade" opens
     * ServerInfo. Either path clears the task with finishAffinity and then calls System.exit(1).
     */
    public void parseUpgrade(JSONObject appUpgradeObject) {

        try {
            AppFile.showAppSuggestor = appUpgradeObject.getBoolean("msg");

            if (AppFile.showAppSuggestor) {
                // general info data
                AppFile.suggestedAppTitle = appUpgradeObject.getString("title");
                AppFile.suggestedAppIcon = appUpgradeObject.getString("icon");
                AppFile.suggestedAppPackage = appUpgradeObject.getString("package");
                AppFile.suggestedAppDescription = appUpgradeObject.getString("desc");
            }

            boolean upg = appUpgradeObject.getBoolean("update");
            boolean appUpg = appUpgradeObject.getBoolean("appupgrade");


            // if app upgrade needed
            if (upg) {
                Intent upgradeIntent = new Intent(this, UpdateActivity.class);
                startActivity(upgradeIntent);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                finishAffinity();
                System.exit(1);
                return;
            }

            // if app not valid
            if (appUpg) {

                Intent upgradeIntent2 = new Intent(this, ServerInfo.class);
                startActivity(upgradeIntent2);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                finishAffinity();
                System.exit(1);
            }

        } catch (JSONException e) {
            // error in getting json
            e.printStackTrace();
        }

    }

    /**
     * The upgrade check is queued before everything else, which gives its reply the most time
     * before the 500 ms handoff. The reply is handled whenever it arrives, even after the handoff.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request window features to create a fullscreen effect
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Set the content view to the specified layout
        setContentView(R.layout.activity_splash_screen);

        // Check for app upgrade
        this.requestUpgradeCheck();

        // Retrieve the instance of PrefsManager and get the pro status
        prefs = PrefsManager.getInstance(this, "belbetia_default");
        proStatus = prefs.getBoolean("pro_status", false);

        // Set coffeeChecked to false
        AppFile.coffeeChecked = false;

        // Initialize Firebase authentication
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();

        // Email and uid must be set before checkAdDuration runs, because the promo request it may
        // queue sends them. Without a signed-in user, the fixed strings "email" and "uid" are
        // sent.
        if (user != null) {
            // If user is authenticated, set email and uid
            email = user.getEmail();
            uid = user.getUid();
        } else {
            // If user is not authenticated, set default email and uid
            email = "email";
            uid = "uid";
        }

        // Check ad duration
        this.checkAdDuration();

        // Fetch remote configuration values
        this.fetchRemoteConfig();


        // Initialize audience network ads
        AudienceNetworkAds.initialize(splashScreen.this);

        // Retrieve shared preferences
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = defaultSharedPreferences.edit();
        loggedIn = defaultSharedPreferences.getBoolean("login", false);
        // Both topic flags default to true, so a fresh install subscribes to topics a and b. A
        // flag turned off unsubscribes on the next launch.
        notification1Enabled = defaultSharedPreferences.getBoolean("Notification1", true);
        notification2Enabled = defaultSharedPreferences.getBoolean("Notification2", true);

        // Manage notification subscriptions
        if (notification1Enabled) {
            FirebaseMessaging.getInstance().subscribeToTopic("a");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("a");
        }

        if (notification2Enabled) {
            FirebaseMessaging.getInstance().subscribeToTopic("b");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("b");
        }
        AppFile.coffeeChecked = false;
        AppFile.launchCounter = 0;

        AppFile.freshLaunch = true;

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPrefsEditor = defaultPrefs.edit();
        // adCount is reset to 1 on every launch through this screen.
        defaultPrefsEditor.putInt("adCount", 1);
        defaultPrefsEditor.apply();
        launchIntent = getIntent();
        // The "sale" extra is parsed as an int, so a non-numeric value, or a non-string value that
        // reads as null, makes parseInt throw. The extra is then removed from the activity's
        // Intent so it is not read again.
        if (launchIntent.hasExtra("sale")) {
            String openSale = launchIntent.getStringExtra("sale");

            AppFile.saleOpened = true;
            AppFile.saleValue = Integer.parseInt(openSale);


            getIntent().removeExtra("sale");
        }

        // The Handler uses the looper of the thread running onCreate. The handoff runs after 500
        // ms whether or not either network reply has arrived. Without the stored login flag the
        // user goes to Terms first, otherwise straight to MainActivity. finishAffinity then closes
        // this screen and any below it in the task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent intent;

                if (!loggedIn) {
                    intent = new Intent(getApplicationContext(), Terms.class);
                } else {
                    intent = new Intent(splashScreen.this, MainActivity.class);
                }
                startActivity(intent);

                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                finishAffinity();
            }
        }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs after onCreate has scheduled the handoff, so a store page opened here comes
        // before the delayed switch. Only one extra is handled per start, and "rate" is checked
        // before "pro". getIntent returns the same Intent each time, so removing the handled extra
        // stops a later onStart from acting on it again.
        rateIntent = getIntent();
        rate = rateIntent.getStringExtra("rate");

        if (rateIntent.hasExtra("rate")) {
            if (rate.equals("yes")) {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // The market scheme targets a store app. If no activity handles it, the same
                    // package page is opened over https instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }

            // remove intent
            getIntent().removeExtra("rate");

        } else if (rateIntent.hasExtra("pro")) {
            proValue = rateIntent.getStringExtra("pro");
            // The "pro" extra is parsed as an int, so a non-numeric value throws. A successful
            // parse also sets keysReady.
            AppFile.upgradePromptCount = Integer.parseInt(proValue);
            AppFile.keysReady = true;
            // remove intent
            getIntent().removeExtra("pro");
        }
    }
}
