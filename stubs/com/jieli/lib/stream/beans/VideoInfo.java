/* SKELETON (bsj-player owns it): replacement of the JieLi stream library's VideoInfo, a clip on the dashcam. */
package com.jieli.lib.stream.beans;

import java.util.Calendar;

public class VideoInfo {
    public Calendar getStartTime() {
        return null;
    }

    public Calendar getEndTime() {
        return null;
    }

    public boolean getIsLocked() {
        return false;
    }
}
