package app.analytics;

import android.os.Bundle;

import e6.a_2;

import j5.g_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import k5.f_2;

import l5.b_2;
import l5.c_2;

public class AnalyticsBridge {

    private final a_2 analyticsConnector;

    /**
     * Volatile because onConnectorAvailable replaces it from the connector callback while other
     * threads read it.
     */
    private volatile b_2 listener;

    private final List pendingListeners;

    private volatile k5.a_2 eventLogger;

    public AnalyticsBridge(a_2 connector) {
        this(connector, new c_2(), new f_2());
    }

    private void subscribeWhenAvailable() {
        analyticsConnector.a(provider -> onConnectorAvailable(provider));
    }

    private void logEvent(String eventName, Bundle params) {
        eventLogger.a(eventName, params);
    }

    /**
     * Listeners registered before the connector is available are queued so they can be replayed
     * onto the replacement listener; the lock keeps this in step with the swap.
     */
    private void registerAnalyticsListener(l5.a_2 analyticsListener) {

        synchronized (this) {
            if (this.listener instanceof c_2) {
                pendingListeners.add(analyticsListener);
            }

            this.listener.a(analyticsListener);
        }
    }

    private void onConnectorAvailable(e6.b_2 provider) {
        g_2.f().b("AnalyticsConnector now available.");
        c5.a_2 connector = (c5.a_2) provider.get();
        k5.e_2 connectorBridge = new k5.e_2(connector);
        CrashlyticsListener crashlyticsListener = new CrashlyticsListener();

        // If neither origin registers, the listener and logger given to the constructor stay in
        // place.
        if (registerCrashlyticsListener(connector, crashlyticsListener) != null) {
            g_2.f().b("Registered Firebase Analytics listener.");
            k5.d_2 listenerImpl = new k5.d_2();
            k5.c_2 timedLogger = new k5.c_2(connectorBridge, 500, TimeUnit.MILLISECONDS);
            synchronized (this) {
                // Replays queued listeners under the same lock as registration, so none added
                // during the swap is lost.
                for (l5.a_2 pending : (List<l5.a_2>) pendingListeners) {
                    listenerImpl.a(pending);
                }

                crashlyticsListener.setListenerReceiver(listenerImpl);
                crashlyticsListener.setEventReceiver(timedLogger);
                this.listener = listenerImpl;
                this.eventLogger = timedLogger;
            }
        } else {
            g_2.f().k("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    /**
     * Tries origin "clx" first, then "crash"; returns null when both fail.
     */
    private static c5.a_2.a_3 registerCrashlyticsListener(c5.a_2 connector, CrashlyticsListener crashlyticsListener) {
        c5.a_2.a_3 registration = connector.c("clx", crashlyticsListener);

        if (registration == null) {
            g_2.f().b("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registration = connector.c("crash", crashlyticsListener);

            if (registration != null) {
                g_2.f().k("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return registration;
    }

    /**
     * The returned logger reads the field on each call, so it follows the swap made once the
     * connector arrives.
     */
    public k5.a_2 getEventLogger() {
        return (eventName,params) -> logEvent(eventName,params);
    }

    public b_2 getListener() {
        return analyticsListener -> registerAnalyticsListener(analyticsListener);
    }

    public AnalyticsBridge(a_2 connector, b_2 listener, k5.a_2 eventLogger) {
        this.analyticsConnector = connector;
        this.listener = listener;
        this.pendingListeners = new ArrayList();
        this.eventLogger = eventLogger;
        this.subscribeWhenAvailable();
    }
}
