/*
 * Caches thumbnails in memory under timestamp keys, up to 64 bitmaps, dropping the least recently
 * used first.
 */
package com.jieli.camera168.tool;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Thumbnails by the second they show (key from formatTimestamp). */
public class ThumbLoader {
    private static final ThumbLoader INSTANCE = new ThumbLoader();
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);

    public static ThumbLoader getInstance() {
        return INSTANCE;
    }

    public static String formatTimestamp(long timeMs) {
        // Local time at one-second resolution, so two times within the same second give the same
        // key.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(timeMs));
    }

    public Bitmap getCacheBitmap(String key) {
        return key == null ? null : cache.get(key);
    }

    public void putCacheBitmap(String key, Bitmap bitmap) {
        // Null keys or bitmaps are ignored, since LruCache rejects nulls.
        if (key != null && bitmap != null) cache.put(key, bitmap);
    }
}
