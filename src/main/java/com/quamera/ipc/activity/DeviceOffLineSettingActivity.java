/*
 * Shows the settings screen for one device, using the device id and alias from the launching
 * intent. onCreate registers the activity as the SDK callback, builds the views, and starts a
 * worker that reads the device's settings, firmware version, SD card state, card sizes and Wi-Fi
 * into fields, then posts message 1 so UiHandler fills the views on the main thread. Each user
 * action (format, rename, unbind, restore) shows the loading dialog, runs its blocking SDK call on
 * a new thread, and posts a message whose arg1 is the call's result, where 1 means success.
 */
package com.quamera.ipc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.view.UISwitchButton;
import com.quamera.ipc.widget.AlertDialog;
import com.quamera.ipc.widget.AlertEditDialog;
import com.quamera.tgoov.R;

/**
 * Implements the SDK callback so device events reach this screen while it is the registered
 * receiver; most of those callbacks only log.
 */
public class DeviceOffLineSettingActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack, View.OnClickListener {

    /**
     * Created in onCreate on the main thread, so every message the worker threads post is handled
     * there, where views may be touched.
     */
    private UiHandler handler;

    private RelativeLayout device_name_layout;
    private RelativeLayout device_reset_layout;
    private RelativeLayout device_unbind_layout;
    private RelativeLayout device_sdcard_layout;
    private RelativeLayout video_card_layout;
    private RelativeLayout device_version_layout;
    private RelativeLayout device_wifi_layout;
    private RelativeLayout device_cloudsave_layout;
    private RelativeLayout device_slip_layout;

    private TextView device_name_text;
    private TextView device_wifi_text;
    private TextView device_sdcard_text;
    private TextView device_version_text;
    private UISwitchButton worklightSwitch;
    private UISwitchButton switch_activecheck;
    private UISwitchButton switch_opeanCloud;


    private TitleBarView setting_title_bar;

    /**
     * Shared SDK instance from getInstance; every call below passes deviceId to pick the device.
     */
    private DoyogAPI doyogAPI;
    private String deviceId;
    private String deviceAlias;
    /**
     * Written by the unbind and rename threads and copied into the message's arg1; the handler
     * reads arg1, not this field.
     */
    private int apiResult;
    private LoadingDialog LoadingDlg;
    private CurSettingValue curSettingValue;


    /**
     * Card sizes in bytes, parsed from the free-space string; each stays 0 when its value is
     * absent or fails to parse.
     */
    private Long totalR = new Long(0);
    private Long freeR = new Long(0);
    /**
     * Disk status from the SDK: 0 and 1 each pick their own text in message 1, and any other value
     * a third text. Only 1 lets the format dialog open, and because the field starts at 1 the
     * dialog is offered even before the query has answered.
     */
    private int sdcardStatus = 1;
    private String curWifi = "";
    private String deviceVersion = "";
    /**
     * Filled in place by the SDK's Wi-Fi query; only slot 0 is read, and a null slot leaves the
     * Wi-Fi text as it was.
     */
    private DoyogAPI.DeviceWIFIInfo[] wifilist = new DoyogAPI.DeviceWIFIInfo[30];

    /**
     * Set by the rename thread before its SDK call, so message 4 can show the requested name once
     * the call succeeds.
     */
    private String newName;

