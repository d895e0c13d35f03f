/*
 * Drives one camera video through the main screen's playback flow: browsing to it on the ruler,
 * playing, pausing, changing speed and sound, cutting, and going back to live. Each step clicks a
 * view or a function-bar item and then polls with waitFor. The checks read private fields of the
 * ruler, the live fragment and its playback stream.
 */
package com.jieli.camera168;

import android.view.View;
import android.widget.ImageView;

import com.jieli.camera168.ui.MainActivity;
import com.jieli.camera168.ui.widget.media.IjkVideoView;
import com.jieli.camera168.util.PreferencesHelper;
import com.jieli.lib.dv.control.player.PlaybackStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;

import standin.camera.CameraStandIn;

import static org.junit.Assert.*;

/** The camera's files on the ruler, thumbnail, cut/back modes, browse playback with pause, speed and mute. */
@RunWith(RobolectricTestRunner.class)
public class BrowsePlaybackTest extends CameraFilesTestSupport {

    @Test
    public void browseAndPlayAFileOfTheCamera() throws Exception {
        CameraStandIn.CamFile file = addVideo(System.currentTimeMillis() - 300_000, 120);
        int sdpPort;
        // A socket bound to port 0 gets a free port from the system and is closed at once, which
        // leaves that number free for the app's server.
        try (ServerSocket free = new ServerSocket(0)) {
            sdpPort = free.getLocalPort();
        }
        System.setProperty("dv.port.5678", String.valueOf(sdpPort)); // the SDP server's port setting
        // a first main screen, its video tapped, then closed: the taps below go to the next one
        MainActivity first = openMain();
        drag(first.findViewById(R.id.live_view), 20, 20);
        // The first controller is destroyed and removed so that stopAll does not handle it again;
        // openLiveScreen then opens the screen the test works with.
        controllers.remove(0).pause().stop().destroy();
        openLiveScreen(1);

        dragRulerTo(file.startMs + 60_000);
        final ImageView center = activity.findViewById(R.id.preview_center_thumb);
        final View play = activity.findViewById(R.id.preview_play);
        waitFor("browse mode with the thumbnail", () -> title().equals(activity.getString(R.string.playback))
                && center.getVisibility() == View.VISIBLE && center.getDrawable() != null && play.getVisibility() == View.VISIBLE);
        // The ruler's workMode is 1 here, 2 in cut mode and 0 back in live, as the asserts below
        // check.
        assertEquals(1, (int) this.<Integer>field(ruler, "workMode"));

        play.performClick();
        final IjkVideoView player = activity.findViewById(R.id.live_view);
        waitFor("playback", () -> {
            PlaybackStream s = field(live, "mPlaybackStream");
            return s != null && s.isStreamReceiving() && player.isPlaying() && field(live, "mPlayInfo") != null;
        });
        assertTrue(camera.received().contains("TIME_AXIS_PLAY"));
        try (Socket sdp = new Socket("127.0.0.1", sdpPort)) {
            // The \A delimiter makes next() return everything the server sends until it closes the
            // connection.
            String text = new Scanner(sdp.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            assertTrue(text, text.contains("m=video 6666 RTP/AVP 26") && text.contains("a=framerate:5"));
        }
        final long started = ruler.getCurrentTimeMs();
        // The ruler's time, read once at this point, must move forward by at least a second while
        // the player runs.
        waitFor("the ruler following the player", () -> ruler.getCurrentTimeMs() >= started + 1000);

        // A tap on the player brings the play button back; the same button then pauses the stream
        // and resumes it.
        drag(player, 20, 20);
        waitFor("play button", () -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        final PlaybackStream stream = field(live, "mPlaybackStream");
        waitFor("pause", stream::isStreamPausing);
        play.performClick();
        waitFor("resume", stream::isStreamReceiving);

        // Each click on the speed item moves to the next icon in this order: 2, 4, 8, 16 and then
        // back to 1.
        int[] icons = {R.mipmap.ic_fast_forward_2, R.mipmap.ic_fast_forward_4, R.mipmap.ic_fast_forward_8,
                R.mipmap.ic_fast_forward_16, R.mipmap.ic_fast_forward_1};
        for (final int icon : icons) {
            clickItem(R.string.play_speed);
            waitFor("speed icon", () -> itemIcon(R.string.play_speed) == icon);
        }

        clickItem(R.string.record_sound);
        // Muting is stored in the preference, shown by the icon and set on the stream itself; a
        // second click turns the icon back on.
        assertTrue(PreferencesHelper.getSharedPreferences(activity).getBoolean("playback_mute_state", false));
        assertEquals(R.mipmap.ic_sound_off, itemIcon(R.string.record_sound));
        assertTrue(this.<Boolean>field(stream, "mute"));
        clickItem(R.string.record_sound);
        assertEquals(R.mipmap.ic_sound_on, itemIcon(R.string.record_sound));

        clickItem(R.string.cut_out_video);
        final View left = activity.findViewById(R.id.preview_left_thumb), right = activity.findViewById(R.id.preview_right_thumb);
        waitFor("cut mode with its thumbnails", () -> title().equals(activity.getString(R.string.cut_video))
                && left.getVisibility() == View.VISIBLE && right.getVisibility() == View.VISIBLE);
        assertEquals(2, (int) this.<Integer>field(ruler, "workMode"));
        // The cut range must lie inside the 120 s file.
        assertTrue(ruler.getCutLeftTimeMs() >= file.startMs && ruler.getCutRightTimeMs() <= file.startMs + 120_000);

        clickItem(R.string.op_back);
        waitFor("live again", () -> title().equals(activity.getString(R.string.live_streaming)) && camera.isLiveOpen());
        assertEquals(0, (int) this.<Integer>field(ruler, "workMode"));

        dragRulerTo(file.startMs + 60_000); // the same second again, its thumbnail cached
        waitFor("browse mode again", () -> center.getVisibility() == View.VISIBLE && play.getVisibility() == View.VISIBLE);
        play.performClick();
        waitFor("playback again", () -> player.isPlaying() && field(live, "mPlayInfo") != null);
    }
}
