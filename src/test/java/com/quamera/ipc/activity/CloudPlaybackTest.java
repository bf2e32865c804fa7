/*
 * Robolectric tests of cloud playback in PlayerCloundActivity, run with native graphics so the
 * video surface and the record ruler produce real pixels. Helpers read the screen from outside.
 * picture() takes the bitmap held by the surface view's ShadowDrawingSurfaceView. recordAt samples
 * a redraw of the ruler. silent() compares a byte counter, fed by a ShadowAudioTrack listener,
 * across 700 units of AppHost.run. waitFor polls AppHost.run against a five-second wall-clock
 * deadline. Tests click buttons, send synthetic touches, and assert texts, visibility, drawable
 * resource ids, toasts and files under Utils.LOCAL_DATA_PATH. Expected dates are computed relative
 * to the current calendar day.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamera.ipc.util.Utils;
import com.quamera.tgoov.R;
import com.velrenor.sdk.DoyogAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.doyog.DoyogWorld;
import stubs.doyog.ShadowDrawingSurfaceView;
import stubs.host.AppHost;

/** Cloud playback of QCAM1001, whose cloud holds clips today (08:00, 12:30), 1 day ago (09:00) and 3 days ago (20:00). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudPlaybackTest {

    private ActivityController<PlayerCloundActivity> controller;
    private PlayerCloundActivity screen;
    /**
     * JUnit makes a new instance per test, so the count starts at zero in each test.
     */
    private final AtomicInteger heard = new AtomicInteger();

    @Before
    public void setUp() {
        DoyogWorld.reset();
    }

    private void open() throws Exception {
        // Every buffer written to any AudioTrack adds its length to heard. silent() depends on
        // this.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.addAndGet(data.length));
        // As DeviceIPSettingActivity opens it from the cloud item.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerCloundActivity.class);
        // The device id matches the device whose clips the class comment describes.
        intent.putExtra("deviceId", "QCAM1001");
        controller = Robolectric.buildActivity(PlayerCloundActivity.class, intent).setup();
        screen = controller.get();
    }

    private TextView text(int id) {
        return (TextView) screen.findViewById(id);
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This is a wall-clock deadline. On timeout the method returns without failing, which is
        // why callers repeat the condition as an assertion.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.run(50);
        }
    }

    private void waitForFrames() throws InterruptedException {
        waitFor(() -> !shown(R.id.loading_pb));
        assertFalse("no frame drawn", shown(R.id.loading_pb));
    }

    /** Whether no sound is played for a while. */
    private boolean silent() throws InterruptedException {
        // The first run lets already pending audio go out. Only bytes heard during the second run
        // count.
        AppHost.run(300);
        int before = heard.get();
        AppHost.run(700);
        return heard.get() == before;
    }

    private Bitmap picture() {
        return ((ShadowDrawingSurfaceView) Shadow.extract(screen.findViewById(R.id.surfaceView_video))).getBitmap();
    }

    /** Whether the ruler shows a recorded segment dx pixels right of its centre line. */
    private boolean recordAt(int dx) {
        View ruler = screen.findViewById(R.id.device_record_ruler_view);
        // The ruler is redrawn into an offscreen bitmap at its laid-out size. Sampling at three
        // quarters of its height, dx pixels from centre, a non-white pixel counts as recorded. For
        // example, recordAt(4) true with recordAt(-4) false means a segment begins at the centre
        // line.
        Bitmap b = Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888);
        ruler.draw(new Canvas(b));
        return b.getPixel(ruler.getWidth() / 2 + dx, ruler.getHeight() * 3 / 4) != Color.WHITE;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0. Each call sends a separate
        // event straight to the view.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the cell of the date in the month the calendar shows. */
    private static void tapDay(View calendar, Calendar date) {
        Calendar first = (Calendar) date.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The calendar is treated as seven equal columns, Sunday first, and seven equal rows, the
        // first being a header. DAY_OF_WEEK runs from 1 for Sunday. For example, if the 1st is a
        // Wednesday (4), the 10th gets index 3 + 9 = 12. That is column 5, and y is 2.5 row
        // heights down.
        int index = first.get(Calendar.DAY_OF_WEEK) - 1 + date.get(Calendar.DAY_OF_MONTH) - 1;
        float x = calendar.getWidth() / 7f * (index % 7 + 0.5f), y = calendar.getHeight() / 7f * (index / 7 + 1.5f);
        touch(calendar, MotionEvent.ACTION_DOWN, x, y);
        touch(calendar, MotionEvent.ACTION_UP, x, y);
    }

    private static String day(int daysAgo, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Uses the default time zone and locale, matching the screen's own date text.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static List<String> files(String suffix) {
        List<String> l = new ArrayList<String>();
        // list() returns null when the directory is missing, so that case counts as no files.
        String[] names = new File(Utils.LOCAL_DATA_PATH).list();
        for (String n : names == null ? new String[0] : names) {
            if (n.endsWith(suffix)) {
                l.add(n);
            }
        }
        return l;
    }

    @Test
    public void openShowsTodaysClipsAndPlaysTheFirst() throws Exception {
        open();
        waitForFrames();
        assertEquals(day(0, "yyyy-MM-dd"), text(R.id.day_Text).getText().toString());
        // Playback begins at the start of the first clip of the day, so no "no record" notice is
        // shown.
        assertTrue(text(R.id.play_time).getText().toString().startsWith("08:00:0"));
        assertFalse(shown(R.id.time_norecord));
        // The first clip (08:00-08:10) starts under the centre line.
        assertTrue(recordAt(4));
        assertFalse(recordAt(-4));
    }

    @Test
    public void watchDrawsFramesFollowsTimeAndSwitchesSound() throws Exception {
        open();
        waitForFrames();
        Bitmap frame = picture();
        assertNotEquals(Color.BLACK, frame.getPixel(frame.getWidth() / 4, frame.getHeight() / 2));
        // A string comparison works because play_time is fixed-width HH:mm:ss.
        waitFor(() -> text(R.id.play_time).getText().toString().compareTo("08:00:01") >= 0);
        assertTrue(text(R.id.play_time).getText().toString().compareTo("08:00:01") >= 0);
        assertFalse(picture().sameAs(frame));
        assertFalse(silent());

        ImageView sound = (ImageView) screen.findViewById(R.id.audio_img);
        // The first click mutes: a success toast, the btn_sheng_kai icon and no audio. The second
        // restores sound and the pressed icon, and the toast count reaches two.
        screen.findViewById(R.id.audio_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.btn_sheng_kai, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertTrue(silent());
        screen.findViewById(R.id.audio_btn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(R.mipmap.btn_sheng_kai_pressed, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertFalse(silent());
    }

    /** Row y of the picture, white pixels as 'w'. */
    private static String whites(Bitmap b, int y) {
        // Builds one character per pixel, so whole rows can be compared as strings.
        StringBuilder s = new StringBuilder();
        for (int x = 0; x < b.getWidth(); x++) {
            s.append(b.getPixel(x, y) == Color.WHITE ? 'w' : '.');
        }
        return s.toString();
    }

    @Test
    public void fullHdFramesAreDrawnWhole() throws Exception {
        // Loads a world whose frames are full HD. Three consecutive middle rows must match and
        // contain white, which shows each frame's stripe is drawn over its full height.
        DoyogWorld.load("src/test/resources/worlds/cloud-1080p.properties");
        open();
        waitForFrames();
        // The frame's white bar is a stripe from top to bottom.
        Bitmap frame = picture();
        int y = frame.getHeight() / 2;
        assertTrue(whites(frame, y).contains("w"));
        assertEquals(whites(frame, y), whites(frame, y + 1));
        assertEquals(whites(frame, y), whites(frame, y + 2));
    }

    @Test
    public void aFrameOfAnUnknownSizeDoesNotFreezeThePicture() throws Exception {
        open();
        waitForFrames();
        // The library hands over a 320x240 frame of a resolution type the screen does not know.
        DoyogAPI.getInstance().VideoStreamData("QCAM1001", new byte[320 * 240 * 2], 320 * 240 * 2, 7, 3,
                (int) (System.currentTimeMillis() / 1000));
        AppHost.run(300);
        Bitmap frame = picture();
        AppHost.run(800);
        assertFalse(picture().sameAs(frame));
    }

    @Test
    public void scrubShowsIndicatorAndTimeThenSeeksOnRelease() throws Exception {
        open();
        waitForFrames();
        View ruler = screen.findViewById(R.id.device_record_ruler_view);
        // Pixels per tick: 100 dp split into 1800 ticks. At a density of 1, tick ≈ 0.0556 px, so
        // 299.5 ticks ≈ 16.6 px. The extra half tick keeps the drag clear of a rounding boundary.
        float tick = 100 * screen.getResources().getDisplayMetrics().density / 1800;
        float x = ruler.getWidth() * 0.8f, y = ruler.getHeight() / 2f;
        touch(ruler, MotionEvent.ACTION_DOWN, x, y);
        // The first 40-px move comes before the measured one, so the 299.5-tick distance is
        // counted from there.
        touch(ruler, MotionEvent.ACTION_MOVE, x - 40, y);
        // 299 ticks of 2 s towards later time: two seconds before the end of the 08:00-08:10 clip.
        touch(ruler, MotionEvent.ACTION_MOVE, x - 40 - 299.5f * tick, y);
        assertTrue(shown(R.id.kjdImageView));
        // Dragging left moves towards later time, and the indicator shows the forward drawable
        // while the finger is down.
        assertEquals(R.drawable.playback_forward,
                shadowOf(((ImageView) screen.findViewById(R.id.kjdImageView)).getDrawable()).getCreatedFromResId());
        AppHost.run(1200);
        assertTrue(text(R.id.play_time).getText().toString().startsWith("08:09:5"));

        touch(ruler, MotionEvent.ACTION_UP, x - 40 - 299.5f * tick, y);
        assertFalse(shown(R.id.kjdImageView));
        // Played from there, the stream moves on to the 12:30 clip, and the ruler with it.
        waitFor(() -> text(R.id.play_time).getText().toString().startsWith("12:30:0"));
        assertTrue(text(R.id.play_time).getText().toString().startsWith("12:30:0"));
        assertTrue(recordAt(4));
        assertFalse(recordAt(-4));
    }

    @Test
    public void calendarAndDayButtonsMoveToThatDaysClips() throws Exception {
        open();
        waitForFrames();
        text(R.id.day_Text).performClick();
        AppHost.run(100);
        assertTrue(shown(R.id.calenderViewLayout));
        View calendar = screen.findViewById(R.id.calendar);
        // A day of this month outside the last seven days cannot be chosen.
        Calendar other = Calendar.getInstance();
        // Picks a day the calendar must refuse: the 1st when today is the 8th or later (at least
        // seven days back), otherwise tomorrow. For example, on the 20th it taps the 1st; on the
        // 3rd it taps the 4th.
        other.set(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) >= 8 ? 1 : other.get(Calendar.DAY_OF_MONTH) + 1);
        tapDay(calendar, other);
        assertTrue(shown(R.id.calenderViewLayout));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // When yesterday falls in the previous month, a drag across the calendar from left to
        // right is sent first, so that yesterday's cell is on screen.
        if (!day(1, "M").equals(day(0, "M"))) {
            touch(calendar, MotionEvent.ACTION_DOWN, 10, 10);
            touch(calendar, MotionEvent.ACTION_UP, calendar.getWidth() - 10, 10);
        }
        tapDay(calendar, yesterday);
        assertFalse(shown(R.id.calenderViewLayout));
        assertEquals(day(1, "yyyy-MM-dd"), text(R.id.day_Text).getText().toString());
        waitFor(() -> text(R.id.play_time).getText().toString().startsWith("09:00:0"));
        assertTrue(text(R.id.play_time).getText().toString().startsWith("09:00:0"));

        // Two days back has no clips. The notice appears and the time resets to 00:00:00 right
        // after the click.
        screen.findViewById(R.id.preday_Btn).performClick();
        assertEquals(day(2, "yyyy-MM-dd"), text(R.id.day_Text).getText().toString());
        assertTrue(shown(R.id.time_norecord));
        assertEquals("00:00:00", text(R.id.play_time).getText().toString());
        AppHost.run(200);
        screen.findViewById(R.id.preday_Btn).performClick();
        assertEquals(day(3, "yyyy-MM-dd"), text(R.id.day_Text).getText().toString());
        waitFor(() -> text(R.id.play_time).getText().toString().startsWith("20:00:0"));
        assertTrue(text(R.id.play_time).getText().toString().startsWith("20:00:0"));
        assertFalse(shown(R.id.time_norecord));
    }

    @Test
    public void snapshotAndRecordSaveFiles() throws Exception {
        List<String> pictures = files(".png");
        open();
        waitForFrames();

        screen.findViewById(R.id.captuer_btn2).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.capture_succ), ShadowToast.getTextOfLatestToast());
        assertEquals(pictures.size() + 1, files(".png").size());

        List<String> videos = files(".mp4");
        screen.findViewById(R.id.record_btn).performClick();
        assertTrue(shown(R.id.recordFlagLayout));
        // The main looper's clock is then advanced by 2100 ms, enough for the record timer to
        // reach 00:02.
        AppHost.run(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", text(R.id.recordTimeText).getText().toString());
        screen.findViewById(R.id.record_btn).performClick();
        assertFalse(shown(R.id.recordFlagLayout));
        List<String> added = files(".mp4");
        added.removeAll(videos);
        assertEquals(1, added.size());
        // A new recording is named by today's date plus six digits of time, and it must hold data.
        assertTrue(added.get(0).matches(day(0, "yyyyMMdd") + "\\d{6}\\.mp4"));
        assertTrue(new File(Utils.LOCAL_DATA_PATH, added.get(0)).length() > 0);
    }

    @Test
    public void snapshotAndRecordRefusedBeforeFirstFrame() throws Exception {
        // Without a network the cloud gives nothing to play.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        open();
        AppHost.run(500);
        assertTrue(shown(R.id.time_norecord));
        screen.findViewById(R.id.captuer_btn2).performClick();
        assertEquals(screen.getString(R.string.capture_fail), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.record_btn).performClick();
        assertEquals(screen.getString(R.string.operator_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snapshotOnDayWithoutClipsFailsAndSoundStops() throws Exception {
        List<String> pictures = files(".png");
        open();
        waitForFrames();
        // Two presses reach the day without clips. Sound must stop there, and a snapshot must fail
        // without writing a PNG or changing the picture.
        screen.findViewById(R.id.preday_Btn).performClick();
        AppHost.run(200);
        screen.findViewById(R.id.preday_Btn).performClick();
        assertTrue(shown(R.id.time_norecord));
        assertTrue(silent());
        Bitmap last = picture();
        screen.findViewById(R.id.captuer_btn2).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.capture_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(pictures, files(".png"));
        assertTrue(picture().sameAs(last));
    }

    @Test
    public void leavingStopsPlayback() throws Exception {
        open();
        waitForFrames();
        ((com.quamera.ipc.view.TitleBarView) screen.findViewById(R.id.play_title_bar)).getBtnLeft().performClick();
        assertTrue(screen.isFinishing());
        AppHost.run(500);
        Bitmap last = picture();
        AppHost.run(800);
        assertTrue(picture().sameAs(last));
        assertTrue(silent());
    }

    @Test
    public void leavingReleasesTheSoundTrack() throws Exception {
        AtomicReference<AudioTrack> played = new AtomicReference<AudioTrack>();
        // Keeps the first AudioTrack that receives data. After back and destroy, it must report
        // STATE_UNINITIALIZED, the state AudioTrack.release() leaves behind.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> played.compareAndSet(null, track);
        ShadowAudioTrack.addAudioDataListener(l);
        try {
            open();
            waitForFrames();
            waitFor(() -> played.get() != null);
            ((com.quamera.ipc.view.TitleBarView) screen.findViewById(R.id.play_title_bar)).getBtnLeft().performClick();
            controller.pause().stop().destroy();
            assertEquals(AudioTrack.STATE_UNINITIALIZED, played.get().getState());
        } finally {
            // Listeners are held statically by ShadowAudioTrack, so this one is removed even when
            // an assertion fails.
            ShadowAudioTrack.removeAudioDataListener(l);
        }
    }
}
