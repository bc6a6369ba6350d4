package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnalyticsBridge {

    /**
     * Source of the connector; subscribed to once, at the end of construction.
     */
    private final Deferred<AnalyticsConnector> analyticsConnector;

    /**
     * Current breadcrumb source, replaced once after a successful registration; volatile so the
     * delegating lambda sees the replacement from any thread.
     */
    private volatile BreadcrumbSource listener;

    /**
     * Handlers registered while the source is still the disabled one, replayed into the real
     * receiver on swap; guarded by the lock on this.
     */
    private final List<BreadcrumbHandler> pendingListeners;

    /**
     * Current event logger, swapped to the blocking logger together with the listener; volatile
     * for the same reason as the listener.
     */
    private volatile AnalyticsEventLogger eventLogger;

    public AnalyticsBridge(Deferred<AnalyticsConnector> connector) {
        this(connector, new DisabledBreadcrumbSource(), new UnavailableAnalyticsEventLogger());
    }

    private void subscribeWhenAvailable() {
        analyticsConnector.whenAvailable(provider -> onConnectorAvailable(provider));
    }

    /**
     * Reads the volatile field at call time, so events logged after the swap reach the connector.
     */
    private void logEvent(String eventName, Bundle params) {
        eventLogger.logEvent(eventName, params);
    }

    /**
     * Shares the lock on this with the swap in onConnectorAvailable, so a handler is either
     * recorded for replay before the swap or registered with the new receiver after it.
     */
    private void registerAnalyticsListener(BreadcrumbHandler analyticsListener) {

        synchronized (this) {
            // While the disabled source is current, the handler is also recorded so that it can be
            // replayed once the connector is ready.
            if (this.listener instanceof DisabledBreadcrumbSource) {
                pendingListeners.add(analyticsListener);
            }

            this.listener.registerBreadcrumbHandler(analyticsListener);
        }
    }

    /**
     * Runs when the deferred connector is provided; only a non-null registration handle leads to
     * the swap, otherwise the initial source and logger stay in place.
     */
    private void onConnectorAvailable(Provider<AnalyticsConnector> provider) {
        Logger.getLogger().d("AnalyticsConnector now available.");
        AnalyticsConnector connector = provider.get();
        CrashlyticsOriginAnalyticsEventLogger connectorBridge = new CrashlyticsOriginAnalyticsEventLogger(connector);
        CrashlyticsListener crashlyticsListener = new CrashlyticsListener();

        if (registerCrashlyticsListener(connector, crashlyticsListener) != null) {
            Logger.getLogger().d("Registered Firebase Analytics listener.");
            BreadcrumbAnalyticsEventReceiver listenerImpl = new BreadcrumbAnalyticsEventReceiver();
            // Event logging through the connector is wrapped so that each call waits up to 500
            // milliseconds.
            BlockingAnalyticsEventLogger timedLogger = new BlockingAnalyticsEventLogger(connectorBridge, 500, TimeUnit.MILLISECONDS);
            // Replay, wiring and field swap happen under one lock so no handler registered
            // concurrently is dropped between the replay loop and the field assignment.
            synchronized (this) {
                for (BreadcrumbHandler pending : pendingListeners) {
                    listenerImpl.registerBreadcrumbHandler(pending);
                }

                // The connector listener forwards breadcrumb events to the receiver and event
                // notifications to the timed logger.
                crashlyticsListener.setListenerReceiver(listenerImpl);
                crashlyticsListener.setEventReceiver(timedLogger);
                this.listener = listenerImpl;
                this.eventLogger = timedLogger;
            }
        } else {
            Logger.getLogger().w("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    /**
     * Tries the "clx" origin first and falls back to "crash"; returns null only when both
     * registrations return null.
     */
    private static AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(AnalyticsConnector connector, CrashlyticsListener crashlyticsListener) {
        AnalyticsConnector.AnalyticsConnectorHandle registration = connector.registerAnalyticsConnectorListener("clx", crashlyticsListener);

        if (registration == null) {
            Logger.getLogger().d("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registration = connector.registerAnalyticsConnectorListener("crash", crashlyticsListener);

            if (registration != null) {
                Logger.getLogger().w("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return registration;
    }

    /**
     * Returns a delegating lambda rather than the field itself, so a caller keeps working after
     * the logger is swapped.
     */
    public AnalyticsEventLogger getEventLogger() {
        return (eventName,params) -> logEvent(eventName,params);
    }

    /**
     * Same delegation as getEventLogger: each registration goes through registerAnalyticsListener
     * and its pending-list logic.
     */
    public BreadcrumbSource getListener() {
        return analyticsListener -> registerAnalyticsListener(analyticsListener);
    }

    public AnalyticsBridge(Deferred<AnalyticsConnector> connector, BreadcrumbSource listener, AnalyticsEventLogger eventLogger) {
        this.analyticsConnector = connector;
        this.listener = listener;
        this.pendingListeners = new ArrayList<>();
        this.eventLogger = eventLogger;
        // Subscribing is the last step because the availability callback reads and replaces the
        // fields assigned above.
        this.subscribeWhenAvailable();
    }
}
