package com.app.shared.models;

/** A document found on the device: its name, size in thousands of bytes, path and date. */
public class FileEntry {
    public int index, sizeKb;
    public String name, path;
    public long lastModified;

    public FileEntry(int index, String name, int sizeKb, String path, long lastModified) {
        this.index = index;
        this.name = name;
        this.sizeKb = sizeKb;
        this.path = path;
        this.lastModified = lastModified;
    }
}
