/*
 * Drives the app's Wi-Fi setup screens under Robolectric, one tap at a time, against the camera
 * world that DoyogWorld loads again before every test. Each test starts from a phone joined to
 * "HomeNet" with three networks in its scan, and with two static Commend fields cleared. It then
 * walks one path: adding a new camera, reading the Wi-Fi name from the active network, an offline
 * camera failing its input checks and timing out, a camera reached over its hotspot joining the
 * router, and an online camera changing networks. Each screen comes from AppHost.next after the
 * tap that opens it. The camera's answer is awaited either by letting the app's threads run
 * through AppHost.run or by idling the main looper.
 */
package com.quamera.ipc.activity;

import static com.quamera.ipc.activity.AddDeviceTest.click;
import static com.quamera.ipc.activity.AddDeviceTest.deviceRows;
import static com.quamera.ipc.activity.AddDeviceTest.home;
import static com.quamera.ipc.activity.AddDeviceTest.joinWiFi;
import static com.quamera.ipc.activity.AddDeviceTest.launchTo;
import static com.quamera.ipc.activity.AddDeviceTest.returnTo;
import static com.quamera.ipc.activity.AddDeviceTest.scanToAdd;
import static com.quamera.ipc.activity.AddDeviceTest.settings;
import static com.quamera.ipc.activity.AddDeviceTest.text;
import static com.quamera.ipc.activity.AddDeviceTest.toast;
import static com.quamera.ipc.activity.AddDeviceTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quamera.ipc.util.Commend;
import com.quamera.ipc.view.wheelpicker.WheelView;
import com.quamera.tgoov.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.doyog.DoyogWorld;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WiFiStepsTest {

    @Before
    public void setUp() {
        DoyogWorld.reset();
        joinWiFi("HomeNet");
        scanResults("Office-5G", "HomeNet", "TTCAM_1003");
        // Commend's fields are static and outlive a test in the same JVM, so they are cleared here
        // to keep one test's result out of the next.
        Commend.connetWiFiSuccess = false;
        Commend.updateDeviceWiFi = null;
    }

    /** Taps the list icon at the right of the Wi-Fi name, turns the wheel to the item and confirms. */
    static String pickWiFi(Activity screen, int item) {
        EditText name = (EditText) screen.findViewById(R.id.wifiNameText);
        // An ACTION_UP at x = width - 2, y = 5 lands just inside the field's right edge, where the
        // list icon is, instead of on the text.
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, name.getWidth() - 2, 5, 0));
        // The picker is taken as the latest dialog, so no other dialog may open between the tap
        // and this line.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.timeWheel)).setCurrentItem(item);
        picker.findViewById(R.id.btnConfirm).performClick();
        // The field's text after confirming is how the tests learn which network the wheel item
        // stood for.
        return name.getText().toString();
    }

    static void scanResults(String... ssids) {
        List<ScanResult> scan = new ArrayList<ScanResult>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            scan.add(r);
        }
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Each ScanResult carries only its SSID and keeps every other field at its default. The
        // order given here is the order the tests' index-based picks rely on.
        shadowOf(wm).setScanResults(scan);
    }

    /** Polls the main looper until the screen finishes (the app's threads run meanwhile). */
    static void waitFinish(Activity screen, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            // Each round gives the app's threads 100 ms, so this is a real wall-clock wait of up
            // to ms plus one round.
            AppHost.run(100);
        }
        // The test fails if the deadline comes first, e.g. waitFinish(step5, 8000) fails when step
        // 5 is still open after 8 s.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newDeviceGoesOnlineThroughTheWiFiSteps() throws Exception {
        MainActivity main = home();
        DeviceAddTabActivity add = scanToAdd(main, "QCAM1003");
        type(add, R.id.device_pwd_text, "nursery9");
        click(add, R.id.addConfirm_btn);
        Activity conn = AppHost.next(2000);
        assertTrue(conn instanceof DeviceAddConnWiFiActivity);
        // The name field starts out holding the network the phone is on, set to HomeNet in setUp.
        assertEquals("HomeNet", ((EditText) conn.findViewById(R.id.wifiNameText)).getText().toString());
        // While the field holds HomeNet, wheel item 0 is expected to be HomeNet too.
        assertEquals("HomeNet", pickWiFi(conn, 0));
        type(conn, R.id.wifipasswordText, "home2024pwd");
        click(conn, R.id.next_step);
        Activity step2 = AppHost.next(1000);
        // lignt_on goes straight to the hotspot step, whereas lignt_off in
        // offlineDeviceStepsCheckTheInputAndTimeOut passes through the reset screen first.
        click(step2, R.id.lignt_on);
        Activity toHotspot = AppHost.next(1000);
        click(toHotspot, R.id.next_step);
        // The hotspot step sends the user to the system Wi-Fi settings. The test then plays the
        // user by joining the camera's hotspot and coming back.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        joinWiFi("TTCAM_1003");
        returnTo(toHotspot);
        // Coming back while the phone is on the hotspot moves the flow on to step 5.
        Activity step5 = AppHost.next(3000);
        assertTrue(step5 instanceof DeviceAddSetp5Activity);
        // Step 5 closes on its own with the success toast, and only then is the camera checked as
        // online in the world.
        waitFinish(step5, 8000);
        assertEquals(text(R.string.wifi_setting_success), toast());
        assertTrue(DoyogWorld.isOnline("QCAM1003"));
        returnTo(step2);
        // Step 2 is already finishing when the user returns to it, so the whole chain of setup
        // screens has closed.
        assertTrue(step2.isFinishing());
        joinWiFi("HomeNet");
        returnTo(main);
        // After the phone goes back to HomeNet, the main list gets 1.5 s of app threads to refresh
        // before its rows are read.
        AppHost.run(1500);
        assertTrue(deviceRows(main).contains("QCAM1003 online"));
    }

    /** Wi-Fi names no network; the phone's active network is of the given type with the given extra info. */
    static void activeNetwork(int type, String extraInfo) {
        Context app = RuntimeEnvironment.getApplication();
        // The Wi-Fi connection info is replaced by an empty one, so the only name left is the one
        // in the NetworkInfo below.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        // The arguments are detailed state, type, subtype 0, available, state, which makes the
        // network connected and of the given type.
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // Android puts the quoted SSID in the extra info for Wi-Fi ("\"HomeNet\"") and the APN for
        // mobile data ("internet").
        shadowOf(net).setExtraInfo(extraInfo);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(net);
    }

    @Test
    public void wiFiNameFromTheActiveNetworkIsTheBareSsidAndNeverTheApn() throws Exception {
        activeNetwork(ConnectivityManager.TYPE_WIFI, "\"HomeNet\"");
        Activity offline = settings(home(), "QCAM1002");
        click(offline, R.id.device_wifi_layout);
        Activity conn = AppHost.next(1000);
        // The field shows the SSID with its quotes stripped.
        assertEquals("HomeNet", ((EditText) conn.findViewById(R.id.wifiNameText)).getText().toString());
        activeNetwork(ConnectivityManager.TYPE_MOBILE, "internet");
        click(offline, R.id.device_wifi_layout);
        conn = AppHost.next(1000);
        // On mobile data the APN must not show up as a Wi-Fi name, so the field stays empty.
        assertEquals("", ((EditText) conn.findViewById(R.id.wifiNameText)).getText().toString());
        // With the field empty, wheel item 0 is the first scan result.
        assertEquals("Office-5G", pickWiFi(conn, 0));
    }

    @Test
    public void offlineDeviceStepsCheckTheInputAndTimeOut() throws Exception {
        Activity offline = settings(home(), "QCAM1002");
        click(offline, R.id.device_wifi_layout);
        Activity conn = AppHost.next(1000);
        assertTrue(conn instanceof DeviceAddConnWiFiActivity);
        // The input is checked in order, and an empty name is rejected first.
        type(conn, R.id.wifiNameText, "");
        click(conn, R.id.next_step);
        assertEquals(text(R.string.empty_wifiname), toast());
        type(conn, R.id.wifiNameText, "HomeNet");
        // "short" has five characters, which is too few and gives the length toast.
        type(conn, R.id.wifipasswordText, "short");
        click(conn, R.id.next_step);
        assertEquals(text(R.string.empty_wifipwdlength), toast());
        // An empty password is not rejected outright. It brings up a dialog asking the user to
        // confirm that the camera has no password.
        type(conn, R.id.wifipasswordText, "");
        click(conn, R.id.next_step);
        assertEquals(text(R.string.confirmonpwd), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_msg)).getText().toString());
        // Confirming the dialog moves on without a password.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_positive).performClick();
        Activity step2 = AppHost.next(1000);
        click(step2, R.id.lignt_off);
        Activity step3 = AppHost.next(1000);
        assertTrue(step3 instanceof DeviceAddSetp3Activity);
        click(step3, R.id.resetBtn);
        Activity toHotspot = AppHost.next(1000);
        // Tapping next and coming back while the phone is still on HomeNet gives the
        // connect_device_fail dialog instead of step 5.
        click(toHotspot, R.id.next_step);
        returnTo(toHotspot);
        assertEquals(text(R.string.connect_device_fail), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_msg)).getText().toString());
        // The second try joins the camera's hotspot before coming back, and this time reaches step
        // 5.
        click(toHotspot, R.id.next_step);
        joinWiFi("TTCAM_1002");
        returnTo(toHotspot);
        Activity step5 = AppHost.next(3000);
        assertTrue(step5 instanceof DeviceAddSetp5Activity);
        joinWiFi("HomeNet");
        // 81 s of idling outlasts step 5's countdown. waitForTheDeviceGoesOnAfterTheUserComesBack
        // reads "79S" one second in, so the count starts at 80.
        shadowOf(Looper.getMainLooper()).idleFor(81, TimeUnit.SECONDS);
        assertTrue(step5.isFinishing());
        assertEquals(text(R.string.wifi_setting_fail), toast());
        // The timeout ends with the fail toast and leaves QCAM1002 offline.
        assertFalse(DoyogWorld.isOnline("QCAM1002"));
    }

    @Test
    public void apCameraJoinsTheRouterAndTheListOpens() throws Exception {
        // The phone starts out on the camera's hotspot, with only that network in its scan.
        joinWiFi("TTCAM_1003");
        scanResults("TTCAM_1003");
        Activity live = launchTo(PlayerAPActivity.class);
        click(live, R.id.wifiSetting_btn);
        Activity step4 = AppHost.next(1000);
        // Robolectric does not move a covered screen through its lifecycle on its own, so the test
        // pauses and stops the live screen by hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(live);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(live);
        // APIP is 1 when step 4 is opened from the hotspot player, and 3 when it is opened from
        // the settings of an online device, as onlineDeviceChangesItsWiFi checks.
        assertEquals(1, step4.getIntent().getIntExtra("APIP", 0));
        AppHost.run(300);
        // Item 1 is HomeNet even though the phone's scan holds only TTCAM_1003, so this wheel's
        // list does not come from the phone's scan alone.
        assertEquals("HomeNet", pickWiFi(step4, 1));
        type(step4, R.id.wifipasswordText, "home2024pwd");
        click(step4, R.id.connet_wifi);
        Activity step5 = AppHost.next(3000);
        assertTrue(step5 instanceof DeviceAddSetp5Activity);
        // With no further taps the flow ends on MainActivity, and by then step 4, the live screen
        // and step 5 are all finishing.
        Activity main = AppHost.next(8000);
        assertTrue(main instanceof MainActivity);
        assertTrue(DoyogWorld.isOnline("QCAM1003"));
        assertTrue(step4.isFinishing() && live.isFinishing() && step5.isFinishing());
        assertTrue(deviceRows((MainActivity) main).toString().contains("QCAM1003"));
    }

    @Test
    public void onlineDeviceChangesItsWiFi() throws Exception {
        Activity settings = settings(home(), "QCAM1001");
        click(settings, R.id.device_wifi_layout);
        Activity step4 = AppHost.next(1000);
        assertEquals(3, step4.getIntent().getIntExtra("APIP", 0));
        // The name is typed rather than picked, so the wheel plays no part in this path.
        type(step4, R.id.wifiNameText, "Office-5G");
        type(step4, R.id.wifipasswordText, "office7788");
        click(step4, R.id.connet_wifi);
        Activity step5 = AppHost.next(3000);
        assertEquals(1, step5.getIntent().getIntExtra("modifyWiFi", 0));
        waitFinish(step5, 8000);
        assertEquals(text(R.string.wifi_setting_success), toast());
        returnTo(step4);
        assertTrue(step4.isFinishing());
        returnTo(settings);
        // Settings shows the new network name once the user returns to it.
        assertEquals("Office-5G", ((TextView) settings.findViewById(R.id.device_wifi_text)).getText().toString());
        assertTrue(DoyogWorld.isOnline("QCAM1001"));
    }

    @Test
    public void waitForTheDeviceGoesOnAfterTheUserComesBack() throws Exception {
        Activity settings = settings(home(), "QCAM1001");
        click(settings, R.id.device_wifi_layout);
        Activity step4 = AppHost.next(1000);
        type(step4, R.id.wifiNameText, "Office-5G");
        type(step4, R.id.wifipasswordText, "office7788");
        click(step4, R.id.connet_wifi);
        Activity step5 = AppHost.next(3000);
        // The user leaves step 5 and comes back to it, and its countdown must keep running
        // afterwards.
        returnTo(step5);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // One second of idling takes the count from 80 to 79, shown as the seconds followed by
        // "S".
        assertEquals("79S", ((TextView) step5.findViewById(R.id.timeText)).getText().toString());
        // The device still comes online within the 8 s waitFinish allows, ending with the success
        // toast.
        waitFinish(step5, 8000);
        assertEquals(text(R.string.wifi_setting_success), toast());
    }
}
