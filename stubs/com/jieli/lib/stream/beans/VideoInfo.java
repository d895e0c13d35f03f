// Replacement of the dashcam stream library's VideoInfo (com.jieli.lib.stream): one recorded clip of the device.
package com.jieli.lib.stream.beans;

import java.util.Calendar;

public class VideoInfo {
    private final Calendar startTime;
    private final Calendar endTime;
    private final boolean isLocked;

    public VideoInfo(Calendar startTime, Calendar endTime, boolean isLocked) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.isLocked = isLocked;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public boolean getIsLocked() {
        return isLocked;
    }
}
