/* Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses: logs events through the analytics connector under the Crashlytics origin "clx". */
package k5;

import android.os.Bundle;

public class e_2 implements a_2 {
    private final c5.a_2 connector;

    public e_2(c5.a_2 connector) {
        this.connector = connector;
    }

    @Override
    public void a(String name, Bundle params) {
        connector.b("clx", name, params);
    }
}
