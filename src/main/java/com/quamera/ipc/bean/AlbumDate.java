/*
 * A plain holder for one day of the local album, with flags for whether the day is shown and
 * whether it is selected.
 */
package com.quamera.ipc.bean;

import java.util.ArrayList;

/**
 * One day of the local album: the day key (yyyyMMdd) and its pictures or videos.
 */
public class AlbumDate {

    private String date;
    /**
     * Starts empty rather than null, so items can be added without calling setAlbumItems.
     */
    private ArrayList<AlbumItem> albumItems = new ArrayList<AlbumItem>();
    private boolean is_show;
    /**
     * Public as well as reachable through is_select and setIs_select; both paths touch the same
     * field.
     */
    public boolean is_select;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<AlbumItem> getAlbumItems() {
        return albumItems;
    }

    public void setAlbumItems(ArrayList<AlbumItem> albumItems) {
        this.albumItems = albumItems;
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
