/*
 * Static Wi-Fi helpers that read from the system WifiManager, always fetched through the
 * application context.
 */
package com.quamera.ipc.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WIFIUtil {

    private static WifiManager getWifiManager(Context context) {
        // Going through the application context means the service is never looked up from an
        // Activity's context.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone's IPv4 address on Wi-Fi, dotted, or "0.0.0.0" when it has none. */
    public static String getIPAddress(Context context) {
        int ip = getWifiManager(context).getConnectionInfo().getIpAddress();
        // getIpAddress packs the address with its first part in the lowest byte; for example,
        // 0x0101A8C0 becomes 192.168.1.1.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /** Starts a Wi-Fi scan; its results come from getScanResult. */
    public static void SCAN(Context context) {
        getWifiManager(context).startScan();
    }

    public static List<ScanResult> getScanResult(Context context) {
        List<ScanResult> results = getWifiManager(context).getScanResults();
        // Never returns null, so callers can loop over the result without a check.
        return results == null ? new ArrayList<ScanResult>() : results;
    }
}
