package com.pelberix.bsjwifi.data.beans;

/** SKELETON (bsj-player owns it): a local file. */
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
