/*
 * Shows one camera's live video on a SurfaceView, plays its audio through an AudioTrack, and lists
 * the SD card recordings grouped by day in a ViewPager. The SDK pushes frames, audio, download
 * progress and device status into the callback methods. Calls that block on the SDK run in
 * short-lived worker threads. Both the callbacks and the workers report back to the views through
 * UiHandler message codes. A once-per-second watchdog message counts seconds without frames and
 * offers a resume button after about a minute. Live view starts in onResume and stops in onStop
 * unless playback already stopped it, while deviceType 1 switches the title bar, bottom bar and
 * exit behaviour.
 */
package com.quamera.ipc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.FileItem;
import com.quamera.ipc.adapter.AlbumGridViewAdapter;
import com.quamera.ipc.adapter.AlbumPagerAdapter;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.bean.DownloadFile;
import com.quamera.ipc.util.BitmapUtil;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.DataUtil;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.GraphicItem;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.TableSDCardFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.VideoEntity;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.widget.ActionSheetDialog;
import com.quamera.tgoov.R;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class PlayerAPActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack, SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older instance being destroyed does not clear a newer one.
     */
    public static PlayerAPActivity apInstance;
    /**
     * Copied from the launching intent in onCreate; it keeps the last opened device id after this
     * activity is gone.
     */
    public static String currDevId = "";
    private TitleBarView play_title_bar;
    private Context context;
    private SurfaceHolder mSurfaceHolder;
    /**
     * True until the first frame is drawn, and true again after the no-data or offline screens;
     * while it is true, capture and record refuse to run and audio packets are dropped.
     */
    private boolean showLoading = true;
    private LoadingDialog LoadingDlg;
    private SurfaceView surfaceView_video;
    private ProgressBar loading_pb;
    private DoyogAPI doyogAPI;
    private String deviceId;
    private String deviceAlias;
    /**
     * Frame buffer the stream's RGB_565 pixels are copied into; its size must match the stream's
     * size_type, so initVideoBitSize reallocates it whenever that code changes.
     */
    private Bitmap VideoBit;
    /**
     * Left null so drawBitmap takes the whole bitmap as the source rectangle.
     */
    private Rect RectOfRegion;
    /**
     * Destination rectangle each frame is scaled into; it is rebuilt on every orientation change
     * to match the surface size.
     */
    private RectF RectOfScale;
    private int surfaceWidth, surfaceHeight;
    private CurSettingValue curSettingValue;
    private RelativeLayout Vertical_layout;
    /**
     * Armed by the first back press in AP mode and disarmed by a timer two seconds later.
     */
    private boolean isExit = false;
    private RelativeLayout wifiSetting_btn, resolv_btn, audio_btn, daynight_btn, captuer_btn2;
    private LinearLayout resolutionSelectView;
    /**
     * Whether the portrait resolution popup is open; the landscape popup keeps its own flag in
     * isShowHRecordsolution.
     */
    private boolean isShowRecordsolution = false;
    private TextView res0, res1, res5;
    private ImageView resolv_flag, audio_img, daynight_img;
    private TextView resolv_Text;
    private UiHandler handler;
    /**
     * Shared by the UI thread and the worker threads, each overwriting it with its latest SDK
     * result, so its value only means something right after the call that set it.
     */
    private int apiResult;
    private ViewPager album_ViewPager;
    private AudioTrack audio;
    private boolean recordAudioOpen = false;
    private boolean orientation_landscape = false;
    private LinearLayout h_resolutionSelectView;
    private TextView h_res0, h_res1, h_res5;
    private RelativeLayout captuer_btn, fullScreen_btn;
    private ImageView orienCapture;
    private RelativeLayout backBtnLayout;
    private RelativeLayout orienTitle, h_resolv_btn, h_daynight_btn, h_audio_btn;
    private boolean isShowHRecordsolution = false;
    private ImageView h_audio_img, h_daynight_img, h_resolv_flag;
    private TextView h_resolv_Text;
    private TextView day_Text;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private boolean nightLightOpen = false;
    ArrayList<String> albumDayList = new ArrayList<String>();
    /**
     * Parallel to albumDayList: entry i holds the files of day key i. Both are replaced together
     * by message 10, and deleteOneFile removes entries from the list of the current page.
     */
    ArrayList<List<VideoEntity>> albumList = new ArrayList<List<VideoEntity>>();
    AlbumPagerAdapter pagerAdapter;
    /**
     * Handed to AlbumPagerAdapter and looked up by page index, so download status can be pushed to
     * the grid that shows a given day.
     */
    HashMap<Integer, AlbumGridViewAdapter> gridAdapterMap = new HashMap<Integer, AlbumGridViewAdapter>();
    private RelativeLayout preday_Btn, nextday_Btn;
    private RelativeLayout sdcard_file_layout, sdcard_error_layout, sdcard_empty_layout;
    private RelativeLayout fresh_layout;
    private TextView sdcard_status;
    /**
     * Index of the selected album page, kept by the pager listener; prev/next navigation and
     * deletes use it.
     */
    private int curPagerIndex = 0;
    private RelativeLayout refresh_Btn;
    private Timer timer;
    /**
     * Set when playback stops the live stream, so onStop does not send a second stop; onResume
     * clears it.
     */
    private boolean isStopVideoTrans = false;
    /**
     * Size code of the frames being drawn; a frame with a different size_type reallocates
     * VideoBit. It starts at 5 to match the 640x360 bitmap made in onCreate.
     */
    private int videoReselution = 5;
    /**
     * File picked in the album; every file action (playback, download, cancel, delete) works on
     * this one name.
     */
    private String backPlayFilename = "";
    private int sdcardStatus = 1;//0：正在格式化;-1:无sdcard;1:正常，其他：损坏
    private int deviceType;//设备类型(1:ap模式；其他：IP 模式)
    /**
     * One object reused for every status update sent to a grid adapter; its fields are overwritten
     * before each send.
     */
    public DownloadFile downloadFile = new DownloadFile();
    /**
     * Last download percentage passed on, so progress callbacks only reach the grid when the whole
     * percent changes.
     */
    private long currDownloadProgress = 0;
    /**
     * AudioPlayOpen tracks whether the AudioTrack has been started; audioSwtichOpen tracks whether
     * device audio has been switched on. onStop changes both inside the lock on this.
     */
    private boolean AudioPlayOpen = false, audioSwtichOpen = false;
    /**
     * Seconds since the last video frame, counted by message 30 and reset by each frame; when it
     * reaches 60 the resume prompt appears. connectTimes is counted and reset alongside it.
     */
    private int countTimes = 0;
    private int connectTimes = 0;
    private boolean isBack = false;
    private boolean isCaptureIng = false;
    /**
     * Set when the device goes offline in AP mode; frames are ignored until onResume clears it.
     */
    private boolean deviceOffline = false;
    /**
     * Pattern for local recording file names, giving a 14-digit timestamp.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private LinearLayout linearLay2;
    private ImageView live_capture, live_record, live_file;

    /**
     * Whether a local recording is running; both the record button and onStop end it with the file
     * name kept in currRecordingFile.
     */
    private boolean recordIng=false;
    private String currRecordingFile="";
    private TextView recordTimeText;
    /**
     * Seconds shown on the record timer, advanced once per second by message 29 and reset when a
     * recording starts.
     */
    private int recordTime=0;
    /**
     * Set once the device reports its live-view size in message 2; from then on initVideoBitSize
     * no longer overwrites the resolution label.
     */
    private boolean getVideoResult=false;
    private ImageView batteryImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("DoyogAPI", "PlayerAPActivity\ufffd\ufffdonCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_ap);
        context = this;
        apInstance = this;

        // The device id, alias and type come from the intent; deviceType defaults to 1 when
        // absent, which selects the AP-mode layout and behaviour.
        deviceId = getIntent().getStringExtra("deviceId");
        currDevId=deviceId;
        deviceAlias = getIntent().getStringExtra("deviceAlias");
        deviceType = getIntent().getIntExtra("deviceType", 1);
        // initView must run before the layout code below, because that code needs
        // surfaceView_video from it.
        initView();
        Commend.init();

        // Created on the main thread, so the handler runs on the main looper and all view updates
        // from workers and callbacks go through it.
        handler = new UiHandler();
        DisplayMetrics dm = new DisplayMetrics();
        super.getWindowManager().getDefaultDisplay().getMetrics(dm);
        surfaceWidth = dm.widthPixels;
        // The surface starts 16:9 at full width; a 1080-pixel-wide screen gives 1080 * 9 / 16 =
        // 607 pixels high.
        surfaceHeight = dm.widthPixels * 9 / 16;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView_video.getLayoutParams();
        lp.width = surfaceWidth;
        lp.height = surfaceHeight;
        surfaceView_video.setLayoutParams(lp);
        RectOfRegion = null;
        // Initial frame buffer for size code 5 (640x360), matching the starting value of
        // videoReselution.
        VideoBit = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
        RectOfScale = new RectF(0.0f, 0.0f, surfaceWidth, surfaceHeight);

        doyogAPI = DoyogAPI.getInstance();
        // Registers this activity for SDK callbacks; onResume registers again because other
        // screens may take the callback while this one is hidden.
        doyogAPI.setSDKCallBak(this);
        curSettingValue = new CurSettingValue();
        // Both queries block on the SDK, so they run off the UI thread and report back through the
        // handler as messages 2 and 26.
        new Thread(new GetCurrentSettingThread()).start();
        new Thread(new GetBatteryThread()).start();
        album_ViewPager.setOnPageChangeListener(new myPagerChange());

    }

    @Override
    protected void onResume() {
        Log.i("DoyogAPI", "PlayerAPActivity\ufffd\ufffdonResume()");
        doyogAPI.setSDKCallBak(this);
        // Clears the offline flag so frames are drawn again after returning to this screen.
        deviceOffline = false;
        super.onResume();

        if (Commend.exitApp) {
            finish();//退出
        }
        int bufsize = AudioTrack.getMinBufferSize(8000,//每秒8K个点
                // 8KHz 频率，
                AudioFormat.CHANNEL_OUT_MONO,//单声道输出
                AudioFormat.ENCODING_PCM_16BIT);//格式
        synchronized (this) {//先释放上次onResume创建的音轨，音频回调同时不会再用到它
            if (audio != null) {
                audio.release();
            }
            // The new track is given twice the minimum buffer for 8 kHz mono 16-bit PCM. It is
            // made on every resume because onStop releases the track when audio was playing.
            audio = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufsize * 2, AudioTrack.MODE_STREAM);
        }

        // When Commend.connetWiFiSuccess is set the activity closes instead of restarting live
        // view; otherwise the loading state is reset before the stream is asked to start.
        if (Commend.connetWiFiSuccess) {
            finish();
        } else {
            showLoading = true;
            isStopVideoTrans = false;
            AudioPlayOpen = false;
            loading_pb.setVisibility(View.VISIBLE);
            fresh_layout.setVisibility(View.GONE);
            findViewById(R.id.notline_layout).setVisibility(View.GONE);

            doyogAPI.setSDKCallBak(this);
            // A first argument of 1 turns the live stream on and 0 turns it off, as every call in
            // this class uses it.
            apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(1, deviceId);
            Log.i("DoyogAPI", "open video trasaction result:" + (apiResult == 1 ? "" : "fail"));
            if (apiResult == 0) {

            }
        }

        if (DataUtil.deviceAlbumNotify) {//有新的下载文件时按数据库刷新各文件的下载状态
            DataUtil.deviceAlbumNotify = false;
            TableDownloadFileInfoUtil dbUtil = new TableDownloadFileInfoUtil(context);
            // Names of files already downloaded; each album entry is marked done (status 3) when
            // listed here and reset to not downloaded (status 0) otherwise.
            ArrayList<String> existFile = dbUtil.query();
            for (int i = 0; i < albumList.size(); i++) {
                List<VideoEntity> list = albumList.get(i);
                for (VideoEntity entity : list) {
                    if (existFile.contains(entity.getName())) {
                        entity.setDownload(true);
                        entity.setDownStatus(3);
                    } else {
                        entity.setDownload(false);
                        entity.setDownStatus(0);
                    }
                }
            }
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
        // Starts the once-per-second watchdog chain of message 30; onPause removes it.
        handler.sendEmptyMessageDelayed(30, 1000);
        isBack = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBack = true;
        // Stops the watchdog while hidden so no resume prompt builds up in the background.
        handler.removeMessages(30);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isBack = true;
        // Skipped when playback already stopped the stream through stopVideoTrans.
        if (!isStopVideoTrans) {
            apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(0, deviceId);
            // Device audio is turned off only when it had been switched on, and the track is
            // stopped and released only if it had started playing.
            if (audioSwtichOpen) {
                apiResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(0, deviceId);
                synchronized (this) {//声音已关：开关随之关闭，仍在路上的音频包不再用到释放的音轨
                    audioSwtichOpen = false;
                    if (AudioPlayOpen) {
                        AudioPlayOpen = false;
                        audio.stop();// 停止播放
                        audio.release();// 释放底层资源。
                    }
                }
                audio_img.setImageResource(R.mipmap.audio_close);
                h_audio_img.setImageResource(R.mipmap.audio_close);
            }
        }
        // Outside AP mode the activity closes when the whole app went to the background rather
        // than to another of its own screens.
        if (deviceType != 1) {
            if (!Utils.isAppOnForeground(this)) {
                finish();
            }
        }

        // A running local recording is always stopped here, the record icon and timer are reset,
        // and the recording flag layout is hidden.
        if(recordIng) {//在实时画面下主动停掉正在进行的录像

            doyogAPI.DoyogLibStartRecord(0, deviceId, currRecordingFile);
            recordIng = false;
            live_record.setImageResource(R.drawable.live_record_selector);
            handler.removeMessages(29);
            findViewById(R.id.recordFlagLayout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        audio.release();
        if (doyogAPI.mSelf == this) {//关闭的界面不再收SDK回调，也不再被静态字段留住
            doyogAPI.setSDKCallBak(null);
        }
        if (apInstance == this) {
            apInstance = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs instead of recreation when the activity handles orientation changes itself; it
        // resizes the surface and swaps the visible controls.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("Activity_player", "");
            orientation_landscape = true;
            // Landscape hides the status bar, the portrait controls and the title bar, so the
            // video fills the screen.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Vertical_layout.setVisibility(View.GONE);
            play_title_bar.setVisibility(View.GONE);

            DisplayMetrics dm = new DisplayMetrics();
            super.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView_video.getLayoutParams();
            lp.width = screenWidth;
            lp.height = screenHeight;
            Log.i("Activity_player", "width:" + lp.width + ",height:" + lp.height);
            surfaceView_video.setLayoutParams(lp);//设置SurfaceView的布局参数
            // Frames are scaled into the whole screen, so drawBitmap stretches the bitmap to the
            // screen's aspect ratio.
            RectOfScale = new RectF(0.0f, 0.0f, screenWidth, screenHeight);
            // In landscape a tap on the video shows or hides the floating title bar and capture
            // button together.
            surfaceView_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orienTitle.isShown()) {
                        orienTitle.setVisibility(View.GONE);
                        orienCapture.setVisibility(View.GONE);
                    } else {
                        orienTitle.setVisibility(View.VISIBLE);
                        orienCapture.setVisibility(View.VISIBLE);
                    }
                }
            });

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("Activity_player", "");
            orientation_landscape = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Vertical_layout.setVisibility(View.VISIBLE);
            play_title_bar.setVisibility(View.VISIBLE);
            orienTitle.setVisibility(View.GONE);
            orienCapture.setVisibility(View.GONE);
            DisplayMetrics dm = new DisplayMetrics();
            super.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // Here the width is divided first: 1080 / 16 = 67, times 9 gives 603 pixels.
            int screenHeight = dm.widthPixels / 16 * 9;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView_video.getLayoutParams();
            lp.width = screenWidth;
            lp.height = screenHeight;
            Log.i("Activity_player", "width:" + lp.width + ",height:" + lp.height);
            surfaceView_video.setLayoutParams(lp);//设置SurfaceView的布局参数
            RectOfScale = new RectF(0.0f, 0.0f, screenWidth, screenHeight);
            // The portrait listener does nothing, replacing the landscape show/hide toggle.
            surfaceView_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * @Title: initTitleBar
     * @Description: 初始化标题栏
     */
    private void initTitleBar() {
        play_title_bar = (TitleBarView) findViewById(R.id.play_title_bar);
        play_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        play_title_bar.setTitleTextStr(deviceAlias);
        //设置相关默认参数
        play_title_bar.setBtnRightImage(R.mipmap.nav_she);

        // In AP mode the title shows the live-mode label with the device id; the left button opens
        // local files and the right one opens settings with isApSetting set.
        if (deviceType == 1) {
            play_title_bar.setTitleTextStr(getResources().getString(R.string.livemode) + "(" + deviceId + ")");
            play_title_bar.setBtnLeftImage(R.drawable.live_localfile);
            play_title_bar.setBtnLeftOnclickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent localFileIntent = new Intent(PlayerAPActivity.this, LocalFileActivity.class);
                    localFileIntent.putExtra("inForm", 1);
                    startActivity(localFileIntent);
                    PlayerAPActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            play_title_bar.setBtnRightOnclickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent settingIntent = new Intent(PlayerAPActivity.this, DeviceIPSettingActivity.class);
                    settingIntent.putExtra("deviceId", deviceId);
                    settingIntent.putExtra("isApSetting", 1);
                    settingIntent.putExtra("deviceAlias",deviceAlias);
                    startActivity(settingIntent);
                    PlayerAPActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            play_title_bar.setBtnWidth();
            // Only AP mode gets the network-mode refresh button.
            initFreshBtn();

        } else {
            //设置相关默认参数
            play_title_bar.setBtnLeftImage(R.drawable.back);
            // In other modes the left button closes this screen, after sending the reboot request
            // with code 3.
            play_title_bar.setBtnLeftOnclickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (deviceId.startsWith("")) {
                        doyogAPI.DoyogLibRebootDevice(deviceId, 3);//重启
                    }

                    PlayerAPActivity.this.finish();
                    PlayerAPActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
            play_title_bar.setBtnRightOnclickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent settingIntent = new Intent(PlayerAPActivity.this, DeviceIPSettingActivity.class);
                    settingIntent.putExtra("deviceId", deviceId);
                    settingIntent.putExtra("deviceAlias",deviceAlias);
                    startActivity(settingIntent);
                    PlayerAPActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//设置systembar透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The title bar is pushed down by the status bar's height so its content is not drawn
            // under the translucent bar.
            int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
            play_title_bar.setTitleTopMaging(statusBarHeight);
        }

    }

    /**
     * @Title: initView
     * @Description: 初始化控件
     */
    public void initView() {

        // The title bar goes first; its buttons depend on deviceType and deviceAlias, which
        // onCreate has already read.
        initTitleBar();
        LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
        surfaceView_video = (SurfaceView) findViewById(R.id.surfaceView_video);
        mSurfaceHolder = surfaceView_video.getHolder();
        // Registers for surface lifecycle callbacks; drawing itself happens in GetVideoStreamData
        // by locking this holder's canvas.
        mSurfaceHolder.addCallback(this);

        loading_pb = (ProgressBar) findViewById(R.id.loading_pb);
        Vertical_layout = (RelativeLayout) findViewById(R.id.Vertical_layout);

        wifiSetting_btn = (RelativeLayout) findViewById(R.id.wifiSetting_btn);

        resolv_btn = (RelativeLayout) findViewById(R.id.resolv_btn);//分辨率
        audio_btn = (RelativeLayout) findViewById(R.id.audio_btn);//声音
        // Portrait and landscape copies of each control share this activity's click handler and
        // are matched by id in onClick.
        resolv_btn.setOnClickListener(this);
        h_resolv_btn = (RelativeLayout) findViewById(R.id.h_resolv_btn);//分辨率
        h_resolv_btn.setOnClickListener(this);
        audio_btn.setOnClickListener(this);

        h_audio_btn = (RelativeLayout) findViewById(R.id.h_audio_btn);//声音
        h_audio_btn.setOnClickListener(this);

        resolutionSelectView = (LinearLayout) findViewById(R.id.resolutionSelectView);
        h_resolutionSelectView = (LinearLayout) findViewById(R.id.h_resolutionSelectView);

        daynight_btn = (RelativeLayout) findViewById(R.id.daynight_btn);//日夜
        daynight_btn.setOnClickListener(this);
        h_daynight_btn = (RelativeLayout) findViewById(R.id.h_daynight_btn);//日夜
        h_daynight_btn.setOnClickListener(this);

        fullScreen_btn = (RelativeLayout) findViewById(R.id.fullScreen_btn);//全屏
        fullScreen_btn.setOnClickListener(this);
        captuer_btn = (RelativeLayout) findViewById(R.id.captuer_btn);//拍照
        captuer_btn.setOnClickListener(this);

        audio_img = (ImageView) findViewById(R.id.audio_img);
        h_audio_img = (ImageView) findViewById(R.id.h_audio_img);
        resolv_flag = (ImageView) findViewById(R.id.resolv_flag);
        h_resolv_flag = (ImageView) findViewById(R.id.h_resolv_flag);
        daynight_img = (ImageView) findViewById(R.id.daynight_img);
        h_daynight_img = (ImageView) findViewById(R.id.h_daynight_img);
        resolv_Text = (TextView) findViewById(R.id.resolv_Text);
        h_resolv_Text = (TextView) findViewById(R.id.h_resolv_Text);
        //0 : 1920 * 1080, 1:  1280 * 720, 2 : 800 * 480, 3 : 640  * 480，4 : 2560 * 1440　5:640 ＊ 360
        res0 = (TextView) findViewById(R.id.res0);
        res1 = (TextView) findViewById(R.id.res1);
        res5 = (TextView) findViewById(R.id.res5);
        res0.setOnClickListener(this);
        res1.setOnClickListener(this);
        res5.setOnClickListener(this);

        h_res0 = (TextView) findViewById(R.id.h_res0);
        h_res1 = (TextView) findViewById(R.id.h_res1);
        h_res5 = (TextView) findViewById(R.id.h_res5);
        h_res0.setOnClickListener(this);
        h_res1.setOnClickListener(this);
        h_res5.setOnClickListener(this);

        album_ViewPager = (ViewPager) findViewById(R.id.album_ViewPager);
        preday_Btn = (RelativeLayout) findViewById(R.id.preday_Btn);
        preday_Btn.setOnClickListener(this);
        nextday_Btn = (RelativeLayout) findViewById(R.id.nextday_Btn);
        nextday_Btn.setOnClickListener(this);
        day_Text = (TextView) findViewById(R.id.day_Text);
        // The date label shows today's date until an album page is selected.
        day_Text.setText(sdf.format(new Date()));

        sdcard_file_layout = (RelativeLayout) findViewById(R.id.sdcard_file_layout);
        sdcard_error_layout = (RelativeLayout) findViewById(R.id.sdcard_error_layout);
        sdcard_status = (TextView) findViewById(R.id.sdcard_status);
        refresh_Btn = (RelativeLayout) findViewById(R.id.refresh_Btn);
        refresh_Btn.setOnClickListener(this);
        fresh_layout = (RelativeLayout) findViewById(R.id.fresh_layout);
        fresh_layout.setOnClickListener(this);
        sdcard_empty_layout = (RelativeLayout) findViewById(R.id.sdcard_empty_layout);

        captuer_btn2 = (RelativeLayout) findViewById(R.id.captuer_btn2);//拍照
        linearLay2 = (LinearLayout) findViewById(R.id.linearLay2);
        captuer_btn2.setOnClickListener(this);
        // Outside AP mode the Wi-Fi setting button and the bar holding the live capture, record
        // and file buttons are hidden; in AP mode the separate capture button is hidden instead.
        if(deviceType!=1){
            wifiSetting_btn.setVisibility(View.GONE);
            linearLay2.setVisibility(View.GONE);
        }else {
            wifiSetting_btn.setOnClickListener(this);
            captuer_btn2.setVisibility(View.GONE);//隐藏拍照功能
        }

        orienTitle = (RelativeLayout) findViewById(R.id.orienTitle);
        orienCapture = (ImageView) findViewById(R.id.orienCapture);
        backBtnLayout = (RelativeLayout) findViewById(R.id.backBtnLayout);
        backBtnLayout.setOnClickListener(this);
        orienCapture.setOnClickListener(this);
        // Touching the video closes any open resolution popup; returning false lets the touch go
        // on to the click listener.
        surfaceView_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowRecordsolution) {
                    isShowRecordsolution = false;
                    resolutionSelectView.setVisibility(View.GONE);
                    resolv_flag.setImageResource(R.mipmap.btn_shang);
                }
                if (isShowHRecordsolution) {
                    isShowHRecordsolution = false;
                    h_resolutionSelectView.setVisibility(View.GONE);
                    h_resolv_flag.setImageResource(R.mipmap.btn_xia);
                }
                return false;
            }

        });

        live_capture = (ImageView) findViewById(R.id.live_capture);//拍照
        live_record = (ImageView) findViewById(R.id.live_record);//录像
        live_file = (ImageView) findViewById(R.id.live_file);//本地文件(SDcard)
        live_capture.setOnClickListener(this);
        live_record.setOnClickListener(this);
        live_file.setOnClickListener(this);

        recordTimeText= (TextView) findViewById(R.id.recordTimeText);
    }

    /**
     * Builds the action sheet for backPlayFilename from a download status string: "1" downloading,
     * "2" paused, "3" downloaded, anything else including null not downloaded. Every sheet offers
     * playback and delete, and each of those shows the loading dialog and runs its work on a new
     * thread.
     */
    public void showFileDialog(String status) {
        if (status != null && "1".equals(status)) {//正在下载
            new ActionSheetDialog(this)
                    .builder()
                    .setTitle(getResources().getString(R.string.file_op_msg))
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(getResources().getString(R.string.file_backplay), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LoadingDlg.showDialog();
                            new Thread(new stopVideoTrans()).start();
                        }
                    })
                    .addSheetItem(getResources().getString(R.string.file_canceldownload), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Cancelling an active download goes straight to message 19, which
                            // updates the grid and the download queue without any SDK call.
                            handler.sendEmptyMessage(19);
                        }
                    })
                    .addSheetItem(getResources().getString(R.string.file_delete), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LoadingDlg.showDialog();
                            new Thread(new deleteOneFile()).start();
                        }
                    })
                    .show();
        } else if (status != null && "2".equals(status)) {//已暂停下载
            new ActionSheetDialog(this)
                    .builder()
                    .setTitle(getResources().getString(R.string.file_op_msg))
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(getResources().getString(R.string.file_backplay), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LoadingDlg.showDialog();
                            new Thread(new stopVideoTrans()).start();
                        }
                    })
                    .addSheetItem(getResources().getString(R.string.file_canceldownload), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LoadingDlg.showDialog();
                            // A paused download is stopped through the SDK first; message 18
                            // updates the grid and the queue only if that call returned 1.
                            new Thread(new cancelDownloadOneFile()).start();
                        }
                    })
                    .addSheetItem(getResources().getString(R.string.file_delete), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LoadingDlg.showDialog();
                            new Thread(new deleteOneFile()).start();
                        }
                    })
                    .show();
        } else if (status != null && "3".equals(status)) {//已完成下载
            new ActionSheetDialog(this)
                    .builder()
                    .setTitle(getResources().getString(R.string.file_op_msg))
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(getResources().getString(R.string.file_backplay), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LoadingDlg.showDialog();
                            new Thread(new stopVideoTrans()).start();
                        }
                    })
                    .addSheetItem(getResources().getString(R.string.file_delete), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LoadingDlg.showDialog();
                            new Thread(new deleteOneFile()).start();
                        }
                    })
                    .show();
        } else {//未下载
            new ActionSheetDialog(this)
                    .builder()
                    .setTitle(getResources().getString(R.string.file_op_msg))
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(getResources().getString(R.string.file_backplay), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LoadingDlg.showDialog();
                            new Thread(new stopVideoTrans()).start();
                        }
                    })
                    .addSheetItem(getResources().getString(R.string.file_download), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LoadingDlg.showDialog();
                            // Download adds the file to the download manager's queue and then
                            // marks it queued in the grid.
                            new Thread(new downloadOneFile()).start();
                        }
                    })
                    .addSheetItem(getResources().getString(R.string.file_delete), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LoadingDlg.showDialog();
                            new Thread(new deleteOneFile()).start();
                        }
                    })
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so this activity consumes all key presses it receives,
        // including keys the switch ignores.
        boolean supRetVal = true;
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (orientation_landscape) {//横屏的时候使其变为竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    // AP mode needs a second back press to leave the app; other modes send the
                    // reboot request with code 3 and close only this screen.
                    if (deviceType == 1) {
                        exitBy2Click();
                    } else {

                        if (deviceId.startsWith("")) {
                            doyogAPI.DoyogLibRebootDevice(deviceId, 3);//重启
                        }

                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys move the music stream two steps at a time and show the system volume
                // panel.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 2, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 2, AudioManager.FLAG_SHOW_UI);
                break;

            default:
                break;
        }
        return supRetVal;
    }

    /**
     * The first press arms isExit and shows a toast; a second press within two seconds stops video
     * decoding, logs off from the server and ends the process.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, this.getResources().getString(R.string.toast_double_clike_out), Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            apiResult = doyogAPI.DoyogLibStopDecVideo();
            Log.i("DoyogAPI", "\ufffd\u0631\ufffd\ufffd\ufffd\u01b5 \ufffd\ufffd\ufffd\ufffd result\ufffd\ufffd" + ((apiResult == 1) ? "" : ""));
            apiResult = doyogAPI.DoyogLibUserLogoffServer();
            Log.i("DoyogAPI", "\u05e2\ufffd\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd\u00bc result\ufffd\ufffd" + ((apiResult == 1) ? "" : ""));

            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onClick(View v) {
        // Any click other than on the resolution button first closes the portrait resolution popup
        // if it is open.
        if (v.getId() != R.id.resolv_btn && isShowRecordsolution) {
            isShowRecordsolution = false;
            resolutionSelectView.setVisibility(View.GONE);
            resolv_flag.setImageResource(R.mipmap.btn_shang);
        }
        switch (v.getId()) {
            case R.id.live_capture://实时画面--点击抓拍按钮
                // showLoading is false only after a frame has been drawn, so capture needs a live
                // picture.
                if (showLoading) {
                    ToastMessage(R.string.capture_fail);
                    break;
                }
                // The next drawn frame saves itself and clears isCaptureIng; CaptureThread then
                // reports success or failure from that flag.
                isCaptureIng = true;
                LoadingDlg.showDialog();
                new Thread(new CaptureThread()).start();
                break;
            case R.id.live_record://实时画面--点击开始/停止录制
                if (showLoading) {
                    ToastMessage(R.string.operator_fail);
                    break;
                }

                // Stopping passes the same file name the recording was started with.
                if(recordIng){
                    int result = doyogAPI.DoyogLibStartRecord(0, deviceId,currRecordingFile);
                    Log.i("DoyogAPI", "\u0363\u05b9\u00bc\ufffd\ufffd\ufffd\ufffd\u01b5 fileName\ufffd\ufffd"+currRecordingFile+",result:"+ ((result == 1) ? "" : ""));
                    recordIng=false;
                    live_record.setImageResource(R.drawable.live_record_selector);
                    handler.removeMessages(29);
                    findViewById(R.id.recordFlagLayout).setVisibility(View.GONE);
                    ToastMessage(R.string.record_success);//视频保存成功
                } else {
                    recordTime=0;
                    // The file is named from the current time with the yyyyMMddHHmmss pattern plus
                    // ".mp4" under the local data path.
                    String fileName = Utils.LOCAL_DATA_PATH + dateTimeFormat.format(new Date()) + ".mp4";
                    currRecordingFile = fileName;
                    int result = doyogAPI.DoyogLibStartRecord(1, deviceId, currRecordingFile);
                    Log.i("DoyogAPI", ""+fileName+",result:"+ ((result == 1) ? "" : ""));
                    recordIng = true;
                    live_record.setImageResource(R.drawable.live_record2_selector);

                    // Starts the one-second record timer; stopping removes message 29 again.
                    handler.sendEmptyMessage(29);
                    findViewById(R.id.recordFlagLayout).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.live_file://实时画面--打开设备文件列表
                // The device file list opens only when the SD card status is normal (1).
                if (sdcardStatus == 1) {
                    Intent inten = new Intent(PlayerAPActivity.this, DeviceFileActivity.class);
                    inten.putExtra("deviceId", deviceId);
                    startActivity(inten);
                } else {
                    ToastMessage(R.string.sdcard_status);
                }
                break;
            case R.id.captuer_btn2://底部导航栏的拍照标志
                if (showLoading) {
                    ToastMessage(R.string.capture_fail);
                    break;
                }
                isCaptureIng = true;
                LoadingDlg.showDialog();
                new Thread(new CaptureThread()).start();
                break;
            case R.id.refresh_Btn://刷新sdcard卡里面的录像文件
                if(sdcardStatus==1) {
                    LoadingDlg.showDialog();
                    // Clearing the cached table makes GetFileThread read the list from the device
                    // instead of from the database.
                    new TableSDCardFileInfoUtil(context).delete();//清空原来的视频列表
                    new Thread(new GetFileThread()).start();
                    timer = new Timer(true);
                    TimerTask task = new TimerTask() {
                        public void run() {
                            handler.sendEmptyMessage(22);
                        }
                    };
                    // After 10 seconds message 22 closes the loading dialog even if the list has
                    // not arrived.
                    timer.schedule(task, 10 * 1000);
                }else{
                    ToastMessage(R.string.sdcard_status);
                }
                break;
            case R.id.wifiSetting_btn:
                Intent intent = new Intent(PlayerAPActivity.this, DeviceAddSetp4Activity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("APIP", 1);
                intent.putExtra("connType", 1);
                PlayerAPActivity.this.startActivity(intent);
                PlayerAPActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;


            case R.id.h_audio_btn://声音
            case R.id.audio_btn://声音
                LoadingDlg.showDialog();
                // The worker picks on or off from audioSwtichOpen; the switch itself is flipped
                // later, by message 21, only on success.
                new Thread(new audioOperatorThread()).start();
                break;
            case R.id.resolv_btn://分辨率
                if (isShowRecordsolution) {
                    isShowRecordsolution = false;
                    resolutionSelectView.setVisibility(View.GONE);
                    resolv_flag.setImageResource(R.mipmap.btn_shang);
                } else {
                    isShowRecordsolution = true;
                    resolutionSelectView.setVisibility(View.VISIBLE);
                    resolutionSelectView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
                    resolv_flag.setImageResource(R.mipmap.btn_xia);
                }
                break;
            case R.id.h_resolv_btn://分辨率
                if (isShowHRecordsolution) {
                    isShowHRecordsolution = false;
                    h_resolutionSelectView.setVisibility(View.GONE);
                    h_resolv_flag.setImageResource(R.mipmap.btn_shang);
                } else {
                    isShowHRecordsolution = true;
                    h_resolutionSelectView.setVisibility(View.VISIBLE);
                    h_resolutionSelectView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
                    h_resolv_flag.setImageResource(R.mipmap.btn_xia);
                }
                break;
            case R.id.daynight_btn://日夜
            case R.id.h_daynight_btn://日夜
                LoadingDlg.showDialog();
                new Thread(new SetLRlightThread()).start();
                break;
            case R.id.captuer_btn://拍照
                if (showLoading) {
                    ToastMessage(R.string.capture_fail);
                    break;
                }
                isCaptureIng = true;
                LoadingDlg.showDialog();
                new Thread(new CaptureThread()).start();
                break;
            case R.id.fullScreen_btn://全屏
                // The orientation request leads to onConfigurationChanged, which does the
                // resizing.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//不旋转屏幕，横屏
                break;
            case R.id.res0://高清
            case R.id.h_res0:
                LoadingDlg.showDialog();
                // Each resolution choice stops the stream, sets the size and has it restarted, all
                // from a worker thread; the argument is the same size code initVideoBitSize uses.
                new Thread(new setViewVideoSizeThread(0)).start();
                break;
            case R.id.res1://标清
            case R.id.h_res1:
                LoadingDlg.showDialog();
                new Thread(new setViewVideoSizeThread(1)).start();
                break;
            case R.id.res2:
                LoadingDlg.showDialog();
                new Thread(new setViewVideoSizeThread(2)).start();
                break;
            case R.id.res3:
                LoadingDlg.showDialog();
                new Thread(new setViewVideoSizeThread(3)).start();
                break;
            case R.id.res4:
                LoadingDlg.showDialog();
                new Thread(new setViewVideoSizeThread(4)).start();
                break;
            case R.id.res5:
            case R.id.h_res5:
                LoadingDlg.showDialog();
                new Thread(new setViewVideoSizeThread(5)).start();
                break;
            case R.id.res6:
                LoadingDlg.showDialog();
                new Thread(new setViewVideoSizeThread(6)).start();
                break;
            case R.id.fresh_layout://视频黑屏时--续播
                // Restarting after the no-data screen also resets both watchdog counters, so the
                // prompt does not come back at once.
                apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(1, deviceId);
                Log.i("DoyogAPI", ((apiResult == 1) ? "" : ""));
                fresh_layout.setVisibility(View.GONE);
                showLoading = true;
                loading_pb.setVisibility(View.VISIBLE);
                countTimes = 0;
                connectTimes = 0;
                break;
            case R.id.backBtnLayout://横屏时的返回按钮
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                h_resolutionSelectView.setVisibility(View.GONE);
                break;
            case R.id.preday_Btn://前一天
                // Page 0 holds the oldest day, because day keys are sorted ascending.
                if (curPagerIndex == 0) {
                    ToastMessage(R.string.the_first_page);
                } else {
                    album_ViewPager.setCurrentItem(curPagerIndex - 1);
                }
                break;
            case R.id.nextday_Btn://后一天
                if (curPagerIndex == albumDayList.size() - 1) {
                    ToastMessage(R.string.the_last_page);
                    break;
                }
                // The last page holds the newest day.
                album_ViewPager.setCurrentItem(curPagerIndex + 1);
                break;

            case R.id.orienCapture://拍照
                if (showLoading) {
                    ToastMessage(R.string.capture_fail);
                    break;
                }
                isCaptureIng = true;
                LoadingDlg.showDialog();
                new Thread(new CaptureThread()).start();
                break;
        }
    }

    /**
     * Reallocates VideoBit for a size code: 0 is 1920x1080, 1 1280x720, 2 800x480, 3 640x480, 4
     * 2560x1440, 5 640x360, 6 3840x2160; any other code, such as -1, keeps the current bitmap.
     * Codes 0, 1 and 5 also set both resolution labels from Commend.recordResolutiondatalist,
     * until the device has reported its size.
     */
    public void initVideoBitSize(int index) {
        switch (index) {
            case 0:
                VideoBit = Bitmap.createBitmap(1920, 1080, Bitmap.Config.RGB_565);
                // The label change is posted with runOnUiThread because this method is also called
                // from the frame callback, not only from the handler.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!getVideoResult) {
                            GraphicItem item = Commend.recordResolutiondatalist.get(0);
                            resolv_Text.setText(item.getName());
                            h_resolv_Text.setText(item.getName());
                        }
                    }
                });
                break;
            case 1:
                VideoBit = Bitmap.createBitmap(1280, 720, Bitmap.Config.RGB_565);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!getVideoResult) {
                            GraphicItem item = Commend.recordResolutiondatalist.get(1);
                            resolv_Text.setText(item.getName());
                            h_resolv_Text.setText(item.getName());
                        }
                    }
                });
                break;
            case 2:
                VideoBit = Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565);
                break;
            case 3:
                VideoBit = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
                break;
            case 4:
                VideoBit = Bitmap.createBitmap(2560, 1440, Bitmap.Config.RGB_565);
                break;
            case 5:
                VideoBit = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!getVideoResult) {
                            GraphicItem item = Commend.recordResolutiondatalist.get(5);
                            resolv_Text.setText(item.getName());
                            h_resolv_Text.setText(item.getName());
                        }
                    }
                });
                break;
            case 6://3840*2160
                VideoBit = Bitmap.createBitmap(3840, 2160, Bitmap.Config.RGB_565);
                break;
            default:
                break;
        }
    }

    /**
     * Resets all six resolution labels to black, then highlights the portrait and landscape pair
     * for size 0, 1 or 5; sizes 2 to 4, 6 or -1 leave every label black.
     */
    public void clearResolutionTextColor(int size) {
        res0.setTextColor(Color.parseColor("#000000"));
        res1.setTextColor(Color.parseColor("#000000"));
        res5.setTextColor(Color.parseColor("#000000"));
        h_res0.setTextColor(Color.parseColor("#000000"));
        h_res1.setTextColor(Color.parseColor("#000000"));
        h_res5.setTextColor(Color.parseColor("#000000"));
        if (size == 1) {//标清
            res1.setTextColor(Color.parseColor("#09C277"));
            h_res1.setTextColor(Color.parseColor("#09C277"));
        } else if (size == 2 || size == 3 || size == 4) {//这些清晰度没有对应的选项
        } else if (size == 5) {//低清
            res5.setTextColor(Color.parseColor("#09C277"));
            h_res5.setTextColor(Color.parseColor("#09C277"));
        } else if (size == 6) {//4K
        } else if (size == 0) {//高清
            res0.setTextColor(Color.parseColor("#09C277"));
            h_res0.setTextColor(Color.parseColor("#09C277"));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void RespDeviceItem(String devId, String devAlias) {
        Log.i("DoyogAPI", "RespDeviceItem---devId:" + devId + ",devAlias:" + devAlias);
    }

    @Override
    public void RespDeviceNetworkStatus(String devId, int status) {
        Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:" + devId + ",status:" + status);
        // Only status 2 for the device shown here is acted on; other statuses and other devices
        // are just logged.
        if (status == 2 && deviceId.equals(devId)) {//离线
            // In AP mode the screen stays and message 28 shows the offline layout; other modes
            // store the device in Commend.offLineDevice and close.
            if (deviceType == 1) {
                deviceOffline = true;
                handler.sendEmptyMessage(28);
            } else {
                Commend.offLineDevice = deviceId;
                finish();
            }

        }
    }

    @Override
    public void RespDeviceNotifyStatus(String devId, int name, int status) {
        Log.i("DoyogAPI", "RespDeviceNotifyStatus---devId:" + devId + ",name:" + name + ",status:" + status);

        if (deviceId.equals(devId)) {
            // Name 1 carries SD card status: only -1, 0 and 1 are stored, and message 24 then
            // reloads the list or shows the status. Name 2 carries the battery level, which
            // message 26 turns into an icon.
            if (name == 1) {//sdcard
                if (status == -1 || status == 0 || status == 1) {
                    sdcardStatus = status;
                    handler.sendEmptyMessage(24);
                }
            } else if (name == 2) {//电池状态
                Message msg = new Message();
                msg.what = 26;
                msg.arg1 = status;
                handler.sendMessage(msg);
            }
        }

    }

    @Override
    public synchronized void GetAudioStreamData(String devId, byte[] data, int length) {
        // Audio is written only while video is showing and audio is switched on; the track is
        // started lazily on the first such packet.
        if (!showLoading) {
            if (audioSwtichOpen) {
                if (!AudioPlayOpen) {
                    AudioPlayOpen = true;
                    audio.play();// 开始播放
                }
                try {
                    // An exception from write is logged and that packet is dropped.
                    audio.write(data, 0, length);
                } catch (Exception e) {
                    Log.i("DoyogAPI", "GetAudioStreamData Exception:" + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public void GetVideoStreamData(String devId, byte[] data, int length, int size_type, int data_type, int timestamp) {
        // Frames are ignored while the device is marked offline.
        if(!deviceOffline) {
            try {
                // Every frame that gets here resets the watchdog counters, even when the canvas
                // cannot be locked.
                countTimes = 0;
                connectTimes = 0;
                // lockCanvas returns null when the surface is not ready, and the frame is then
                // skipped.
                Canvas canvas = mSurfaceHolder.lockCanvas(null);
                if (canvas != null) {
                    // A size change reallocates the bitmap before the copy so its pixel count
                    // fits; RGB_565 uses two bytes per pixel, so a 640x360 frame needs 460,800
                    // bytes.
                    if (videoReselution != size_type) {
                        videoReselution = size_type;
                        initVideoBitSize(videoReselution);
                    }
                    canvas.drawColor(Color.BLACK);
                    try {//帧与位图大小不符时复制会抛异常，画布仍须解锁
                        ByteBuffer buff = ByteBuffer.wrap(data);
                        ((Buffer) buff).rewind();
                        VideoBit.copyPixelsFromBuffer(buff);
                        ((Buffer) buff).position(0);
                        canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null);
                    } finally {
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                    // The first frame after loading hides the spinner through message 1 and saves
                    // a thumbnail named after the device.
                    if (showLoading) {
                        showLoading = false;
                        handler.sendEmptyMessage(1);

                        String Thumbnail_Name = "Thumbnail_" + deviceId + ".png";//最新的图片名规定为Thumbnail_deviceId.png
                        BitmapUtil.saveBitmapToFile(VideoBit, Utils.DEVICE_Thumbnail_PATH + Thumbnail_Name);//创建最新的一张图片
                    }
                    // A pending capture saves the frame just drawn and clears the flag
                    // CaptureThread checks.
                    if (isCaptureIng) {
                        BitmapUtil.caputureOneFile(VideoBit);
                        isCaptureIng = false;
                    }
                }
            } catch (Exception e) {
                Log.i("DoyogAPI", "GetVideoStreamData Exception\ufffd\ufffd" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void RespCurrentDownloadFileBytes(String devId, String filename, int totalbytes, int sentbytes) {
        // "".equals(null) is false, so a null name still reaches the null test and is dropped with
        // the empty ones.
        if ("".equals(filename) || filename == null) {
            return;
        }
        if (totalbytes != 0) {
            // Long arithmetic keeps sentbytes * 100 from overflowing int; 512 of 2048 bytes gives
            // 25 percent.
            long progress = sentbytes * 100L / totalbytes;
            if (progress != currDownloadProgress) {
                currDownloadProgress = progress;

                // The first eight characters of a file name are its day key, which finds the album
                // page and its grid adapter.
                String key = filename.substring(0, 8);
                int index = albumDayList.indexOf(key);
                if (index != -1) {
                    // 0 percent is not sent, so the grid keeps its queued look until real progress
                    // arrives.
                    if (currDownloadProgress > 0) {
                        AlbumGridViewAdapter gridAdapter = gridAdapterMap.get(index);
                        if (gridAdapter != null) {
                            downloadFile.filename = filename;
                            downloadFile.progress = (int) currDownloadProgress;
                            downloadFile.status = 2;
                            gridAdapter.sendHandlerMsg(downloadFile);
                        }
                    }
                }
            }
            // Equal counts mean the download finished; the progress memory is reset so the next
            // file starts fresh.
            if (totalbytes == sentbytes) {//完成时
                currDownloadProgress = 0;
                DownloadManager.getInstance().downloadDone(filename, devId);
            }
        } else {//totalbytes=0,停止下载
            // totalbytes 0 means the download stopped; sentbytes then carries the stop type, and
            // message 20 shows a toast for any nonzero type.
            Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---filename:" + filename + ",totalbytes:" + totalbytes + ",sentbytes:" + sentbytes);

            Message msg = new Message();
            msg.what = 20;
            Bundle bundel = new Bundle();
            bundel.putString("filename", filename);
            bundel.putInt("stopType", sentbytes);
            msg.setData(bundel);
            handler.sendMessage(msg);
        }

    }

    @Override
    public void RespDevicePushNotify(String devId, final int type, String text) {
        // Push texts from the device are handed to Utils.MessageNotify with this activity as
        // context.
        Utils.MessageNotify(this, devId, text);
    }

    //网络模式变化时切换到对应的界面
    public void initFreshBtn() {
        // The refresh button checks the system network mode and, when it differs from
        // Utils.CUR_MODE, restarts on the screen for that mode.
        play_title_bar.setFreshBtnVisible();
        play_title_bar.getFreshBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = DoyogAPI.getInstance().DoyogLibGetSystemNetworkMode();
                int curmode = 1;
                // Two specific return codes give mode 2; every other value, including the one
                // tested first, leaves mode 1.
                if (mode == -268374014) {
                    curmode = 1;
                } else if (mode == -268374013 || mode == -268374012) {
                    curmode = 2;
                }
                Log.i("BaseActivity", "" + (Utils.CUR_MODE == 1 ? "" : "") + "" + (curmode == 1 ? "" : ""));
                if (curmode != Utils.CUR_MODE) {
                    // Room for up to 50 device entries, filled by the SDK.
                    DoyogAPI.DevicePerItem[] devItems = new DoyogAPI.DevicePerItem[50];
                    DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(devItems);
                    // Mode 1 opens this activity in AP mode for the first device whose link check
                    // returns 1, then closes all activities. Exceptions, including those from
                    // empty array slots, are swallowed and the loop moves on.
                    if (curmode == 1) {
                        for (int i = 0; i < devItems.length; i++) {
                            DoyogAPI.DevicePerItem dev = devItems[i];
                            try {
                                int checResult = DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed(dev.deviceId);
                                if (checResult == 1) {
                                    Log.i("BaseActivity", "" + dev.deviceId);
                                    Intent loIntent = new Intent(context, PlayerAPActivity.class);
                                    loIntent.putExtra("deviceId", dev.deviceId);
                                    loIntent.putExtra("deviceType", 1);
                                    loIntent.putExtra("deviceAlias", dev.deviceAlias == null ? "" : dev.deviceAlias);
                                    startActivity(loIntent);
                                    SysApplication.getInstance().closeAllActivitys();
                                    break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Mode 2 passes every non-null device to MainActivity as DeviceInfo
                        // entries.
                        ArrayList<DeviceInfo> deviceItems = new ArrayList<DeviceInfo>();
                        for (int i = 0; i < devItems.length; i++) {
                            if (devItems[i] != null) {
                                DeviceInfo info = new DeviceInfo();
                                info.setDeviceAlias(devItems[i].deviceAlias);
                                info.setDeviceId(devItems[i].deviceId);
                                deviceItems.add(info);
                            }
                        }
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        mainIntent.putExtra("deviceList", deviceItems);
                        mainIntent.putExtra("notifyStatus", "0");
                        startActivity(mainIntent);
                        SysApplication.getInstance().closeAllActivitys();
                    }
                    // Stored after switching, so pressing refresh again in the same mode does
                    // nothing.
                    Utils.CUR_MODE = curmode;
                }
            }
        });
    }

    //视频翻页器
    class myPagerChange implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The page index is kept for navigation and delete, and message 11 updates the date
            // label.
            curPagerIndex = position;
            Message msg = new Message();
            msg.what = 11;
            msg.arg1 = position;
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the main looper and is the one place where worker threads and SDK callbacks reach
     * the views; each value of msg.what is one event.
     */
    class UiHandler extends Handler {
        public UiHandler() {
            super();
        }

        public UiHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://收到第一帧画面，隐藏加载提示
                    loading_pb.setVisibility(View.GONE);
                    fresh_layout.setVisibility(View.GONE);
                    break;
                case 2://获取当前设置后更新界面
                    // A value of 1 in IRLight_OnOff shows the night icon and sets nightLightOpen,
                    // so the next toggle turns night mode off.
                    int nightSwitch = curSettingValue.IRLight_OnOff;
                    if (nightSwitch == 1) {//日夜
                        daynight_img.setImageResource(R.mipmap.btn_wan);
                        h_daynight_img.setImageResource(R.mipmap.btn_wan);
                        nightLightOpen = true;
                    } else {
                        daynight_img.setImageResource(R.mipmap.btn_bai);
                        h_daynight_img.setImageResource(R.mipmap.btn_bai);
                        nightLightOpen = false;
                    }
                    // A size of -1 leaves the label alone; clearResolutionTextColor then clears
                    // all highlights, initVideoBitSize keeps the bitmap, and videoReselution
                    // becomes -1, so the first frame's size_type reallocates the bitmap.
                    int recordSize = curSettingValue.liveview_size;
                    Log.i("DoyogAPI", "" + recordSize);
                    //0 : 1920 * 1080, 1:  1280 * 720, 2 : 800 * 480, 3 : 640  * 480
                    if(recordSize!=-1) {
                        getVideoResult=true;
                        final GraphicItem item = Commend.recordResolutiondatalist.get(recordSize);
                        resolv_Text.setText(item.getName());
                        h_resolv_Text.setText(item.getName());
                    }
                    clearResolutionTextColor(recordSize);
                    initVideoBitSize(recordSize);
                    videoReselution = recordSize;

                    // Any SD status other than 0 or 1, including -1, takes the last branch.
                    if (sdcardStatus == 0) {//正在格式化;
                        sdcard_error_layout.setVisibility(View.VISIBLE);
                        sdcard_status.setText(R.string.sdcard_status0);
                    } else if (sdcardStatus == 1) {//正常，

                    } else {//其他：损坏
                        sdcard_error_layout.setVisibility(View.VISIBLE);
                        sdcard_status.setText(R.string.sdcard_status2);
                    }

                    break;
                case 3://视频流分辨率设置成功
                    try {
                        // Closing is guarded so that a dialog already gone does not stop the
                        // success handling.
                        LoadingDlg.closeDialog();
                    } catch (Exception e) {

                    }
                    ToastMessage(R.string.setting_success);
                    // arg1 is the size code just set; label, highlight, bitmap and current size
                    // are updated before the stream restarts.
                    resolv_Text.setText(Commend.recordResolutiondatalist.get(msg.arg1).getName());
                    h_resolv_Text.setText(Commend.recordResolutiondatalist.get(msg.arg1).getName());
                    clearResolutionTextColor(msg.arg1);
                    initVideoBitSize(msg.arg1);
                    videoReselution = msg.arg1;

                    apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(1, deviceId);
                    Log.i("DoyogAPI", ((apiResult == 1) ? "" : ""));
                    break;
                case 4://视频流分辨率设置失败
                    LoadingDlg.closeDialog();
                    ToastMessage(R.string.setting_fail);
                    // The stream was stopped for the change, so it is restarted on failure too.
                    apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(1, deviceId);
                    Log.i("DoyogAPI", ((apiResult == 1) ? "" : ""));
                    break;
                case 5://夜视
                    LoadingDlg.closeDialog();
                    // Message 5 follows turning the IR light off and shows the day icon; message 7
                    // follows turning it on and shows the night icon.
                    daynight_img.setImageResource(R.mipmap.btn_bai);
                    h_daynight_img.setImageResource(R.mipmap.btn_bai);
                    ToastMessage(R.string.setting_success);
                    break;
                case 6://夜视
                    LoadingDlg.closeDialog();
                    ToastMessage(R.string.setting_fail);
                    break;
                case 7://日夜
                    LoadingDlg.closeDialog();
                    daynight_img.setImageResource(R.mipmap.btn_wan);
                    h_daynight_img.setImageResource(R.mipmap.btn_wan);
                    ToastMessage(R.string.setting_success);
                    break;
                case 8:
                    LoadingDlg.closeDialog();
                    ToastMessage(R.string.capture_succ);
                    break;
                case 9:
                    LoadingDlg.closeDialog();
                    ToastMessage(R.string.capture_fail);
                    break;
                case 10://文件列表获取完成，按天显示到pagerAdapter
                    LoadingDlg.closeDialog();
                    // msg.obj holds the new day keys and matching file lists built by
                    // GetFileThread; both replace the current lists here, on the UI thread.
                    albumDayList = (ArrayList<String>) ((Object[]) msg.obj)[0];
                    albumList = (ArrayList<List<VideoEntity>>) ((Object[]) msg.obj)[1];
                    pagerAdapter = new AlbumPagerAdapter(albumList, context, deviceId, handler, gridAdapterMap);
                    album_ViewPager.setAdapter(pagerAdapter);
                    // Days are sorted ascending, so the last page is the newest day; with no files
                    // the index is -1.
                    int lastIndex = albumDayList.size() - 1;
                    album_ViewPager.setCurrentItem(lastIndex);//设置默认页为最后一页
                    if (albumList.size() > 0) {
                        sdcard_empty_layout.setVisibility(View.GONE);
                    } else {
                        sdcard_empty_layout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 11://翻页时更新显示的日期
                    int curIndex = msg.arg1;
                    String dayStr = albumDayList.get(curIndex);
                    // Splits the eight-character day key into characters 0-4, 4-6 and 6-8, joined
                    // with dashes.
                    day_Text.setText(dayStr.substring(0, 4) + "-" + dayStr.substring(4, 6) + "-" + dayStr.substring(6, 8));
                    break;
                case 13://获取sdcard文件列表失败
                    ToastMessage(R.string.getFile_fail);
                    break;
                case 14://点击录像文件所回传的信息
                    // String.valueOf turns a missing status into the text "null", which
                    // showFileDialog treats as not downloaded.
                    backPlayFilename = String.valueOf(msg.getData().get("filename"));
                    String status = String.valueOf(msg.getData().get("status"));
                    showFileDialog(status);
                    break;
                case 15://停止当前视频流后进入回放
                    // arg1 is the recording length parsed by stopVideoTrans, passed on with the
                    // file, the device and the current size code.
                    int flength = msg.arg1;
                    LoadingDlg.closeDialog();
                    audio_img.setImageResource(R.mipmap.audio_close);//声音已随视频流关闭
                    h_audio_img.setImageResource(R.mipmap.audio_close);
                    Intent intent = new Intent(PlayerAPActivity.this, PlayerBackActivity.class);
                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("filename", backPlayFilename);
                    intent.putExtra("videoReselution", videoReselution);
                    intent.putExtra("flength", flength);
                    PlayerAPActivity.this.startActivity(intent);
                    PlayerAPActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 16://删除录像文件
                    LoadingDlg.closeDialog();
                    if (msg.arg1 == 0) {
                        ToastMessage(R.string.delete_fail);
                    } else {
                        ToastMessage(R.string.delete_success);

                        // deleteOneFile has already removed the file from albumList, so a new
                        // adapter over the same lists shows the change, and the pager stays on the
                        // same page.
                        pagerAdapter = new AlbumPagerAdapter(albumList, context, deviceId, handler, gridAdapterMap);
                        album_ViewPager.setAdapter(pagerAdapter);
                        album_ViewPager.setCurrentItem(curPagerIndex);
                        if (albumList.size() > 0) {
                            sdcard_empty_layout.setVisibility(View.GONE);
                        } else {
                            sdcard_empty_layout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 17://下载录像文件
                    int downResult = msg.arg1;
                    // downloadOneFile always sends 1, so the grid marks the file queued with
                    // progress -1.
                    if (downResult == 1) {
                        String key = backPlayFilename.substring(0, 8);
                        int index = albumDayList.indexOf(key);
                        if (index != -1) {
                            AlbumGridViewAdapter gridAdapter = gridAdapterMap.get(index);
                            if (gridAdapter != null) {
                                downloadFile.filename = backPlayFilename;
                                downloadFile.progress = -1;
                                downloadFile.status = 1;
                                gridAdapter.sendHandlerMsg(downloadFile);
                            }
                        }
                    }
                    LoadingDlg.closeDialog();
                    break;
                case 18://取消下载录像文件
                    // Only a successful SDK stop marks the file cancelled (status 4) and removes
                    // it from the queue with removeDownloadNext.
                    if (msg.arg1 == 1) {
                        String key = backPlayFilename.substring(0, 8);
                        int index = albumDayList.indexOf(key);
                        if (index != -1) {
                            AlbumGridViewAdapter gridAdapter = gridAdapterMap.get(index);
                            if (gridAdapter != null) {
                                downloadFile.filename = backPlayFilename;
                                downloadFile.progress = 0;
                                downloadFile.status = 4;
                                gridAdapter.sendHandlerMsg(downloadFile);
                            }
                        }
                        //更新下载列表
                        DownloadManager.getInstance().removeDownloadNext(backPlayFilename, deviceId);
                    }
                    LoadingDlg.closeDialog();
                    break;
                case 19://下载录像文件时点击取消
                    String key = backPlayFilename.substring(0, 8);
                    int index = albumDayList.indexOf(key);
                    if (index != -1) {
                        AlbumGridViewAdapter gridAdapter = gridAdapterMap.get(index);
                        if (gridAdapter != null) {
                            downloadFile.filename = backPlayFilename;
                            downloadFile.progress = 0;
                            downloadFile.status = 4;
                            gridAdapter.sendHandlerMsg(downloadFile);
                        }
                    }
                    //更新下载列表
                    DownloadManager.getInstance().removeDownload(backPlayFilename, deviceId);
                    break;
                case 20://停止下载
                    String filenam = msg.getData().getString("filename");
                    // stopType is the sentbytes value from the stop callback; 0 stops without a
                    // toast.
                    if (msg.getData().getInt("stopType") != 0) {
                        Toast.makeText(getApplicationContext(), filenam + "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd!", Toast.LENGTH_SHORT).show();
                    }
                    String stoppedKey = filenam.substring(0, 8);
                    int stoppedIndex = albumDayList.indexOf(stoppedKey);
                    if (stoppedIndex != -1) {
                        AlbumGridViewAdapter gridAdapter = gridAdapterMap.get(stoppedIndex);
                        if (gridAdapter != null) {
                            downloadFile.filename = filenam;
                            downloadFile.progress = 0;
                            downloadFile.status = 4;
                            gridAdapter.sendHandlerMsg(downloadFile);
                        }
                    }
                    //更新下载列表
                    DownloadManager.getInstance().downloadDone(filenam, deviceId);
                    break;
                case 21://声音设置
                    // arg2 is the SDK result; arg1 1 means audio was on before the toggle and 2
                    // that it was off.
                    if (msg.arg2 == 1) {
                        ToastMessage(R.string.setting_success);
                        if (msg.arg1 == 1) {//操作时原来为开
                            audioSwtichOpen = false;
                            audio_img.setImageResource(R.mipmap.audio_close);
                            h_audio_img.setImageResource(R.mipmap.audio_close);
                        } else {
                            audioSwtichOpen = true;
                            audio_img.setImageResource(R.mipmap.audio_open);
                            h_audio_img.setImageResource(R.mipmap.audio_open);
                        }
                    } else {
                        ToastMessage(R.string.setting_fail);
                    }
                    LoadingDlg.closeDialog();
                    break;
                case 22://加载文件超时
                    LoadingDlg.closeDialog();
                    break;
                case 23://文件已下载，直接播放本地文件
                    LoadingDlg.closeDialog();
                    String filePath = Utils.LOCAL_DATA_PATH + backPlayFilename;
                    File vfile = new File(filePath);

                    if (vfile.exists()) {
                        Intent playVideoIntent = new Intent(Intent.ACTION_VIEW);
                        playVideoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        playVideoIntent.putExtra("oneshot", 0);
                        playVideoIntent.putExtra("configchange", 0);
                        Uri uri = Uri.fromFile(vfile);
                        playVideoIntent.setDataAndType(uri, "video/*");
                        PlayerAPActivity.this.startActivity(playVideoIntent);
                    } else {
                        ToastMessage(R.string.localFile_error);
                    }
                    break;
                case 24:
                    // Status 1 clears the cached file table and reloads from the device, showing
                    // the file list instead of the error.
                    if (sdcardStatus == 1) {
                        new TableSDCardFileInfoUtil(context).delete();//清空数据库记录
                        new Thread(new GetFileThread()).start();
                        sdcard_file_layout.setVisibility(View.VISIBLE);
                        sdcard_error_layout.setVisibility(View.GONE);
                        sdcard_status.setText("");
                    } else if (sdcardStatus == 0) {//正在格式化;
                        sdcard_error_layout.setVisibility(View.VISIBLE);
                        sdcard_status.setText(R.string.sdcard_status0);
                    } else {//其他：损坏
                        sdcard_error_layout.setVisibility(View.VISIBLE);
                        sdcard_status.setText(R.string.sdcard_status2);
                    }
                    break;
                case 25://长时间无视频数据：清屏并显示续播按钮
                    // Shown after 60 seconds without frames; setting showLoading blocks capture
                    // and record and drops audio until frames return.
                    fresh_layout.setVisibility(View.VISIBLE);
                    loading_pb.setVisibility(View.GONE);
                    showLoading = true;

                    // Drawing with PorterDuff CLEAR wipes the last frame off the surface.
                    Canvas canvas = mSurfaceHolder.lockCanvas(null);
                    if (canvas != null) {
                        Paint paint = new Paint();
                        paint.setXfermode(new PorterDuffXfermode(
                                PorterDuff.Mode.CLEAR));
                        canvas.drawPaint(paint);
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                    break;
                case 26:// 电池图标显示（0:3格，1:2格，2，1格充电未满，3：满格充电中5：充电完成）
                    if (batteryImg == null) {
                        batteryImg = (ImageView) findViewById(R.id.batteryImg);
                    }
                    int batteryLevel = msg.arg1;
                    // Levels 0 to 3 and 5 map to battery images; any other value, such as 4 or an
                    // error code, hides the icon.
                    if (batteryLevel == 0) {
                        batteryImg.setImageResource(R.mipmap.battery_3);
                    } else if (batteryLevel == 1) {
                        batteryImg.setImageResource(R.mipmap.battery_2);
                    } else if (batteryLevel == 2) {
                        batteryImg.setImageResource(R.mipmap.battery_1);
                    } else if (batteryLevel == 3) {
                        batteryImg.setImageResource(R.mipmap.battery_4);
                    } else if (batteryLevel == 5) {
                        batteryImg.setImageResource(R.mipmap.battery_5);
                    } else {//其他不认识的数
                        batteryImg.setVisibility(View.GONE);
                    }
                    break;
                case 27://重新开启视频流
                    apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(1, deviceId);
                    Log.i("DoyogAPI", ((apiResult == 1) ? "" : ""));
                    break;
                case 28://设备断开
                    // Offline: shows the offline layout, sets showLoading and wipes the surface
                    // the same way as message 25.
                    findViewById(R.id.notline_layout).setVisibility(View.VISIBLE);
                    loading_pb.setVisibility(View.GONE);
                    showLoading = true;

                    Canvas cas = mSurfaceHolder.lockCanvas(null);
                    if (cas != null) {
                        Paint paint = new Paint();
                        paint.setXfermode(new PorterDuffXfermode(
                                PorterDuff.Mode.CLEAR));
                        cas.drawPaint(paint);
                        mSurfaceHolder.unlockCanvasAndPost(cas);
                    }
                    break;
                case 29:
                    // Shows the elapsed time, then reschedules itself each second until the stop
                    // path removes message 29.
                    recordTimeText.setText(Utils.formatTimes(recordTime));
                    recordTime++;
                    handler.sendEmptyMessageDelayed(29, 1000);//每秒更新一次录像时长
                    break;
                case 30:
                    if (connectTimes % 6 == 0) {
                        if (connectTimes < 60 && connectTimes != 0) {
                        }
                    }
                    // Fires only when the count is exactly 60, so the prompt appears once per
                    // stall until a frame resets the count.
                    if (countTimes == 60) {//黑屏界面
                        handler.sendEmptyMessage(25);
                    }
                    countTimes = countTimes + 1;
                    connectTimes = connectTimes + 1;
                    handler.sendEmptyMessageDelayed(30, 1000);
                    break;
            }
        }
    }

    class SetLRlightThread extends Thread {
        public void run() {
            // Toggles against nightLightOpen, flips it only when the SDK returns 1, and reports 7
            // (now night), 5 (now day) or 6 (failure).
            if (!nightLightOpen) {//设置为开启夜视
                apiResult = doyogAPI.DoyogLibSetIRLight(1, deviceId);
                Log.i("DoyogAPI", ((apiResult == 1) ? "" : ""));
                if (apiResult == 1) {
                    nightLightOpen = true;
                    handler.sendEmptyMessage(7);
                } else {
                    handler.sendEmptyMessage(6);
                }
            } else {//设置为日间
                apiResult = doyogAPI.DoyogLibSetIRLight(0, deviceId);
                Log.i("DoyogAPI", ((apiResult == 1) ? "" : ""));
                if (apiResult == 1) {
                    nightLightOpen = false;
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(6);
                }
            }
        }
    }

    class GetCurrentSettingThread extends Thread {
        public void run() {
            // Fills curSettingValue, then reads the SD card status; a normal card starts the file
            // list load at once. Message 2 applies the settings on success; otherwise message 12
            // is sent.
            int settingResult = doyogAPI.DoyogLibQueryCurrentSetting(curSettingValue, deviceId);
            Log.i("DoyogAPI", ((settingResult == 1) ? "" : ""));
            //tfcardstatus 0：正在格式化;-1:无sdcard;1:正常，其他：损坏
            sdcardStatus = doyogAPI.DoyogLibGetDeviceDiskStatus(deviceId);
            Log.i("DoyogAPI", "" + sdcardStatus);
            if (sdcardStatus == 1) {
                new Thread(new GetFileThread()).start();
            }
            if (settingResult == 1) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(12);
            }
        }
    }

    class setViewVideoSizeThread extends Thread {
        private int size = 0;

        public setViewVideoSizeThread(int size) {
            this.size = size;
        }

        public void run() {
            apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(0, deviceId);//必须设为false之后再设为true
            Log.i("DoyogAPI", "\ufffd\u0631\ufffd\ufffd\ufffd\u01b5 \ufffd\ufffd\ufffd\ufffd result\ufffd\ufffd" + ((apiResult == 1) ? "" : ""));
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The pauses leave the device time between stopping the stream, changing the size and
            // reporting; message 3 or 4 then restarts the stream.
            apiResult = doyogAPI.DoyogLibSetLiveViewSize(size, deviceId);
            Log.i("DoyogAPI", "" + size + "-" + ((apiResult == 1) ? "" : ""));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (apiResult == 1) {
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = size;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(4);
            }
        }
    }

    class cancelDownloadOneFile implements Runnable {
        public void run() {
            // The SDK result goes to message 18 as arg1; only 1 leads the grid and the queue to be
            // updated.
            int downResult = doyogAPI.DoyogLibStopDownload(deviceId, backPlayFilename);
            Log.i("DoyogAPI", "" + backPlayFilename + "" + ((downResult == 1) ? "" : ""));
            Message mesg = new Message();
            mesg.what = 18;
            mesg.arg1 = downResult;
            handler.sendMessage(mesg);
        }
    }

    //下载录像文件
    class downloadOneFile implements Runnable {
        public void run() {
            // Always reports 1; the queue decides when the file is actually fetched.
            DownloadManager.getInstance().addDownload(backPlayFilename, deviceId);
            Message mesg = new Message();
            mesg.what = 17;
            mesg.arg1 = 1;
            handler.sendMessage(mesg);
        }
    }

    //删除录像文件
    class deleteOneFile implements Runnable {
        public void run() {
            apiResult = doyogAPI.DoyogLibDeleteOneFile(backPlayFilename, deviceId);
            Log.i("DoyogAPI", "" + backPlayFilename + "" + ((apiResult == 1) ? "" : ""));

            try {//删除后稍等再刷新列表
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (apiResult == 1) {
                // The deleted file is looked for only in the list of the page shown, and the first
                // entry with that name is removed; this runs on the worker thread before message
                // 16 rebuilds the adapter.
                List<VideoEntity> vvList = albumList.get(curPagerIndex);
                for (int i = 0; i < vvList.size(); i++) {
                    VideoEntity entity = vvList.get(i);
                    if (entity.getName().equals(backPlayFilename)) {
                        vvList.remove(i);
                        break;
                    }
                }
            }
            Message mesg = new Message();
            mesg.what = 16;
            mesg.arg1 = apiResult;
            handler.sendMessage(mesg);
        }
    }

    //回放前暂停当前视频流
    class stopVideoTrans implements Runnable {
        public void run() {
            // A file already downloaded is played locally through message 23 and the live stream
            // is left running.
            boolean isDownload = new TableDownloadFileInfoUtil(context).checkFileDownload(backPlayFilename);//判断所点击的视频是否已下载
            String apiResultStr = "";
            if (isDownload) {
                handler.sendEmptyMessage(23);
            } else {
                apiResult = doyogAPI.DoyogLibStartLiveViewOnOff(0, deviceId);
                Log.i("DoyogAPI", "\ufffd\u0631\ufffd\ufffd\ufffd\u01b5 \ufffd\ufffd\ufffd\ufffd result\ufffd\ufffd" + ((apiResult == 1) ? "" : ""));
                if (audioSwtichOpen) {
                    apiResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(0, deviceId);
                    Log.i("DoyogAPI", "\ufffd\u0631\ufffd\ufffd\ufffd\u01b5 \ufffd\ufffd\ufffd\ufffd result\ufffd\ufffd" + ((apiResult == 1) ? "" : ""));
                    audioSwtichOpen = false;//声音已关，开关随之关闭（图标在消息15里更新）
                    if (AudioPlayOpen) {
                        audio.stop();
                        AudioPlayOpen = false;
                    }
                }

                // Marks the stream as stopped so onStop skips its own stop call.
                isStopVideoTrans = true;
                // The info string is split on commas, and the value after "t=" is the length:
                // "x=1,t=42" gives 42, a later "t=" entry wins, and a non-number gives 0.
                apiResultStr = doyogAPI.DoyogLibGetRecordFileInfoS(backPlayFilename, deviceId);
                int timeLength = 0;
                if (apiResultStr != null && !"".equals(apiResultStr)) {
                    String strs[] = apiResultStr.split(",");
                    for (String str : strs) {
                        if (str.startsWith("t=")) {
                            String s = str.replace("t=", "");
                            try {
                                timeLength = Integer.valueOf(s);
                            } catch (Exception e) {
                                timeLength = 0;
                            }
                        }
                    }
                }
                Log.i("DoyogAPI", "" + timeLength);
                Message mesg = new Message();
                mesg.what = 15;
                mesg.arg1 = timeLength;
                handler.sendMessage(mesg);
            }
        }
    }

    //声音操作
    class audioOperatorThread implements Runnable {
        public void run() {
            Message msg = new Message();
            msg.what = 21;
            int audioResult;
            // Sends 0 to turn audio off when it is on and 1 to turn it on otherwise; arg1 records
            // which was done for message 21.
            if (audioSwtichOpen) {
                audioResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(0, deviceId);
                Log.i("DoyogAPI", "\ufffd\u0631\ufffd\ufffd\ufffd\u01b5 \ufffd\ufffd\ufffd\ufffd result\ufffd\ufffd" + ((audioResult == 1) ? "" : ""));
                msg.arg1 = 1;
                msg.arg2 = audioResult;
            } else {
                audioResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(1, deviceId);
                Log.i("DoyogAPI", ((audioResult == 1) ? "" : ""));
                msg.arg1 = 2;
                msg.arg2 = audioResult;
            }
            handler.sendMessage(msg);
        }
    }

    class GetFileThread implements Runnable {
        public void run() {
            int fileSize;
            // Room for at most 3000 files from the database or the device.
            FileItem fileitemT[] = new FileItem[3000];
            boolean readFromDevice = false;

            // The cached table is used when it has rows for this device; otherwise the device is
            // asked, and its answer is written to the table.
            List<FileItem> dblist = new TableSDCardFileInfoUtil(context).query(deviceId);
            if (dblist.size() > 0) {
                fileSize = dblist.size();
                Log.i("DoyogAPI", "" + fileSize);
                dblist.toArray(fileitemT);
            } else {
                readFromDevice = true;
                fileSize = doyogAPI.DoyogLibGetAllFiles(null, null, 1, fileitemT, deviceId);
                Log.i("DoyogAPI", "" + fileSize);
            }
            if (fileSize > 0) {
                FileItem fileitem[] = new FileItem[fileSize];
                // Only the first fileSize slots are kept.
                System.arraycopy(fileitemT, 0, fileitem, 0, fileSize);
                if (readFromDevice) {
                    new TableSDCardFileInfoUtil(context).insert(fileitem, deviceId);
                }
                //新列表在本线程里建好，由消息10在界面线程换上，翻页器显示的旧列表不被改动
                ArrayList<String> dayList = new ArrayList<String>();
                ArrayList<List<VideoEntity>> dayFiles = new ArrayList<List<VideoEntity>>();

                //以下内容为解析文件列表数据，以及日期等信息
                TableDownloadFileInfoUtil dbUtil = new TableDownloadFileInfoUtil(context);
                ArrayList<String> existFile = dbUtil.query();
                ArrayList<String> ingFile = DownloadManager.getInstance().getIngFilename();

                HashMap<String, List<VideoEntity>> map = new HashMap<String, List<VideoEntity>>();
                for (int i = 0; i < fileitem.length; i++) {
                    FileItem fileItem = fileitem[i];
                    if (fileItem != null) {
                        // The first eight characters of the name form the day key.
                        String key = fileItem.filename.substring(0, 8);
                        VideoEntity entity = new VideoEntity();
                        try {//文件名不含时间部分时跳过
                            // substring(9, 15) throws for names shorter than 15 characters, which
                            // sends them to continue.
                            fileItem.filename.substring(9, 15);
                        } catch (Exception e) {
                            continue;
                        }

                        entity.setName(fileItem.filename);
                        entity.setSize(fileItem.filesize);
                        entity.setFilepath(fileItem.full_filename);
                        if (fileItem.filetype == 3) {//告警
                            entity.setAlarm(true);
                        }

                        // Files in the downloaded table get status 3; a file also in the download
                        // manager's active list gets status 1, which wins.
                        if (existFile.contains(fileItem.filename)) {
                            entity.setDownload(true);
                            entity.setDownStatus(3);
                        }
                        if (ingFile.contains(fileItem.filename)) {
                            entity.setDownStatus(1);
                        }
                        //以下内容是将一天的视频文件归类
                        List<VideoEntity> list = map.get(key);
                        // The first file of a day adds its key to dayList, so each day appears
                        // once.
                        if (list == null) {
                            dayList.add(key);
                            List<VideoEntity> newList = new ArrayList<VideoEntity>();
                            newList.add(entity);
                            map.put(key, newList);
                        } else {
                            list.add(entity);
                        }
                    }
                }
                // Eight-character day keys sort as text, giving oldest to newest.
                Collections.sort(dayList);//列表日期排序(升序排序)
                //以下内容是将一天视频中的时间排序
                TreeMap<String, VideoEntity> mm = new TreeMap<String, VideoEntity>();
                for (String key : dayList) {
                    mm.clear();
                    List<VideoEntity> list = map.get(key);
                    for (int i = 0; i < list.size(); i++) {
                        // The TreeMap sorts a day's files by name ascending; of two files with the
                        // same name only the later one stays.
                        mm.put(list.get(i).getName(), list.get(i));
                    }
                    //存储告警文件到alamList
                    List<VideoEntity> alamList = new ArrayList<VideoEntity>();
                    //存储普通文件到commList
                    List<VideoEntity> commList = new ArrayList<VideoEntity>();
                    Iterator<String> it = mm.keySet().iterator();
                    while (it.hasNext()) {
                        String treeMapKey = it.next();
                        VideoEntity en = mm.get(treeMapKey);
                        if (en.isAlarm()) {
                            alamList.add(en);
                        } else {
                            commList.add(en);
                        }
                    }
                    //alamList + commList 组成新的list
                    list.clear();
                    // The day's list is rebuilt in place: alarm files (filetype 3) first, then the
                    // rest, each group in descending name order after reversal.
                    Collections.reverse(alamList);
                    Collections.reverse(commList);
                    list.addAll(alamList);
                    list.addAll(commList);

                    dayFiles.add(list);
                }
                // Sent only when at least one file was found; an empty result leaves the album as
                // it was.
                handler.obtainMessage(10, new Object[]{dayList, dayFiles}).sendToTarget();
            }
        }
    }

    class CaptureThread extends Thread {
        public void run() {
            // Plays the shutter sound, then waits half a second for a frame to take the capture; a
            // flag still set means no frame was saved, and message 9 reports failure, otherwise
            // message 8 reports success.
            Utils.shootSound(PlayerAPActivity.this);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isCaptureIng) {//其间没有画出的帧来保存：抓拍失败
                isCaptureIng = false;
                handler.sendEmptyMessage(9);
            } else {
                handler.sendEmptyMessage(8);
            }
        }
    }

    /* 获取电池信息，显示电池信息图标
     *
     */
    class GetBatteryThread extends Thread {
        public void run() {
            // The level goes to message 26, the same path battery notifications take.
            int batteryLevel = doyogAPI.DoyogLibGetDeviceBattery(deviceId);//0:3格，1:2格，2，1格充电未满，3：满格充电中5：充电完成
            Log.i("DoyogAPI", "" + batteryLevel);

            Message msg = new Message();
            msg.what = 26;
            msg.arg1 = batteryLevel;
            handler.sendMessage(msg);
        }
    }

}
