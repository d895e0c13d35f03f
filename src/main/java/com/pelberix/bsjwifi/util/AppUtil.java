/*
 * Lists the plain files of one folder as FileInfo name and path pairs, sorted newest name first.
 */
package com.pelberix.bsjwifi.util;

import com.pelberix.bsjwifi.data.beans.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppUtil {
    /**
     * The files of a folder, newest name first (the dashcam names its files by date and time); an empty list when
     * the folder is missing. The list may be changed by the caller.
     */
    public static List<FileInfo> getLocalFileInfo(String dirPath) {
        List<FileInfo> list = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return list;
        }
        // File's natural order compares pathnames, and in one folder this means names, so
        // reversing it puts "B.avi" before "A.avi". Subfolders are sorted too but left out below.
        Arrays.sort(files, Collections.reverseOrder());
        for (File f : files) {
            if (f.isFile()) {
                list.add(new FileInfo(f.getName(), f.getAbsolutePath()));
            }
        }
        return list;
    }
}
