// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.util;

public class ScanFilesHelper {
    private static ScanFilesHelper sInstance;

    public static synchronized ScanFilesHelper getInstance() {
        if (sInstance == null) sInstance = new ScanFilesHelper();
        return sInstance;
    }

    public void scanFiles(String path) { }
}
