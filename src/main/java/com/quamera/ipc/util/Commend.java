/*
 * Static, app-wide fields that screens read and write directly. Only devicePreDrawable is
 * synchronised. init fills recordResolutiondatalist and must run before anything reads it by
 * index.
 */
package com.quamera.ipc.util;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared between screens: what the add and Wi-Fi steps hand back to the device list,
 * renamed devices, thumbnails, and the live view's resolutions.
 */
public class Commend {

    /** Set when the Wi-Fi steps brought a device online. */
    public static boolean connetWiFiSuccess = false;
    /** The device just added, for the list to show at its top. */
    public static String addDeviceId;
    public static String addDeviceAlias;
    public static boolean addDeviceConnect = false;
    /** Device id to its new alias, until the list takes them. */
    public static Map<String, String> renameDevice = new HashMap<String, String>();
    /** Ids of the devices on the list. */
    public static List<String> extistDeviceId = new ArrayList<String>();
    /** Device id to its last thumbnail; filled on a worker thread. */
    public static Map<String, Drawable> devicePreDrawable = Collections.synchronizedMap(new HashMap<String, Drawable>());
    public static boolean ipToAp = false;
    public static boolean exitApp = false;
    public static String offLineDevice;
    /** The router a device was just moved to, for its settings screen to show. */
    public static String updateDeviceWiFi;
    /** The live view's resolutions by the device's index 0..6. */
    public static List<GraphicItem> recordResolutiondatalist = new ArrayList<GraphicItem>();

    /**
     * Until this runs the resolution list is empty.
     */
    public static void init() {
        // Cleared first, so a second init rebuilds the list instead of adding seven more items.
        recordResolutiondatalist.clear();
        // Position in this array is the device's resolution index; for example, index 4 is "2K"
        // and index 6 is "4K".
        String[] names = {"HD", "SD", "800*480", "640*480", "2K", "LD", "4K"};
        for (String name : names) {
            // Each item is new, so select starts false and nothing is chosen right after init.
            GraphicItem item = new GraphicItem();
            item.setName(name);
            recordResolutiondatalist.add(item);
        }
    }
}
