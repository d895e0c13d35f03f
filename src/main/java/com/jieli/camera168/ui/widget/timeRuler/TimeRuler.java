/*
 * Maps time to x around a fixed middle cursor: msPerPx divides the visible span by the width, and
 * xOf places any time relative to currentMs. A touch moves either currentMs (dragging 0) or, in
 * cut mode, one cut handle (1 or 2). A second pointer turns the gesture into a pinch, handled by
 * the ScaleGestureDetector, which changes spanMs. Time bounds come from initTimeRulerRange and
 * video files from setFileInfoList; every change invalidates the view so that onDraw repaints the
 * bars, ticks, cut range and cursor.
 */
package com.jieli.camera168.ui.widget.timeRuler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jieli.camera168.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal time ruler: the cursor (current time) stays in the middle, a drag moves the time, a pinch zooms.
 * Work modes: 0 real time, 1 browse, 2 cut. In real time a drag that ends on a recorded file switches to
 * browse; in cut mode the two handles of the cut range can be dragged. Mode changes are reported through
 * OnTimeRulerScaleListener.onRulerWorkModeChange, the cut range then through OnCutValueListener.
 */
public class TimeRuler extends View {
    public static final int MODE_REAL_TIME = 0, MODE_PLAYBACK = 1, MODE_CUT_VIDEO = 2;
    /** Standard scale: ten minutes across the ruler. */
    static final long STANDARD_SPAN_MS = 10 * 60 * 1000L;
    /**
     * A fresh cut range is ten seconds long when its file allows it; handle drags never make it
     * shorter than one second.
     */
    static final long DEFAULT_CUT_MS = 10 * 1000L, MIN_CUT_MS = 1000L;
    /**
     * A touch-down within this many pixels of either handle grabs that handle instead of the
     * ruler.
     */
    private static final float HANDLE_TOUCH_PX = 40;

    public interface OnTimeRulerMoveListener {
        void onRulerMove(long startTimeMs, long timeMs, long endTimeMs);

        void onRulerMoveFinish(long startTimeMs, long timeMs, long endTimeMs);
    }

    public interface OnTimeRulerScaleListener {
        void onRulerScale(long startTimeMs, long timeMs, long endTimeMs);

        void onRulerScaleFinish(long startTimeMs, long timeMs, long endTimeMs);

        void onRulerWorkModeChange(int workMode);
    }

    public interface OnCutValueListener {
        void onCutValueChange(long cutLeftTime, long cutCenterTime, long cutRightTime);

        void onCutValueChangeFinish(long cutLeftTime, long cutCenterTime, long cutRightTime);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final List<FileInfo> files = new ArrayList<>();
    private OnTimeRulerMoveListener moveListener;
    private OnTimeRulerScaleListener scaleListener;
    private OnCutValueListener cutListener;
    /**
     * endMs starts at Long.MAX_VALUE, so before initTimeRulerRange only startMs (0) bounds the
     * cursor.
     */
    private long startMs, endMs = Long.MAX_VALUE, currentMs;
    /**
     * Both are 0 outside cut mode, and getCutCenterTimeMs relies on that.
     */
    private long cutLeftMs, cutRightMs;
    /**
     * The visible time across the whole width, in ms; only scale and resetToStandardWidth change
     * it.
     */
    private float spanMs = STANDARD_SPAN_MS;
    private int workMode;
    private float lastX;
    private int dragging; // 0 ruler, 1 left handle, 2 right handle, -1 none
    /**
     * Set by a second pointer and kept until the next touch-down, so the rest of that gesture
     * neither moves the ruler nor reports a finish.
     */
    private boolean scaling;

    public TimeRuler(Context context) {
        this(context, null);
    }

