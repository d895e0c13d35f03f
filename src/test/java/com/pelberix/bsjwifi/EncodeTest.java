/*
 * Writes real AVI files laid out like the dashcam's recordings, queues them in
 * EncodeAVIToMP4Service, runs the service and reads the MP4 files it writes back with jcodec.
 * writeAvi, mp4Of and runService are static so that PlayerTest can reuse the same layout and
 * output path. The test counts the success broadcasts, decodes each MP4 frame by frame, and checks
 * the tracks of the file that has sound.
 */
package com.pelberix.bsjwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.pelberix.bsjwifi.ui.service.EncodeAVIToMP4Service;
import com.pelberix.bsjwifi.util.PreferenceUtils;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** AVI files queued in the service become playable MP4 files one after another, each announced. */
@RunWith(RobolectricTestRunner.class)
public class EncodeTest {
    private static void le(DataOutputStream o, int... values) throws IOException {
        // DataOutputStream writes big-endian, while RIFF integers are little-endian, so each value
        // is byte-reversed first.
        for (int v : values) o.writeInt(Integer.reverseBytes(v));
    }

    /** Writes an AVI as the dashcam records it: one Motion JPEG stream of plain-coloured frames, and if rate > 0 a
     *  mono 16-bit PCM sound stream of that sample rate, a chunk after each frame. */
    static File writeAvi(File f, int frames, int w, int h, int fps, int rate) throws IOException {
        // The movi list is built in memory first because the RIFF header, written at the end,
        // needs its size.
        ByteArrayOutputStream movi = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(movi);
        m.writeBytes("movi");
        for (int i = 0; i < frames; i++) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            // Each frame gets a different red value (0, 20, 40 and so on, wrapping at 256), so no
            // two neighbouring frames are identical.
            g.setColor(new Color(20 * i % 256, 120, 200));
            g.fillRect(0, 0, w, h);
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", jpg);
            m.writeBytes("00dc");
            le(m, jpg.size());
            m.write(jpg.toByteArray());
            // RIFF chunks start on even offsets, so an odd-sized JPEG gets one pad byte that its
            // size field leaves out.
            if (jpg.size() % 2 == 1) m.write(0);
            if (rate > 0) {
                m.writeBytes("01wb");
                // Each sound chunk holds one frame's worth of silent samples: at 8000 Hz and 10
                // fps that is 2 × 8000 / 10 = 1600 bytes, or 800 mono 16-bit samples.
                le(m, 2 * rate / fps);
                m.write(new byte[2 * rate / fps]);
            }
        }
        ByteArrayOutputStream hdrl = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(hdrl);
        hd.writeBytes("hdrlavih");
        // This is the main header: size 56, microseconds per frame (100000 at 10 fps), the frame
        // count, 2 streams with sound or 1 without, then width and height.
        le(hd, 56, 1000000 / fps, 0, 0, 0x10, frames, 0, rate > 0 ? 2 : 1, 0, w, h, 0, 0, 0, 0);
        hd.writeBytes("LIST");
        // The video strl list holds the strl tag, the strh tag and size, its 56 bytes, the strf
        // tag and size, and its 40 bytes: 116 in all.
        le(hd, 4 + 8 + 56 + 8 + 40);
        hd.writeBytes("strlstrh");
        le(hd, 56);
        hd.writeBytes("vidsMJPG");
        // Together with vidsMJPG, these 12 ints fill the 56-byte stream header; scale 1 and rate
        // fps give the frame rate, and the length is the frame count.
        le(hd, 0, 0, 0, 1, fps, 0, frames, 0, 0, 0, 0, 0);
        hd.writeBytes("strf");
        le(hd, 40, 40, w, h, 0x00180001);
        hd.writeBytes("MJPG");
        le(hd, w * h * 3, 0, 0, 0, 0);
        if (rate > 0) {
            hd.writeBytes("LIST");
            le(hd, 4 + 8 + 56 + 8 + 16);
            hd.writeBytes("strlstrh");
            le(hd, 56);
            hd.writeBytes("auds");
            // The audio length in samples is rate × frames / fps, so 8000 × 12 / 10 = 9600,
            // matching the 1600 bytes written after each of the 12 frames.
            le(hd, 0, 0, 0, 0, 1, rate, 0, rate * frames / fps, 0, 0, 2, 0, 0);
            hd.writeBytes("strf");
            le(hd, 16, 0x00010001, rate, 2 * rate, 0x00100002); // PCM, mono, 2 bytes a sample
        }
        f.getParentFile().mkdirs();
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(f))) {
            o.writeBytes("RIFF");
            le(o, 4 + 8 + hdrl.size() + 8 + movi.size());
            o.writeBytes("AVI LIST");
            le(o, hdrl.size());
            o.write(hdrl.toByteArray());
            o.writeBytes("LIST");
            le(o, movi.size());
            o.write(movi.toByteArray());
        }
        return f;
    }

    static File mp4Of(String name) {
        return new File(Environment.getExternalStorageDirectory(), "chainway/168cardev/mp4/" + name + ".mp4");
    }

    /** Runs the service as the system does for startService, and waits (bounded) until its queue is done. */
    static void runService(Context context) throws Exception {
        Robolectric.buildService(EncodeAVIToMP4Service.class).create().startCommand(0, 1);
        // Polls getIsEncoding every 50 ms for at most 600 rounds, about 30 s, then fails if the
        // queue is still busy.
        for (int i = 0; i < 600 && EncodeAVIToMP4Service.getIsEncoding(); i++) Thread.sleep(50);
        assertFalse("still encoding", EncodeAVIToMP4Service.getIsEncoding());
        // Idling the main looper delivers anything still queued there, such as pending broadcasts,
        // before the caller counts them.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void queuedAvisBecomePlayableMp4sOneAfterAnother() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "chainway/168cardev/video");
        // The first file has 12 frames of 100 × 70 at 10 fps with 8000 Hz sound, lasting 1.2 s;
        // the second has 5 frames of 64 × 48 at 5 fps and no sound.
        File a = writeAvi(new File(dir, "20261216120000_001.AVI"), 12, 100, 70, 10, 8000);
        File b = writeAvi(new File(dir, "20261216130000_002.AVI"), 5, 64, 48, 5, 0);
        Context app = MainApplication.getApplication();
        final int[] broadcasts = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("action_encording_success"));
        // time_updata_sucess must be at least this moment, which shows it was written during this
        // run.
        long before = System.currentTimeMillis();

        EncodeAVIToMP4Service.addEncodeAVI(a.getPath());
        EncodeAVIToMP4Service.addEncodeAVI(b.getPath());
        runService(app);

        assertEquals(2, broadcasts[0]);
        assertTrue(PreferenceUtils.getLong(app, "time_updata_sucess", 0) >= before);
        int[][] expected = {{12, 100, 70}, {5, 64, 48}};
        String[] names = {"20261216120000_001", "20261216130000_002"};
        for (int i = 0; i < 2; i++) {
            FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4Of(names[i])));
            int n = 0;
            for (Picture p; (p = grab.getNativeFrame()) != null; n++) {
                assertEquals(expected[i][1], p.getCroppedWidth());
                assertEquals(expected[i][2], p.getCroppedHeight());
            }
            assertEquals(expected[i][0], n);
        }
        // The first AVI has PCM sound: its MP4 has one video and one audio track, each as long as the AVI (1.2 s).
        MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4Of(names[0])));
        assertEquals(1, mp4.getVideoTracks().size());
        assertEquals(1, mp4.getAudioTracks().size());
        assertEquals(1.2, mp4.getVideoTracks().get(0).getMeta().getTotalDuration(), 0.01);
        assertEquals(1.2, mp4.getAudioTracks().get(0).getMeta().getTotalDuration(), 0.01);
    }
}
