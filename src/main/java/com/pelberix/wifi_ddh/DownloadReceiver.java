/*
 * Receives the download result from DownloadService and, on success, opens the system installer
 * for the downloaded APK. For RESULT_SUCCESS it reads "apkName" from the bundle and looks for that
 * file under TrackingApiConfig.FILE_PATH. It then launches an ACTION_VIEW intent, with a
 * FileProvider content URI from Android N on and a file URI before that. For RESULT_ERROR it only
 * shows a toast. Results run on the Handler given to the constructor.
 */
package com.pelberix.wifi_ddh;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 下载完成接收下载任务的结果
 */
public class DownloadReceiver extends ResultReceiver {
    /**
     * Results are delivered on the looper of this handler; MainActivity creates it on the main
     * thread.
     */
    public DownloadReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == DownloadService.RESULT_SUCCESS) {
            String apkName = resultData.getString("apkName");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(TrackingApiConfig.FILE_PATH + "/" + apkName);
            // A missing file ends the method quietly, with no toast and no installer.
            if (!file.exists()) return;
            // From N on, a file URI can't be handed to another app, so a content URI with a read
            // grant is used; the authority string must match a FileProvider the app declares.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // started from the application context, so a new task is required
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri contentUri = FileProvider.getUriForFile(
                        MainApplication.getApplication(),
                        "com.pelberix.wifi_ddh.fileProvider",
                        file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Without the install permission only a toast is shown; the installer intent
                    // is still started below.
                    if (!MainApplication.getApplication().getPackageManager().canRequestPackageInstalls()) {
                        ToastUtil.showShort("请允许安装未知应用！");
                    }
                }
            } else {
                // Before N, the plain file URI is readable by the installer.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            MainApplication.getApplication().startActivity(intent);
        } else if (resultCode == DownloadService.RESULT_ERROR) {
            ToastUtil.showShort("下载失败，请重试");
        }
    }


    /**
     * 开启请求安装未知应用来源的权限界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // Opens this package's "install unknown apps" settings page; a new task is needed because
        // the application context starts it.
        Uri packageURI = Uri.parse("package:com.pelberix.wifi_ddh");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getApplication().startActivity(intent);
    }
}
