/*
 * Plays one camera's cloud-stored clips day by day through the DoyogAPI SDK. Decoded frames are
 * drawn on a SurfaceView and PCM audio goes to an AudioTrack, both fed by the SDK callbacks this
 * activity registers. onCreate starts a worker that fetches clip lists for today and the six days
 * before into dateMap, keyed by yyyyMMdd; handler message 12 then loads the selected day onto the
 * time ruler and seeks to its first clip. The previous/next buttons and the calendar either reuse
 * dateMap or clear the ruler and stop playback. SDK calls run on short-lived threads and report
 * back as UiHandler messages, sharing fields such as selectedDay, curDayZeroClockTime, tempItem
 * and showLoading.
 */
package com.quamera.ipc.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.DoyogAPI.CloudStreamTimeItem;
import com.velrenor.sdk.DoyogAPI.DoyogSDKCallBack;
import com.quamera.ipc.util.BitmapUtil;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.TimeUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.widget.HWDeviceRecordRulerView;
import com.quamera.ipc.widget.HWDeviceRecordRulerView.DeviceRecordRulerChangeListener;
import com.quamera.ipc.widget.HWDeviceRecordRulerView.OnDeviceRecordEventListener;
import com.quamera.ipc.widget.calendarview.CalendarView;
import com.quamera.ipc.widget.calendarview.bean.DateBean;
import com.quamera.ipc.widget.calendarview.listener.OnPagerChangeListener;
import com.quamera.ipc.widget.calendarview.listener.OnSingleChooseListener;
import com.quamera.ipc.widget.calendarview.utils.CalendarUtil;
import com.quamera.tgoov.R;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Besides the SDK data callbacks, the activity receives ruler drag and time events, calendar day
 * picks and the previous/next button clicks through the interfaces it implements.
 */
