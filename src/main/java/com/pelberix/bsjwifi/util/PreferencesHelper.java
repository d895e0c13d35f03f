/*
 * Opens the private "bsjwifi" preferences file and writes boolean and string values into it; every
 * write goes through getSharedPreferences, so all callers share one file.
 */
package com.pelberix.bsjwifi.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The CarDVR part's settings, in one preferences file. */
public class PreferencesHelper {
    /** Keys of the dashcam's address (defaults in res/values/bsj.xml). */
    public static final String DASHCAM_HOST = "dashcam_host", DASHCAM_PORT = "dashcam_port";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("bsjwifi", Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        // apply() changes the in-memory values at once and writes to disk in the background, so a
        // read right after sees the value.
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putStringValue(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }
}
