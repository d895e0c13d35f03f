/*
 * Receives a changed camera file list, together with the file type and one file's info.
 */
package com.jieli.camera168.tool;

import com.jieli.camera168.model.FileInfo;

/** The camera's file list changed: fileJson is the new list. */
public interface OnDeviceFileChangeListener {
    void onFileChange(String fileJson, int fileType, FileInfo info);
}
