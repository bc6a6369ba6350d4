/*
 * Forwards every connector message to two receivers that can be set independently. A receiver left
 * unset is skipped, and the message id is not used.
 */
package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

/**
 * The listener AnalyticsBridge registers with the analytics connector: each analytics event it
 * receives (its name and parameters under "name" and "params" in the extras) goes to the
 * breadcrumb receiver and to the event receiver.
 */
public class CrashlyticsListener implements AnalyticsConnector.AnalyticsConnectorListener {
    /**
     * Volatile so that a receiver set on one thread is seen by events delivered on another.
     */
    private volatile AnalyticsEventReceiver listenerReceiver;
    private volatile AnalyticsEventReceiver eventReceiver;

    public void setListenerReceiver(AnalyticsEventReceiver receiver) {
        this.listenerReceiver = receiver;
    }

    public void setEventReceiver(AnalyticsEventReceiver receiver) {
        this.eventReceiver = receiver;
    }

    @Override
    public void onMessageTriggered(int id, Bundle extras) {
        String name = extras.getString("name");
        Bundle params = extras.getBundle("params");
        // Each field is read once into a local, so a receiver cleared between the null check and
        // the call cannot lead to a call on null.
        AnalyticsEventReceiver listener = listenerReceiver;
        if (listener != null) {
            listener.onEvent(name, params);
        }
        AnalyticsEventReceiver events = eventReceiver;
        if (events != null) {
            events.onEvent(name, params);
        }
    }
}
