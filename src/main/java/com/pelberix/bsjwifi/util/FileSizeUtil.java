package com.pelberix.bsjwifi.util;

/** SKELETON (bsj-player owns it). */
public class FileSizeUtil {
    public static boolean fileIs(String path) {
        return new java.io.File(path).exists();
    }

    public static double getFileOrFilesSize(String path, int sizeType) {
        return 0;
    }
}
