/*
 * Wraps one private preference file behind a shared instance that each init call replaces;
 * getInstance returns null until init has run.
 */
package br.com.dalrevo.b2news.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the application preference file; init must run before getInstance.
 */
public class SharedPreferencesUtils {

    private static SharedPreferencesUtils instance;

    private final SharedPreferences preferences;

    private SharedPreferencesUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void init(Context context, String prefFileName) {
        instance = new SharedPreferencesUtils(context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE));
    }

    public static SharedPreferencesUtils getInstance() {
        return instance;
    }

    public boolean hasTag(String key) {
        return preferences.contains(key);
    }

    public <T> T getValue(String key, Class<T> type) {
        // Casts the stored object from getAll, so a missing key gives null and a value stored as
        // another type, such as a String read with Integer.class, throws ClassCastException.
        return type.cast(preferences.getAll().get(key));
    }

    public void setValue(String key, String value) {
        // apply writes to disk in the background; the next read already sees the value.
        preferences.edit().putString(key, value).apply();
    }
}
