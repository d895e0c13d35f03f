/*
 * Runs in the background to download an APK and report the outcome to a ResultReceiver.
 * onHandleIntent reads "downloadUrl", "apkName" and "receiver" from the intent and passes the
 * first two to CommonUtil.DownLoadFile. On success it sends RESULT_SUCCESS with apkName, and on
 * error RESULT_ERROR with an empty bundle. While loading it updates notification id 1 on channel
 * "downloadDDH", and onFinished cancels that id.
 */
package com.pelberix.wifi_ddh;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import java.io.File;

import org.xutils.common.Callback;

/**
 * 下载服务
 */
public class DownloadService extends IntentService {

    /**
     * Result codes matched by DownloadReceiver.onReceiveResult.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 2;

    public DownloadService(String name) {
        super(name);
    }

    private OnDownloadResultListener mDownloadListner;

    public void setOnDownloadResultListener(OnDownloadResultListener mDownloadListner) {
        this.mDownloadListner = mDownloadListner;
    }

    /**
     * The system creates the service through this no-argument constructor; the string names the
     * worker thread.
     */
    public DownloadService() {
        this("DownloadIntentServiceThread");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        final String downloadUrl = intent.getStringExtra("downloadUrl");
        final String apkName = intent.getStringExtra("apkName");
        // If the "receiver" extra is missing, send throws inside the success or error callback.
        final ResultReceiver resultReceiver = intent.getParcelableExtra("receiver");
        // On error the bundle is sent without any entries.
        final Bundle resultBndle = new Bundle();
        CommonUtil.DownLoadFile(downloadUrl, apkName, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                resultBndle.putString("apkName", apkName);
                resultReceiver.send(RESULT_SUCCESS, resultBndle);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                resultReceiver.send(RESULT_ERROR, resultBndle);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onFinished() {
                // Uses the same id 1 as onLoading, so the progress notification goes away after
                // either outcome.
                DownloadNotification.cancleNotification(1);
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onLoading(long total, long current, boolean isDownloading) {
                // Integer percent: current 3456 of total 10000 gives 0.3456 × 100 × 1000 = 34560,
                // then 34560 / 1000 = 34; with total and current both 0 the float is NaN and
                // rounds to 0.
                int progress = Math.round((float) current / (float) total * 100.f * 1000) / 1000;
                DownloadNotification.showNotification("正在下载", getString(R.string.app_name), 1, "downloadDDH", progress, 100);
            }
        });

    }
}
