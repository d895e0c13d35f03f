/*
 * Static helpers for the camera stream and the app's storage: the live RTSP address, the saved
 * stream level and its resolution, the camera's frame rate from DeviceInfoManager, lenient int
 * parsing, and a folder for each kind of file on external storage.
 */
package com.jieli.camera168.util;

import android.content.Context;
import android.os.Environment;

import com.jieli.camera168.model.DeviceSettingInfo;
import com.jieli.camera168.tool.DeviceInfoManager;

import java.io.File;

/**
 * Stream parameters of the camera, number parsing and the app's folders.
 */
public class CommonUtil {
    public static final String KEY_STREAM_LEVEL = "stream_resolution_level";
    public static final String DIR_PHOTO = "photo";
    public static final String DIR_VIDEO = "video";
    public static final String DIR_DOWNLOAD = "download";
    private static final int[][] RESOLUTIONS = {{320, 240}, {640, 480}, {1280, 720}};

    public static String getRtspUrl(Context context, String ip) {
        // The ip is placed between the scheme and port 554, followed by the path /live.
        return "rtsp://" + ip + ":554/live";
    }

    /** The number in text, or -1 when there is none. */
    public static int convertToInt(String text) {
        try {
            // trim allows padding, so " 12 " gives 12; null text and non-numbers both land in the
            // catch and give -1.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static int getStreamResolutionLevel(Context context, String ip) {
        // Gives level 1 when nothing has been saved under KEY_STREAM_LEVEL.
        return PreferencesHelper.getSharedPreferences(context).getInt(KEY_STREAM_LEVEL, 1);
    }

    /** {width, height} of a level 0..2 (other levels give level 1). */
    public static int[] getRtsResolution(int level) {
        // Returns a copy, so callers cannot change the table; a level of 5 gives the level-1 pair.
        return RESOLUTIONS[level >= 0 && level < RESOLUTIONS.length ? level : 1].clone();
    }

    /** The frame rate of the camera (1 front, else rear), 30 before the camera has told it. */
    public static int getVideoRate(String ip, int cameraType) {
        DeviceSettingInfo info = DeviceInfoManager.getInstance().getDeviceSettingInfo(ip);
        if (info == null) return 30;
        return cameraType == 1 ? info.getFrontRate() : info.getRearRate();
    }

    /** The app's folder of that name (photo, video, download), made when missing. */
    public static File getAppDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "camera168/" + name);
        // A failed mkdirs is only logged; the folder is returned anyway, so callers may get one
        // that does not exist.
        if (!dir.exists() && !dir.mkdirs()) JL_Log.w("CommonUtil", "cannot make " + dir);
        return dir;
    }
}
