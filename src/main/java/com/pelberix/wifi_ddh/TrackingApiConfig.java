/*
 * Holds the launcher's update URL and download folder as static fields, filled only by load();
 * both are null until the Application's onCreate calls it.
 */
package com.pelberix.wifi_ddh;

import android.content.Context;
import android.os.Environment;

/**
 * The launcher's settings: where the update server's version text is, and where downloads are saved.
 */
public class TrackingApiConfig {
    public static final String PREFS = "launcher";
    public static final String KEY_UPDATE_URL = "update_url";

    /** The update server's version text: setting "update_url", by default R.string.update_url (this machine). */
    public static String BOYUN_UPDATE_URL;
    /** The folder on the external storage that the new APK is downloaded into (shared by the FileProvider). */
    public static String FILE_PATH;

    /** Reads the settings; the Application calls it at start. */
    public static void load(Context context) {
        // A stored "update_url" in the "launcher" file wins, otherwise the resource default is
        // used; a change to the stored value takes effect only at the next load.
        BOYUN_UPDATE_URL = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_UPDATE_URL, context.getString(R.string.update_url));
        FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/wifi_ddh";
    }
}
