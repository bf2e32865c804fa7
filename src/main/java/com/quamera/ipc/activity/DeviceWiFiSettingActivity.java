/*
 * Guides the user to join the camera's own Wi-Fi hotspot and then sends the router credentials to
 * the device. onCreate reads the router SSID, the password and the device id from the launching
 * intent. Tapping next_step sets toWiFiSetting and opens the system Wi-Fi settings. When the user
 * comes back, onResume checks the phone's current SSID and, on a matching prefix, starts
 * ConnectWiFi on a worker thread, which calls the SDK and then posts message 1. UiHandler receives
 * it on the main thread, closes the loading dialog and opens DeviceAddSetp5Activity.
 */
package com.quamera.ipc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.widget.AlertDialog;
import com.quamera.tgoov.R;

public class DeviceWiFiSettingActivity extends Activity implements View.OnClickListener {
    private TitleBarView sept_title_bar;
    private LoadingDialog LoadingDlg;
    private String connectWiFiName,connectWiFiPwd,deviceId;
    private UiHandler handler;
    private RelativeLayout next_step;
    /**
     * Set only by the next_step click and cleared on the first onResume after it, so the SSID
     * check runs once per trip to system settings rather than on every resume.
     */
    private boolean toWiFiSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       	SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_toconndevicewifi);
        initTitleBar();
        initView();
        // Created on the main thread, so the no-argument constructor binds UiHandler to the main
        // looper and handleMessage can touch views and start activities.
        handler = new UiHandler();
        LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
        // Any of these extras is null if the caller left it out; the values go unchanged to the
        // SDK and to the next screen.
        this.connectWiFiName = getIntent().getStringExtra("connectWiFiName");
        this.connectWiFiPwd = getIntent().getStringExtra("connectWiFiPwd");
        this.deviceId = getIntent().getStringExtra("deviceId");
        Log.i("DoyogAPI","DeviceWiFiSettingActivity wifiname:"+connectWiFiName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shared flags set by other screens end this screen when the app is exiting, when Wi-Fi
        // setup has already succeeded, or when updateDeviceWiFi holds a value.
        if(Commend.exitApp)
        {
            finish();
        }

        if(Commend.connetWiFiSuccess)
        {
            finish();
        }
        else if(Commend.updateDeviceWiFi != null)
        {
            finish();
        }
        if(toWiFiSetting)
        {
            toWiFiSetting = false;
            // getSSID returns a readable network name wrapped in double quotes, so the quotes are
            // stripped before the prefix check.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            String wifiId = null;
            if(info != null)
            {
                wifiId = info.getSSID().replace("\"","");
            }
            // Only an SSID that starts with TTCAM, C3 or HDQ counts as the device hotspot; any
            // other name, or no connection info, shows the connect_device_fail notice instead.
            if(wifiId !=null && (wifiId.startsWith("TTCAM") || wifiId.startsWith("C3") || wifiId.startsWith("HDQ")))
            {
                // The dialog stays up until UiHandler gets message 1; the SDK call runs on its own
                // thread so the main thread is not blocked.
                LoadingDlg.showDialog();
                new Thread(new ConnectWiFi()).start();
            }
            else
            {
                new AlertDialog(this).builder().setTitle(getResources().getString(R.string.notice)).setMsg(getResources().getString(R.string.connect_device_fail)).setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        }
    }

    /**
     * Sends the router SSID and password to the device through the SDK singleton; the integer
     * result is only logged, so the flow moves to the next screen whatever it returns.
     */
    class ConnectWiFi implements Runnable
    {
        @Override
        public void run()
        {
            int result = DoyogAPI.getInstance().DoyogLibSetRouterWIFIInfo(DeviceWiFiSettingActivity.this.deviceId,connectWiFiName,connectWiFiPwd);
            Log.i("DoyogAPI","DoyogLibSetRouterWIFIInfo deviceId:"+DeviceWiFiSettingActivity.this.deviceId+",wifiname:"+connectWiFiName+",result:"+result);
            try
            {
                // Waits one second after the SDK call before signalling the UI; an interrupt is
                // swallowed and the message is still sent.
                Thread.sleep(1000);
            }catch (Exception e){}
            DeviceWiFiSettingActivity.this.handler.sendEmptyMessage(1);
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
    }

    private void initTitleBar()
    {
        sept_title_bar = (TitleBarView) findViewById(R.id.conn_title_bar);
        sept_title_bar.setBgColor(Color.TRANSPARENT);
        sept_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        sept_title_bar.setTitleText(R.string.connect_device);

        sept_title_bar.setBtnLeftImage(R.drawable.back);
        sept_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
        // On KitKat and later the status bar becomes translucent and the layout extends under it,
        // so the title bar is pushed down by the status-bar height to stay visible.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
            sept_title_bar.setTitleTopMaging(statusBarHeight);
        }
    }

    public void initView()
    {
        next_step = (RelativeLayout)findViewById(R.id.next_step);
        next_step.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.next_step:
                // Records that the user left for the system Wi-Fi settings, so the next onResume
                // runs the SSID check.
                this.toWiFiSetting = true;
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);;
                break;
        }
    }

    class UiHandler extends Handler
    {
        public UiHandler() {
        }

        public UiHandler(Looper L) {
            super(L);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Message 1 is the only code this handler acts on.
                case 1:
                    LoadingDlg.closeDialog();
                    // Both modifyWiFi and modifyWiFiName carry the router SSID; this screen is not
                    // finished here, so it stays on the back stack behind step 5.
                    Intent nextIntent = new Intent(DeviceWiFiSettingActivity.this,DeviceAddSetp5Activity.class);
                    nextIntent.putExtra("deviceId",deviceId);
                    nextIntent.putExtra("modifyWiFi",connectWiFiName);
                    nextIntent.putExtra("modifyWiFiName",connectWiFiName);
                    startActivity(nextIntent);
                    break;
            }
        }
    }
}
