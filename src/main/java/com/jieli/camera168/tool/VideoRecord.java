// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.tool;

import com.jieli.lib.dv.control.model.MediaInfo;

public class VideoRecord {
    public VideoRecord() { }
    public VideoRecord(MediaInfo info) { }
    public void prepare(boolean isLocal, OnRecordStateListener l) { }
    public void prepare(boolean isLocal, String path, OnRecordStateListener l) { }
    public boolean write(int type, byte[] data) { return false; }
    public void close() { }
    public void setFileType(int type) { }
    public String getCurrentFilePath() { return null; }
}
