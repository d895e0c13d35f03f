// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.tool;

public class MovConvertMp4Helper {
    private static MovConvertMp4Helper sInstance;

    public static synchronized MovConvertMp4Helper getInstance() {
        if (sInstance == null) sInstance = new MovConvertMp4Helper();
        return sInstance;
    }

    public void movConvertMp4(String movPath, int duration, String mp4Path, IProgressListener l) { }
}
