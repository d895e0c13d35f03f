// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.model;

public class FileInfo implements Cloneable {
    private String path, name, createTime;
    private int duration, offset, width, height, rate, type, thumbType;

    @Override
    public FileInfo clone() {
        try {
            return (FileInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getName() { return name; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String t) { createTime = t; }
    public int getDuration() { return duration; }
    public void setDuration(int d) { duration = d; }
    public int getOffset() { return offset; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getRate() { return rate; }
    public int getType() { return type; }
    public void setCameraType(String t) { }
    public int getThumbType() { return thumbType; }
    public void setThumbType(int t) { thumbType = t; }
}
