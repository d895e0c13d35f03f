// SKELETON by cam-core (compile only); cam-files owns this file. Replacement of the camera SDK (com.jieli.lib.dv.control).
package com.jieli.lib.dv.control.player;

public interface OnDownloadListener {
    void onStart();
    void onProgress(float progress);
    void onReceived(int type, byte[] data);
    void onStop();
    void onError(int code, String message);
}
