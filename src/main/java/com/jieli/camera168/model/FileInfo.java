/*
 * Describes one recording on the card and turns its text start time into epoch milliseconds, from
 * which its end time and the times of its thumbnails are derived. clone gives a field-by-field
 * copy that callers change to describe a clip, setting offset and duration. Equality counts path,
 * offset and duration, so two clips of one file differ, while hashCode still groups them by path.
 */
package com.jieli.camera168.model;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One file on the camera's card (or a clip of one): path, start time (createTime, yyyyMMddHHmmss),
 * duration and offset in seconds, video size and rate, codec type (1 = JPEG frames), camera type.
 */
public class FileInfo implements Cloneable {
    private String path;
    private String name;
    private String createTime;
    /**
     * Defaults for an info built without these values: camera type "1", type 1, a video.
     */
    private String cameraType = "1";
    private int duration;
    private int offset;
    private int width;
    private int height;
    private int rate;
    private int type = 1;
    private int thumbType;
    private boolean video = true;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getCameraType() { return cameraType; }
    public void setCameraType(String cameraType) { this.cameraType = cameraType; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getRate() { return rate; }
    public void setRate(int rate) { this.rate = rate; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getThumbType() { return thumbType; }
    public void setThumbType(int thumbType) { this.thumbType = thumbType; }
    public boolean isVideo() { return video; }
    public void setVideo(boolean video) { this.video = video; }

    /** Start time in ms from createTime, -1 if it is not set or bad. */
    public long getStartTime() {
        if (createTime == null) return -1;
        try {
            // A new format per call keeps this usable from the worker threads that call it, since
            // SimpleDateFormat keeps state while parsing; the time is read in the device's default
            // time zone.
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(createTime).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public long getEndTime() {
        // The duration is widened to long before multiplying, so large durations cannot overflow
        // int; an unknown start gives -1 plus the duration, so callers check getStartTime first.
        // E.g. a 60 s file starting at 1,000,000 ms ends at 1,060,000 ms.
        return getStartTime() + duration * 1000L;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies each field; all are Strings, ints or a boolean, so changing the
            // copy's fields never alters the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileInfo)) return false;
        FileInfo f = (FileInfo) o;
        // Equal means same path, offset and duration, so clips cut from one file at different
        // seconds are distinct.
        return path != null && path.equals(f.path) && offset == f.offset && duration == f.duration;
    }

    @Override
    public int hashCode() {
        // Hashes the path only, which agrees with equals because equal infos share a path; clips
        // of one file land in the same bucket.
        return path == null ? 0 : path.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "FileInfo{" + path + ", " + createTime + ", offset=" + offset + ", duration=" + duration + "}";
    }
}
