/*
 * Exercises TLView through recorded draws and synthetic touches. checkLabels predicts the tick
 * times at a grade from the STEP and SPAN tables and compares their formatted labels with the
 * texts drawn on a TimelineTest.Recorder. zoom performs a two-finger gesture that moves the view
 * by one grade, and the new-year test walks all thirteen grades in order. The second test checks
 * that a lifted finger is identified by its pointer index, so that the remaining finger does not
 * cause a jump in time.
 */
package com.pelberix.bsjwifi;

import static com.pelberix.bsjwifi.TimelineTest.pointer;
import static com.pelberix.bsjwifi.TimelineTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.pelberix.bsjwifi.ui.view.TLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/** The timeline's rules: tick labels at every zoom level, and fingers read at their own index. */
@RunWith(RobolectricTestRunner.class)
public class BsjPlayerTimelineTest {
    private static final long MIN = 60_000, HOUR = 60 * MIN, DAY = 24 * HOUR;
    /** By grade 1..13: time between major ticks, and time across the whole width. */
    private static final long[] STEP = {0, 14 * DAY, 7 * DAY, 3 * DAY, DAY, 12 * HOUR, 6 * HOUR, 3 * HOUR, HOUR,
            30 * MIN, 10 * MIN, 5 * MIN, MIN, 30_000};
    /**
     * SPAN is always four times STEP, so about four major ticks fit across the width.
     */
    private static final long[] SPAN = {0, 56 * DAY, 28 * DAY, 12 * DAY, 4 * DAY, 2 * DAY, DAY, 12 * HOUR, 4 * HOUR,
            2 * HOUR, 40 * MIN, 20 * MIN, 4 * MIN, 2 * MIN};

    /** One two-finger gesture that spreads (finer) or pinches (coarser) by 60 px: one grade. */
    private static void zoom(TLView v, boolean finer) {
        // When finer is true, the fingers start at 440 and 640 px (200 apart) and each moves 30 px
        // outward, ending 260 apart. Otherwise they start at 100 and 980 px (880 apart) and move
        // 30 px inward to 820, so the distance changes by 60 px either way.
        float a = finer ? 440 : 100, b = finer ? 640 : 980, d = finer ? -30 : 30;
        touch(v, MotionEvent.ACTION_DOWN, new int[]{0}, a);
        touch(v, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), new int[]{0, 1}, a, b);
        touch(v, MotionEvent.ACTION_MOVE, new int[]{0, 1}, a + d, b - d);
        touch(v, pointer(MotionEvent.ACTION_POINTER_UP, 1), new int[]{0, 1}, a + d, b - d);
        touch(v, MotionEvent.ACTION_UP, new int[]{0}, a + d);
    }

    /** The labels drawn at a grade are the dates/times of the ticks inside the window. */
    private static void checkLabels(TLView v, int grade, long centre) {
        v.setTimeOffset(centre);
        TimelineTest.Recorder canvas = new TimelineTest.Recorder();
        v.draw(canvas);
        // The anchor is a time on the tick grid: seconds are always zeroed, minutes for grades up
        // to 11, and hours for grades up to 6. Ticks are the anchor plus whole multiples of STEP.
        Calendar anchor = Calendar.getInstance();
        anchor.setTimeInMillis(centre);
        anchor.set(Calendar.SECOND, 0);
        anchor.set(Calendar.MILLISECOND, 0);
        if (grade <= 11) anchor.set(Calendar.MINUTE, 0);
        if (grade >= 7 && grade <= 11) anchor.add(Calendar.HOUR_OF_DAY, -1); // 3-hourly ticks count from hour-1
        if (grade <= 6) anchor.set(Calendar.HOUR_OF_DAY, 0);
        // The label format is MM/dd up to grade 4, MM/dd HH:mm at 5, HH:mm:ss at 13, and HH:mm
        // otherwise.
        SimpleDateFormat f = new SimpleDateFormat(grade <= 4 ? "MM/dd" : grade == 5 ? "MM/dd HH:mm"
                : grade == 13 ? "HH:mm:ss" : "HH:mm");
        Set<String> must = new HashSet<>(), may = new HashSet<>();
        // A range of ±60 steps easily covers the window, which spans four steps, even when the
        // anchor is up to a day away from the centre.
        for (int k = -60; k <= 60; k++) {
            long tick = anchor.getTimeInMillis() + k * STEP[grade];
            long off = Math.abs(tick - centre);
            // Ticks within 97% of the half-span must be drawn, and nothing beyond 103% may be
            // drawn, which leaves a 3% margin at the edges. At grade 8, for example, the half-span
            // is 2 h, so ticks within 116.4 min must appear and none beyond 123.6 min may.
            if (off < SPAN[grade] / 2 * 0.97) must.add(f.format(tick));
            if (off < SPAN[grade] / 2 * 1.03) may.add(f.format(tick));
        }
        Set<String> drawn = new HashSet<>(canvas.texts);
        assertTrue("grade " + grade + " drew " + drawn + ", ticks " + must, drawn.containsAll(must));
        assertTrue("grade " + grade + " drew " + drawn + ", ticks " + may, may.containsAll(drawn));
    }

    @Test
    public void tickLabelsAtEachZoomLevelAcrossNewYear() {
        // 1 January 00:58:30: the day levels walk back into December, the minute level forward into the next hour.
        Calendar c = Calendar.getInstance();
        // clear zeroes every field, including milliseconds, before the date is set, so the centre
        // lies exactly on a second.
        c.clear();
        c.set(2026, Calendar.JANUARY, 1, 0, 58, 30);
        long centre = c.getTimeInMillis();
        TLView v = TimelineTest.newView();
        // No zoom is made before this check, so the view from newView must start at grade 8; five
        // spreads then reach grade 13, and twelve pinches go down to grade 1.
        checkLabels(v, 8, centre);
        for (int grade = 9; grade <= 13; grade++) {
            zoom(v, true);
            checkLabels(v, grade, centre);
        }
        for (int grade = 12; grade >= 1; grade--) {
            zoom(v, false);
            checkLabels(v, grade, centre);
        }
    }

    @Test
    public void secondFingerIsTakenFromItsOwnIndex() {
        TLView v = TimelineTest.newView();
        // Placing the centre a day in the past keeps any clamp at the current time from altering
        // it.
        long centre = System.currentTimeMillis() - DAY;
        v.setTimeOffset(centre);
        // Finger id 1 is down at 300 px, finger id 0 joins at 700 px (index 1), then finger id 1 lifts.
        touch(v, MotionEvent.ACTION_DOWN, new int[]{1}, 300);
        // Finger id 0 joins at index 1, so id and index differ for both fingers.
        touch(v, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), new int[]{1, 0}, 300, 700);
        // The lift is at index 0, which is finger id 1; the finger left down is id 0 at 700 px.
        touch(v, pointer(MotionEvent.ACTION_POINTER_UP, 0), new int[]{1, 0}, 300, 700);
        // The remaining finger has not moved, so neither has the time.
        touch(v, MotionEvent.ACTION_MOVE, new int[]{0}, 700);
        // The time stays at the centre only if the view follows finger id 0 at its own position;
        // reading the wrong index would make it appear to jump from 300 to 700 px.
        assertEquals(centre, v.getCurrentTime());
    }
}
