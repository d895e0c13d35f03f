/*
 * Checks each way a record request can fail and the toast it leads to, and that a recording the
 * camera ends shows as ended. The camera is set up before the screen opens: with a full card,
 * without a card after the live stream has closed, or without a card in RTSP mode. The toast text
 * is video_failed with the reason filled in.
 */
package com.jieli.camera168;

import android.view.View;

import com.jieli.camera168.tool.DeviceInfoManager;
import com.jieli.camera168.tool.SystemHelper;
import com.jieli.camera168.ui.DeviceControlLandscapeActivity;
import com.jieli.camera168.ui.MainActivity;
import com.jieli.camera168.ui.widget.media.IjkVideoView;
import com.jieli.camera168.util.PreferencesHelper;
import com.jieli.lib.dv.control.utils.Code;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Each failure of a record request tells the user why (the MSG_RESULT_VIDEO senders set arg2 1); a recording that the
 * camera ends by itself (VIDEO_FINISH) ends on the screen too.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest extends CameraTestSupport {
    /**
     * Compares only the latest toast text, so each check must run before another toast replaces
     * it.
     */
    private void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCamerasRefusalAndAClosedLiveViewAreShown() throws Exception {
        // The camera refuses a record request while its card is full, and the reason comes from
        // Code's description of ERROR_CARD_FULL.
        camera.cardFull = true;
        MainActivity activity = openLive();
        String failed = activity.getString(R.string.video_failed);
        barItem(activity, R.string.video).performClick();
        waitForToast(String.format(failed, Code.getCodeDescription(Code.ERROR_CARD_FULL)));
        assertFalse(camera.isRecording());
        assertEquals(View.GONE, activity.findViewById(R.id.record_flag).getVisibility());

        // Without a card, recording uses the live stream, so closing it makes the request fail
        // with rts_not_open.
        camera.setCardOnline(false);
        final View replay = activity.findViewById(R.id.rts_play_ibtn);
        camera.endLive();
        waitFor("live closed", () -> replay.getVisibility() == View.VISIBLE);
        barItem(activity, R.string.video).performClick();
        waitForToast(String.format(failed, activity.getString(R.string.rts_not_open)));
    }

    @Test
    public void recordingWithoutACardIsRefusedInRtspMode() throws Exception {
        camera.setCardOnline(false);
        // RTSP mode is set in the preferences before the landscape screen opens, so that screen
        // starts an RTSP player.
        PreferencesHelper.putBooleanValue(RuntimeEnvironment.getApplication(), SystemHelper.KEY_OPEN_RTSP, true);
        DeviceControlLandscapeActivity activity = openLandscapeOnly();
        final IjkVideoView player = activity.findViewById(R.id.player_view);
        // The record button is clicked only once the RTSP player plays.
        waitFor("rtsp player", player::isPlaying);
        activity.findViewById(R.id.landscape_video_control).performClick();
        waitForToast(String.format(activity.getString(R.string.video_failed), activity.getString(R.string.not_supported_in_rtsp_mode)));
    }

    @Test
    public void aRecordingEndedByTheCameraEndsOnTheScreen() throws Exception {
        MainActivity activity = openLive();
        final View flag = activity.findViewById(R.id.record_flag);
        barItem(activity, R.string.video).performClick();
        waitFor("recording", () -> flag.getVisibility() == View.VISIBLE);
        // Taking the card away mid-recording ends it. The flag hides, the stored status for the
        // camera's address returns to 0, and the camera keeps the one file it wrote.
        camera.setCardOnline(false);
        waitFor("flag hidden", () -> flag.getVisibility() == View.GONE);
        assertEquals(0, DeviceInfoManager.getInstance().getRecordStatus("127.0.0.1"));
        assertEquals(1, camera.files().size());
    }
}
