/* Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses: a receiver of the analytics events that come back from the analytics connector. */
package k5;

import android.os.Bundle;

public interface b_2 {
    void onEvent(String name, Bundle params);
}