public class PlayerCloundActivity extends BaseActivity implements DoyogSDKCallBack,
        DeviceRecordRulerChangeListener,OnDeviceRecordEventListener,
        OnSingleChooseListener ,View.OnClickListener{

    /**
     * Only indexes 0 and 1 are read, as year and month, for the calendar title before the calendar
     * is first opened.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();

    /**
     * Maps a yyyyMMdd day key to that day's clips. Entries are made only from positive SDK counts,
     * so every stored array has at least one slot, which is why callers read index 0 without a
     * length check.
     */
    HashMap<String, CloudStreamTimeItem[]> dateMap = new HashMap<String, CloudStreamTimeItem[]>();
    private CalendarView calendarView;

    private String deviceId;
    private TitleBarView play_title_bar;
    private DoyogAPI doyogAPI;
    private TextView calendarTitle;
    private RelativeLayout nextday_Btn,preday_Btn;

    /**
     * Produces and parses the yyyyMMdd day keys used by dateMap, mVideoDates and the day label.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Parsing a day key plus "000000" gives local midnight of that day; formatting the current
     * time also names recording files.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Scratch buffer of 700 slots that the SDK fills. Only the first count entries it reports are
     * valid, and they are copied out before the buffer is reused.
     */
    private CloudStreamTimeItem[] item = new CloudStreamTimeItem[700];

    private LoadingDialog LoadingDlg;


    /**
     * Clips of the day now shown on the ruler, or null when that day has none; getLastedPlayTime
     * scans it.
     */
    CloudStreamTimeItem[] tempItem = new CloudStreamTimeItem[1];

    private RelativeLayout record_btn,captuer_btn2;
    private RelativeLayout audio_btn;

    /**
     * Set by the first audio packet so that AudioTrack.play is called once and later packets only
     * write.
     */
    private boolean AudioPlayOpen = false;

    /**
     * True while sound is on. Message 21 flips it after the SDK confirms, and onDestroy clears it
     * so late packets are dropped.
     */
    private boolean audioSwtichOpen = true;

    private ImageView record_img,recorFlag,audio_img;

    private AudioTrack audio;

    private ProgressBar loading_pb;

    /**
     * Sized in initView to the full screen width and a 16:9 height; RectOfScale is built from
     * these values.
     */
    private int surfaceHeight;
    private int surfaceWidth;

    /**
     * Frame buffer that each video packet is copied into; initVideoBitSize replaces it when the
     * stream resolution changes.
     */
    private Bitmap VideoBit;
    /**
     * Left null so drawBitmap uses the whole bitmap as the source and scales it into RectOfScale.
     */
    private Rect RectOfRegion;
    private RectF RectOfScale;

    private SurfaceView surfaceView_video;
    /**
     * Starts at 5, the type matching the 640x360 bitmap made in initView, so no reallocation
     * happens until the stream reports another type.
     */
    private int videoReselution = 5;

    private SurfaceHolder mSurfaceHolder;

    /**
     * True until the first frame is drawn. Audio output, capture and local recording are refused
     * while it is set.
     */
    private boolean showLoading = true;
    /**
     * Handshake flag: set on the capture click, cleared by GetVideoStreamData after saving a
     * frame, or by CaptureThread when nothing was saved in time.
     */
    private boolean isCaptureIng = false;

    /**
     * Seconds since the epoch of the selected day's local midnight; ruler tick offsets and the
     * time label are measured from it.
     */
    private int curDayZeroClockTime = 0;
    /**
     * Last frame timestamp reported by the stream; message 3 is sent only when it changes.
     */
    private int curPlayTime = 0;
    /**
     * True while the ruler is being dragged, which stops playback frames from moving the ruler and
     * label.
     */
    private boolean scrollIng = false;
    private HWDeviceRecordRulerView mRecordRulerView;
    private TextView play_time;
    private TextView day_Text;
    private TextView time_norecord;
    private ImageView kjdImageView;
    private LinearLayout calenderViewLayout;
    private ImageView cancelImg;

    private UiHandler uiHandler;

    /**
     * Days that had clips when queried; passed to the calendar as its event marks on first
     * opening.
     */
    private ArrayList<String> mEventDates = new ArrayList<>();
    /**
     * Every day queried at start-up, with or without clips; onSingleChoose accepts only these
     * days.
     */
    private ArrayList<String> mVideoDates = new ArrayList<>();

    /**
     * The calendar is configured once on its first opening; later openings only jump to the shown
     * day.
     */
    private boolean calendarInit = false;
    private String selectedDay;
    /**
     * Incoming frames are ignored while this is false, so a day without clips shows no stale
     * video.
     */
    private boolean dayHasVideo = false;

    /**
     * Recording state; onStop and the record button's second press both stop through
     * DoyogLibStartRecord(0, ...).
     */
    private boolean recordIng = false;
    private String currRecordingFile = "";
    private TextView recordTimeText;
    /**
     * Seconds shown on the recording timer, advanced by message 29 and reset to 0 when recording
     * stops.
     */
    private int recordTime = 0;

    private int apiResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is shown during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_cloud);

        // initTitleBar ends by calling initView, so day_Text and LoadingDlg exist before they are
        // used below.
        initTitleBar();


        // Passed with every SDK clip query, seek and playback stop.
        deviceId = getIntent().getStringExtra("deviceId");


        doyogAPI = DoyogAPI.getInstance();
        // After registering, stream packets arrive in GetVideoStreamData and GetAudioStreamData.
        doyogAPI.setSDKCallBak(this);

        // Playback opens on today; initCloudViewItems queries this day last.
        selectedDay = sdf.format(new Date());

        try {
            // Dividing the parsed midnight in milliseconds by 1000 gives seconds. If parsing fails
            // the field keeps its previous value, 0 on first start.
            curDayZeroClockTime = (int) (dateTimeFormat.parse(selectedDay + "000000")
                    .getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        day_Text.setText(selectedDay.substring(0, 4) + "-" + selectedDay.substring(4, 6) + "-" + selectedDay.substring(6, 8));

        uiHandler = new UiHandler();
        LoadingDlg.showDialog();

        // Packets are written to the track unchanged, so they must be 8000 Hz mono 16-bit PCM; the
        // buffer is twice the platform minimum for that format.
        int bufsize = AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audio = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufsize * 2,
                AudioTrack.MODE_STREAM);

        // Turns voice transfer on, matching audioSwtichOpen, which starts as true.
        doyogAPI.DoyogLibStartLiveVoiceOnOff(1, null);

        // The clip queries block, so they run off the main thread, and their result returns as
        // message 12.
        new Thread(new initCloudViewItems()).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends an active recording, so the file is closed, and the icon, timer
        // count and loop and red flag are reset.
        if (recordIng) {
            int result = doyogAPI.DoyogLibStartRecord(0,"TDOYOG",
                    currRecordingFile);
            Log.i("DoyogAPI", "停止录制视频 fileName：" + currRecordingFile
                    + ",result:" + (result==1?"成功":"失败"));
            recordIng = false;
            recordTime = 0;
            record_img.setImageResource(R.mipmap.btn_lu);
            uiHandler.removeMessages(29);
            findViewById(R.id.recordFlagLayout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The track made in onCreate is released with the screen. Under the lock that
        // GetAudioStreamData holds, a packet still on its way sees the switch off and never
        // touches the released track.
        synchronized (this) {
            audioSwtichOpen = false;
            audio.release();
        }
    }

    private void initTitleBar() {
        play_title_bar = (TitleBarView) findViewById(R.id.play_title_bar);
        play_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
                View.GONE);
        play_title_bar.setTitleText(R.string.setting_cloudsave);
        play_title_bar.setBtnLeftImage(R.drawable.back);

        // Back in the title bar stops cloud playback on a worker thread, then closes the screen
        // with a slide animation, as the back key does.
        play_title_bar.setBtnLeftOnclickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new Thread(new stopVideoPlay()).start();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        // From KitKat on the status bar is translucent, so the title bar is pushed down by the
        // status bar height and not drawn under it.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
            play_title_bar.setTitleTopMaging(statusBarHeight);
        }

        // Building the views here means the single initTitleBar call in onCreate sets up the whole
        // screen.
        initView();
    }

    private void initView() {

        play_time = (TextView) findViewById(R.id.play_time);
        kjdImageView = (ImageView) findViewById(R.id.kjdImageView);
        time_norecord = (TextView) findViewById(R.id.time_norecord);

        LoadingDlg = new LoadingDialog(PlayerCloundActivity.this,
                R.layout.dialog_loading);

        mRecordRulerView = (HWDeviceRecordRulerView) findViewById(R.id.device_record_ruler_view);

        mRecordRulerView.setOnDeviceRecordEventListener(this);
        mRecordRulerView.setOnRulerChangeListener(this);
        mRecordRulerView.setMove(true);

        calendarView = (CalendarView) findViewById(R.id.calendar);
        calendarView.setOnSingleChooseListener(this);
        calendarTitle = (TextView) findViewById(R.id.title);
        // The title reads as year, the year character, month and the month character; the pager
        // listener below keeps it in step when months are swiped.
        calendarTitle.setText(cDate[0] + "年" + cDate[1] + "月");

        calendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                calendarTitle.setText(date[0] + "年" + date[1] + "月");
            }
        });

        day_Text = (TextView) findViewById(R.id.day_Text);
        calenderViewLayout = (LinearLayout) findViewById(R.id.calenderViewLayout);
        calenderViewLayout.setVisibility(View.GONE);

        day_Text.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The day comes from the label, whose yyyy-MM-dd text minus the dashes is a day
                // key; Integer.valueOf drops leading zeros, so month "03" becomes 3.
                String shownDay = day_Text.getText().toString().replace("-", "");
                int year = Integer.valueOf(shownDay.substring(0, 4));
                int month = Integer.valueOf(Integer.valueOf(shownDay.substring(4, 6)));
                int day = Integer.valueOf(Integer.valueOf(shownDay.substring(6, 8)));
                // On first opening the calendar is built with its range, the two CalendarUtil
                // bounds, the shown day and mEventDates as read at that moment.
                if (!calendarInit) {
                    calendarView.setStartEndDate("2017.1", "2027.1")
                            .setDisableStartEndDate(CalendarUtil.getBeforSevenDateStr(), CalendarUtil.getCurrentDateStr())
                            .setInitDate(year + "." + month)
                            .setSingleDate(year + "." + month + "." + day)
                            .setEventList(mEventDates)
                            .init();
                    calenderViewLayout.setVisibility(View.VISIBLE);
                    calenderViewLayout.setAnimation(AnimationUtils.loadAnimation(
                            PlayerCloundActivity.this, R.anim.push_bottom_in));
                    // The title is taken from selectedDay rather than from the parsed label.
                    calendarTitle.setText(Integer.valueOf(selectedDay.substring(0, 4)) + "年" +
                            Integer.valueOf(selectedDay.substring(4, 6)) + "月");
                    calendarInit = true;

                } else {
                    calenderViewLayout.setVisibility(View.VISIBLE);
                    calenderViewLayout.setAnimation(AnimationUtils.loadAnimation(
                            PlayerCloundActivity.this, R.anim.push_bottom_in));
                    calendarView.toSpecifyDate(year, month, day);
                    calendarTitle.setText(Integer.valueOf(selectedDay.substring(0, 4)) + "年" +
                            Integer.valueOf(selectedDay.substring(4, 6)) + "月");
                }
            }
        });

        cancelImg = (ImageView) findViewById(R.id.cancelImg);
        cancelImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                calenderViewLayout.setVisibility(View.GONE);
                calenderViewLayout.setAnimation(AnimationUtils.loadAnimation(
                        PlayerCloundActivity.this, R.anim.push_bottom_out));
            }
        });

        audio_img = (ImageView) findViewById(R.id.audio_img);
        audio_btn = (RelativeLayout) findViewById(R.id.audio_btn);
        surfaceView_video = (SurfaceView) findViewById(R.id.surfaceView_video);
        DisplayMetrics dm = new DisplayMetrics();
        super.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // For a screen 1080 px wide the surface height is 1080 * 9 / 16 = 607 with integer
        // division.
        surfaceWidth = dm.widthPixels;
        surfaceHeight = dm.widthPixels * 9 / 16;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView_video
                .getLayoutParams();

        lp.width = surfaceWidth;
        lp.height = surfaceHeight;
        surfaceView_video.setLayoutParams(lp);

        RectOfRegion = null;
        // This 640x360 bitmap is the same size initVideoBitSize makes for type 5, the starting
        // videoReselution.
        VideoBit = Bitmap.createBitmap(640, 360, Config.RGB_565);
        RectOfScale = new RectF(0, 0, surfaceWidth, surfaceHeight);
        mSurfaceHolder = surfaceView_video.getHolder();
        loading_pb = (ProgressBar) findViewById(R.id.loading_pb);

        audio_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays up until audioOperatorThread posts message 21, which closes it.
                LoadingDlg.showDialog();
                new Thread(new audioOperatorThread()).start();
            }
        });

        captuer_btn2 = (RelativeLayout) findViewById(R.id.captuer_btn2);
        captuer_btn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Capture is refused until a frame has been drawn, since there is nothing in
                // VideoBit to save yet.
                if (showLoading){
                    ToastMessage(R.string.capture_fail);
                }else{
                    // The flag is set before the thread starts so that the next drawn frame is
                    // saved by GetVideoStreamData.
                    isCaptureIng = true;
                    LoadingDlg.showDialog();
                    new Thread(new CaptureThread()).start();
                }


            }
        });

        preday_Btn = (RelativeLayout) findViewById(R.id.preday_Btn);
        nextday_Btn = (RelativeLayout) findViewById(R.id.nextday_Btn);
        preday_Btn.setOnClickListener(this);
        nextday_Btn.setOnClickListener(this);
        RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.texxlayout);
        rLayout.setOnClickListener(null);


        // Before any clip list loads, the label and ruler show the current clock time; the ruler
        // takes seconds since the epoch.
        Date curd = new Date();
        String curDStr = dateTimeFormat.format(curd);
        play_time.setText(curDStr.substring(8, 10) + ":" + curDStr.substring(10, 12) + ":"
                + curDStr.substring(12, 14));
        mRecordRulerView.moveToTimeRule((int) (curd.getTime() / 1000));

        recordTimeText= (TextView) findViewById(R.id.recordTimeText);

        record_btn = (RelativeLayout) findViewById(R.id.record_btn);
        record_img = (ImageView) findViewById(R.id.record_img);
        record_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showLoading){
                    ToastMessage(R.string.operator_fail);
                } else {
                    if (!recordIng) {
                        // 录像
                        String fileName = Utils.LOCAL_DATA_PATH + dateTimeFormat.format(new Date()) + ".mp4";
                        // The file is named after the current time under the local data path and
                        // kept for the stop call, which must pass the same name.
                        currRecordingFile = fileName;
                        // The first argument selects the action: 1 starts a recording and 0 stops
                        // it; a return of 1 means success.
                        int result = doyogAPI.DoyogLibStartRecord(1,"TDOYOG",
                                currRecordingFile);
                        Log.i("DoyogAPI", "开启录制视频 fileName：" + fileName
                                + ",result:" + (result==1?"成功":"失败"));
                        // Only a result of exactly 0 is treated as failure.
                        if(result == 0){
                            ToastMessage(R.string.operator_fail);
                        }else{

                            recordIng = true;
                            record_img.setImageResource(R.mipmap.btn_lu_pressed);
                            // Starts the message 29 loop that updates the timer once a second
                            // until it is removed.
                            uiHandler.sendEmptyMessage(29);
                            findViewById(R.id.recordFlagLayout).setVisibility(View.VISIBLE);
                        }

                    }else{
                        // Stopping resets state whatever the SDK returns, so the button always
                        // returns to its idle look.
                        int result = doyogAPI.DoyogLibStartRecord(0,"TDOYOG",
                                currRecordingFile);
                        Log.i("DoyogAPI", "停止录制视频 fileName：" + currRecordingFile
                                + ",result:" + (result==1?"成功":"失败"));
                        recordIng = false;
                        recordTime = 0;
                        record_img.setImageResource(R.mipmap.btn_lu);
                        uiHandler.removeMessages(29);
                        findViewById(R.id.recordFlagLayout).setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True is returned for every key, so keys not handled here are also consumed.
        boolean supRetVal = true;
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                new Thread(new stopVideoPlay()).start();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys step the music stream by 2 and show the system volume UI; for
                // example, at 10 a down press sets 8.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        currentVolume - 2, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        currentVolume + 2, AudioManager.FLAG_SHOW_UI);
                break;
        }

        return supRetVal;
    }

    @Override
    public void RespDeviceItem(String devId, String devAlias) {
    }

    @Override
    public void RespDeviceNetworkStatus(String devId, int status) {

    }

    @Override
    public void RespDeviceNotifyStatus(String devId, int name, int status) {

    }

    @Override
    public void RespDevicePushNotify(String devId, int type, String text) {

    }

    /**
     * Synchronized with the block in onDestroy so that a packet cannot write while the track is
     * released.
     */
    @Override
    public synchronized void GetAudioStreamData(String devId, byte[] buf, int len) {
        // Audio is held back until the first video frame is drawn and while the user has sound
        // off.
        if (!showLoading) {
            if (audioSwtichOpen){

                if (!AudioPlayOpen) {
                    AudioPlayOpen = true;
                    audio.play();
                }
                // A failing write is logged and only that packet is lost; the track stays in play
                // state.
                try {
                    audio.write(buf, 0, len);

                } catch (Exception e) {
                    Log.i("DoyogAPI", "GetAudioStreamData Exception:"
                            + e.getLocalizedMessage());
                }
            }

        }
    }

    /**
     * Runs on the SDK's thread and draws straight onto the surface; only the clock label update is
     * passed to the main thread.
     */
    @Override
    public void GetVideoStreamData(String devId, byte[] buf, int len,
                                   int reSolution, int type, int time) {
        if (dayHasVideo) {
            try {
                // Several frames can share one timestamp, so message 3 is sent only when the value
                // changes.
                if (time != curPlayTime) {
                    curPlayTime = time;
                    uiHandler.sendEmptyMessage(3);
                }
                // 视频回调
                Canvas canvas = mSurfaceHolder.lockCanvas(null);
                if (canvas != null) {
                    // The bitmap must match the stream's frame size before copying, so a new
                    // resolution type reallocates it first.
                    if (videoReselution != reSolution) {
                        videoReselution = reSolution;
                        initVideoBitSize(videoReselution);
                    }
                    canvas.drawColor(Color.BLACK);
                    // The bitmap is RGB_565, two bytes per pixel, so buf must hold at least width
                    // times height times 2 bytes. For 1280x720 that is 1,843,200 bytes. A shorter
                    // buffer makes copyPixelsFromBuffer throw, and the catch below then drops the
                    // frame; the surface is unlocked all the same, so later frames can draw.
                    try {
                        ByteBuffer buff = ByteBuffer.wrap(buf);
                        buff.rewind();
                        VideoBit.copyPixelsFromBuffer(buff);
                        buff.position(0);
                        canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale,
                                null);
                    } finally {
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                    // The first drawn frame clears showLoading once and sends message 1 to hide
                    // the progress bar.
                    if (showLoading) {
                        showLoading = false;
                        uiHandler.sendEmptyMessage(1);
                    }
                    // The save happens here, after the frame is posted, so the saved bitmap is the
                    // frame just shown; clearing the flag tells CaptureThread it succeeded.
                    if (isCaptureIng){
                        BitmapUtil.caputureOneFile(VideoBit);
                        isCaptureIng = false;
                    }
                }

            } catch (Exception e) {
                Log.i("DoyogAPI","GetVideoStreamData Exception："+e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void RespCurrentDownloadFileBytes(String devId, String filename,
                                             int totalbytes, int sentbytes) {

    }


    @Override
    public void touch(boolean touchIng) {

    }

    /**
     * Dragging left or right shows a direction arrow in place of the no-record text, and scrollIng
     * stops playback updates until the drag ends.
     */
    @Override
    public void leftSrcoll() {
        scrollIng = true;
        time_norecord.setVisibility(View.GONE);
        kjdImageView.setVisibility(View.VISIBLE);
        kjdImageView.setImageResource(R.drawable.playback_back);
    }

    @Override
    public void rightSrcoll() {
        scrollIng = true;
        time_norecord.setVisibility(View.GONE);
        kjdImageView.setVisibility(View.VISIBLE);
        kjdImageView.setImageResource(R.drawable.playback_forward);
    }


    /**
     * The ruler reports time in ticks of 2 seconds from midnight; for example, 1800 ticks seeks to
     * midnight plus 3600 s, which is 01:00:00. The flag is only logged.
     */
    @Override
    public void srcollStop(long time, boolean flag) {
        scrollIng = false;

		kjdImageView.setVisibility(View.GONE);
        int seekTime = (int) (curDayZeroClockTime + time * 2);
        Log.i("DoyogAPI", "isExistRecord："+flag);
        new Thread(new seekPlay(seekTime)).start();

    }


    /**
     * While dragging, the label shows the tick count doubled into seconds; outside a drag, message
     * 3 sets the label from the stream instead.
     */
    @Override
    public void currentTimeChange(int mTickCount) {
        if (scrollIng) {
            play_time.setText(TimeUtil.formatCurTimeSecond(mTickCount * 2));
        }
    }


    @Override
    public void timeLevelChange(int mLastTimeLevel, int currentTimeLevel, int newScaleHourWidth) {

    }

    @Override
    public void timeDayChange(String yyyyMMdd) {


    }

    @Override
    public void currentTimeConfirm() {

    }

    /**
     * Picks a day from the calendar. Days outside mVideoDates only update the title, and the
     * calendar stays open.
     */
    @Override
    public void onSingleChoose(View view, DateBean date) {
        int year = date.getSolar()[0];
        int month = date.getSolar()[1];
        int day = date.getSolar()[2];
        // Month and day are zero-padded so the key matches dateMap, for example month 3 and day 7
        // become "03" and "07" after the year.
        String chosenDay = String.valueOf(year) + (month > 9 ? month + "" : "0" + month)
                + (day > 9 ? day + "" : "0" + day);
        calendarTitle.setText(year + "年" + month + "月");

        if (mVideoDates.contains(chosenDay)) {
            selectedDay = chosenDay;
            calenderViewLayout.setVisibility(View.GONE);
            calenderViewLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_bottom_out));

            Log.i("DoyogAPI", "onSingleChoose ："+ selectedDay);

            day_Text.setText(selectedDay.substring(0, 4) + "-"
                    + selectedDay.substring(4, 6) + "-"
                    + selectedDay.substring(6, 8));

            CloudStreamTimeItem[] ttItem = dateMap.get(selectedDay);

            // The day was queried but has no clips, so playback stops and the ruler is emptied.
            if (ttItem == null) {
                // GregorianCalendar counts months from 0, so the calendar month is reduced by one
                // to get that day's midnight.
                curDayZeroClockTime = (int) (new GregorianCalendar(year, month - 1, day).getTimeInMillis() / 1000);
                new Thread(new stopVideoPlay()).start();
                dayHasVideo = false;
                time_norecord.setVisibility(View.VISIBLE);
                play_time.setText("00:00:00");
                tempItem = null;
                mRecordRulerView.setCloudStreamTimeItem(tempItem, 0);
                mRecordRulerView.moveToTimeRule(0);
            } else {
                dayHasVideo = true;
                time_norecord.setVisibility(View.GONE);

                try {
                    curDayZeroClockTime = (int) (dateTimeFormat.parse(selectedDay + "000000")
                            .getTime() / 1000);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String selectDaytimes = selectedDay + "000000";

                try {
                    Date selecD = dateTimeFormat.parse(selectDaytimes);
                    // The ruler now shows this day's array, so tempItem points to it for
                    // getLastedPlayTime.
                    tempItem = ttItem;

                    CloudStreamTimeItem firstItem = tempItem[0];

                    // The ruler takes the clips with the day's midnight in milliseconds, while
                    // moveToTimeRule and the seek take clip starts in seconds.
                    mRecordRulerView.setCloudStreamTimeItem(tempItem,
                            selecD.getTime());
                    mRecordRulerView.moveToTimeRule(firstItem.start_time);

                    // Playback starts at the first clip in the array, on a worker thread because
                    // the seek calls the SDK.
                    new Thread(new seekPlay(firstItem.start_time)).start();


                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Replaces the frame bitmap for a stream resolution type. Types outside 0 to 6 keep the
     * current bitmap, so frames are still copied into the old size. At type 6 the bitmap alone
     * takes 3840 * 2160 * 2 = 16,588,800 bytes.
     */
    public void initVideoBitSize(int type) {
        // 类型 0:1080p 1：720P 2：WVGA 3：VGA 4：2k 5: 3-VGA 6：4k
        switch (type) {
            case 0:
                VideoBit = Bitmap.createBitmap(1920, 1080, Config.RGB_565);
                break;
            case 1:
                VideoBit = Bitmap.createBitmap(1280, 720, Config.RGB_565);
                break;
            case 2:
                VideoBit = Bitmap.createBitmap(800, 480, Config.RGB_565);
                break;
            case 3:
                VideoBit = Bitmap.createBitmap(640, 480, Config.RGB_565);
                break;
            case 4:
                VideoBit = Bitmap.createBitmap(2560, 1440, Config.RGB_565);
                break;
            case 5:
                VideoBit = Bitmap.createBitmap(640, 360, Config.RGB_565);
                break;
            case 6:
                VideoBit = Bitmap.createBitmap(3840, 2160, Config.RGB_565);
                break;
        }

    }


    /**
     * Runs once from onCreate on a worker thread, querying the six previous days and then
     * selectedDay with the shared item buffer.
     */
    class initCloudViewItems implements Runnable {

        @Override
        public void run() {
            // A fresh buffer is made for this run, so counts from earlier queries do not affect
            // it.
            item = new CloudStreamTimeItem[700];
            int videoSize;
            // Each queried day enters mVideoDates even with no clips, so the calendar still
            // accepts it and shows the empty state.
            for (int i=1;i<=6;i++){
                String qryDay = CalendarUtil.getDateKeyBefore(i);
                mVideoDates.add(qryDay);
                videoSize = doyogAPI.DoyogLibGetCloudStreamTime(qryDay, item,deviceId);
                Log.i("DoyogAPI", "初始化日期播放片段："+qryDay+",videoSize:"+videoSize);
                if (videoSize > 0){
                    mEventDates.add(qryDay);
                    // Copying exactly videoSize entries gives each day its own array, so the next
                    // query, which reuses item, cannot overwrite it.
                    tempItem = new CloudStreamTimeItem[videoSize];
                    System.arraycopy(item, 0, tempItem, 0, videoSize);
                    dateMap.put(qryDay, tempItem);
                }
            }
            // The selected day is queried last, so when it has clips tempItem ends up pointing at
            // its array.
            String qryDay = selectedDay;
            mVideoDates.add(qryDay);
            videoSize = doyogAPI.DoyogLibGetCloudStreamTime(qryDay, item,deviceId);
            Log.i("DoyogAPI", "初始化日期播放片段："+qryDay+",videoSize:"+videoSize);
            if (videoSize > 0){
                mEventDates.add(qryDay);
                tempItem = new CloudStreamTimeItem[videoSize];
                System.arraycopy(item, 0, tempItem, 0, videoSize);
                dateMap.put(qryDay, tempItem);
            }

            // Posting message 12 moves the ruler setup and the first seek onto the main thread.
            uiHandler.sendEmptyMessage(12);
        }

    }

    /**
     * Built with no looper argument in onCreate, so messages are handled on the main thread that
     * owns the views.
     */
    class UiHandler extends Handler {
        /**
         * Binds to the calling thread's looper, which is the main thread when called from
         * onCreate.
         */
        public UiHandler() {

        }


        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Sent once by the first drawn frame to hide the progress bar and the no-record
                // text.
                case 1:
                    loading_pb.setVisibility(View.GONE);
                    time_norecord.setVisibility(View.GONE);
                    break;

                // Sent by GetVideoStreamData when the frame timestamp changes; TimeUtil formats it
                // against the day's midnight.
                case 3:
                    //显示当前播放时间
                    String str = TimeUtil.formatCurTime(curPlayTime,
                            curDayZeroClockTime);
                    // The label and ruler follow playback only while the user is not dragging it,
                    // so a drag is not overridden by incoming frames.
                    if (!scrollIng) {
                        play_time.setText(str);
                        if (time_norecord.getVisibility() == View.VISIBLE) {
                            time_norecord.setVisibility(View.GONE);
                        }
                        mRecordRulerView.moveToTimeRule(curPlayTime);
                    }
                    break;
                case 8:
                    LoadingDlg.closeDialog();
                    ToastMessage(R.string.capture_succ);
                    break;
                case 9:
                    LoadingDlg.closeDialog();
                    ToastMessage(R.string.capture_fail);
                    break;

                // Result of getCloudVideoItems: arg1 is the count the SDK wrote into the shared
                // item buffer.
                case 11 :
                    LoadingDlg.closeDialog();
                    // With a count of 0 the dialog simply closes; no dateMap entry is made and the
                    // ruler is left as it was.
                    int videoSize = msg.arg1;
                    if(videoSize != 0){
                        try {
                            curDayZeroClockTime = (int) (dateTimeFormat.parse(selectedDay + "000000")
                                    .getTime() / 1000);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String selectDaytimes = selectedDay + "000000";

                        try {
                            Date selecD = dateTimeFormat.parse(selectDaytimes);

                            // The valid entries are copied out so the stored array survives the
                            // next query, which reuses item.
                            tempItem = new CloudStreamTimeItem[videoSize];
                            System.arraycopy(item, 0, tempItem, 0, videoSize);
                            dateMap.put(selectedDay, tempItem);

                            mRecordRulerView.setCloudStreamTimeItem(tempItem, selecD.getTime());
                            CloudStreamTimeItem firstItem = tempItem[0];

                            mRecordRulerView.moveToTimeRule(firstItem.start_time);
                            new Thread(new seekPlay(firstItem.start_time)).start();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                // Result of the start-up queries; the selected day plays only if it had clips.
                case 12:
                    LoadingDlg.closeDialog();
                    // A non-null entry means the selected day was queried last, so tempItem still
                    // holds that same array from initCloudViewItems.
                    CloudStreamTimeItem[] temp = dateMap.get(selectedDay);

                    if (temp != null) {
                        dayHasVideo = true;
                        time_norecord.setVisibility(View.GONE);
                        String selectDaytimes = selectedDay + "000000";
                        try {
                            Date selecD = dateTimeFormat.parse(selectDaytimes);
                            mRecordRulerView.setCloudStreamTimeItem(tempItem,
                                    selecD.getTime());
                            CloudStreamTimeItem firstItem = tempItem[0];

                            mRecordRulerView.moveToTimeRule(firstItem.start_time);
                            new Thread(new seekPlay(firstItem.start_time)).start();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Shows the elapsed time before counting, so the first display is 0 and the
                // second, a second later, is 1.
                case 29:
                    recordTimeText.setText(Utils.formatTimes(recordTime));
                    recordTime++;
                    // Reposts itself every 1000 ms; removeMessages(29) when recording stops ends
                    // the loop.
                    uiHandler.sendEmptyMessageDelayed(29, 1000);
                    break;
                // arg2 is the SDK result, where 1 is success; arg1 is 1 when sound was turned off
                // and 2 when it was turned on.
                case 21:
                    if (msg.arg2 == 1) {
                        ToastMessage(R.string.setting_success);
                        // The switch and icon change only on success, so a failed call leaves
                        // sound as it was.
                        if (msg.arg1 == 1){
                            audioSwtichOpen = false;
                            audio_img.setImageResource(R.mipmap.btn_sheng_kai);
                        }else {
                            audioSwtichOpen = true;
                            audio_img.setImageResource(R.mipmap.btn_sheng_kai_pressed);
                        }
                    } else {
                        ToastMessage(R.string.setting_fail);
                    }
                    LoadingDlg.closeDialog();
                    break;
            }
        }
    }

    /**
     * Passing 0 with a null name stops cloud playback for deviceId; a return of 1 is logged as
     * success.
     */
    class stopVideoPlay implements Runnable{
        @Override
        public void run() {
            // Runs on its own thread because the SDK call may block, so finish and the day
            // switches do not wait for it.
            int result = doyogAPI.DoyogLibPlaybackMovieFile(0, null,deviceId);
            Log.i("DoyogAPI", "停止云播放:"+(result==1?"成功":"失败"));
        }

    }

    /**
     * Decides the direction from audioSwtichOpen but does not change it; message 21 on the main
     * thread does that after the result.
     */
    class audioOperatorThread implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 21;
            int audioResult;
            // When sound is on, the SDK is asked to turn voice off (0); otherwise it is asked to
            // turn it on (1).
            if (audioSwtichOpen){
                audioResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(0, null);
                Log.i("DoyogAPI", "关闭音频 传输 result："+(audioResult==1?"成功":"失败"));
                msg.arg1 = 1;
                msg.arg2 = audioResult;
            }else {
                audioResult = doyogAPI.DoyogLibStartLiveVoiceOnOff(1, null);
                Log.i("DoyogAPI", "开启音频 传输 result："+(audioResult==1?"成功":"失败"));
                msg.arg1 = 2;
                msg.arg2 = audioResult;
            }
            // The result goes to message 21, which also closes the dialog shown by the audio
            // button.
            uiHandler.sendMessage(msg);
        }

    }

    /**
     * Fetches selectedDay's clips into a fresh shared buffer and reports the count as message 11
     * for the main thread to copy and show.
     */
    class getCloudVideoItems implements Runnable{
        @Override
        public void run() {
            item = new CloudStreamTimeItem[700];

            Log.i("DoyogAPI", "DoyogLibGetCloudStreamTime："+selectedDay+",deviceId:"+deviceId);
            int videoSize = doyogAPI.DoyogLibGetCloudStreamTime(selectedDay, item,deviceId);
            Message msg = new Message();
            msg.what = 11;
            msg.arg1 = videoSize;
            uiHandler.sendMessage(msg);
        }
    }


    /**
     * Seeks cloud playback of deviceId to a time in seconds since the epoch, off the main thread.
     */
    class seekPlay implements Runnable {

        /**
         * Seconds since the epoch, like the clip start times it is usually given.
         */
        private int time;

        public seekPlay(int time) {
            this.time = time;
        }

        @Override
        public void run() {
            if(doyogAPI!=null){
                // The result is only logged; the ruler and label follow once frames with the new
                // timestamp arrive.
                int result = doyogAPI.DoyogLibSetMoviePosition(null, time,deviceId);
                Log.i("DoyogAPI", "移动到：time="+time+",result:"+result);
            }else{
                Log.i("DoyogAPI", "null"+doyogAPI);
            }

        }

    }

    /**
     * The 500 ms pause gives GetVideoStreamData time to draw a frame and save it.
     */
    class CaptureThread extends Thread{
        @Override
        public void run() {
            // The shutter sound plays, then after a 500 ms pause message 8 reports success, or
            // message 9 failure when no frame was drawn to save. The actual save happens in
            // GetVideoStreamData on the next drawn frame.
            Utils.shootSound(PlayerCloundActivity.this);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The flag still being set means no frame was saved; it is cleared here so a later
            // frame does not save an unrequested capture.
            if (isCaptureIng) {
                isCaptureIng = false;
                uiHandler.sendEmptyMessage(9);
            } else {
                uiHandler.sendEmptyMessage(8);
            }
        }
    }

    /**
     * Handles the previous and next day buttons, each moving the shown day by one and loading that
     * day from dateMap or clearing the view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preday_Btn:
                // The current day is read from the label with its dashes removed, so it is a
                // yyyyMMdd key.
                String xxDay = day_Text.getText().toString().replace("-", "");
                // The earliest day reachable with this button is the one
                // CalendarUtil.getBeforSevenDateKey returns.
                if (xxDay.equals(CalendarUtil.getBeforSevenDateKey())) {
                    Log.i("DoyogAPI", "已到第一天了");
                } else {
                    // The Calendar is lenient, so setting the day of the month to 0 rolls back to
                    // the last day of the previous month, and the year too when needed.
                    Calendar c = Calendar.getInstance();
                    try {
                        Date selectd = sdf.parse(xxDay);
                        c.setTime(selectd);
                        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);

                        // The label is updated to the new day before the lookup, so the empty
                        // branch below shows it too.
                        String tempDay = sdf.format(c.getTime());
                        day_Text.setText(tempDay.substring(0, 4) + "-"
                                + tempDay.substring(4, 6) + "-"
                                + tempDay.substring(6, 8));

                        CloudStreamTimeItem[] ttxItem = dateMap.get(tempDay);

                        // When the neighbouring day has no clips, the label and ruler are cleared
                        // and playback stops.
                        if (ttxItem == null) {
                            selectedDay = tempDay;
                            curDayZeroClockTime = (int) (c.getTimeInMillis() / 1000);
                            new Thread(new stopVideoPlay()).start();
                            dayHasVideo = false;
                            time_norecord.setVisibility(View.VISIBLE);
                            play_time.setText("00:00:00");
                            tempItem = null;
                            mRecordRulerView.setCloudStreamTimeItem(tempItem, 0);
                            mRecordRulerView.moveToTimeRule(0);
                            return;
                        }

                        // This gives the same key as tempDay; from here the day is known to have
                        // clips in dateMap.
                        selectedDay = sdf.format(c.getTime());
                        Log.i("DoyogAPI", "前一天 ："+ selectedDay);
                        try {
                            curDayZeroClockTime = (int) (dateTimeFormat.parse(selectedDay + "000000")
                                    .getTime() / 1000);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        day_Text.setText(selectedDay.substring(0, 4) + "-"
                                + selectedDay.substring(4, 6) + "-"
                                + selectedDay.substring(6, 8));

                        CloudStreamTimeItem[] ttItem = dateMap.get(selectedDay);

                        // ttItem is looked up under the same key as ttxItem, which was non-null
                        // above.
                        if (ttItem == null) {
                            LoadingDlg.showDialog();
                            new Thread(new getCloudVideoItems()).start();

                            return;
                        } else {

                            dayHasVideo = true;
                            time_norecord.setVisibility(View.GONE);
                            try {
                                curDayZeroClockTime = (int) (dateTimeFormat.parse(selectedDay + "000000")
                                        .getTime() / 1000);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            String selectDaytimes = selectedDay + "000000";

                            try {
                                Date selecD = dateTimeFormat.parse(selectDaytimes);
                                tempItem = ttItem;

                                mRecordRulerView.setCloudStreamTimeItem(tempItem,
                                        selecD.getTime());
                                CloudStreamTimeItem firstItem = tempItem[0];

                                mRecordRulerView.moveToTimeRule(firstItem.start_time);
                                new Thread(new seekPlay(firstItem.start_time)).start();

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                break;
            // Mirror of the previous-day branch, stepping forward and stopping at today.
            case R.id.nextday_Btn:
                String xxDay2 = day_Text.getText().toString().replace("-", "");
                // The limit is today's key, so the button cannot move past the current day.
                if (xxDay2.equals(sdf.format(new Date()))) {
                    Log.i("DoyogAPI", "已到最后一天了");
                } else {
                    Calendar c = Calendar.getInstance();
                    try {
                        Date selectd = sdf.parse(xxDay2);
                        c.setTime(selectd);
                        // Past the month's last day the lenient Calendar rolls into the next
                        // month, so day 31 + 1 in a 31-day month becomes day 1 of the next.
                        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);

                        String tempDay = sdf.format(c.getTime());
                        day_Text.setText(tempDay.substring(0, 4) + "-"
                                + tempDay.substring(4, 6) + "-"
                                + tempDay.substring(6, 8));

                        CloudStreamTimeItem[] ttxItem = dateMap.get(tempDay);

                        if (ttxItem == null) {
                            selectedDay = tempDay;
                            curDayZeroClockTime = (int) (c.getTimeInMillis() / 1000);
                            new Thread(new stopVideoPlay()).start();
                            dayHasVideo = false;
                            time_norecord.setVisibility(View.VISIBLE);
                            play_time.setText("00:00:00");
                            tempItem = null;
                            mRecordRulerView.setCloudStreamTimeItem(tempItem, 0);
                            mRecordRulerView.moveToTimeRule(0);
                            return;
                        }


                        selectedDay = sdf.format(c.getTime());
                        Log.i("DoyogAPI", "后一天 ："+ selectedDay);
                        try {
                            curDayZeroClockTime = (int) (dateTimeFormat.parse(selectedDay + "000000")
                                    .getTime() / 1000);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        day_Text.setText(selectedDay.substring(0, 4) + "-"
                                + selectedDay.substring(4, 6) + "-"
                                + selectedDay.substring(6, 8));

                        CloudStreamTimeItem[] ttItem = dateMap.get(selectedDay);

                        if (ttItem == null) {
                            LoadingDlg.showDialog();
                            new Thread(new getCloudVideoItems()).start();
                            return;
                        } else {

                            try {
                                curDayZeroClockTime = (int) (dateTimeFormat.parse(selectedDay + "000000")
                                        .getTime() / 1000);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            String selectDaytimes = selectedDay + "000000";

                            try {
                                dayHasVideo = true;
                                time_norecord.setVisibility(View.GONE);
                                Date selecD = dateTimeFormat.parse(selectDaytimes);
                                tempItem = ttItem;
                                mRecordRulerView.setCloudStreamTimeItem(tempItem,
                                        selecD.getTime());
                                CloudStreamTimeItem firstItem = tempItem[0];
                                mRecordRulerView.moveToTimeRule(firstItem.start_time);
                                new Thread(new seekPlay(firstItem.start_time)).start();

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }


                break;
            default:
                break;
        }

    }

    /**
     * Gives the start of the first clip, in array order, that begins strictly after currTime; this
     * is the next clip only when the array is sorted by start time.
     */
    public int getLastedPlayTime(int currTime) {
        if (tempItem != null) {
            for (int i = 0; i < tempItem.length; i++) {
                CloudStreamTimeItem item = tempItem[i];
                if (item != null) {
                    // For starts of 100 and 500 and a currTime of 300, 100 is skipped and 500 is
                    // returned; a currTime of exactly 500 would skip that clip too.
                    if (item.start_time > currTime) {
                        return item.start_time;
                    }
                }
            }
        }
        // 0 means no later clip, and is also returned when the day has no clips and tempItem is
        // null.
        return 0;
    }

}
