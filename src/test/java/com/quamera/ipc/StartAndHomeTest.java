/*
 * Robolectric tests of app start, the My tab and push notifications, each run from HomeTestBase's
 * reset. A test launches through AppHost, moves time with AppHost.run, Looper idling or until, and
 * checks screens, preferences, the library's recorded settings and DoyogWorld's state. Worlds
 * loaded from properties files change how DoyogWorld answers, such as a delayed login.
 */
package com.quamera.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.quamera.ipc.activity.FeedBackActivity;
import com.quamera.ipc.activity.MainActivity;
import com.quamera.ipc.activity.PlayerAPActivity;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.TableSDCardFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.tgoov.R;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubs.doyog.DoyogWorld;
import stubs.host.AppHost;

/** Issue 4: the app starts and routes, the "My" tab, push messages. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest extends HomeTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void myTab(MainActivity main) {
        // Idling after the click builds the tab's views before the test reads them.
        main.findViewById(R.id.menu_my_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startInIpModeListsBoundDevices() throws Exception {
        // A cached SD file row is stored first so the test can check that starting clears it.
        FileItem cached = new FileItem();
        cached.filename = "old.mp4";
        new TableSDCardFileInfoUtil(app()).insert(new FileItem[] {cached}, "QCAM1001");
        MainActivity main = startApp();
        assertTrue(new File(Utils.DEVICE_Thumbnail_PATH).isDirectory() && new File(Utils.APP_LOG_PATH).isDirectory());
        assertTrue(new TableSDCardFileInfoUtil(app()).query("QCAM1001").isEmpty());
        // The user id is stored from the login, and CUR_MODE moves from the 1 set in resetApp to
        // 2.
        assertEquals("U20250301", Utils.getValueFromPrefrence(app(), "USERID"));
        assertEquals(2, Utils.CUR_MODE);
        assertTrue(online(row(main, "QCAM1001")));
        assertFalse(online(row(main, "QCAM1002")));
        assertNull(row(main, "QCAM1003"));
    }

    @Test
    public void startOnCameraHotspotOpensItsPlayer() throws Exception {
        // Joining the camera's own hotspot instead of HomeNet must send start straight to that
        // camera's player, leaving CUR_MODE at 1.
        joinWifi("TTCAM_1003");
        AppHost.launch();
        Activity player = AppHost.next(5000);
        assertTrue(player instanceof PlayerAPActivity);
        assertEquals("QCAM1003", player.getIntent().getStringExtra("deviceId"));
        assertEquals(1, player.getIntent().getIntExtra("deviceType", 0));
        assertEquals("Nursery", player.getIntent().getStringExtra("deviceAlias"));
        assertEquals(1, Utils.CUR_MODE);
    }

    @Test
    public void startWithoutNetworkShowsNetworkError() throws Exception {
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi disabled above and no active network, start sees no connection at all.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity start = AppHost.launch();
        // The alert may appear after launch returns, so the test waits for it.
        until(() -> dialog() != null && dialog().isShowing());
        assertEquals(app().getString(R.string.network_error), text(dialog(), R.id.widget_alert_msg));
        click(dialog(), R.id.widget_alert_negative);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());
        assertTrue(start.isFinishing());
    }

    /** The account server answers the login (12 s) only after the start screen's 10 s fallback. */
    @Test
    public void slowStartOpensOneList() throws Exception {
        DoyogWorld.load("src/test/resources/worlds/slow-login.properties");
        AppHost.launch();
        // At 10 s only the fallback has fired, so the one intent so far must be for MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(MainActivity.class.getName(), AppHost.nextIntent(0).getComponent().getClassName());
        // Three more seconds pass the 12 s login answer; once USERID is stored, no second list may
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> !"".equals(Utils.getValueFromPrefrence(app(), "USERID")));
        assertNull(AppHost.nextIntent(500));
    }

    @Test
    public void backBeforeTheStartEndsOpensNothing() throws Exception {
        DoyogWorld.load("src/test/resources/worlds/slow-login.properties");
        Activity start = AppHost.launch();
        start.onBackPressed();
        assertTrue(start.isFinishing());
        // Idling past both the fallback and the login answer shows that neither opens a screen
        // after back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        until(() -> !"".equals(Utils.getValueFromPrefrence(app(), "USERID")));
        assertNull(AppHost.nextIntent(500));
    }

    @Test
    public void storedUserIdIsPassedBack() throws Exception {
        // A user id stored before start must be the one the library reports afterwards.
        Utils.setValueToPrefrence(app(), "USERID", "U5550001");
        startApp();
        assertEquals("U5550001", DoyogAPI.getInstance().DoyogLibGetLocalUserID());
    }

    @Test
    public void myTabSwitchesPush() throws Exception {
        MainActivity main = startApp();
        myTab(main);
        CompoundButton push = main.findViewById(R.id.my_push_switch);
        // Push starts off after reset; one click turns it on and the library records type 1 with
        // the user id.
        assertFalse(push.isChecked());
        push.performClick();
        AppHost.run(100);
        assertEquals("type=1,id=U20250301", DoyogAPI.getInstance().DoyogLibGetPushNotifySetting());
        // The app's saved token must equal the client id kept in the "pushsdk" preferences.
        assertEquals(app().getSharedPreferences("pushsdk", 0).getString("clientid", null),
                Utils.getValueFromPrefrence(app(), "geTuiToken"));
        // A second start checks that the switch state survives a restart; the next click records
        // type 0.
        MainActivity again = startApp();
        myTab(again);
        CompoundButton push2 = again.findViewById(R.id.my_push_switch);
        assertTrue(push2.isChecked());
        push2.performClick();
        AppHost.run(100);
        assertEquals("type=0,id=U20250301", DoyogAPI.getInstance().DoyogLibGetPushNotifySetting());
    }

    @Test
    public void myTabClearsAllDevices() throws Exception {
        MainActivity main = startApp();
        myTab(main);
        main.findViewById(R.id.my_clear_layout).performClick();
        click(dialog(), R.id.widget_alert_positive);
        // Unbinding finishes asynchronously: the test waits on QCAM1001, runs 100 ms more, then
        // reopens the device tab to check QCAM1002 and the empty list.
        until(() -> !DoyogWorld.isBound("QCAM1001"));
        AppHost.run(100);
        main.findViewById(R.id.menu_device_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DoyogWorld.isBound("QCAM1002"));
        assertNull(row(main, "QCAM1001"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nodeviceImg).getVisibility());
    }

    @Test
    public void myTabExitsTheApp() throws Exception {
        MainActivity main = startApp();
        myTab(main);
        main.findViewById(R.id.my_exit_layout).performClick();
        // The trap is installed only once the exit dialog is up and removed in finally, so later
        // tests run without it.
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            // Confirming calls System.exit(0), which the trap turns into the SecurityException
            // swallowed below.
            click(dialog(), R.id.widget_alert_positive);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(0), trap.status);
        assertTrue(Commend.exitApp);
    }

    @Test
    public void feedbackIsCheckedAndSent() throws Exception {
        MainActivity main = startApp();
        myTab(main);
        main.findViewById(R.id.my_feedback_layout).performClick();
        FeedBackActivity fb = (FeedBackActivity) AppHost.next(3000);
        EditText content = fb.findViewById(R.id.content);
        // "too short" is under the minimum length and 200 characters over the maximum; each gets
        // its own toast.
        content.setText("too short");
        fb.findViewById(R.id.submitBtn).performClick();
        assertEquals(app().getString(R.string.content_short), ShadowToast.getTextOfLatestToast());
        // Builds 200 'x' by replacing the NUL chars of a new 200-char array.
        content.setText(new String(new char[200]).replace('\0', 'x'));
        fb.findViewById(R.id.submitBtn).performClick();
        assertEquals(app().getString(R.string.content_long), ShadowToast.getTextOfLatestToast());
        content.setText("The night picture is too dark");
        ((EditText) fb.findViewById(R.id.mobile)).setText("5550123");
        fb.findViewById(R.id.submitBtn).performClick();
        assertEquals(app().getString(R.string.thanks_feeback), ShadowToast.getTextOfLatestToast());
        assertTrue(fb.isFinishing());
        String sent = DoyogWorld.feedback().get(0);
        // Only the text before "(" and the number after ")" are checked; the part between the
        // brackets is not.
        assertTrue(sent, sent.startsWith("The night picture is too dark(") && sent.endsWith(")5550123"));
    }

    @Test
    public void pushMessageNotifiesAndOpensTheApp() throws Exception {
        MainActivity main = startApp();
        myTab(main);
        // Push is switched on first so the motion event for QCAM1001 becomes a notification naming
        // the device.
        main.findViewById(R.id.my_push_switch).performClick();
        AppHost.run(100);
        DoyogWorld.motion("QCAM1001");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(n).getContentText().toString().contains("QCAM1001"));
        // Sending the content intent must pass through TempActivity and StartActivity before the
        // device list opens.
        n.contentIntent.send();
        Activity temp = AppHost.next(3000);
        assertEquals("TempActivity", temp.getClass().getSimpleName());
        assertTrue(AppHost.next(3000) instanceof StartActivity);
        assertTrue(AppHost.next(5000) instanceof MainActivity);
    }
}
