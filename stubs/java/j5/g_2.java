/* Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses: the logger. f() gives it, b(msg) logs at debug level, k(msg) at warning level. */
package j5;

import android.util.Log;

public class g_2 {
    private static final g_2 LOGGER = new g_2();
    private static final String TAG = "FirebaseCrashlytics";

    public static g_2 f() {
        return LOGGER;
    }

    public void b(String message) {
        Log.d(TAG, message);
    }

    public void k(String message) {
        Log.w(TAG, message);
    }
}
