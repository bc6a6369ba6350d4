/*
 * Process-wide static state and configuration shared by the app's activities: API keys from a
 * native library, server URLs, promo and ad fields, and counters and flags. Static initializers
 * run in textual order, so the static block loads native-lib before the field initializers call
 * the native getters. Each URL passes through server() once, when the class is first initialized.
 */
package com.prisanex.belbetia;

import android.util.Base64;

public abstract class AppFile {
    public static boolean adsLoaded = false;

    public static boolean keysReady = false;

    /**
     * The counters and strings below start at Java defaults (0, false, null) unless they are
     * initialized in place.
     */
    public static int retryCount = 0;
    public static int sharedCounterC;
    public static boolean sharedFlagG;
    public static int sharedCounterI;
    public static String sharedMemoryJ;
    public static String sharedMemoryK;
    public static String sharedMemoryL;
    public static String sharedMemoryM;
    public static String sharedMemoryN;
    public static String sharedMemoryO;
    public static int sharedCounterS;
    public static String sharedMemoryP;
    public static String sharedMemoryQ;
    public static boolean sharedFlagT;
    public static boolean sharedFlagO;
    static {
        // This must run before the native methods are first called; the static block sits above
        // the key fields for that reason.
        System.loadLibrary("native-lib");
    }

    public native static String getAPIKey1();
    /**
     * The native result is Base64-decoded, and new String uses the platform default charset.
     * playKey below is used as returned, without decoding.
     */
    public static String apiKey1 = new String(Base64.decode(getAPIKey1(), Base64.DEFAULT));

    public native static String getAPIKey2();
    public static String apiKey2 = new String(Base64.decode(getAPIKey2(), Base64.DEFAULT));

    public native static String getAPIKey3();
    public static String apiKey3 = new String(Base64.decode(getAPIKey3(), Base64.DEFAULT));

    public native static String getPlayKey();
    public static String playKey = getPlayKey();

    /**
     * The server setting: with the system property belbetia.server (a base URL such as
     * http://127.0.0.1:8080) set, a URL the app fetches keeps its path on that server instead.
     */
    public static String server(String url) {
        // Worked case: for a URL whose path is /BelbeTia/, indexOf("//") is 6, so the search for
        // '/' starts at 8 and finds the slash after the host, giving base + "/BelbeTia/". A URL
        // with no '/' after its host makes indexOf return -1 and substring throw.
        String base = System.getProperty("belbetia.server");
        return base == null ? url : base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    public static int configVersion = 1;
    /**
     * Resolved once at class initialization, so the belbetia.server property must be set before
     * AppFile is first touched.
     */
    public static String imageListUrl = server("https://wallpapers.example/BelbeTia/ImageListXAA/");         // image list url
    public static String cpanelUrl = server("https://wallpapers.example/UltraPix/CpanelPix/");               //cpanel url
    public static String upgradeUrl = server("https://updates.example/upgrade/");
    public static String appDataUrl = server("https://wallpapers.example/BelbeTia/AppData/");
    public static String baseUrl = server("https://wallpapers.example/BelbeTia/");
    public static String planType = "free";
    public static boolean coffeeChecked;
    public static String flagshipModelUltra23 = "S23 Ultra";
    public static String flagshipModel23 = "S23";
    public static String flagshipModelUltra24 = "S24 Ultra";
    public static boolean sharedFlagF = false;
    public static String promoPackageName = "";
    public static String sharedTextY = "";
    public static String sharedTextZ = "";
    public static String promoImageUrl = "";
    public static String promoIconUrl = "";
    public static boolean sharedFlagH = false;
    public static String promoDesc = "";
    public static boolean sharedFlagJ = false;
    public static String sharedMemoryK2 = "";
    public static String sharedMemoryL2 = "";
    public static String sharedMemoryM2 = "";
    public static String promoTitle = "";
    public static String sharedMemoryN2 = "";
    /**
     * Timeouts in milliseconds: 5 seconds and 45 seconds.
     */
    public static int shortTimeoutMs = 5000;
    public static int longTimeoutMs  = 45000;

    // Ids and values from remote config (splashScreen).
    public static String nativeAdId, natBannerAdId, previewNativeAdId, interstitialAdId, downInterstitialAdId;
    public static String lpPack, lpRu, lpName;
    // The app suggestion that the upgrade check may carry (splashScreen -> MainActivity).
    public static boolean showAppSuggestor;
    public static String suggestedAppTitle, suggestedAppIcon, suggestedAppPackage, suggestedAppDescription;
    // The "sale" launch extra (splashScreen -> MainActivity's offer).
    public static boolean saleOpened;
    public static int saleValue;
    // The "pro" launch extra: previews before the upgrade prompt (WallpaperPreview).
    public static int upgradePromptCount;
    public static int launchCounter;
    public static boolean freshLaunch;
    // The preview's interstitial: ready once adElapsedMs reaches longTimeoutMs.
    public static boolean adReady;
    public static int adElapsedMs;

}
