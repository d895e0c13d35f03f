/*
 * Checks the camera file tabs on the live screen against the files put on the camera. The photo
 * tab lists its one photo, and the video tab lists both videos by name. A tap on a video starts
 * cut mode on that video's time, and going back to live clears the list's check. The tab fragments
 * are found by tag in the live fragment's child manager, and each step waits for the UI before it
 * reads it.
 */
package com.jieli.camera168;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.camera.CameraStandIn;

import static org.junit.Assert.*;

/** The photo and video tabs list the camera's photos and videos; leaving cut mode clears the selection. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabsTest extends CameraFilesTestSupport {

    /**
     * Returns null until the live fragment has added the tab with this tag, which is why the waits
     * test it before reading its list.
     */
    private Fragment child(String tag) {
        return live.getChildFragmentManager().findFragmentByTag(tag);
    }

    private ListView list(String tag) {
        return child(tag).getView().findViewById(R.id.device_file_list);
    }

    @Test
    public void tabsListTheCameraFiles() throws Exception {
        long now = System.currentTimeMillis();
        addVideo(now - 600_000, 30);
        CameraStandIn.CamFile second = addVideo(now - 300_000, 30);
        camera.addFile(new CameraStandIn.CamFile(CameraStandIn.PHOTO, "/DCIM/1/IMG_7.JPG", now - 200_000, 0, 64, 48, 0));
        openLiveScreen(2);

        // The photo tab shows first, and of the three files only the photo is listed there, by
        // file name.
        waitFor("photo list", () -> child("DevicePhotoFragment") != null && list("DevicePhotoFragment").getCount() == 1);
        assertEquals("IMG_7.JPG", list("DevicePhotoFragment").getItemAtPosition(0));

        activity.findViewById(R.id.device_video_txt).performClick();
        waitFor("video list", () -> child("DeviceVideoFragment") != null && child("DeviceVideoFragment").getView() != null);
        assertTrue(child("DevicePhotoFragment").isHidden());
        assertFalse(child("DeviceVideoFragment").isHidden());
        final ListView videos = list("DeviceVideoFragment");
        // Both videos are listed with the older one first, so position 1 is the later one, named
        // from its start time.
        assertEquals(2, videos.getCount());
        assertEquals("VID_" + second.startMs + ".MOV", videos.getItemAtPosition(1));

        // performItemClick needs a row view, so the adapter builds one for position 1.
        videos.performItemClick(videos.getAdapter().getView(1, null, videos), 1, 1);
        assertEquals(1, videos.getCheckedItemPosition());
        waitFor("cut mode on the chosen video", () -> title().equals(activity.getString(R.string.cut_video)));
        // The cut range lies inside the chosen 30 s video, between its start and start + 30 000
        // ms.
        assertTrue(ruler.getCutLeftTimeMs() >= second.startMs && ruler.getCutRightTimeMs() <= second.startMs + 30_000);

        clickItem(R.string.op_back);
        waitFor("live", () -> title().equals(activity.getString(R.string.live_streaming)));
        // Leaving cut mode for live drops the checked row, so no video stays chosen.
        assertEquals(ListView.INVALID_POSITION, videos.getCheckedItemPosition());

        activity.findViewById(R.id.device_picture_txt).performClick();
        waitFor("photo tab", () -> child("DeviceVideoFragment").isHidden() && !child("DevicePhotoFragment").isHidden());
        barItem(activity, R.string.take_photo).performClick();
        // A photo taken from the bar shows up in the photo tab while that tab is on screen.
        waitFor("the new photo in the tab that shows", () -> list("DevicePhotoFragment").getCount() == 2);
    }
}
