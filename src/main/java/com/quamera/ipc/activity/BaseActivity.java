package com.quamera.ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.Utils;
import com.quamera.tgoov.R;

import java.util.ArrayList;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registration lets closeAllActivitys reach this activity during rerouting.
        SysApplication.getInstance().addActivity(this);
    }



    @Override
    protected void onResume() {
        super.onResume();

        /*判断是否是从后台进入*/
        if (Utils.isBackRunning) {
            Log.i("BaseActivity", "");
            int mode = DoyogAPI.getInstance().DoyogLibGetSystemNetworkMode();
            // 1: AP 模式, 2: STA 模式
            int curmode = 1;
            // One SDK return value maps to mode 1 and two others map to mode 2. Any other value
            // keeps the default of 1.
            if (mode == -268374014) {
                curmode = 1;

            } else if (mode == -268374013 || mode == -268374012) {
                curmode = 2;

            }
            Log.i("BaseActivity", "" +
                    ((Utils.CUR_MODE == 1) ? "" : "")
                    + "" + ((curmode == 1) ? "" : ""));
            if (curmode != Utils.CUR_MODE) {
                Log.i("BaseActivity", "changeMode: TO " + ((curmode == 1) ? "" : ""));
                // The SDK fills a fixed array of 50 slots, and slots it does not fill stay null.
                DoyogAPI.DevicePerItem devItem[] = new DoyogAPI.DevicePerItem[50];
                DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(devItem);
                /*查找有没有在连接的设备*/
                if (curmode == 1) {
                    // The first device that reports link status 1 wins, and the loop breaks after
                    // opening its player.
                    for (int i = 0; i < devItem.length; i++) {
                        DoyogAPI.DevicePerItem const_search_result_item = devItem[i];
                        // Any exception for a slot, including a null slot, is swallowed and the
                        // scan moves on to the next one.
                        try {
                            if (DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed(const_search_result_item.deviceId) == 1) {
                                // This flag is set only on this path, a mode change into AP. The
                                // same-mode path below does not set it.
                                Commend.ipToAp = true;
                                Log.i("BaseActivity", "" + const_search_result_item.deviceId);
                                Intent loIntent = new Intent(BaseActivity.this, PlayerAPActivity.class);
                                loIntent.putExtra("deviceId", const_search_result_item.deviceId);
                                loIntent.putExtra("deviceType", 1);
                                loIntent.putExtra("deviceAlias", const_search_result_item.deviceAlias == null ? "" : const_search_result_item.deviceAlias);
                                startActivity(loIntent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                // Here the player is started before closeAllActivitys runs. The
                                // same-mode branch does these in the reverse order.
                                SysApplication.getInstance().closeAllActivitys();
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // For STA mode, the alias and id of each filled slot are copied into
                    // DeviceInfo objects. MainActivity receives them as "deviceList" together with
                    // notifyStatus "0".
                    ArrayList<DeviceInfo> deviceItems = new ArrayList<DeviceInfo>();
                    for (int i = 0; i < devItem.length; i++) {
                        if (devItem[i] != null) {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.setDeviceAlias(devItem[i].deviceAlias);
                            deviceInfo.setDeviceId(devItem[i].deviceId);
                            deviceItems.add(deviceInfo);
                        }
                    }

                    Intent mainIntent = new Intent(BaseActivity.this, MainActivity.class);
                    mainIntent.putExtra("deviceList", deviceItems);
                    mainIntent.putExtra("notifyStatus", "0");
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    SysApplication.getInstance().closeAllActivitys();
                }
                // Storing the new mode means the next resume compares against it and does not
                // reroute again.
                Utils.CUR_MODE = curmode;
            } else {
                Log.i("BaseActivity", "" +
                        ((curmode == 1) ? "" : ""));
                // When the mode is unchanged, only AP mode acts; STA mode does nothing.
                if (curmode == 1) {
                    DoyogAPI.DevicePerItem devItem[] = new DoyogAPI.DevicePerItem[50];
                    DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(devItem);
                        /*查找有没有在连接的设备*/
                    for (int i = 0; i < devItem.length; i++) {
                        DoyogAPI.DevicePerItem const_search_result_item = devItem[i];
                        try {
                            if (DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed(const_search_result_item.deviceId) == 1) {
                                // The player is reopened only when the linked device differs from
                                // PlayerAPActivity.currDevId. If it is the same device, the scan
                                // just stops.
                                if (!PlayerAPActivity.currDevId.equals(const_search_result_item.deviceId)) {
                                    SysApplication.getInstance().closeAllActivitys();
                                    Log.i("BaseActivity", "" + const_search_result_item.deviceId);
                                    Intent loIntent = new Intent(BaseActivity.this, PlayerAPActivity.class);
                                    loIntent.putExtra("deviceId", const_search_result_item.deviceId);
                                    loIntent.putExtra("deviceType", 1);
                                    loIntent.putExtra("deviceAlias", const_search_result_item.deviceAlias == null ? "" : const_search_result_item.deviceAlias);
                                    startActivity(loIntent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }
        Utils.isBackRunning = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Switching between this app's own activities does not set the flag; only leaving the app
        // does.
        if (!Utils.isAppOnForeground(this)) {
            Utils.isBackRunning = true;
        }
    }

    /****
     **监听键盘返回键
     ****/
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity with the reverse slide animation, then still returns the
        // result of the superclass handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void ToastMessage(int id) {
        Toast.makeText(getApplicationContext(),
                getApplicationContext().getResources().getString(id),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The resource string and the value are joined with a colon. For example, the text "Saved"
     * with the value "3" shows "Saved:3".
     */
    public void ToastMessage(int id, String value) {
        Toast.makeText(getApplicationContext(),
                getApplicationContext().getResources().getString(id) + ":"
                        + value, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives the same finish and animation as the back key, for callers that close the activity
     * from code.
     */
    public void activityfinish() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

}
