/*
 * Tests the online settings screen of a camera, its hotspot variant and the password screen it
 * opens, each against the simulated camera world of DoyogWorld. The file also holds the static
 * helpers that the other settings test classes import. open and openOnHotspot start a screen and
 * wait for its loading dialog to close, until polls the main looper, and small readers and tappers
 * act on views and on the top dialog. Every test depends on setUp running first, because the
 * screens and DoyogWorld keep static state between tests.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.Utils;
import com.quamera.tgoov.R;
import com.velrenor.sdk.DoyogAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubs.doyog.DoyogWorld;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @Before
    public void setUp() {
        // Static fields keep their values from one test to the next, so the world, the rename map,
        // the Wi-Fi and background flags and the remembered record mode are all put back; other
        // test classes call this method too.
        DoyogWorld.reset();
        Commend.renameDevice.clear();
        Commend.connetWiFiSuccess = false;
        Utils.isBackRunning = false;
        DeviceIPSettingActivity.curRecMode = "";
    }

    /** The settings screen as the device list opens it for an online device, once its settings have loaded. */
    static DeviceIPSettingActivity open(String id, String alias) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), DeviceIPSettingActivity.class)
                .putExtra("deviceId", id).putExtra("deviceAlias", alias));
    }

    static DeviceIPSettingActivity open(Intent intent) throws Exception {
        DeviceIPSettingActivity s = (DeviceIPSettingActivity) AppHost.start(intent);
        // Settings load behind a dialog, so returning once it has closed means the values are on
        // screen. getLatestDialog returns null if no dialog was ever shown, so the screen must
        // show one.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return s;
    }

    /** The phone on QCAM1003's hotspot, its hotspot settings screen opened and loaded. */
    static Activity openOnHotspot() throws Exception {
        // The phone's Wi-Fi connection is set to the camera's hotspot SSID before the screen
        // starts, so the screen finds it as soon as it opens.
        WifiInfo hotspot = ShadowWifiInfo.newInstance();
        shadowOf(hotspot).setSSID("TTCAM_1003");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(hotspot);
        Activity s = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), DeviceAPSettingActivity.class).putExtra("deviceId", "QCAM1003"));
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return s;
    }

    static void until(BooleanSupplier cond) throws InterruptedException {
        // Polls for at most 5000 ms, running pending main-looper work and sleeping 20 ms between
        // checks so that background threads can post their results. It never fails on timeout;
        // callers follow it with an assertion. The final idle runs any work posted after the
        // condition became true.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void untilToast(int id) throws InterruptedException {
        // Polls the latest toast's text; the assertEquals then gives a readable failure if the
        // toast never came.
        until(() -> str(id).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(str(id), ShadowToast.getTextOfLatestToast());
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean on(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    static void click(Activity a, int id) {
        // performClick runs the view's click listener synchronously; results that are posted to
        // the main looper still need until.
        a.findViewById(id).performClick();
    }

    /** Taps a button of the dialog on top. */
    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void loadsAndShowsSettings() throws Exception {
        // The expected values are those the default world gives QCAM1001; the SD row is Rest plus
        // (15728640 - 9216) / 1024 = 15351.
        DeviceIPSettingActivity s = open("QCAM1001", "Front door");
        assertEquals("V2.1.3", text(s, R.id.device_version_text));
        assertEquals(View.VISIBLE, s.findViewById(R.id.redcicle).getVisibility());
        assertEquals(str(R.string.Rest) + (15728640L - 9216) / 1024, text(s, R.id.device_sdcard_text));
        assertEquals("HomeNet", text(s, R.id.device_wifi_text));
        assertEquals(str(R.string.setting_slip_none), text(s, R.id.device_slip_text));
        assertFalse(on(s, R.id.switch_worklignt));
        assertTrue(on(s, R.id.switch_activecheck));
        assertFalse(on(s, R.id.switch_opeanCloud));
        assertFalse(on(s, R.id.switch_ele));
        assertTrue(on(s, R.id.switch_osd));
    }

    @Test
    public void failedQueryShowsSwitchesOff() throws Exception {
        // QCAM1002's settings query fails, so the version stays empty and every switch shows off.
        DeviceIPSettingActivity s = open("QCAM1002", "Garage");
        assertEquals("", text(s, R.id.device_version_text));
        for (int id : new int[] {R.id.switch_worklignt, R.id.switch_activecheck, R.id.switch_opeanCloud, R.id.switch_ele, R.id.switch_osd}) {
            assertFalse(on(s, id));
        }
    }

    @Test
    public void apModeHidesRowsItLacks() throws Exception {
        WifiInfo hotspot = ShadowWifiInfo.newInstance();
        shadowOf(hotspot).setSSID("TTCAM_1003");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(hotspot);
        // isApSetting 1, with the phone on the hotspot SSID, gives a screen that still loads the
        // version but hides these six rows.
        DeviceIPSettingActivity s = open(new Intent(RuntimeEnvironment.getApplication(), DeviceIPSettingActivity.class)
                .putExtra("deviceId", "QCAM1003").putExtra("isApSetting", 1).putExtra("deviceAlias", "Nursery"));
        assertEquals("V2.1.3", text(s, R.id.device_version_text));
        for (int id : new int[] {R.id.device_modifypwd_layout, R.id.device_unbind_layout, R.id.deviceSetting_layout6,
                R.id.deviceSetting_layout1, R.id.device_ele_layout, R.id.device_activeremaind_layout}) {
            assertEquals(View.GONE, s.findViewById(id).getVisibility());
        }
    }

    /** The hotspot settings screen of a camera whose work light is off: the user's first toggle turns it on. */
    @Test
    public void apScreenFirstToggleReachesTheCamera() throws Exception {
        Activity s = openOnHotspot();
        assertEquals("V2.1.3", text(s, R.id.device_version_text));
        // The camera's work light starts off here, so a single first tap must send 1 to the
        // camera.
        click(s, R.id.switch_worklignt);
        assertEquals(1, DoyogWorld.state("QCAM1003", "WorkLight_OnOff"));
    }

    @Test
    public void switchesSetTheCamera() throws Exception {
        DeviceIPSettingActivity s = open("QCAM1001", "Front door");
        // Each switch flips from its loaded state: work light, cloud and energy go from off to 1,
        // and motion detection and time display go from on to 0.
        click(s, R.id.switch_worklignt);
        click(s, R.id.switch_activecheck);
        click(s, R.id.switch_opeanCloud);
        click(s, R.id.switch_osd);
        click(s, R.id.switch_ele);
        assertEquals(1, DoyogWorld.state("QCAM1001", "WorkLight_OnOff"));
        assertEquals(0, DoyogWorld.state("QCAM1001", "motiondetect"));
        assertEquals(1, DoyogWorld.state("QCAM1001", "cloud_OnOff"));
        assertEquals(0, DoyogWorld.state("QCAM1001", "display_datetime"));
        assertEquals(1, DoyogWorld.state("QCAM1001", "energy_OnOff"));
    }

    @Test
    public void failedSwitchRevertsWithItsToast() throws Exception {
        DeviceIPSettingActivity s = open("QCAM1001", "Front door");
        // Clearing the active network makes switch changes fail, so each tapped switch returns to
        // where it was and the camera values checked at the end stay unchanged.
        shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(s, R.id.switch_worklignt);
        assertFalse(on(s, R.id.switch_worklignt));
        assertEquals(str(R.string.operator_fail), ShadowToast.getTextOfLatestToast());
        click(s, R.id.switch_osd);
        assertTrue(on(s, R.id.switch_osd));
        click(s, R.id.switch_ele);
        assertFalse(on(s, R.id.switch_ele));
        // Only the latest toast can be read, so each toast is checked right after the tap that
        // raised it.
        assertEquals(str(R.string.not_support), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DoyogWorld.state("QCAM1001", "WorkLight_OnOff"));
        assertEquals(1, DoyogWorld.state("QCAM1001", "display_datetime"));
    }

    @Test
    public void cameraWithoutCloudCardOrUpdateSaysSo() throws Exception {
        // Loads a second world file before the screen opens; as the assertions show, its QCAM2001
        // has no card, no cloud support and no newer firmware.
        DoyogWorld.load("src/test/resources/worlds/settings2.properties");
        DeviceIPSettingActivity s = open("QCAM2001", "Porch");
        assertEquals(str(R.string.sdcard_status2), text(s, R.id.device_sdcard_text));
        click(s, R.id.device_sdcard_layout);
        // A 100 ms wait that returns null shows that the SD row started no screen.
        assertNull(AppHost.next(100));
        click(s, R.id.switch_opeanCloud);
        assertFalse(on(s, R.id.switch_opeanCloud));
        assertEquals(str(R.string.not_support), ShadowToast.getTextOfLatestToast());
        click(s, R.id.device_version_layout);
        assertEquals(str(R.string.device_new_now), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameReachesTheList() throws Exception {
        DeviceIPSettingActivity s = open("QCAM1001", "Front door");
        click(s, R.id.device_name_layout);
        EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_edit);
        // The rename dialog starts filled with the alias passed in the intent.
        assertEquals("Front door", edit.getText().toString());
        edit.setText("Back door");
        dialogClick(R.id.widget_alert_positive);
        untilToast(R.string.modify_success);
        assertEquals("Back door", text(s, R.id.device_name_text));
        assertEquals("Back door", Commend.renameDevice.get("QCAM1001"));
        assertEquals("Back door", DoyogWorld.state("QCAM1001", "alias"));
    }

    /** Opens the password screen from the settings screen and submits the three fields. */
    static DeviceModifyPwdActivity changePassword(DeviceModifyPwdActivity p, String old, String pwd, String again) throws Exception {
        // When p is null, a fresh settings screen is opened and its password row tapped; otherwise
        // the same password screen is filled again, so a test can try several inputs on one
        // screen.
        if (p == null) {
            click(open("QCAM1001", "Front door"), R.id.device_modifypwd_layout);
            p = (DeviceModifyPwdActivity) AppHost.next(1000);
        }
        ((EditText) p.findViewById(R.id.oldpwd_text)).setText(old);
        ((EditText) p.findViewById(R.id.newpwd_text)).setText(pwd);
        ((EditText) p.findViewById(R.id.confrimpwd_text)).setText(again);
        click(p, R.id.addConfirm_btn);
        return p;
    }

    @Test
    public void changesDevicePassword() throws Exception {
        DeviceModifyPwdActivity p = changePassword(null, "admin123", "newpass1", "newpass1");
        untilToast(R.string.setting_success);
        // The old password admin123 matches the one the world stores, so the change succeeds and
        // the screen closes.
        assertTrue(p.isFinishing());
        assertEquals("newpass1", DoyogWorld.state("QCAM1001", "pwd"));
    }

    @Test
    public void passwordChecks() throws Exception {
        // The first three cases are rejected on the phone, so their toasts are read at once. The
        // wrong old password goes to the camera, so its toast is waited for.
        DeviceModifyPwdActivity p = changePassword(null, "admin123", "", "");
        assertEquals(str(R.string.pwdnotemtpy), ShadowToast.getTextOfLatestToast());
        changePassword(p, "admin123", "newpass1", "newpass2");
        assertEquals(str(R.string.nottheasme), ShadowToast.getTextOfLatestToast());
        // A 21-character password is rejected as too long.
        changePassword(p, "admin123", "123456789012345678901", "123456789012345678901");
        assertEquals(str(R.string.maxlengpwd), ShadowToast.getTextOfLatestToast());
        changePassword(p, "wrong", "newpass1", "newpass1");
        untilToast(R.string.oldpwderror);
        assertFalse(p.isFinishing());
        assertEquals("admin123", DoyogWorld.state("QCAM1001", "pwd"));
    }

    @Test
    public void restartReturnsToTheList() throws Exception {
        DeviceIPSettingActivity s = open("QCAM1001", "Front door");
        click(s, R.id.device_restart_layout);
        dialogClick(R.id.widget_alert_positive);
        untilToast(R.string.restart_success);
        assertTrue(s.isFinishing());
        // Restart finishes the screen with result 10003 and the device id as an extra; the
        // library's link check then returns 0.
        assertEquals(10003, shadowOf(s).getResultCode());
        assertEquals("QCAM1001", shadowOf(s).getResultIntent().getStringExtra("restart_deviceId"));
        assertEquals(0, DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed("QCAM1001"));
    }

    @Test
    public void factoryReset() throws Exception {
        DeviceIPSettingActivity s = open("QCAM1001", "Front door");
        click(s, R.id.device_reset_layout);
        dialogClick(R.id.widget_alert_positive);
        // Reset ends in a dialog with a message, which is polled for because it appears only after
        // the camera answers.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_msg) != null);
        assertEquals(str(R.string.device_reset_success), dialogText(R.id.widget_alert_msg));
        assertFalse(DoyogWorld.isOnline("QCAM1001"));
        assertEquals(0, DoyogWorld.state("QCAM1001", "motiondetect"));
    }

    @Test
    public void unbindReturnsToTheList() throws Exception {
        DeviceIPSettingActivity s = open("QCAM1001", "Front door");
        click(s, R.id.device_unbind_layout);
        dialogClick(R.id.widget_alert_positive);
        untilToast(R.string.unbind_success);
        assertTrue(s.isFinishing());
        // Unbind uses result 10001 and the unbind_deviceId extra, the same as the offline screen.
        assertEquals(10001, shadowOf(s).getResultCode());
        assertEquals("QCAM1001", shadowOf(s).getResultIntent().getStringExtra("unbind_deviceId"));
        assertFalse(DoyogWorld.isBound("QCAM1001"));
    }

    @Test
    public void syncsTimeZoneWithPhone() throws Exception {
        // The default time zone is JVM-wide, so it is restored in finally even when an assertion
        // fails.
        TimeZone phone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Marquesas"));
            DeviceIPSettingActivity s = open("QCAM1001", "Front door");
            click(s, R.id.device_setTime_layout);
            assertEquals(str(R.string.setting_success), ShadowToast.getTextOfLatestToast());
            // Marquesas is UTC-9:30 all year, so the camera must receive the fractional offset
            // -9.5, not a whole hour.
            assertEquals(-9.5f, DoyogWorld.state("QCAM1001", "timeZone"));
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    /** A phone in Persian, in London or Sydney, whichever is on summer time now: the camera gets the summer offset. */
    @Test
    public void syncsSummerTimeFromAPersianPhone() throws Exception {
        TimeZone phone = TimeZone.getDefault();
        Locale lang = Locale.getDefault();
        // London's and Sydney's summer times overlap at both ends of their seasons, so whenever
        // London is off summer time Sydney is on it. The expected offset is therefore +1 or +11.
        boolean london = TimeZone.getTimeZone("Europe/London").inDaylightTime(new Date());
        try {
            TimeZone.setDefault(TimeZone.getTimeZone(london ? "Europe/London" : "Australia/Sydney"));
            // The default locale governs how numbers and dates are formatted, and the offset the
            // camera receives must come out the same in Persian.
            Locale.setDefault(new Locale("fa"));
            click(open("QCAM1001", "Front door"), R.id.device_setTime_layout);
            assertEquals(str(R.string.setting_success), ShadowToast.getTextOfLatestToast());
            assertEquals(london ? 1f : 11f, DoyogWorld.state("QCAM1001", "timeZone"));
        } finally {
            TimeZone.setDefault(phone);
            Locale.setDefault(lang);
        }
    }

    @Test
    public void flipsImage() throws Exception {
        DeviceIPSettingActivity s = open("QCAM1001", "Front door");
        click(s, R.id.device_slip_layout);
        untilToast(R.string.setting_success);
        assertEquals(str(R.string.setting_slip_180), text(s, R.id.device_slip_text));
        // One tap moves the flip from none to 180, which the camera stores as rotate_OnOff 3.
        assertEquals(3, DoyogWorld.state("QCAM1001", "rotate_OnOff"));
    }

    @Test
    public void updatesFirmware() throws Exception {
        DeviceIPSettingActivity s = open("QCAM1001", "Front door");
        click(s, R.id.device_version_layout);
        // The version row first asks for confirmation; after the confirm, a progress dialog
        // appears and the world's version becomes V2.2.0.
        assertEquals(str(R.string.device_update), dialogText(R.id.widget_alert_msg));
        dialogClick(R.id.widget_alert_positive);
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_msg) != null);
        assertEquals(str(R.string.device_update_ing), dialogText(R.id.widget_alert_msg));
        assertEquals("V2.2.0", DoyogWorld.state("QCAM1001", "version"));
    }
}
