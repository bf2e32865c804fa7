/*
 * Mutable row model for one recording, read and written field by field through plain accessors.
 */
package com.quamera.ipc.util;

/**
 * One recording on a device's SD card, as the file lists show it.
 */
public class VideoEntity {

    private String name;
    /** In KB, as FileItem.filesize. */
    private long size;
    private String filepath;
    /**
     * New entries start with no alarm and not downloaded, with downStatus and downProgress at 0.
     */
    private boolean alarm = false;
    private boolean download = false;
    /** 1 waiting, 2 downloading, 3 downloaded, other values not downloaded. */
    private int downStatus = 0;
    /**
     * Progress of this file's download; DownloadFile reports the same in percent, with -1 while
     * waiting.
     */
    private int downProgress = 0;
    private boolean select = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public int getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(int downStatus) {
        this.downStatus = downStatus;
    }

    public int getDownProgress() {
        return downProgress;
    }

    public void setDownProgress(int downProgress) {
        this.downProgress = downProgress;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
