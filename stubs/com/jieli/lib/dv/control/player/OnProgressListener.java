/* Replacement of the camera library com.jieli.lib.dv.control (player.OnProgressListener): one onProgress per second of media. */
package com.jieli.lib.dv.control.player;

public interface OnProgressListener {
    void onStart();

    void onProgress(int second);

    void onFinish();
}
