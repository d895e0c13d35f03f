// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.thread;

import com.jieli.camera168.model.FileInfo;
import com.jieli.lib.dv.control.model.MediaInfo;

public class RequestVideoThumb extends Thread {
    public interface OnRequestThumbListener {
        void onThumbCallback(byte[] thumbData, FileInfo fileInfo, MediaInfo mediaInfo);

        void onThreadStatus(int status);
    }

    public void setOnRequestThumbListener(OnRequestThumbListener l) { }
    public void putTaskInfo(FileInfo info) { }
    public void clearTask() { }
    public void stopThread() { }
}
