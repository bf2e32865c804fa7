/*
 * Stores and reads FileItem listings per device in the sdcard_file table, opened through
 * TableDownloadFileInfoUtil.DbHelper so both tables live in one database. Each method opens the
 * helper, does its work and closes it. insert only appends rows, so replacing a listing means
 * calling delete first, and delete clears every device's listing.
 */
package com.quamera.ipc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrenor.sdk.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite cache of the devices' SD-card file listings, so a listing is read from the camera once.
 */
public class TableSDCardFileInfoUtil {

    private static final String TABLE = "sdcard_file";
    private TableDownloadFileInfoUtil.DbHelper helper;

    public TableSDCardFileInfoUtil(Context context) {
        helper = new TableDownloadFileInfoUtil.DbHelper(context);
    }

    /** Clears the cached listings of all devices. */
    public void delete() {
        helper.getWritableDatabase().delete(TABLE, null, null);
        helper.close();
    }

    /** The cached listing of a device, in the order it was stored; empty when there is none. */
    public List<FileItem> query(String deviceId) {
        List<FileItem> items = new ArrayList<FileItem>();
        // Ordering by rowid returns rows in insertion order, which matches the array order given
        // to insert.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"filename", "filesize", "full_filename", "filetype"},
                "device_id = ?", new String[]{deviceId}, null, null, "rowid");
        while (cursor.moveToNext()) {
            // The column order in the query fixes the cursor indexes 0 to 3 used below.
            FileItem item = new FileItem();
            item.filename = cursor.getString(0);
            item.filesize = cursor.getLong(1);
            item.full_filename = cursor.getString(2);
            item.filetype = cursor.getInt(3);
            items.add(item);
        }
        cursor.close();
        helper.close();
        return items;
    }

    /** Stores a device's listing; empty slots of the array are skipped. */
    public void insert(FileItem[] items, String deviceId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction for the whole listing, so the inserts commit together and none is kept
        // if one throws.
        db.beginTransaction();
        try {
            for (FileItem item : items) {
                if (item == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("device_id", deviceId);
                values.put("filename", item.filename);
                values.put("filesize", item.filesize);
                values.put("full_filename", item.full_filename);
                values.put("filetype", item.filetype);
                db.insert(TABLE, null, values);
            }
            // Without this mark, endTransaction would roll back every insert.
            db.setTransactionSuccessful();
        } finally {
            // In finally, so the transaction is ended and the helper closed even when an insert
            // throws.
            db.endTransaction();
            helper.close();
        }
    }
}
