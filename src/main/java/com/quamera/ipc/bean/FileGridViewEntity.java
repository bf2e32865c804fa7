/*
 * Holds one cell's name, size, two selection flags, local path and download progress, exposed
 * through getters only; nothing in the class sets a field beyond its declared default.
 */
package com.quamera.ipc.bean;

/**
 * One file cell of FileGridViewAdapter (which nothing constructs); only its getters are read.
 */
public class FileGridViewEntity {

    private String filename;
    /** In bytes. */
    private long filesize;
    /**
     * Both flags start false, and the class itself offers no way to change them.
     */
    private boolean selectFlag = false;
    private boolean selectStatus = false;
    private String fileLocalPath;
    private int downloadProgress = 0;

    public String getFilename() {
        return filename;
    }

    public long getFilesize() {
        return filesize;
    }

    public boolean isSelectFlag() {
        return selectFlag;
    }

    public boolean isSelectStatus() {
        return selectStatus;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }
}
