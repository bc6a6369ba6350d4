/* Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses: the event logger used while analytics is unavailable; it drops the events. */
package k5;

import android.os.Bundle;

public class f_2 implements a_2 {
    @Override
    public void a(String name, Bundle params) {
        j5.g_2.f().b("Analytics is unavailable; dropped the event " + name);
    }
}
