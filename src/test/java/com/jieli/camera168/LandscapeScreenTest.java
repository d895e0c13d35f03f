/*
 * Drives the portrait live screen and the full-screen DeviceControlLandscapeActivity through one
 * round trip on a 60 s camera video. The portrait screen sends its ruler mode and time in a
 * UserOpConfigure extra, and the full screen opens in that mode at that time. There it plays,
 * changes speed, mutes, cuts and downloads, goes back to live and browses again. Finally it hands
 * its cut back with result code 3344, and the portrait screen must restore it. Ruler and activity
 * state is read from private fields by name, so renaming those fields breaks the waits.
 */
package com.jieli.camera168;

import android.content.Intent;
import android.view.View;

import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.model.UserOpConfigure;
import com.jieli.camera168.ui.DeviceControlLandscapeActivity;
import com.jieli.camera168.ui.widget.timeRuler.TimeRuler;
import com.jieli.camera168.util.PreferencesHelper;
import com.jieli.camera168.util.VideoManager;
import com.jieli.lib.dv.control.player.PlaybackStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import standin.camera.CameraStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Full screen with the portrait screen's mode and times, browse/speed/mute/cut/download/live there, and back. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeScreenTest extends CameraFilesTestSupport {

    /** Starts the full screen, waits for browse mode on the time, and plays the file there. */
    private DeviceControlLandscapeActivity playInFullScreen(ActivityController<DeviceControlLandscapeActivity> screen, long timeMs) throws Exception {
        // setup runs the lifecycle up to resume. The wait then needs ruler mode 1, the browse
        // mode, on exactly the sent time, with the play button shown.
        final DeviceControlLandscapeActivity land = screen.setup().get();
        final TimeRuler landRuler = land.findViewById(R.id.landscape_time_ruler);
        final View play = land.findViewById(R.id.landscape_play);
        waitFor("browse there", () -> this.<Integer>field(landRuler, "workMode") == 1 && landRuler.getCurrentTimeMs() == timeMs
                && play.getVisibility() == View.VISIBLE);
        play.performClick();
        // Playback counts as started once the activity's stream reports data arriving.
        waitFor("playback", () -> {
            PlaybackStream s = field(land, "mPlaybackStream");
            return s != null && s.isStreamReceiving();
        });
        return land;
    }

    @Test
    public void fullScreenRoundTrip() throws Exception {
        CameraStandIn.CamFile file = addVideo(System.currentTimeMillis() - 300_000, 60);
        openLiveScreen(1);
        dragRulerTo(file.startMs + 20_000);
        // Dragging onto a recorded time switches the ruler to browse, mode 1.
        waitFor("browse", () -> this.<Integer>field(ruler, "workMode") == 1);
        long current = ruler.getCurrentTimeMs();
        clickItem(R.string.full_screen);
        // The full screen is started for a result, and its extra carries mode 1 and the ruler's
        // current time.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        UserOpConfigure sent = (UserOpConfigure) started.intent.getSerializableExtra("user_op_config");
        assertEquals(1, sent.getTimerMode());
        assertEquals(current, sent.getCurrentTimeMs());
        ActivityController<?> portrait = controllers.get(0);
        // The portrait screen is paused and stopped, as it would be behind the full screen, and is
        // later resumed from that state.
        portrait.pause().stop();

        // A first full screen: play, a tap on its video, then the system Back, which releases its playback.
        ActivityController<DeviceControlLandscapeActivity> firstScreen = Robolectric.buildActivity(DeviceControlLandscapeActivity.class, started.intent);
        final DeviceControlLandscapeActivity first = playInFullScreen(firstScreen, current);
        final PlaybackStream firstStream = field(first, "mPlaybackStream");
        // A drag of 20 by 20 on the video acts as a tap.
        drag(first.findViewById(R.id.player_view), 20, 20);
        first.onBackPressed();
        firstScreen.pause().stop().destroy();
        // After Back and destroy, the screen holds no stream and the old stream no longer
        // receives.
        assertNull(field(first, "mPlaybackStream"));
        assertFalse(firstStream.isStreamReceiving());

        // A second full screen from the same intent must start playback the same way as the first.
        final DeviceControlLandscapeActivity land = playInFullScreen(track(Robolectric.buildActivity(DeviceControlLandscapeActivity.class, started.intent)), current);
        final TimeRuler landRuler = land.findViewById(R.id.landscape_time_ruler);
        final View play = land.findViewById(R.id.landscape_play);
        waitFor("play button hidden while playing", () -> play.getVisibility() != View.VISIBLE);
        drag(land.findViewById(R.id.player_view), 20, 20); // a tap on this screen's video shows its play button
        waitFor("play button on a tap", () -> play.getVisibility() == View.VISIBLE);
        // Each click on the speed button raises the fast-forward level by one, and the level is
        // checked at 1 through 4.
        for (int level = 1; level <= 4; level++) {
            final int next = level;
            land.findViewById(R.id.landscape_play_speed).performClick();
            waitFor("speed level " + next, () -> this.<Integer>field(land, "mFastForwardLevel") == next);
        }
        // At the top speed, playback runs to the end of the 60 s file, which clears the play info
        // and resets the level to 0.
        waitFor("the end of the file at x16", () -> field(land, "mPlayInfo") == null
                && this.<Integer>field(land, "mFastForwardLevel") == 0);
        land.findViewById(R.id.landscape_sound_control).performClick();
        // Mute is kept in the shared preferences under playback_mute_state. The state after the
        // second click is not checked.
        assertTrue(PreferencesHelper.getSharedPreferences(land).getBoolean("playback_mute_state", false));
        land.findViewById(R.id.landscape_sound_control).performClick();

        land.findViewById(R.id.landscape_cut_video).performClick();
        // Cut mode is mode 2 on both the activity and its ruler.
        waitFor("cut mode", () -> this.<Integer>field(land, "mWorkMode") == 2 && this.<Integer>field(landRuler, "workMode") == 2);
        // The expected MOV path comes from the cut's left edge, and the MP4 is the same path with
        // the other extension.
        final File mov = downloadFile(landRuler.getCutLeftTimeMs()), mp4 = new File(mov.getPath().replace(".mov", ".mp4"));
        land.findViewById(R.id.landscape_download).performClick();
        waitFor("download dialog", () -> field(land, "mDownloadDialog") != null);
        // The MP4 existing and the dialog being closed together mark the end of the download and
        // the conversion.
        waitFor("download and conversion", () -> mp4.exists() && field(land, "mDownloadDialog") == null);
        // the screen asks the cut's whole seconds + 1, as far as the file goes
        FileInfo cut = VideoManager.getDownloadFileInfo(landRuler.getCutLeftTimeMs(), landRuler.getCutRightTimeMs());
        // Example: offset 20 and duration 10 ask for 11 s. Offset 55 and duration 5 give min(6, 5)
        // = 5 s, because the file ends at 60 s. The checks expect 5 frames per second.
        int seconds = Math.min(cut.getDuration() + 1, 60 - cut.getOffset());
        MovFilesTest.check(mov, seconds * 5, seconds, "qt  ");
        MovFilesTest.check(mp4, seconds * 5, seconds, "isom");

        land.findViewById(R.id.landscape_previous_step).performClick();
        // Previous step returns to live, which shows as the camera's live stream being open and
        // the player being visible.
        waitFor("live there", () -> camera.isLiveOpen() && land.findViewById(R.id.player_view).getVisibility() == View.VISIBLE);
        dragRulerTo(landRuler, current); // a second whose thumbnail is cached
        waitFor("browse there again", () -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        waitFor("playback again", () -> field(land, "mPlayInfo") != null);
        land.findViewById(R.id.landscape_cut_video).performClick();
        waitFor("cut mode again", () -> this.<Integer>field(land, "mWorkMode") == 2);

        land.findViewById(R.id.landscape_exit_full_screen).performClick();
        assertTrue(land.isFinishing());
        // The returned config is in mode 2 and carries the cut edges the full screen ended with.
        assertEquals(3344, shadowOf(land).getResultCode());
        Intent result = shadowOf(land).getResultIntent();
        final UserOpConfigure back = (UserOpConfigure) result.getSerializableExtra("user_op_config");
        assertEquals(2, back.getTimerMode());
        assertEquals(landRuler.getCutLeftTimeMs(), back.getCutLeftTimeMs());

        // The result is delivered before the portrait screen restarts and resumes, so it comes
        // back in cut mode with the same edges.
        shadowOf(activity).receiveResult(started.intent, 3344, result);
        portrait.restart().resume();
        waitFor("portrait in cut mode", () -> title().equals(activity.getString(R.string.cut_video)) && this.<Integer>field(ruler, "workMode") == 2);
        assertEquals(back.getCutLeftTimeMs(), ruler.getCutLeftTimeMs());
        assertEquals(back.getCutRightTimeMs(), ruler.getCutRightTimeMs());
    }
}
