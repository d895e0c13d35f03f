/*
 * Builds download names and deletes files and folders recursively.
 */
package com.jieli.camera168.util;

import com.jieli.camera168.model.FileInfo;

import java.io.File;

/** Download names and file deletion. */
public class FileUtil {

    /** The downloaded clip's name, from its start time (createTime, yyyyMMddHHmmss). */
    public static String getDownloadFilename(FileInfo info) {
        // The name is VID_, then createTime exactly as stored, then .mov.
        return "VID_" + info.getCreateTime() + ".mov";
    }

    /** Deletes a file or a folder with its content. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        // Children are deleted first because a folder must be empty to be deleted; their results
        // are ignored, so only the top-level delete decides the return value.
        if (children != null) for (File child : children) deleteFile(child);
        return file.delete();
    }
}
