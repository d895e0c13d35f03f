/*
 * Receives whether a VideoCapture saved its photo or failed.
 */
package com.jieli.camera168.tool;

/**
 * The result of a VideoCapture (called on the thread that gave the frame).
 */
public interface OnVideoCaptureListener {
    void onCompleted();

    void onFailed();
}
