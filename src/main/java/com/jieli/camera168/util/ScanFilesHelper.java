/*
 * Asks the system media scanner, through one shared instance, to index a single file path. A null
 * path is ignored, and no completion callback is passed.
 */
package com.jieli.camera168.util;

import android.media.MediaScannerConnection;

import com.jieli.camera168.MainApplication;

/** Tells the media store about a new file. */
public class ScanFilesHelper {
    private static final ScanFilesHelper INSTANCE = new ScanFilesHelper();

    public static ScanFilesHelper getInstance() {
        return INSTANCE;
    }

    public void scanFiles(String path) {
        if (path != null) MediaScannerConnection.scanFile(MainApplication.getApplication(), new String[]{path}, null, null);
    }
}
