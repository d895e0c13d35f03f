/*
 * Feeds the camera's file list as JSON to DeviceFilesManager and checks what its callback reports
 * and what list it keeps after failed parses. It then checks how a ruler time maps to a file, a
 * seconds offset and a clip length, and ends with the local download name. The three parses run in
 * order on the shared singleton, so the later lookups see the list from the first parse.
 */
package com.jieli.camera168;

import android.os.Looper;

import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.model.JL_Error;
import com.jieli.camera168.tool.DeviceFileListCallback;
import com.jieli.camera168.tool.DeviceFilesManager;
import com.jieli.camera168.util.VideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Parsing the camera's file list, and picking the file, offset and clip for a time. */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    /**
     * Callbacks in the order they arrive, each as a short string, so one assertEquals checks the
     * whole sequence.
     */
    private final List<String> events = new ArrayList<>();
    private final DeviceFileListCallback callback = new DeviceFileListCallback() {
        @Override
        public void onVideoFileList(List<FileInfo> list) {
            StringBuilder b = new StringBuilder("list");
            for (FileInfo f : list) b.append(' ').append(f.getName());
            events.add(b.toString());
        }

        @Override
        public void onFirstUpdate() { events.add("first"); }

        @Override
        public void onError(JL_Error error) { events.add("error" + error.toString().charAt(9)); }
    };

    private void parse(String json) {
        DeviceFilesManager.getInstance().parseFileListJson(json, callback);
        // Runs what the parse posted to the main looper, so the callback has fired before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parsesSortsAndPicks() {
        parse("{\"file_list\":[{\"path\":\"/DCIM/2/B.MOV\",\"create_time\":\"20240102101000\",\"duration\":30},"
                + "{\"path\":\"/DCIM/1/P.JPG\",\"create_time\":\"20240102100500\",\"video\":false},"
                + "{\"path\":\"/DCIM/2/A.MOV\",\"create_time\":\"20240102100000\",\"duration\":60,\"rate\":5}]}");
        // One file whose create_time can't be read makes the whole parse fail.
        parse("{\"file_list\":[]}".replace("[]", "[{\"path\":\"/x\",\"create_time\":\"bad\"}]"));
        parse("not json");
        // The video callback gets only the .MOV files, sorted by start time, so A comes before B
        // even though B is first in the JSON. onFirstUpdate fires once, and each bad input adds
        // one error.
        assertEquals("[list A.MOV B.MOV, first, error2, error2]", events.toString());
        // The failed parses leave the first list in place, and getFileList(false) gives its photo.
        assertEquals("[P.JPG]", names(DeviceFilesManager.getInstance().getFileList(false)));

        FileInfo a = DeviceFilesManager.findFindInfo("/DCIM/2/A.MOV");
        long start = a.getStartTime();
        // 42 500 ms into A's 60 s is whole second 42, which leaves 60 - 42 = 18 s of the file.
        FileInfo at = DeviceFilesManager.findSelectedFile(start + 42_500);
        assertEquals(42, at.getOffset());
        assertEquals(18, at.getDuration());
        assertEquals(0, a.getOffset()); // the list keeps its own
        assertNull(DeviceFilesManager.findSelectedFile(start + 60_000)); // between the files
        assertNull(DeviceFilesManager.findSelectedFile(start + 300_000)); // the photo's time

        // From 10.5 s to 20 s into A, the offset drops to whole second 10 and the clip runs 10 s.
        FileInfo clip = VideoManager.getDownloadFileInfo(start + 10_500, start + 20_000);
        assertEquals(10, clip.getOffset());
        assertEquals(10, clip.getDuration());
        clip = VideoManager.getDownloadFileInfo(start + 55_000, start + 90_000); // cut at the file's end
        assertEquals(5, clip.getDuration());
        // A start past A's 60 s and before B's start gives no clip at all.
        assertNull(VideoManager.getDownloadFileInfo(start + 61_000, start + 90_000));
        // By create_time B starts ten minutes after A, so 600 000 ms past A's start picks B.
        assertEquals("/DCIM/2/B.MOV", VideoManager.getSelectedMedia(start + 600_000).getPath());

        clip.setCreateTime("20240102100055");
        // The saved name is VID_, then the create time, then .mov.
        assertEquals("VID_20240102100055.mov", new File(DeviceFilesManager.getDownloadPath(clip)).getName());
        assertNull(DeviceFilesManager.getDownloadPath(null));
    }

    private static String names(List<FileInfo> list) {
        List<String> n = new ArrayList<>();
        for (FileInfo f : list) n.add(f.getName());
        return n.toString();
    }
}
