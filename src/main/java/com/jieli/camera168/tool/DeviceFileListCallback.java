/*
 * Base for file-list consumers: only onVideoFileList must be written, while onFirstUpdate does
 * nothing and onError just logs the error unless overridden.
 */
package com.jieli.camera168.tool;

import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.model.JL_Error;
import com.jieli.camera168.util.JL_Log;

import java.util.List;

/** Results of a file-list request, on the main thread. */
public abstract class DeviceFileListCallback {
    /** The camera's video files, oldest first. */
    public abstract void onVideoFileList(List<FileInfo> fileInfos);

    /** The first list since the start. */
    public void onFirstUpdate() {
    }

    public void onError(JL_Error error) {
        JL_Log.e("DeviceFileListCallback", "file list failed: " + error);
    }
}
