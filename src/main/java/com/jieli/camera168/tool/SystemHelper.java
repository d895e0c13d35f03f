/*
 * Reads app-wide settings through PreferencesHelper on every call, so a changed preference takes
 * effect on the next read. The device search mode is fixed rather than stored.
 */
package com.jieli.camera168.tool;

import com.jieli.camera168.MainApplication;
import com.jieli.camera168.util.PreferencesHelper;

/**
 * The app-wide choices that are settings: live view by RTSP, the download quality, the device search mode.
 */
public class SystemHelper {
    public static final String KEY_OPEN_RTSP = "open_rtsp";
    public static final String KEY_DOWNLOAD_QUALITY = "download_quality";
    private static SystemHelper sInstance;

    public static synchronized SystemHelper getInstance() {
        if (sInstance == null) sInstance = new SystemHelper();
        return sInstance;
    }

    /** The device is chosen by WiFi (in the launcher). */
    public String getDeviceSearchModeName() {
        return "WiFi";
    }

    /**
     * Off unless the preference has been set to true.
     */
    public boolean isOpenRTSP() {
        return PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getBoolean(KEY_OPEN_RTSP, false);
    }

    /** 0 keeps the file's own quality; otherwise the other quality's copy is downloaded. */
    public int getDownloadQuality() {
        // Defaults to 0 when the preference was never stored.
        return PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getInt(KEY_DOWNLOAD_QUALITY, 0);
    }
}
