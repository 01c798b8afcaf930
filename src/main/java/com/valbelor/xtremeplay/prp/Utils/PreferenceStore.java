/*
 * Wraps one named shared-preferences file. getInstance builds a new wrapper each call, but every
 * wrapper opens the same file, so they all see the same values. Absent keys read as "", 0 or
 * false.
 */
package com.valbelor.xtremeplay.prp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its default shared preferences. Absent keys read as "", 0 or
 * false, so callers never get null.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // The name "<package>_preferences" is the file that the default shared preferences use.
        preferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
