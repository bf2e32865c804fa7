/*
 * Shows a camera device's SD card capacity and recording mode, and lets the user format the card
 * or switch between two recording modes. The device id, total and free byte counts and the current
 * mode label arrive as Intent extras in onCreate, after which the activity registers itself as the
 * SDK callback. Each device request runs on a worker thread and posts a numbered message to
 * UiHandler, which closes the loading dialog and updates views on the main thread. Codes 1 and 2
 * report format success or failure, 3 redisplays the sizes, and 4 carries the record-mode result
 * in arg1 and the requested mode in arg2. A successful mode change is also copied into
 * DeviceIPSettingActivity's static curRecMode.
 */
package com.quamera.ipc.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.CustomDialog;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.widget.ActionSheetDialog;
import com.quamera.ipc.widget.AlertDialog;
import com.quamera.tgoov.R;

public class DeviceSDcardActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack, View.OnClickListener {
    private DoyogAPI doyogApi;
    private TitleBarView sdcard_title_bar;
    private String deviceId;
    private RelativeLayout sdcardFormat_btn;
    private LoadingDialog LoadingDlg;
    /**
     * Created in onCreate on the main thread, so its messages are handled there and worker threads
     * can safely touch views through it.
     */
    private UiHandler handler;
    private TextView sdcard_full_text;
    private TextView sdcard_free_text;
    /**
     * Byte counts, not megabytes; they are divided by 1024 twice only when shown.
     */
    Long totalR = 0L, freeR = 0L;
    private CustomDialog.Builder ibuilder;
    /**
     * Holds the localized label of the active mode, not a number, so it is compared against the
     * rec_mode1 and rec_mode2 strings.
     */
    private String curRecMode = "";
    private RelativeLayout device_recordmode_layout;
    private TextView device_recordmode_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_sdcard);
        initView();
        deviceId = getIntent().getStringExtra("deviceId");
        // Missing extras default to 0, which then shows as "0M".
        totalR = getIntent().getLongExtra("totalR", 0);
        freeR = getIntent().getLongExtra("freeR", 0);
        curRecMode = getIntent().getStringExtra("curRecMode");
        // The hotspot settings screen passes no mode.
        if (curRecMode == null)
            curRecMode = "";
        handler = new UiHandler();
        doyogApi = DoyogAPI.getInstance();
        // Replaces whatever callback the SDK held before; onDestroy clears it only if this
        // activity is still the registered one.
        doyogApi.setSDKCallBak(this);
        // 内存换算
        sdcard_full_text.setText(totalR / 1024 / 1024 + "M");
        // Integer division truncates: 1572864 free bytes become 1536, then 1, shown as "1M", and
        // anything under 1048576 bytes shows "0M".
        sdcard_free_text.setText(freeR / 1024 / 1024 + "M");
        // An empty label is shown when the caller passed no mode.
        device_recordmode_text.setText(curRecMode);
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen below registers itself again when it resumes; a closed screen is not kept.
        if (doyogApi.mSelf == this)
            doyogApi.setSDKCallBak(null);
    }

    private void initTitleBar() {
        sdcard_title_bar = (TitleBarView) findViewById(R.id.sdcard_title_bar);
        sdcard_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        sdcard_title_bar.setTitleText(R.string.setting_sdcard);
        sdcard_title_bar.setBtnLeftImage(R.drawable.back);
        sdcard_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
        // With a translucent status bar the window draws underneath it, so the title bar is pushed
        // down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
            sdcard_title_bar.setTitleTopMaging(statusBarHeight);
        }
    }

    public void initView() {
        initTitleBar();
        // One dialog is reused: it is shown before each worker starts and closed by every
        // UiHandler case.
        LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
        sdcardFormat_btn = (RelativeLayout) findViewById(R.id.sdcardFormat_btn);
        sdcardFormat_btn.setOnClickListener(this);
        sdcard_full_text = (TextView) findViewById(R.id.sdcard_full_text);
        sdcard_free_text = (TextView) findViewById(R.id.sdcard_free_text);
        device_recordmode_layout = (RelativeLayout) findViewById(R.id.device_recordmode_layout);
        device_recordmode_layout.setOnClickListener(this);
        device_recordmode_text = (TextView) findViewById(R.id.device_recordmode_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_recordmode_layout:
                showRecModeSelectItem();
                break;
            case R.id.sdcardFormat_btn:
                // Formatting starts only from the positive button; the negative button just
                // dismisses the dialog.
                new AlertDialog(this).builder().setTitle(getResources().getString(R.string.notice))
                        .setMsg(getResources().getString(R.string.setting_sdcard_formatTips))
                        .setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is shown on the main thread before the thread starts,
                                // so the handler's close always comes after it.
                                LoadingDlg.showDialog();
                                new FormatSDcardThread().start();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
        }
    }

    public void showRecModeSelectItem() {
        new ActionSheetDialog(this)
                .builder()
                .setTitle(getResources().getString(R.string.file_op_msg))
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getResources().getString(R.string.rec_mode1), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Picking the mode already active sends no request and shows no
                                // dialog.
                                if (!curRecMode.equals(getResources().getString(R.string.rec_mode1))) {
                                    LoadingDlg.showDialog();
                                    // Mode numbers 1 and 2 go to the SDK and come back in arg2,
                                    // where UiHandler maps them back to labels.
                                    new Thread(new setRecModeThread(1)).start();
                                }
                            }
                        })
                .addSheetItem(getResources().getString(R.string.rec_mode2), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (!curRecMode.equals(getResources().getString(R.string.rec_mode2))) {
                                    LoadingDlg.showDialog();
                                    new Thread(new setRecModeThread(2)).start();
                                }
                            }
                        }).show();
    }

    @Override
    public void RespDeviceItem(String devId, String devAlias) {
        Log.i("DoyogAPI", "RespDeviceItem---" + "devId:" + devId + ",devAlias:" + devAlias);
    }

    @Override
    public void RespDeviceNetworkStatus(String devId, int status) {
        Log.i("DoyogAPI", "RespDeviceNetworkStatus---" + "devId:" + devId + ",status:" + status);
    }

    @Override
    public void RespDeviceNotifyStatus(String devId, int name, int status) {
        Log.i("DoyogAPI", "RespDeviceNotifyStatus---");
    }

    @Override
    public void GetVideoStreamData(String devId, byte[] data, int length, int size_type, int data_type, int timestamp) {

    }

    @Override
    public void GetAudioStreamData(String devId, byte[] data, int length) {
        Log.i("DoyogAPI", "GetAudioStreamData---");
    }

    @Override
    public void RespCurrentDownloadFileBytes(String devId, String filename, int totalbytes, int sentbytes) {
        Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---");
        // Only a finished transfer (sent equals total) reaches the download manager; partial
        // progress is just logged.
        if (totalbytes == sentbytes) {
            DownloadManager.getInstance().downloadDone(filename, devId);
        }
    }

    @Override
    public void RespDevicePushNotify(String devId, int type, String text) {
        // Device push messages are shown as notifications with this activity as the context.
        Utils.MessageNotify(this, devId, text);
    }

    /**
     * Sets the recording mode off the main thread and reports the outcome through message code 4.
     */
    class setRecModeThread implements Runnable {
        private int mode;

        public setRecModeThread(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            // Blocking SDK call; a result of 1 is treated as success in UiHandler.
            int result = doyogApi.DoyogLibSetRecordMode(mode, deviceId);
            Log.i("DoyogAPI", "\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\u0123\u02bd\ufffd\ufffd" + "result:" + result);
            Message msg = new Message();
            msg.what = 4;
            // arg1 carries the SDK result and arg2 the requested mode, so the handler needs no
            // shared state to know which mode was asked for.
            msg.arg1 = result;
            msg.arg2 = mode;
            handler.sendMessage(msg);
        }
    }

    /**
     * Requests free-space info and then posts code 3; it does not write totalR or freeR itself, so
     * code 3 shows whatever those fields hold.
     */
    class GetSDcardInfoThread extends Thread {
        public void run() {
            try {
                // Waits 100 ms before the request; an interrupt is only printed and the request
                // still goes ahead.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            doyogApi.DoyogLibGetCardFreeSpaceS(deviceId);
            Log.i("DoyogAPI", "\ufffd\ufffd\u0221\ufffd\u6d22\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd" + "totalR:" + totalR
                    + ",freeR:" + freeR + "-----deviceId:" + deviceId);
            handler.sendEmptyMessage(3);
        }
    }

    class FormatSDcardThread extends Thread {
        public void run() {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A result of 1 posts code 1; any other value, including errors, posts code 2.
            int result = doyogApi.DoyogLibFormatCard(deviceId);
            if (result == 1) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    class UiHandler extends Handler {
        public UiHandler() {
        }

        public UiHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes other than 1 to 4 fall through the switch with no effect.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LoadingDlg.closeDialog();
                    ToastMessage(R.string.sccard_format_success);
                    // A formatted card is empty: all of it is free.
                    sdcard_free_text.setText(totalR / 1024 / 1024 + "M");
                    break;
                case 2:
                    LoadingDlg.closeDialog();
                    ToastMessage(R.string.sccard_format_fail);
                    break;
                case 3:
                    LoadingDlg.closeDialog();
                    // 内存换算
                    sdcard_full_text.setText(totalR / 1024 / 1024 + "M");
                    sdcard_free_text.setText(freeR / 1024 / 1024 + "M");
                    break;
                case 4:
                    LoadingDlg.closeDialog();
                    if (msg.arg1 == 1) {
                        ToastMessage(R.string.modify_success);
                        // Any arg2 other than 1 is treated as mode 2.
                        if (msg.arg2 == 1) {
                            curRecMode = getResources().getString(R.string.rec_mode1);
                            device_recordmode_text.setText(getResources().getString(R.string.rec_mode1));
                        } else {
                            curRecMode = getResources().getString(R.string.rec_mode2);
                            device_recordmode_text.setText(getResources().getString(R.string.rec_mode2));
                        }
                        // Copies the new label into that activity's static field so that screen
                        // sees the change without a result Intent.
                        DeviceIPSettingActivity.curRecMode = curRecMode;
                    } else {
                        ToastMessage(R.string.modify_fail);
                    }
                    break;
            }
        }
    }

}
