/*
 * JUnit rule that starts a DashcamStandIn before each test and points the app's dashcam host and
 * port settings at it. After the test it disconnects CommunicationService and stops the dashcam.
 * The static until method drives the main looper while tests wait for network effects, and sent
 * counts the commands the dashcam received.
 */
package com.pelberix.bsjwifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelberix.bsjwifi.ui.service.CommunicationService;
import com.pelberix.bsjwifi.util.PreferencesHelper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import standin.dashcam.DashcamStandIn;

/** Test rule: a stand-in dashcam on a free port of 127.0.0.1 that the app's setting points at. */
public class BsjMainRig extends ExternalResource {
    public final DashcamStandIn dashcam = new DashcamStandIn();

    @Override
    public void before() throws Exception {
        // Port 0 makes the dashcam pick a free port and return it.
        int port = dashcam.start(0);
        PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).edit()
                .putString(PreferencesHelper.DASHCAM_HOST, "127.0.0.1").putInt(PreferencesHelper.DASHCAM_PORT, port).commit();
    }

    @Override
    public void after() {
        // The singleton service is disconnected before the dashcam stops, so the next test does
        // not inherit a live link.
        CommunicationService.getInstance().disconnect();
        dashcam.stop();
    }

    /** Runs the main looper (20 ms of clock a step) until the condition holds (20 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each step, so nothing runs when it already holds. Each
        // step advances 20 ms of looper clock but sleeps only 5 ms of real time, so the looper's
        // clock runs four times faster than real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Counts the lines the dashcam was sent that start with the prefix. */
    public int sent(String prefix) {
        // Every line received counts, so a command sent twice counts twice.
        int n = 0;
        for (String line : dashcam.received()) {
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
