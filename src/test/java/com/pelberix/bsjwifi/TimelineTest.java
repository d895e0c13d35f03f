/*
 * Tests TLView on its own, without an activity. newView lays it out at 1080 by 120, Recorder is
 * handed to draw as the canvas to count clip bands and collect visible labels, and Calls writes
 * listener callbacks down in order. The single test sets two clips and a centre time, draws, then
 * drags, pinches, skips and drags past the earliest clip. After each gesture it idles the main
 * looper so that callbacks posted for later fire.
 */
package com.pelberix.bsjwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.jieli.lib.stream.beans.VideoInfo;
import com.pelberix.bsjwifi.ui.view.TLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The timeline, given clips, is drawn, dragged and zoomed, and reports its times to the listener. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * View width in pixels; all the drag arithmetic rests on it. At 4 hours across, one pixel is
     * 14,400,000 / 1080 ≈ 13,333 ms.
     */
    static final int W = 1080;

    /** Canvas that keeps what the view draws: labels that fall on it, and clip bands as "rect" entries. */
    static class Recorder extends Canvas {
        final List<String> texts = new ArrayList<>();
        int rects;

        Recorder() {
            super(Bitmap.createBitmap(W, 120, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Only labels whose x falls within 0..W are kept, so texts holds the labels that land
            // on screen.
            if (x >= 0 && x <= W) texts.add(text);
        }

        @Override
        public void drawRect(float l, float t, float r, float b, Paint paint) {
            // Every drawRect call counts, so the expected 2 depends on no other drawRect calls
            // during draw.
            rects++;
        }
    }

    /** Listener that writes each callback down, with the time of onValueChangeEnd. */
    static class Calls implements TLView.OnValueChangeListener {
        final List<String> names = new ArrayList<>();
        final List<Long> ends = new ArrayList<>();
        /**
         * Last value from onMiddleTime, as the date and time joined by one space.
         */
        String middle;

        public void onCannotMoving() { }
        public void onLock(boolean sd, boolean type, String id) { }
        public void onValueChangeEnd(Calendar now) { names.add("end"); ends.add(now.getTimeInMillis()); }
        public void onMiddleTime(String date, String time) { middle = date + " " + time; }
        public void onArrivedLeft() { names.add("left"); }
        public void onArrivedRight() { names.add("right"); }
        public void onTouchDown() { names.add("down"); }
        public void onTouchUp() { names.add("up"); }
    }

    static TLView newView() {
        TLView v = new TLView(RuntimeEnvironment.getApplication());
        v.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, W, 120);
        return v;
    }

    /** A touch event of the given pointers (ids and x), action index in the high bits of action. */
    static boolean touch(TLView v, int action, int[] ids, float... xs) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = ids[i];
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xs[i];
            pc[i].y = 60;
        }
        MotionEvent e = MotionEvent.obtain(0, 0, action, ids.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
        boolean handled = v.onTouchEvent(e);
        e.recycle();
        return handled;
    }

    static int pointer(int action, int index) {
        // With ACTION_POINTER_INDEX_SHIFT at 8, ACTION_POINTER_DOWN (5) at index 1 becomes 5 | 1
        // << 8 = 261.
        return action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    static void idle() {
        // Advances the main looper clock by one second, running anything posted with a delay in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    static VideoInfo clip(long start, long end, boolean locked) {
        Calendar s = Calendar.getInstance(), e = Calendar.getInstance();
        s.setTimeInMillis(start);
        e.setTimeInMillis(end);
        return new VideoInfo(s, e, locked);
    }

    @Test
    public void clipsDragZoomAndSkipMoveTheTimeWithCallbacks() {
        long now = System.currentTimeMillis();
        // Three hours in the past, so the whole window and both clips lie before now.
        long t = now - TimeUnit.HOURS.toMillis(3);
        VideoInfo near = clip(t + 200_000, t + 400_000, true);
        VideoInfo far = clip(t - 3_600_000, t - 3_000_000, false);
        TLView v = newView();
        Calls calls = new Calls();
        v.setOnValueChangeListener(calls);
        // far is given before near. near runs from 200 s to 400 s after t, and far from 60 to 50
        // minutes before t.
        v.SetCalStuff(new ArrayList<>(Arrays.asList(far, near)));
        v.setTimeOffset(t);
        assertEquals(t, v.getCurrentTime());

        Recorder canvas = new Recorder();
        v.draw(canvas);
        assertEquals(v.date2DateStr(new Date(t)) + " " + v.date2timeStr(new Date(t)), calls.middle);
        // The window runs from t − 2 h to t + 2 h, so it holds far (t − 60 min) as well as near.
        assertEquals(2, canvas.rects); // both clips lie in the 4-hour window
        assertTrue(canvas.texts.size() >= 4);
        // near starts 350 s after t − 150 s, which is inside grade 8's ten-minute look-ahead.
        assertSame(near, v.getNearestVideoInfo(t - 150_000, false));

        // One finger dragged 108 px to the right shows earlier time: 108 px of 4 hours over 1080 px = 24 min.
        touch(v, MotionEvent.ACTION_DOWN, new int[]{0}, 500);
        touch(v, MotionEvent.ACTION_MOVE, new int[]{0}, 608);
        touch(v, MotionEvent.ACTION_UP, new int[]{0}, 608);
        idle();
        long dragged = v.getCurrentTime();
        // The 2 ms tolerance covers rounding of 108 × 13,333.3 = 1,440,000 ms.
        assertEquals(t - 1_440_000, dragged, 2);
        assertEquals(Arrays.asList("down", "up", "end"), calls.names);
        assertEquals(Long.valueOf(dragged), calls.ends.get(0));

        // Two fingers spread by 60 px: one grade finer (2 hours across), same centre.
        touch(v, MotionEvent.ACTION_DOWN, new int[]{0}, 440);
        // Both finger pairs centre on 540, which is W / 2, so the zoom leaves the centre time
        // where it was; the gap goes from 200 to 260 px.
        touch(v, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), new int[]{0, 1}, 440, 640);
        touch(v, MotionEvent.ACTION_MOVE, new int[]{0, 1}, 410, 670);
        touch(v, pointer(MotionEvent.ACTION_POINTER_UP, 1), new int[]{0, 1}, 410, 670);
        touch(v, MotionEvent.ACTION_MOVE, new int[]{0}, 410); // the finger that stays, not moved: no jump
        touch(v, MotionEvent.ACTION_UP, new int[]{0}, 410);
        idle();
        assertEquals(dragged, v.getCurrentTime(), 1000);
        // grade 9 looks 5 minutes ahead for the nearest clip start, grade 8 looked 10 minutes ahead
        assertSame(near, v.getNearestVideoInfo(t, false));
        // From t − 150 s, near is 350 s ahead, beyond grade 9's 300 s, so nothing is found.
        assertNull(v.getNearestVideoInfo(t - 150_000, false));

        // skipTo a later time re-centres there and reports it once the view has settled.
        calls.names.clear();
        calls.ends.clear();
        // Ten minutes after t; the callbacks were cleared so only what skipTo causes is seen.
        v.skipTo(t + 600_000);
        idle();
        assertEquals(t + 600_000, v.getCurrentTime());
        assertEquals(Arrays.asList("end"), calls.names);
        assertEquals(Long.valueOf(t + 600_000), calls.ends.get(0));

        // Dragging past the earliest clip start holds the centre there and tells the listener.
        touch(v, MotionEvent.ACTION_DOWN, new int[]{0}, 0);
        touch(v, MotionEvent.ACTION_MOVE, new int[]{0}, W);
        touch(v, MotionEvent.ACTION_UP, new int[]{0}, W);
        assertEquals(far.getStartTime().getTimeInMillis(), v.getCurrentTime(), 1);
        assertTrue(calls.names.contains("left"));
    }
}
