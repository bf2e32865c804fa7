/*
 * Shows the locally stored .png and .mp4 files in two swipeable tabs and lets the user share or
 * delete a selection. On create, a worker thread scans Utils.LOCAL_DATA_PATH once and groups the
 * files into day groups by a name prefix. It then posts message 1, and the UI thread builds the
 * pager. On resume, a second scanner reruns only the image pass when the static localImgUpdate
 * flag is set, and posts message 9. Every UI change goes through localFileHandler message codes,
 * and the static selectedImgPaths list is the shared selection that the handler, onResume and
 * deleteAndNotify read and clear.
 */
package com.quamera.ipc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quamera.ipc.bean.AlbumDate;
import com.quamera.ipc.bean.AlbumItem;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.MyViewPager;
import com.quamera.ipc.view.PagerSlidingTabStrip;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Holds the scanned lists, the edit-mode flags and the handler through which worker threads,
 * buttons, the back key and the album pages drive the screen.
 */
public class LocalFileActivity extends FragmentActivity {

    private Context context;
    private TitleBarView titleBar;
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private MyViewPager pager;
    public localFileHandler handler;

    /**
     * Spinner shown while the first scan runs; message 1, message 11 and onDestroy dismiss it.
     */
    public ProgressDialog dialog;

    HashMap<String, String> fileTypeMap;

    private AlbumFileFrag imgeFrag, videoFrag, lockFrag;

    /**
     * Day groups, newest first, for the image and video pages. The pages are built on these same
     * list objects, so they are changed in place rather than replaced.
     */
    private ArrayList<AlbumDate> imageList = new ArrayList<AlbumDate>();
    private ArrayList<AlbumDate> videoList = new ArrayList<AlbumDate>();
    private ArrayList<AlbumDate> localList = new ArrayList<AlbumDate>();

    private RelativeLayout batchShare_btn, batchDelete_btn;
    private LinearLayout file_batch_menu;

    public static final int UPDATEDELETENUMBER = 0;

    /**
     * Absolute paths of the items chosen on the current page. It is static, so it outlives one
     * activity instance, which is why onDestroy empties it.
     */
    public static ArrayList<String> selectedImgPaths = new ArrayList<String>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // No fragments are restored: the pager builds them again from the scanned lists, so
        // imgeFrag and videoFrag point at the pages shown.
        super.onCreate(null);
        setContentView(R.layout.activity_localfile);
        context = this;

        initTitleBar();
        dm = getResources().getDisplayMetrics();

        pager = (MyViewPager)findViewById(R.id.viewpage);
        // Keeps up to three pages on each side of the visible one alive, which is more than the
        // two pages the adapter offers, so neither page's view is torn down while swiping.
        pager.setOffscreenPageLimit(3);
        tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        // Created on the main thread, so its messages are handled there. It must exist before the
        // scan thread starts, because that thread's last step sends message 1 to it.
        handler = new localFileHandler();

        initFileThread fileThread = new initFileThread();
        new Thread(fileThread).start();

        // ImageLoader is a process-wide singleton; here it is configured with defaults before
        // message 1 creates the pages.
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .build();
        imageLoader.init(config);

        file_batch_menu = (LinearLayout)findViewById(R.id.file_batch_menu);
        // The share button uses the batchDownload_btn id. Both buttons only post codes, so the
        // actual work runs in handleMessage.
        batchShare_btn = (RelativeLayout)findViewById(R.id.batchDownload_btn);
        batchDelete_btn = (RelativeLayout)findViewById(R.id.batchDelete_btn);

