/*
 * Drives the offline settings screen of a camera through its rename, SD format, QR code, unbind
 * and switch rows, using the shared helpers and per-test reset of DeviceSettingsTest. Each test
 * opens the screen by intent, taps rows and dialog buttons, then checks the screen's text and the
 * simulated camera state in DoyogWorld. QCAM1002 is the camera whose settings query fails, so
 * formatting fails on it while rename and unbind still reach it. QCAM1001 answers normally.
 */
package com.quamera.ipc.activity;

import static com.quamera.ipc.activity.DeviceSettingsTest.click;
import static com.quamera.ipc.activity.DeviceSettingsTest.dialogClick;
import static com.quamera.ipc.activity.DeviceSettingsTest.on;
import static com.quamera.ipc.activity.DeviceSettingsTest.text;
import static com.quamera.ipc.activity.DeviceSettingsTest.until;
import static com.quamera.ipc.activity.DeviceSettingsTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.Utils;
import com.quamera.tgoov.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.doyog.DoyogWorld;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceOffLineSettingTest {

    @Before
    public void setUp() {
        // Reuses the other class's reset so that DoyogWorld and the static fields of Commend,
        // Utils and DeviceIPSettingActivity start each test fresh; the instance exists only to
        // make this call.
        new DeviceSettingsTest().setUp();
    }

    /** The offline settings screen as the device list opens it for a device it shows offline. */
    private static DeviceOffLineSettingActivity open(String id, String alias) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceOffLineSettingActivity.class);
        intent.putExtra("deviceId", id);
        intent.putExtra("deviceAlias", alias);
        // Unlike DeviceSettingsTest.open, nothing here waits for a loading dialog, so tests that
        // need loaded values poll for them.
        return (DeviceOffLineSettingActivity) AppHost.start(intent);
    }

    @Test
    public void renames() throws Exception {
        DeviceOffLineSettingActivity s = open("QCAM1002", "Garage");
        click(s, R.id.device_name_layout);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_edit)).setText("Shed");
        dialogClick(R.id.widget_alert_positive);
        untilToast(R.string.modify_success);
        assertEquals("Shed", text(s, R.id.device_name_text));
        // The new name lands in three places: the name row, the static rename map and the alias
        // the camera stores.
        assertEquals("Shed", Commend.renameDevice.get("QCAM1002"));
        assertEquals("Shed", DoyogWorld.state("QCAM1002", "alias"));
    }

    @Test
    public void formatFailsWhileOffline() throws Exception {
        DeviceOffLineSettingActivity s = open("QCAM1002", "Garage");
        click(s, R.id.device_sdcard_layout);
        dialogClick(R.id.widget_alert_positive);
        // QCAM1002 cannot be formatted from this screen; the confirm yields only the failure
        // toast.
        untilToast(R.string.sccard_format_fail);
    }

    @Test
    public void opensQrCode() throws Exception {
        new File(Utils.DEVICE_QRCODE_PATH).mkdirs(); // made by the app's start screen
        click(open("QCAM1002", "Garage"), R.id.video_card_layout);
        Activity qr = AppHost.next(1000);
        assertTrue(qr instanceof DeviceQrcodeActivity);
        assertEquals("QCAM1002", qr.getIntent().getStringExtra("deviceId"));
        // A BitmapDrawable with a non-null bitmap shows that the code image was actually rendered,
        // not just that the view exists.
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcodeImg)).getDrawable()).getBitmap());
    }

    @Test
    public void unbindReturnsToTheList() throws Exception {
        DeviceOffLineSettingActivity s = open("QCAM1002", "Garage");
        click(s, R.id.device_unbind_layout);
        dialogClick(R.id.widget_alert_positive);
        untilToast(R.string.unbind_success);
        assertTrue(s.isFinishing());
        // The finished screen hands back result code 10001 and the device id under
        // unbind_deviceId, the same as the online settings screen.
        assertEquals(10001, shadowOf(s).getResultCode());
        assertEquals("QCAM1002", shadowOf(s).getResultIntent().getStringExtra("unbind_deviceId"));
        assertFalse(DoyogWorld.isBound("QCAM1002"));
    }

    /** A device the list still shows offline, though it is back on the network: its settings are shown, the showing changes none, and the switches reach it. */
    @Test
    public void switchesReachTheCamera() throws Exception {
        DeviceOffLineSettingActivity s = open("QCAM1001", "Front door");
        assertEquals(View.GONE, s.findViewById(R.id.cloudLayout).getVisibility());
        // Values arrive after the screen has opened, so the version row is polled until it is
        // filled.
        until(() -> !text(s, R.id.device_version_text).isEmpty());
        assertEquals("V2.1.3", text(s, R.id.device_version_text));
        // The free figure is (15728640 - 9216) / 1024 = 15351 by integer division, so the row must
        // end in ":15351M".
        assertTrue(text(s, R.id.device_sdcard_text).endsWith(":" + (15728640L - 9216) / 1024 + "M"));
        assertEquals("HomeNet", text(s, R.id.device_wifi_text));
        assertFalse(on(s, R.id.switch_worklignt));
        assertTrue(on(s, R.id.switch_activecheck));
        // motiondetect is still 2 after loading, so showing the switch state wrote nothing back to
        // the camera; turning the switch off then stores 0.
        assertEquals(2, DoyogWorld.state("QCAM1001", "motiondetect"));
        click(s, R.id.switch_worklignt);
        assertEquals(1, DoyogWorld.state("QCAM1001", "WorkLight_OnOff"));
        click(s, R.id.switch_activecheck);
        assertEquals(0, DoyogWorld.state("QCAM1001", "motiondetect"));
    }
}
