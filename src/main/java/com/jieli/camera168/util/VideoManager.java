// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.util;

import com.jieli.camera168.model.FileInfo;

public class VideoManager {
    public static FileInfo getDownloadFileInfo(long leftMs, long rightMs) { return null; }
    public static FileInfo getSelectedMedia(long timeMs) { return null; }
}
