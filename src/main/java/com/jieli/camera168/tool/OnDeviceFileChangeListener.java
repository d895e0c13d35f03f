// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.tool;

import com.jieli.camera168.model.FileInfo;

public interface OnDeviceFileChangeListener {
    void onFileChange(String fileJson, int fileType, FileInfo info);
}
