/*
 * Drives the camera's SD-card file list under Robolectric against a stubbed SDK world, checking
 * ordering, filters, downloads, playback, cancellation, batch delete and pull-to-refresh. setUp
 * resets the world and empties the local download folder, then each test calls open, which
 * initialises the SDK, builds the activity with a device id and waits until the record count is
 * shown. Rows are read by position from the ListView's laid-out children, so anything that reloads
 * the list must be waited out before a row is read. Download progress is captured by TextWatchers
 * that watch adds to seen. The picker helpers pause the list and later hand the picker's result
 * back through the shadow.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.doyog.DoyogWorld;
import stubs.host.AppHost;

/** The camera's SD-card file list (issue 8), opened as the live view's file button opens it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFileTest {

    /**
     * The device id the stub world serves files for; open and cardFiles both use it.
     */
    private static final String CAM = "QCAM1001";
    // The newest alarm file (first row) and a common file (20 MB in worlds/files-big.properties).
    private static final String NEW_ALARM = "20250302-190045.mp4", BIG = "20250303-101010.mp4";

    /**
     * Kept so openPicker can pause the list and closePicker can resume it.
     */
    private ActivityController<DeviceFileActivity> controller;
    private DeviceFileActivity screen;
    private ListView list;
    private TitleBarView title;
    /**
     * Entries read "row text", e.g. "0 50%"; tests compare indexOf positions, so insertion order
     * matters. JUnit builds a new instance per test, so the list starts empty each time.
     */
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Drops any world loaded by an earlier test through DoyogWorld.load, so every test starts
        // from the default card contents.
        DoyogWorld.reset();
        // Tests assert on the existence and length of local copies, so copies left by an earlier
        // test would skew them; listFiles returns null when the folder is missing, hence the
        // guard.
        File[] copies = new File(Utils.LOCAL_DATA_PATH).listFiles();
        for (int i = 0; copies != null && i < copies.length; i++) {
            copies[i].delete();
        }
    }

    /** Opens the list as the live view's file button does, after the app's start has set the SDK up. */
    private void open(String deviceId) throws Exception {
        // The activity reads the card as soon as it is set up, so the SDK must be initialised
        // before the activity is built.
        DoyogAPI.getInstance().DoyogLibInit(Utils.WORK_PATH, "", "", 1, "1.0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceFileActivity.class).putExtra("deviceId", deviceId);
        // setup() runs create, start and resume, but the file list arrives later, which is why
        // open ends by waiting.
        controller = Robolectric.buildActivity(DeviceFileActivity.class, intent).setup();
        screen = controller.get();
        list = (ListView) screen.findViewById(R.id.filelistview);
        title = (TitleBarView) screen.findViewById(R.id.sept_title_bar);
        // The count text stays empty until the list has loaded; in the default world it becomes "5
        // | ".
        waitFor(() -> shown(R.id.record_Text_num).length() > 0);
    }

    private String shown(int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The custom-time picker, opened from the time filter as the user opens it (the list screen pauses). */
    private Activity openPicker() throws Exception {
        // time_btn opens the time filter and ttype2 picks a custom range, which starts the picker
        // screen.
        screen.findViewById(R.id.time_btn).performClick();
        screen.findViewById(R.id.ttype2).performClick();
        // Pausing mirrors the list leaving the foreground while the picker covers it.
        controller.pause();
        // Waits up to 2000 ms for the next activity the app starts.
        Activity picker = AppHost.next(2000);
        assertTrue(picker instanceof DeviceTimeSelectActivity);
        return picker;
    }

    private void closePicker(Activity picker) {
        // Delivers the picker's own result code and intent before resuming, so the result is
        // handled before onResume, in the system's order.
        shadowOf(screen).receiveResult(new Intent(screen, DeviceTimeSelectActivity.class),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.resume();
    }

    /**
     * Polls for up to 8 s, each pass advancing the paused main looper by 20 ms and sleeping 20 ms
     * so background threads can post their results. The condition is checked once more after the
     * loop, so one met right at the deadline still passes.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    private View row(int i) {
        // Index among laid-out children, not an adapter position; after a reload the rows must be
        // laid out before this is called.
        return list.getChildAt(i);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String status(int i) {
        return text(row(i), R.id.downloadStatus);
    }

    /** Records every status and progress text that row i shows, in order, in seen. */
    private void watch(final int i) {
        for (int id : new int[]{R.id.downloadStatus, R.id.downloadProgress}) {
            final TextView view = (TextView) row(i).findViewById(id);
            view.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence t, int a, int b, int c) {
                }

                public void onTextChanged(CharSequence t, int a, int b, int c) {
                }

                // Fires after every setText, so repeated texts are recorded each time they are
                // set.
                public void afterTextChanged(Editable t) {
                    seen.add(i + " " + t);
                }
            });
        }
    }

    /** Taps row i's download icon; the next tap comes a moment later, as a user's would. */
    private void tapDownloadIcon(int i) throws Exception {
        row(i).findViewById(R.id.downloadStatusImg).performClick();
        // Runs the host for 100 ms so the tap is handled before the next one.
        AppHost.run(100);
    }

    private String str(int id) {
        return screen.getString(id);
    }

    private int cardFiles() {
        // Asks the SDK directly rather than the screen, so after a delete it shows what the card
        // still holds; the 100-slot array bounds how many items are fetched.
        return DoyogAPI.getInstance().DoyogLibGetAllFiles(null, null, 1, new FileItem[100], CAM);
    }

    @Test
    public void listsAlarmFilesFirstNewestFirst() throws Exception {
        // Marks BIG as downloaded in the table while no local copy exists, so row 2 showing
        // downloaded proves the status comes from the table.
        new TableDownloadFileInfoUtil(RuntimeEnvironment.getApplication()).insert("20250303-101010.mp4", "2016-09-10 11:11:11");
        open(CAM);
        // Alarm files come first, newest first (rows 0 and 1), then common files (rows 2 to 4).
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("2025-03-02 19:00:45", text(row(0), R.id.filename));
        assertEquals("2025-03-01 12:03:12", text(row(1), R.id.filename));
        assertEquals("2025-03-03 10:10:10", text(row(2), R.id.filename));
        assertEquals("2025-03-01 08:15:00", text(row(4), R.id.filename));
        // Row 0 is the 1 MB alarm file, shown as "1.00M"; row 3 is a 3 MB file.
        assertEquals("1.00M", text(row(0), R.id.fileSize));
        assertEquals("3.00M", text(row(3), R.id.fileSize));
        assertEquals(str(R.string.device_file_notdownload), status(0));
        assertEquals(str(R.string.device_file_downloadAready), status(2));
        assertEquals("5 | ", shown(R.id.record_Text_num));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_devicefile).getVisibility());
    }

    @Test
    public void showsPlaceholderWhenTheCardIsEmpty() throws Exception {
        DoyogWorld.load("src/test/resources/worlds/files-empty.properties");
        open(CAM);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_devicefile).getVisibility());
    }

    @Test
    public void filtersByRecordTypeAndTimeRange() throws Exception {
        open(CAM);
        screen.findViewById(R.id.record_btn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_recordType).getVisibility());
        // rtype2 keeps the 2 alarm files; rtype3 below keeps the 3 common ones, with BIG first.
        screen.findViewById(R.id.rtype2).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(str(R.string.files_rtype_alarm), shown(R.id.record_Text));
        screen.findViewById(R.id.rtype3).performClick();
        // Gives the filtered rows 50 ms to lay out before row(0) is read.
        AppHost.run(50);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2025-03-03 10:10:10", text(row(0), R.id.filename));

        Activity picker = openPicker();
        // The month argument is zero-based as in DatePickerDialog; the first row sets the start
        // and the second the end, 00:00 to 23:59 of the same day.
        pick(picker, R.id.dsdfasdaef1, 2025, 2, 2, 0, 0);
        pick(picker, R.id.dsdfasdaef2, 2025, 2, 2, 23, 59);
        // The start row shows the chosen time at minute precision.
        assertEquals("2025-03-02 00:00", text(picker.getWindow().getDecorView(), R.id.oldpwd_text));
        picker.findViewById(R.id.addConfirm_btn).performClick();
        assertTrue(picker.isFinishing());
        closePicker(picker);
        // Waits for both the adapter count and the laid-out children, since row() reads children.
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals("2025-03-02 19:00:45", text(row(0), R.id.filename));
        assertEquals("2025-03-02 07:30:00", text(row(1), R.id.filename));
        assertEquals("2", shown(R.id.time_Text_num));

        screen.findViewById(R.id.time_btn).performClick();
        screen.findViewById(R.id.ttype1).performClick();
        // ttype1 selects all times, which reloads the full 5 files.
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals(str(R.string.device_file_alltime), shown(R.id.time_Text));
    }

    /**
     * Sets one time row of the picker: the row opens a date dialog, and confirming it opens a time
     * dialog.
     */
    private void pick(Activity picker, int rowId, int y, int m, int d, int h, int min) {
        picker.findViewById(rowId).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(y, m, d);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time dialog appear before getLatestDialog is read; otherwise it would
        // return the date dialog again.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(h, min);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsANotDownloadedRecordingFromTheCamera() throws Exception {
        open(CAM);
        // BIG is not downloaded in the default world, so tapping it opens the remote player with
        // the file name, the device id and its 60 s length.
        list.performItemClick(row(2), 2, 2);
        Activity player = AppHost.next(3000);
        assertTrue(player instanceof PlayerBackActivity);
        Intent intent = player.getIntent();
        assertEquals(BIG, intent.getStringExtra("filename"));
        assertEquals(CAM, intent.getStringExtra("deviceId"));
        assertEquals(60, intent.getIntExtra("flength", 0));
    }

    @Test
    public void downloadsThenPlaysThePhonesCopy() throws Exception {
        open(CAM);
        // Watchers go on before the first tap so the first status change is caught.
        watch(0);
        watch(1);
        tapDownloadIcon(0);
        tapDownloadIcon(1);
        // Row 1 finishing implies row 0 finished too, since the second download waits for the
        // first.
        waitFor(() -> status(1).equals(str(R.string.device_file_downloadAready)));
        String waiting = str(R.string.device_file_waitdownload), ing = str(R.string.device_file_downloadIng), done = str(R.string.device_file_downloadAready);
        // Row 0 shows waiting before its 50% progress and passes through downloading.
        assertTrue(seen.toString(), seen.indexOf("0 " + waiting) < seen.indexOf("0 50%") && seen.contains("0 " + ing));
        // The second file waits until the first is done.
        assertTrue(seen.toString(), seen.contains("1 " + waiting) && seen.indexOf("0 " + done) < seen.indexOf("1 " + ing));
        assertEquals(done, status(0));
        File copy = new File(Utils.LOCAL_DATA_PATH + NEW_ALARM);
        // The copy is exactly 1 MB, matching the "1.00M" the row shows.
        assertEquals(1024 * 1024, copy.length());
        // The table entry is what lets later loads show the row as downloaded.
        assertTrue(new TableDownloadFileInfoUtil(screen).checkFileDownload(NEW_ALARM));

        // The phone's decoder knows the copy as a 10 s video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A downloaded row opens the local player titled with the file name; the pause icon means
        // playback started, and no toast means no error was shown.
        list.performItemClick(row(0), 0, 0);
        Activity player = AppHost.next(3000);
        assertTrue(player instanceof PlayBackActivity_H);
        assertEquals(NEW_ALARM, text(player.findViewById(R.id.playback_h_title_bar), R.id.widget_title_text));
        assertEquals(R.drawable.playback_pause, shadowOf(((ImageView) player.findViewById(R.id.playback_h_play)).getDrawable()).getCreatedFromResId());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadedRecordingWithoutItsCopyShowsItsToast() throws Exception {
        // The table says downloaded but the copy is gone, so the tap shows localFile_error instead
        // of opening a player.
        new TableDownloadFileInfoUtil(RuntimeEnvironment.getApplication()).insert(NEW_ALARM, "2016-09-10 11:11:11");
        new File(Utils.LOCAL_DATA_PATH + NEW_ALARM).delete();
        open(CAM);
        list.performItemClick(row(0), 0, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(str(R.string.localFile_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadEndingWhileTheTimePickerIsOpenIsRecorded() throws Exception {
        open(CAM);
        // The download starts before the picker opens, so it ends while the list is paused.
        tapDownloadIcon(0);
        Activity picker = openPicker();
        // Waits for the full 1 MB copy.
        waitFor(() -> new File(Utils.LOCAL_DATA_PATH + NEW_ALARM).length() == 1024 * 1024);
        // Gives the final progress report time to arrive while the list is still paused.
        AppHost.run(300);
        // Back leaves the picker without confirming; closePicker still delivers its result code.
        picker.onBackPressed();
        closePicker(picker);
        // After resuming, the row must show downloaded, so the completion that arrived while
        // paused was kept.
        waitFor(() -> status(0).equals(str(R.string.device_file_downloadAready)));
        assertTrue(new TableDownloadFileInfoUtil(screen).checkFileDownload(NEW_ALARM));
    }

    @Test
    public void aDownloadEndingAsItsFilteredOutRowComesBackIsRecorded() throws Exception {
        open(CAM);
        screen.findViewById(R.id.record_btn).performClick();
        // In the common filter BIG is row 0, so tapping row 1 first then row 0 makes BIG the later
        // download.
        screen.findViewById(R.id.rtype3).performClick();
        AppHost.run(20);
        tapDownloadIcon(1);
        tapDownloadIcon(0);
        screen.findViewById(R.id.record_btn).performClick();
        // Switching to the alarm filter takes BIG's row out of the list while it downloads.
        screen.findViewById(R.id.rtype2).performClick();
        AppHost.run(20);
        // The last file's final progress report reaches the screen in the same frame as the tap on "all".
        File copy = new File(Utils.LOCAL_DATA_PATH + BIG);
        // Polls up to 30 s until BIG's copy reaches 2048 KB, then sleeps 300 ms so the last
        // progress report lands as the all-types filter is chosen.
        for (long end = System.currentTimeMillis() + 30000; copy.length() < 2048 * 1024 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        screen.findViewById(R.id.record_btn).performClick();
        screen.findViewById(R.id.rtype1).performClick();
        AppHost.run(50);
        // In the all-types list BIG is back at row 2.
        assertEquals(str(R.string.device_file_downloadAready), status(2));
        assertTrue(new TableDownloadFileInfoUtil(screen).checkFileDownload(BIG));
    }

    @Test
    public void aSmallFileSentInOneStepAfterAnotherIsRecorded() throws Exception {
        // The live-small world sends row 0's small file in a single step.
        DoyogWorld.load("src/test/resources/worlds/live-small.properties");
        open(CAM);
        tapDownloadIcon(0);
        tapDownloadIcon(1);
        // Comparing status(1) with status(0) requires both rows to read downloaded.
        waitFor(() -> status(0).equals(str(R.string.device_file_downloadAready)) && status(1).equals(status(0)));
        // The small file from row 0 is recorded in the table.
        assertTrue(new TableDownloadFileInfoUtil(screen).checkFileDownload("20250301-081500.mp4"));
    }

    @Test
    public void cancelsQueuedAndRunningDownloads() throws Exception {
        // The big-files world has two files and a 20 MB BIG, so its download runs long enough to
        // cancel.
        DoyogWorld.load("src/test/resources/worlds/files-big.properties");
        open(CAM);
        // Row 1 is BIG and starts at once; row 0 is queued behind it.
        tapDownloadIcon(1);
        tapDownloadIcon(0);
        waitFor(() -> status(1).equals(str(R.string.device_file_downloadIng)));
        assertEquals(str(R.string.device_file_waitdownload), status(0));
        // Tapping the waiting row removes it from the queue while BIG keeps running with its
        // partial copy.
        tapDownloadIcon(0);
        waitFor(() -> status(0).equals(str(R.string.device_file_notdownload)));
        File partial = new File(Utils.LOCAL_DATA_PATH + BIG);
        assertTrue(partial.exists());
        // Tapping the running row stops it; after 300 ms its partial copy is gone and the queued
        // file was never written.
        tapDownloadIcon(1);
        waitFor(() -> status(1).equals(str(R.string.device_file_notdownload)));
        AppHost.run(300);
        assertFalse(partial.exists());
        assertFalse(new File(Utils.LOCAL_DATA_PATH + NEW_ALARM).exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadingAllTimesWhileADownloadRunsKeepsTheList() throws Exception {
        DoyogWorld.load("src/test/resources/worlds/files-big.properties");
        open(CAM);
        tapDownloadIcon(1);
        waitFor(() -> status(1).equals(str(R.string.device_file_downloadIng)));
        screen.findViewById(R.id.time_btn).performClick();
        // Reloading all times during a download must not drop the row's downloading state or
        // change the count of 2.
        screen.findViewById(R.id.ttype1).performClick();
        AppHost.run(1000);
        waitFor(() -> status(1).equals(str(R.string.device_file_downloadIng)));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", shown(R.id.time_Text_num));
        // Stops the download so it does not outlive the test.
        tapDownloadIcon(1);
        waitFor(() -> status(1).equals(str(R.string.device_file_notdownload)));
    }

    @Test
    public void aDownloadStoppedMidwayShowsItsFailure() throws Exception {
        DoyogWorld.load("src/test/resources/worlds/files-big.properties");
        open(CAM);
        tapDownloadIcon(1);
        waitFor(() -> status(1).equals(str(R.string.device_file_downloadIng)));
        // Rebooting the device mid-download ends the transfer; the row returns to not downloaded
        // and the toast shows BIG's name with the fixed failure suffix.
        DoyogAPI.getInstance().DoyogLibRebootDevice(CAM, 1);
        waitFor(() -> status(1).equals(str(R.string.device_file_notdownload)));
        assertEquals(BIG + "下载失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectsAndDeletesRecordings() throws Exception {
        open(CAM);
        // The right title button enters select mode with "0/5"; later taps toggle all and none,
        // and the left button leaves select mode.
        title.getBtnRight().performClick();
        AppHost.run(20);
        TextView titleText = (TextView) title.findViewById(R.id.widget_title_text);
        assertEquals("0/5", titleText.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.batchDelete).getVisibility());
        title.getBtnRight().performClick();
        AppHost.run(20);
        assertEquals("5/5", titleText.getText().toString());
        title.getBtnRight().performClick();
        AppHost.run(20);
        assertEquals("0/5", titleText.getText().toString());
        title.getBtnRight().performClick();
        title.getBtnLeft().performClick();
        AppHost.run(20);
        assertEquals(str(R.string.backPlay), titleText.getText().toString());
        // A second round: enter, select all, deselect all, then pick rows 0 and 4 for "2/5".
        title.getBtnRight().performClick();
        AppHost.run(20);
        title.getBtnRight().performClick();
        AppHost.run(20);
        assertEquals("5/5", titleText.getText().toString());
        title.getBtnRight().performClick();
        AppHost.run(20);
        list.performItemClick(row(0), 0, 0);
        list.performItemClick(row(4), 4, 4);
        AppHost.run(20);
        assertEquals("2/5", titleText.getText().toString());
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.selectFlag).getVisibility());

        // Confirming the dialog deletes both files from the card and the list, leaving 3 in each,
        // and leaves select mode.
        screen.findViewById(R.id.batchDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_positive).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(str(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        AppHost.run(20);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, cardFiles());
        assertEquals(str(R.string.backPlay), titleText.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.batchDelete).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.selectFlag).getVisibility());
    }

    @Test
    public void aFileDeletedWhileADownloadRunsStaysOutOfEveryFilter() throws Exception {
        DoyogWorld.load("src/test/resources/worlds/files-big.properties");
        open(CAM);
        tapDownloadIcon(1);
        waitFor(() -> status(1).equals(str(R.string.device_file_downloadIng)));
        // Deletes row 0 while BIG downloads in row 1, which then moves to row 0.
        title.getBtnRight().performClick();
        AppHost.run(20);
        list.performItemClick(row(0), 0, 0);
        AppHost.run(20);
        screen.findViewById(R.id.batchDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_positive).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(str(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        AppHost.run(300);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(str(R.string.device_file_downloadIng), status(0));
        // The deleted file was the only alarm file left, so the alarm filter must not bring it
        // back.
        screen.findViewById(R.id.record_btn).performClick();
        screen.findViewById(R.id.rtype2).performClick();
        assertEquals(0, list.getAdapter().getCount());
        screen.findViewById(R.id.record_btn).performClick();
        screen.findViewById(R.id.rtype1).performClick();
        AppHost.run(20);
        // Back on all types, the tap stops BIG's download.
        tapDownloadIcon(0);
        waitFor(() -> status(0).equals(str(R.string.device_file_notdownload)));
    }

    @Test
    public void backInSelectModeLeavesItForTheNextVisit() throws Exception {
        open(CAM);
        title.getBtnRight().performClick();
        AppHost.run(20);
        // Back in select mode finishes the screen; a fresh open must show no selection flags.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        open(CAM);
        assertEquals(View.GONE, row(0).findViewById(R.id.selectFlag).getVisibility());
    }

    @Test
    public void pullToRefreshEndsWithTheUpdateTime() throws Exception {
        open(CAM);
        PullToRefreshScrollView refresh = (PullToRefreshScrollView) screen.findViewById(R.id.filescrollview);
        long t = SystemClock.uptimeMillis();
        // Drags from y 10 to 1000 in 40 px steps over 1000 ms, far enough to trigger a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 1000; y += 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
        // When the refresh ends, the sub text holds the current time formatted by Utils.mdSdf.
        assertEquals(Utils.mdSdf.format(new Date()), text(refresh, R.id.pull_to_refresh_sub_text));
        assertEquals(5, list.getAdapter().getCount());
    }
}
