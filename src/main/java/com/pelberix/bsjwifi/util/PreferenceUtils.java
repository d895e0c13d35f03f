package com.pelberix.bsjwifi.util;

import android.content.Context;

/** SKELETON (bsj-player owns it). */
public class PreferenceUtils {
    public static long getLong(Context context, String key, long defValue) {
        return defValue;
    }
}
