// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.tool;

import android.graphics.Bitmap;

public class ThumbLoader {
    private static ThumbLoader sInstance;

    public static synchronized ThumbLoader getInstance() {
        if (sInstance == null) sInstance = new ThumbLoader();
        return sInstance;
    }

    public static String formatTimestamp(long ms) { return String.valueOf(ms); }
    public Bitmap getCacheBitmap(String key) { return null; }
}
