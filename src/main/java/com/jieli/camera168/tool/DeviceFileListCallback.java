// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.tool;

import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.model.JL_Error;

import java.util.List;

public abstract class DeviceFileListCallback {
    public abstract void onVideoFileList(List<FileInfo> list);
    public void onFirstUpdate() { }
    public void onError(JL_Error error) { }
}
