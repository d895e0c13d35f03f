/*
 * Opens the app's single private preferences file and writes single boolean values to it.
 */
package com.jieli.camera168.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera part's settings (camera address and port, stream and download choices, playback mute).
 */
public class PreferencesHelper {
    private static final String NAME = "camera168";

    public static SharedPreferences getSharedPreferences(Context context) {
        // Every call asks the Context for the same name, so all callers share one file.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        // apply updates the values in memory at once and writes them to disk in the background,
        // returning no result.
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

}
