// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.ui.widget.timeRuler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jieli.camera168.model.FileInfo;

import java.util.List;

public class TimeRuler extends View {
    private long current, left, center, right;
    private OnTimeRulerScaleListener mScale;

    public TimeRuler(Context c) { super(c); }
    public TimeRuler(Context c, AttributeSet a) { super(c, a); }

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
        void onCutValueChange(long left, long center, long right);
        void onCutValueChangeFinish(long left, long center, long right);
    }

    public void initTimeRulerRange(long start, long end, long cur) { current = cur; }
    public void setOnTimeRulerMoveListener(OnTimeRulerMoveListener l) { }
    public void setOnTimeRulerScaleListener(OnTimeRulerScaleListener l) { mScale = l; }
    public void setOnCutValueListener(OnCutValueListener l) { }
    public void resetToStandardWidth() { }
    public void setCurrentTimeMs(long t) { current = t; }
    public long getCurrentTimeMs() { return current; }
    public void changeWorkMode(int mode) { if (mScale != null) mScale.onRulerWorkModeChange(mode); }
    public void changeWorkMode(int mode, long timeMs) { current = timeMs; changeWorkMode(mode); }
    public void updateCutVideoRange(long l, long c, long r) { left = l; center = c; right = r; }
    public long getCutLeftTimeMs() { return left; }
    public long getCutCenterTimeMs() { return center; }
    public long getCutRightTimeMs() { return right; }
    public void setFileInfoList(List<FileInfo> list, boolean realTime) { }
    public FileInfo findSelectedFile(long timeMs) { return null; }
}
