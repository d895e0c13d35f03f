// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.tool;

public interface IProgressListener {
    void onStart(String outPath);
    void onProgress(float progress);
    void onStop(String outPath);
    void onError(int code, String message);
}
