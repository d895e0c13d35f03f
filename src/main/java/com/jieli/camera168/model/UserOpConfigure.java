// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.model;

import java.io.Serializable;

public class UserOpConfigure implements Serializable {
    private int timerMode;
    private long currentTimeMs, cutLeftTimeMs, cutRightTimeMs, cutCenterTimeMs;

    public int getTimerMode() { return timerMode; }
    public void setTimerMode(int m) { timerMode = m; }
    public long getCurrentTimeMs() { return currentTimeMs; }
    public void setCurrentTimeMs(long t) { currentTimeMs = t; }
    public long getCutLeftTimeMs() { return cutLeftTimeMs; }
    public void setCutLeftTimeMs(long t) { cutLeftTimeMs = t; }
    public long getCutRightTimeMs() { return cutRightTimeMs; }
    public void setCutRightTimeMs(long t) { cutRightTimeMs = t; }
    public long getCutCenterTimeMS() { return cutCenterTimeMs; }
    public void setCutCenterTimeMS(long t) { cutCenterTimeMs = t; }
}
