/*
 * Receives a conversion's start, percent progress, finish and errors, each with its output path or
 * error code.
 */
package com.jieli.camera168.tool;

/** Progress of a conversion: onProgress in percent (0..100). */
public interface IProgressListener {
    void onStart(String outPath);

    void onProgress(float progress);

    void onStop(String outPath);

    void onError(int errorCode, String errorMessage);
}
