/*
 * Serves as the launch screen: it checks runtime permissions, prepares working folders, and then
 * starts the device SDK on a background thread, which picks the next screen from the network mode
 * it reports. The init thread and the SDK callbacks only record state (online device ids, aliases,
 * the device table, push status) and post numbered messages to UiHandler; the handler alone starts
 * the next activity and finishes this one. Message 1 opens the device list, message 2 opens live
 * view of the first online device, message 3 shows a network error, and message 111 is a 10 s
 * fallback to the device list. Messages 1 and 2 remove the fallback, and a finishing check stops a
 * second route.
 */
package com.quamera.ipc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.activity.PlayerAPActivity;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.TableSDCardFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.WIFIUtil;
import com.quamera.ipc.zxingutil.camera.CameraManager;
import com.quamera.tgoov.R;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StartActivity extends Activity implements DoyogAPI.DoyogSDKCallBack {
	
	/**
	 * Every route to another screen runs through this handler on the main thread. The init thread
	 * and SDK callbacks only post message codes to it.
	 */
	private UiHandler handler;
	private DoyogAPI doyogAPI;
	/**
	 * Stays empty until init reports the AP network mode and nobody is online yet. After that,
	 * "AP" lets the first online report jump straight to live view. "IP" marks the LAN modes.
	 */
	private String WIFITYPE = "";
	
	private int MaxItem = 50;
	/**
	 * The SDK fills this fixed array of 50 slots. Unused slots stay null, and both list-building
	 * cases skip them.
	 */
	private DoyogAPI.DevicePerItem devItems[] = new DoyogAPI.DevicePerItem[MaxItem];
	/**
	 * Holds device ids in the order their first status report arrived. Case 2 opens the device at
	 * index 0.
	 */
	private ArrayList<String> onlineDeviceId = new ArrayList<String>();
	
	/**
	 * Goes to MainActivity as "notifyStatus". It becomes "1" only when the push setting's first
	 * value is "1".
	 */
	private String notifyStatus = "0";
	
	/**
	 * Filled by RespDeviceItem and read by case 2 for the alias of the first online device.
	 */
	private HashMap<String, String> aliasMap = new HashMap<String, String>();
	
	private String versionName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets a 32-bit window format with dithering. On KitKat and later, the status and
		// navigation bars are made translucent.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER); 
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	    }
	    
		setContentView(R.layout.activity_start);
		handler = new UiHandler();
		doyogAPI = DoyogAPI.getInstance();
		doyogAPI.setSDKCallBak(this);
		
		// A launcher intent that reaches a task already holding other activities means the app is
		// already running. Finishing here keeps a second start screen from stacking over it.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			if (intent != null) {
				final String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
					finish();
					return;
				}
			}
		}
		// Runtime permissions exist only from Android 6. Older versions grant them at install, so
		// start-up goes straight on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			initPermission();
		} else {
			startMain();
		}
	}

	public void showNetErrorDialog(){
		// The confirm button opens the airplane-mode settings and finishes this screen.
		new com.quamera.ipc.widget.AlertDialog(this).builder()
				.setMsg(getResources().getString(R.string.network_error))
				.setNegativeButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
						startActivity(intent);
						finish();
					}
				}).show();
	}
	
	@Override
	public void RespDeviceItem(String DeviceId, String DeviceAlias) {
		// A repeated id overwrites the earlier alias.
		aliasMap.put(DeviceId, DeviceAlias);
	}
	
	@Override
	public void RespDeviceNetworkStatus(String DeviceId, int NetworkStatus) {
		Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:"+DeviceId+",status:"+NetworkStatus);
		// Only the first status report for a device is recorded and can trigger the AP jump.
		// Repeated reports for the same id are ignored.
		// Locked with the AP check after init, so one of the two sends message 2.
		synchronized (onlineDeviceId) {
			if ( !onlineDeviceId.contains(DeviceId) ) {
				onlineDeviceId.add(DeviceId);
				// nettype 是 ap 并且发现设备在线, 直接进入到预览
				if ("AP".equals(WIFITYPE)) {
					handler.sendEmptyMessage(2);
				} 
			}
		}
		
	}

	@Override
	public void RespDeviceNotifyStatus(String DeviceId, int SwitchName, int SwitchStatus) {}

	@Override
	public void GetAudioStreamData(String DeviceId, byte[] bytAudioData, int datalen) {}

	@Override
	public void GetVideoStreamData(String DeviceId, byte[] bytVideoData, int datalen, int isIframe, int position, int length) {}

	@Override
	public void RespCurrentDownloadFileBytes(String deviceId, String fileUrl, int totalBytes, int currentDownloadBytes) {}
	
	@Override
	public void RespDevicePushNotify(String deviceId, int nType, String content_params) {}

	/**
	 * Requests the whole array with code 1 if any permission is missing.
	 * onRequestPermissionsResult only acts on code 100, so nothing follows from this request
	 * there.
	 */
	public void applypermission(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean needapply = false;
			for (int i = 0; i < allpermissions.length; i++) {
				int chechpermission = ContextCompat.checkSelfPermission(getApplicationContext(),
						allpermissions[i]);
				if (chechpermission != PackageManager.PERMISSION_GRANTED) {
					needapply = true;
				}

			}
			if (needapply) {
				ActivityCompat.requestPermissions(this, allpermissions, 1);
			}


		}
	}

	private void startMain() {

		// Creates each working folder when it is absent; mkdirs also creates any missing parent
		// folders.
		CameraManager.init(getApplication());

		File file = new File(Utils.WORK_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(Utils.DEVICE_QRCODE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(Utils.DEVICE_Thumbnail_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(Utils.DEVICE_RINGING_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(Utils.APP_LOG_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		PackageManager packageManager = this.getPackageManager();
		try {
			// If the lookup fails, versionName stays "" and is passed to the SDK init as is.
			PackageInfo pi = packageManager.getPackageInfo("com.quamera.tgoov", 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try{
			// Blocks the calling main thread for 100 ms before the table delete.
			Thread.sleep(100);
		} catch(Exception e) {}

		new TableSDCardFileInfoUtil(this).delete();
		
		// The 10 s message 111 is the fallback for init results that post nothing (the Novatek
		// mode or an unmatched code) and for a slow init. With no table loaded, it opens the list
		// empty.
		new Thread(new InitAPiThread()).start();
		handler.sendEmptyMessageDelayed(111, 10*1000);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending fallback, so it neither fires nor holds this screen once it is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	class InitAPiThread extends Thread {
		@Override
		public void run() {
			Log.i("DoyogAPI", "------------------InitLib---------------------");
			
			// On first launch there is no stored id, so the SDK starts with "" and the id it
			// creates is saved. Later launches pass that same id back.
			String userId = Utils.getValueFromPrefrence(StartActivity.this, "USERID");
			String IpAddress = WIFIUtil.getIPAddress(StartActivity.this);
			int result = -1;
			Log.i("DoyogAPI", "ipAddress:"+IpAddress);
			
			if (userId == null || "".equals(userId)) {			
				result = doyogAPI.DoyogLibInit(Utils.WORK_PATH, "", IpAddress, 1, versionName);
				
				userId = doyogAPI.DoyogLibGetLocalUserID();
				Utils.setValueToPrefrence(StartActivity.this, "USERID", userId);
			} else {
				result = doyogAPI.DoyogLibInit(Utils.WORK_PATH, userId, IpAddress, 1, versionName);
			}
			
			// Reads the first value as the push type. For example, "a=1,b=xyz" gives pair "a=1",
			// type "1", and notifyStatus "1". The second value is split out as well.
			String pushSetting = doyogAPI.DoyogLibGetPushNotifySetting();
			if (pushSetting != null && !"".equals(pushSetting)) {
				String pushTypePair = pushSetting.split(",")[0];
				String pushIdPair = pushSetting.split(",")[1];
				String pushtType = pushTypePair.split("=")[1];
				String pushId = pushIdPair.split("=")[1];
				if ("1".equals(pushtType)) {
					notifyStatus = "1";
				}
			}		

			// Runs before the result is checked, so video decoding starts in every network mode,
			// including the error case.
			doyogAPI.DoyogLibStartDecVideo(3);
			
			// Result 0 shows the network error dialog. The AP mode either jumps at once or waits
			// for the first online report. The two LAN modes load the device table and open the
			// list. Other codes are only logged and left to the 10 s fallback.
			if (result == 0) {
				Log.i("DoyogAPI", "Lib Init result: LIB_UNKNOWN_NETWORK_MODE");
				handler.sendEmptyMessage(3);
			} else if (result == -268374015) {
				Log.i("DoyogAPI", "Lib Init result: LIB_NOVATEK_NETWORK_MODE");
			} else if (result == -268374014) {
				Log.i("DoyogAPI", "Lib Init result: LIB_AP_WLAN_NETWORK_MODE");
				// This check and the write to WIFITYPE hold the same lock as the callback's add.
				// Whichever side comes second sees the other's work, so message 2 is posted from
				// only one side.
				synchronized (onlineDeviceId) {
					if (onlineDeviceId.size() > 0) {
						handler.sendEmptyMessage(2);
					} else {
						WIFITYPE = "AP";
					}
				}
			} else if (result == -268374013) {
				Log.i("DoyogAPI", "Lib Init result: LIB_LN_WLAN_NETWORK_MODE");
				WIFITYPE = "IP";
				doyogAPI.DoyogLibGetAllDeviceItem(devItems);
				handler.sendEmptyMessage(1);
			} else if (result == -268374012) {
				Log.i("DoyogAPI", "Lib Init result: LIB_IP_WLAN_NETWORK_MODE");
				WIFITYPE = "IP";
				doyogAPI.DoyogLibGetAllDeviceItem(devItems);
				handler.sendEmptyMessage(1);
			} else {
				Log.i("DoyogAPI", "Lib Init result: "+result);
			}
		}
	}
	
	/**
	 * Ui消息处理类
	 *
	 */
	class UiHandler extends Handler {
		public UiHandler(){}
		
		public UiHandler(Looper looper){
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once this screen is finishing (a route already ran, or the user left), a later
			// message must not open a second screen from it.
			if (isFinishing()) {
				return;
			}
			
			// Case 0 opens the device list with an empty list.
			switch(msg.what){
			case 0:
				ArrayList<DeviceInfo> deviceItems = new ArrayList<DeviceInfo>();
				Intent mainIntent = new Intent(StartActivity.this, com.quamera.ipc.activity.MainActivity.class); 
				mainIntent.putExtra("deviceList", deviceItems);
				mainIntent.putExtra("notifyStatus", notifyStatus);
				StartActivity.this.startActivity(mainIntent); 
				StartActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				StartActivity.this.finish();
				break;
			case 1:
				// Cancels the fallback so a second device list does not open after this one.
				handler.removeMessages(111);
				
				// Case 1 and case 111 set mode 2; case 2 sets mode 1.
				Utils.CUR_MODE = 2;
				ArrayList<DeviceInfo> dstDeviceItems = new ArrayList<DeviceInfo>();
				// Turns each filled slot into a DeviceInfo and marks it online if its id has
				// reported status. For example, slots {A, B} with online ids [A] give A online and
				// B offline.
				for (int i=0; i<devItems.length; i++) {
					if (devItems[i] != null) {
						Log.i("DoyogAPI", "---IP---DEVICE:"+devItems[i].deviceId+"-"+devItems[i].deviceAlias);
						DeviceInfo info = new DeviceInfo();
						info.setDeviceAlias(devItems[i].deviceAlias);
						info.setDeviceId(devItems[i].deviceId);
						if (onlineDeviceId.contains(devItems[i].deviceId)) {
							info.setOnLine(true);
						}
						dstDeviceItems.add(info);
					}
				}
				if (dstDeviceItems.size() == 0) {
				}

				Intent libAddIntent = new Intent(StartActivity.this, com.quamera.ipc.activity.MainActivity.class); 
				libAddIntent.putExtra("deviceList", dstDeviceItems);
				libAddIntent.putExtra("notifyStatus", notifyStatus);
				StartActivity.this.startActivity(libAddIntent); 
				StartActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				StartActivity.this.finish();
				break;
			case 2:
				// Message 2 is only posted after an id was added, or after a non-empty check. That
				// means index 0 exists here.
				handler.removeMessages(111);
				
				Utils.CUR_MODE = 1;
				Log.i("DoyogAPI", "PlayerAPActivity");
				Intent loIntent = new Intent(StartActivity.this, PlayerAPActivity.class);
				loIntent.putExtra("deviceId", onlineDeviceId.get(0));
				loIntent.putExtra("deviceType", 1);
				// A device with no alias received falls back to "".
				loIntent.putExtra("deviceAlias", aliasMap.get(onlineDeviceId.get(0)) == null ? "" : aliasMap.get(onlineDeviceId.get(0)));
				StartActivity.this.startActivity(loIntent);
				StartActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				StartActivity.this.finish();
				break;
			case 3:
				// Message 111 stays queued. Unless the dialog's button finishes this screen first,
				// the fallback still opens the device list once the 10 s delay ends.
				showNetErrorDialog();
				break;
			case 111:
				Log.i("DoyogAPI", "----unkown---------nettype--------------");
				// Builds the list the same way as case 1, from whatever the table holds when the
				// timer fires.
				Utils.CUR_MODE = 2;

				ArrayList<DeviceInfo> dstDeviceItemsUnKown = new ArrayList<DeviceInfo>();
				for (int i=0; i<devItems.length; i++) {
					if (devItems[i] != null) {
						Log.i("DoyogAPI", "---IP---DEVICE:"+devItems[i].deviceId+"-"+devItems[i].deviceAlias);
						DeviceInfo info = new DeviceInfo();
						info.setDeviceAlias(devItems[i].deviceAlias);
						info.setDeviceId(devItems[i].deviceId);
						if (onlineDeviceId.contains(devItems[i].deviceId)) {
							info.setOnLine(true);
						}
						dstDeviceItemsUnKown.add(info);
					}
				}
				if (dstDeviceItemsUnKown.size() == 0) {
				}
				Intent libAddIntentUnkown = new Intent(StartActivity.this, com.quamera.ipc.activity.MainActivity.class);
				libAddIntentUnkown.putExtra("deviceList", dstDeviceItemsUnKown);
				libAddIntentUnkown.putExtra("notifyStatus", notifyStatus);
				StartActivity.this.startActivity(libAddIntentUnkown);
				StartActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				StartActivity.this.finish();
				break;
			}
		}
	}


	/**
	 * Used only to build the package URI for the app-details settings page.
	 */
	String mPackName = "com.mykj.zfxf";
	/**
	 * Must match the code checked in onRequestPermissionsResult, or the granted path never calls
	 * startMain.
	 */
	private final int mRequestCode = 100;
	AlertDialog mPermissionDialog;

	//所有需要的权限数组
	String[] allpermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	//动态权限申请
	private void initPermission() {

		// Clears the list so entries from an earlier call do not count again. The list only
		// decides whether to ask; the request itself sends the full array.
		mPermissionList.clear();//清空没有通过的权限

		for (int i = 0; i < allpermissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, allpermissions[i]) != PackageManager.PERMISSION_GRANTED) {
				//添加还未授予的权限
				mPermissionList.add(allpermissions[i]);
			}
		}

		//申请权限
		if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
			ActivityCompat.requestPermissions(this, allpermissions, mRequestCode);
		} else {
			//说明权限都已经通过，可以做你想做的事情去
			startMain();
		}

	}

	List<String> mPermissionList = new ArrayList<>();

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Any single denial shows a toast and nothing else, so the SDK never starts on this
		// launch. An empty result array counts as no denial, so startMain runs.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean hasPermissionDismiss = false;//有权限没有通过
		if (mRequestCode == requestCode) {
			for (int i = 0; i < grantResults.length; ++i) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					hasPermissionDismiss = true;
				}
			}
			//如果有权限没有被允许
			if (hasPermissionDismiss) {
				Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			} else {
				//全部权限通过，可以进行下一步操作。。。

				startMain();
			}

		}

	}


	private void showPermissionDialog() {
		if (mPermissionDialog == null) {
			// Built once and reused on later calls. Both buttons close it through
			// cancelPermissionDialog, which also finishes this screen.
			mPermissionDialog = new AlertDialog.Builder(this)
					.setMessage("已禁用权限，请手动授予")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelPermissionDialog();

							// Finishing happens before and after the settings page opens, so the
							// user comes back to a fresh start.
							Uri packageURI = Uri.parse("package:" + mPackName);
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(intent);
							StartActivity.this.finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelPermissionDialog();
						}
					})
					.create();
		}
		mPermissionDialog.show();
	}

	//关闭权限申请窗口
	private void cancelPermissionDialog() {
		// Assumes the dialog has already been built by showPermissionDialog.
		mPermissionDialog.cancel();
		finish();
	}
	public void getanrlog() {
		// Does nothing unless external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();

			String path = sdcardDir.getPath() + "/anrlog/";

			File traceFile = new File(path + "/trace.txt");
			FileWriter writer = null;
			FileReader reader = null;
			try {
				new File(path).mkdirs();
				// Creates an empty trace.txt before the copy. Because of this, the check at the
				// end passes even when the copy fails after this point.
				traceFile.createNewFile();
				File file = new File("/data/anr/anr_2019-11-17-14-07-34-892");
				if (!file.exists()) {
					Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
				} else {

					// Copies one character at a time until read returns -1. The writer truncates
					// trace.txt first.
					reader = new FileReader(file);
					writer = new FileWriter(path + "/trace.txt");
					int ch = 0;


					ch = reader.read();
					while (ch != -1) {

						writer.write(ch);
						ch = reader.read();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "获取日志失败:::" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			} finally {
				// Each stream closes in its own try, so a failing reader close does not skip
				// closing the writer.
				try {
					if (reader != null)
						reader.close();
				} catch (Exception e) {

				}
				try {
					if (writer != null)
						writer.close();
				} catch (Exception e) {

				}
			}
			// Reports a failure only when trace.txt is missing at the end.
			File copiedTrace = new File(path + "/trace.txt");
			if (!copiedTrace.exists()) {
				Toast.makeText(this, "获取日志失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
