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

/** B12: AVI files queued in the service become playable MP4 files one after another, each announced. */
@RunWith(RobolectricTestRunner.class)
public class B12EncodeTest {
    private static void le(DataOutputStream o, int... values) throws IOException {
        for (int v : values) o.writeInt(Integer.reverseBytes(v));
    }

    /** Writes an AVI as the dashcam records it: one Motion JPEG stream of plain-coloured frames. */
    static File writeAvi(File f, int frames, int w, int h, int fps) throws IOException {
        ByteArrayOutputStream movi = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(movi);
        m.writeBytes("movi");
        for (int i = 0; i < frames; i++) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(20 * i % 256, 120, 200));
            g.fillRect(0, 0, w, h);
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", jpg);
            m.writeBytes("00dc");
            le(m, jpg.size());
            m.write(jpg.toByteArray());
            if (jpg.size() % 2 == 1) m.write(0);
        }
        ByteArrayOutputStream hdrl = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(hdrl);
        hd.writeBytes("hdrlavih");
        le(hd, 56, 1000000 / fps, 0, 0, 0x10, frames, 0, 1, 0, w, h, 0, 0, 0, 0);
        hd.writeBytes("LIST");
        le(hd, 4 + 8 + 56 + 8 + 40);
        hd.writeBytes("strlstrh");
        le(hd, 56);
        hd.writeBytes("vidsMJPG");
        le(hd, 0, 0, 0, 1, fps, 0, frames, 0, 0, 0, 0, 0);
        hd.writeBytes("strf");
        le(hd, 40, 40, w, h, 0x00180001);
        hd.writeBytes("MJPG");
        le(hd, w * h * 3, 0, 0, 0, 0);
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
        for (int i = 0; i < 600 && EncodeAVIToMP4Service.getIsEncoding(); i++) Thread.sleep(50);
        assertFalse("still encoding", EncodeAVIToMP4Service.getIsEncoding());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void queuedAvisBecomePlayableMp4sOneAfterAnother() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "chainway/168cardev/video");
        File a = writeAvi(new File(dir, "20261216120000_001.AVI"), 12, 100, 70, 10);
        File b = writeAvi(new File(dir, "20261216130000_002.AVI"), 5, 64, 48, 5);
        Context app = MainApplication.getApplication();
        final int[] broadcasts = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("action_encording_success"));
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
    }
}
