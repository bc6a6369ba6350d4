/*
 * Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses:
 * an event logger that logs through another one, then waits (at most the given time) until the
 * event comes back through onEvent.
 */
package k5;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class c_2 implements a_2, b_2 {
    private final e_2 base;
    private final int timeout;
    private final TimeUnit unit;
    private CountDownLatch latch;

    public c_2(e_2 base, int timeout, TimeUnit unit) {
        this.base = base;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void a(String name, Bundle params) {
        CountDownLatch waiting = new CountDownLatch(1);
        synchronized (this) {
            latch = waiting;
        }
        base.a(name, params);
        try {
            waiting.await(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            latch = null;
        }
    }

    @Override
    public synchronized void onEvent(String name, Bundle params) {
        if (latch != null) {
            latch.countDown();
        }
    }
}
