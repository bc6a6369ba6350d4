/*
 * Process-wide wrapper that reads and writes boolean flags in one private SharedPreferences file.
 * The first getInstance call fixes the file name; later calls return that same instance and ignore
 * their arguments.
 */
package com.prisanex.belbetia;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    private static PrefsManager instance;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;


    /**
     * The null check is not synchronized, so the single-instance rule holds only when calls come
     * from one thread.
     */
    public static PrefsManager getInstance(Context context, String prefFileName) {
        if (instance == null) {
            instance = new PrefsManager(context, prefFileName);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getBoolean already sees the new value.
        editor.putBoolean(key, value).apply();
    }

    private PrefsManager(Context context, String prefFileName) {
        prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
}
