package app.analytics;

import android.os.Bundle;

import k5.b_2;

/**
 * The listener AnalyticsBridge registers with the analytics connector: each analytics event it
 * receives goes to the breadcrumb receiver and to the event receiver.
 */
public class CrashlyticsListener implements c5.a_2.b_3 {
    private volatile b_2 listenerReceiver;
    private volatile b_2 eventReceiver;

    public void setListenerReceiver(b_2 receiver) {
        this.listenerReceiver = receiver;
    }

    public void setEventReceiver(b_2 receiver) {
        this.eventReceiver = receiver;
    }

    @Override
    public void a(String name, Bundle params) {
        b_2 listener = listenerReceiver;
        if (listener != null) {
            listener.onEvent(name, params);
        }
        b_2 events = eventReceiver;
        if (events != null) {
            events.onEvent(name, params);
        }
    }
}
