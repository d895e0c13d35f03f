// SKELETON by cam-core (compile only); cam-files owns this file. Replacement of the camera SDK (com.jieli.lib.dv.control).
package com.jieli.lib.dv.control.model;

public class MediaInfo {
    private int width, height, frameRate, sampleRate, duration;
    private String path;

    public void setWidth(int w) { width = w; }
    public void setHeight(int h) { height = h; }
    public void setFrameRate(int r) { frameRate = r; }
    public int getFrameRate() { return frameRate; }
    public int getSampleRate() { return sampleRate; }
    public void setPath(String p) { path = p; }
    public String getPath() { return path; }
    public void setDuration(int d) { duration = d; }
}
