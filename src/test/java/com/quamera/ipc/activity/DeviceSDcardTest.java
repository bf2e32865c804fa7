/*
 * Exercises the SD card screen against the simulated camera. The screen is reached by tapping the
 * SD row of a loaded settings screen or of the hotspot settings screen. Tests read the full and
 * free space, format the card, choose a record mode from the action sheet, and watch the settings
 * row follow card removal and insertion. The shared setUp clears the static curRecMode, and the
 * record-mode test depends on this because it checks that a stale mode is not shown.
 */
package com.quamera.ipc.activity;

import static com.quamera.ipc.activity.DeviceSettingsTest.click;
import static com.quamera.ipc.activity.DeviceSettingsTest.dialogClick;
import static com.quamera.ipc.activity.DeviceSettingsTest.open;
import static com.quamera.ipc.activity.DeviceSettingsTest.openOnHotspot;
import static com.quamera.ipc.activity.DeviceSettingsTest.str;
import static com.quamera.ipc.activity.DeviceSettingsTest.text;
import static com.quamera.ipc.activity.DeviceSettingsTest.until;
import static com.quamera.ipc.activity.DeviceSettingsTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.quamera.tgoov.R;
import com.velrenor.sdk.DoyogAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.doyog.DoyogWorld;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceSDcardTest {

    /**
     * The loaded settings screen that openCard taps; recordModeChoiceIsShown replaces it with a
     * fresh one.
     */
    private DeviceIPSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        new DeviceSettingsTest().setUp();
        settings = open("QCAM1001", "Front door");
    }

    private DeviceSDcardActivity openCard() throws Exception {
        click(settings, R.id.device_sdcard_layout);
        // Waits up to 1000 ms for the screen that the tap starts; the cast fails if some other
        // screen opens.
        return (DeviceSDcardActivity) AppHost.next(1000);
    }

    @Test
    public void showsSpaceAndFormats() throws Exception {
        DeviceSDcardActivity sd = openCard();
        assertEquals(15360 + "M", text(sd, R.id.sdcard_full_text));
        // Full is 15728640 / 1024 = 15360M, and free is (15728640 - 9216) / 1024 = 15351M by
        // integer division.
        assertEquals((15728640 - 9216) / 1024 + "M", text(sd, R.id.sdcard_free_text));
        click(sd, R.id.sdcardFormat_btn);
        assertEquals(str(R.string.setting_sdcard_formatTips), DeviceSettingsTest.dialogText(R.id.widget_alert_msg));
        dialogClick(R.id.widget_alert_positive);
        untilToast(R.string.sccard_format_success);
        // After formatting, free equals full at 15360M and the camera's file list is empty.
        assertEquals(15360 + "M", text(sd, R.id.sdcard_free_text));
        assertTrue(((List<?>) DoyogWorld.state("QCAM1001", "files")).isEmpty());
    }

    @Test
    public void recordModeChoiceIsShown() throws Exception {
        DeviceSDcardActivity sd = openCard();
        // Sheet items map by position: child 1 gives rec_mode2 and state 2, and in the hotspot
        // test child 0 gives rec_mode1 and state 1.
        click(sd, R.id.device_recordmode_layout);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content)).getChildAt(1).performClick();
        untilToast(R.string.modify_success);
        assertEquals(str(R.string.rec_mode2), text(sd, R.id.device_recordmode_text));
        assertEquals(2, DoyogWorld.state("QCAM1001", "rec_mode"));
        sd.finish();
        assertEquals(str(R.string.rec_mode2), text(openCard(), R.id.device_recordmode_text));
        // A camera in mode 0 shows no mode, not the one seen before.
        DoyogAPI.getInstance().DoyogLibSetRecordMode(0, "QCAM1001");
        // A new settings screen is opened so that the mode is read again from the camera, which
        // the library call has just set to 0.
        settings = open("QCAM1001", "Front door");
        assertEquals("", text(openCard(), R.id.device_recordmode_text));
    }

    /** From the hotspot settings screen, which knows no record mode, a mode can still be picked. */
    @Test
    public void recordModeFromTheHotspotScreen() throws Exception {
        Activity ap = openOnHotspot();
        click(ap, R.id.device_sdcard_layout);
        DeviceSDcardActivity sd = (DeviceSDcardActivity) AppHost.next(1000);
        click(sd, R.id.device_recordmode_layout);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content)).getChildAt(0).performClick();
        untilToast(R.string.modify_success);
        assertEquals(str(R.string.rec_mode1), text(sd, R.id.device_recordmode_text));
        assertEquals(1, DoyogWorld.state("QCAM1003", "rec_mode"));
    }

    @Test
    public void cardRemovedOrInsertedUpdatesSdRow() throws Exception {
        DoyogWorld.card("QCAM1001", false);
        // until never fails on timeout; the assertion that follows it reports the failure.
        until(() -> str(R.string.sdcard_status2).equals(text(settings, R.id.device_sdcard_text)));
        assertEquals(str(R.string.sdcard_status2), text(settings, R.id.device_sdcard_text));
        DoyogWorld.card("QCAM1001", true);
        until(() -> text(settings, R.id.device_sdcard_text).startsWith(str(R.string.Rest)));
        // Unlike the card screen, this row shows Rest followed by the bare number 15351, with no
        // M.
        assertEquals(str(R.string.Rest) + (15728640 - 9216) / 1024, text(settings, R.id.device_sdcard_text));
    }
}
