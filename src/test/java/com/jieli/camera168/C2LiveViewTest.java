package com.jieli.camera168;

import android.view.View;

import com.jieli.camera168.ui.MainActivity;
import com.jieli.camera168.ui.device.LiveStreamingFragment;
import com.jieli.camera168.ui.widget.media.IjkVideoView;
import com.jieli.camera168.util.PreferencesHelper;
import com.jieli.camera168.tool.ClientManager;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class C2LiveViewTest extends CameraTestSupport {
    private final AtomicInteger frames = new AtomicInteger();

    private final OnRealTimeListener counter = new OnRealTimeListener() {
        @Override
        public void onVideo(int type, int frameType, byte[] data, long timestamp, long sequence) {
            if (data.length > 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) frames.incrementAndGet();
        }

        @Override
        public void onAudio(int type, int frameType, byte[] data, long timestamp, long sequence) {
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onError(int code, String message) {
        }
    };

    private void waitForLive(final LiveStreamingFragment live, final IjkVideoView player) throws Exception {
        waitFor("live stream", () -> camera.isLiveOpen() && player.isPlaying() && field(live, "mRealtimeStream") != null);
        RealtimeStream stream = field(live, "mRealtimeStream");
        frames.set(0);
        stream.registerStreamListener(counter);
        waitFor("frames", () -> frames.get() >= 2);
        assertEquals(View.VISIBLE, player.getVisibility());
    }

    @Test
    public void liveViewOpensReopensAndClosesWhenLeaving() throws Exception {
        ActivityController<MainActivity> controller = track(Robolectric.buildActivity(MainActivity.class)).setup();
        final MainActivity activity = controller.get();
        waitFor("live fragment", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.camera_main_container) instanceof LiveStreamingFragment);
        LiveStreamingFragment live = (LiveStreamingFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.camera_main_container);
        IjkVideoView player = activity.findViewById(R.id.live_view);
        waitForLive(live, player);
        assertTrue(camera.received().contains("OPEN_RT_STREAM"));

        // the camera ends the stream: the replay button shows, and opens it again
        final View replay = activity.findViewById(R.id.rts_play_ibtn);
        camera.endLive();
        waitFor("replay button", () -> replay.getVisibility() == View.VISIBLE);
        replay.performClick();
        waitFor("replay hidden", () -> replay.getVisibility() == View.GONE);
        waitForLive(live, player);

        controller.pause().stop();
        waitFor("close command", () -> camera.received().contains("CLOSE_RT_STREAM"));
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, player.getVisibility());
    }

    @Test
    public void withoutTheCameraTheScreenToastsAndGoesBack() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PreferencesHelper.putIntValue(RuntimeEnvironment.getApplication(), ClientManager.KEY_CAMERA_PORT, port);
        final MainActivity activity = track(Robolectric.buildActivity(MainActivity.class)).setup().get();
        waitFor("leaving", activity::isFinishing);
        assertEquals(activity.getString(R.string.device_not_connect), ShadowToast.getTextOfLatestToast());
        assertEquals("com.pelberix.wifi_ddh.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
