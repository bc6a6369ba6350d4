/*
 * Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses:
 * a deferred value. a(handler) calls the handler with the value's provider once it is available
 * (at once if it already is); provide(provider) makes it available.
 */
package e6;

import java.util.ArrayList;
import java.util.List;

public class a_2<T> {
    public interface a_3<T> {
        void a(b_2<T> provider);
    }

    private final List<a_3<T>> waiting = new ArrayList<>();
    private b_2<T> provider;

    public void a(a_3<T> handler) {
        b_2<T> available;
        synchronized (this) {
            available = provider;
            if (available == null) {
                waiting.add(handler);
            }
        }
        if (available != null) {
            handler.a(available);
        }
    }

    public void provide(b_2<T> provider) {
        List<a_3<T>> handlers;
        synchronized (this) {
            this.provider = provider;
            handlers = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (a_3<T> handler : handlers) {
            handler.a(provider);
        }
    }
}
