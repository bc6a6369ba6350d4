/*
 * Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses:
 * the analytics connector that the analytics SDK hands in. c(origin, listener) registers a
 * listener for the events of that origin (null when one is already registered); b(origin, name,
 * params) logs an event under an origin.
 */
package c5;

import android.os.Bundle;

public interface a_2 {
    interface a_3 {
    }

    interface b_3 {
        void a(String name, Bundle params);
    }

    a_3 c(String origin, b_3 listener);

    void b(String origin, String name, Bundle params);
}
