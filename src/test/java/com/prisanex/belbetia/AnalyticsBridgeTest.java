package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.AnalyticsBridge;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {
    /** An analytics connector as the analytics SDK hands it in: it echoes logged events to the origin's listener. */
    static class Connector implements c5.a_2 {
        final Map<String, b_3> listeners = new HashMap<>();
        final List<String> logged = new ArrayList<>();
        final String refused;

        Connector(String refused) {
            this.refused = refused;
        }

        @Override
        public a_3 c(String origin, b_3 listener) {
            if (origin.equals(refused)) return null;
            listeners.put(origin, listener);
            return new a_3() { };
        }

        @Override
        public void b(String origin, String name, Bundle params) {
            logged.add(origin + ":" + name);
            b_3 listener = listeners.get(origin);
            if (listener != null) listener.a(name, params);
        }
    }

    @Test
    public void queuedBreadcrumbListenersGetTheEventsOnceTheConnectorArrives() {
        e6.a_2<c5.a_2> deferred = new e6.a_2<>();
        AnalyticsBridge bridge = new AnalyticsBridge(deferred);
        List<String> breadcrumbs = new ArrayList<>();
        bridge.getListener().a(breadcrumbs::add);
        bridge.getEventLogger().a("_ae", new Bundle());
        assertTrue(breadcrumbs.isEmpty());

        Connector connector = new Connector(null);
        deferred.provide(() -> connector);
        Bundle params = new Bundle();
        params.putString("fatal", "1");
        bridge.getEventLogger().a("_ae", params);

        assertEquals(List.of("clx:_ae"), connector.logged);
        assertEquals(1, breadcrumbs.size());
        assertTrue(breadcrumbs.get(0).contains("\"name\":\"_ae\""));
        assertTrue(breadcrumbs.get(0).contains("\"fatal\":\"1\""));
    }

    @Test
    public void fallsBackToTheCrashOriginWhenClxIsTaken() {
        e6.a_2<c5.a_2> deferred = new e6.a_2<>();
        Connector connector = new Connector("clx");
        deferred.provide(() -> connector);
        new AnalyticsBridge(deferred);
        assertTrue(connector.listeners.containsKey("crash"));
    }
}
