/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Firebase is not served by any
 * registry here). No messages arrive; it keeps the set of subscribed topics in the app's
 * SharedPreferences ("firebase_messaging", key "topics").
 * subscribeToTopic(topic) and unsubscribeFromTopic(topic) add a topic to that set and remove it.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * No getToken, unlike the library.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_messaging", 0);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        SharedPreferences store = store();
        Set<String> topics = new HashSet<>(store.getStringSet("topics", new HashSet<>()));
        topics.add(topic);
        store.edit().putStringSet("topics", topics).apply();
        // Done at once with success; the library's task waits on the server and can fail.
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        SharedPreferences store = store();
        Set<String> topics = new HashSet<>(store.getStringSet("topics", new HashSet<>()));
        topics.remove(topic);
        store.edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }
}
