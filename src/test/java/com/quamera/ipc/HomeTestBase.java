/*
 * Base for Robolectric tests that drive the app through AppHost against DoyogWorld. resetApp runs
 * before every test and sets a known world and Wi-Fi. The static helpers then launch the app, find
 * device rows, wait on conditions and work the latest dialog. ExitTrap lets a test see System.exit
 * without ending the JVM.
 */
package com.quamera.ipc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamera.ipc.activity.MainActivity;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.Utils;
import com.quamera.tgoov.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import stubs.doyog.DoyogWorld;
import stubs.host.AppHost;

/** Shared steps of the start and home screen tests: the phone's network, the device rows, dialogs. */
public abstract class HomeTestBase {

    @Before
    public void resetApp() {
        // Static app flags keep whatever an earlier test left, so each is set back here; CUR_MODE
        // 1 is the value the start tests expect to change or keep.
        DoyogWorld.reset();
        Utils.CUR_MODE = 1;
        Utils.isBackRunning = false;
        Commend.ipToAp = false;
        Commend.exitApp = false;
        Commend.devicePreDrawable.clear();
        joinWifi("HomeNet");
    }

    public static void joinWifi(String ssid) {
        // Installs a shadow WifiInfo carrying only this SSID as WifiManager's current connection.
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Starts the app from the launcher and follows it to the device list. */
    public static MainActivity startApp() throws Exception {
        AppHost.launch();
        return (MainActivity) AppHost.next(5000);
    }

    /** The device row showing that id, or null. */
    public static View row(Activity main, String id) {
        ListView list = (ListView) main.findViewById(R.id.devicelistview);
        // Measures and lays the list out again so its children match the adapter now; only rows
        // laid out as children are searched, and null comes back when none shows the id.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (id.equals(((TextView) row.findViewById(R.id.device_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    public static boolean online(View row) {
        // A row counts as online only when the play button shows and the offline label is gone.
        return row.findViewById(R.id.device_play).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.offLineText).getVisibility() == View.GONE;
    }

    /** Runs the app until cond holds (5 s at most). */
    public static void until(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Polls between 20 ms AppHost runs against a wall-clock limit; a timeout does not fail
        // here, so the caller's next assertion reports it. The final idle runs whatever the last
        // step posted to the main looper.
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.run(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        // Null until some dialog has been shown.
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    public static void click(Dialog d, int id) {
        // Idling lets work the click posted to the main looper finish before the caller checks.
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stands in for the process end: catches System.exit. */
    public static class ExitTrap extends SecurityManager {
        public Integer status;

        /**
         * Allowing every permission keeps all other checks passing, including the one that removes
         * this manager again.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The exception stops System.exit; status stays null until an exit is tried.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }
}
