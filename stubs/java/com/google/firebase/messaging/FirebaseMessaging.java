/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Firebase is not served by any
 * registry here). No messages arrive; it keeps the set of subscribed topics in the app's
 * SharedPreferences ("firebase_messaging", key "topics").
 * E(topic) subscribes to a topic, H(topic) unsubscribes from it.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final SharedPreferences store;

    private FirebaseMessaging(SharedPreferences store) {
        this.store = store;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(ActivityThread.currentApplication()
                    .getSharedPreferences("firebase_messaging", 0));
        }
        return instance;
    }

    public Task<Void> E(String topic) {
        Set<String> topics = new HashSet<>(store.getStringSet("topics", new HashSet<>()));
        topics.add(topic);
        store.edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }

    public Task<Void> H(String topic) {
        Set<String> topics = new HashSet<>(store.getStringSet("topics", new HashSet<>()));
        topics.remove(topic);
        store.edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }
}
