/* Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses: an analytics event logger. */
package k5;

import android.os.Bundle;

public interface a_2 {
    void a(String name, Bundle params);
}
