/*
 * Drives the live view screen PlayerAPActivity end to end against the simulated camera world.
 * Frames reach the drawing surface and the thumbnail file, and sound reaches AudioTrack. The
 * resolution, day/night, snapshot and record controls act on the camera or on the phone's album.
 * The in-page SD album lists, plays, downloads and deletes card files. The screen is opened three
 * ways: through the launched app's device list, straight from an intent, or by launching on the
 * camera's hotspot. The helpers then let AppHost run background work while they poll. setUp resets
 * the world and the album folder, since both outlive a test.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioTrack;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.VideoEntity;
import com.quamera.tgoov.R;
import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.doyog.DoyogWorld;
import stubs.doyog.ShadowDrawingSurfaceView;
import stubs.host.AppHost;

/** Live view of PlayerAPActivity and its in-page SD album, as the device list or the AP start opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

    @Before
    public void setUp() {
        DoyogWorld.reset();
        clearLocalFiles();
    }

    /** Empties the phone's album folder, which outlives a test. */
    static void clearLocalFiles() {
        // listFiles returns null while the folder does not exist, which the loop guard handles;
        // only files directly in the folder are deleted.
        File[] files = new File(Utils.LOCAL_DATA_PATH).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    static void joinWiFi(String ssid) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // Changes only the shadow's connection info, so it must run before the screen that reads
        // it starts, as the helpers below do.
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Launches the app on the home network and taps the device's play button in the device list. */
    static PlayerAPActivity openFromList(String deviceId) throws Exception {
        joinWiFi("HomeNet");
        Activity screen = AppHost.launch();
        // Steps through whatever screens the launch opens until the device list screen appears,
        // each step waiting up to 5 s.
        while (!(screen instanceof MainActivity)) {
            screen = AppHost.next(5000);
        }
        Activity main = screen;
        // Rows appear only after the list has loaded, so the row is polled for before its play
        // button is tapped.
        waitFor(() -> row(main, deviceId) != null, 5000);
        row(main, deviceId).findViewById(R.id.device_play).performClick();
        return (PlayerAPActivity) AppHost.next(5000);
    }

    static View row(Activity main, String deviceId) {
        ViewGroup list = (ViewGroup) main.findViewById(R.id.devicelistview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by comparing device_name's text with the device id. Only rows laid
            // out as children of the list are searched, and null means none matched.
            if (deviceId.equals(((TextView) row.findViewById(R.id.device_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The live view of a device on the home network, from the intent MainActivity builds for it. */
    static ActivityController<PlayerAPActivity> openIP(String deviceId, String alias) {
        joinWiFi("HomeNet");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerAPActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", 2);
        intent.putExtra("deviceAlias", alias);
        // setup() creates, starts and resumes the activity and makes it visible. The controller is
        // returned so that tests can drive pause, restart and configuration changes.
        return Robolectric.buildActivity(PlayerAPActivity.class, intent).setup();
    }

    /** Launches the app on the hotspot of QCAM1003: the start screen opens its live view in AP mode. */
    static PlayerAPActivity openAP() throws Exception {
        joinWiFi("TTCAM_1003");
        AppHost.launch();
        // Launching on the hotspot SSID takes the app's start screen straight to this live view,
        // which is the next screen started.
        return (PlayerAPActivity) AppHost.next(5000);
    }

    static void waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            // AppHost.run(50) lets the app's queued and background work go forward between checks.
            // Unlike DeviceSettingsTest.until, a timeout here fails the test.
            AppHost.run(50);
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    static void waitForToast(int id, long ms) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(id);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), ms);
    }

    static void waitForFrame(Activity a) throws InterruptedException {
        // A frame counts as shown once the loading spinner is gone.
        waitFor(() -> a.findViewById(R.id.loading_pb).getVisibility() == View.GONE, 5000);
    }

    static int icon(Activity a, int id) {
        // The drawable's shadow records the resource id it was loaded from, so icons are compared
        // by mipmap id.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the item of the action sheet (or any dialog) that shows this text. */
    static void clickSheetItem(int textId) {
        String want = RuntimeEnvironment.getApplication().getString(textId);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), want));
    }

    private static boolean clickText(View v, String want) {
        // Searches the dialog's views depth-first and clicks a TextView with the wanted text. If
        // that click runs no listener, performClick returns false and the search goes on to later
        // views.
        if (v instanceof TextView && want.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), want)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The album grid (a day page) holding the file, or null. */
    static GridView gridOf(Activity a, String name) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.album_ViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the day pages that the ViewPager currently holds as children are searched, so a
            // file on a page not yet created gives null.
            GridView g = (GridView) pager.getChildAt(i);
            for (int p = 0; p < g.getAdapter().getCount(); p++) {
                if (name.equals(((VideoEntity) g.getAdapter().getItem(p)).getName())) {
                    return g;
                }
            }
        }
        return null;
    }

    static int position(GridView g, String name) {
        for (int p = 0; p < g.getAdapter().getCount(); p++) {
            if (name.equals(((VideoEntity) g.getAdapter().getItem(p)).getName())) {
                return p;
            }
        }
        // Returns -1 when the file is absent; callers first wait for gridOf, so the file is there.
        return -1;
    }

    /** Taps the file's cell in the album; the action sheet opens. */
    static void tapFile(Activity a, String name) throws InterruptedException {
        waitFor(() -> gridOf(a, name) != null, 5000);
        GridView g = gridOf(a, name);
        int p = position(g, name);
        // A fresh cell view from the adapter stands in for the tapped child, and both position and
        // id are p.
        g.performItemClick(g.getAdapter().getView(p, null, g), p, p);
        // Gives the click handler 100 ms to open the action sheet that clickSheetItem reads.
        AppHost.run(100);
    }

    /** The status text that the file's cell shows. */
    static String cellStatus(Activity a, String name) {
        GridView g = gridOf(a, name);
        // The cell is built anew from the adapter, so this reads the adapter's current status
        // rather than a cell drawn earlier.
        return ((TextView) g.getAdapter().getView(position(g, name), null, g).findViewById(R.id.videoTimeText)).getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void openingFromTheListShowsFramesAndWritesTheThumbnailTheListShows() throws Exception {
        PlayerAPActivity live = openFromList("QCAM1001");
        waitForFrame(live);
        // The title bar shows the alias, while the list row was matched on the device id.
        assertEquals("Front door", ((TextView) live.findViewById(R.id.play_title_bar).findViewById(R.id.widget_title_text)).getText().toString());
        waitFor(() -> "LD".equals(text(live, R.id.resolv_Text)), 3000);
        Bitmap shown = ((ShadowDrawingSurfaceView) Shadow.extract(live.findViewById(R.id.surfaceView_video))).getBitmap();
        // A centre pixel other than black shows that a decoded frame was drawn on the surface.
        assertTrue(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) != Color.BLACK);
        File thumb = new File(Utils.DEVICE_Thumbnail_PATH + "Thumbnail_QCAM1001.png");
        waitFor(thumb::exists, 3000);
        Bitmap saved = BitmapFactory.decodeFile(thumb.getPath());
        // The thumbnail is saved at the frame's size, which is 640x360 in the default world; the
        // HD world gives 1920 wide.
        assertEquals(640, saved.getWidth());
        assertEquals(360, saved.getHeight());

        // Leaving through the title bar's back button finishes the screen. The list then gets a
        // preview drawable for the device, and the link check still returns 1.
        live.findViewById(R.id.play_title_bar).findViewById(R.id.widget_title_left).performClick();
        assertTrue(live.isFinishing());
        AppHost.run(1000);
        waitFor(() -> Commend.devicePreDrawable.get("QCAM1001") != null, 5000);
        assertEquals(1, DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed("QCAM1001"));
    }

    @Test
    public void listenSwitchesTheCameraSoundAndPlaysItsPcm() throws Exception {
        PlayerAPActivity live = openIP("QCAM1001", "Front door").get();
        waitForFrame(live);
        AtomicInteger bytes = new AtomicInteger();
        // Counts every PCM byte the app writes to any AudioTrack.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> bytes.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(l);
        try {
            live.findViewById(R.id.audio_btn).performClick();
            waitForToast(R.string.setting_success, 3000);
            assertEquals(R.mipmap.audio_open, icon(live, R.id.audio_img));
            waitFor(() -> bytes.get() > 8000, 3000);

            ShadowToast.reset();
            live.findViewById(R.id.audio_btn).performClick();
            waitForToast(R.string.setting_success, 3000);
            assertEquals(R.mipmap.audio_close, icon(live, R.id.h_audio_img));
            // After sound is turned off, 300 ms let any writes in flight finish; the byte count
            // must then stay the same over the next 600 ms.
            AppHost.run(300);
            int after = bytes.get();
            AppHost.run(600);
            assertEquals(after, bytes.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(l);
        }
    }

    @Test
    public void comingBackFromACardFilesPlaybackReleasesTheTrackThatPlayed() throws Exception {
        ActivityController<PlayerAPActivity> c = openIP("QCAM1001", "Front door");
        PlayerAPActivity live = c.get();
        waitForFrame(live);
        AtomicReference<AudioTrack> played = new AtomicReference<AudioTrack>();
        // compareAndSet keeps only the first track written to, so later tracks cannot replace it.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> played.compareAndSet(null, track);
        ShadowAudioTrack.addAudioDataListener(l);
        try {
            live.findViewById(R.id.audio_btn).performClick();
            waitFor(() -> played.get() != null, 3000);
            tapFile(live, "20250303-101010.mp4");
            clickSheetItem(R.string.file_backplay);
            assertTrue(AppHost.next(5000) instanceof PlayerBackActivity);
            // The controller moves the live view through pause and stop, as when the player covers
            // it, and then restart and resume, as when the user comes back. By then the captured
            // track must have been released.
            c.pause().stop();
            // Back from the player.
            c.restart().resume();
            assertEquals(AudioTrack.STATE_UNINITIALIZED, played.get().getState());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(l);
        }
    }

    @Test
    public void resolutionChangeRestartsTheStreamAndHighlightsTheChoice() throws Exception {
        ActivityController<PlayerAPActivity> c = openIP("QCAM1001", "Front door");
        PlayerAPActivity live = c.get();
        waitForFrame(live);
        waitFor(() -> "LD".equals(text(live, R.id.resolv_Text)), 3000);
        // #09C277 marks the chosen resolution, and res5 is the one highlighted while LD is shown.
        assertEquals(Color.parseColor("#09C277"), ((TextView) live.findViewById(R.id.res5)).getCurrentTextColor());

        live.findViewById(R.id.resolv_btn).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.resolutionSelectView).getVisibility());
        live.findViewById(R.id.res0).performClick();
        waitForToast(R.string.setting_success, 5000);
        assertEquals("HD", text(live, R.id.resolv_Text));
        assertEquals(Color.parseColor("#09C277"), ((TextView) live.findViewById(R.id.res0)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) live.findViewById(R.id.res5)).getCurrentTextColor());
        CurSettingValue set = new CurSettingValue();
        // The query fills set from the camera, confirming that the choice reached the camera and
        // not just the label.
        DoyogAPI.getInstance().DoyogLibQueryCurrentSetting(set, "QCAM1001");
        assertEquals(0, set.liveview_size);

        live.findViewById(R.id.fullScreen_btn).performClick();
        // The full-screen button only requests landscape; the new qualifiers and
        // configurationChange apply it, so the h_ controls get laid out.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        ShadowToast.reset();
        live.findViewById(R.id.h_resolv_btn).performClick();
        live.findViewById(R.id.h_res1).performClick();
        waitForToast(R.string.setting_success, 5000);
        assertEquals("SD", text(live, R.id.h_resolv_Text));
        assertEquals(Color.parseColor("#09C277"), ((TextView) live.findViewById(R.id.h_res1)).getCurrentTextColor());
        // The same bitmap is read again after 600 ms; a non-black centre shows that frames are
        // still drawn after the stream restarted at SD.
        Bitmap shown = ((ShadowDrawingSurfaceView) Shadow.extract(live.findViewById(R.id.surfaceView_video))).getBitmap();
        AppHost.run(600);
        assertTrue(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) != Color.BLACK);
    }

    @Test
    public void firstFramesOfAnHdCameraFillTheThumbnail() throws Exception {
        DoyogWorld.load("src/test/resources/worlds/live-hd.properties");
        File thumb = new File(Utils.DEVICE_Thumbnail_PATH + "Thumbnail_QCAM1001.png");
        // Deleting the file first makes sure the polled file is the one this run writes.
        thumb.delete();
        PlayerAPActivity live = openIP("QCAM1001", "Front door").get();
        waitForFrame(live);
        waitFor(() -> BitmapFactory.decodeFile(thumb.getPath()) != null, 5000);
        assertEquals(1920, BitmapFactory.decodeFile(thumb.getPath()).getWidth());
    }

    @Test
    public void aFrameOfAnUnknownSizeDoesNotFreezeThePicture() throws Exception {
        PlayerAPActivity live = openIP("QCAM1001", "Front door").get();
        waitForFrame(live);
        // The library hands over a 320x240 frame of a resolution type the screen does not know.
        DoyogAPI.getInstance().VideoStreamData("QCAM1001", new byte[320 * 240 * 2], 320 * 240 * 2, 7, 1, 0);
        ShadowDrawingSurfaceView surface = Shadow.extract(live.findViewById(R.id.surfaceView_video));
        AppHost.run(300);
        Bitmap frame = surface.getBitmap();
        // Frames read 800 ms apart must differ, which shows that regular frames are still drawn
        // after the odd-sized one.
        AppHost.run(800);
        assertFalse(surface.getBitmap().sameAs(frame));
    }

    @Test
    public void snapshotSavesTheNextFrameAsPng() throws Exception {
        PlayerAPActivity live = openIP("QCAM1001", "Front door").get();
        waitForFrame(live);
        live.findViewById(R.id.live_capture).performClick();
        waitForToast(R.string.capture_succ, 3000);
        // Snapshots are named with fourteen digits plus .png, and exactly one exists because setUp
        // emptied the folder.
        File[] pngs = new File(Utils.LOCAL_DATA_PATH).listFiles((d, n) -> n.matches("\\d{14}\\.png"));
        assertEquals(1, pngs.length);
        assertEquals(640, BitmapFactory.decodeFile(pngs[0].getPath()).getWidth());
    }

    @Test
    public void recordWritesADatedMp4WithTheTimerShown() throws Exception {
        PlayerAPActivity live = openIP("QCAM1001", "Front door").get();
        waitForFrame(live);
        live.findViewById(R.id.live_record).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.recordFlagLayout).getVisibility());
        // Advancing the main looper's clock by one second moves the record timer to 00:01 without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", text(live, R.id.recordTimeText));
        AppHost.run(600);
        live.findViewById(R.id.live_record).performClick();
        assertEquals(str(R.string.record_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, live.findViewById(R.id.recordFlagLayout).getVisibility());
        File[] mp4 = new File(Utils.LOCAL_DATA_PATH).listFiles((d, n) -> n.matches("\\d{14}\\.mp4"));
        assertEquals(1, mp4.length);
        // At least 640 * 360 * 2 = 460800 bytes shows that frames were written, not just a header.
        assertTrue(mp4[0].length() >= 640 * 360 * 2);
    }

    @Test
    public void dayNightToggleAndBatteryIcon() throws Exception {
        PlayerAPActivity live = openIP("QCAM1001", "Front door").get();
        waitFor(() -> live.findViewById(R.id.batteryImg).getVisibility() == View.VISIBLE
                && ((ImageView) live.findViewById(R.id.batteryImg)).getDrawable() != null, 3000);
        assertEquals(R.mipmap.battery_3, icon(live, R.id.batteryImg));
        assertEquals(R.mipmap.btn_bai, icon(live, R.id.daynight_img));

        live.findViewById(R.id.daynight_btn).performClick();
        waitForToast(R.string.setting_success, 3000);
        assertEquals(R.mipmap.btn_wan, icon(live, R.id.daynight_img));
        CurSettingValue set = new CurSettingValue();
        DoyogAPI.getInstance().DoyogLibQueryCurrentSetting(set, "QCAM1001");
        assertEquals(1, set.IRLight_OnOff);

        // A device status report from the library carrying 2 and 5 turns the icon to battery_5.
        DoyogAPI.getInstance().RespDeviceNotifyStatusCB("QCAM1001", 2, 5);
        AppHost.run(100);
        assertEquals(R.mipmap.battery_5, icon(live, R.id.batteryImg));
    }

    @Test
    public void albumShowsOneDayPerPageWithNavigationAndRefresh() throws Exception {
        PlayerAPActivity live = openIP("QCAM1001", "Front door").get();
        waitFor(() -> gridOf(live, "20250303-101010.mp4") != null, 5000);
        // The album opens on its last day page, 2025-03-03, so the next-day button only shows
        // the_last_page toast.
        assertEquals("2025-03-03", text(live, R.id.day_Text));
        live.findViewById(R.id.nextday_Btn).performClick();
        assertEquals(str(R.string.the_last_page), ShadowToast.getTextOfLatestToast());
        live.findViewById(R.id.preday_Btn).performClick();
        AppHost.run(300);
        assertEquals("2025-03-02", text(live, R.id.day_Text));
        GridView day2 = gridOf(live, "20250302-190045.mp4");
        // Within a day, the later file, 19:00:45, comes before the one from 07:30:00.
        assertEquals(0, position(day2, "20250302-190045.mp4"));
        assertEquals(1, position(day2, "20250302-073000.mp4"));

        DoyogWorld.motion("QCAM1001");
        live.findViewById(R.id.refresh_Btn).performClick();
        // today uses the phone's default time zone; after DoyogWorld.motion and a refresh, the
        // album must reach the page for that date.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        waitFor(() -> today.equals(text(live, R.id.day_Text)), 5000);
    }

    @Test
    public void aCardReportWhileTheAlbumShowsLeavesItsPagesUntilTheNewListIsIn() throws Exception {
        PlayerAPActivity live = openIP("QCAM1001", "Front door").get();
        waitFor(() -> gridOf(live, "20250303-101010.mp4") != null, 5000);
        DoyogWorld.motion("QCAM1001");
        // The camera reports its card ready; the list is read again, with a new day in it.
        DoyogAPI.getInstance().RespDeviceNotifyStatusCB("QCAM1001", 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 5000;
        // Busy-waits, without running anything, until the main looper has work queued, which is
        // the re-read list being posted. This way the tap below lands before the screen takes in
        // the new list.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // A tap on the album before the screen takes in the new list.
        live.findViewById(R.id.preday_Btn).performClick();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // The early tap must not leave the album stuck on an old page; the new list still brings
        // up today's page.
        waitFor(() -> today.equals(text(live, R.id.day_Text)), 5000);
    }

    @Test
    public void playBackOfACardFileOpensThePlayerWithItsLength() throws Exception {
        PlayerAPActivity live = openIP("QCAM1001", "Front door").get();
        tapFile(live, "20250303-101010.mp4");
        clickSheetItem(R.string.file_backplay);
        Activity back = AppHost.next(5000);
        assertTrue(back instanceof PlayerBackActivity);
        assertEquals("20250303-101010.mp4", back.getIntent().getStringExtra("filename"));
        // A flength of 60 is shown as a total of /01:00, one minute.
        assertEquals(60, back.getIntent().getIntExtra("flength", 0));
        assertEquals("/01:00", text(back, R.id.total_time));
        waitForFrame(back);
    }

    @Test
    public void downloadShowsProgressThenPlaysFromThePhone() throws Exception {
        PlayerAPActivity live = openFromList("QCAM1001");
        tapFile(live, "20250303-101010.mp4");
        clickSheetItem(R.string.file_download);
        // A one-element array lets the lambda record that a percent status was seen at some poll.
        boolean[] sawProgress = {false};
        waitFor(() -> {
            String s = cellStatus(live, "20250303-101010.mp4");
            sawProgress[0] |= s.endsWith("%");
            return str(R.string.live_download_done).equals(s);
        }, 8000);
        assertTrue(sawProgress[0]);
        File f = new File(Utils.LOCAL_DATA_PATH + "20250303-101010.mp4");
        // The downloaded file must be 2048 * 1024 = 2097152 bytes.
        assertEquals(2048 * 1024, f.length());

        tapFile(live, "20250303-101010.mp4");
        clickSheetItem(R.string.file_backplay);
        // A downloaded file plays from the phone, so the app sends an ACTION_VIEW intent for the
        // local path. peek waits without consuming the intent, and get then takes it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(f.getPath(), play.getData().getPath());
    }

    @Test
    public void eachOfTwoSmallDownloadsIsMarkedDownloaded() throws Exception {
        // Loads a world of small files, so each download finishes within the 3 s wait; both must
        // end marked done, not only the first.
        DoyogWorld.load("src/test/resources/worlds/live-small.properties");
        PlayerAPActivity live = openFromList("QCAM1001");
        for (String name : new String[] {"20250301-120312.mp4", "20250301-081500.mp4"}) {
            tapFile(live, name);
            clickSheetItem(R.string.file_download);
            waitFor(() -> str(R.string.live_download_done).equals(cellStatus(live, name)), 3000);
        }
    }

    @Test
    public void cancelQueuedAndRunningDownloads() throws Exception {
        PlayerAPActivity live = openFromList("QCAM1001");
        waitFor(() -> gridOf(live, "20250303-101010.mp4") != null, 5000);
        // Both files are on the 2025-03-02 page. The first download runs while the second waits in
        // the queue.
        live.findViewById(R.id.preday_Btn).performClick();
        tapFile(live, "20250302-073000.mp4");
        clickSheetItem(R.string.file_download);
        tapFile(live, "20250302-190045.mp4");
        clickSheetItem(R.string.file_download);
        waitFor(() -> str(R.string.live_download_wait).equals(cellStatus(live, "20250302-190045.mp4"))
                && cellStatus(live, "20250302-073000.mp4").endsWith("%"), 3000);

        tapFile(live, "20250302-190045.mp4");
        clickSheetItem(R.string.file_canceldownload);
        AppHost.run(100);
        // Cancelling a queued download clears its status at once.
        assertEquals("", cellStatus(live, "20250302-190045.mp4"));
        tapFile(live, "20250302-073000.mp4");
        clickSheetItem(R.string.file_canceldownload);
        waitFor(() -> "".equals(cellStatus(live, "20250302-073000.mp4")), 3000);
        AppHost.run(800);
        assertEquals("", cellStatus(live, "20250302-190045.mp4"));
        // The running download stopped early, leaving fewer than 3072 * 1024 = 3145728 bytes, and
        // the queued one never started during the 800 ms that followed.
        assertTrue(new File(Utils.LOCAL_DATA_PATH + "20250302-073000.mp4").length() < 3072 * 1024);
        assertFalse(new File(Utils.LOCAL_DATA_PATH + "20250302-190045.mp4").exists());
    }

    @Test
    public void deleteRemovesTheFileFromCardAndAlbum() throws Exception {
        PlayerAPActivity live = openIP("QCAM1001", "Front door").get();
        tapFile(live, "20250303-101010.mp4");
        clickSheetItem(R.string.file_delete);
        waitForToast(R.string.delete_success, 3000);
        // After the delete, the library's file query counts 4 files on the card.
        assertEquals(4, DoyogAPI.getInstance().DoyogLibGetAllFiles(null, null, 1, new FileItem[10], "QCAM1001"));
        AppHost.run(200);
        GridView g = gridOf(live, "20250303-101010.mp4");
        assertTrue(g == null);
    }

    @Test
    public void fullScreenAndBack() throws Exception {
        ActivityController<PlayerAPActivity> c = openIP("QCAM1001", "Front door");
        PlayerAPActivity live = c.get();
        live.findViewById(R.id.fullScreen_btn).performClick();
        // The button only requests landscape; the qualifiers and configurationChange below are
        // what apply the rotation in the test.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertEquals(View.GONE, live.findViewById(R.id.Vertical_layout).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.play_title_bar).getVisibility());
        // In landscape, a tap on the video shows the overlay title bar orienTitle.
        live.findViewById(R.id.surfaceView_video).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.orienTitle).getVisibility());

        live.findViewById(R.id.backBtnLayout).performClick();
        // The back button in landscape returns to portrait, where the portrait layout comes back
        // and the overlay hides.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(View.VISIBLE, live.findViewById(R.id.Vertical_layout).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.orienTitle).getVisibility());
    }

    @Test
    public void apCameraOfflineShowsTheOverlayAndSnapshotFails() throws Exception {
        PlayerAPActivity live = openAP();
        assertEquals("QCAM1003", live.getIntent().getStringExtra("deviceId"));
        waitForFrame(live);
        // A network status of 2 from the library makes the AP live view show the offline overlay
        // instead of closing, and snapshots then fail.
        DoyogAPI.getInstance().RespDeviceNetworkStatusCB("QCAM1003", 2);
        AppHost.run(100);
        assertEquals(View.VISIBLE, live.findViewById(R.id.notline_layout).getVisibility());
        live.findViewById(R.id.live_capture).performClick();
        assertEquals(str(R.string.capture_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ipCameraOfflineClosesTheScreen() throws Exception {
        PlayerAPActivity live = openIP("QCAM1001", "Front door").get();
        waitForFrame(live);
        DoyogAPI.getInstance().RespDeviceNetworkStatusCB("QCAM1001", 2);
        // The same status closes an IP live view at once, with no looper run needed.
        assertTrue(live.isFinishing());
    }

    @Test
    public void apModeDoubleBackExits() throws Exception {
        PlayerAPActivity live = openAP();
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(str(R.string.toast_double_clike_out), ShadowToast.getTextOfLatestToast());
        // The second back press calls System.exit. A security manager whose checkExit throws
        // records the status and keeps the test JVM alive.
        SecurityManager old = System.getSecurityManager();
        // The status holds -1 until an exit is attempted, so 0 at the end proves that exit(0) was
        // called.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit");
            }

            // All other permission checks pass, including the one for setting the old manager
            // back.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException e) {
            // the exit was blocked
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals(0, status[0]);
    }
}
