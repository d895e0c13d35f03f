package com.pelberix.bsjwifi;

import static com.pelberix.bsjwifi.PlayerTest.icon;
import static com.pelberix.bsjwifi.PlayerTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelberix.bsjwifi.ui.activity.VideoPlayerActivity;
import com.pelberix.bsjwifi.ui.service.EncodeAVIToMP4Service;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import io.vov.vitamio.widget.VideoView;

/** Rules the player and the converter rest on. */
@RunWith(RobolectricTestRunner.class)
public class BsjPlayerRulesTest {
    @Rule
    public final BsjMainRig rig = new BsjMainRig();

    @Test
    public void pausePressedWhileTheVideoPreparesHoldsOnceItIsReady() throws Exception {
        EncodeTest.writeAvi(PlayerTest.video("20261216120000_001.AVI"), 1, 16, 16, 1, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 500));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video_file", "0");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        player.findViewById(R.id.video_activity_im_play).performClick();
        idle(2000);
        assertFalse(video.isPlaying());
        assertTrue(video.getCurrentPosition() < 100); // stopped as soon as it was ready
        assertEquals(R.mipmap.icon_video_play, icon(player));
        player.findViewById(R.id.video_activity_im_play).performClick();
        idle(1000);
        assertTrue(video.isPlaying());
        assertEquals(R.mipmap.icon_video_stop, icon(player));
    }

    @Test
    public void aFileThatIsNotMotionJpegIsSkippedAndTheQueueGoesOn() throws Exception {
        File bad = PlayerTest.video("20261216110000_000.AVI");
        bad.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("RIFF\u0010\0\0\0AVI 00dc\u0004\0\0\0abcd".getBytes("ISO-8859-1"));
        }
        File good = EncodeTest.writeAvi(PlayerTest.video("20261216120000_001.AVI"), 3, 32, 32, 5, 0);
        EncodeAVIToMP4Service.addEncodeAVI(bad.getPath());
        EncodeAVIToMP4Service.addEncodeAVI(good.getPath());
        EncodeTest.runService(MainApplication.getApplication());
        assertFalse(EncodeTest.mp4Of("20261216110000_000").exists());
        assertFalse(new File(EncodeTest.mp4Of("20261216110000_000").getPath() + ".part").exists());
        assertTrue(EncodeTest.mp4Of("20261216120000_001").length() > 0);
    }
}
