/* Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses: a provider of a value. */
package e6;

public interface b_2<T> {
    T get();
}
