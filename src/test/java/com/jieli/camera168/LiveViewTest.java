/*
 * Checks the main screen's live view against the camera. Opening sends OPEN_RT_STREAM and plays
 * the stream from a loopback address. When the camera ends the stream, a replay button shows that
 * reopens it. Stopping the activity sends CLOSE_RT_STREAM and hides the player. A second test
 * points the app at a port where nothing listens, and expects a toast and a return to the launcher
 * activity.
 */
package com.jieli.camera168;

import android.view.View;

import com.jieli.camera168.ui.MainActivity;
import com.jieli.camera168.ui.device.LiveStreamingFragment;
import com.jieli.camera168.ui.widget.media.IjkVideoView;
import com.jieli.camera168.util.PreferencesHelper;
import com.jieli.camera168.tool.ClientManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends CameraTestSupport {
    @Test
    public void liveViewOpensReopensAndClosesWhenLeaving() throws Exception {
        final MainActivity activity = openMain();
        ActivityController<?> controller = controllers.get(0);
        LiveStreamingFragment live = live(activity);
        IjkVideoView player = activity.findViewById(R.id.live_view);
        waitForLive(live, player);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The player's URI is private, so it is read by field name.
        assertEquals("tcp://127.0.0.1:6789", field(player, "mUri").toString());
        assertTrue(camera.received().contains("OPEN_RT_STREAM"));

        // the camera ends the stream: the replay button shows, and opens it again
        final View replay = activity.findViewById(R.id.rts_play_ibtn);
        camera.endLive();
        waitFor("replay button", () -> replay.getVisibility() == View.VISIBLE);
        replay.performClick();
        waitFor("replay hidden", () -> replay.getVisibility() == View.GONE);
        // The replayed stream must reach the same live state as the first opening.
        waitForLive(live, player);

        // Stopping the activity must also close the stream on the camera side, not just stop the
        // player.
        controller.pause().stop();
        waitFor("close command", () -> camera.received().contains("CLOSE_RT_STREAM"));
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, player.getVisibility());
    }

    @Test
    public void withoutTheCameraTheScreenToastsAndGoesBack() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system, and closing it at once leaves a port
        // where nothing listens.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Saved under the client's camera port key before the activity starts, so its connect
        // attempt uses that empty port.
        PreferencesHelper.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt(ClientManager.KEY_CAMERA_PORT, port).commit();
        final MainActivity activity = track(Robolectric.buildActivity(MainActivity.class)).setup().get();
        // A failed connect finishes the screen, shows the device_not_connect toast and starts the
        // launcher activity.
        waitFor("leaving", activity::isFinishing);
        assertEquals(activity.getString(R.string.device_not_connect), ShadowToast.getTextOfLatestToast());
        assertEquals("com.pelberix.wifi_ddh.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
