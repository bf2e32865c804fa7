/*
 * Lets the user pick between two setup paths after the Wi-Fi details are entered, and hands the
 * same device and Wi-Fi extras to the chosen screen. onCreate reads deviceId, devicePwd and the
 * name and password from the intent. onClick forwards them either to DeviceWiFiSettingActivity
 * with APIP set to 2 (lignt_on) or to DeviceAddSetp3Activity (lignt_off). onResume closes this
 * screen once Commend.connetWiFiSuccess is set.
 */
package com.quamera.ipc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

public class DeviceAddSetp2Activity extends BaseActivity implements View.OnClickListener {

    private String deviceId;
    private TitleBarView sept_title_bar;
    private String connectWiFiName, connectWiFiPwd;
    /**
     * Only passed through to the next screen; it is null when the starting intent carries no
     * "devicePwd" extra.
     */
    private String devicePwd;
    private RelativeLayout lignt_on;
    private RelativeLayout lignt_off;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_addsept2);
        initTitleBar();
        initView();
        deviceId = getIntent().getStringExtra("deviceId");
        devicePwd = getIntent().getStringExtra("devicePwd");
        connectWiFiName = getIntent().getStringExtra("connectWiFiName");
        connectWiFiPwd = getIntent().getStringExtra("connectWiFiPwd");
        // Only the network name is logged; the password is not.
        Log.i("DoyogAPI", "DeviceAddSetp2Activity wifiname:" + connectWiFiName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each setup screen makes this same check, so after a successful connection the screens
        // close one after another as the user returns through them.
        if (Commend.connetWiFiSuccess) {
            finish();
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

    private void initTitleBar() {
        sept_title_bar = (TitleBarView) findViewById(R.id.sept_title_bar);
        sept_title_bar.setBgColor(Color.TRANSPARENT);
        sept_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
                View.GONE);
        sept_title_bar.setTitleText(R.string.title_ready_conn);
        sept_title_bar.setBtnLeftImage(R.drawable.back);
        sept_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(
                this));

        // Same status-bar treatment as the other setup screens: translucent from KitKat on, with
        // the title pushed below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
            int mTop = ScreenUtil.getStatusBarHeight(getBaseContext());
            sept_title_bar.setTitleTopMaging(mTop);
        }
    }

    public void initView() {
        lignt_on = (RelativeLayout) findViewById(R.id.lignt_on);
        lignt_off = (RelativeLayout) findViewById(R.id.lignt_off);
        lignt_on.setOnClickListener(this);
        lignt_off.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lignt_on:
                Intent wifiSettingIntent = new Intent(this, DeviceWiFiSettingActivity.class);
                // This path goes straight to Wi-Fi setting with APIP 2, the same extras that step
                // 3's reset button sends.
                wifiSettingIntent.putExtra("APIP", 2);
                wifiSettingIntent.putExtra("deviceId", deviceId);
                wifiSettingIntent.putExtra("devicePwd", devicePwd);
                wifiSettingIntent.putExtra("connectWiFiName", connectWiFiName);
                wifiSettingIntent.putExtra("connectWiFiPwd", connectWiFiPwd);
                startActivity(wifiSettingIntent);
                // Must follow startActivity directly to replace the default transition with a
                // slide from the right.
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                break;
            case R.id.lignt_off:
                // This path inserts the reset screen first; it sends no APIP extra, and step 3
                // adds APIP when it moves on.
                Intent intent = new Intent(this, DeviceAddSetp3Activity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("devicePwd", devicePwd);
                intent.putExtra("connectWiFiName", connectWiFiName);
                intent.putExtra("connectWiFiPwd", connectWiFiPwd);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                break;

            default:
                break;
        }
    }
}