    /**
     * True while message 1 puts the loaded state on the switches, so that state is not sent back
     * to the device.
     */
    private boolean initCheck;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceoffline_setting);

        doyogAPI = DoyogAPI.getInstance();
        // Registers this screen as the receiver of SDK callbacks; onResume repeats this and
        // onDestroy undoes it.
        doyogAPI.setSDKCallBak(this);
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceAlias = intent.getStringExtra("deviceAlias");
        initView();

        // The handler and curSettingValue must exist before the worker starts, because the worker
        // writes into curSettingValue and posts to handler.
        handler = new UiHandler();
        curSettingValue = new CurSettingValue();
        // Fills curSettingValue in place for this deviceId, with the version, SD card and Wi-Fi
        // fields, and sends message 1 (2 when the device does not answer).
        new Thread(new GetSettingInfoThread()).start();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // When the shared flag Commend.connetWiFiSuccess is set, the screen closes on resume; the
        // flag is not cleared here.
        if (Commend.connetWiFiSuccess)
            finish();
        // Registers again because another screen may have replaced the callback receiver while
        // this one was in the background.
        doyogAPI.setSDKCallBak(this);
        // A Wi-Fi name left in the shared field is shown once and then cleared, so a later resume
        // keeps whatever text is already there.
        if (Commend.updateDeviceWiFi != null) {
            device_wifi_text.setText(Commend.updateDeviceWiFi);
            Commend.updateDeviceWiFi=null;
        }


        switch_opeanCloud.setChecked(false);
        Log.i("doyogAAA","xxxxxxxxxxxxxxxxxx");
        switch_opeanCloud.setEnabled(false);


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
        if (doyogAPI.mSelf == this)
            doyogAPI.setSDKCallBak(null);
    }

    private void initTitleBar() {
        setting_title_bar = (TitleBarView) findViewById(R.id.setting_title_bar);
        // 设置标题
        setting_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        setting_title_bar.setTitleText(R.string.title_device_setting);
        setting_title_bar.setBtnLeftImage(R.drawable.back);
        setting_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
        // From KitKat on, the status bar is made translucent so the layout draws under it, and the
        // title bar is pushed down by the status bar height to stay below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
            setting_title_bar.setTitleTopMaging(statusHeight);
        }
    }

    public void initView() {
        initTitleBar();
        // One loading dialog serves every action; each handler case closes it.
        LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
        video_card_layout = (RelativeLayout) findViewById(R.id.video_card_layout);
        video_card_layout.setOnClickListener(this);
        device_cloudsave_layout = (RelativeLayout) findViewById(R.id.device_cloudsave_layout);
        device_cloudsave_layout.setOnClickListener(this);
        device_wifi_layout = (RelativeLayout) findViewById(R.id.device_wifi_layout);
        device_wifi_layout.setOnClickListener(this);
        device_sdcard_layout = (RelativeLayout) findViewById(R.id.device_sdcard_layout);
        device_sdcard_layout.setOnClickListener(this);
        device_version_layout = (RelativeLayout) findViewById(R.id.device_version_layout);
        device_slip_layout = (RelativeLayout) findViewById(R.id.device_slip_layout);
        device_slip_layout.setOnClickListener(this);

        device_version_text = (TextView) findViewById(R.id.device_version_text);
        device_sdcard_text = (TextView) findViewById(R.id.device_sdcard_text);
        device_wifi_text = (TextView) findViewById(R.id.device_wifi_text);
        worklightSwitch = (UISwitchButton) findViewById(R.id.switch_worklignt);
        // Sends 1 to turn the work light on and 0 to turn it off; the SDK call runs on the main
        // thread and its result is not checked.
        worklightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (initCheck) return;
                if (b) {
                    doyogAPI.DoyogLibSetWorkLight(1, deviceId);
                } else {
                    doyogAPI.DoyogLibSetWorkLight(0, deviceId);
                }
            }
        });

        switch_activecheck = (UISwitchButton) findViewById(R.id.switch_activecheck);
        switch_activecheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (initCheck) return;
                if (b) {
                    // Same 1 and 0 values as the work light, here for motion detection.
                    doyogAPI.DoyogLibSetMotionDetectionOnOff(1, deviceId);
                } else {
                    doyogAPI.DoyogLibSetMotionDetectionOnOff(0, deviceId);
                }
            }
        });
        device_name_text = (TextView) findViewById(R.id.device_name_text);
        device_name_text.setText(deviceAlias);
        device_name_layout = (RelativeLayout) findViewById(R.id.device_name_layout);
        device_name_layout.setOnClickListener(this);
        device_unbind_layout = (RelativeLayout) findViewById(R.id.device_unbind_layout);
        device_unbind_layout.setOnClickListener(this);
        device_reset_layout = (RelativeLayout) findViewById(R.id.device_reset_layout);
        device_reset_layout.setOnClickListener(this);
        // The restore row is hidden, so the restore dialog and message 10 are only reachable if
        // this row is shown again.
        device_reset_layout.setVisibility(View.GONE);
        switch_opeanCloud = (UISwitchButton) findViewById(R.id.switch_opeanCloud);
        View cloudLayout=findViewById(R.id.cloudLayout);
        // The cloud section is hidden as a whole.
        cloudLayout.setVisibility(View.GONE);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_sdcard_layout:
                // Status 1 is the only one for which formatting is offered; with any other status
                // the click does nothing.
                if (sdcardStatus == 1) {
                    new AlertDialog(this).builder()
                            .setTitle(getResources().getString(R.string.notice))
                            .setMsg(getResources().getString(R.string.setting_sdcard_formatTips))
                            .setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog stays up until message 5 arrives from the format
                                    // thread.
                                    LoadingDlg.showDialog();
                                    new Thread(new FormatSDcardThread()).start();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
                break;
            case R.id.device_name_layout:
                // Final so the confirm button's listener can read the edited text from it.
                final AlertEditDialog editDialog = new AlertEditDialog(this);
                editDialog
                        .builder()
                        .setTitle(getResources().getString(R.string.setting_deviceName))
                        .setMsg(deviceAlias)
                        .setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LoadingDlg.showDialog();
                                // The text is read when confirm is pressed and passed to the
                                // rename thread; message 4 reports the result.
                                new Thread(new renameThread(editDialog.getMsg())).start();
                                editDialog.dismiss();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
                break;
            case R.id.video_card_layout:
                Intent qrcodeIntent = new Intent(this, DeviceQrcodeActivity.class);
                qrcodeIntent.putExtra("deviceId", deviceId);
                startActivity(qrcodeIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.device_cloudsave_layout:
                // A cloud_OnOff of 255 gets a not-supported toast in place of the cloud player.
                if (curSettingValue.cloud_OnOff == 255) {
                    Toast.makeText(this, getResources().getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                } else {
                    Intent cloudIntent = new Intent(this, PlayerCloundActivity.class);
                    cloudIntent.putExtra("deviceId", deviceId);
                    startActivity(cloudIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.device_wifi_layout:
                Intent intent = new Intent(this, DeviceAddConnWiFiActivity.class);
                // Opens the Wi-Fi connect screen with APIP 2, connType 1 and the device id as
                // extras.
                intent.putExtra("APIP", 2);
                intent.putExtra("connType", 1);
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.device_reset_layout:
                new AlertDialog(this).builder()
                        .setTitle(getResources().getString(R.string.notice))
                        .setMsg(getResources().getString(R.string.device_reset_tips))
                        .setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The restore thread answers with message 10.
                                LoadingDlg.showDialog();
                                new Thread(new deviceResetThread()).start();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
                break;
            case R.id.device_unbind_layout:
                new AlertDialog(this).builder()
                        .setTitle(getResources().getString(R.string.notice))
                        .setMsg(getResources().getString(R.string.unbind_desc))
                        .setPositiveButton(getResources().getString(R.string.unbind), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The unbind thread answers with message 3, which closes this
                                // screen on success.
                                LoadingDlg.showDialog();
                                new Thread(new unbindThread()).start();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    public void RespDeviceItem(String devId, String devAlias) {
        Log.i("DoyogAPI", "RespDeviceItem---devId:" + devId + ",devAlias:" + devAlias);
    }

    @Override
    public void RespDeviceNetworkStatus(String devId, int status) {
        Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:" + devId + ",status:" + status);
    }

    @Override
    public void RespDeviceNotifyStatus(String devId, int type, int status) {
        Log.i("DoyogAPI", "RespDeviceNotifyStatus---");
    }

    @Override
    public void GetAudioStreamData(String devId, byte[] data, int length) {
        Log.i("DoyogAPI", "GetAudioStreamData---");
    }

    @Override
    public void GetVideoStreamData(String devId, byte[] data, int length, int sizeType, int dataType, int timestamp) {
    }

    @Override
    public void RespCurrentDownloadFileBytes(String devId, String path, int total, int current) {
        Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---");
        // Reports the finished download to DownloadManager once the byte count reaches the total,
        // e.g. total 500 and current 500; smaller counts are only logged.
        if (total == current)
            DownloadManager.getInstance().downloadDone(path, devId);
    }

    @Override
    public void RespDevicePushNotify(String devId, int type, String text) {
        // Forwards the device's push text to Utils.MessageNotify with this screen as context.
        Utils.MessageNotify(this, devId, text);
    }

    /**
     * The no-argument constructor binds to the looper of the creating thread, here the main thread
     * from onCreate; the Looper constructor binds to the given looper instead.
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
            // Message codes: 1 settings loaded, 2 settings query failed, 3 unbind, 4 rename, 5 SD
            // card format, 10 restore. For 3, 4, 5 and 10, arg1 carries the SDK result and 1 means
            // success.
            switch (msg.what) {
                case 1:
                    LoadingDlg.closeDialog();
                    device_version_text.setText(deviceVersion);
                    // Status 0 shows sdcard_status0, status 1 the free space in megabytes, and any
                    // other value sdcard_status2.
                    if (sdcardStatus == 0) {
                        device_sdcard_text.setText(R.string.sdcard_status0);
                    } else if (sdcardStatus == 1) {
                        // Integer division turns bytes into whole megabytes, e.g. 3145728 / 1024 /
                        // 1024 = 3, while 1572864 bytes (1.5 MB) shows as 1.
                        device_sdcard_text.setText("\u02a3\ufffd\ufffd:" + (freeR / 1024) / 1024 + "M");
                    } else {
                        device_sdcard_text.setText(R.string.sdcard_status2);
                    }
                    // Only the first Wi-Fi entry is shown, as the SSID the device reports.
                    if (wifilist[0] != null)
                        device_wifi_text.setText(wifilist[0].SSID);
                    // setChecked fires the listeners at once, so the flag must be true before and
                    // false after the two calls for the guard to stop them.
                    initCheck = true;
                    // The work light counts as on only for value 1, while motion detection counts
                    // as on for any value other than 0.
                    if (curSettingValue.WorkLight_OnOff == 1)
                        worklightSwitch.setChecked(true);
                    else
                        worklightSwitch.setChecked(false);
                    if (curSettingValue.motiondetect == 0)
                        switch_activecheck.setChecked(false);
                    else
                        switch_activecheck.setChecked(true);
                    initCheck = false;
                    if (curSettingValue.cloud_OnOff == 1) {
                        switch_opeanCloud.setChecked(true);
                    } else {
                        switch_opeanCloud.setChecked(false);
                    }

                    switch_opeanCloud.setChecked(false);
                    Log.i("doyogAAA","xxxxxxxxxxxxxxxxxx");
                    switch_opeanCloud.setEnabled(false);

                    break;
                case 2:
                    LoadingDlg.closeDialog();
                    break;
                case 3:
                    LoadingDlg.closeDialog();
                    // arg1 1 means unbind succeeded; any other value keeps the screen open with a
                    // failure toast.
                    if (msg.arg1 == 1) {
                        ToastMessage(R.string.unbind_success);
                        Intent resultIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("unbind_deviceId", deviceId);
                        resultIntent.putExtras(bundle);
                        // Hands the caller result code 10001 and the unbound id under
                        // unbind_deviceId, then closes with the reverse slide.
                        setResult(10001, resultIntent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_left,
                                R.anim.slide_out_right);
                    } else {
                        ToastMessage(R.string.unbind_fail);
                    }
                    break;
                case 4:
                    LoadingDlg.closeDialog();
                    if (msg.arg1 == 1) {
                        ToastMessage(R.string.modify_success);
                        // Shows the new name and records it under deviceId in the shared
                        // Commend.renameDevice map; on failure both stay unchanged.
                        device_name_text.setText(newName);
                        Commend.renameDevice.put(deviceId, newName);
                    } else {
                        ToastMessage(R.string.modify_fail);
                    }
                    break;
                case 5:
                    LoadingDlg.closeDialog();
                    if (msg.arg1 == 1) {
                        ToastMessage(R.string.sccard_format_success);
                        // After a successful format the card text shows totalR, the size read when
                        // the screen loaded, in whole megabytes.
                        device_sdcard_text.setText("\u02a3\ufffd\ufffd:" + (totalR / 1024) / 1024 + "M");
                    } else {
                        ToastMessage(R.string.sccard_format_fail);
                    }
                    break;
                case 10:
                    LoadingDlg.closeDialog();
                    if (msg.arg1 == 1) {
                        // On success only a notice dialog is shown, and its confirm listener is
                        // empty.
                        new AlertDialog(DeviceOffLineSettingActivity.this).builder()
                                .setTitle(getResources().getString(R.string.notice))
                                .setMsg(getResources().getString(R.string.device_reset_success2))
                                .setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                                .show();
                    } else {
                        ToastMessage(R.string.operator_fail);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passed to new Thread as a Runnable; it blocks on several SDK queries and touches views only
     * through the handler.
     */
    class GetSettingInfoThread extends Thread {
        public void run() {
            // A result of 1 means the current settings were read; only then are version, disk,
            // card sizes and Wi-Fi queried, and otherwise message 2 just closes the loading
            // dialog.
            int result = doyogAPI.DoyogLibQueryCurrentSetting(curSettingValue, deviceId);
            if (result == 1) {
                deviceVersion = doyogAPI.DoyogLibGetDeviceVersion(deviceId);
                sdcardStatus = doyogAPI.DoyogLibGetDeviceDiskStatus(deviceId);
                // "total=<bytes>,free=<bytes>", or "" without a usable card.
                for (String str : doyogAPI.DoyogLibGetCardFreeSpaceS(deviceId).split(",")) {
                    // For "total=8192,free=4096" this sets totalR to 8192 and freeR to 4096; a
                    // piece without "=" or with a non-numeric value throws inside the try and is
                    // skipped, leaving that size unchanged.
                    String[] keyValue = str.split("=");
                    try {
                        if ("total".equals(keyValue[0])) {
                            totalR = Long.valueOf(keyValue[1]);
                        } else if ("free".equals(keyValue[0])) {
                            freeR = Long.valueOf(keyValue[1]);
                        }
                    } catch (Exception e) {
                    }
                }
                // Fills wifilist in place before message 1 is posted, so the handler reads the
                // finished array.
                doyogAPI.DoyogLibGetRouterWIFIInfo(deviceId, wifilist);
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Formats the card and posts the SDK result as arg1 of message 5.
     */
    class FormatSDcardThread extends Thread {
        public void run() {
            int result = doyogAPI.DoyogLibFormatCard(deviceId);
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = result;
            handler.sendMessage(msg);
        }
    }

    class unbindThread extends Thread {
        public void run() {
            // Blocks until the device answers the unbind request; the result goes out as message
            // 3.
            apiResult = doyogAPI.DoyogLibUnBindDevice(deviceId);
            Message msg = new Message();
            msg.what = 3;
            msg.arg1 = apiResult;
            handler.sendMessage(msg);
        }
    }

    class renameThread extends Thread {
        private String name;

        public renameThread(String name) {
            this.name = name;
        }

        public void run() {
            // Set before the call so message 4, posted after it, can show the name.
            newName = name;
            apiResult = doyogAPI.DoyogLibSetDeviceAlias(name, deviceId);
            Message msg = new Message();
            msg.what = 4;
            msg.arg1 = apiResult;
            handler.sendMessage(msg);
        }
    }

    class deviceResetThread extends Thread {
        public void run() {
            Message msg = new Message();
            // The restore result is posted as arg1 of message 10.
            int result = doyogAPI.DoyogLibRestoreDevice(deviceId);
            msg.what = 10;
            msg.arg1 = result;
            handler.sendMessage(msg);
        }
    }

}
