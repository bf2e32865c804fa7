package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamera.ipc.util.Utils;
import com.quamera.tgoov.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

import stubs.doyog.DoyogWorld;
import stubs.doyog.ShadowDrawingSurfaceView;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    @Before
    public void setUp() {
        DoyogWorld.reset();
    }

    static void joinWiFi(String ssid) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Launches the app on the home network and opens the live view of a device from the device list. */
    static PlayerAPActivity openFromList(String deviceId) throws Exception {
        joinWiFi("HomeNet");
        Activity screen = AppHost.launch();
        for (Activity next = AppHost.next(3000); next instanceof MainActivity || screen instanceof com.quamera.ipc.StartActivity; next = AppHost.next(1500)) {
            if (next == null) break;
            screen = next;
            if (screen instanceof MainActivity) break;
        }
        AppHost.run(500);
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.devicelistview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (deviceId.equals(((TextView) row.findViewById(R.id.device_name)).getText().toString())) {
                row.findViewById(R.id.device_play).performClick();
            }
        }
        return (PlayerAPActivity) AppHost.next(3000);
    }

    static void waitFor(java.util.function.BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.run(50);
        }
    }

    @Test
    public void probe() throws Exception {
        PlayerAPActivity live = openFromList("QCAM1001");
        assertNotNull(live);
        waitFor(() -> live.findViewById(R.id.loading_pb).getVisibility() == View.GONE, 5000);
        AppHost.run(1500);
        System.out.println("spinner " + live.findViewById(R.id.loading_pb).getVisibility());
        System.out.println("res " + ((TextView) live.findViewById(R.id.resolv_Text)).getText());
        System.out.println("toasts " + ShadowToast.getTextOfLatestToast());
        File thumb = new File(Utils.DEVICE_Thumbnail_PATH + "Thumbnail_QCAM1001.png");
        System.out.println("thumb " + thumb + " " + thumb.exists());
        Bitmap b = ((ShadowDrawingSurfaceView) Shadow.extract(live.findViewById(R.id.surfaceView_video))).getBitmap();
        System.out.println("bitmap " + b);
        System.out.println("album pages " + ((androidx_or_support()) ));
    }

    static String androidx_or_support() { return ""; }
}
