// SKELETON by cam-core (compile only); cam-files owns this file. Replacement of the camera SDK (com.jieli.lib.dv.control).
package com.jieli.lib.dv.control.player;

public interface OnProgressListener {
    void onStart();
    void onProgress(int progress);
    void onFinish();
}
