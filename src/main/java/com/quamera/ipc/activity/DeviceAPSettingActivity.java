/*
 * Shows one device's settings: the work-light switch, the firmware version and the SD card free
 * space, for the id passed in the "deviceId" intent extra. onCreate registers the activity as the
 * SDK callback, shows the loading dialog and starts GetSettingInfoThread. That thread queries the
 * device off the UI thread, fills the shared fields curSettingValue, deviceVersion, sdcardStatus,
 * totalR and freeR, then posts message 1 or 2 to UiHandler, which updates the views on the main
 * thread. SD card notifications from the SDK update the same fields and post message 4.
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

import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.view.UISwitchButton;
import com.quamera.tgoov.R;

public class DeviceAPSettingActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack, View.OnClickListener {

	private TitleBarView setting_title_bar;
	private RelativeLayout device_sdcard_layout;
	private UISwitchButton worklightSwitch;
	private TextView device_version_text;
	private String deviceVersion = "";
	private TextView device_sdcard_text;

	private UiHandler handler;
	private String deviceId;
	private DoyogAPI doyogApi;
	private int apiResult;// 函数调用是否成功
	private CurSettingValue curSettingValue;

	private LoadingDialog LoadingDlg;// 加载对话框

	/**
	 * Starts true so the first switch change event, raised when UiHandler applies the queried
	 * state, is ignored instead of being sent back to the device.
	 */
	private boolean initCheck = true;
	
	private Long totalR = 0L;// 总空间
	private Long freeR = 0L;// 可用空间
	/**
	 * Starts at 1, so the SD card row can be opened before the query returns; any value other than
	 * 0 or 1 shows sdcard_status2.
	 */
	private int sdcardStatus = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceap_setting);

		Intent intent = getIntent();
		deviceId = intent.getStringExtra("deviceId");
		doyogApi = DoyogAPI.getInstance();
		// Registered before the query thread starts so notifications that arrive during loading
		// reach this activity.
		doyogApi.setSDKCallBak(this);
		initView();

		handler = new UiHandler();
		curSettingValue = new CurSettingValue();
		
		//获取设备信息
		LoadingDlg.showDialog();
		new Thread(new GetSettingInfoThread()).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// setSDKCallBak keeps one callback on the shared instance, so it is set again in case
		// another screen replaced it while this one was hidden.
		doyogApi.setSDKCallBak(this);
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
		// The callback is cleared only while it still points at this activity, so a screen that
		// registered later keeps its events.
		if (doyogApi.mSelf == this)
			doyogApi.setSDKCallBak(null);
	}

	private void initTitleBar(){
		setting_title_bar = (TitleBarView) findViewById(R.id.setting_title_bar);
		setting_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		setting_title_bar.setTitleText(R.string.title_device_setting);
		setting_title_bar.setBtnLeftImage(R.drawable.back);
		setting_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
			
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
            // 创建状态栏的管理实例  
            Window window = getWindow();
            // 透明状态栏  
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
            // The status bar is translucent, so the title bar is pushed down by its height to stay
            // uncovered.
            int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
            setting_title_bar.setTitleTopMaging(statusBarHeight);

        }

	}

	public void initView() {
		initTitleBar();
		LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);

		device_sdcard_layout = (RelativeLayout) findViewById(R.id.device_sdcard_layout);
		device_sdcard_layout.setOnClickListener(this);

		worklightSwitch = (UISwitchButton) findViewById(R.id.switch_worklignt);
		worklightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (initCheck) {
					initCheck = false;
				} else {
					if (isChecked) {
						// Passes 1 to switch the light on and 0 to switch it off; the result is
						// only logged.
						int ret = doyogApi.DoyogLibSetWorkLight(1, deviceId);
						Log.i("DoyogAPI", "\ufffd\ufffd\ufffd\ufffd\u05b8\u02be\ufffd\ufffd:" + (ret == 1 ? "" : ""));
					} else {
						int ret = doyogApi.DoyogLibSetWorkLight(0, deviceId);
						Log.i("DoyogAPI", "" + (ret == 1 ? "" : ""));
					}
				}
			}
		});

		device_version_text = (TextView) findViewById(R.id.device_version_text);
		device_sdcard_text = (TextView) findViewById(R.id.device_sdcard_text);
	}

	@Override
	public void onClick(View v) {
		Intent intend;
		switch (v.getId()) {
		case R.id.device_sdcard_layout:
			// Opens the SD card screen only when the card status is 1; totalR and freeR go as Long
			// extras and stay 0 until a query parses them.
			if(sdcardStatus == 1){
				intend = new Intent(DeviceAPSettingActivity.this, DeviceSDcardActivity.class);
				intend.putExtra("deviceId", deviceId);
				intend.putExtra("totalR", totalR);
				intend.putExtra("freeR", freeR);
				startActivity(intend);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			break;
		}
	}
	
	//设备列表项
	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		Log.i("DoyogAPI", "RespDeviceItem---devId:"+devId+",devAlias:"+devAlias);
	}

	//设备上线离线
	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {
		Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:"+devId+",status:"+status);
	}

	//设备sd卡拔出插入状态
	@Override
	public void RespDeviceNotifyStatus(String devId, int name, int status) {
		Log.i("DoyogAPI", "RespDeviceNotifyStatus---devId:"+devId+",name:"+name+",status:"+status);
		// Only name 1 is handled. Status -1 or 0 refreshes the label at once through message 4,
		// while status 1 first reads the card sizes on a new thread, which then posts message 4.
		if(name == 1){
			if(status == -1||status == 0){
				sdcardStatus = status;
				handler.sendEmptyMessage(4);
			}else if(status == 1){
				sdcardStatus = status;
				new Thread(new GetSDCardInfoThread()).start();
			}
		}
	}

	@Override
	public void GetAudioStreamData(String devId, byte[] data, int length) {
		Log.i("DoyogAPI", "GetAudioStreamData---");
	}

	@Override
	public void GetVideoStreamData(String devId, byte[] data, int length, int size_type, int data_type, int timestamp) {
	}

	//设备文件下载接口
	@Override
	public void RespCurrentDownloadFileBytes(String devId, String filename, int totalbytes, int sentbytes) {
		Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---");
		// A download counts as finished when sent bytes equal total bytes, e.g. 5000 of 5000 calls
		// downloadDone.
		if(totalbytes == sentbytes){
			DownloadManager.getInstance().downloadDone(filename, devId);
		}
	}

	//设备推送消息
	@Override
	public void RespDevicePushNotify(String devId, int type, String text) {
		Utils.MessageNotify(this, devId, text);
	}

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
				LoadingDlg.closeDialog();
				// A WorkLight_OnOff of 1 checks the switch; any other value unchecks it.
				if (curSettingValue.WorkLight_OnOff == 1) {
					worklightSwitch.setChecked(true);
				} else {
					worklightSwitch.setChecked(false);
				}
				// Also cleared here because a CompoundButton fires no change event when setChecked
				// leaves the state unchanged, which would leave initCheck true and swallow the
				// user's first toggle.
				initCheck = false;
				
				device_version_text.setText(deviceVersion);
				
				if(sdcardStatus == 0){
					device_sdcard_text.setText(R.string.sdcard_status0);
				}else if(sdcardStatus == 1){
					// Integer division by 1024 twice, e.g. a freeR of 5368709120 shows 5120.
					device_sdcard_text.setText(freeR/1024/1024+"");
				}else{
					device_sdcard_text.setText(R.string.sdcard_status2);
				}
				
				break;

			// The settings query failed: the switch keeps its layout state, and initCheck is
			// cleared so later toggles still reach the device.
			case 2:
				LoadingDlg.closeDialog();
				initCheck = false;
				break;
				
				//格式化SD卡
			case 3:
				LoadingDlg.closeDialog();
				// arg1 holds the format call's return value; 1 means success.
				if(msg.arg1 == 1){
					//格式化成功
					ToastMessage(R.string.sccard_format_success);
				}else{
					//格式化失败
					ToastMessage(R.string.sccard_format_fail);
				}
				break;
				
			case 4:
				LoadingDlg.closeDialog();
				if(sdcardStatus == 0){
					device_sdcard_text.setText(R.string.sdcard_status0);
				}else if(sdcardStatus == 1){
					device_sdcard_text.setText(freeR/1024/1024+"");
				}else{
					device_sdcard_text.setText(R.string.sdcard_status2);
				}
				break;
			default:
				break;
			}

		}

	}

	/* 获取设置信息 */
	class GetSettingInfoThread implements Runnable {

		@Override
		public void run() {
			// Fills curSettingValue in place; the version, disk status and space queries run only
			// when this returns 1.
			apiResult = doyogApi.DoyogLibQueryCurrentSetting(curSettingValue, deviceId);
			Log.i("DoyogAPI", "" + (apiResult == 1 ? "" : ""));
			if (apiResult == 1) {
				//获取设备固件版本信息
				deviceVersion = doyogApi.DoyogLibGetDeviceVersion(deviceId);
				Log.i("DoyogAPI", deviceVersion+"");
				
				//获取设备sd卡状态信息
				sdcardStatus = doyogApi.DoyogLibGetDeviceDiskStatus(deviceId);
				Log.i("DoyogAPI",sdcardStatus+"");
				
				// Expects comma-separated key=value pairs, e.g. "total=1000,free=400" sets totalR
				// to 1000 and freeR to 400. Other keys are ignored. A pair without "=" or with a
				// non-numeric value throws inside the try and is skipped, so the field keeps its
				// earlier value.
				String sdStr = doyogApi.DoyogLibGetCardFreeSpaceS(deviceId);
				if(!"".equals(sdStr)){
					String[] strs = sdStr.split(",");
					for (String str : strs) {
						if(!"".equals(str)){
							String[] keyValue = str.split("=");
							try{
								if("total".equals(keyValue[0])){
									totalR = Long.valueOf(keyValue[1]);
								}else if("free".equals(keyValue[0])){
									freeR = Long.valueOf(keyValue[1]);
								}
							}catch(Exception e){
							}
						}
					}
				}
				Log.i("DoyogAPI", sdStr + ""+String.valueOf(totalR)+",\u02a3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+String.valueOf(freeR));
				
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}

	}
	
	//获取SD卡信息
	class GetSDCardInfoThread implements Runnable {

		@Override
		public void run() {
			// Parses the same way as GetSettingInfoThread but does not check the settings result,
			// and always posts message 4, even when the string is empty.
			String sdStr = doyogApi.DoyogLibGetCardFreeSpaceS(deviceId);
			if(!"".equals(sdStr)){
				String[] strs = sdStr.split(",");
				for (String str : strs) {
					if(!"".equals(str)){
						String[] keyValue = str.split("=");
						try{
							if("total".equals(keyValue[0])){
								totalR = Long.valueOf(keyValue[1]);
							}else if("free".equals(keyValue[0])){
								freeR = Long.valueOf(keyValue[1]);
							}
						}catch(Exception e){
						}
					}
				}
			}
			Log.i("DoyogAPI", sdStr + ""+String.valueOf(totalR)+",\u02a3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+String.valueOf(freeR));
			handler.sendEmptyMessage(4);
		}

	}
	//格式化SD卡
	class FormatSDcardThread extends Thread{

		@Override
		public void run() {
			
			// On success, polls the disk status once a second until it reads 1, stopping after at
			// most 11 polls.
			int ret = doyogApi.DoyogLibFormatCard(deviceId);
			if(ret == 1){
				int sdStatus;
				int i = 0;
				do{
					++i;
					try {
						Thread.sleep(1*1000);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sdStatus = doyogApi.DoyogLibGetDeviceDiskStatus(deviceId);
				}while ((sdStatus != 1) && (i != 11));
			}
			
			Message msg =new Message(); 
			msg.what = 3;
			// The format call's return value travels in arg1, so message 3 reports the format
			// result itself, not the last polled status.
			msg.arg1 = ret;
			handler.sendMessage(msg);
		}
		
	}

	
}
