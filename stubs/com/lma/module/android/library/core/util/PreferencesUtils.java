// Stand-in for the PreferencesUtils of the com.lma.module.android.library helper library, written
// from the app's callers.
package com.lma.module.android.library.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide access to one SharedPreferences file, named by init.
 */
public class PreferencesUtils {

    private static final PreferencesUtils INSTANCE = new PreferencesUtils();

    private SharedPreferences preferences;

    private PreferencesUtils() {
    }

    public static PreferencesUtils getInstance() {
        return INSTANCE;
    }

    public void init(String name, Context context) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns def itself when the key is absent.
     */
    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * 0 when the key is absent.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * False when the key is absent.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
