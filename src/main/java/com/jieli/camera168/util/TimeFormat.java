/*
 * Turns epoch milliseconds into date, time or date-time text in the default locale, and turns
 * second counts into clock text for durations.
 */
package com.jieli.camera168.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the ruler and the player.
 */
public class TimeFormat {
    /**
     * A new SimpleDateFormat is made on every call, so no formatter is shared between threads.
     */
    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    public static String formatYMD(long ms) {
        return format("yyyy-MM-dd", ms);
    }

    public static String formatHMS(long ms) {
        return format("HH:mm:ss", ms);
    }

    public static String formatYMDHMS(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", ms);
    }

    /** Seconds as mm:ss, or HH:mm:ss from one hour on. */
    public static String getTimeFormatValue(int seconds) {
        if (seconds < 0) seconds = 0;
        // Example: 3725 gives h 1, m 2, s 5, so "01:02:05"; 125 gives "02:05"; a negative count
        // shows "00:00". Locale.US keeps the digits ASCII.
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
