package com.jieli.camera168.util;

import android.content.Context;

import com.jieli.camera168.MainApplication;
import com.jieli.camera168.model.FileInfo;

import java.io.File;

/** The app's folders for downloads and recordings, download names and file deletion. */
public class FileUtil {

    /** A folder under the app's external files dir (its files dir when there is no external storage). */
    public static String getAppDir(String name) {
        Context context = MainApplication.getApplication();
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        File dir = new File(base, name);
        if (!dir.exists() && !dir.mkdirs()) JL_Log.w("FileUtil", "cannot make " + dir);
        return dir.getAbsolutePath();
    }

    /** The downloaded clip's name, from its start time (createTime, yyyyMMddHHmmss). */
    public static String getDownloadFilename(FileInfo info) {
        return "VID_" + info.getCreateTime() + ".mov";
    }

    /** Deletes a file or a folder with its content. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteFile(child);
        return file.delete();
    }
}
