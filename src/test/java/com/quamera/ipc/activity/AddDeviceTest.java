/*
 * Robolectric tests of adding a device by scanning its QR code and typing its id and password, and
 * of the per-device QR code screen. The helpers launch the app through AppHost and build a preview
 * frame that holds a QR code. They feed that frame to the scan screen's camera and read the device
 * list through its adapter. Every test starts from DoyogWorld.reset and the HomeNet Wi-Fi set in
 * setUp.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.zxingutil.camera.CameraManager;
import com.quamera.tgoov.R;
import com.velrenor.sdk.DoyogAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.doyog.DoyogWorld;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    @Before
    public void setUp() {
        DoyogWorld.reset();
        joinWiFi("HomeNet");
    }

    /**
     * Same steps as HomeTestBase.joinWifi, since this class does not extend it.
     */
    static void joinWiFi(String ssid) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Launches the app and follows it to the screen of the given class. */
    static <T extends Activity> T launchTo(Class<T> cls) throws Exception {
        Activity screen = AppHost.launch();
        // Follows each screen the app opens until one is of the wanted class; if the chain ends in
        // null, cls.cast(null) returns null.
        while (!cls.isInstance(screen) && screen != null) {
            screen = AppHost.next(5000);
        }
        return cls.cast(screen);
    }

    static MainActivity home() throws Exception {
        return launchTo(MainActivity.class);
    }

    /** An NV21 preview frame of the camera's preview size showing the given text as a QR code. */
    static byte[] qrFrame(Camera camera, String text) throws Exception {
        // NV21 holds a luma plane of width*height bytes followed by interleaved chroma for a
        // quarter of the pixels, hence 3/2 bytes per pixel. A 640x480 preview gives a 480x480
        // code, left = 80 and 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the colour planes stay grey; the loop below overwrites every
        // luma byte.
        java.util.Arrays.fill(nv21, (byte) 128);
        int left = (size.width - m.getWidth()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int mx = x - left;
                boolean dark = mx >= 0 && mx < m.getWidth() && y < m.getHeight() && m.get(mx, y);
                // Code modules become luma 0 and all else 255, including the margins left and
                // right of the centred code.
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    /** From the device list's add button, through the scan of the device's QR code, to the add screen. */
    static DeviceAddTabActivity scanToAdd(MainActivity main, String deviceId) throws Exception {
        main.findViewById(R.id.addDeviceLayout).performClick();
        assertTrue(AppHost.next(2000) instanceof ScanDeviceCodeActivity);
        // The scan screen must have opened the camera by now, because the frame goes to that same
        // Camera through its shadow.
        Camera camera = CameraManager.get().getCamera();
        // The frame carries the library's QR text for the id rather than the plain id.
        String code = DoyogAPI.getInstance().DoyogLibGetQRCodeOfAsciiString(deviceId);
        // Delivers the frame to the camera's current preview callback.
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, code));
        return (DeviceAddTabActivity) AppHost.next(2000);
    }

    /** The user comes back to a screen that was left for another. */
    static void returnTo(Activity screen) {
        // Pausing and then resuming runs the screen's onResume again, as a real return to it does.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The rows of the device list as the user sees them: "<id> online|offline". */
    static List<String> deviceRows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.devicelistview);
        List<String> rows = new ArrayList<String>();
        // Asks the adapter for a fresh view of every row, so rows off screen count too, unlike
        // HomeTestBase.row, which only sees laid-out children.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.device_name)).getText().toString();
            rows.add(name + (row.findViewById(R.id.device_play).getVisibility() == View.VISIBLE ? " online" : " offline"));
        }
        return rows;
    }

    /** Opens the settings screen of a device from its row in the device list. */
    static Activity settings(MainActivity main, String deviceId) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.devicelistview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (deviceId.equals(((TextView) row.findViewById(R.id.device_name)).getText().toString())) {
                // The click goes to a freshly built row view, so it depends on getView setting the
                // button's listener.
                row.findViewById(R.id.device_settingBtn).performClick();
                return AppHost.next(3000);
            }
        }
        throw new AssertionError("no row for " + deviceId);
    }

    @Test
    public void scanDeviceCodeOpensAddScreenWithItsId() throws Exception {
        DeviceAddTabActivity add = scanToAdd(home(), "QCAM1003");
        assertEquals("QCAM1003", add.getIntent().getStringExtra("deviceId"));
        assertEquals("QCAM1003", ((EditText) add.findViewById(R.id.device_id_text)).getText().toString());
    }

    @Test
    public void addOnlineDeviceByIdPutsItOnTopOfTheList() throws Exception {
        DoyogWorld.load("src/test/resources/worlds/add-online.properties");
        MainActivity main = home();
        DeviceAddTabActivity add = scanToAdd(main, "QCAM2001");
        type(add, R.id.device_pwd_text, "pass2001");
        click(add, R.id.addConfirm_btn);
        // Binding answers asynchronously, so the app runs 300 ms before the closed screen, toast
        // and binding are checked.
        AppHost.run(300);
        assertTrue(add.isFinishing());
        assertEquals(text(R.string.bind_success), toast());
        assertTrue(DoyogWorld.isBound("QCAM2001"));
        // The list refreshes when the main screen resumes; the new device must come first and be
        // online.
        returnTo(main);
        AppHost.run(300);
        assertEquals("QCAM2001 online", deviceRows(main).get(0));
    }

    @Test
    public void addByIdChecksIdAndPassword() throws Exception {
        MainActivity main = home();
        DeviceAddTabActivity add = scanToAdd(main, "QCAM1003");
        // The id comes from the scan and the password is still empty.
        click(add, R.id.addConfirm_btn);
        assertEquals(text(R.string.idpwdisempty), toast());
        type(add, R.id.device_pwd_text, "wrong");
        click(add, R.id.addConfirm_btn);
        AppHost.run(300);
        assertEquals(text(R.string.add_pwd_error), toast());
        // A lowercase id of a bound device is still refused as already added, so the test expects
        // the comparison to ignore case.
        type(add, R.id.device_id_text, "qcam1001");
        click(add, R.id.addConfirm_btn);
        assertEquals(text(R.string.device_already_add), toast());
        // An id DoyogWorld does not know fails to bind; the toast appends ":0" to the fail text
        // and the add screen stays open.
        type(add, R.id.device_id_text, "QCAM9999");
        click(add, R.id.addConfirm_btn);
        AppHost.run(300);
        assertEquals(text(R.string.bind_fail) + ":0", toast());
        assertFalse(add.isFinishing());
        // None of the refused attempts bound the scanned device.
        assertFalse(DoyogWorld.isBound("QCAM1003"));
    }

    @Test
    public void deviceQrCodeIsSavedAndShown() throws Exception {
        Activity settings = settings(home(), "QCAM1001");
        click(settings, R.id.video_card_layout);
        // The QR screen writes QrCode_<id>.png under DEVICE_QRCODE_PATH, which the test decodes
        // back to the id.
        Activity qr = AppHost.next(1000);
        assertTrue(qr instanceof DeviceQrcodeActivity);
        File png = new File(Utils.DEVICE_QRCODE_PATH + "QrCode_QCAM1001.png");
        BufferedImage img = ImageIO.read(png);
        assertEquals(720, img.getWidth());
        // Reads 720 rows of 720 pixels, so only the width check above guards the size; the library
        // then turns the decoded text back into the id.
        int[] argb = img.getRGB(0, 0, 720, 720, null, 0, 720);
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(720, 720, argb)))).getText();
        assertEquals("QCAM1001", DoyogAPI.getInstance().DoyogLibGetAsciiStringOfQRCode(code));
        assertNotNull(((ImageView) qr.findViewById(R.id.qrcodeImg)).getDrawable());
    }

    @Test
    public void deviceQrCodeThatCannotBeMadeShowsToast() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceQrcodeActivity.class);
        // The screen starts directly with an id the test expects cannot become a QR code, so it
        // must show qrcode_createfail and leave the image empty.
        Activity qr = AppHost.start(intent.putExtra("deviceId", "QCAM-0000-0000-0000-0001"));
        assertEquals(text(R.string.qrcode_createfail), toast());
        assertNull(((ImageView) qr.findViewById(R.id.qrcodeImg)).getDrawable());
    }
}
