/*
 * A serializable holder of a mode number and four times in milliseconds, so the whole set can be
 * passed between components as one object. It checks nothing: the mode value is stored as given,
 * and its meaning lives with the callers that set and read it.
 */
package com.jieli.camera168.model;

import java.io.Serializable;

/** The ruler's work mode and times, handed between the portrait and the landscape screen. */
public class UserOpConfigure implements Serializable {
    private int timerMode;
    private long currentTimeMs;
    private long cutLeftTimeMs;
    private long cutCenterTimeMs;
    private long cutRightTimeMs;

    public int getTimerMode() { return timerMode; }
    public void setTimerMode(int timerMode) { this.timerMode = timerMode; }
    public long getCurrentTimeMs() { return currentTimeMs; }
    public void setCurrentTimeMs(long currentTimeMs) { this.currentTimeMs = currentTimeMs; }
    public long getCutLeftTimeMs() { return cutLeftTimeMs; }
    public void setCutLeftTimeMs(long cutLeftTimeMs) { this.cutLeftTimeMs = cutLeftTimeMs; }
    /**
     * These two accessors spell MS in capitals, unlike the other time accessors, and callers must
     * use them as named.
     */
    public long getCutCenterTimeMS() { return cutCenterTimeMs; }
    public void setCutCenterTimeMS(long cutCenterTimeMs) { this.cutCenterTimeMs = cutCenterTimeMs; }
    public long getCutRightTimeMs() { return cutRightTimeMs; }
    public void setCutRightTimeMs(long cutRightTimeMs) { this.cutRightTimeMs = cutRightTimeMs; }

    @Override
    public String toString() {
        return "UserOpConfigure{mode=" + timerMode + ", current=" + currentTimeMs + ", cut=" + cutLeftTimeMs
                + "/" + cutCenterTimeMs + "/" + cutRightTimeMs + "}";
    }
}
