/*
 * Helpers for the launcher: an HTTP file download through xUtils, the app's version name and the
 * screen width in pixels. The download's target folder comes from TrackingApiConfig.FILE_PATH, so
 * load() must have run first, as the Application's onCreate does; until then the path starts with
 * "null/".
 */
package com.pelberix.wifi_ddh;

import android.content.Context;
import android.content.pm.PackageManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

public class CommonUtil {

    /** Downloads url into TrackingApiConfig.FILE_PATH/fileName; progress and result go to callback. */
    public static void DownLoadFile(String url, String fileName, Callback.ProgressCallback<File> callback) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(TrackingApiConfig.FILE_PATH + "/" + fileName);
        params.setAutoRename(false);
        x.http().get(params, callback);
    }

    public static String getCurrentVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives "0" rather than an exception.
            return "0";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
