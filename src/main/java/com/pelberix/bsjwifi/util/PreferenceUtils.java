/*
 * Reads and writes long values in the private "bsj_player" preferences file, which is separate
 * from the "bsjwifi" file that PreferencesHelper uses.
 */
package com.pelberix.bsjwifi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("bsj_player", Context.MODE_PRIVATE);
    }

    public static long getLong(Context ctx, String key, long defValue) {
        return prefs(ctx).getLong(key, defValue);
    }

    public static void putLong(Context ctx, String key, long value) {
        // apply() changes the in-memory values at once, so a getLong that follows sees the new
        // value.
        prefs(ctx).edit().putLong(key, value).apply();
    }
}
