/*
 * Exercises the home screen's device list on top of HomeTestBase: rows with thumbnails and online
 * state, refresh by button and pull, opening the live view, asking for an expired password,
 * settings results, unbinding, and Wi-Fi changes. Tests start the app, find rows by device id, and
 * change DoyogWorld state to drive what the rows show. Settings screens hand back their results
 * through returnResult, as the system would. comeBackOn pairs the screen's lifecycle with the
 * process importance while the Wi-Fi changes, and destroy runs a finished screen's teardown under
 * an exit trap, so tests can assert that no process exit happened.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quamera.ipc.HomeTestBase;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import stubs.doyog.DoyogWorld;
import stubs.host.AppHost;

/** Issue 4: the device list, playing a device, its settings and unbinding from the list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends HomeTestBase {

    /**
     * Idles the main looper so work posted by the click runs before the caller asserts.
     */
    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the path from the "Thumbnail_" naming rule and makes the folder; the file itself is
     * not created here.
     */
    private static File thumbnail(String id) {
        new File(Utils.DEVICE_Thumbnail_PATH).mkdirs();
        return new File(Utils.DEVICE_Thumbnail_PATH + "Thumbnail_" + id + ".png");
    }

    /** The settings screen closes; the system hands its result to the list, as it would. */
    private static void returnResult(MainActivity main, Activity settings) {
        // Uses the settings screen's own launch intent as the request intent.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Width of the picture a row shows above its name. */
    private static int pictureWidth(View row) {
        // Reads the bitmap behind the row's name; its width tells the saved 320-px thumbnail from
        // the 160-px stock picture.
        return ((BitmapDrawable) row.findViewById(R.id.itemLayout).getBackground()).getBitmap().getWidth();
    }

    @Test
    public void rowsShowStateThumbnailAndFollowStatus() throws Exception {
        // The last picture the live view saved of QCAM1001 (the stock picture is 160 x 90).
        ImageIO.write(new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB), "png", thumbnail("QCAM1001"));
        MainActivity main = startApp();
        until(() -> pictureWidth(row(main, "QCAM1001")) == 320);
        assertEquals(320, pictureWidth(row(main, "QCAM1001")));
        assertTrue(online(row(main, "QCAM1001")));
        assertFalse(online(row(main, "QCAM1002")));
        assertEquals(View.GONE, main.findViewById(R.id.nodeviceImg).getVisibility());
        // Swapping the world's online flags must be reflected in the rows without a manual
        // refresh.
        DoyogWorld.online("QCAM1002", true);
        DoyogWorld.online("QCAM1001", false);
        until(() -> online(row(main, "QCAM1002")) && !online(row(main, "QCAM1001")));
        assertTrue(online(row(main, "QCAM1002")));
        assertFalse(online(row(main, "QCAM1001")));
    }

    @Test
    public void refreshButtonAndPullRefreshTheList() throws Exception {
        MainActivity main = startApp();
        ((TitleBarView) main.findViewById(R.id.device_title_bar)).getBtnLeft().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(online(row(main, "QCAM1001")));
        assertTrue(dialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        until(() -> online(row(main, "QCAM1001")));
        assertTrue(online(row(main, "QCAM1001")));
        assertFalse(dialog().isShowing());

        PullToRefreshScrollView pull = main.findViewById(R.id.mySDDFDscrollview);
        long t = SystemClock.uptimeMillis();
        // Drags from y 50 to 650 in 30 px steps, far enough to start a pull refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 650; y += 30) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(pull.isRefreshing());
        // A pull refresh also clears the status first and then restores it.
        until(() -> !online(row(main, "QCAM1001")));
        until(() -> online(row(main, "QCAM1001")) && !pull.isRefreshing());
        assertTrue(online(row(main, "QCAM1001")));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void refreshAfterNetworkChangeOpensTheNewList() throws Exception {
        // Launching on a camera hotspot, then the phone moves back to the router.
        joinWifi("TTCAM_1003");
        AppHost.launch();
        AppHost.next(5000);
        joinWifi("HomeNet");
        // The add-device flow then opens the list as DeviceAddSetp5Activity does (no notifyStatus).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // An empty device list and no notifyStatus extra, as the add-device flow sends.
        intent.putExtra("deviceList", new ArrayList<DeviceInfo>());
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class, intent).setup();
        old.get().findViewById(R.id.menu_my_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The push switch on this stale instance is unchecked.
        assertFalse(((CompoundButton) old.get().findViewById(R.id.my_push_switch)).isChecked());
        ((TitleBarView) old.get().findViewById(R.id.device_title_bar)).getBtnLeft().performClick();
        MainActivity main = (MainActivity) AppHost.next(3000);
        assertNull(destroy(old));
        assertEquals(2, Utils.CUR_MODE);
        assertTrue(row(main, "QCAM1001") != null && row(main, "QCAM1002") != null);
    }

    @Test
    public void playOpensTheLiveView() throws Exception {
        MainActivity main = startApp();
        tap(row(main, "QCAM1001"), R.id.device_play);
        Activity player = AppHost.next(3000);
        assertTrue(player instanceof PlayerAPActivity);
        assertEquals("QCAM1001", player.getIntent().getStringExtra("deviceId"));
        // The live view gets the device type and alias as extras too.
        assertEquals(2, player.getIntent().getIntExtra("deviceType", 0));
        assertEquals("Front door", player.getIntent().getStringExtra("deviceAlias"));
    }

    @Test
    public void expiredPasswordIsAskedForAndRebinds() throws Exception {
        // In this world QCAM1001's password has expired, so play asks for a new one.
        DoyogWorld.load("src/test/resources/worlds/home-expired.properties");
        MainActivity main = startApp();
        tap(row(main, "QCAM1001"), R.id.device_play);
        until(() -> dialog().findViewById(R.id.widget_alert_edit) != null && dialog().isShowing());
        Dialog ask = dialog();
        assertEquals(main.getString(R.string.pwd_passed), text(ask, R.id.widget_alert_msg));
        EditText pwd = ask.findViewById(R.id.widget_alert_edit);
        // Each pair is an input and the name of the string its toast must show; the dialog stays
        // open after every rejection.
        String[][] bad = {{"", "pwd_empty"}, {"ab12", "pwd_lastfive"}, {"ab_123", "pwd_notmatch"}};
        for (String[] b : bad) {
            pwd.setText(b[0]);
            click(ask, R.id.widget_alert_positive);
            assertEquals(main.getString(main.getResources().getIdentifier(b[1], "string", main.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
            assertTrue(ask.isShowing());
        }
        // A well-formed but wrong password is rejected with bind_fail.
        pwd.setText("wrong99");
        click(ask, R.id.widget_alert_positive);
        until(() -> main.getString(R.string.bind_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.bind_fail), ShadowToast.getTextOfLatestToast());

        tap(row(main, "QCAM1001"), R.id.device_play);
        // Tapping play again opens a new dialog instance, not the old one.
        until(() -> dialog() != ask && dialog().findViewById(R.id.widget_alert_edit) != null);
        ((EditText) dialog().findViewById(R.id.widget_alert_edit)).setText("admin123");
        click(dialog(), R.id.widget_alert_positive);
        Activity player = AppHost.next(3000);
        assertTrue(player instanceof PlayerAPActivity);
        assertEquals("QCAM1001", player.getIntent().getStringExtra("deviceId"));
        // The world records the password the device was rebound with.
        assertEquals("admin123", DoyogWorld.state("QCAM1001", "boundPwd"));
    }

    @Test
    public void settingsFromTheListReturnRestartAndUnbind() throws Exception {
        MainActivity main = startApp();
        // An online device opens the online settings; confirming a restart finishes it, and its
        // result marks the row offline.
        tap(row(main, "QCAM1001"), R.id.device_settingBtn);
        Activity online = AppHost.next(3000);
        assertTrue(online instanceof DeviceIPSettingActivity);
        assertEquals("QCAM1001", online.getIntent().getStringExtra("deviceId"));
        online.findViewById(R.id.device_restart_layout).performClick();
        click(dialog(), R.id.widget_alert_positive);
        until(online::isFinishing);
        returnResult(main, online);
        assertFalse(online(row(main, "QCAM1001")));

        // An offline device opens the offline settings; unbinding removes the row and the world
        // binding.
        tap(row(main, "QCAM1002"), R.id.device_settingBtn);
        Activity offline = AppHost.next(3000);
        assertTrue(offline instanceof DeviceOffLineSettingActivity);
        assertEquals("QCAM1002", offline.getIntent().getStringExtra("deviceId"));
        offline.findViewById(R.id.device_unbind_layout).performClick();
        click(dialog(), R.id.widget_alert_positive);
        until(offline::isFinishing);
        returnResult(main, offline);
        assertNull(row(main, "QCAM1002"));
        assertFalse(DoyogWorld.isBound("QCAM1002"));
    }

    @Test
    public void qrCodeFromTheSettingsLeavesItsPictureClosed() throws Exception {
        MainActivity main = startApp();
        tap(row(main, "QCAM1001"), R.id.device_settingBtn);
        AppHost.next(3000).findViewById(R.id.video_card_layout).performClick();
        Activity qr = AppHost.next(3000);
        assertTrue(((ImageView) qr.findViewById(R.id.qrcodeImg)).getDrawable() instanceof BitmapDrawable);
        String png = new File(Utils.DEVICE_QRCODE_PATH + "QrCode_QCAM1001.png").getCanonicalPath();
        // Lists this process's open descriptors through /proc/self/fd and checks that none still
        // points at the QR code PNG.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(png.equals(fd.getCanonicalPath()));
        }
    }

    @Test
    public void deleteUnbindsAndDropsTheRow() throws Exception {
        // An empty thumbnail that unbinding must also delete.
        File thumb = thumbnail("QCAM1002");
        new FileOutputStream(thumb).close();
        MainActivity main = startApp();
        tap(row(main, "QCAM1002"), R.id.device_deleteBtn);
        assertEquals(main.getString(R.string.unbind_desc), text(dialog(), R.id.widget_alert_msg));
        click(dialog(), R.id.widget_alert_positive);
        until(() -> row(main, "QCAM1002") == null && !thumb.exists());
        assertEquals(main.getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());
        assertNull(row(main, "QCAM1002"));
        assertFalse(thumb.exists());
        assertFalse(DoyogWorld.isBound("QCAM1002"));
        // The other device's row stays and stays online.
        assertTrue(online(row(main, "QCAM1001")));
    }

    /** The user leaves the app, the phone joins ssid in the Wi-Fi settings, and the user comes back to the screen. */
    private static void comeBackOn(String ssid, ActivityController<?> screen) {
        // Marks the process cached while the screen pauses and stops, and foreground again before
        // it restarts, so a check of the process importance during the Wi-Fi change sees the app
        // in the background.
        RunningAppProcessInfo app = new RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(), 0, null);
        app.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(app));
        screen.pause().stop();
        joinWifi(ssid);
        app.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        screen.restart().resume();
    }

    /** The system destroys a finished screen; the exit code of a process end it causes, or null. */
    private static Integer destroy(ActivityController<?> screen) {
        // Only a finishing screen may be destroyed.
        assertTrue(screen.get().isFinishing());
        ExitTrap trap = new ExitTrap();
        // A System.exit during teardown is turned into a SecurityException instead of ending the
        // test JVM; the manager is removed in finally, and the trap's status is returned.
        System.setSecurityManager(trap);
        try {
            screen.pause().stop().destroy();
        } catch (SecurityException e) {
        } finally {
            System.setSecurityManager(null);
        }
        return trap.status;
    }

    @Test
    public void comingBackOnACameraHotspotShowsItsLiveView() throws Exception {
        AppHost.launch();
        // The list is built from the intent the launch produced, as a real controller.
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class, AppHost.nextIntent(5000)).setup();
        // Coming back on a camera's hotspot starts that camera's live view, and the list finishes
        // without ending the process.
        comeBackOn("TTCAM_1003", list);
        Intent live = AppHost.nextIntent(3000);
        assertEquals(PlayerAPActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("QCAM1003", live.getStringExtra("deviceId"));
        assertNull(destroy(list));

        // Back on the router from the AP live view: the list again, then a settings screen opened from it.
        ActivityController<PlayerAPActivity> ap = Robolectric.buildActivity(PlayerAPActivity.class, live).setup();
        // Back on the router from the live view, the list opens again.
        comeBackOn("HomeNet", ap);
        Intent back = AppHost.nextIntent(3000);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        list = Robolectric.buildActivity(MainActivity.class, back).setup();
        assertNull(destroy(ap));
        tap(row(list.get(), "QCAM1001"), R.id.device_settingBtn);
        ActivityController<DeviceIPSettingActivity> settings = Robolectric.buildActivity(DeviceIPSettingActivity.class, AppHost.nextIntent(3000)).setup();
        // The list is paused and stopped while settings covers it; coming back on another camera's
        // hotspot from settings opens QCAM1002's live view.
        list.pause().stop();
        comeBackOn("TTCAM_1002", settings);
        assertEquals("QCAM1002", AppHost.nextIntent(3000).getStringExtra("deviceId"));
        assertNull(destroy(list));
    }
}
