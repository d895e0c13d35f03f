/*
 * Opens a video from the main screen's file tab in VideoPlayerActivity and takes it through
 * playback, seeking, stepping between files, full screen, sharing, conversion, snapshot and
 * deletion. ShadowMediaPlayer plays the video, and setUp installs a media info provider that logs
 * each data source into the static played list, so the order of opened videos can be checked by
 * index. Time moves only when idle advances the main looper, so each step idles for a fixed span
 * before positions and labels are read. Conversion reuses EncodeTest's AVI writer, its output path
 * and the real EncodeAVIToMP4Service.
 */
package com.pelberix.bsjwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelberix.bsjwifi.ui.activity.MainActivity;
import com.pelberix.bsjwifi.ui.activity.VideoPlayerActivity;
import com.pelberix.bsjwifi.ui.service.EncodeAVIToMP4Service;

import com.pelberix.wifi_ddh.UpdateCheckTest;

import io.vov.vitamio.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A video of the file tab opens in the player; play, seek, pause, next/previous, full screen, share, convert,
 *  snapshot and delete. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    static File video(String name) {
        return new File(Environment.getExternalStorageDirectory(), "chainway/168cardev/video/" + name);
    }
    /** The data sources the player was asked to play, in order. */
    static final List<DataSource> played = new ArrayList<>();
    @Rule
    public final BsjMainRig rig = new BsjMainRig();

    static DataSource source(File f) {
        // Builds the DataSource from the file's path with no headers, so comparing it with what
        // the provider logged shows which file the player opened.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(f.getPath()), null);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int icon(Activity a) {
        // Reads the drawable resource the play button was last given: in the checks below,
        // icon_video_stop follows playing and icon_video_play follows a pause.
        return shadowOf(((ImageView) a.findViewById(R.id.video_activity_im_play)).getDrawable()).getCreatedFromResId();
    }

    static long position(Activity a) {
        return ((VideoView) a.findViewById(R.id.video_view)).getCurrentPosition();
    }

    @Before
    public void setUp() throws Exception {
        UpdateCheckTest.forgetFileProviderRoots();
        played.clear(); // every video plays for 10 s, prepared at once
        // played is cleared first because it is static and would otherwise keep sources from an
        // earlier test, shifting every index below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(10_000, 0);
        });
    }

    @Test
    public void fileTabOpensThePlayerThatPlaysSeeksSharesConvertsAndDeletes() throws Exception {
        // a has 40 frames at 8 fps and b has 2, both without sound; the player's duration still
        // comes from the provider, while a's real frames matter later when it is converted.
        File a = EncodeTest.writeAvi(video("20261216120000_001.AVI"), 40, 64, 48, 8, 0);
        File b = EncodeTest.writeAvi(video("20261216130000_002.AVI"), 2, 64, 48, 8, 0);
        File thumb = video("20261216120000_001.JPG");
        assertTrue(thumb.createNewFile());
        // The file tab lists the newest first; a tap on the second row opens the player on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.launch_rl_file).performClick();
        ListView list = (ListView) main.findViewById(R.id.file_lv);
        // Row 1 is a because the newer b is listed first; the position and the id are both 1.
        list.performItemClick(list, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        VideoPlayerActivity player = controller.get();
        // 1200 ms of looper time starts playback and lets the clock label reach one whole second,
        // while time2 shows the provider's full 10 s.
        idle(1200);
        assertEquals(source(a), played.get(0));
        assertEquals("00:00:10", text(player, R.id.video_activity_tv_time2));
        assertEquals("00:00:01", text(player, R.id.video_activity_tv_time1));
        assertEquals(R.mipmap.icon_video_stop, icon(player));

        // The user drags the bar to 6 s; pause holds the time, play goes on.
        SeekBar bar = (SeekBar) player.findViewById(R.id.video_activity_seekbar);
        assertEquals(10_000, bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 6000, true);
        player.findViewById(R.id.video_activity_im_play).performClick();
        assertEquals(R.mipmap.icon_video_play, icon(player));
        // While paused, two seconds of looper time leave the position at 6000; after resuming,
        // 1200 ms more makes the label read 7 s.
        idle(2000);
        assertEquals(6000, position(player));
        player.findViewById(R.id.video_activity_im_play).performClick();
        idle(1200);
        assertEquals("00:00:07", text(player, R.id.video_activity_tv_time1));

        // Next is the last one; previous goes back to the first.
        player.findViewById(R.id.video_activity_im_next).performClick();
        // Next from a only toasts, since a is the last row. Prev then opens b as played[1], prev
        // again on the first row only toasts, and next returns to a as played[2].
        assertEquals(player.getString(R.string.video_last_one), ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.video_activity_im_prev).performClick();
        idle(100);
        assertEquals(source(b), played.get(1));
        player.findViewById(R.id.video_activity_im_prev).performClick();
        assertEquals(player.getString(R.string.video_first_one), ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.video_activity_im_next).performClick();
        idle(100);
        assertEquals(source(a), played.get(2));

        // Full screen turns the screen; the landscape player goes on with the same video at 4 s; back turns it again.
        idle(4000);
        // After 4000 ms the video is near 4 s. The fullscreen button only requests landscape, so
        // the test applies the land qualifier and the configuration change itself.
        player.findViewById(R.id.video_display_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        player = controller.configurationChange(new Configuration(player.getResources().getConfiguration())).visible().get();
        idle(100);
        assertEquals(source(a), played.get(played.size() - 1));
        // The recreated player resumes a. The 1000 ms tolerance covers the 4100 expected here and
        // the 4200 after the next 100 ms idle.
        assertEquals(4100, position(player), 1000);
        // The landscape layout has no fullscreen button, and back there requests portrait instead
        // of leaving.
        assertTrue(player.findViewById(R.id.video_display_fullscreen) == null);
        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        player = controller.configurationChange(new Configuration(player.getResources().getConfiguration())).visible().get();
        idle(100);
        assertEquals(4200, position(player), 1000);

        // Share: no MP4 yet, so the user is asked to convert, for other apps as for WeChat; OK queues the AVI in the service.
        player.findViewById(R.id.video_activity_rl_share).performClick();
        player.findViewById(R.id.video_activity_ll_share_other).performClick();
        // With no MP4 for a, the other-apps row starts no activity and shows a two-button dialog;
        // it is cancelled here before the share_wx row shows the same question.
        assertNull(shadowOf(player).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2_rl_canale).performClick();
        player.findViewById(R.id.video_activity_ll_share_wx).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.video_should_zm),
                ((TextView) ask.findViewById(R.id.dialog_btn2_tv_info)).getText().toString());
        ask.findViewById(R.id.dialog_btn2_rl_ok).performClick();
        // OK only queues a and starts the service by intent. The test runs that intent through a
        // service it builds itself, because started services are only recorded.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EncodeAVIToMP4Service.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(EncodeAVIToMP4Service.class, service).create().startCommand(0, 1);
        player.findViewById(R.id.video_activity_ll_share_wx).performClick();
        // Tapping share_wx again during the conversion shows a progress popup; once it closes, the
        // MP4 is at EncodeTest's path and the done toast has shown.
        PopupWindow progress = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(progress);
        File mp4 = EncodeTest.mp4Of("20261216120000_001");
        BsjMainRig.until(() -> !progress.isShowing());
        assertTrue(mp4.isFile());
        assertEquals(player.getString(R.string.video_bmwc), ShadowToast.getTextOfLatestToast());

        // Now WeChat is offered (the stand-in says it is not installed), and other apps get the MP4.
        player.findViewById(R.id.video_activity_ll_share_wx).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.video_activity_ll_share_other).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's file provider, whose path ends in the MP4's
        // name.
        assertEquals("com.pelberix.wifi_ddh.fileProvider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/" + mp4.getName()));

        // Snapshot saves the picture of the video view as a JPEG.
        player.findViewById(R.id.video_activity_rl_pho).performClick();
        // The snapshot lands under a folder named by app_name in external storage, and exactly one
        // non-empty .JPG must be there.
        File[] photos = new File(Environment.getExternalStorageDirectory(),
                player.getString(R.string.app_name) + "/photo").listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".JPG") && photos[0].length() > 0);

        // Delete asks, then removes the video with its .JPG and .mp4, and closes the player.
        player.findViewById(R.id.video_activity_rl_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2_rl_ok).performClick();
        assertTrue(player.isFinishing());
        // Confirming delete finishes the player. The files may go only after that, so until waits
        // for them, and b must remain because only the playing video is removed, with its .JPG and
        // .mp4.
        BsjMainRig.until(() -> !a.exists() && !thumb.exists() && !mp4.exists());
        assertTrue(b.exists());
    }
}
