/*
 * Sets up the servers the cloud screens need: a CloudStandIn serving a temp directory, a
 * DashcamStandIn and an FtpStandIn, each on a free local port. It commits all three endpoints into
 * the app's shared preferences before any activity is built, so the app connects only to them.
 * Tests place files with put, drive the UI with nextStart or Robolectric directly, wait with
 * await, and must call stop afterwards.
 */
package com.pelberix.bsjwifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.pelberix.bsjwifi.prapi.ProjectAPI;
import com.pelberix.bsjwifi.ui.activity.MainActivity;
import com.pelberix.bsjwifi.util.PreferencesHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.cloud.CloudStandIn;
import standin.dashcam.DashcamStandIn;
import standin.dashcam.FtpStandIn;

/** The cloud API, the dashcam and its FTP server on free ports of 127.0.0.1, with the app's settings set to them. */
class BsjCloudRig {
    final File cloudDir;
    final CloudStandIn cloud;
    final DashcamStandIn dashcam = new DashcamStandIn();
    final FtpStandIn ftp;
    /**
     * These are the same preferences the app reads, so the writes below redirect the app, and
     * tests can inspect what the app stored.
     */
    final SharedPreferences prefs = PreferencesHelper.getSharedPreferences(RuntimeEnvironment.getApplication());

    BsjCloudRig() throws Exception {
        cloudDir = Files.createTempDirectory("cloud").toFile();
        new File(cloudDir, "soft").mkdirs();
        // The cloud serves "soft" for firmware and "app" for apks; put writes only into
        // directories that already exist, which are these two.
        new File(cloudDir, "app").mkdirs();
        cloud = new CloudStandIn(cloudDir);
        cloud.start(freePort());
        ftp = new FtpStandIn(Files.createTempDirectory("dashcam-ftp").toFile());
        int ftpPort = freePort();
        ftp.start(ftpPort);
        // commit writes synchronously, so the endpoints are in place before the first activity
        // starts. dashcam.start(0) returns the port it bound, which is stored directly.
        prefs.edit().putString(ProjectAPI.KEY_URL, cloud.baseUrl()).putString(PreferencesHelper.DASHCAM_HOST, "127.0.0.1")
                .putInt(PreferencesHelper.DASHCAM_PORT, dashcam.start(0)).putInt("ftp_port", ftpPort).commit();
    }

    /**
     * The name is relative to cloudDir, for example "app/2.apk"; writing again replaces the file,
     * which BsjCloudRulesTest uses to change firmware after it has been offered.
     */
    void put(String name, byte[] data) throws Exception {
        Files.write(new File(cloudDir, name).toPath(), data);
    }

    void stop() {
        cloud.stop();
        dashcam.stop();
        ftp.stop();
    }

    /** From a fresh install: a first start (the link learns the dashcam's ids, the cloud keeps the record), then the next. */
    MainActivity nextStart() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The first start is complete once the app has set user_id_upload and stored device_id;
        // only then is the activity torn down.
        await("first start", 20000, () -> prefs.getBoolean("user_id_upload", false) && prefs.contains("device_id"));
        // The first activity is fully destroyed before the second is built, so the two never run
        // at the same time and the second starts with the stored ids.
        first.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static int freePort() throws Exception {
        // Port 0 lets the OS choose a free port; the socket is closed by try-with-resources before
        // the number is returned.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Runs the main looper, its clock following real time, until the condition holds (fails after the time-out). */
    static void await(String what, long timeoutMs, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling first runs work that is already queued, so a condition that is met
            // immediately returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            // The deadline is checked after the condition, so a condition that becomes true at the
            // last moment still passes.
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Real time sleeps 20 ms and the looper's clock is then advanced by 20 ms, so delayed
            // main-thread posts keep pace with background threads that use real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
