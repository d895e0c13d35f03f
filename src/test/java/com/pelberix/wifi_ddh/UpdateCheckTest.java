/*
 * Runs the launcher's update check against a local update server. launch starts the server with an
 * offered version and apk, stores its URL, loads the config, builds the launcher and returns the
 * popup, or null if none comes. confirmAndDownload checks the popup text, taps confirm, checks the
 * DownloadService intent and runs the service's work directly. The tests cover a newer version
 * downloading with progress and opening the installer, a failed download, cancel, and versions
 * that are not newer.
 */
package com.pelberix.wifi_ddh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import standin.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private UpdateServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps its roots in a static cache, and each test has its own external storage folder. */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field, so reflection clears it; roots are then resolved
        // afresh for this test's storage folder.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stop() {
        // Stops the server after each test, even when the test failed.
        if (server != null) server.stop();
    }

    /** Starts the stand-in offering version with apk, points the setting at it and starts the launcher. */
    private PopupWindow launch(String version, File apk) throws Exception {
        forgetFileProviderRoots();
        int port;
        // try-with-resources frees the chosen port before the server binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new UpdateServer(port, version, apk);
        app.getSharedPreferences(TrackingApiConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString(TrackingApiConfig.KEY_UPDATE_URL, server.url()).commit();
        TrackingApiConfig.load(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        // answered records when the server first got a request. The loop returns null 1 s after
        // that if no popup showed, and gives up after 10 s in any case.
        long answered = 0; // no popup 1 s after the server answered: none comes
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) return popup;
            if (answered == 0 && server.requests() > 0) answered = System.currentTimeMillis();
            if (answered > 0 && System.currentTimeMillis() > answered + 1000) return null;
        }
        return null;
    }

    private void confirmAndDownload(PopupWindow popup, String apkName) {
        assertEquals("检测到新版本，是否更新？",
                ((TextView) popup.getContentView().findViewById(R.id.dialog_common_content_tv)).getText().toString());
        popup.getContentView().findViewById(R.id.dialog_common_certain_tv).performClick();
        assertFalse(popup.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // The download URL is the server URL with VERSION_PATH replaced by "/" and the apk name.
        assertEquals(server.url().replace(UpdateServer.VERSION_PATH, "/" + apkName), service.getStringExtra("downloadUrl"));
        assertEquals("/" + apkName, service.getStringExtra("apkName"));
        assertTrue(service.getParcelableExtra("receiver") instanceof DownloadReceiver);
        // the service's work, on this thread so that its progress callbacks wait for the loop below
        Robolectric.buildService(DownloadService.class, service).create().get().onHandleIntent(service);
    }

    @Test
    public void newerVersionDownloadsWithProgressAndOpensInstaller() throws Exception {
        File apk = tmp.newFile("ddh-2.0.apk");
        // 300,000 random bytes from a fixed seed, so every run serves the same file.
        byte[] data = new byte[300000];
        new java.util.Random(7).nextBytes(data);
        Files.write(apk.toPath(), data);
        confirmAndDownload(launch("2.0", apk), apk.getName());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int progress = -1;
        Intent installer = null;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time and sleeps 5 ms when it is idle, so the download
        // thread can post. It keeps the highest progress from notification 1 and stops once an
        // activity has been started.
        for (long end = System.currentTimeMillis() + 15000; installer == null && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
            Notification n = shadowOf(nm).getNotification(1);
            if (n != null) progress = Math.max(progress, n.extras.getInt(Notification.EXTRA_PROGRESS));
            installer = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(100, progress);
        assertNotNull(installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI from the app's FileProvider authority, not a file path.
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.pelberix.wifi_ddh.fileProvider", installer.getData().getAuthority());
        // The file saved under FILE_PATH must match the served bytes exactly.
        assertTrue(Arrays.equals(data, Files.readAllBytes(new File(TrackingApiConfig.FILE_PATH, apk.getName()).toPath())));
    }

    @Test
    public void failedDownloadToastsRetry() throws Exception {
        // 1.1 is newer, so the popup shows, but gone.apk does not exist and so the download fails.
        confirmAndDownload(launch("1.1", new File(tmp.getRoot(), "gone.apk")), "gone.apk");
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !ShadowToast.showedToast("下载失败，请重试"); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast("下载失败，请重试"));
        // A failed download must not start the installer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancelClosesPopupAndStartsNothing() throws Exception {
        // 10.0.1 is newer, so the popup comes up to be cancelled.
        PopupWindow popup = launch("10.0.1", tmp.newFile("a.apk"));
        popup.getContentView().findViewById(R.id.dialog_common_cancel_tv).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void versionNotNewerShowsNoPopup() throws Exception {
        // 1.0 equals the installed version, so no popup comes.
        assertNull(launch("1.0", tmp.newFile("a.apk")));
        // The next launch overwrites the server field, so the first server is stopped here.
        server.stop();
        assertNull(launch("0.9.9", tmp.newFile("b.apk"))); // older, with one part more than the installed 1.0
    }
}
