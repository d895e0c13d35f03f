/*
 * Measures a file or a whole folder tree and converts the total into the requested unit.
 */
package com.pelberix.bsjwifi.util;

import java.io.File;

public class FileSizeUtil {
    public static boolean fileIs(String path) {
        return new File(path).isFile();
    }

    /**
     * Size of a file, or of all files below a folder, in bytes (1), KB (2), MB (3) or GB (4); 0 when it is missing.
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        double size = sizeOf(new File(path));
        // Each step divides by 1024. Example: type 3 turns 3145728 bytes into 3.0. Types above 4
        // act as 4, and types below 2 return bytes.
        for (int i = 1; i < sizeType && i < 4; i++) {
            size /= 1024;
        }
        return size;
    }

    private static long sizeOf(File f) {
        File[] children = f.listFiles();
        // listFiles is null for a plain file and for a missing path, where length() gives 0.
        // Folders add up their children recursively.
        if (children == null) {
            return f.length();
        }
        long size = 0;
        for (File c : children) {
            size += sizeOf(c);
        }
        return size;
    }
}
