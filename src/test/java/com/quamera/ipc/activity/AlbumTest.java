/*
 * Robolectric tests of the local album screen, LocalFileActivity, run against a download directory
 * that setUp fills with three coloured PNGs and three empty MP4s. Utils.LOCAL_DATA_PATH is pointed
 * there for each test and restored afterwards. Each test calls open(), which polls AppHost.run
 * until the tab strip has children and then idles the main looper. The helpers list(page),
 * days(page) and cell(page, day, item) walk from the pager fragment to a day row and then into
 * that row's nested grid. Static selection state on LocalFileActivity is cleared first, because
 * static fields outlive activity instances between tests.
 */
package com.quamera.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.MyViewPager;
import com.quamera.ipc.view.PagerSlidingTabStrip;
import com.quamera.tgoov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.doyog.DoyogWorld;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * Set by open(). After recreate(), waitForLists() refreshes screen from the same controller.
     */
    private ActivityController<LocalFileActivity> controller;
    private LocalFileActivity screen;
    private File dir;
    /**
     * Holds the path in force before setUp, so tearDown can put it back for the suite's other
     * tests.
     */
    private String sharedDataPath;

    @Before
    public void setUp() throws Exception {
        DoyogWorld.reset();
        // Static fields keep their values from one test to the next in the same JVM, so selections
        // and the rescan flag are reset here.
        LocalFileActivity.selectedImgPaths.clear();
        LocalFileActivity.localImgUpdate = false;
        // FileProvider serves only this test's storage; the suite's other tests share the path set at class load.
        sharedDataPath = Utils.LOCAL_DATA_PATH;
        // Must be set before the files are written and before the activity opens, since both the
        // listing and the file checks in the tests resolve files through this path.
        Utils.LOCAL_DATA_PATH = Environment.getExternalStorageDirectory() + "/Goov/ttcam/download/";
        dir = new File(Utils.LOCAL_DATA_PATH);
        // listFiles returns null when the directory does not exist yet, so the loop runs only when
        // there is something to clear.
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        dir.mkdirs();
        // File names follow yyyyMMddHHmmss. The three pictures fall on two days: two on the
        // earlier day and one on the later day. Each has its own colour, so thumbnails differ.
        png("20261213093000.png", Color.RED);
        png("20261213101500.png", Color.GREEN);
        png("20261215080000.png", Color.BLUE);
        // The videos are zero-byte files, because listing and deleting go by name alone. The
        // later-day video uses the camera's dash-separated form, so both name formats are
        // exercised.
        new FileOutputStream(new File(dir, "20261214120000.mp4")).close();
        new FileOutputStream(new File(dir, "20261214130000.mp4")).close();
        // a video downloaded from the camera keeps the camera's name
        new FileOutputStream(new File(dir, "20261215-090000.mp4")).close();
    }

    @After
    public void tearDown() {
        Utils.LOCAL_DATA_PATH = sharedDataPath;
    }

    /**
     * Writes an 8x8 bitmap filled with one colour as a lossless PNG (quality 100), so Glide has
     * real image data to decode.
     */
    private void png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Opens the album as PlayerAPActivity's album button does and waits for the lists. */
    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalFileActivity.class).putExtra("inForm", 1);
        // setup() drives the activity through create, start and resume before the tabs are polled.
        controller = Robolectric.buildActivity(LocalFileActivity.class, intent).setup();
        waitForLists();
    }

    private void waitForLists() throws Exception {
        screen = controller.get();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) screen.findViewById(R.id.tabs);
        // Tries AppHost.run(20) up to 100 times while the tab strip is still empty. On timeout it
        // falls through silently, and the later assertions report the failure.
        for (int i = 0; i < 100 && tabs.getChildCount() == 0; i++) {
            AppHost.run(20);
        }
        settle();
    }

    private void settle() {
        // With Robolectric's paused looper, posted tasks run only when the clock is advanced; this
        // advances it by 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private RecyclerView list(int page) {
        // Uses the tag FragmentPagerAdapter gives its fragments, "android:switcher:<pager
        // id>:<position>". Page 0 holds pictures and page 1 holds videos. If that page's fragment
        // has not been created yet, findFragmentByTag returns null and the cast-and-call fails.
        AlbumFileFrag frag = (AlbumFileFrag) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpage + ":" + page);
        return (RecyclerView) frag.view.findViewById(R.id.recyclerview_list);
    }

    private List<String> days(int page) {
        RecyclerView list = list(page);
        List<String> days = new ArrayList<String>();
        // getChildCount counts only rows that are laid out, not the adapter's full count. So
        // days() lists the visible day headers, which is why the rescan test checks the adapter
        // count separately.
        for (int i = 0; i < list.getChildCount(); i++) {
            days.add(((TextView) list.getChildAt(i).findViewById(R.id.album_list_text_date)).getText().toString());
        }
        return days;
    }

    private View cell(int page, int day, int item) {
        // day is a position among visible rows, and item is a position within that row's nested
        // grid.
        RecyclerView grid = (RecyclerView) list(page).getChildAt(day).findViewById(R.id.recyclerview_list_item);
        return grid.getChildAt(item);
    }

    /** The cell's thumbnail once Glide has loaded it. */
    private Drawable thumbnail(View cell) throws Exception {
        ImageView image = (ImageView) cell.findViewById(R.id.image_thum);
        // Polls up to 50 rounds of AppHost.run(40). It may still return null if no image arrives.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            AppHost.run(40);
        }
        return image.getDrawable();
    }

    private TextView title(int id) {
        // The lookup is scoped to file_title_bar, so ids this bar shares with other layouts
        // resolve to the album's own title views.
        return (TextView) screen.findViewById(R.id.file_title_bar).findViewById(id);
    }

    @Test
    public void listsPicturesAndVideosByDayNewestFirst() throws Exception {
        open();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) screen.findViewById(R.id.tabs);
        assertEquals("Pictures", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("[2026-12-15, 2026-12-13]", days(0).toString());
        assertEquals("08:00:00", ((TextView) cell(0, 0, 0).findViewById(R.id.album_date)).getText().toString());
        assertNotNull(thumbnail(cell(0, 1, 1)));
        tabs.getChildAt(1).performClick();
        settle();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpage)).getCurrentItem());
        assertEquals("[2026-12-15, 2026-12-14]", days(1).toString());
        assertEquals("09:00:00", ((TextView) cell(1, 0, 0).findViewById(R.id.album_date)).getText().toString());
    }

    @Test
    public void tappedPictureOpensViewerThatSwipes() throws Exception {
        open();
        // The second picture of the earlier day opens as "3/3", so it is last in the viewer's
        // order. Moving the pager to item 0 changes the index at once to "1/3".
        cell(0, 1, 1).performClick();
        Activity_albumImagePager viewer = (Activity_albumImagePager) AppHost.next(1000);
        TextView index = (TextView) viewer.findViewById(R.id.album_image_index);
        assertEquals("3/3", index.getText().toString());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.album_image_pager);
        pager.setCurrentItem(0);
        assertEquals("1/3", index.getText().toString());
        AppHost.run(500);
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
    }

    @Test
    public void tappedVideoPlays() throws Exception {
        String path = new File(dir, "20261215-090000.mp4").getAbsolutePath();
        // Robolectric's ShadowMediaPlayer can only prepare a data source that has registered media
        // info. Here that is a 10000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        open();
        ((PagerSlidingTabStrip) screen.findViewById(R.id.tabs)).getChildAt(1).performClick();
        settle();
        cell(1, 0, 0).performClick();
        PlayBackActivity_H player = (PlayBackActivity_H) AppHost.next(1000);
        // The extra key is spelled "vedioPath", as the player reads it. The title shows the bare
        // file name.
        assertEquals(path, player.getIntent().getStringExtra("vedioPath"));
        assertEquals("20261215-090000.mp4", ((TextView) player.findViewById(R.id.widget_title_text)).getText().toString());
    }

    @Test
    public void editModeSelectsItemsDaysAllAndCancels() throws Exception {
        open();
        title(R.id.widget_title_right).performClick();
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.file_batch_menu).getVisibility());
        ((PagerSlidingTabStrip) screen.findViewById(R.id.tabs)).getChildAt(1).performClick();
        MyViewPager pager = (MyViewPager) screen.findViewById(R.id.viewpage);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        cell(0, 0, 0).performClick();
        settle();
        assertEquals("1/3", title(R.id.widget_title_text).getText().toString());
        list(0).getChildAt(1).findViewById(R.id.hw_my_album_choice_btn).performClick();
        settle();
        assertEquals("3/3", title(R.id.widget_title_text).getText().toString());
        assertEquals("Deselect all", title(R.id.widget_title_right).getText().toString());
        title(R.id.widget_title_right).performClick();
        settle();
        assertEquals("0/3", title(R.id.widget_title_text).getText().toString());
        title(R.id.widget_title_right).performClick();
        settle();
        assertEquals("3/3", title(R.id.widget_title_text).getText().toString());
        title(R.id.widget_title_left).performClick();
        settle();
        assertEquals("My album", title(R.id.widget_title_text).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.file_batch_menu).getVisibility());
        // in edit mode again, no day is left selected and "Select all" selects all
        title(R.id.widget_title_right).performClick();
        settle();
        assertEquals("Select", ((TextView) list(0).getChildAt(1).findViewById(R.id.hw_my_album_choice_btn)).getText().toString());
        title(R.id.widget_title_right).performClick();
        settle();
        assertEquals("3/3", title(R.id.widget_title_text).getText().toString());
    }

    @Test
    public void selectingEveryDayLastClickedFirstSetsSelectAll() throws Exception {
        open();
        title(R.id.widget_title_right).performClick();
        settle();
        View first = list(0).getChildAt(0).findViewById(R.id.hw_my_album_choice_btn);
        first.performClick();
        first.performClick();
        list(0).getChildAt(1).findViewById(R.id.hw_my_album_choice_btn).performClick();
        first.performClick();
        settle();
        assertEquals("3/3", title(R.id.widget_title_text).getText().toString());
        assertTrue(screen.is_select_all);
    }

    @Test
    public void homeMidSelectionKeepsSelectedFiles() throws Exception {
        open();
        title(R.id.widget_title_right).performClick();
        settle();
        cell(0, 0, 0).performClick();
        settle();
        // A pause/stop followed by restart/resume, as when pressing home. Neither the selected
        // file nor the "1/3" count may be lost.
        controller.pause().stop();
        controller.restart().resume();
        settle();
        assertTrue(new File(dir, "20261215080000.png").exists());
        assertEquals("1/3", title(R.id.widget_title_text).getText().toString());
    }

    @Test
    public void recreatedScreenKeepsSelectedFilesListsThemAndEdits() throws Exception {
        open();
        title(R.id.widget_title_right).performClick();
        settle();
        cell(0, 0, 0).performClick();
        settle();
        // recreate() builds a new activity instance, so the lists must be waited for again before
        // the selection and edit mode are checked.
        controller.recreate();
        waitForLists();
        assertTrue(new File(dir, "20261215080000.png").exists());
        assertEquals("[2026-12-15, 2026-12-13]", days(0).toString());
        title(R.id.widget_title_right).performClick();
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.file_batch_menu).getVisibility());
    }

    @Test
    public void rescanOnReturnListsOnlyPictures() throws Exception {
        open();
        png("20261220100000.png", Color.RED);
        new FileOutputStream(new File(dir, "20261220110000.mp4")).close();
        // Files added after open() are expected to appear only because this flag is set before the
        // resume.
        LocalFileActivity.localImgUpdate = true;
        controller.pause().resume();
        for (int i = 0; i < 100 && !days(0).contains("2026-12-20"); i++) {
            AppHost.run(20);
        }
        settle();
        // There are three picture days in the adapter but only two visible rows. The newest row
        // holds one cell, the new picture, so the new MP4 never appears among pictures.
        assertEquals(3, list(0).getAdapter().getItemCount());
        assertEquals("[2026-12-20, 2026-12-15]", days(0).toString());
        assertEquals(1, ((RecyclerView) list(0).getChildAt(0).findViewById(R.id.recyclerview_list_item)).getChildCount());
    }

    @Test
    public void deleteRemovesFilesRowsAndEmptiedDay() throws Exception {
        // Records a download row for the camera video, so the test can check that deleting the
        // file also removes its row.
        new TableDownloadFileInfoUtil(RuntimeEnvironment.getApplication()).insert("20261215-090000.mp4", "x");
        open();
        ((PagerSlidingTabStrip) screen.findViewById(R.id.tabs)).getChildAt(1).performClick();
        title(R.id.widget_title_right).performClick();
        settle();
        cell(1, 0, 0).performClick();
        settle();
        screen.findViewById(R.id.batchDelete_btn).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog, the negative button is the one that confirms the deletion.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(new File(dir, "20261215-090000.mp4").exists());
        assertFalse(new TableDownloadFileInfoUtil(RuntimeEnvironment.getApplication()).checkFileDownload("20261215-090000.mp4"));
        // The later day held only the deleted video, so its row disappears. The remaining day
        // keeps its two videos.
        assertEquals("[2026-12-14]", days(1).toString());
        assertEquals(2, ((RecyclerView) list(1).getChildAt(0).findViewById(R.id.recyclerview_list_item)).getChildCount());
    }

    @Test
    public void shareSendsSelectionThroughFileProvider() throws Exception {
        open();
        title(R.id.widget_title_right).performClick();
        settle();
        // Selecting the earlier day picks its two pictures, which gives the two URIs expected in
        // the share intent.
        list(0).getChildAt(1).findViewById(R.id.hw_my_album_choice_btn).performClick();
        settle();
        screen.findViewById(R.id.batchDownload_btn).performClick();
        settle();
        // The share starts a chooser, and the actual ACTION_SEND_MULTIPLE intent is wrapped inside
        // it under EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.quamera.tgoov.fileprovider", uris.get(0).getAuthority());
        // back from the share target
        controller.pause().resume();
        // Six is the count setUp created: sharing and returning must neither delete nor add files.
        assertEquals(6, dir.listFiles().length);
    }

    @Test
    public void scrolledDaysShowTheirOwnThumbnails() throws Exception {
        // Adds one picture on each of nine further days, so the day list is longer than the screen
        // and rows get recycled on scroll.
        for (int d = 1; d <= 9; d++) {
            png("2026110" + d + "120000.png", Color.RED);
        }
        open();
        RecyclerView list = list(0);
        List<Drawable> before = new ArrayList<Drawable>();
        for (int i = 0; i < list.getChildCount(); i++) {
            before.add(thumbnail(cell(0, i, 0)));
        }
        // Scrolls far enough to bring in rows for other days. Each new first cell must eventually
        // show a drawable not seen before the scroll (compared with equals); otherwise the row's
        // day label is reported.
        list.scrollBy(0, 5000);
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable thumbnail = thumbnail(cell(0, i, 0));
            for (int k = 0; k < 50 && before.contains(thumbnail); k++) {
                AppHost.run(40);
                thumbnail = thumbnail(cell(0, i, 0));
            }
            assertFalse(days(0).get(i), before.contains(thumbnail));
        }
    }
}
