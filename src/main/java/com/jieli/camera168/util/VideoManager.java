/*
 * Finds the camera file that covers a moment through DeviceFilesManager. For a download, it trims
 * that file's record so its duration ends at the requested right edge or at the file's end,
 * whichever comes first.
 */
package com.jieli.camera168.util;

import com.jieli.camera168.model.FileInfo;
import com.jieli.camera168.tool.DeviceFilesManager;

/** Picks the camera's video (and the offset into it) for a time or a time range. */
public class VideoManager {

    /** The file that covers the time, with the offset of that time (s) and the rest of the file as duration. */
    public static FileInfo getSelectedMedia(long timeMs) {
        return DeviceFilesManager.findSelectedFile(timeMs);
    }

    /** The clip from left to right (cut at the end of the file that covers left), or null. */
    public static FileInfo getDownloadFileInfo(long leftMs, long rightMs) {
        FileInfo info = DeviceFilesManager.findSelectedFile(leftMs);
        // The file lookup happens before the range check, but an empty or reversed range still
        // returns null.
        if (info == null || rightMs <= leftMs) return null;
        // Example: start S, offset 30, duration 120 gives a clip start of S+30000 and a file end
        // of S+150000. A right edge of S+100500 leaves 70500 ms, which rounds up to 71 s and is
        // never under 1. The duration is changed on the returned object itself.
        long clipStart = info.getStartTime() + info.getOffset() * 1000L;
        long end = Math.min(rightMs, info.getStartTime() + (info.getOffset() + info.getDuration()) * 1000L);
        info.setDuration((int) Math.max(1, (end - clipStart + 999) / 1000));
        return info;
    }
}
