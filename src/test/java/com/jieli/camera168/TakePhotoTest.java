/*
 * Robolectric tests of the photo button on the portrait live screen and the landscape screen, run
 * against the camera object and shutter counter inherited from CameraTestSupport. With a card
 * online, a tap sends one PHOTO_CTRL to the camera, and the shutter counter rises only when the
 * camera answers. Without a card, the current live frame is written to CommonUtil.DIR_PHOTO before
 * the click returns, and the camera is never asked. With neither a card nor live, a formatted
 * failure toast is shown.
 */
package com.jieli.camera168;

import android.view.View;

import com.jieli.camera168.tool.DeviceInfoManager;
import com.jieli.camera168.ui.DeviceControlLandscapeActivity;
import com.jieli.camera168.ui.MainActivity;
import com.jieli.camera168.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import standin.camera.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest extends CameraTestSupport {
    /**
     * Counts every PHOTO_CTRL the camera has received, so a duplicate send shows up as an extra
     * count rather than being merged.
     */
    private int photoCommands() {
        return Collections.frequency(camera.received(), "PHOTO_CTRL");
    }

    /**
     * ImageIO.read returns null when no reader recognises the bytes, so the null check catches a
     * file that is not a picture; the size check rejects a decoded image with no pixels.
     */
    private static void assertImage(File file) throws Exception {
        BufferedImage image = ImageIO.read(file);
        assertNotNull("not an image: " + file, image);
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
    }

    @Test
    public void withACardTheCameraTakesItAndASecondTapWaitsForTheAnswer() throws Exception {
        MainActivity activity = openLive();
        View photo = barItem(activity, R.string.take_photo);
        // The counter is read before the tap so the test only looks at the increase, whatever
        // earlier activity left in it.
        int before = shutters.get();
        photo.performClick();
        // A second tap while the first photo is still pending; the later assertion of exactly one
        // command shows this tap was dropped rather than queued.
        photo.performClick();
        waitFor("shutter", () -> shutters.get() == before + 1);
        assertEquals(1, photoCommands());
        assertEquals(CameraStandIn.PHOTO, camera.files().get(0).type);
        photo.performClick();
        // Both the camera's file list and the shutter count must reach two, so this waits for the
        // camera's answer and not just the send.
        waitFor("second photo", () -> camera.files().size() == 2 && shutters.get() == before + 2);
        assertEquals(2, photoCommands());
    }

    @Test
    public void withoutACardTheNextLiveFrameIsSavedAndWithoutLiveItIsRefused() throws Exception {
        camera.setCardOnline(false);
        MainActivity activity = openLive();
        int before = shutters.get();
        long start = System.currentTimeMillis();
        barItem(activity, R.string.take_photo).performClick();
        // Checked right after the click with no wait, so the local frame must already be saved
        // when performClick returns.
        assertImage(newFile(CommonUtil.DIR_PHOTO, start));
        assertEquals(before + 1, shutters.get());
        assertEquals(0, photoCommands());

        final View replay = activity.findViewById(R.id.rts_play_ibtn);
        // The replay button turning visible is the signal that the screen has noticed live has
        // ended.
        camera.endLive();
        waitFor("live closed", () -> replay.getVisibility() == View.VISIBLE);
        barItem(activity, R.string.take_photo).performClick();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is photo_failed with rts_not_open filled into its format argument.
        assertEquals(String.format(activity.getString(R.string.photo_failed), activity.getString(R.string.rts_not_open)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLandscapeScreenTakesPhotosWithAndWithoutACard() throws Exception {
        camera.setCardOnline(false);
        DeviceControlLandscapeActivity activity = openLandscape();
        int before = shutters.get();
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.landscape_take_photo).performClick();
        assertImage(newFile(CommonUtil.DIR_PHOTO, start));
        waitFor("shutter", () -> shutters.get() == before + 1);

        camera.setCardOnline(true);
        waitFor("card", () -> DeviceInfoManager.getInstance().isCardOnLine("127.0.0.1"));
        activity.findViewById(R.id.landscape_take_photo).performClick();
        // One camera file means the earlier card-less photo added nothing to the camera; the
        // shutter count reaching before + 2 covers both photos.
        waitFor("camera photo", () -> camera.files().size() == 1 && shutters.get() == before + 2);
        assertEquals(1, photoCommands());
    }
}
