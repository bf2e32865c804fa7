/*
 * Lets the user choose a Wi-Fi network and password and send them to a camera device, then moves
 * on to the next setup screen. onCreate reads the intent extras and registers this activity as the
 * SDK callback. It then builds a list of network names from the phone's scan results, with the
 * connected network first, and starts a thread that asks the device for the networks it can see,
 * writing them into wifilist. Tapping the name field's right icon merges both lists into a bottom
 * wheel picker. The connect button validates the input and runs ConnectWiFi on a worker thread;
 * that thread posts a code to UiHandler, which opens DeviceAddSetp5Activity.
 */
package com.quamera.ipc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.view.wheelpicker.StrericWheelAdapter;
import com.quamera.ipc.view.wheelpicker.WheelView;
import com.quamera.tgoov.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceAddSetp4Activity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack, View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at the instance being
     * destroyed. An older instance finishing late therefore cannot wipe a newer one.
     */
    public static DeviceAddSetp4Activity ste4Instance;
    private TitleBarView sept_title_bar;
    private RelativeLayout connet_wifi;
    private LoadingDialog LoadingDlg;
    private String deviceId;
    /**
     * Read only by the APIP 1 branch of ConnectWiFi. Values 1, 2 and 3 each make the same SDK
     * call; any other value makes no call and logs a result of 0.
     */
    private int connType;
    /**
     * Selects the configuration path in ConnectWiFi: 1 and 3 push router credentials, and 2 starts
     * smart link. Any other value starts no call and posts no message.
     */
    private int APIP;
    private String devicePwd;
    /**
     * Not used here; forwarded unchanged to step 5 in every successful UiHandler case.
     */
    private int modifyWiFi;

    private DoyogAPI doyogApi;
    private UiHandler handler;
    private EditText wifiNameText;
    private EditText wifipasswordText;

    private AudioTrack audio;
    /**
     * Starts as an empty array so the length checks in the touch and click handlers work before
     * any scan. It is always replaced as a whole and never edited in place, so the picker's
     * adapter keeps the array it was given.
     */
    private String[] ssidChoices = new String[0];
    private AlertDialog alertDialog;
    private WheelView wheelView;
    public WifiManager wifiManager;
    /**
     * Holds 30 slots that the SDK fills on the getWiFiThread thread. A slot still null means no
     * network was reported for it, and addDeviceSsids skips it.
     */
    DoyogAPI.DeviceWIFIInfo[] wifilist = new DoyogAPI.DeviceWIFIInfo[30];
    /**
     * Copied from the text fields when connect is tapped, so the worker thread and the handler
     * both use those values even if the user keeps typing.
     */
    String wifiname = "";
    String wifipwd = "";

    private boolean AudioPlayOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_addsept4);
        initTitleBar();
        initView();
        ste4Instance = this;
        deviceId = getIntent().getStringExtra("deviceId");
        devicePwd = getIntent().getStringExtra("devicePwd");
        connType = getIntent().getIntExtra("connType", 0);
        APIP = getIntent().getIntExtra("APIP", 0);
        modifyWiFi = getIntent().getIntExtra("modifyWiFi", 0);

        doyogApi = DoyogAPI.getInstance();
        doyogApi.setSDKCallBak(this);

        handler = new UiHandler();

        // Created from the application context so the system service does not keep a reference to
        // this activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean wifiEnable = wifiManager.isWifiEnabled();
        if (wifiEnable) {//wifi开启
            // startScan only requests a new scan. getScanResults returns whatever results the
            // system already has, so the list may come from an earlier scan.
            wifiManager.startScan();
            List<ScanResult> listScan = wifiManager.getScanResults();
            ArrayList<String> ssidList = new ArrayList<String>();
            for (ScanResult scanResult : listScan) {
                Log.i("ddd", "手机：" + scanResult.SSID);
                // Several access points can broadcast the same name, so each SSID is kept only
                // once.
                if (!ssidList.contains(scanResult.SSID)) {
                    ssidList.add(scanResult.SSID);
                }
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            String connectedSsid = null;
            if (info != null) {
                // getSSID wraps UTF-8 names in double quotes, for example "\"HomeNet\"", which
                // becomes HomeNet here so it matches the unquoted SSIDs from the scan results.
                connectedSsid = info.getSSID().replace("\"", "");
            }
            // The connected network is moved to, or added at, index 0 so that the picker, which
            // selects item 0, defaults to the phone's current network. The earlier de-duplication
            // means remove takes out the only copy.
            if (connectedSsid != null) {
                ssidList.remove(connectedSsid);
                ssidList.add(0, connectedSsid);
            }
            ssidChoices = new String[ssidList.size()];
            ssidList.toArray(ssidChoices);
        } else {
            // Only the smart-link path (APIP 2) shows the prompt to open the system Wi-Fi
            // settings. The other paths continue with an empty phone list and rely on the device's
            // own scan.
            if (APIP == 2) {
                new com.quamera.ipc.widget.AlertDialog(this).builder()
                        .setMsg(getResources().getString(R.string.please_open_wifi))
                        .setNegativeButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //打开wifi界面设置界面
                                startActivity(new Intent(
                                        android.provider.Settings.ACTION_WIFI_SETTINGS));
                            }
                        }).show();
            }
        }

        wifiNameText.setOnTouchListener(new View.OnTouchListener() {   //点击右侧图标弹出WiFi选择滚轮
            public boolean onTouch(View v, MotionEvent event) {

                boolean iconTapped = false;
                // 获取EditText的DRAWABLE_RIGHT图片
                Drawable drawableRight = wifiNameText.getCompoundDrawables()[2];
                // Index 2 of getCompoundDrawables is the right-hand drawable. Acting only on
                // ACTION_UP runs the picker once per tap instead of on every move event.
                if (drawableRight != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // 判断触摸点是否在水平范围内
                    boolean isInnerWidth = (event.getX() > (wifiNameText.getWidth() - wifiNameText.getPaddingRight() - drawableRight
                            .getIntrinsicWidth()));
                    if (isInnerWidth) {
                        iconTapped = true;
                        addDeviceSsids();
                        if (ssidChoices.length == 0) {
                            ToastMessage(R.string.scan_device_wifi_fail);
                        } else {
                            showWiFiPicker();
                        }
                    }
                }
                // Returning true consumes the tap so the EditText does not also handle it. Touches
                // elsewhere return false and reach normal text editing.
                return iconTapped;
            }

        });

        // The device's own scan fills wifilist in place on another thread; addDeviceSsids skips the
        // slots still null, so the picker shows whatever has arrived when it opens.
        new Thread(new getWiFiThread()).start();
    }


    /**
     * Runs the device-side Wi-Fi query off the UI thread. Results land directly in the shared
     * wifilist array rather than through a message.
     */
    class getWiFiThread implements Runnable {
        @Override
        public void run() {
            doyogApi.DoyogLibGetRouterWIFIInfo(deviceId, wifilist);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Global flags set elsewhere in the flow close this screen once the app is exiting, the
        // connection has succeeded, or a device Wi-Fi update is pending. Otherwise the activity
        // becomes the SDK callback again in case another screen replaced it while this one was in
        // the background.
        if (Commend.exitApp == true) {
            finish();
        }
        if (Commend.connetWiFiSuccess == true) {
            finish();
        } else if (Commend.updateDeviceWiFi != null) {
            finish();
        } else {
            doyogApi.setSDKCallBak(this);
        }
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
        if (ste4Instance == this) {
            ste4Instance = null;
        }
    }

    private void initTitleBar() {
        sept_title_bar = (TitleBarView) findViewById(R.id.sept_title_bar);
        sept_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        sept_title_bar.setTitleText(R.string.title_connectwifi);
        sept_title_bar.setBtnLeftImage(R.drawable.back);
        sept_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(DeviceAddSetp4Activity.this));

        // From KitKat on, the translucent status bar lets the layout draw underneath it, so the
        // title bar is pushed down by the status bar's height to stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int marge = ScreenUtil.getStatusBarHeight(getBaseContext());
            sept_title_bar.setTitleTopMaging(marge);
        }
    }

    public void initView() {
        LoadingDlg = new LoadingDialog(DeviceAddSetp4Activity.this, R.layout.dialog_loading);
        connet_wifi = (RelativeLayout) findViewById(R.id.connet_wifi);
        connet_wifi.setOnClickListener(this);
        wifiNameText = (EditText) findViewById(R.id.wifiNameText);
        wifipasswordText = (EditText) findViewById(R.id.wifipasswordText);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifiNameText: {
                addDeviceSsids();
                if (ssidChoices.length == 0) {
                    ToastMessage(R.string.scan_device_wifi_fail);
                } else {
                    showWiFiPicker();
                }
                break;
            }
            case R.id.connet_wifi:
                // A name is required. An empty password is allowed only after the user confirms,
                // which covers open networks. Otherwise at least 8 characters are required, the
                // WPA passphrase minimum, so "abc1234" with 7 characters is rejected.
                wifiname = wifiNameText.getText().toString();
                wifipwd = wifipasswordText.getText().toString();
                if (wifiname == null || "".equals(wifiname)) {
                    ToastMessage(R.string.empty_wifiname);
                    return;
                }

                if (wifipwd == null || "".equals(wifipwd)) {
                    new com.quamera.ipc.widget.AlertDialog(this).builder().setTitle(getResources().getString(R.string.notice))
                            .setMsg(getResources().getString(R.string.confirmonpwd))
                            .setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The confirm button starts the same worker as the normal path
                                    // below; cancel just closes the dialog and sends nothing.
                                    LoadingDlg.showDialog();
                                    new Thread(new ConnectWiFi()).start();
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                    return;
                } else  if (wifipwd.length()<8){
                    ToastMessage(R.string.empty_wifipwdlength);
                    return;
                }
                // The loading dialog stays up until UiHandler closes it for the code the worker
                // posts.
                LoadingDlg.showDialog();
                new Thread(new ConnectWiFi()).start();

                break;

        }

    }

    /**
     * Makes blocking SDK calls on a worker thread and reports through handler. That handler was
     * created with the no-argument constructor in onCreate, so its messages run on the main thread
     * where the UI can be touched.
     */
    class ConnectWiFi implements Runnable {
        @Override
        public void run() {
            if (APIP == 1) {
                int result = 0;
                if (connType == 1) {
                    result = doyogApi.DoyogLibSetRouterWIFIInfo(deviceId, wifiname, wifipwd);
                } else if (connType == 2) {
                    result = doyogApi.DoyogLibSetRouterWIFIInfo(deviceId, wifiname, wifipwd);
                } else if (connType == 3) {
                    result = doyogApi.DoyogLibSetRouterWIFIInfo(deviceId, wifiname, wifipwd);
                }
                Log.i("DoyogAPI", "DoyogLibSetRouterWIFIInfo deviceId:" + deviceId + ",wifiname:" + wifiname + ",result:" + result);
                // The SDK result is only logged; code 1 is posted whatever the call returned.
                handler.sendEmptyMessage(1);
            } else if (APIP == 2) {
                if (connType == 0) {

                }
                Log.i("DoyogAPI", "StartSmartLink deviceId:" + deviceId + ",wifiname:" + wifiname);
                doyogApi.DoyogLib_StartSmartLink(deviceId, wifiname, wifipwd);
                // Code 3 is posted as soon as smart link is started, so step 5 opens without
                // waiting for the device to join.
                handler.sendEmptyMessage(3);
            } else if (APIP == 3) {
                int result = doyogApi.DoyogLibSetRouterWIFIInfo(deviceId, wifiname, wifipwd);
                Log.i("DoyogAPI", "DoyogLibSetRouterWIFIInfo deviceId:" + deviceId + ",wifiname:" + wifiname + ",result:" + result);
                handler.sendEmptyMessage(5);
            }

        }
    }

    /**
     * Adds the SSIDs the device reported after the phone's list, keeping order and skipping names
     * already present. If the merged list is empty, ssidChoices is left as it was.
     */
    private void addDeviceSsids() {
        // Starting from the current ssidChoices and checking contains keeps repeated calls free of
        // duplicates as more device results arrive. For example, phone [A, B] and device [B, C]
        // merge to [A, B, C], and a second call still gives [A, B, C].
        List<String> mergedSsids = new ArrayList<String>(Arrays.asList(ssidChoices));
        for (int i = 0; i < wifilist.length; i++) {
            if (wifilist[i] != null) {
                String ssid = wifilist[i].SSID;
                Log.i("ddd", "---" + ssid);
                if (!mergedSsids.contains(ssid)) {
                    mergedSsids.add(ssid);
                }
            }
        }
        if (mergedSsids.size() > 0) {
            ssidChoices = new String[mergedSsids.size()];
            mergedSsids.toArray(ssidChoices);
        }
    }

    /**
     * 展示滚轮
     */
    private void showWiFiPicker() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_menu, null);
        wheelView = (WheelView) view.findViewById(R.id.timeWheel);
        // The adapter keeps this array, and ssidChoices is replaced only on a later tap. The
        // confirm handler's index therefore points into the same list the wheel shows.
        wheelView.setAdapter(new StrericWheelAdapter(ssidChoices));
        wheelView.setCurrentItem(0);
        wheelView.setCyclic(false);
        wheelView.setInterpolator(new AnticipateOvershootInterpolator());
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

            }
        });
        view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    // Copies the name under the wheel's current position into the field; the
                    // password field is left as it is.
                    wifiNameText.setText(ssidChoices[wheelView.getCurrentItem()]);
                }

            }
        });
        alertDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window attributes and content are set, so the custom view
        // replaces the empty default layout. The window is made full width and placed at the
        // bottom.
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = this.getWindowManager().getDefaultDisplay().getWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        Window window = alertDialog.getWindow();
        window.setAttributes(params);
        window.setContentView(view);
        window.setWindowAnimations(R.style.AnimBottom);
        alertDialog.getWindow().setContentView(view);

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
    public void RespDeviceNotifyStatus(String devId, int name, int status) {
        Log.i("DoyogAPI", "RespDeviceNotifyStatus---");
    }

    /**
     * Each callback opens the file without append mode, so the write replaces any earlier contents
     * with the whole data array. Errors are only printed, and the stream is closed in finally
     * whether or not the write succeeded.
     */
    @Override
    public void GetAudioStreamData(String devId, byte[] data, int length) {  //数据回调
        Log.i("DoyogAPI", "GetAudioStreamData---length:" + length);
        FileOutputStream out = null;
        //自定义提示音
        try {
            File ff = new File(Utils.DEVICE_RINGING_PATH + "Ringing.wav");
            if (!ff.exists()) {
                ff.createNewFile();
            }
            out = new FileOutputStream(ff);
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void GetVideoStreamData(String devId, byte[] data, int length, int size_type, int data_type, int timestamp) {

    }

    @Override
    public void RespCurrentDownloadFileBytes(String devId, String filename, int totalbytes, int sentbytes) {
        // A download counts as finished only when the sent byte count equals the total, for
        // example 2048 of 2048; partial progress is ignored here.
        if (totalbytes == sentbytes) {
            DownloadManager.getInstance().downloadDone(filename, devId);
        }
    }

    @Override
    public void RespDevicePushNotify(String devId, int type, String text) {
        // Device push events are turned into notifications using only the device id and text; type
        // is not used.
        Utils.MessageNotify(DeviceAddSetp4Activity.this, devId, text);
    }


    /**
     * Maps the codes from ConnectWiFi to screen changes. Codes 1 and 5 open step 5 with APIP set
     * to 1 and 2 respectively, so the APIP 3 path arrives there as 2. Code 3 passes playRing
     * instead of APIP. Codes 2 and 4 close the loading dialog and show a failure toast.
     */
    class UiHandler extends Handler {
        public UiHandler() {
        }

        public UiHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Every case closes the loading dialog first so it does not stay over the next
                    // screen or the error toast.
                    LoadingDlg.closeDialog();
                    Intent it = new Intent(DeviceAddSetp4Activity.this, DeviceAddSetp5Activity.class);
                    it.putExtra("deviceId", deviceId);
                    it.putExtra("modifyWiFi", modifyWiFi);
                    it.putExtra("modifyWiFiName", wifiname);
                    it.putExtra("APIP", 1);
                    startActivity(it);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    break;
                }
                case 5: {
                    LoadingDlg.closeDialog();
                    Intent it = new Intent(DeviceAddSetp4Activity.this, DeviceAddSetp5Activity.class);
                    it.putExtra("deviceId", deviceId);
                    it.putExtra("modifyWiFi", modifyWiFi);
                    it.putExtra("modifyWiFiName", wifiname);
                    it.putExtra("APIP", 2);
                    startActivity(it);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    break;
                }
                case 3: {
                    LoadingDlg.closeDialog();
                    Intent it = new Intent(DeviceAddSetp4Activity.this, DeviceAddSetp5Activity.class);
                    it.putExtra("deviceId", deviceId);
                    it.putExtra("modifyWiFi", modifyWiFi);
                    it.putExtra("modifyWiFiName", wifiname);
                    it.putExtra("playRing", 1);
                    startActivity(it);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                }
                case 2: {
                    LoadingDlg.closeDialog();
                    ToastMessage(R.string.setting_fail);
                    break;
                }
                case 4: {
                    LoadingDlg.closeDialog();
                    ToastMessage(R.string.bind_fail);
                    break;
                }
                default:
                    break;
            }
        }
    }

}
