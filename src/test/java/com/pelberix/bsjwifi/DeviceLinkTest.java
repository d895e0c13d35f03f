/*
 * Checks how MainActivity holds, loses and regains its link to the dashcam that BsjMainRig runs.
 * One test follows a live link through its repeated message, an SD card removal and the dashcam
 * stopping. The others start with the dashcam stopped, so the first link is refused and
 * getIsNeedReconnect is set, then show that a tab switch or a fresh launch links again.
 */
package com.pelberix.bsjwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelberix.bsjwifi.ui.activity.MainActivity;
import com.pelberix.bsjwifi.util.PreferencesHelper;
import com.pelberix.wifi_ddh.OpenDeviceTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    @Rule
    public final BsjMainRig rig = new BsjMainRig();

    private static Object field(Object o, String name) throws Exception {
        // Reads a private field declared on MainActivity itself, so the handler and runnable that
        // the activity does not expose can be checked.
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void liveViewPollSdcardRemovalAndWifiLost() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View live = activity.findViewById(R.id.index_rl_live);
        // Live view is up and R|2|0600 has gone out exactly once.
        BsjMainRig.until(() -> live.getVisibility() == View.VISIBLE && rig.sent("R|2|0600") == 1);
        assertFalse(MainApplication.getApplication().getIsOffLineMode());
        assertEquals(View.GONE, activity.findViewById(R.id.index_tv_connect).getVisibility());

        // Advancing the main looper by 60 s of virtual time lets the scheduled runnable run once
        // more, so the count reaches 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        BsjMainRig.until(() -> rig.sent("R|2|0600") == 2);

        rig.dashcam.setSdcard(false);
        BsjMainRig.until(() -> activity.findViewById(R.id.index_tv_no_sdcard).getVisibility() == View.VISIBLE);

        Handler handler = (Handler) field(activity, "mHandler");
        Runnable poll = (Runnable) field(activity, "msRunnable");
        // While linked, msRunnable is queued on mHandler; once the dashcam stops, offline mode
        // must have removed it and asked for a reconnect.
        assertTrue(handler.hasCallbacks(poll));
        rig.dashcam.stop();
        BsjMainRig.until(() -> MainApplication.getApplication().getIsOffLineMode());
        assertFalse(handler.hasCallbacks(poll));
        assertTrue(MainApplication.getApplication().getIsNeedReconnect());
    }

    @Test
    public void refusedFirstLinkIsTriedAgainFromTheLiveTab() throws Exception {
        rig.dashcam.stop();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BsjMainRig.until(() -> MainApplication.getApplication().getIsNeedReconnect());
        // The dashcam restarts on the port saved under DASHCAM_PORT, so the app finds it where it
        // tried first.
        rig.dashcam.start(PreferencesHelper.getSharedPreferences(activity).getInt(PreferencesHelper.DASHCAM_PORT, 0));
        // Going to the file tab and back to the index tab is what retries the refused link here.
        activity.findViewById(R.id.launch_rl_file).performClick();
        activity.findViewById(R.id.launch_rl_index).performClick();
        BsjMainRig.until(() -> activity.findViewById(R.id.index_rl_live).getVisibility() == View.VISIBLE);
    }

    /** Back and confirm, the dashcam started, then the launcher's button on its WiFi: the new screen links by itself. */
    private ActivityController<MainActivity> leaveStartAndReopen(ActivityController<MainActivity> screen) throws Exception {
        screen.get().onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.destroy();
        rig.dashcam.start(PreferencesHelper.getSharedPreferences(screen.get()).getInt(PreferencesHelper.DASHCAM_PORT, 0));
        final ActivityController<MainActivity> again =
                Robolectric.buildActivity(MainActivity.class, OpenDeviceTest.tapWith("CarDVR-5A21")).setup();
        BsjMainRig.until(() -> again.get().findViewById(R.id.index_rl_live).getVisibility() == View.VISIBLE);
        return again;
    }

    @Test
    public void afterARefusedOrLostLinkTheNextVisitFromTheLauncherLinks() throws Exception {
        rig.dashcam.stop();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        BsjMainRig.until(() -> MainApplication.getApplication().getIsNeedReconnect());
        ActivityController<MainActivity> second = leaveStartAndReopen(first);
        // Stopping the now-linked dashcam makes the second visit follow a lost link rather than a
        // refused one.
        rig.dashcam.stop();
        BsjMainRig.until(() -> MainApplication.getApplication().getIsNeedReconnect());
        leaveStartAndReopen(second);
    }
}
