/*
 * Process-wide singleton queue guarded by its own lock. addDownload adds a request unless it is
 * already running or waiting, and startNext moves the head of the waiting list into current and
 * calls the SDK on a new thread. downloadDone or removeDownloadNext clears current so the next
 * file can start. A file is identified by both name and device id, so the same name on two devices
 * is queued twice. Every started download must be reported as ended, or the queue waits behind
 * current for good.
 */
package com.quamera.ipc.util;

import com.velrenor.sdk.DoyogAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's queue of SD-card downloads: one file at a time goes through the SDK, the others wait.
 * The SDK saves the file as Utils.LOCAL_DATA_PATH + filename and reports it to the screen in front,
 * which calls downloadDone when it ends.
 */
public class DownloadManager {

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static DownloadManager instance;
    /** The file downloading now, or null. */
    private String[] current;
    /** Waiting files, each {filename, devId}. */
    private List<String[]> waiting = new ArrayList<String[]>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void addDownload(String filename, String devId) {
        // Duplicate requests are ignored, so asking for the same file twice queues it once.
        if (isCurrent(filename, devId) || indexOfWaiting(filename, devId) != -1) {
            return;
        }
        waiting.add(new String[]{filename, devId});
        // Starts the file at once when nothing is running; otherwise it waits its turn.
        startNext();
    }

    /** Drops a file that waits and has not started. */
    public synchronized void removeDownload(String filename, String devId) {
        // The running file is no longer in waiting, so this leaves it alone; removeDownloadNext
        // handles that case.
        int index = indexOfWaiting(filename, devId);
        if (index != -1) {
            waiting.remove(index);
        }
    }

    /** The running file was stopped through the SDK: forget it and start the next. */
    public synchronized void removeDownloadNext(String filename, String devId) {
        // A call for any file other than the running one does nothing, so a late report cannot
        // start a second download.
        if (isCurrent(filename, devId)) {
            current = null;
            startNext();
        }
    }

    /** The running file finished or stopped: start the next. */
    public synchronized void downloadDone(String filename, String devId) {
        if (isCurrent(filename, devId)) {
            current = null;
            // Set only when the running file really ends, not when it is removed through
            // removeDownloadNext.
            DataUtil.deviceAlbumNotify = true;
            startNext();
        }
    }

    /** Names of the files downloading or waiting. */
    public synchronized ArrayList<String> getIngFilename() {
        // A new list on every call, with the running file first and then the waiting ones in queue
        // order.
        ArrayList<String> names = new ArrayList<String>();
        if (current != null) {
            names.add(current[0]);
        }
        for (String[] file : waiting) {
            names.add(file[0]);
        }
        return names;
    }

    private boolean isCurrent(String filename, String devId) {
        return current != null && current[0].equals(filename) && current[1].equals(devId);
    }

    private int indexOfWaiting(String filename, String devId) {
        for (int i = 0; i < waiting.size(); i++) {
            if (waiting.get(i)[0].equals(filename) && waiting.get(i)[1].equals(devId)) {
                return i;
            }
        }
        return -1;
    }

    /** The SDK call runs on its own thread, as callers may be on the UI thread. */
    private void startNext() {
        // Keeps the rule that at most one download runs at a time.
        if (current != null || waiting.isEmpty()) {
            return;
        }
        // current is set before the thread starts, so other calls already see this file as
        // running.
        final String[] file = waiting.remove(0);
        current = file;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any result other than 1 is treated as an immediate end: downloadDone clears
                // current, sets the album flag and moves on. That callback takes the lock, so it
                // waits until the caller has released it.
                if (DoyogAPI.getInstance().DoyogLibDownloadFile(file[1], file[0]) != 1) {
                    downloadDone(file[0], file[1]);
                }
            }
        }).start();
    }
}
