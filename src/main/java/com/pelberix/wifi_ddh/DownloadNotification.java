/*
 * Shows, updates and removes a progress notification for a download. getManager fetches the
 * NotificationManager from the application context on first use and keeps it for later calls.
 * getNotificationBuilder registers a channel under the given id and returns a builder bound to
 * that channel. showNotification adds a progress bar to that builder and posts it under the
 * caller's id, so repeated calls with one id update a single notification. cancleNotification
 * removes it by the same id.
 */
package com.pelberix.wifi_ddh;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;

/**
 * 下载通知
 */
public class DownloadNotification {
    /**
     * Shared by all the static methods once it has been set.
     */
    private static NotificationManager manager;

    private static NotificationManager getManager() {
        if (manager == null)
            manager = (NotificationManager) MainApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static Notification.Builder getNotificationBuilder(String title, String content, String chanelId) {
        // Runs on every show, so the channel is registered again each time; Android keeps the
        // settings of a channel id that already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(chanelId, MainApplication.getApplication().getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            channel.canBypassDnd();
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//设置锁屏是否可见
            channel.setLightColor(Color.RED);
            channel.canShowBadge();
            channel.enableVibration(true);
            // A null sound makes the channel silent, while lights and vibration stay enabled.
            channel.setSound(null, null);
            channel.getGroup();
            channel.setBypassDnd(true);
            channel.setVibrationPattern(new long[]{100, 100, 200});//震动的模式
            getManager().createNotificationChannel(channel);
        }
        // With auto-cancel set, tapping the notification removes it.
        return new Notification.Builder(MainApplication.getApplication())
                .setAutoCancel(true)
                .setChannelId(chanelId)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher_ddh);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void showNotification(String title, String content, int notificationId, String chanelId, int progress, int maxProgress) {
        Notification.Builder notificationBuilder = getNotificationBuilder(title, content, chanelId);
        // Only the first post under this id alerts; later progress updates replace it silently.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE);
        // Determinate bar filled to progress out of maxProgress, for example 37 of 100.
        notificationBuilder.setProgress(maxProgress, progress, false);
        notificationBuilder.setWhen(System.currentTimeMillis());
        getManager().notify(notificationId, notificationBuilder.build());
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void cancleNotification(int notificationId) {
        // Removes whatever is posted under this id; nothing happens if none is showing.
        getManager().cancel(notificationId);
    }
}
