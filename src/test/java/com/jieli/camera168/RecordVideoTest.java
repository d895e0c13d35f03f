/*
 * Records from both screens. With a card, the camera records and keeps a video file. With no card,
 * the app writes the live JPEG frames and audio into a local video file. In landscape, the record
 * button swaps between the pause and play icons. Each recording starts and stops with two taps on
 * the same control, and the blinking flag shows while it runs.
 */
package com.jieli.camera168;

import android.view.View;
import android.widget.ImageView;

import com.jieli.camera168.ui.DeviceControlLandscapeActivity;
import com.jieli.camera168.ui.MainActivity;
import com.jieli.camera168.util.CommonUtil;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import standin.camera.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest extends CameraTestSupport {
    @Test
    public void withACardTheCameraRecordsUntilTheSecondTap() throws Exception {
        MainActivity activity = openLive();
        final View flag = activity.findViewById(R.id.record_flag);
        barItem(activity, R.string.video).performClick();
        waitFor("recording", () -> camera.isRecording() && flag.getVisibility() == View.VISIBLE);
        // The blink is an animation set on the flag, so a running recording leaves it non-null.
        assertNotNull("the flag blinks", flag.getAnimation());

        barItem(activity, R.string.video).performClick();
        waitFor("stopped", () -> !camera.isRecording() && flag.getVisibility() == View.GONE);
        // The stopped recording is the camera's first file, and it is of video type.
        assertEquals(CameraStandIn.VIDEO, camera.files().get(0).type);
    }

    @Test
    public void withoutACardTheLiveFramesAreRecordedIntoAReadableVideo() throws Exception {
        camera.setCardOnline(false);
        MainActivity activity = openLive();
        final View flag = activity.findViewById(R.id.record_flag);
        // newFile finds the recording from the video directory and this time, which is taken
        // before the tap.
        long start = System.currentTimeMillis();
        barItem(activity, R.string.video).performClick();
        waitFor("recording", () -> flag.getVisibility() == View.VISIBLE);
        final int from = frames.get();
        // Waits for six more live frames to arrive while recording. The file must hold at least
        // five of them, which leaves one frame of slack.
        waitFor("frames", () -> frames.get() >= from + 6);
        barItem(activity, R.string.video).performClick();
        waitFor("stopped", () -> flag.getVisibility() == View.GONE);
        assertFalse(camera.isRecording());

        File file = newFile(CommonUtil.DIR_VIDEO, start);
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file));
        DemuxerTrack video = demuxer.getVideoTrack();
        assertTrue(video.getMeta().getTotalFrames() >= 5);
        // Audio is written along with the frames, as a single audio track.
        assertEquals(1, demuxer.getAudioTracks().size());
        byte[] jpeg = NIOUtils.toArray(video.nextFrame().getData());
        assertNotNull(ImageIO.read(new ByteArrayInputStream(jpeg)));
    }

    @Test
    public void theLandscapeScreenRecordsWithTheBlinkingFlagAndThePauseIcon() throws Exception {
        DeviceControlLandscapeActivity activity = openLandscape();
        final View flag = activity.findViewById(R.id.landscape_record_flag);
        ImageView button = activity.findViewById(R.id.landscape_video_control);
        button.performClick();
        waitFor("recording", () -> camera.isRecording() && flag.getVisibility() == View.VISIBLE);
        assertNotNull(flag.getAnimation());
        // While recording, the button shows the pause icon, and after stopping it shows the play
        // icon again.
        assertEquals(R.mipmap.ic_pause_landscape, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        waitFor("stopped", () -> !camera.isRecording() && flag.getVisibility() == View.GONE);
        assertEquals(R.mipmap.ic_play_landscape, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
