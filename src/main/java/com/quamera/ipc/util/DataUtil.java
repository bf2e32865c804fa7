package com.quamera.ipc.util;

/**
 * Flags shared between screens.
 */
public class DataUtil {
    /** Set when a download ended, so the live screen re-reads which album files are downloaded. */
    public static boolean deviceAlbumNotify = false;
}
