/*
 * Wraps one table of the app's SQLite database. Each call opens the database through DbHelper,
 * runs one query or change, and closes the helper again, so an instance holds no open connection
 * between calls. DbHelper also creates the sdcard_file table that TableSDCardFileInfoUtil uses, so
 * both classes share one database file and one schema version.
 */
package com.quamera.ipc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite table of the device SD-card files already downloaded to the phone, by file name.
 */
public class TableDownloadFileInfoUtil {

    private static final String TABLE = "download_file";
    private DbHelper helper;

    public TableDownloadFileInfoUtil(Context context) {
        helper = new DbHelper(context);
    }

    /** Names of all downloaded files. */
    public ArrayList<String> query() {
        ArrayList<String> names = new ArrayList<String>();
        // No selection and no order, so rows come back in whatever order SQLite stores them.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"filename"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        // Closing after every call means the next call opens the database again.
        helper.close();
        return names;
    }

    public boolean checkFileDownload(String filename) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"filename"}, "filename = ?", new String[]{filename}, null, null, null);
        // filename is the primary key, so at most one row can match.
        boolean found = cursor.moveToFirst();
        cursor.close();
        helper.close();
        return found;
    }

    /** Records a downloaded file; a name already there only gets the new time. */
    public void insert(String filename, String time) {
        ContentValues values = new ContentValues();
        values.put("filename", filename);
        values.put("time", time);
        // Because filename is the primary key, CONFLICT_REPLACE removes the old row and writes
        // this one, so each name appears only once.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        helper.close();
    }

    /** Deletes the rows whose column (a column name of this table) holds value. */
    public void delete(String column, String value) {
        // column is put into the SQL text as given, while value is bound as an argument; for
        // example, delete("filename", "a.mp4") runs filename = ? with a.mp4 bound.
        helper.getWritableDatabase().delete(TABLE, column + " = ?", new String[]{value});
        helper.close();
    }

    /** The app's database: this table and TableSDCardFileInfoUtil's. */
    static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Version 1 with an empty onUpgrade: onCreate runs only when the file is first
            // created, so an edited CREATE statement reaches an existing database only if this
            // version is raised.
            super(context, "tgoov.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS leaves a table that is already there untouched.
            db.execSQL("CREATE TABLE IF NOT EXISTS download_file (filename TEXT PRIMARY KEY, time TEXT)");
            // sdcard_file has no key, so the same file stored twice gives two rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS sdcard_file (device_id TEXT, filename TEXT, filesize INTEGER, full_filename TEXT, filetype INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
