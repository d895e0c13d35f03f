package com.jieli.camera168;

import android.os.SystemClock;
import android.view.MotionEvent;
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
public class CamFilesRulerTest {
    private static final long T0 = 1_700_000_000_000L; // whole second
    private TimeRuler ruler;
    private final List<String> events = new ArrayList<>();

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
        ruler.initTimeRulerRange(T0 - 86_400_000L, T0 + 86_400_000L, T0 + 3_600_000L);
        ruler.setFileInfoList(Arrays.asList(file(T0, 60), file(T0 + 120_000, 6)), true);
        ruler.setOnTimeRulerScaleListener(new TimeRuler.OnTimeRulerScaleListener() {
            public void onRulerScale(long s, long t, long e) { }
            public void onRulerScaleFinish(long s, long t, long e) { }
            public void onRulerWorkModeChange(int mode) { events.add("mode" + mode); }
        });
        ruler.setOnCutValueListener(new TimeRuler.OnCutValueListener() {
            public void onCutValueChange(long l, long c, long r) { }
            public void onCutValueChangeFinish(long l, long c, long r) { events.add("cut" + (l - T0) + "/" + (c - T0) + "/" + (r - T0)); }
        });
    }

    private void drag(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 40, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 40, 0));
    }

    @Test
    public void cutModeOpensARangeInsideTheFileAndReportsIt() {
        ruler.changeWorkMode(2, T0 + 30_000);
        assertEquals(Arrays.asList("mode2", "cut25000/30000/35000"), events);
        ruler.changeWorkMode(2);
        assertEquals(2, events.size()); // the same mode is not reported again
        ruler.changeWorkMode(2, T0 + 123_000); // a range near the end of the 6 s file stays inside it
        assertEquals("cut120000/123000/126000", events.get(2));
        ruler.changeWorkMode(0);
        assertEquals("mode0", events.get(3));
        assertEquals(0, ruler.getCutLeftTimeMs());
        // no file at the cursor: the range goes on the last file before it
        ruler.changeWorkMode(2, T0 + 3_600_000L);
        assertEquals("cut120000/123000/126000", events.get(5)); // the whole 6 s file
    }

    @Test
    public void cutHandlesKeepAtLeastOneSecond() {
        ruler.changeWorkMode(2, T0 + 30_000);
        float left = ruler.getWidth() / 2f - 5_000 / (600_000f / ruler.getWidth());
        drag(left, left + 400); // far past the right handle
        assertEquals(1_000, ruler.getCutRightTimeMs() - ruler.getCutLeftTimeMs());
        assertEquals("cut34000/34500/35000", events.get(events.size() - 1));
    }

    @Test
    public void dragInRealTimeToAFileSwitchesToBrowse() {
        ruler.setCurrentTimeMs(T0 + 200_000); // after both files
        drag(300, 310); // 10 s back: still no file
        assertEquals(0, ruler.getWorkMode());
        assertTrue(events.isEmpty());
        drag(300, 450); // 150 s back: inside the first file
        assertEquals(1, ruler.getWorkMode());
        assertEquals(Arrays.asList("mode1"), events);
        assertEquals("/DCIM/2/" + T0 + ".MOV", ruler.findSelectedFile(ruler.getCurrentTimeMs()).getPath());
        assertNull(ruler.findSelectedFile(T0 + 60_000)); // the end is outside
    }
}
