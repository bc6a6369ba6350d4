/* Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses: a breadcrumb source; a(handler) registers the handler its breadcrumbs go to. */
package l5;

public interface b_2 {
    void a(a_2 handler);
}
