/*
 * Checks how the main screen follows camera events. The cut item appears and disappears with the
 * memory card, and a new file reloads the ruler's list. A dropped connection sends both the
 * portrait and the landscape screen back to the launcher's MainActivity with a disconnected toast.
 */
package com.jieli.camera168;

import android.support.v7.widget.RecyclerView;

import com.jieli.camera168.model.CommonItem;
import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.ui.DeviceControlLandscapeActivity;
import com.jieli.camera168.ui.MainActivity;
import com.jieli.camera168.ui.device.DeviceControlAdapter;
import com.jieli.camera168.ui.widget.timeRuler.TimeRuler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.camera.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest extends CameraTestSupport {
    /**
     * Names of the function bar's items in order; the list is empty while the adapter is not yet
     * set.
     */
    private static List<String> bar(MainActivity activity) {
        List<String> names = new ArrayList<>();
        DeviceControlAdapter adapter = (DeviceControlAdapter) ((RecyclerView) activity.findViewById(R.id.live_control_view)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) names.add(((CommonItem) adapter.getItem(i)).getName());
        return names;
    }

    @Test
    public void cardChangesSwitchTheCutButtonFileChangesReloadAndADroppedLinkGoesBack() throws Exception {
        final MainActivity activity = openMain();
        final String cut = activity.getString(R.string.cut_out_video);
        waitFor("cut with a card", () -> bar(activity).contains(cut));

        // a file added on the camera's card: the screen reads the list again and the ruler marks it
        final TimeRuler ruler = activity.findViewById(R.id.live_time_ruler);
        camera.addFile(new CameraStandIn.CamFile(CameraStandIn.VIDEO, "/DCIM/2/VID_9.MOV",
                System.currentTimeMillis() - 60000, 30, 320, 240, 10));
        waitFor("file on the ruler", () -> {
            for (FileInfo f : this.<List<FileInfo>>field(ruler, "files")) if ("/DCIM/2/VID_9.MOV".equals(f.getPath())) return true;
            return false;
        });

        // the card pulled while recording: the recording's file change is read with no card
        barItem(activity, R.string.video).performClick();
        waitFor("recording", camera::isRecording);
        camera.setCardOnline(false);
        waitFor("no cut without a card", () -> !bar(activity).contains(cut));
        // Waiting for pending file lists makes sure the list read without a card has reached the
        // ruler before the ruler is checked for emptiness.
        drainFileLists();
        assertTrue(this.<List<FileInfo>>field(ruler, "files").isEmpty());
        camera.setCardOnline(true);
        // Two files once the card is back: the one added above and one more.
        waitFor("cut and the files again", () -> bar(activity).contains(cut) && this.<List<FileInfo>>field(ruler, "files").size() == 2);

        camera.dropConnections();
        waitFor("leaving", activity::isFinishing);
        // The launcher's activity, named by class, must be the next activity started.
        assertEquals(activity.getString(R.string.device_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals("com.pelberix.wifi_ddh.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLinkDroppedInTheLandscapeScreenEndsBackInTheLauncher() throws Exception {
        final MainActivity activity = openLive();
        barItem(activity, R.string.full_screen).performClick();
        // The full-screen item starts the landscape screen for a result; Robolectric only records
        // that intent, so the test builds that screen itself from it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<?> portrait = controllers.get(0);
        // The portrait screen is paused and stopped, as it would be when the landscape screen
        // covers it.
        portrait.pause().stop();
        final DeviceControlLandscapeActivity land = track(Robolectric.buildActivity(DeviceControlLandscapeActivity.class, started.intent)).setup().get();
        waitForLive(land, land.findViewById(R.id.player_view));

        camera.dropConnections();
        waitFor("landscape leaves", land::isFinishing);
        // The landscape screen's result is handed to the portrait screen by hand; the portrait
        // screen then restarts and must leave as well.
        shadowOf(activity).receiveResult(started.intent, shadowOf(land).getResultCode(), shadowOf(land).getResultIntent());
        portrait.restart().resume();
        waitFor("portrait leaves", activity::isFinishing);
        assertEquals(activity.getString(R.string.device_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals("com.pelberix.wifi_ddh.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
