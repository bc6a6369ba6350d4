/*
 * Checks AnalyticsBridge against hand-made fakes of the analytics SDK's connector and of its
 * deferred delivery. Later holds handlers until provide hands in a Connector. Connector records
 * each logged event as origin:name and feeds it back to whatever listener registered for that
 * origin, which is how breadcrumbs reach the bridge's handler. One test builds the bridge before
 * any connector exists; the other builds it after a connector that turns away the first origin it
 * is asked for.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.analytics.AnalyticsBridge;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {
    /** An analytics connector as the analytics SDK hands it in: it echoes logged events to the origin's listener. */
    static class Connector implements AnalyticsConnector {
        final Map<String, AnalyticsConnectorListener> listeners = new HashMap<>();
        final List<String> logged = new ArrayList<>();
        /**
         * The one origin whose registration returns null. With null, nothing is refused, since
         * origin.equals(null) is false.
         */
        final String refused;

        Connector(String refused) {
            this.refused = refused;
        }

        @Override
        public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener) {
            if (origin.equals(refused)) return null;
            listeners.put(origin, listener);
            return new AnalyticsConnectorHandle() {
                @Override public void unregister() { }
                @Override public void registerEventNames(Set<String> names) { }
                @Override public void unregisterEventNames() { }
            };
        }

        @Override
        public void logEvent(String origin, String name, Bundle params) {
            logged.add(origin + ":" + name);
            AnalyticsConnectorListener listener = listeners.get(origin);
            // The echoed message carries the event name and its parameter bundle, which the bridge
            // turns into the breadcrumb text checked below.
            Bundle extras = new Bundle();
            extras.putString("name", name);
            extras.putBundle("params", params);
            if (listener != null) listener.onMessageTriggered(0, extras);
        }

        @Override public void setUserProperty(String origin, String name, Object value) { }
        @Override public Map<String, Object> getUserProperties(boolean internal) { return Map.of(); }
        @Override public void setConditionalUserProperty(ConditionalUserProperty property) { }
        @Override public void clearConditionalUserProperty(String name, String clearEventName, Bundle params) { }
        @Override public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String prefix) { return List.of(); }
        @Override public int getMaxUserProperties(String origin) { return 0; }
    }

    /** A connector that arrives later, as the analytics SDK's deferred one does. */
    static class Later implements Deferred<AnalyticsConnector> {
        final List<DeferredHandler<AnalyticsConnector>> waiting = new ArrayList<>();
        AnalyticsConnector connector;

        @Override
        public void whenAvailable(DeferredHandler<AnalyticsConnector> handler) {
            if (connector != null) handler.handle(() -> connector);
            else waiting.add(handler);
        }

        void provide(AnalyticsConnector connector) {
            this.connector = connector;
            // Handlers stay in the list after provide and each runs once here; handlers added
            // later run directly in whenAvailable.
            waiting.forEach(handler -> handler.handle(() -> connector));
        }
    }

    @Test
    public void queuedBreadcrumbListenersGetTheEventsOnceTheConnectorArrives() {
        Later deferred = new Later();
        AnalyticsBridge bridge = new AnalyticsBridge(deferred);
        List<String> breadcrumbs = new ArrayList<>();
        bridge.getListener().registerBreadcrumbHandler(breadcrumbs::add);
        // Logged while no connector exists, so no breadcrumb appears. The assert on
        // connector.logged below shows this event is not replayed later.
        bridge.getEventLogger().logEvent("_ae", new Bundle());
        assertTrue(breadcrumbs.isEmpty());

        Connector connector = new Connector(null);
        deferred.provide(connector);
        Bundle params = new Bundle();
        params.putString("fatal", "1");
        bridge.getEventLogger().logEvent("_ae", params);

        // Only the second event reaches the connector, under the origin clx. Its echo becomes the
        // single breadcrumb, a JSON text holding the name and the fatal parameter.
        assertEquals(List.of("clx:_ae"), connector.logged);
        assertEquals(1, breadcrumbs.size());
        assertTrue(breadcrumbs.get(0).contains("\"name\":\"_ae\""));
        assertTrue(breadcrumbs.get(0).contains("\"fatal\":\"1\""));
    }

    @Test
    public void fallsBackToTheCrashOriginWhenClxIsTaken() {
        Later deferred = new Later();
        Connector connector = new Connector("clx");
        // Provided before the bridge is built, so registration happens inside the constructor. The
        // refused clx answer makes the bridge register under crash instead.
        deferred.provide(connector);
        new AnalyticsBridge(deferred);
        assertTrue(connector.listeners.containsKey("crash"));
    }
}
