/*
 * Collects the Wi-Fi name and password that the camera should join, then passes them to the next
 * setup screen. onCreate reads the setup extras and registers this activity as the SDK callback.
 * It also builds a deduplicated list of nearby SSIDs with the phone's current network first, and
 * prefills the name field with that network. Tapping the field's right-hand icon opens a bottom
 * wheel picker over the list. The next-step button checks the inputs and posts message 1 to
 * UiHandler, which starts DeviceAddSetp2Activity with the device ID and the entered name and
 * password. onResume closes the screen once flags in Commend report the flow as exited or done.
 */
package com.quamera.ipc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.view.wheelpicker.StrericWheelAdapter;
import com.quamera.ipc.view.wheelpicker.WheelView;
import com.quamera.tgoov.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAddConnWiFiActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack, View.OnClickListener {

    /**
     * Created in onCreate on the main thread, so messages run on the UI thread; only message 1
     * does anything.
     */
    private UiHandler handler;
    private DoyogAPI doyogApi;
    /**
     * Set to the newest instance in onCreate and cleared when that instance is destroyed.
     */
    public static DeviceAddConnWiFiActivity connWiFiInstance;
    private TitleBarView sept_title_bar;
    private String deviceId;
    private String devicePwd;
    /**
     * Intent extra, 0 when absent; only the value 2 makes a Wi-Fi-off phone show the dialog that
     * opens Wi-Fi settings.
     */
    private int APIP;
    private int connType;
    private int modifyWiFi;
    private RelativeLayout next_step;
    private EditText wifiNameText, wifipasswordText;
    /**
     * Starts empty so the length checks before showPicker reject the picker when Wi-Fi is off or
     * no scan result was usable; after onCreate, index 0 holds the current network when one was
     * found.
     */
    private String[] ssidChoices = new String[0];
    private AlertDialog alertDialog;
    private WheelView wheelView;
    DoyogAPI.DeviceWIFIInfo[] wifilist = new DoyogAPI.DeviceWIFIInfo[30];
    /**
     * Filled by onClick just before message 1 is posted and read by UiHandler when it starts the
     * next screen, so the next screen gets the values from the latest tap.
     */
    String wifiname = "", wifipwd = "";
    public WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connwifi);
        initTitleBar();
        initView();
        // Published only after the views exist, so anything reading the static reference sees an
        // initialised screen.
        connWiFiInstance = this;
        deviceId = getIntent().getStringExtra("deviceId");
        devicePwd = getIntent().getStringExtra("devicePwd");
        connType = getIntent().getIntExtra("connType", 0);
        APIP = getIntent().getIntExtra("APIP", 0);
        modifyWiFi = getIntent().getIntExtra("modifyWiFi", 0);

        doyogApi = DoyogAPI.getInstance();
        // From here on, SDK events such as download progress and push notices arrive at the
        // callbacks at the end of this class.
        doyogApi.setSDKCallBak(this);
        handler = new UiHandler();
        String currWiFi = "";
        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        boolean wifiEnable = wifiManager.isWifiEnabled();
        if (wifiEnable) {
            // startScan only requests a scan; getScanResults returns whatever the last finished
            // scan found, so on a first visit the list can be old or empty.
            wifiManager.startScan();
            List<ScanResult> listScan = wifiManager.getScanResults();
            ArrayList<String> ssidList = new ArrayList<String>();
            for (ScanResult scanResult : listScan) {
                //过滤掉未知ssid
                if (!"<unknown ssid>".equals(scanResult.SSID.trim()) && !ssidList.contains(scanResult.SSID)) {
                    ssidList.add(scanResult.SSID);
                }
            }
            //获取当前连接的wifi
            WifiInfo info = wifiManager.getConnectionInfo();
            String wifiId = null;
            if (info != null) {
                // getSSID wraps a UTF-8 name in double quotes, so "\"Home\"" becomes "Home" and
                // matches the plain names from the scan.
                wifiId = info.getSSID().replace("\"", "");
            }
            //过滤掉unknown ssid
            if (wifiId != null && !"<unknown ssid>".equals(wifiId)) {
                currWiFi = wifiId;
                // Moving the current network to the front makes it the picker's first item. For
                // example, [Cafe, Home, Office] with Home connected becomes [Home, Cafe, Office].
                ssidList.remove(wifiId);//去掉重复wifi名称
                ssidList.add(0, wifiId);
            }

            // Only when WifiInfo gave no name. Any exception here, such as having no active
            // network, is swallowed and leaves currWiFi and the list as set above. The extra info
            // names the network only on Wi-Fi, in double quotes (on mobile data it is the APN); when
            // there is none, currWiFi becomes null, which the check before setText handles.
            if ("".equals(currWiFi)) {
                try {
                    //通过当前网络信息获取连接的wifi名称
                    ConnectivityManager ctm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = ctm.getActiveNetworkInfo();
                    String extraSsid = networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                            && networkInfo.getExtraInfo() != null ? networkInfo.getExtraInfo().replace("\"", "") : null;
                    currWiFi = extraSsid;
                    if (extraSsid != null && !ssidList.contains(extraSsid)) {
                        ssidList.add(0, extraSsid);
                    }
                } catch (Exception e) {
                }
            }

            // Copy the list into the array that the picker adapter and the confirm button index
            // into.
            ssidChoices = new String[ssidList.size()];
            ssidList.toArray(ssidChoices);
        } else {
            // With Wi-Fi off there is no list, and ssidChoices stays empty. Any other APIP value
            // shows no prompt.
            if(APIP == 2) {
                new com.quamera.ipc.widget.AlertDialog(this).builder()
                        .setMsg(getResources().getString(R.string.please_open_wifi))
                        .setNegativeButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        }).show();
            }
        }

        wifiNameText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //在onTouchListener中判断点击位置，在touch判断的位置中返回true，该区域就不会有输入法弹出
                boolean iconTapped = false;
                // Index 2 of the compound drawables is the right-hand one; without that icon,
                // every touch falls through to normal editing.
                Drawable drawable = wifiNameText.getCompoundDrawables()[2];
                if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // The tap counts only inside the icon's width, measured in from the right
                    // padding. For example, width 600, padding 20 and icon 48 give x > 532.
                    if (event.getX() > wifiNameText.getWidth() - wifiNameText.getPaddingRight() - drawable.getIntrinsicWidth()) {//判断坐标是否在drawableRight中
                        if (ssidChoices.length == 0) {
                            ToastMessage(R.string.scan_device_wifi_fail);
                        } else {
                            showWiFiPicker();
                        }
                        iconTapped = true;
                    }
                }
                // Returning false for any other touch lets the EditText handle it, so text can
                // still be typed by hand.
                return iconTapped;
            }
        });

        // currWiFi is null when the fallback found no Wi-Fi name, so the field is then left empty.
        if (currWiFi != null && !"".equals(currWiFi)) {
            wifiNameText.setText(currWiFi);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No return follows, so the checks below still run after finish has been called.
        if (Commend.exitApp) {
            finish();
        }

        // These values live in Commend and are not changed by this class; a completed connection
        // or a pending device Wi-Fi update closes this screen on return.
        if (Commend.connetWiFiSuccess) {
            finish();
        } else if (Commend.updateDeviceWiFi != null) {
            finish();
        } else {
            // Registering again on every resume makes SDK events reach this screen again when the
            // user comes back to it.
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
        // A newer instance may already have replaced the static reference, and it must stay set
        // when an older instance is destroyed after it.
        if (connWiFiInstance == this) {
            connWiFiInstance = null;
        }
    }

    /**
     * Turns the next-step tap into the launch of the following setup screen.
     */
    class UiHandler extends Handler {
        public UiHandler() {
            super();
        }

        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The extras carry the device ID and the name and password taken by the latest
                    // next-step tap.
                    Intent addIntent = new Intent();
                    addIntent.setClass(DeviceAddConnWiFiActivity.this, DeviceAddSetp2Activity.class);
                    addIntent.putExtra("deviceId", deviceId);
                    addIntent.putExtra("connectWiFiName", wifiname);
                    addIntent.putExtra("connectWiFiPwd", wifipwd);
                    startActivity(addIntent);
                    break;
                default:
                    break;
            }
        }
    }

    private void initTitleBar() {
        sept_title_bar = (TitleBarView) findViewById(R.id.conn_title_bar);
        sept_title_bar.setBgColor(Color.TRANSPARENT);
        sept_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
                View.GONE);
        sept_title_bar.setTitleText(R.string.title_connectwifi);
        sept_title_bar.setBtnLeftImage(R.drawable.back);
        sept_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(
                this));

        // From KitKat on, the status bar is made translucent, so content draws under it. The title
        // bar is moved down by the status bar's height to stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
            int mTop = ScreenUtil.getStatusBarHeight(getBaseContext());
            sept_title_bar.setTitleTopMaging(mTop);
        }
    }

    public void initView() {
        next_step = (RelativeLayout) findViewById(R.id.next_step);
        next_step.setOnClickListener(this);
        wifiNameText = (EditText) findViewById(R.id.wifiNameText);
        wifipasswordText = (EditText) findViewById(R.id.wifipasswordText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step:
                wifiname = wifiNameText.getText().toString();
                wifipwd = wifipasswordText.getText().toString();
                // A missing network name stops here; the password checks below never run without a
                // name.
                if (wifiname == null || "".equals(wifiname)) {
                    ToastMessage(R.string.empty_wifiname);
                    return;
                }
                // An empty password is allowed for open networks, but only after the user confirms
                // the dialog. Cancel does nothing and leaves the screen as it is.
                if (wifipwd == null || "".equals(wifipwd)) {
                    new com.quamera.ipc.widget.AlertDialog(this).builder()
                            .setTitle(getResources().getString(R.string.notice))
                            .setMsg(getResources().getString(R.string.confirmonpwd))
                            .setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handler.sendEmptyMessage(1);
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    // A non-empty password needs at least 8 characters, the WPA passphrase
                    // minimum. "abc1234" (7) is rejected and "abc12345" goes on; there is no upper
                    // limit.
                    if (wifipwd.length() < 8) {
                        ToastMessage(R.string.empty_wifipwdlength);
                        return;
                    }
                    handler.sendEmptyMessage(1);
                }
                break;
            case R.id.wifiNameText:
                if (ssidChoices.length == 0) {
                    ToastMessage(R.string.scan_device_wifi_fail);
                } else {
                    showWiFiPicker();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a full-width wheel dialog at the bottom of the screen over ssidChoices. Both callers
     * first check that ssidChoices is not empty.
     */
    private void showWiFiPicker() {
        final View view = LayoutInflater.from(this).inflate(
                R.layout.pop_menu, null);

        wheelView = (WheelView) view.findViewById(R.id.timeWheel);
        wheelView.setAdapter(new StrericWheelAdapter(ssidChoices));
        // Starts on item 0, which is the current network whenever onCreate found one.
        wheelView.setCurrentItem(0);// 初始化时显示的数据
        wheelView.setCyclic(false);// 不循环滚动
        wheelView.setInterpolator(new AnticipateOvershootInterpolator());// 设置滑动渐变效果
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
                    // getCurrentItem indexes the same ssidChoices array the adapter was built
                    // from, so the chosen name replaces the field's text.
                    wifiNameText.setText(ssidChoices[wheelView.getCurrentItem()]);
                }
            }
        });

        alertDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window attributes are changed, so the full-width,
        // bottom-anchored layout applies to a window that already exists.
        alertDialog.show();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Full display width with content height, pinned to the bottom edge, makes the picker a
        // bottom sheet.
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        Window window = alertDialog.getWindow();
        window.setAttributes(params);
        window.setContentView(view);
        window.setWindowAnimations(R.style.AnimBottom);
        alertDialog.getWindow().setContentView(view);
    }

    @Override
    public void RespDeviceItem(String devId, String devAlias) {
        // These status callbacks only log; they change nothing on this screen.
        Log.i("DoyogAPI", "RespDeviceItem---devId:" + devId + ",devAlias:" + devAlias);
    }

    @Override
    public void RespDeviceNetworkStatus(String devId, int status) {
        Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:" + devId + ",status:" + status);
    }

    @Override
    public void RespDeviceNotifyStatus(String devId, int switchIndex,
                                       int switchStatus) {
        Log.i("DoyogAPI", "RespDeviceNotifyStatus---");
    }

    @Override
    public void GetAudioStreamData(String devId, byte[] AudioData, int nLen) {

    }

    @Override
    public void GetVideoStreamData(String devId, byte[] VideoData, int nLen,
                                   int frameRate, int frameType, int nTimestamp) {

    }

    @Override
    public void RespCurrentDownloadFileBytes(String dev_id, String filename, int totalbytes, int sentbytes) {
        // A download counts as finished only when the bytes sent equal the total. For example,
        // 1024 of 1024 reports it to DownloadManager by file name and device.
        if (totalbytes == sentbytes) {
            DownloadManager.getInstance().downloadDone(filename, dev_id);
        }
    }

    @Override
    public void RespDevicePushNotify(String dev_id, int push_type, String push_msg) {
        // The device ID and message are handed to Utils.MessageNotify; push_type is not used.
        Utils.MessageNotify(this, dev_id, push_msg);
    }
}
