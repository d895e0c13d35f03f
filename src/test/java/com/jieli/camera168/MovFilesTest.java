/*
 * Writes a short .mov through VideoRecord from JPEG frames and PCM audio and converts it to MP4
 * with MovConvertMp4Helper. Both files are read back with jcodec to check brand, codec, frame
 * count, duration, audio track and picture width. Listener callbacks go into one events list as
 * short strings, so each test checks their order in a single assertion. idleUntil runs the main
 * looper while the converter's callbacks are awaited. The second test covers a missing input, an
 * unreadable input and a local recording closed with nothing written.
 */
package com.jieli.camera168;

import android.os.Looper;

import com.jieli.camera168.tool.IProgressListener;
import com.jieli.camera168.tool.MovConvertMp4Helper;
import com.jieli.camera168.tool.OnRecordStateListener;
import com.jieli.camera168.tool.VideoRecord;
import com.jieli.camera168.util.CommonUtil;
import com.jieli.lib.dv.control.model.MediaInfo;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.camera.CameraStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The .mov writer (download and local recording) and the MOV to MP4 conversion. */
@RunWith(RobolectricTestRunner.class)
public class MovFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();

    private OnRecordStateListener recorder() {
        return new OnRecordStateListener() {
            public void onPrepared() { events.add("prepared"); }
            public void onCompletion(String f) { events.add("done " + new File(f).getName()); }
            public void onStop() { events.add("stop"); }
            public void onError(String e) { events.add("error"); }
        };
    }

    private IProgressListener converter() {
        return new IProgressListener() {
            public void onStart(String out) { events.add("start"); }
            public void onProgress(float p) { events.add("p" + Math.round(p)); }
            public void onStop(String out) { events.add("stop"); }
            public void onError(int code, String message) { events.add("error" + code); }
        };
    }

    /**
     * Also used by LandscapeScreenTest. Bytes 8 to 11 hold the major brand of the file's ftyp box,
     * which tells MOV from MP4. The first video frame must decode as a JPEG 64 pixels wide.
     */
    static void check(File file, int frames, double seconds, String brand) throws Exception {
        byte[] head = Files.readAllBytes(file.toPath());
        assertEquals(brand, new String(head, 8, 4, "ISO-8859-1"));
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file));
        DemuxerTrack video = demuxer.getVideoTrack();
        assertEquals("jpeg", ((AbstractMP4DemuxerTrack) video).getSampleEntries()[0].getFourcc());
        assertEquals(frames, video.getMeta().getTotalFrames());
        assertEquals(seconds, video.getMeta().getTotalDuration(), 0.01);
        assertEquals(1, demuxer.getAudioTracks().size());
        byte[] jpeg = NIOUtils.toArray(video.nextFrame().getData());
        assertEquals(64, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
    }

    private void idleUntil(int size) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about 4 s, each running the main looper. It returns quietly
        // on time-out and leaves the failure to the assertions that follow.
        for (int i = 0; i < 200 && events.size() < size; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadWriterMakesAMovThatConvertsToAnMp4() throws Exception {
        MediaInfo info = new MediaInfo();
        info.setFrameRate(5);
        info.setSampleRate(8000);
        // 5 frames per second and 8000 Hz audio, so the 10 frames written below make 2.0 s.
        VideoRecord record = new VideoRecord(info);
        File mov = new File(tmp.getRoot(), "dl/VID_1.mov");
        record.prepare(false, mov.getPath(), recorder());
        for (int i = 0; i < 10; i++) {
            // Each round writes one frame with type 1 and one audio block with type 2, and both
            // writes must succeed.
            assertTrue(record.write(1, CameraStandIn.jpegFrame(64, 48, i)));
            assertTrue(record.write(2, CameraStandIn.pcm(8000, 200, i)));
        }
        // An empty frame is refused.
        assertFalse(record.write(1, new byte[0]));
        record.close();
        // The second close adds no event, since the list below holds only one stop.
        record.close();
        // After close, any write returns false.
        assertFalse(record.write(1, CameraStandIn.jpegFrame(64, 48, 0)));
        assertEquals("[prepared, done VID_1.mov, stop]", events.toString());
        check(mov, 10, 2.0, "qt  ");

        events.clear();
        File mp4 = new File(tmp.getRoot(), "dl/VID_1.mp4");
        MovConvertMp4Helper.getInstance().movConvertMp4(mov.getPath(), 2, mp4.getPath(), converter());
        // Start, ten progress steps and stop make 12 events in all.
        idleUntil(12);
        assertEquals("start", events.get(0));
        assertEquals("p10", events.get(1));
        // Event 1 is p10, event 10 is p100, and the last event is stop.
        assertEquals("[p100, stop]", events.subList(10, 12).toString());
        check(mp4, 10, 2.0, "isom");
    }

    @Test
    public void conversionErrorsAndAnEmptyLocalRecording() throws Exception {
        // A missing input fails with code 1 before any start.
        MovConvertMp4Helper.getInstance().movConvertMp4(tmp.getRoot() + "/none.mov", 2, tmp.getRoot() + "/none.mp4", converter());
        idleUntil(1);
        File bad = tmp.newFile("bad.mov");
        Files.write(bad.toPath(), "not a movie".getBytes());
        File badMp4 = new File(tmp.getRoot(), "bad.mp4");
        // A file that is not a movie starts, then fails with code 2 and leaves no MP4 behind.
        MovConvertMp4Helper.getInstance().movConvertMp4(bad.getPath(), 2, badMp4.getPath(), converter());
        idleUntil(3);
        assertEquals("[error1, start, error2]", events.toString());
        assertFalse(badMp4.exists());

        events.clear();
        VideoRecord local = new VideoRecord();
        // prepare(true, ...) names the file itself in the app's video directory and creates it at
        // once.
        local.prepare(true, recorder());
        File file = new File(local.getCurrentFilePath());
        assertEquals(CommonUtil.getAppDir(CommonUtil.DIR_VIDEO), file.getParentFile());
        assertTrue(file.exists());
        local.close(); // nothing written: no file, no completion
        assertEquals("[prepared, stop]", events.toString());
        assertFalse(file.exists());
    }
}
