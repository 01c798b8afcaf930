package com.valbelor.xtremeplay.pro.Players;

import android.content.Context;

import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

/**
 * The player's resize mode, an index 0..4 into ExoPlayerActivity's modes, kept in the app's
 * preferences so that the next playback starts with it. Unset, it is 0 (fit).
 */
public class ResizeModePreferences {

    private static final String KEY = "ResizeMode";

    private final PreferenceStore preferences;

    private ResizeModePreferences(Context context) {
        preferences = PreferenceStore.getInstance(context);
    }

    public static ResizeModePreferences get(Context context) {
        return new ResizeModePreferences(context);
    }

    public int getResizeMode() {
        return preferences.getInt(KEY);
    }

    public void setResizeMode(int resizeMode) {
        preferences.putInt(KEY, resizeMode);
    }
}