    public TimeRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling happens before the report, so listeners get the new left and right
                // edges.
                scale(detector.getScaleFactor());
                if (scaleListener != null) scaleListener.onRulerScale(getLeftTimeMs(), currentMs, getRightTimeMs());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaleListener != null) scaleListener.onRulerScaleFinish(getLeftTimeMs(), currentMs, getRightTimeMs());
            }
        });
    }

    public void setOnTimeRulerMoveListener(OnTimeRulerMoveListener l) { moveListener = l; }
    public void setOnTimeRulerScaleListener(OnTimeRulerScaleListener l) { scaleListener = l; }
    public void setOnCutValueListener(OnCutValueListener l) { cutListener = l; }

    public void initTimeRulerRange(long startMs, long endMs, long currentMs) {
        this.startMs = startMs;
        this.endMs = endMs;
        // The bounds are stored first so that the clamp in setCurrentTimeMs uses the new range.
        setCurrentTimeMs(currentMs);
    }

    public long getCurrentTimeMs() { return currentMs; }

    public void setCurrentTimeMs(long timeMs) {
        // Clamped into [startMs, endMs]; for example, with a range of 1000..5000, a time of 7000
        // becomes 5000.
        currentMs = Math.max(startMs, Math.min(endMs, timeMs));
        invalidate();
    }

    public long getCutLeftTimeMs() { return cutLeftMs; }
    public long getCutRightTimeMs() { return cutRightMs; }
    /** The middle of the cut range (0 outside cut mode). */
    public long getCutCenterTimeMs() { return cutLeftMs == 0 ? 0 : (cutLeftMs + cutRightMs) / 2; }

    public void updateCutVideoRange(long left, long center, long right) {
        cutLeftMs = left;
        cutRightMs = right;
        invalidate();
    }

    public void resetToStandardWidth() {
        spanMs = STANDARD_SPAN_MS;
        invalidate();
    }

    /** Scales the visible span by 1/factor, between one minute and one day. */
    void scale(float factor) {
        // Example: a span of 600000 ms and a pinch factor of 2 give 300000 ms; the result is kept
        // within 60000..86400000 ms.
        spanMs = Math.max(60 * 1000f, Math.min(24 * 3600 * 1000f, spanMs / factor));
        invalidate();
    }

    /**
     * Half the span lies on each side of the cursor; these edges can fall outside startMs..endMs.
     */
    public long getLeftTimeMs() { return currentMs - (long) (spanMs / 2); }
    public long getRightTimeMs() { return currentMs + (long) (spanMs / 2); }

    /** The video files to mark; null clears them. */
    public void setFileInfoList(List<FileInfo> list, boolean isRealTime) {
        files.clear();
        if (list != null) {
            // Only video files with a positive start time are marked; null entries are skipped.
            for (FileInfo f : list) if (f != null && f.isVideo() && f.getStartTime() > 0) files.add(f);
        }
        invalidate();
    }


    /** The marked file that covers the time, or null. */
    public FileInfo findSelectedFile(long timeMs) {
        // Uses half-open [start, end), so a time equal to a file's end misses that file; when
        // files overlap, the first in list order wins.
        for (FileInfo f : files) if (timeMs >= f.getStartTime() && timeMs < f.getEndTime()) return f;
        return null;
    }

    /** Moves the cursor to the time and switches the mode; in cut mode already, the range moves there. */
    public void changeWorkMode(int mode, long timeMs) {
        setCurrentTimeMs(timeMs);
        // Already in cut mode: the range reopens at the new cursor and only the cut listener is
        // told; no mode change is reported.
        if (mode == MODE_CUT_VIDEO && workMode == MODE_CUT_VIDEO) {
            openCutRange();
            if (cutListener != null) cutListener.onCutValueChangeFinish(cutLeftMs, getCutCenterTimeMs(), cutRightMs);
        } else {
            changeWorkMode(mode);
        }
    }

    /** Switches the mode and reports it; cut mode opens a range on the file at (or else before) the cursor. */
    public void changeWorkMode(int mode) {
        // The same mode, or a value outside 0..2, changes nothing and reports nothing.
        if (mode == workMode || mode < MODE_REAL_TIME || mode > MODE_CUT_VIDEO) return;
        workMode = mode;
        if (mode == MODE_CUT_VIDEO) {
            openCutRange();
        } else {
            cutLeftMs = cutRightMs = 0;
        }
        invalidate();
        // The mode is reported before the cut range, so the listener sees cut mode first.
        if (scaleListener != null) scaleListener.onRulerWorkModeChange(mode);
        if (mode == MODE_CUT_VIDEO && cutListener != null) {
            cutListener.onCutValueChangeFinish(cutLeftMs, getCutCenterTimeMs(), cutRightMs);
        }
    }

    /** A range of DEFAULT_CUT_MS around the cursor, inside the file at the cursor (or the last one before it). */
    private void openCutRange() {
        FileInfo file = findSelectedFile(currentMs);
        if (file == null) {
            // With no file at the cursor, this takes the file that ends latest at or before the
            // cursor and puts the cursor just inside that file's end.
            for (FileInfo f : files) if (f.getEndTime() <= currentMs && (file == null || f.getEndTime() > file.getEndTime())) file = f;
            // This sets currentMs directly, without the startMs..endMs clamp.
            if (file != null) currentMs = file.getEndTime() - 1;
        }
        // Without any such file, the range is bounded by startMs and the cursor.
        long lo = file != null ? file.getStartTime() : startMs, hi = file != null ? file.getEndTime() : currentMs;
        cutLeftMs = Math.max(lo, currentMs - DEFAULT_CUT_MS / 2);
        cutRightMs = Math.min(hi, cutLeftMs + DEFAULT_CUT_MS);
        // Pulls the left edge back when the right edge was clipped. For a file 100000..200000 with
        // the cursor at 198000: left is 193000, right is min(200000, 203000) = 200000, then left
        // becomes max(100000, min(193000, 190000)) = 190000, a full ten seconds.
        cutLeftMs = Math.max(lo, Math.min(cutLeftMs, cutRightMs - DEFAULT_CUT_MS));
        invalidate();
    }

    private float msPerPx() {
        // The width counts as at least one pixel, so an unmeasured view does not divide by zero;
        // for example, 600000 ms over 1200 px is 500 ms per px.
        return spanMs / Math.max(1, getWidth());
    }

    private float xOf(long timeMs) {
        // Example: at 500 ms per px and a width of 1200, a time 10000 ms after the cursor lands at
        // 600 + 20 = 620.
        return getWidth() / 2f + (timeMs - currentMs) / msPerPx();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so pinches are seen even though this switch
        // consumes the event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                scaling = false;
                dragging = 0;
                float xl = xOf(cutLeftMs), xr = xOf(cutRightMs);
                // Handles count only in cut mode; outside it both cut times are 0, and their
                // positions are ignored.
                if (workMode == MODE_CUT_VIDEO && Math.min(Math.abs(lastX - xl), Math.abs(lastX - xr)) < HANDLE_TOUCH_PX) {
                    dragging = lastX < (xl + xr) / 2 ? 1 : 2; // the nearer handle
                }
                // Keeps parent scroll containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                scaling = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Multi-touch moves belong to the scale detector.
                if (scaling || event.getPointerCount() > 1) return true;
                // Pixels are converted to ms, and the cast drops any fraction of a ms per event.
                long delta = (long) ((event.getX() - lastX) * msPerPx());
                lastX = event.getX();
                if (dragging == 0) {
                    // Subtracted, so the content follows the finger: dragging right by 10 px at
                    // 500 ms per px shows earlier time and moves the cursor back by 5000 ms.
                    setCurrentTimeMs(currentMs - delta);
                    if (moveListener != null) moveListener.onRulerMove(getLeftTimeMs(), currentMs, getRightTimeMs());
                } else {
                    moveHandle(delta);
                    if (cutListener != null) cutListener.onCutValueChange(cutLeftMs, getCutCenterTimeMs(), cutRightMs);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scaling) return true;
                if (dragging == 0) {
                    // A real-time drag that ends over a marked file switches to browse mode before
                    // the finish report.
                    if (workMode == MODE_REAL_TIME && findSelectedFile(currentMs) != null) changeWorkMode(MODE_PLAYBACK);
                    if (moveListener != null) moveListener.onRulerMoveFinish(getLeftTimeMs(), currentMs, getRightTimeMs());
                } else if (cutListener != null) {
                    cutListener.onCutValueChangeFinish(cutLeftMs, getCutCenterTimeMs(), cutRightMs);
                }
                // -1 means no drag is in progress until the next touch-down.
                dragging = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the dragged handle, keeping the range at least MIN_CUT_MS long and inside the ruler's range. */
    private void moveHandle(long delta) {
        if (dragging == 1) {
            // The left handle stays between startMs and one second before the right handle; for
            // example, left 15000, right 20000 and delta +8000 give min(19000, 23000) = 19000.
            cutLeftMs = Math.max(startMs, Math.min(cutRightMs - MIN_CUT_MS, cutLeftMs + delta));
        } else {
            // The right handle mirrors this: at least one second after the left handle and no
            // later than endMs.
            cutRightMs = Math.min(endMs, Math.max(cutLeftMs + MIN_CUT_MS, cutRightMs + delta));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawColor(Color.rgb(0x22, 0x22, 0x22));
        paint.setColor(Color.rgb(0x3D, 0x8B, 0xD9));
        for (FileInfo f : files) {
            // File bars fill the middle band of the height and are clipped to the view's width.
            canvas.drawRect(Math.max(0, xOf(f.getStartTime())), h * 0.35f, Math.min(w, xOf(f.getEndTime())), h * 0.65f, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        // The tick step depends on the span: hourly above two hours, every ten minutes above
        // twenty minutes, otherwise every minute; the standard ten-minute span gives minute ticks.
        long step = spanMs > 2 * 3600 * 1000f ? 3600 * 1000L : spanMs > 20 * 60 * 1000f ? 10 * 60 * 1000L : 60 * 1000L;
        // Starts at the left edge rounded down to a multiple of step, so ticks fall on whole
        // units.
        for (long t = getLeftTimeMs() / step * step; t <= getRightTimeMs(); t += step) {
            float x = xOf(t);
            canvas.drawLine(x, 0, x, h * 0.25f, paint);
        }
        if (workMode == MODE_CUT_VIDEO) {
            paint.setColor(Color.argb(0x80, 0xFF, 0x8C, 0x00));
            canvas.drawRect(xOf(cutLeftMs), 0, xOf(cutRightMs), h, paint);
            paint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
            // Each handle is a 6 px bar just outside its edge of the range.
            canvas.drawRect(xOf(cutLeftMs) - 6, 0, xOf(cutLeftMs), h, paint);
            canvas.drawRect(xOf(cutRightMs), 0, xOf(cutRightMs) + 6, h, paint);
        }
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
        // Drawn last, so the middle cursor stays on top of the bars, ticks and range.
        canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
    }
}
