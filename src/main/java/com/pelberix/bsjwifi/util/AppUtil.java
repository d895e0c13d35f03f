package com.pelberix.bsjwifi.util;

import com.pelberix.bsjwifi.data.beans.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SKELETON (bsj-player owns it): the files of a local folder, by name. */
public class AppUtil {
    public static List<FileInfo> getLocalFileInfo(String dirPath) {
        List<FileInfo> list = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                list.add(new FileInfo(f.getName(), f.getAbsolutePath()));
            }
        }
        return list;
    }
}
