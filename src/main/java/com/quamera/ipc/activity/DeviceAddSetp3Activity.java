/*
 * Shows the reset step of device setup. It forwards the device and Wi-Fi extras it was given to
 * DeviceWiFiSettingActivity with APIP set to 2 when the reset button is tapped. onResume closes
 * the screen once Commend.connetWiFiSuccess is set, like the other setup steps.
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

public class DeviceAddSetp3Activity extends BaseActivity implements View.OnClickListener {

    private String deviceId;
    private TitleBarView sept_title_bar;
    private String connectWiFiName, connectWiFiPwd, devicePwd;
    private RelativeLayout resetBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_addsept3);
        initTitleBar();
        initView();
        deviceId = getIntent().getStringExtra("deviceId");
        devicePwd = getIntent().getStringExtra("devicePwd");
        connectWiFiName = getIntent().getStringExtra("connectWiFiName");
        connectWiFiPwd = getIntent().getStringExtra("connectWiFiPwd");
        // Logs the network name only, as a trace of which Wi-Fi this step carries forward.
        Log.i("DoyogAPI", "DeviceAddSetp3Activity wifiname:" + connectWiFiName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A successful connection closes this step when the user returns to it, so it is not left
        // on the back stack.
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
        sept_title_bar.setTitleText(R.string.title_resetdevice);
        sept_title_bar.setBtnLeftImage(R.drawable.back);
        sept_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(
                this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
            int mTop = ScreenUtil.getStatusBarHeight(getBaseContext());
            sept_title_bar.setTitleTopMaging(mTop);
        }
    }

    public void initView() {
        resetBtn = (RelativeLayout) findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resetBtn:
                // Sends the same extras as step 2's lignt_on path, so DeviceWiFiSettingActivity
                // gets identical input whichever route led there.
                Intent intent = new Intent(this, DeviceWiFiSettingActivity.class);
                intent.putExtra("APIP", 2);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("devicePwd", devicePwd);
                intent.putExtra("connectWiFiName", connectWiFiName);
                intent.putExtra("connectWiFiPwd", connectWiFiPwd);
                startActivity(intent);
                // Called right after startActivity so the slide animation replaces the default
                // transition.
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }
}
