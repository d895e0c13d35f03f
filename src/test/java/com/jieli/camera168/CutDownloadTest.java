/*
 * Cuts a 3 s clip from a 60 s camera video and previews it, then downloads it three times: onto a
 * file that already exists, for a file the camera no longer has, and then successfully. The last
 * download is checked through the .mov, the converted .mp4 and the list of downloaded files.
 */
package com.jieli.camera168;

import android.support.v4.app.ListFragment;
import android.view.View;

import com.jieli.camera168.ui.widget.dialog.DownloadDialog;
import com.jieli.lib.dv.control.player.PlaybackStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import standin.camera.CameraStandIn;

import static org.junit.Assert.*;

/** Pick a cut range, preview it, download it as .mov, convert to .mp4, list it; the two failures. */
@RunWith(RobolectricTestRunner.class)
public class CutDownloadTest extends CameraFilesTestSupport {

    @Test
    public void cutPreviewAndDownload() throws Exception {
        CameraStandIn.CamFile file = addVideo(System.currentTimeMillis() - 300_000, 60);
        openLiveScreen(1);
        dragRulerTo(file.startMs + 20_000);
        waitFor("browse", () -> this.<Integer>field(ruler, "workMode") == 1);
        clickItem(R.string.cut_out_video);
        waitFor("cut mode", () -> title().equals(activity.getString(R.string.cut_video)));
        // Entering cut mode puts the left handle 5 s before the browsed time.
        assertEquals(file.startMs + 15_000, ruler.getCutLeftTimeMs());

        // pick 3 s: the right handle 7 s to the left
        float msPerPx = 600_000f / ruler.getWidth(), x = ruler.getWidth() / 2f + 5_000 / msPerPx + 1;
        drag(ruler, x, x - 7_000 / msPerPx);
        assertEquals(3_000, ruler.getCutRightTimeMs() - ruler.getCutLeftTimeMs(), 1);

        final View play = activity.findViewById(R.id.preview_play);
        waitFor("preview button", () -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        waitFor("preview playing", () -> {
            PlaybackStream s = field(live, "mPlaybackStream");
            return s != null && s.isStreamReceiving();
        });
        // The preview stops on its own at the clip's end: the play info clears and the button
        // shows again.
        waitFor("the 3 s clip's end", () -> field(live, "mPlayInfo") == null && play.getVisibility() == View.VISIBLE);

        File mov = downloadFile(ruler.getCutLeftTimeMs());
        try (RandomAccessFile big = new RandomAccessFile(mov, "rw")) {
            // A file already at the download path makes the download stop with a toast and leaves
            // the file untouched at 102400 bytes, and no play command goes to the camera.
            big.setLength(102_400);
        }
        int plays = count("TIME_AXIS_PLAY");
        clickItem(R.string.download_file);
        waitFor("exists toast", () -> "file is exist.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(102_400, mov.length());
        assertEquals(plays, count("TIME_AXIS_PLAY"));
        assertTrue(mov.delete());

        camera.files().remove(file); // the camera refuses to play a file it no longer has
        clickItem(R.string.download_file);
        waitFor("refusal toast", () -> "response error.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mov.exists());
        camera.files().add(file);

        clickItem(R.string.download_file);
        waitFor("dialog", () -> field(live, "mDownloadDialog") != null);
        final DownloadDialog dialog = field(live, "mDownloadDialog");
        waitFor("downloaded files", () -> activity.getSupportFragmentManager().findFragmentByTag("RecordFragment") != null);
        assertEquals(mov.getName(), field(dialog, "fileName"));
        assertEquals(100, this.<Integer>field(dialog, "downloadProgress").intValue());
        assertEquals(100, this.<Integer>field(dialog, "convertProgress").intValue());
        assertFalse(dialog.isShow());
        File mp4 = new File(mov.getPath().replace(".mov", ".mp4"));
        // 15 is 3 s at the 5 fps that addVideo gives; "qt  " and "isom" are the QuickTime and MP4
        // brand strings.
        MovFilesTest.check(mov, 15, 3.0, "qt  ");
        MovFilesTest.check(mp4, 15, 3.0, "isom");
        ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("RecordFragment");
        // The list holds two entries, as many as the .mov and .mp4 made here.
        assertEquals(2, list.getListAdapter().getCount());
    }

    private int count(String topic) {
        int n = 0;
        for (String s : camera.received()) if (s.equals(topic)) n++;
        return n;
    }
}
