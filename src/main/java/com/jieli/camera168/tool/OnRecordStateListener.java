/*
 * Receives a VideoRecord's progress from preparing, through a finished file, to stop or error.
 */
package com.jieli.camera168.tool;

/**
 * The states of a VideoRecord.
 */
public interface OnRecordStateListener {
    void onPrepared();

    void onCompletion(String fileName);

    void onStop();

    void onError(String errString);
}
