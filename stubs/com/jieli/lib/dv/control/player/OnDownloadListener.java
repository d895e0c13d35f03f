/* Replacement of the camera library com.jieli.lib.dv.control (player.OnDownloadListener). */
package com.jieli.lib.dv.control.player;

public interface OnDownloadListener {
    void onStart();

    /** Fraction 0..1 of the download duration. */
    void onProgress(float progress);

    void onReceived(int type, byte[] data);

    void onStop();

    void onError(int code, String message);
}
