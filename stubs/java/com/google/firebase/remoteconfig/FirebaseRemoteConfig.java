/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (Firebase is not served by any
 * registry here). There is no config server: the values are the defaults read from the app's
 * defaults xml (<defaultsMap><entry><key/><value/></entry>...), and fetch completes keeping them.
 * i() is getInstance, t(resId) sets the defaults, h() fetches, f() activates, l(key) reads a string.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig i() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> t(int defaultsResId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(defaultsResId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> h() {
        return Tasks.forResult(null);
    }

    public Task<Boolean> f() {
        // A fixed false: nothing was fetched, so there is nothing newer to activate.
        return Tasks.forResult(false);
    }

    public String l(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
