/*
 * Forwards each level straight to android.util.Log with the given tag, so filtering and output
 * follow the system log.
 */
package com.pelberix.bsjwifi.util;

import android.util.Log;

/** The CarDVR part's log. */
public class Dbug {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
