/*
 * Runs the main two-tab screen: a device list tab and a "my" tab, both backed by one shared device
 * list that SDK callbacks and worker threads update. Blocking SDK calls run on worker threads,
 * which post numbered messages to UiHandler. The handler changes deviceItems on the main thread
 * and asks the device fragment to redraw. Static fields in Commend carry results from other
 * screens, such as added or renamed devices and a finished Wi-Fi connect, and onResume applies
 * them once. The SDK callback is set in onResume and cleared in onPause. Unless the switch-to-AP
 * flag is set, teardown logs off the SDK and ends the process.
 */
package com.quamera.ipc.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.DoyogAPI.DevicePerItem;
import com.velrenor.sdk.DoyogAPI.DoyogSDKCallBack;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.service.DemoIntentService;
import com.quamera.ipc.service.DemoPushService;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.WIFIUtil;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.widget.AlertDialog;
import com.quamera.ipc.widget.AlertEditDialog;
import com.quamera.tgoov.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends FragmentActivity implements OnClickListener,DoyogSDKCallBack{
	private RelativeLayout menu_device_layout,menu_my_layout;
	private ImageView menu_my_image,menu_device_image;
	private TextView menu_my_text,menu_device_text;
	FragmentManager fManager;
	private FragmentDevice fgDevice;
	private FragmentMy fgMy;
	private boolean isExit = false;
	/**
	 * Holds the tab index last passed to selectContentFragment: 1 for devices, 2 for "my".
	 */
	private int currFragmentIndex;
	/**
	 * Only the main thread adds or removes entries. Worker threads iterate over copies, though
	 * checkDeviceOnline still flips the online flag on the shared DeviceInfo objects.
	 */
	private ArrayList<DeviceInfo> deviceItems;
	/**
	 * The settings screen returns these result codes, and onActivityResult reads them under
	 * SETTING_CODE.
	 */
	public static final int DEVICE_UNBIND_RESULT = 10001;
	public static final int DEVICE_ADD_RESULT = 10002;
	public static final int DEVICE_RESTART_RESULT = 10003;
	public static final int SETTING_CODE = 1001;
	private String From;
	private LoadingDialog LoadingDlg;
	private DoyogAPI doyogAPI;
	private UiHandler mainHandler;
	private int netStatus = 0;
	/**
	 * Starts false and becomes true the first time a device reports online or message 8 arrives.
	 * From then on the title progress stays hidden and later 8 messages do nothing.
	 */
	private boolean deviceLoading = false;
	/**
	 * Static and overwritten on every onCreate; it is null if the launching intent lacks the
	 * extra. It is handed to FragmentMy.init.
	 */
	public static String notifyStatus = "0";
	/**
	 * Makes the first onResume after onCreate skip the background online check; every later resume
	 * runs it.
	 */
	private boolean isFirst = true;
	/**
	 * Static stop signal polled by timeCountThread so it can end its wait early.
	 */
	public static boolean isStop = false;
	/**
	 * True from onStop until the next onResume; RespDeviceNetworkStatus drops events while it is
	 * set.
	 */
	private boolean leavActivity = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isFirst = true;
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mainHandler = new UiHandler();
		initViews();
		fManager = getSupportFragmentManager();
		// The list may arrive from the launching screen; a missing extra becomes an empty list, so
		// later loops never see null.
		deviceItems = (ArrayList<DeviceInfo>) getIntent().getSerializableExtra("deviceList");
		if(deviceItems == null){
			deviceItems = new ArrayList<DeviceInfo>();
		}
		netStatus = getIntent().getIntExtra("netStatus", 0);
		notifyStatus = getIntent().getStringExtra("notifyStatus");
		doyogAPI = DoyogAPI.getInstance();
		// Opening the device tab creates fgDevice and gives it the same list object and handler,
		// so later changes to deviceItems show after a notify call.
		selectContentFragment(1);
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		// Fallback: if no device reports online within 8 s, message 8 hides the loading progress
		// anyway. Case 1 removes this pending message when a device comes online first.
		mainHandler.sendEmptyMessageDelayed(8, 8000);
		// Registers with the application so closeAllActivitys, called from checkCurMode, can
		// finish this screen too.
		SysApplication.getInstance().addActivity(MainActivity.this);
		PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
		// Starts a Wi-Fi scan early so that scan results can be read later (checkHDQdevice reads
		// them via WIFIUtil.getScanResult).
		WIFIUtil.SCAN(this);
	}
	
	@Override
	protected void onResume() {
		leavActivity = false;
		super.onResume();
		// Paired with the null set in onPause, so SDK events reach this class only while it is in
		// front.
		doyogAPI.setSDKCallBak(this);
		checkCurMode();
		// The flag is consumed once; message 2 then asks the SDK to refresh the device list on a
		// worker thread.
		if(Commend.connetWiFiSuccess){
			Commend.connetWiFiSuccess = false;
			mainHandler.sendEmptyMessage(2);
		}
		// Applies a device added elsewhere, deduplicated by id. A connected device goes to the
		// front marked online; otherwise it is appended at the end. For example, with [A, B],
		// adding connected C gives [C, A, B], and adding offline C gives [A, B, C].
		if(Commend.addDeviceId != null){
			boolean isExistDevice = false;
			for (DeviceInfo de : deviceItems) {
		        if (Commend.addDeviceId.equals(de.getDeviceId())) {
		        	isExistDevice = true;
		        	break;
		        }
			}
			if(!isExistDevice){
				DeviceInfo info = new DeviceInfo();
				info.setDeviceId(Commend.addDeviceId);
				info.setDeviceAlias(Commend.addDeviceAlias);
		        if(Commend.addDeviceConnect == true){
		        	info.setOnLine(true);
					deviceItems.add(0, info);
		        }else{
		        	deviceItems.add(info);
		        }
		        if(fgDevice != null){
					fgDevice.notifyDeviceItemOnline(deviceItems);
				}
			}
			// Resets the hand-off fields so the same add is not applied again on the next resume.
			Commend.addDeviceId = null;
			Commend.addDeviceAlias = null;
			Commend.addDeviceConnect = false;
		}
		// renameDevice maps device id to new alias; matching entries take the alias, ids not in
		// the list are ignored, and the map is emptied.
		if(Commend.renameDevice.size() > 0){
			Iterator<DeviceInfo> iterator = deviceItems.iterator();
			while (iterator.hasNext()) {
				DeviceInfo info = iterator.next();
				if(Commend.renameDevice.get(info.getDeviceId()) != null){
					info.setDeviceAlias(Commend.renameDevice.get(info.getDeviceId()));
				}
			}
			Commend.renameDevice.clear();
		}
		// Loads saved thumbnails in the background; when done it posts message 3 to redraw.
		new Thread(new getDevicePreBitmap()).start();
		// Rebuilds the shared id set so that it mirrors the ids now in deviceItems.
		Commend.extistDeviceId.clear();
		for (DeviceInfo info : deviceItems) {
			Commend.extistDeviceId.add(info.getDeviceId());
		}
		if(isFirst){
			isFirst = false;
		}else{
			new Thread(new checkDeviceOnline()).start();
		}
	}

	@Override
	protected void onPause() {
		doyogAPI.setSDKCallBak(null);
		Log.i("DoyogAPI", "MainActivity：onPause()");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("DoyogAPI", "MainActivity：onStop()");
		super.onStop();
		// Marks the screen as left, so network-status callbacks are ignored until resume.
		leavActivity = true;
		// Replaces any delayed 8 with an immediate one, so loading ends now rather than after the
		// 8 s timer.
		mainHandler.removeMessages(8);
		mainHandler.sendEmptyMessage(8);
		// When the app has gone to the background, checkCurMode re-reads the network mode on the
		// next resume.
		boolean isAppRunning = Utils.isAppOnForeground(MainActivity.this);
		if(!isAppRunning){
			Utils.isBackRunning = true;
		}
		
	}

	@Override
	protected void onDestroy() {
		
		
		// ipToAp is set by checkCurMode just before closeAllActivitys when it jumps to the AP
		// player. In that case only the flag is cleared and the SDK session stays up. Otherwise
		// the same teardown as message 7 runs: stop decoding, log off, cancel notification 2541
		// and end the process.
		if(Commend.ipToAp == true){
			Commend.ipToAp = false;
		}else{
			Commend.exitApp = true;
			LoadingDlg.showDialog();
			int apiResult = -1;
			apiResult = doyogAPI.DoyogLibStopDecVideo();
			Log.i("DoyogAPI",
					"关闭视频 解码 result：" + ((apiResult == 1) ? "成功" : "失败"));
			apiResult = doyogAPI.DoyogLibUserLogoffServer();
			Log.i("DoyogAPI", "注销用户登录 result："
					+ ((apiResult == 1) ? "成功" : "失败"));
			LoadingDlg.closeDialog();
			NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);   
			nm.cancel(2541);
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
		Log.i("DoyogAPI", "MainActivity onDestroy...");
		
	}
	
	/**
	 * Does work only right after a return from the background, then clears the flag so the check
	 * runs once per return. If the SDK network mode has changed and the new mode is 1, it scans up
	 * to 50 device slots. For the first slot that reports a link result of 1, it opens the AP
	 * player and closes every activity.
	 */
	public void checkCurMode() {
		 
		// 判断当前系统是怎么连接到设备的
		if (Utils.isBackRunning) {
			Log.i("BaseActivity", "由后台切换到前台");
			int mode = DoyogAPI.getInstance()
					.DoyogLibGetSystemNetworkMode();
			int curmode = 1;
			// Only these SDK values are mapped; any other value keeps the default of 1. The log
			// shows 1 as "AP" and 2 as "IP".
			if (mode == -268374014) {
				curmode = 1;
			} else if (mode == -268374013 || mode == -268374012) {
				curmode = 2;
			}
			Log.i("BaseActivity", "模式 mode:" + (Utils.CUR_MODE == 1 ? "AP" : "IP")
					+ " TO " + (curmode == 1 ? "AP" : "IP"));
			if (curmode != Utils.CUR_MODE) { 
				// The SDK fills a 50-slot array. An exception for any slot, including slots it
				// left unset, is swallowed and the scan moves on.
				DevicePerItem devItems[] = new DevicePerItem[50];
				DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(devItems);
				if (curmode == 1) {
					for(int i=0;i<devItems.length;i++){
						DevicePerItem dev = devItems[i];
						try {
							int checResult = DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed(dev.deviceId);
							Log.i("BaseActivity", "AP模式 :"+dev.deviceId+"---"+checResult);
							if(checResult == 1){
								// Set before closeAllActivitys so this activity's onDestroy skips
								// the logoff and process exit.
								Commend.ipToAp = true;
								Intent loIntent = new Intent(MainActivity.this,PlayerAPActivity.class);
								loIntent.putExtra("deviceId", dev.deviceId);
								loIntent.putExtra("deviceType", 1);
								loIntent.putExtra("deviceAlias",dev.deviceAlias == null ? "" : dev.deviceAlias);
								MainActivity.this.startActivity(loIntent);
								MainActivity.this
										.overridePendingTransition(
												R.anim.slide_in_right,
												R.anim.slide_out_left);
								SysApplication.getInstance().closeAllActivitys();
								break;
							}
						} catch (Exception e) {
						}
					}
				}
				// The stored mode is updated whether or not a linked device was found.
				Utils.CUR_MODE = curmode;
			}
		}
		Utils.isBackRunning = false;
	}
	
	public void initViews()
	{
		menu_device_layout = (RelativeLayout) findViewById(R.id.menu_device_layout);
		menu_my_layout = (RelativeLayout) findViewById(R.id.menu_my_layout);
		menu_device_image = (ImageView) findViewById(R.id.menu_device_image);
		menu_my_image = (ImageView) findViewById(R.id.menu_my_image);
		menu_device_text = (TextView) findViewById(R.id.menu_device_text);
		menu_my_text = (TextView) findViewById(R.id.menu_my_text);
		// Both tab layouts route to onClick, which maps the view id to a tab index.
		menu_device_layout.setOnClickListener(this);
		menu_my_layout.setOnClickListener(this);
		// LoadingDlg is created here; onDestroy and several handler cases use it, so initViews
		// must run before them.
		LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SETTING_CODE:
            // Expects data to carry "unbind_deviceId". Every entry with that id is removed, and
            // the break skips the restart branch.
            if(resultCode == DEVICE_UNBIND_RESULT){
            	String unbind_deviceid = data.getExtras().getString("unbind_deviceId");
            	Iterator<DeviceInfo> it = deviceItems.iterator();
            	while (it.hasNext()) {
            		DeviceInfo info = it.next();
            		if(unbind_deviceid.equals(info.getDeviceId())){
            			it.remove();
            		}
            	}
            	if(fgDevice != null){
            		fgDevice.notifyDeviceItemOnline(deviceItems);
            	}
            	break;
            }
            
			// A restarted device stays in the list but is marked offline until a status callback
			// or online check marks it online again.
			if(resultCode == DEVICE_RESTART_RESULT){
				String restart_deviceid = data.getExtras().getString("restart_deviceId");
            	Iterator<DeviceInfo> it = deviceItems.iterator();
            	while (it.hasNext()) {
            		DeviceInfo info = it.next();
            		if(restart_deviceid.equals(info.getDeviceId())){
            			info.setOnLine(false);
            		}
            	}
            	if(fgDevice != null){
            		fgDevice.notifyDeviceItemOnline(deviceItems);
            	}
        	}
         default:
            break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back sends the user to the home screen instead of finishing, so this activity and the
		// SDK session stay alive. Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			flag = true;
		} else {
			flag= super.onKeyDown(keyCode, event);
		}
		return flag;	
	}
	//点击某一个按钮
	public void selectContentFragment(int index) {
		// Index 1 shows the device tab and index 2 the "my" tab; any other index only greys both
		// tabs and hides both fragments.
		currFragmentIndex = index;
		FragmentTransaction transaction = fManager.beginTransaction();
		// Both tabs are reset and both fragments hidden first, so exactly the chosen one ends up
		// highlighted and visible.
		clearChioce();
		hideFragments(transaction);
		
		switch (index) {
		case 1:
			menu_device_image.setImageResource(R.mipmap.tab_she_pressed);
			menu_device_text.setTextColor(getResources().getColor(R.color.text_blue_color));
			if (fgDevice == null) {
				fgDevice = new FragmentDevice();
				// Each fragment is created once and reused; init runs on every switch so it always
				// holds the current list and handler.
				fgDevice.init(deviceItems,mainHandler);
				transaction.add(R.id.content, fgDevice);
			} else {
				fgDevice.init(deviceItems,mainHandler);
				transaction.show(fgDevice);
			}
			break;
		case 2:
			menu_my_image.setImageResource(R.mipmap.tab_mine_pressed);
			menu_my_text.setTextColor(getResources().getColor(R.color.text_blue_color));
			if (fgMy == null) {
				fgMy = new FragmentMy();
				fgMy.init(mainHandler,notifyStatus);
				transaction.add(R.id.content, fgMy);
			} else {
				fgMy.init(mainHandler,notifyStatus);
				transaction.show(fgMy);
			}
			break;
		}
		// Exceptions from commit are swallowed, so the tab highlight above can change even when
		// the fragment switch is not applied.
		try {
			transaction.commit();
		}catch(Exception e){
		
		}
	}

	// 初始化图片按钮状态
	public void clearChioce() {
		menu_device_image.setImageResource(R.mipmap.tab_she_def);
		menu_my_image.setImageResource(R.mipmap.tab_mine_def);
		menu_device_text.setTextColor(getResources().getColor(R.color.text_grey_color));
		menu_my_text.setTextColor(getResources().getColor(R.color.text_grey_color));
	}

	// 隐藏所有fragment
	private void hideFragments(FragmentTransaction transaction) {
		if (fgDevice != null) {
			transaction.hide(fgDevice);
		}
		if (fgMy != null) {
			transaction.hide(fgMy);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_device_layout:
			selectContentFragment(1);
			break;
		case R.id.menu_my_layout:
			selectContentFragment(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Confirming opens the system airplane-mode settings and finishes this screen.
	 */
	public void showNetErrorDialog(){
		new AlertDialog(this)
		.builder()
		.setMsg(getResources().getString(R.string.network_error))
		.setNegativeButton(getResources().getString(R.string.confirm), new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				MainActivity.this.startActivity(intent);
				MainActivity.this.finish();
			}
		}).show();
	}

	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		Log.i("DoyogAPI", "RespDeviceItem---devId:" + devId + ",devAlias:" + devAlias);
	
	}

	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {
		// Status events are dropped between onStop and onResume.
		if(leavActivity){
			return;
		}
		Log.i("DoyogAPI", "RespDeviceNetworkStatus--Main-devId:" + devId + ",status:" + status);
		// Status 1 posts message 1 to mark the device online. Any other status posts message 8
		// when the id is "NONE", which ends loading.
		if(status == 1){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("devId", devId);
			msg.setData(bundle);
			msg.what = 1;
			mainHandler.sendMessage(msg);
		}else{
			if("NONE".equals(devId)){
				mainHandler.sendEmptyMessage(8);
			}
		}
		// Status 2 also posts message 9 to mark the device offline. Status 2 with id "NONE"
		// therefore sends both 8 and 9.
		if(status == 2){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("devId", devId);
			msg.setData(bundle);
			msg.what = 9;
			mainHandler.sendMessage(msg);
		}
		
	}

	@Override
	public void RespDeviceNotifyStatus(String devId, int name, int status) {
		Log.i("DoyogAPI", "RespDeviceNotifyStatus---");
	
	}

	@Override
	public void GetAudioStreamData(String devId, byte[] data, int length) {
	
	}

	@Override
	public void GetVideoStreamData(String devId, byte[] data, int length,
			int size_type, int data_type, int timestamp) {
		
	}

	@Override
	public void RespCurrentDownloadFileBytes(String devId, String filename,
			int totalbytes, int sentbytes) {
		Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---MainActivity");
		// A file counts as done when the sent count equals the total, which is also true for 0 of
		// 0.
		if(totalbytes == sentbytes){
			DownloadManager.getInstance().downloadDone(filename , devId);
		}
	}

	@Override
	public void RespDevicePushNotify(String devId, int type, String text) {
		Log.i("DoyogAPI", "RespDevicePushNotify---devId:" + devId + ",type:" + type + ",text:" + text);
		// Each push event from the SDK becomes a local notification for that device.
		Utils.MessageNotify(this, devId, text);
	}
	/**
	 * Runs off the main thread and sets each device's online flag from the link check, where 1
	 * means linked. The loop runs over a copy, so an unbind on the main thread does not cut it
	 * short. Message 16 is sent even if the loop throws, so the list is always redrawn.
	 */
	class checkDeviceOnline extends Thread{

		@Override
		public void run() {
			try {
				for (DeviceInfo de : new ArrayList<DeviceInfo>(deviceItems)) {
					int stat = doyogAPI.DoyogLibCheckDeviceLinkSuccessed(de.getDeviceId());
					Log.i("DoyogAPI", "DoyogLibCheckDeviceLinkSuccessed:"+de.getDeviceId()+"-"+stat);
					if(stat == 1){
						de.setOnLine(true);	
					}else{
						de.setOnLine(false);
					}
				}
			} catch (Exception e) {
			}
			mainHandler.sendEmptyMessage(16);
		}
		
	}
	/**
	 * Sleeps 200 ms, then reads the last Wi-Fi scan results. It strips quotes from each SSID and
	 * posts message 17 for the first one that starts with "HDQ", so at most one message is sent.
	 */
	class checkHDQdevice extends Thread{

		@Override
		public void run() {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			List<ScanResult> wifiResult = WIFIUtil.getScanResult(MainActivity.this);
			for(int i=0;i<wifiResult.size();i++){
				ScanResult res = wifiResult.get(i);
				String ssid = res.SSID;
				if(ssid != null && !"".equals(ssid)){
					ssid = ssid.replace("\"", "");
					if(ssid.startsWith("HDQ")){
						mainHandler.sendEmptyMessage(17);
						break;
					}
				}
			}
		}
		
	}
	
	/**
	 * Polls once per second until deviceLoading turns true. It posts 8 early if isStop is set, or
	 * after the 8th sleep, since times is counted before each sleep: about 8 s in all.
	 */
	class timeCountThread extends Thread{

		public void run() {
			int times = 0;
			while(!deviceLoading){
				if(isStop == true){
					mainHandler.sendEmptyMessage(8);
					break; 
				}
				times++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(times >= 8){
					mainHandler.sendEmptyMessage(8);
					break; 
				}
			}
		}
		
	}
	
	/**
	 * Waits 800 ms, then posts message 1 so the device is marked online after the delay.
	 */
	class waitTimeThread implements Runnable{
		private String devId;
		
		public waitTimeThread(String devId){
			this.devId = devId;
		}
		
		@Override
		public void run() {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("devId", devId);
			msg.setData(bundle);
			msg.what = 1;
			mainHandler.sendMessage(msg);
		}
	}
	
	class unbindThread extends Thread{
        private String deviceId;
		
		public unbindThread(String deviceId){
			this.deviceId = deviceId;
		}

		@Override
		public void run() {
			// Blocking SDK unbind; the result goes in arg1, and case 15 treats only 1 as success.
			int apiResult = doyogAPI.DoyogLibUnBindDevice(deviceId);
			Log.i("DoyogAPI", "解除绑定 result："+ ((apiResult == 1) ? "成功" : "失败"));
			Message msg = new Message();
			msg.what = 15;
			msg.arg1 = apiResult;
			Bundle bundle = new Bundle();
			bundle.putString("deviceId", deviceId);
			msg.setData(bundle);
			mainHandler.sendMessage(msg);
			// The cached thumbnail is deleted whatever the unbind result was.
			String thumbnailPath = Utils.DEVICE_Thumbnail_PATH + "Thumbnail_" + deviceId + ".png";
			try {
				File thumbnailFile = new File(thumbnailPath);
				if (thumbnailFile.exists()) {
					thumbnailFile.delete(); // 删除文件
				}
			} catch (Exception e) {
				
			}
		}
		
	}
	
	class clearAllDevice implements Runnable{

		@Override
		public void run() {
			// Calls the SDK unbind with a fixed id; its result is not checked before the list is
			// cleared.
			doyogAPI.DoyogLibUnBindDevice("TDOYOG");
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The UI work runs on the main thread, since fgDevice and the dialog belong to
					// it.
					fgDevice.clearDevice();
					LoadingDlg.closeDialog();
					try {
						String thumbnailPath =  Utils.DEVICE_Thumbnail_PATH;
						File thumFile = new File(thumbnailPath);
						// If the folder is missing, listFiles returns null and the resulting
						// exception is swallowed. Each file found is only marked for deletion when
						// the process exits normally.
						File[] thumbnailFiles = thumFile.listFiles();
						for(File thumbnailFile : thumbnailFiles){
							thumbnailFile.deleteOnExit();
						}
					} catch (Exception e) {
						
					}
				}
			});
		}
		
	}
	
	class refreshDeviceThread implements Runnable{

		@Override
		public void run() {
			// Only logs the result and the elapsed milliseconds; the refreshed list is not read
			// here.
			long startTime = System.currentTimeMillis();
			int apiResult = doyogAPI.DoyogLibRefreshDevice();
			Log.i("DoyogAPI","刷新设备列表:"+ ((apiResult == 1) ? "成功" : "失败")+",time:"+(System.currentTimeMillis() - startTime));
		}
		
	}
	/**
	 * Runs the SDK password-expiry check off the main thread and posts message 12 with the entry
	 * type in arg1, the check result in arg2, and the id and alias in the bundle.
	 */
	class checkPwdThread extends Thread{
		int type = 0;
		String devId;
		String deviceAlias;
		
		public checkPwdThread(int enterType,String devIdd,String deviceAliass){
			type = enterType;
			devId = devIdd;
			deviceAlias = deviceAliass;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 12;
			msg.arg1 = type;
			int checkResult = doyogAPI.DoyogLibGetDeviceExpredStatus(devId);
			Log.i("DoyogAPI","检测密码是否有效:"+ checkResult);
			msg.arg2 = checkResult;
			Bundle bd  =  new Bundle();
			bd.putString("deviceId", devId);
			bd.putString("deviceAlias", deviceAlias);
			msg.setData(bd);
			mainHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Posts message 13: result 1 opens the target screen; any other result shows "bind failed".
	 */
	class reBindDevice extends Thread{
		int type = 0;
		String devId;
		String newPwd;
		String deviceAlias;
		
		public reBindDevice(int enterType,String devIdd,String deviceAliass,String newPwdStr){
			type = enterType;
			devId = devIdd;
			deviceAlias = deviceAliass;
			newPwd = newPwdStr;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 13;
			msg.arg1 = type;
			// Binds again in "NEW" mode with the password typed in the case 12 dialog.
			int bindResult = doyogAPI.DoyogLibBindDevice("NEW", devId, newPwd);
			Log.i("DoyogAPI","重新绑定:"+bindResult);
			msg.arg2 = bindResult;
			Bundle bd  =  new Bundle();
			bd.putString("deviceId", devId);
			bd.putString("deviceAlias", deviceAlias);
			msg.setData(bd);
			mainHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Loads thumbnails for a copy of the list, so the main thread can change deviceItems
	 * meanwhile. Only ids whose file exists are put in the shared map; older entries are never
	 * removed. It ends by posting 3 to redraw.
	 */
	class getDevicePreBitmap implements Runnable{

		@Override
		public void run() {
			ArrayList<DeviceInfo> curDeviceItemL = new ArrayList<DeviceInfo>();
			curDeviceItemL.addAll(deviceItems);
			for(DeviceInfo de : curDeviceItemL){
				String thumbnailPath = Utils.DEVICE_Thumbnail_PATH + "Thumbnail_" + de.getDeviceId() + ".png";
				File thumbnailFile = new File(thumbnailPath);
				if (thumbnailFile.exists()) {
					Commend.devicePreDrawable.put(de.getDeviceId(), Drawable.createFromPath(thumbnailPath));
				}
			}
			mainHandler.sendEmptyMessage(3);
		}
		
	}
	
	 /**
	  * Runs on the main thread. Codes: 1/9 mark a device online/offline, 2 refreshes, 3/16 redraw,
	  * 4 marks all offline, 5/6 turn push on/off, 7 exits, 8 ends loading, 10 marks online after a
	  * delay, 11/12 check a password, 13 rebinds, 14/15 unbind, 18/19 show/hide loading, 20 clears all
	  * devices.
	  */
	 class UiHandler extends Handler {

			/**
			 * This constructor binds to the looper of the creating thread; the handler is built in
			 * onCreate, so messages run on the main thread.
			 */
			public UiHandler() {
			}

			public UiHandler(Looper L) {
				super(L);
			}

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Marks only when fgDevice exists; otherwise the message is dropped.
					String devId = msg.getData().getString("devId");
					if(fgDevice != null){
						for(DeviceInfo info : deviceItems){
							if(info.getDeviceId().equals(devId)){
								info.setOnLine(true);
							}
						}
						fgDevice.notifyDeviceItemOnline(deviceItems);
						// The first online device ends loading and cancels the pending 8 fallback.
						if(!deviceLoading){
							deviceLoading = true;
							mainHandler.removeMessages(8);
							fgDevice.setTitleProgreGone();
						}
					}
					break;
				case 2:
					new Thread(new refreshDeviceThread()).start();
					break;
				case 3:
					if(fgDevice != null){
						fgDevice.notifyDeviceItemOnline(deviceItems);
					}
					break;
				case 4:
					for(DeviceInfo info : deviceItems){
						info.setOnLine(false);
					}
					if(fgDevice != null){
						fgDevice.notifyDeviceItemOnline(deviceItems);
					}
					break;
				case 5:
					PackageManager pm = MainActivity.this.getPackageManager();
					String packaName = "";
					try {
						PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
						packaName = pi.packageName;
					} catch (Exception e) {
					}
					// A saved push token is passed when present; otherwise push is still switched
					// on with an empty token.
					String token = Utils.getValueFromPrefrence(MainActivity.this, "geTuiToken");
					if(token != null && !"".equals(token)){
						int result = DoyogAPI.getInstance().DoyogLibPushNotifySetting(token, packaName, 1, 1);
						Log.i("DoyogAPI","打开推送:"+((result == 1) ? "成功" : "失败"));
					}else{
						int openResult = doyogAPI.DoyogLibPushNotifySetting("", packaName, 1, 1);
						Log.i("DoyogAPI", "打开推送:"	+ ((openResult == 1) ? "成功" : "失败"));
					}
					break;
				case 6:
					PackageManager pm2 = MainActivity.this.getPackageManager();
					String packaName2 = "";
					try {
						PackageInfo pi2 = pm2.getPackageInfo(getPackageName(), 0);
						packaName2 = pi2.packageName;
					} catch (Exception e) {
					}
					int closeResult = doyogAPI.DoyogLibPushNotifySetting("", packaName2, 0, 0);
					Log.i("DoyogAPI", "关闭推送:"	+ ((closeResult == 1) ? "成功" : "失败"));
					break;
				case 7:
					// Same teardown as onDestroy: stop decoding, log off, cancel notification 2541
					// and end the process.
					Commend.exitApp = true;
					LoadingDlg.showDialog();
					int apiResult = -1;
					apiResult = doyogAPI.DoyogLibStopDecVideo();
					Log.i("DoyogAPI",
							"关闭视频 解码 result：" + ((apiResult == 1) ? "成功" : "失败"));
					apiResult = doyogAPI.DoyogLibUserLogoffServer();
					Log.i("DoyogAPI", "注销用户登录 result："
							+ ((apiResult == 1) ? "成功" : "失败"));
					LoadingDlg.closeDialog();
					NotificationManager nm = (NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);   
					nm.cancel(2541);
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				case 8:
					if(fgDevice != null){
						if(!deviceLoading){
							deviceLoading = true;
							fgDevice.setTitleProgreGone();
							mainHandler.removeMessages(8);
						}
					}
					break;
				case 9:
					String offLinedevId = msg.getData().getString("devId");
					if(fgDevice != null){
						for(DeviceInfo info : deviceItems){
							if(info.getDeviceId().equals(offLinedevId)){
								info.setOnLine(false);
							}
						}
						fgDevice.notifyDeviceItemOnline(deviceItems);
					}
					break;
				case 10:
					String delayedDevId = msg.getData().getString("devId");
					new Thread(new waitTimeThread(delayedDevId)).start();
					break;
				case 11://输入密码后查询设备密码
					LoadingDlg.showDialog();
					int enterType = msg.arg1;
					String devIdd = msg.getData().getString("deviceId");
					String deviceAlias = msg.getData().getString("deviceAlias");
					new Thread(new checkPwdThread(enterType,devIdd,deviceAlias)).start();
					break;
				case 12://检测密码是否有效
					LoadingDlg.closeDialog();
					int type = msg.arg1;
					int checkResult = msg.arg2;
					String devIdd12 = msg.getData().getString("deviceId");
					String deviceAlias12 = msg.getData().getString("deviceAlias");
					// A result of 1 continues to the target screen: type 1 opens the IP settings
					// for a result under SETTING_CODE, and type 2 opens the player with deviceType
					// 2. Other types do nothing.
					if(checkResult == 1){
						if(type == 1){
							Intent settingIntent = new Intent(MainActivity.this, DeviceIPSettingActivity.class);
							settingIntent.putExtra("deviceId", devIdd12);
							settingIntent.putExtra("deviceAlias", deviceAlias12);
							startActivityForResult(settingIntent, SETTING_CODE);
							MainActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}else if(type == 2){
							Intent loginIntent = new Intent(MainActivity.this,PlayerAPActivity.class);
							loginIntent.putExtra("deviceId", devIdd12);
							loginIntent.putExtra("deviceType", 2);
							loginIntent.putExtra("deviceAlias", deviceAlias12);
							MainActivity.this.startActivity(loginIntent);
							MainActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
						}
					}else{
						AlertEditDialog editDialog = new  AlertEditDialog(MainActivity.this);
						editDialog.builder()
						.setCancelable(true)
						.setTitle(getResources().getString(R.string.notice))
						.setContent(getResources().getString(R.string.pwd_passed))
						.setEmptyMsg()
						.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {
							@Override
							public void onClick(View v) {
								String newPwd = editDialog.getMsg();
								// The new password must be non-empty, at least 5 characters and
								// only ASCII letters or digits. For example, "abc12" passes,
								// "abc1" fails the length check and "ab-12x" fails the pattern.
								String regx = "[a-zA-Z0-9]+";
								if("".equals(newPwd)){
									Toast.makeText(MainActivity.this, getResources().getString(R.string.pwd_empty), Toast.LENGTH_LONG).show();
								}else if(newPwd.length() < 5){
									Toast.makeText(MainActivity.this, getResources().getString(R.string.pwd_lastfive), Toast.LENGTH_LONG).show();
								}else if(!newPwd.matches(regx)){
									Toast.makeText(MainActivity.this, getResources().getString(R.string.pwd_notmatch), Toast.LENGTH_LONG).show();
								}else{
									LoadingDlg.showDialog();
									// Only valid input starts the rebind and closes the dialog;
									// invalid input leaves it open with a toast.
									new Thread(new reBindDevice(type,devIdd12,deviceAlias12,newPwd)).start();
									editDialog.dismiss();
								}
							}
						})
						.setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
								editDialog.dismiss();
							}
						}).show();
					}
					break;
					
				
				case 13://重新绑定设备
					LoadingDlg.closeDialog();
					int rebindType = msg.arg1;
					int rebindResult = msg.arg2;
					String rebindDevId = msg.getData().getString("deviceId");
					String rebindAlias = msg.getData().getString("deviceAlias");
					// A result of 1 opens the same screens as case 12 does for types 1 and 2.
					if(rebindResult == 1){
						if(rebindType == 1){
							Intent settingIntent = new Intent(MainActivity.this, DeviceIPSettingActivity.class);
							settingIntent.putExtra("deviceId", rebindDevId);
							settingIntent.putExtra("deviceAlias", rebindAlias);
							startActivityForResult(settingIntent, SETTING_CODE);
							MainActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}else if(rebindType == 2){
							Intent loginIntent = new Intent(MainActivity.this,PlayerAPActivity.class);
							loginIntent.putExtra("deviceId", rebindDevId);
							loginIntent.putExtra("deviceType", 2);
							loginIntent.putExtra("deviceAlias", rebindAlias);
							MainActivity.this.startActivity(loginIntent);
							MainActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
						}
					}else{
						Toast.makeText(MainActivity.this, getResources().getString(R.string.bind_fail), Toast.LENGTH_LONG).show();
					}
					break;
				case 14:
					// Asks for confirmation first; only the unbind button starts unbindThread, and
					// cancel just closes the dialog.
					final String deviceId = msg.getData().getString("deviceId");
					new AlertDialog(MainActivity.this)
					.builder()
					.setTitle(getResources().getString(R.string.notice))
					.setMsg(getResources().getString(R.string.unbind_desc))
					.setPositiveButton(getResources().getString(R.string.unbind), new OnClickListener() {
						@Override
						public void onClick(View v) {
							LoadingDlg.showDialog();
							new Thread(new unbindThread(deviceId)).start();
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
					break;
				case 15:
					LoadingDlg.closeDialog();
					String deleteDeviceId = msg.getData().getString("deviceId");
					// On success the id leaves the shared id set in all cases, but it is removed
					// from deviceItems only when fgDevice exists.
					if(msg.arg1 == 1){
						Commend.extistDeviceId.remove(deleteDeviceId);
						Toast.makeText(MainActivity.this, getResources().getString(R.string.unbind_success), Toast.LENGTH_LONG).show();
						if(fgDevice != null){
							Iterator<DeviceInfo> it = deviceItems.iterator();
							while (it.hasNext()) {
								DeviceInfo info = it.next();
								if(deleteDeviceId.equals(info.getDeviceId())){
									it.remove();
								}
							}
            				fgDevice.notifyDeviceItemOnline(deviceItems);
            			}
					}else{
						Toast.makeText(MainActivity.this, getResources().getString(R.string.unbind_fail), Toast.LENGTH_LONG).show();
					}
					break;
				case 16:
					if(fgDevice != null){
    					fgDevice.notifyDeviceItemOnline(deviceItems);
    				}
					break;
				case 18:
					LoadingDlg.showDialog();
					break;
				case 19:
					LoadingDlg.closeDialog();
					break;
				case 20:
					// Shows loading while clearAllDevice runs; that runnable closes the dialog on
					// the main thread.
					LoadingDlg.showDialog();
					new Thread(new clearAllDevice()).start();
					break;
				}
			}
		}
	

}
