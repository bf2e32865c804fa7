/*
 * Robolectric tests that play one SD-card file in PlayerBackActivity against the stubbed camera
 * library (DoyogWorld) and the stub host clock (AppHost), checking the time labels, seek bar,
 * pause, snapshot, sound and what happens at the end of the file. Before each test, setUp resets
 * the stub world, empties the local files and joins a Wi-Fi network. Each test then opens the
 * activity with the same intent through playing(). The helpers borrowed from LiveViewTest read
 * texts, icons and toasts, and poll a condition until a time limit runs out.
 */
package com.quamera.ipc.activity;

import static com.quamera.ipc.activity.LiveViewTest.icon;
import static com.quamera.ipc.activity.LiveViewTest.str;
import static com.quamera.ipc.activity.LiveViewTest.text;
import static com.quamera.ipc.activity.LiveViewTest.waitFor;
import static com.quamera.ipc.activity.LiveViewTest.waitForFrame;
import static com.quamera.ipc.activity.LiveViewTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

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
import java.util.concurrent.atomic.AtomicInteger;

import stubs.doyog.DoyogWorld;
import stubs.doyog.ShadowDrawingSurfaceView;
import stubs.host.AppHost;

/** SD-card file playback in PlayerBackActivity, opened with the intent the live view's album builds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayBackTest {

    @Before
    public void setUp() {
        // Reset comes first so that a device taken offline or other stub state left by an earlier
        // test does not reach this one.
        DoyogWorld.reset();
        LiveViewTest.clearLocalFiles();
        LiveViewTest.joinWiFi("HomeNet");
    }

    /** 20250303-101010.mp4 of QCAM1001: 60 s, at the live view's resolution index 5. */
    static PlayerBackActivity play() throws Exception {
        // Returns only the activity; tests that must drive the lifecycle themselves, such as pause
        // and stop, use playing() to keep the controller.
        return playing().get();
    }

    static ActivityController<PlayerBackActivity> playing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerBackActivity.class);
        intent.putExtra("deviceId", "QCAM1001");
        intent.putExtra("filename", "20250303-101010.mp4");
        intent.putExtra("videoReselution", 5);
        // A length of 60 seconds is what the total time label shows as "/01:00".
        intent.putExtra("flength", 60);
        ActivityController<PlayerBackActivity> c = Robolectric.buildActivity(PlayerBackActivity.class, intent).setup();
        // Waits for a first decoded frame, so every test starts with playback already running.
        waitForFrame(c.get());
        return c;
    }

    static void seek(PlayerBackActivity back, int percent) {
        SeekBar bar = (SeekBar) back.findViewById(R.id.progress_seekbar);
        bar.setProgress(percent);
        // A setProgress call from code does not count as a user drag, so the stop-tracking
        // callback is invoked by hand to make the activity seek.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void framesShowThePlayTimeAndProgress() throws Exception {
        PlayerBackActivity back = play();
        assertEquals("20250303-101010.mp4", text(back, R.id.file_name));
        assertEquals("/01:00", text(back, R.id.total_time));
        waitFor(() -> "00:02".equals(text(back, R.id.playing_time)), 4000);
        // The seek bar works in whole percent: 2 s of 60 s is about 3.3 %, which shows as 3.
        assertEquals(3, ((SeekBar) back.findViewById(R.id.progress_seekbar)).getProgress());
        Bitmap shown = ((ShadowDrawingSurfaceView) Shadow.extract(back.findViewById(R.id.surfaceView_video))).getBitmap();
        // A non-black centre pixel on the surface proves a real frame was drawn, not just a
        // cleared view.
        assertTrue(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) != Color.BLACK);
    }

    @Test
    public void pauseHoldsThePlayTimeAndResumeGoesOn() throws Exception {
        PlayerBackActivity back = play();
        back.findViewById(R.id.play_btn).performClick();
        assertEquals(R.drawable.playback_play, icon(back, R.id.backPlay_icon));
        // The first 300 ms lets the pause take hold; the play time must then stay the same through
        // the next 1.5 s.
        AppHost.run(300);
        String held = text(back, R.id.playing_time);
        AppHost.run(1500);
        assertEquals(held, text(back, R.id.playing_time));
        back.findViewById(R.id.play_btn).performClick();
        assertEquals(R.drawable.playback_pause, icon(back, R.id.backPlay_icon));
        waitFor(() -> !held.equals(text(back, R.id.playing_time)), 3000);
    }

    @Test
    public void pauseThatFailsKeepsThePlayingState() throws Exception {
        PlayerBackActivity back = play();
        DoyogWorld.online("QCAM1001", false);
        // Gives the library time to see the camera drop out, so the pause request fails, a toast
        // appears and the icon stays on pause.
        AppHost.run(500);
        back.findViewById(R.id.play_btn).performClick();
        assertEquals(str(R.string.setting_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.playback_pause, icon(back, R.id.backPlay_icon));
    }

    @Test
    public void seekMovesThePlayTime() throws Exception {
        PlayerBackActivity back = play();
        seek(back, 50);
        waitFor(() -> text(back, R.id.playing_time).startsWith("00:3"), 3000);
        // No toast at all means the seek raised no error message.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snapshotSavesAPng() throws Exception {
        PlayerBackActivity back = play();
        back.findViewById(R.id.capture_btn).performClick();
        waitForToast(R.string.capture_succ, 3000);
        // Exactly one snapshot file is expected: a name of 14 digits ending in .png, written to
        // the local data folder.
        File[] pngs = new File(Utils.LOCAL_DATA_PATH).listFiles((d, n) -> n.matches("\\d{14}\\.png"));
        assertEquals(1, pngs.length);
    }

    @Test
    public void soundSwitchesOnAndOff() throws Exception {
        PlayerBackActivity back = play();
        back.findViewById(R.id.h_audio_btn).performClick();
        waitForToast(R.string.setting_success, 3000);
        assertEquals(R.drawable.audio_open_11, icon(back, R.id.h_audio_img));
        // Clears the first success toast, so the second wait cannot be satisfied by it.
        ShadowToast.reset();
        back.findViewById(R.id.h_audio_btn).performClick();
        waitForToast(R.string.setting_success, 3000);
        assertEquals(R.drawable.audio_close_11, icon(back, R.id.h_audio_img));
    }

    @Test
    public void soundStillOnItsWayWhenTheScreenStopsIsDropped() throws Exception {
        ActivityController<PlayerBackActivity> c = playing();
        AtomicInteger heard = new AtomicInteger();
        // Counts the bytes written to any AudioTrack, so the test can tell whether sound reached
        // the speaker.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> heard.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(l);
        try {
            c.get().findViewById(R.id.h_audio_btn).performClick();
            waitFor(() -> heard.get() > 0, 3000);
            // The count is taken only after the screen pauses and stops, so any packet delivered
            // after that must leave it unchanged.
            c.pause().stop();
            int before = heard.get();
            // A packet that the library sent before the voice went off.
            DoyogAPI.getInstance().AudioStreamData("QCAM1001", new byte[4000], 4000);
            assertEquals(before, heard.get());
        } finally {
            // The listener list is static, so removing the listener here keeps it from counting
            // audio in later tests.
            ShadowAudioTrack.removeAudioDataListener(l);
        }
    }

    @Test
    public void stopLeavesAndEndsThePlayback() throws Exception {
        PlayerBackActivity back = play();
        back.findViewById(R.id.back_btn).performClick();
        waitFor(back::isFinishing, 3000);
        // Once the activity is finishing, the stub library must answer 0 for this file and device.
        assertEquals(0, DoyogAPI.getInstance().DoyogLibPlaybackMovieFile(2, "20250303-101010.mp4", "QCAM1001"));
    }

    @Test
    public void theEndOfTheFileClosesThePlayer() throws Exception {
        PlayerBackActivity back = play();
        // A seek to 95 % lands at 57 s of the 60, so the end arrives within the 4 s wait, and the
        // player closes with the play-end toast.
        seek(back, 95);
        waitFor(back::isFinishing, 4000);
        assertEquals(str(R.string.backFile_playend), ShadowToast.getTextOfLatestToast());
    }
}
