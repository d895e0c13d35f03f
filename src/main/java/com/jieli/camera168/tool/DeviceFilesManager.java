// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.tool;

import com.jieli.camera168.model.FileInfo;

public class DeviceFilesManager {
    private static DeviceFilesManager sInstance;

    public static synchronized DeviceFilesManager getInstance() {
        if (sInstance == null) sInstance = new DeviceFilesManager();
        return sInstance;
    }

    public void registerOnDeviceFileChangeListener(OnDeviceFileChangeListener l) { }
    public void unregisterOnDeviceFileChangeListener(OnDeviceFileChangeListener l) { }
    public void requestDeviceFileList(DeviceFileListCallback cb) { }
    public void parseFileListJson(String json, DeviceFileListCallback cb) { }
    public static String getDownloadPath(FileInfo info) { return null; }
    public static FileInfo findSelectedFile(long timeMs) { return null; }
    public static FileInfo findFindInfo(String path) { return null; }
}
