/* Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses: the breadcrumb source used while analytics is unavailable; it gives no breadcrumbs. */
package l5;

public class c_2 implements b_2 {
    @Override
    public void a(a_2 handler) {
    }
}
