/*
 * Runs the whole check on a new thread. It gets a token from the "oauth" call using the device
 * UUID, then sends the token and the installed version name to "app_version". The reply counts as
 * newer when error is "0" and app_id exceeds the installed versionCode, and the file named by
 * app_desc is then saved under that code. The listener gets exactly one call, on the main thread:
 * true with the info, or false otherwise. On false the info is null unless a step failed after the
 * info was built.
 */
package com.pelberix.bsjwifi.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.pelberix.bsjwifi.prapi.ProjectAPI;
import com.pelberix.bsjwifi.tool.DeviceUuidFactory;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Asks the cloud API for the newest app version. When it is newer than the installed one, its version
 * description file is saved where the main screen reads it and the listener gets success with the version.
 */
public class UpdateChecker {
    public interface IUpdateCheckerListener {
        void onUpdateCheckResult(boolean success, AppVersionInfo updateInfo);
    }

    public static class AppVersionInfo {
        public int mVersionCode;
        public String mVersionURL;
    }

    private final Context mContext;
    private final IUpdateCheckerListener mListener;

    public UpdateChecker(Context context, IUpdateCheckerListener listener) {
        // The thread holds only the application context, not the caller's activity.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppVersionInfo info = null;
                boolean newer = false;
                try {
                    String uuid = new DeviceUuidFactory(mContext).getDeviceUuid().toString();
                    String token = new JSONObject(ProjectAPI.post(mContext, "oauth", "uuid", uuid))
                            .getJSONObject("data").getString("token");
                    PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    int current = pi.versionCode;
                    JSONObject app = new JSONObject(ProjectAPI.post(mContext, "app_version", "token", token,
                            "uuid", uuid, "app_version", pi.versionName));
                    // Example: with versionCode 12, an app_id of 13 counts as newer. A missing
                    // app_id gives optInt 0, which is never newer.
                    if ("0".equals(app.getString("error")) && app.optInt("app_id") > current) {
                        info = new AppVersionInfo();
                        info.mVersionCode = app.getInt("app_id");
                        // Null when the reply has no app_url.
                        info.mVersionURL = app.optString("app_url", null);
                        String desc = app.optString("app_desc");
                        // An empty description means no file is written, but the result is still
                        // success.
                        if (!desc.isEmpty()) {
                            File file = new File(Environment.getExternalStorageDirectory(),
                                    "chainway/168cardev/VersionFiles/cwcex_version_desc_" + info.mVersionCode + ".xml");
                            file.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(file);
                            // The whole download is read into memory and then written in one call.
                            out.write(ProjectAPI.read(new URL(desc).openStream()));
                            out.close();
                        }
                        newer = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean success = newer;
                final AppVersionInfo result = info;
                // Posted to the main looper so the listener can update views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onUpdateCheckResult(success, result);
                    }
                });
            }
        }).start();
    }
}
