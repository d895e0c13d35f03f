/* Replacement of the camera library com.jieli.lib.dv.control (model.MediaInfo): the media description a stream reports. */
package com.jieli.lib.dv.control.model;

public class MediaInfo {
    private String path;
    private int width;
    private int height;
    private int frameRate;
    private int sampleRate;
    private int duration;
    private long startTime;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getFrameRate() { return frameRate; }
    public void setFrameRate(int frameRate) { this.frameRate = frameRate; }
    public int getSampleRate() { return sampleRate; }
    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    /** Epoch ms of the first frame sent. */
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }

    @Override
    public String toString() {
        return "MediaInfo{" + path + ", " + width + "x" + height + ", fps=" + frameRate + ", duration=" + duration + "}";
    }
}
