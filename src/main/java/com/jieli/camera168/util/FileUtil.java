// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.util;

import com.jieli.camera168.model.FileInfo;

import java.io.File;

public class FileUtil {
    public static boolean deleteFile(File file) { return false; }
    public static String getDownloadFilename(FileInfo info) { return null; }
}
