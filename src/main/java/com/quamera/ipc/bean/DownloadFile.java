/*
 * Plain carrier with public fields that callers fill directly; nothing here checks the status or
 * progress ranges.
 */
package com.quamera.ipc.bean;

/**
 * A download state change for one SD-card file, handed to a file list adapter.
 * status: 1 waiting, 2 downloading, 3 downloaded, 4 not downloaded; progress in percent (-1 while waiting).
 */
public class DownloadFile {
    public String filename;
    public int progress;
    public int status;
}
