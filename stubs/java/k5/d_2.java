/*
 * Stand-in for a Firebase Crashlytics internal (Firebase is not served by any registry here), under the minified name AnalyticsBridge uses:
 * a breadcrumb source fed by analytics events: each event reaches the registered handler as a
 * JSON breadcrumb {"name": ..., "parameters": {...}}.
 */
package k5;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class d_2 implements l5.b_2, b_2 {
    private l5.a_2 handler;

    @Override
    public void a(l5.a_2 handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(String name, Bundle params) {
        l5.a_2 current = handler;
        if (current == null) {
            return;
        }
        try {
            JSONObject parameters = new JSONObject();
            if (params != null) {
                for (String key : params.keySet()) {
                    parameters.put(key, String.valueOf(params.get(key)));
                }
            }
            current.a(new JSONObject().put("name", name).put("parameters", parameters).toString());
        } catch (JSONException e) {
            j5.g_2.f().k("Could not turn the analytics event into a breadcrumb.");
        }
    }
}
