/*
 * Tests TimeRuler's work modes and its cut range using a 600 px ruler and two recorded files, a 60
 * s file at T0 and a 6 s file at T0+120 s. Listener callbacks append to events: a mode change adds
 * "modeN", and a finished cut adds left/centre/right as offsets from T0. The assertions therefore
 * read as ordered event strings, and one call to changeWorkMode with a time yields a mode entry
 * only when the mode actually changes, followed by a cut entry.
 */
package com.jieli.camera168;

import android.widget.FrameLayout;

import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.ui.widget.timeRuler.TimeRuler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;

/** The ruler's work modes and cut range. */
@RunWith(RobolectricTestRunner.class)
public class TimeRulerTest {
    private static final long T0 = 1_700_000_000_000L; // whole second
    private TimeRuler ruler;
    private final List<String> events = new ArrayList<>();

    /**
     * The create time is formatted only to the second, so a start with leftover milliseconds would
     * be truncated; T0 is a whole second for this reason. Putting the start time in the path keeps
     * each file's path distinct.
     */
    static FileInfo file(long startMs, int durationS) {
        FileInfo f = new FileInfo();
        f.setPath("/DCIM/2/" + startMs + ".MOV");
        f.setCreateTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(startMs)));
        f.setDuration(durationS);
        return f;
    }

    @Before
    public void setUp() {
        ruler = new TimeRuler(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(ruler);
        ruler.layout(0, 0, 600, 80);
        // The visible range is one day either side of T0, and the cursor starts at T0 + 1 h, which
        // is past both files.
        ruler.initTimeRulerRange(T0 - 86_400_000L, T0 + 86_400_000L, T0 + 3_600_000L);
        ruler.setFileInfoList(Arrays.asList(file(T0, 60), file(T0 + 120_000, 6)), true);
        ruler.setOnTimeRulerScaleListener(new TimeRuler.OnTimeRulerScaleListener() {
            public void onRulerScale(long s, long t, long e) { }
            public void onRulerScaleFinish(long s, long t, long e) { }
            public void onRulerWorkModeChange(int mode) { events.add("mode" + mode); }
        });
        ruler.setOnCutValueListener(new TimeRuler.OnCutValueListener() {
            public void onCutValueChange(long l, long c, long r) { }
            // Values are reported relative to T0, so T0+25 s becomes "25000".
            public void onCutValueChangeFinish(long l, long c, long r) { events.add("cut" + (l - T0) + "/" + (c - T0) + "/" + (r - T0)); }
        });
    }

    @Test
    public void cutRangeStaysInsideTheFile() {
        // Mode 2 at T0+30 s gives a 10 s window, ±5 s, inside the 60 s file: 25000/30000/35000.
        ruler.changeWorkMode(2, T0 + 30_000);
        assertEquals(Arrays.asList("mode2", "cut25000/30000/35000"), events);
        ruler.changeWorkMode(2);
        assertEquals(2, events.size()); // the same mode is not reported again
        // This converts the left handle's time offset into pixels. The code implies a scale of
        // 600_000 ms across the 600 px width, which is 1000 ms per px. The left handle, 5 s before
        // the centre, is therefore at 300 − 5 = 295 px.
        float left = ruler.getWidth() / 2f - 5_000 / (600_000f / ruler.getWidth());
        // Moving 400 px is 400 s to the right, far past the right handle at 35 s, so the left
        // handle is held 1 s short of it, at 34 s. The centre becomes the midpoint, 34.5 s.
        CameraFilesTestSupport.drag(ruler, left, left + 400); // the left handle far past the right one: 1 s is left
        assertEquals("cut34000/34500/35000", events.get(2));
        // A ±5 s window around 123 s would leave the 120–126 s file, so it is clipped to the
        // file's bounds: 120000/126000.
        ruler.changeWorkMode(2, T0 + 123_000); // near the end of the 6 s file
        assertEquals("cut120000/123000/126000", events.get(3));
        ruler.changeWorkMode(0);
        assertEquals("mode0", events.get(4));
        assertEquals(0, ruler.getCutLeftTimeMs());
        // The range comes from the 6 s file, so the result repeats index 3; index 5 is the "mode2"
        // entry that follows the switch back from mode 0.
        ruler.changeWorkMode(2, T0 + 3_600_000L); // no file at the cursor: the last one before it
        assertEquals("cut120000/123000/126000", events.get(6));
    }

    @Test
    public void dragInRealTimeToAFileSwitchesToBrowse() throws Exception {
        // T0+200 s is past the first file's end at 60 s and the second's at 126 s.
        ruler.setCurrentTimeMs(T0 + 200_000); // after both files
        // At 1000 ms per px, dragging 10 px moves 10 s back to T0+190 s, where there is no file,
        // so the mode stays 0 and nothing is reported.
        CameraFilesTestSupport.drag(ruler, 300, 310); // 10 s back: still no file
        assertEquals(0, (int) CameraTestSupport.field(ruler, "workMode"));
        assertTrue(events.isEmpty());
        // A further 150 px moves 150 s back to T0+40 s, which lies inside the 0–60 s file, so the
        // ruler switches to mode 1.
        CameraFilesTestSupport.drag(ruler, 300, 450); // 150 s back: inside the first file
        assertEquals(1, (int) CameraTestSupport.field(ruler, "workMode"));
        assertEquals(Arrays.asList("mode1"), events);
        assertEquals("/DCIM/2/" + T0 + ".MOV", ruler.findSelectedFile(ruler.getCurrentTimeMs()).getPath());
        // The file covers [start, start+duration), so its exact end time matches no file.
        assertNull(ruler.findSelectedFile(T0 + 60_000)); // the end is outside
    }
}
