/*
 * Holds a local album file's path, name and time strings along with show and select flags, and
 * works out a video's length lazily from the file.
 */
package com.quamera.ipc.bean;

import android.media.MediaMetadataRetriever;

import com.quamera.ipc.util.Utils;

import java.io.IOException;

/**
 * One picture or video file of the local album.
 */
public class AlbumItem {

    private String time;
    private String path;
    private String file_name;
    private String timeLeng;
    private boolean is_show;
    private boolean is_select;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    // Length of the video file as mm:ss, read from the file once; empty when it cannot be read.
    public String getTimeLeng() {
        // null means not read yet; the field is set to empty first, so a failed read is not
        // retried on every call.
        if (timeLeng == null) {
            timeLeng = "";
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // A bad path or a non-numeric duration throws a RuntimeException, which is caught
                // below and leaves the length empty.
                retriever.setDataSource(path);
                // The duration comes as milliseconds in text, e.g. "125400" becomes 125 seconds
                // before formatting.
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (ms != null) {
                    timeLeng = Utils.formatTimes((int) (Long.parseLong(ms) / 1000));
                }
            } catch (RuntimeException e) {
            } finally {
                try {
                    // Released in every case to free the retriever; the IOException that release
                    // declares is ignored.
                    retriever.release();
                } catch (IOException e) {
                }
            }
        }
        return timeLeng;
    }

    public boolean is_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    public boolean is_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }
}
