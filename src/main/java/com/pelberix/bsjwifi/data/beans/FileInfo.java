/*
 * Holds one local file's title and path, fixed at construction. FileFragment filters these by
 * title and passes list positions to the player.
 */
package com.pelberix.bsjwifi.data.beans;

/**
 * One file of the phone's local dashcam folders: its name with extension, and its absolute path.
 */
public class FileInfo {
    private final String title;
    private final String path;

    public FileInfo(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