        batchShare_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(6);
            }
        });
        batchDelete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(7);
            }
        });

        initDialog();
        // The spinner stays up until the scan posts message 1.
        dialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();

        //刷新文件列表
        // In edit mode the paths are the user's selection, deleted only when confirmed.
        if(!curSelectMode && selectedImgPaths.size() > 0){
            deleteAndNotify();
        }
        // When the flag is set, only the images are rescanned off the UI thread. The flag is
        // cleared first, so another resume before the scan ends does not start a second scan.
        if(localImgUpdate){
            localImgUpdate = false;
            initImgFileThread fileThread = new initImgFileThread();
            new Thread(fileThread).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog.dismiss();
        // Drops pending codes so none of them reaches the views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // The selection belongs to this screen; a new one must not delete it on resume.
        selectedImgPaths.clear();
    }

    //等待界面
    public void initDialog() {
        // The back key can cancel the spinner, but a touch outside it cannot.
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    //运行线程初始化图片和视频文件
    class initFileThread implements Runnable {

        /**
         * Runs once from onCreate on a plain thread. It reads the folder listing once and makes
         * two passes over it, .mp4 first and then .png. Each pass fills a day-keyed map plus a
         * list of keys in first-seen order. It then sorts the keys and appends AlbumDate groups to
         * videoList and imageList, which no page reads yet because the adapter is set only when
         * message 1 arrives.
         */
        @Override
        public void run() {
            File externalLib = new File(Utils.LOCAL_DATA_PATH);
            // listFiles gives null when the folder is missing or unreadable; both passes then find
            // nothing, and message 1 still builds empty pages.
            File[] files = externalLib.listFiles();
            Hashtable<String, ArrayList<AlbumItem>> videoMap = new Hashtable<String, ArrayList<AlbumItem>>();
            ArrayList<String> videoDateList = new ArrayList<String>();
            if (files != null) {
                for (File f : files) {
                    if (!f.isDirectory()) {
                        String localname = f.getName();
                        // Dashes are removed before the fixed offsets are read, and the stripped
                        // name is what setFile_name stores; the path keeps the real name.
                        localname = localname.replace("-", "");
                        if (localname.endsWith(".mp4")) {  //.mp4文件

                            String filePath = f.getAbsolutePath();

                            String fileDay;
                            try {
                                // The first eight characters form the day key. For a shorter name,
                                // substring throws and the whole name becomes its own key, so
                                // "ab.mp4" is keyed "ab.mp4".
                                fileDay = localname.substring(0, 8);
                            } catch (Exception e) {
                                fileDay = localname;
                            }

                            ArrayList<AlbumItem> temp = videoMap.get(fileDay);
                            // On the first file of a day, the new list is put in the map and the
                            // key is recorded once, so videoDateList holds no duplicates.
                            if (temp == null) {
                                temp = new ArrayList<AlbumItem>();
                                videoMap.put(fileDay, temp);
                                videoDateList.add(fileDay);
                            }
                            AlbumItem item = new AlbumItem();

                            String time;
                            try {
                                // Characters 8 to 13 become HH:MM:SS. For example,
                                // "11112233445566.mp4" gives key "11112233" and time "44:55:66". A
                                // name under fourteen characters throws here and keeps the whole
                                // name as its time.
                                time = localname.substring(8, 10) + ":" + localname.substring(10, 12) + ":" + localname.substring(12, 14);
                            } catch (Exception e) {
                                time = localname;
                            }
                            item.setTime(time);//设置时间
                            item.setPath(filePath);//设置路径
                            item.setFile_name(localname);
                            temp.add(item);
                        }
                    }
                }
            }
            Hashtable<String, ArrayList<AlbumItem>> imageMap = new Hashtable<String, ArrayList<AlbumItem>>();
            ArrayList<String> imageDateList = new ArrayList<String>();
            if (files != null) {
                for (File f : files) {
                    if (!f.isDirectory()) {
                        // The png pass does not strip dashes, so the offsets apply to the raw
                        // name.
                        String localname = f.getName();
                        if (localname.endsWith(".png")) {

                            String filePath = f.getAbsolutePath();

                            String fileDay;
                            try {
                                fileDay = localname.substring(0, 8);
                            } catch (Exception e) {
                                fileDay = localname;
                            }

                            ArrayList<AlbumItem> temp = imageMap.get(fileDay);
                            if (temp == null) {
                                temp = new ArrayList<AlbumItem>();
                                imageMap.put(fileDay, temp);

                                imageDateList.add(fileDay);
                            }

                            AlbumItem item = new AlbumItem();
                            String time;
                            try {
                                time = localname.substring(8, 10) + ":" + localname.substring(10, 12) + ":" + localname.substring(12, 14);
                            } catch (Exception e) {
                                time = localname;
                            }
                            item.setTime(time);
                            item.setPath(filePath);
                            item.setFile_name(localname);
                            temp.add(item);
                        }
                    }
                }
            }
            // Keys compare as strings, so sorting and then reversing puts the greatest key first.
            // Items within a day stay in listFiles order, which the platform does not guarantee.
            Collections.sort(videoDateList); // 把要显示的文件按日期排序
            Collections.reverse(videoDateList);
            for (int i = 0; i < videoDateList.size(); i++) {
                String key = videoDateList.get(i);
                ArrayList<AlbumItem> items = videoMap.get(key);
                AlbumDate albumDate = new AlbumDate();
                albumDate.setDate(key);
                albumDate.setAlbumItems(items);
                videoList.add(albumDate);
            }

            Collections.sort(imageDateList);
            Collections.reverse(imageDateList);
            for (int i = 0; i < imageDateList.size(); i++) {
                String key = imageDateList.get(i);
                ArrayList<AlbumItem> items = imageMap.get(key);
                AlbumDate albumDate = new AlbumDate();
                albumDate.setDate(key);
                albumDate.setAlbumItems(items);
                imageList.add(albumDate);
            }
            // Sent only after both lists are complete; handling it on the UI thread sets the
            // adapter.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Public, static and never set to true in this class. onResume rescans when it is true, and
     * both onResume and initImgFileThread reset it.
     */
    public static boolean localImgUpdate = false;//SD卡中的文件是否更新

    //运行线程初始化图片文件
    class initImgFileThread implements Runnable {

        /**
         * Rescans only the png files, with the same day grouping and newest-first order as
         * initFileThread; videoList is left untouched.
         */
        @Override
        public void run() {

            // A new list is built here and handed to the UI thread in message 9, which swaps it
            // into imageList, so the adapter never reads a list this thread is changing.
            ArrayList<AlbumDate> newImageList = new ArrayList<AlbumDate>();

            File externalLib = new File(Utils.LOCAL_DATA_PATH);
            File[] files = externalLib.listFiles();
            Hashtable<String, ArrayList<AlbumItem>> imageMap = new Hashtable<String, ArrayList<AlbumItem>>();
            ArrayList<String> imageDateList = new ArrayList<String>();
            if (files != null) {
                //打开目录
                for (File f : files) {
                    if (!f.isDirectory()) {
                        String localname = f.getName();
                        // Underscores and the letter J are stripped before the offsets are read.
                        localname = localname.replace("_", "").replace("J", "");
                        // Only png files are listed, as in initFileThread.
                        if (localname.endsWith(".png")) {
                            String filePath = f.getAbsolutePath();

                            String fileDay;
                            // A length check replaces the try/catch: a name of eight characters or
                            // fewer becomes its own key.
                            if(localname.length() > 8){
                                fileDay =localname.substring(0,8);
                            }else{
                                fileDay = localname;
                            }

                            ArrayList<AlbumItem> temp = imageMap.get(fileDay);
                            if (temp == null) {
                                temp = new ArrayList<AlbumItem>();
                                imageMap.put(fileDay, temp);

                                imageDateList.add(fileDay);
                            }

                            AlbumItem item = new AlbumItem();
                            String time ;
                            // Here a name of exactly fourteen characters also keeps the whole name
                            // as its time, because the test is strictly greater than fourteen.
                            if(localname.length() > 14){
                                time = localname.substring(8, 10) + ":" + localname.substring(10, 12) + ":" + localname.substring(12, 14);
                            }else{
                                time = localname;
                            }

                            item.setTime(time);
                            item.setPath(filePath);
                            item.setFile_name(localname);
                            temp.add(item);
                        }
                    }
                }
            }
            Collections.sort(imageDateList);
            Collections.reverse(imageDateList);
            for (int i = 0; i < imageDateList.size(); i++) {
                String key = imageDateList.get(i);
                ArrayList<AlbumItem> items = imageMap.get(key);
                AlbumDate albumDate = new AlbumDate();
                albumDate.setDate(key);
                albumDate.setAlbumItems(items);
                newImageList.add(albumDate);
            }

            // Cleared again at the end, so a flag raised during the scan is dropped.
            localImgUpdate = false;
            Message message = new Message();
            message.what = 9;
            message.obj = newImageList;
            handler.sendMessage(message);
        }
    }


    //重写KEY事件，避免退出程序，点击返回键时编辑状态发生改变
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean supRetVal = true;
        switch (keyCode) {
            // Back is consumed here: in edit mode it leaves edit mode instead of closing the screen.
            // Other keys, such as volume, go to the default handling.
            case KeyEvent.KEYCODE_BACK:
                if(curSelectMode){
                    handler.sendEmptyMessage(4);
                }else{
                    finish();
                }
                break;
            default:
                supRetVal = super.onKeyDown(keyCode, event);
                break;
        }
        return supRetVal;
    }

    /**
     * These two public flags are set together with curSelectMode by messages 3 and 4; this class
     * reads neither of them.
     */
    public boolean is_show_all = false; // 底部菜单是否需要显示
    public boolean is_select_all = false; // 选择是否全部
    /**
     * Decides what the back key does and whether onResume deletes the selection.
     */
    private boolean curSelectMode = false; // 全屏编辑模式
    /**
     * The state that message 8 toggles; message 5 also sets it from the counts.
     */
    private boolean selectAll = false;  // 是否全部选择


    // viewPager 对应的 Fragment 适配器
    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The titles are read when message 1 creates the adapter, and their count is the number of
         * pages.
         */
        private final String[] titles = {
                context.getResources().getString(R.string.image_library),
                context.getResources().getString(R.string.video_library)
        };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment =null;
            switch (position) {
                case 0:
                    if(imgeFrag == null){
                        imgeFrag = new AlbumFileFrag(imageList, 0, handler);
                    }
                    fragment = imgeFrag;
                    break;
                case 1:
                    if(videoFrag == null){
                        videoFrag = new AlbumFileFrag(videoList, 1, handler);
                    }
                    fragment = videoFrag;
                    break;
                case 2:
                    if(lockFrag == null){
                        lockFrag = new AlbumFileFrag(localList, 1, handler);
                    }
                    fragment = lockFrag;
                    break;
                default:
                    break;
            }

            return fragment;
        }
    }

    /**
     * Runs on the main thread and is the one place where screen state changes. Its codes come from
     * the buttons, the scan threads, the back key and the album pages it is handed to.
     */
    class localFileHandler extends Handler {

        public localFileHandler() {
        }

        public localFileHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String vedioPath;
            switch (msg.what) {
                case 1:
                    if(dialog!=null) dialog.dismiss();
                    // Pages are created only now, after the scan has filled the lists.
                    pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
                    tabs.setViewPager(pager);
                    setTabsValue();
                    break;
                case 3://进入编辑模式
                    // Entering edit mode locks paging and tab clicks, so the selection stays on
                    // one page. Every later code picks its page from pager.getCurrentItem.
                    is_select_all = true;
                    curSelectMode = true;
                    is_show_all = true;
                    selectAll = false;
                    file_batch_menu.setVisibility(View.VISIBLE);
                    pager.setScrollble(false);
                    tabs.setTextColor(getResources().getColor(R.color.title_bar_backgroundcolor));
                    tabs.setTabClick(false);

                    titleBar.removeBtnRightImage();
                    titleBar.setBtnRight(R.string.photo_select_all);
                    titleBar.removeBtnLeftImage();
                    titleBar.setBtnLeft(R.string.cancel);
                    // The left button becomes Cancel, which leaves edit mode through code 4; the
                    // right button becomes the select-all toggle through code 8.
                    titleBar.setBtnLeftOnclickListener(new nonelMode());

                    titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.sendEmptyMessage(8);
                        }
                    });
                    // curPage is declared in this case, but the whole switch is one scope, so
                    // later cases reassign it before use.
                    int curPage = pager.getCurrentItem();
                    if(curPage == 0){
                        imgeFrag.setSelectMode();
                    }else if(curPage == 1){
                        videoFrag.setSelectMode();
                    }else if(curPage == 2){
                        lockFrag.setSelectMode();
                    }
                    break;

                case 4://退出编辑模式
                    // Leaving edit mode always drops the selection, so a later onResume finds
                    // nothing to delete.
                    selectedImgPaths.clear();

                    is_select_all = false;
                    curSelectMode = false;
                    is_show_all = false;
                    file_batch_menu.setVisibility(View.GONE);
                    pager.setScrollble(true);
                    tabs.setTextColor(getResources().getColor(R.color.title_bar_backgroundcolor));
                    tabs.setTabClick(true);

                    titleBar.setBtnLeft("");
                    titleBar.setBtnRightEmpty();
                    titleBar.setTitleText(R.string.my_album);

                    titleBar.setBtnLeftImage(R.drawable.back);
                    titleBar.setBtnRightImage(R.mipmap.nav_bian);
                    titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    // Restores the right button so it can enter edit mode again.
                    titleBar.setBtnRightOnclickListener(new selectMode());
                    curPage = pager.getCurrentItem();
                    if(curPage == 0){
                        imgeFrag.setNomalMode();
                    }else if(curPage == 1){
                        videoFrag.setNomalMode();
                    }else if(curPage == 2){
                        lockFrag.setNomalMode();
                    }
                    break;

                case 5://更新选择数量
                    // Rebuilds the selection from scratch out of the current page's is_select
                    // flags, counting selected and total items. With 2 of 5 selected, the title
                    // reads "2/5" and the button stays Select all; 5 of 5 switches it to Cancel
                    // select. An empty page gives "0/0", which counts as all selected.
                    int del_number = 0;
                    int allNumber = 0;

                    selectedImgPaths.clear();
                    // A copy of the current page's group list, used only for counting.
                    ArrayList<AlbumDate> countLIST = new ArrayList<AlbumDate>();
                    countLIST.clear();

                    curPage = pager.getCurrentItem();
                    if(curPage == 0){
                        countLIST.addAll(imageList);
                    }else if(curPage == 1){
                        countLIST.addAll(videoList);
                    }else if(curPage == 2){
                        countLIST.addAll(localList);
                    }

                    for(int i = 0; i < countLIST.size();i++){
                        for(int j = 0; j < countLIST.get(i).getAlbumItems().size(); j++){
                            if(countLIST.get(i).getAlbumItems().get(j).is_select()){
                                del_number++;
                                selectedImgPaths.add(countLIST.get(i).getAlbumItems().get(j).getPath());
                            }
                            allNumber++;
                        }
                    }
                    titleBar.setTitleTextStr(""+del_number+"/"+allNumber);
                    if(del_number == allNumber){
                        selectAll = true;
                        titleBar.setBtnRight(R.string.cancel_select);
                    }else{
                        selectAll = false;
                        titleBar.setBtnRight(R.string.photo_select_all);
                    }
                    break;

                case 6: // 分享到第三方
                    curPage = pager.getCurrentItem();
                    if(curPage == 0){
                        // On the image page, one path is sent with ACTION_SEND, and several are
                        // sent with ACTION_SEND_MULTIPLE and a list of URIs.
                        if (selectedImgPaths.size() > 0) {
                            if(selectedImgPaths.size() == 1){
                                Uri imageUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    imageUri = FileProvider.getUriForFile(context, "com.quamera.tgoov.fileprovider",
                                            new File(selectedImgPaths.get(0)));
                                } else {
                                    imageUri = Uri.fromFile(new File(selectedImgPaths.get(0)));
                                }
                                Log.d("share", "uri:" + imageUri);

                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                shareIntent.setType("image/*");
                                startActivity(Intent.createChooser(shareIntent, "Share To"));
                            }else{
                                ArrayList<Uri> uriList = new ArrayList<>();
                                for(int i =0;i<selectedImgPaths.size();i++){
                                    Uri u;
                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                        u =FileProvider.getUriForFile(context, "com.quamera.tgoov.fileprovider", new File(selectedImgPaths.get(i)));
                                        uriList.add(u);
                                    }else {
                                        u = Uri.fromFile(new File(selectedImgPaths.get(i)));
                                        uriList.add(u);
                                    }
                                }
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                                shareIntent.setType("image/*");
                                startActivity(Intent.createChooser(shareIntent, "Share To"));
                            }
                        }
                    }else{
                        // Other pages share only when exactly one item is selected. With none or
                        // several, nothing is sent, but edit mode is still left below.
                        if(selectedImgPaths.size()!=0 && selectedImgPaths.size() <= 1) { // 只分享一个选中的视频

                            ArrayList<Uri> uris = new ArrayList<>();
                            for (int i = 0; i < selectedImgPaths.size(); i++) {
                                File file = new File(selectedImgPaths.get(i));
                                Uri u;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                    u = FileProvider.getUriForFile(context,
                                            "com.quamera.tgoov.fileprovider", file);
                                    uris.add(u);
                                } else {
                                    u = Uri.fromFile(file);
                                    uris.add(u);
                                }
                            }
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                            startActivity(Intent.createChooser(intent, "Share"));
                        }
                    }
                    // Whether or not anything was shared, the selection is emptied and edit mode
                    // left, so onResume after the chooser has nothing to delete.
                    selectedImgPaths.clear();
                    handler.sendEmptyMessage(4);
                    break;

                case 7: // 删除文件
                    // With no selection, no dialog appears.
                    if (selectedImgPaths.size() > 0) {
                        // The positive button carries the cancel label and does nothing; the
                        // negative button carries the confirm label and deletes, then leaves edit
                        // mode.
                        new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.notice_delete_confirm))
                                .setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ;
                                    }
                                }).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAndNotify();
                                handler.sendEmptyMessage(4);
                            }
                        }).show();
                    }
                    break;

                case 8: // 全选 、 取消全选
                     curPage = pager.getCurrentItem();
                    // Toggles between selecting and clearing every item on the current page, and
                    // flips the right button's label to match.
                    if (selectAll){
                        selectAll = false;
                        titleBar.setBtnRight(R.string.photo_select_all);
                        if(curPage == 0){
                            imgeFrag.setSelectCancel();
                        }else if(curPage == 1){
                            videoFrag.setSelectCancel();
                        }else if(curPage == 2){
                            lockFrag.setSelectCancel();
                        }
                    }else{
                        selectAll = true;
                        titleBar.setBtnRight(R.string.cancel_select);
                        if(curPage == 0){
                            imgeFrag.setSelectAll();
                        }else if(curPage == 1){
                            videoFrag.setSelectAll();
                        }else if(curPage == 2){
                            lockFrag.setSelectAll();
                        }
                    }
                    break;
                case 9://更新图片列表
                    // The list is filled in place rather than replaced, because imgeFrag holds
                    // this same list object. The page is told to redraw only if it has been
                    // created.
                    imageList.clear();
                    imageList.addAll((ArrayList<AlbumDate>) msg.obj);
                    if(imgeFrag!=null) imgeFrag.notifyUpdate();
                    break;
                case 10:
                    // Expects a bundle with the path under "vedioPath"; the same path is passed to
                    // the playback screen under three keys.
                    vedioPath = msg.getData().getString("vedioPath");
                    Intent intent = new Intent();
                    intent.putExtra("vedioPath", vedioPath);
                    intent.putExtra("vedioName", vedioPath);
                    intent.putExtra("Filename", vedioPath);
                    intent.setClass(context,PlayBackActivity_H.class);
                    context.startActivity(intent);
                    break;
                case 11:
                    dialog.dismiss();
                    break;
            }
        }
    }

    // 退出编辑模式
    class nonelMode implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The Cancel button in edit mode leaves it the same way the back key does.
            handler.sendEmptyMessage(4);
        }
    }

    // 进入编辑模式
    class selectMode implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The pages exist only once the scan has set the pager's adapter.
            if(pager.getAdapter() != null) handler.sendEmptyMessage(3);

        }
    }

    public void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.file_title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        titleBar.setTitleText(R.string.my_album);
        titleBar.setBtnLeftImage(R.drawable.back);
        titleBar.setBtnRightImage(R.mipmap.nav_bian);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A translucent status bar lets content draw beneath it, so the title bar is pushed
            // down by the status bar height.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int height = ScreenUtil.getStatusBarHeight(context);
            titleBar.setTitleTopMaging(height);
        }

        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Until the scan finishes, selectMode's adapter check makes this button do nothing.
        titleBar.setBtnRightOnclickListener(new selectMode());
    }

    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.title_bar_backgroundcolor_new));

        tabs.setSelectedTextColor(getResources().getColor(R.color.title_bar_backgroundcolor_new));
        tabs.setTextColor(getResources().getColor(R.color.title_bar_backgroundcolor_new));
    }

    public void deleteAndNotify(){

        // Deletes the selected files, then removes them from the current page's groups and from
        // the download table, and finally redraws that page. Both the confirm button and onResume
        // call it.
        TableDownloadFileInfoUtil dbUtil = new TableDownloadFileInfoUtil(context);

        // Files are deleted first; a path that no longer exists is skipped.
        for (String path :selectedImgPaths){
            File f = new File(path);
            if(f.exists()){
                f.delete();
            }
        }
        // The loop iterates over a copy, because removing empty groups from the real list while
        // iterating it would throw ConcurrentModificationException. The copy shares the AlbumDate
        // objects, so removing items through itemIter changes the real groups.
        ArrayList<AlbumDate> countLIST = new ArrayList<AlbumDate>();
        countLIST.clear();

        int curPage = pager.getCurrentItem();
        if(curPage == 0){
            countLIST.addAll(imageList);
        }else if(curPage == 1){
            countLIST.addAll(videoList);
        }else if(curPage == 2){
            countLIST.addAll(localList);
        }

        for(Iterator<AlbumDate> dataIt = countLIST.iterator(); dataIt.hasNext();){
            AlbumDate data = dataIt.next();
            for(Iterator<AlbumItem> itemIter=data.getAlbumItems().iterator(); itemIter.hasNext();){
                AlbumItem item = itemIter.next();
                String path = item.getPath();
                // contains scans the whole selection, so the cost grows with the number of items
                // times the number of selected paths.
                if(selectedImgPaths.contains(path)){
                    itemIter.remove();
                    // The table helper's delete is given the bare file name under the "filename"
                    // key.
                    dbUtil.delete("filename", new File(path).getName());
                }
            }
            // A day left with no items is removed from the page's real list.
            if(data.getAlbumItems().size()==0) {
                (curPage == 0 ? imageList : curPage == 1 ? videoList : localList).remove(data);
            }
        }
        if(curPage == 0){
            if(imgeFrag != null) imgeFrag.notifyUpdate();
        }else if(curPage == 1){
            if(videoFrag != null) videoFrag.notifyUpdate();
        }else if(curPage == 2){
            if(lockFrag != null) lockFrag.notifyUpdate();
        }
        // The selection is cleared so the next onResume does not delete again.
        selectedImgPaths.clear();
    }
}
