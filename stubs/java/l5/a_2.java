/* Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses: a breadcrumb handler. */
package l5;

public interface a_2 {
    void a(String breadcrumb);
}
