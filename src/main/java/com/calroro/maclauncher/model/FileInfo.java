package com.calroro.maclauncher.model;

import java.io.File;
import java.util.Date;

/**
 * A file or folder as the file browser lists and sorts it. Size and date are filled by the
 * caller (setSize, setLastModified), so a listing reads each file once.
 */
public class FileInfo {

    private final File path;
    private final String name;
    private long size;
    private Date lastModified;

    public FileInfo(String absolutePath) {
        path = new File(absolutePath);
        name = path.getName();
    }

    public File getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }
}
