/*
 * Shows and changes the settings of one camera device through the DoyogAPI singleton. onCreate
 * reads the device id, alias and AP-mode flag from the intent, registers this activity as the SDK
 * callback and starts GetSettingInfoThread. That thread fills curSettingValue, the SD card sizes,
 * the version, the Wi-Fi list and the update flag, then posts message 1 to UiHandler. Each user
 * action (rename, unbind, reboot, rotate, reset, firmware update) runs its blocking SDK call on a
 * worker thread and posts a numbered message whose arg1 holds the result. UiHandler, on the main
 * thread, closes the loading dialog and updates views, so fields like sdcardStatus, totalR and
 * freeR are written by workers and read by the handler.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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

import java.util.Locale;
import java.util.TimeZone;

public class DeviceIPSettingActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack, OnClickListener {

	/**
	 * Log tag shared by every SDK-related log line in this activity.
	 */
	private static final String DOYOG_API = "DoyogAPI";

	private RelativeLayout device_sdcard_layout;
	private RelativeLayout video_card_layout;
	private RelativeLayout device_cloudsave_layout;
	private RelativeLayout device_wifi_layout;
	private RelativeLayout device_name_layout;
	private RelativeLayout device_version_layout;
	private RelativeLayout device_slip_layout;
	private RelativeLayout device_unbind_layout;
	private RelativeLayout device_modifypwd_layout;
	private RelativeLayout device_restart_layout;
	private RelativeLayout device_reset_layout;

	private RelativeLayout device_setTime_layout;
	private TextView device_sdcard_text;
	private TextView device_wifi_text;
	private TextView device_version_text;
	private TextView device_slip_text;
	private TextView device_name_text;
	private UISwitchButton eleSwitch;
	private UISwitchButton worklightSwitch;
	private UISwitchButton switch_activecheck;
	private UISwitchButton switch_osd;
	private UISwitchButton switch_opeanCloud;

	private RelativeLayout redcicle;
	private String curWifi="";
	private String deviceVersion="";
	
	private String deviceId;
	private String deviceAlias;
	private int apiResult;
	private DoyogAPI doyogAPI;
    private  CurSettingValue curSettingValue;
    /**
     * Filled in place by DoyogLibGetRouterWIFIInfo; only slot 0 is read, as the Wi-Fi name shown
     * on screen.
     */
    private  DoyogAPI.DeviceWIFIInfo[] wifilist=new DoyogAPI.DeviceWIFIInfo[30];
	private  boolean initWorkLightCheck=true;
	private  boolean initActiveCheck=true;
	private LoadingDialog LoadingDlg;

	private  String newName;
	/**
	 * Total and free SD card sizes parsed from the "key=value" list the SDK returns; they stay 0
	 * until a parse succeeds.
	 */
	private Long totalR=new Long(0);
	private Long freeR=new Long(0);
	/**
	 * SD card state as reported by the SDK: 1 enables the SD card page, 0 and any other value only
	 * change the status text.
	 */
	private int sdcardStatus=0;
	/**
	 * Tracks whether the image is currently rotated; slipViewThread reads it to decide which
	 * rotate value to send next.
	 */
	private  boolean isSlip=false;
	private  boolean  haveUpdate=false;
	/**
	 * 1 means the screen was opened in AP mode, which hides account-bound rows and disables rename
	 * and firmware update.
	 */
	private int isApSetting=0;
	private TitleBarView setting_title_bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceip_setting);
		// Static handle to the live instance; onDestroy clears it only if it still points here, so
		// a newer instance is not wiped.
		apSetiingInstance=this;
		doyogAPI=DoyogAPI.getInstance();
		// Registered again in onResume because another screen may have taken the callback slot
		// while this one was hidden.
		doyogAPI.setSDKCallBak(this);
		deviceId=this.getIntent().getStringExtra("deviceId");
		deviceAlias=this.getIntent().getStringExtra("deviceAlias");
		isApSetting=getIntent().getIntExtra("isApSetting",0);
		// Must run before showDialog below, because initView is where LoadingDlg is created.
		initView();
		// The handler and curSettingValue have to exist before the worker thread starts, since the
		// thread writes into curSettingValue and posts to handler.
		handler=new UiHandler();
		curSettingValue=new CurSettingValue();
		LoadingDlg.showDialog();
		new Thread(new GetSettingInfoThread()).start();
		// In AP mode the password, unbind, energy and motion-detection rows and two whole setting
		// groups are hidden.
		if(isApSetting==1)
		{
			device_modifypwd_layout.setVisibility(View.GONE);
			device_unbind_layout.setVisibility(View.GONE);
			LinearLayout ly6=(LinearLayout)findViewById(R.id.deviceSetting_layout6);
			ly6.setVisibility(View.GONE);
			LinearLayout ly1=(LinearLayout)findViewById(R.id.deviceSetting_layout1);
			ly1.setVisibility(View.GONE);
			findViewById(R.id.device_ele_layout).setVisibility(View.GONE);
			findViewById(R.id.device_activeremaind_layout).setVisibility(View.GONE);
		}
	}
	public  static DeviceIPSettingActivity apSetiingInstance=null;
	@Override
	protected void onResume() {
		super.onResume();
		doyogAPI.setSDKCallBak(this);
		// Commend.updateDeviceWiFi is a one-shot value left by the Wi-Fi change screen; clearing
		// it keeps it from being applied on every later resume.
		if(Commend.updateDeviceWiFi!=null)
		{
			device_wifi_text.setText(Commend.updateDeviceWiFi);
			Commend.updateDeviceWiFi=null;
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
		// Only drops the SDK callback if this activity is still the registered one, so a screen
		// that registered later keeps receiving events.
		if(doyogAPI.mSelf==this)
			doyogAPI.setSDKCallBak(null);
		if(apSetiingInstance==this)
			apSetiingInstance=null;
	}
	/**
	 * Shows the back button and title; the left button listener gets this activity to act on.
	 */
	private void initTitleBar() {
		setting_title_bar = (TitleBarView) findViewById(R.id.setting_title_bar);
		setting_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		setting_title_bar.setTitleText(R.string.title_device_setting);

		setting_title_bar.setBtnLeftImage(R.drawable.back);
		setting_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Translucent status bar
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The title bar is moved down by the status bar height so its content does not sit
			// under the now translucent status bar.
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			setting_title_bar.setTitleTopMaging(statusBarHeight);
		}

	}


	/**
	 * Finds every row and switch, wires row clicks to onClick and sets all switches off; no switch
	 * listener exists yet, so these setChecked calls send nothing to the device.
	 */
	public void initView()
	{
		initTitleBar();

		LoadingDlg =new LoadingDialog(this,R.layout.dialog_loading);
		video_card_layout=(RelativeLayout)findViewById(R.id.video_card_layout);
		video_card_layout.setOnClickListener(this);
		device_cloudsave_layout=(RelativeLayout)findViewById(R.id.device_cloudsave_layout);
		device_cloudsave_layout.setOnClickListener(this);
		device_wifi_layout=(RelativeLayout)findViewById(R.id.device_wifi_layout);
		device_wifi_layout.setOnClickListener(this);
		device_sdcard_layout=(RelativeLayout)findViewById(R.id.device_sdcard_layout);
		device_sdcard_layout.setOnClickListener(this);
		device_version_layout=(RelativeLayout)findViewById(R.id.device_version_layout);
		device_version_layout.setOnClickListener(this);

		device_slip_layout=(RelativeLayout)findViewById(R.id.device_slip_layout);
		device_slip_layout.setOnClickListener(this);
		device_version_text=(TextView) findViewById(R.id.device_version_text);
		device_sdcard_text=(TextView) findViewById(R.id.device_sdcard_text);
		device_wifi_text=(TextView) findViewById(R.id.device_wifi_text);

		worklightSwitch=(UISwitchButton) findViewById(R.id.switch_worklignt);
		switch_activecheck=(UISwitchButton)findViewById(R.id.switch_activecheck);

		device_name_text=(TextView) findViewById(R.id.device_name_text);
		device_name_text.setText(deviceAlias);
		device_name_layout=(RelativeLayout)findViewById(R.id.device_name_layout);
		device_name_layout.setOnClickListener(this);
		device_unbind_layout=(RelativeLayout)findViewById(R.id.device_unbind_layout);
		device_unbind_layout.setOnClickListener(this);
		device_modifypwd_layout=(RelativeLayout)findViewById(R.id.device_modifypwd_layout);
		device_modifypwd_layout.setOnClickListener(this);
		device_slip_text=(TextView)findViewById(R.id.device_slip_text);
		device_restart_layout=(RelativeLayout)findViewById(R.id.device_restart_layout);
		device_restart_layout.setOnClickListener(this);
		device_reset_layout=(RelativeLayout)findViewById(R.id.device_reset_layout);
		device_reset_layout.setOnClickListener(this);
		redcicle=(RelativeLayout) findViewById(R.id.redcicle);
		switch_opeanCloud=(UISwitchButton)findViewById(R.id.switch_opeanCloud);
		eleSwitch=(UISwitchButton)findViewById(R.id.switch_ele);
		switch_osd=(UISwitchButton)findViewById(R.id.switch_osd);

		 worklightSwitch.setChecked(false);
		 switch_activecheck.setChecked(false);
		 switch_opeanCloud.setChecked(false);
		 eleSwitch.setChecked(false);
		 switch_osd.setChecked(false);

		device_setTime_layout=(RelativeLayout)findViewById(R.id.device_setTime_layout);
		device_setTime_layout.setOnClickListener(this);

	}
	/**
	 * Static so DeviceSDcardActivity can be handed the label; it is set from
	 * curSettingValue.rec_mode when settings arrive.
	 */
	public static  String curRecMode="";
	@Override
	public void onClick(View v) {
		Intent intend;
		switch (v.getId()) {
			case R.id.device_sdcard_layout:
				// The SD card page opens only when a card is present and ready; for other states a
				// tap does nothing.
				if(sdcardStatus==1)
				{
					intend=new Intent(this,DeviceSDcardActivity.class);
					intend.putExtra("deviceId", deviceId);
					intend.putExtra("totalR", totalR);
					intend.putExtra("freeR", freeR);
					intend.putExtra("curRecMode",curRecMode);
					startActivity(intend);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				break;
			case R.id.video_card_layout:
				intend=new Intent(this,DeviceQrcodeActivity.class);
				intend.putExtra("deviceId", deviceId);
				startActivity(intend);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.device_cloudsave_layout:
				// A cloud_OnOff of 255 is treated as "not supported", so the cloud page is not
				// opened.
				if(curSettingValue.cloud_OnOff==255)
				{
					Toast.makeText(this, getResources().getString(R.string.not_support), Toast.LENGTH_SHORT).show();
				}
				else
				{
					intend=new Intent(this,PlayerCloundActivity.class);
					intend.putExtra("deviceId", deviceId);
					startActivity(intend);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				break;
			case R.id.device_wifi_layout:
				intend=new Intent(this,DeviceAddSetp4Activity.class);
				// The Wi-Fi screen gets APIP 1 in AP mode and 3 otherwise; the modifyWiFi flag is
				// added only when isApSetting is exactly 0.
				if(isApSetting!=1) {
					intend.putExtra("APIP", 3);
				}else
				{
					intend.putExtra("APIP", 1);
				}
				intend.putExtra("connType", 3);
				intend.putExtra("deviceId", deviceId);
				if(isApSetting==0)
					intend.putExtra("modifyWiFi",1);
				startActivity(intend);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.device_version_layout:
				if(isApSetting==0) {
					// haveUpdate is false until GetSettingInfoThread finishes, so an early tap
					// reports the firmware as current.
					if (haveUpdate) {
						new AlertDialog(this).builder().setTitle(getResources().getString(R.string.notice))
								.setMsg(getResources().getString(R.string.device_update))
								.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {
									@Override
									public void onClick(View v) {
										LoadingDlg.showDialog();
										new Thread(new deviceUpdateThread()).start();
									}
								}).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
					}
					else
					{
						ToastMessage(R.string.device_new_now);
					}
				}
				break;
			case R.id.device_name_layout:
				if(isApSetting==0) {
					// Declared final so the confirm listener can read the typed name through
					// getMsg; the name shown on screen changes only after message 4 reports
					// success.
					final AlertEditDialog editDialog = new AlertEditDialog(this);
					editDialog.builder().setTitle(getResources().getString(R.string.setting_deviceName)).setMsg(deviceAlias)
							.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {
								@Override
								public void onClick(View v) {
									LoadingDlg.showDialog();
									new Thread(new renameThread(editDialog.getMsg())).start();
									editDialog.dismiss();

								}
							}).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}
				break;
			case R.id.device_modifypwd_layout:
				intend=new Intent(this,DeviceModifyPwdActivity.class);
				intend.putExtra("deviceId", deviceId);
				startActivity(intend);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.device_restart_layout:
				// Restart, reset and unbind all follow the same pattern: confirm in a dialog, show
				// the loading dialog, then run the SDK call on a worker thread.
				new AlertDialog(this).builder()
						.setTitle(getResources().getString(R.string.notice))
						.setMsg(getResources().getString(R.string.restart_desc))
						.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {
							@Override
							public void onClick(View v) {
								LoadingDlg.showDialog();
								new Thread(new restartThread()).start();
							}
						})
						.setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
				break;
			case R.id.device_reset_layout:
				new AlertDialog(this).builder()
						.setTitle(getResources().getString(R.string.notice))
						.setMsg(getResources().getString(R.string.device_reset_tips))
						.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {
							@Override
							public void onClick(View v) {
								LoadingDlg.showDialog();
								new Thread(new deviceResetThread()).start();
							}
						})
						.setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
				break;
			case R.id.device_unbind_layout:
				new AlertDialog(this).builder()
						.setTitle(getResources().getString(R.string.notice))
						.setMsg(getResources().getString(R.string.unbind_desc))
						.setPositiveButton(getResources().getString(R.string.unbind), new OnClickListener() {
							@Override
							public void onClick(View v) {
								LoadingDlg.showDialog();
								new Thread(new unbindThread()).start();
							}
						})
						.setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
				break;
			// Sends the phone's time zone offset now, summer time included (in hours, half hours rounded), to the device
			case R.id.device_setTime_layout:
				try {
					TimeZone currentTimeZone = TimeZone.getDefault();
					// Worked example for UTC+5:30: the offset is 19,800,000 ms, divided by 60000
					// gives 330 minutes, formatted as "GMT+05:30".
					int offset = currentTimeZone.getOffset(System.currentTimeMillis()) / 60000;
					String currentTimeZoneDisplayName = String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
					Log.i("doyogApi",""+currentTimeZoneDisplayName);
					// Removing the "GMT" prefix leaves a signed "hh:mm" string such as "+05:30",
					// whose first character picks the branch below.
					currentTimeZoneDisplayName=currentTimeZoneDisplayName.replace("GMT","");
					// Stays -1 if an exception skips both SDK calls, in which case no toast is
					// shown at all.
					int result=-1;
					// A zero offset formats as "+00:00" and takes this branch, sending 0.0 hours.
					if(currentTimeZoneDisplayName.startsWith("+"))
					{
						currentTimeZoneDisplayName=currentTimeZoneDisplayName.substring(1,currentTimeZoneDisplayName.length());
						String time=currentTimeZoneDisplayName.split(":")[0];
						String minu=currentTimeZoneDisplayName.split(":")[1];
						float hours=Float.valueOf(time);
						int minutes=Integer.valueOf(minu).intValue();
						// Any minute part of 30 or more adds half an hour and smaller parts are
						// dropped: "+05:45" sends 5.5, "+05:15" sends 5.0.
						if(minutes>=30)
							hours=hours+0.5f;
						Log.i("doyogApi",""+hours);
						result=doyogAPI.DoyogLibSetDeviceDateTime(deviceId,hours,0);
					}
					else
					{
						currentTimeZoneDisplayName=currentTimeZoneDisplayName.substring(1,currentTimeZoneDisplayName.length());
						String time=currentTimeZoneDisplayName.split(":")[0];
						String minu=currentTimeZoneDisplayName.split(":")[1];
						float hours=Float.valueOf(time);
						int minutes=Integer.valueOf(minu).intValue();
						if(minutes>=30)
							hours=hours+0.5f;
						Log.i("doyogApi",""+hours);
						// The sign is reapplied here, so "-03:30" is sent as -3.5 hours.
						result=doyogAPI.DoyogLibSetDeviceDateTime(deviceId,-hours,0);
					}
					// Only 0 counts as failure; every other return value is reported as success.
					if(result==0)
					{
						ToastMessage(R.string.setting_fail);
					}
					else
					{
						ToastMessage(R.string.setting_success);
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case R.id.device_slip_layout:
				// The target rotation is chosen inside slipViewThread from isSlip, which the
				// handler flips only after the device confirms.
				LoadingDlg.showDialog();
				new Thread(new slipViewThread()).start();
				break;
			default:
				break;
		}
	}
	private UiHandler handler;
	/**
	 * Runs on the main thread because it is created in onCreate with the no-argument constructor;
	 * each msg.what is one worker result.
	 */
	class UiHandler extends Handler
	{
		public UiHandler()
		{
			super();
		}
		public  UiHandler(Looper L)
		{
			super(L);
		}
		@Override
		public void  handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Codes: 1 settings loaded, 2 settings query failed, 3 unbind, 4 rename, 5 SD format,
			// 6 SD status refresh, 7 rotate, 8 reboot, 9 firmware update, 10 factory reset.
			switch (msg.what)
			{
				case 1:
					LoadingDlg.closeDialog();
					device_version_text.setText(deviceVersion);
					if(sdcardStatus==0)
					{
						device_sdcard_text.setText(R.string.sdcard_status0);
					}
					else if(sdcardStatus==1)
					{
						// freeR is divided twice by 1024 with integer division, so 3,000,000 shows
						// as 2 after the Rest label.
						device_sdcard_text.setText(getResources().getString(R.string.Rest)+freeR/1024/1024+"");
					}
					else
					{
						device_sdcard_text.setText(R.string.sdcard_status2);
					}
					// Only 3 marks the image as rotated; any other value leaves isSlip false and
					// the slip text as laid out.
					if(curSettingValue.rotate_OnOff==3)
					{
						isSlip=true;
						device_slip_text.setText(getResources().getString(R.string.setting_slip_180));
					}
					// Recording modes 1 and 2 get a label; any other value clears it so the SD
					// card page gets an empty string.
					if(curSettingValue.rec_mode==1)
					{
						curRecMode=getResources().getString(R.string.rec_mode1);
					}
					else if(curSettingValue.rec_mode==2)
					{
						curRecMode=getResources().getString(R.string.rec_mode2);
					}
					else
					{
						curRecMode="";
					}
					// Left unchanged if the SDK filled no Wi-Fi entry.
					if(wifilist[0]!=null)
					{
						device_wifi_text.setText(wifilist[0].SSID);
					}
					if(curSettingValue.WorkLight_OnOff==1)
					{
						worklightSwitch.setChecked(true);
					}
					else
					{
						worklightSwitch.setChecked(false);
					}
					// Any positive motiondetect value counts as on.
					if(curSettingValue.motiondetect<=0)
					{
						switch_activecheck.setChecked(false);
					}
					else
					{
						switch_activecheck.setChecked(true);
					}
					if(curSettingValue.cloud_OnOff==1)
					{
						switch_opeanCloud.setChecked(true);
					}
					else
					{
						switch_opeanCloud.setChecked(false);
					}
					if(curSettingValue.energy_OnOff==1)
					{
						eleSwitch.setChecked(true);
					}
					else
					{
						eleSwitch.setChecked(false);
					}
					if(curSettingValue.display_datetime==1)
					{
						switch_osd.setChecked(true);
					}
					else
					{
						switch_osd.setChecked(false);
					}
					// Listeners are attached only after the initial states above are set, so
					// loading the settings does not send commands back to the device.
					worklightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								// The SDK call runs synchronously in the listener; 0 means failure
								// and the switch is put back, while other values are left as they
								// are.
								int result = doyogAPI.DoyogLibSetWorkLight(1, deviceId);
								Log.i(DOYOG_API, "\ufffd\ufffd\ufffd\ufffd\u05b8\u02be\ufffd\ufffd:" + (result == 1 ? "" : ""));
								if (result == 0) {
									Toast.makeText(DeviceIPSettingActivity.this, getResources().getString(R.string.operator_fail), Toast.LENGTH_SHORT).show();
									worklightSwitch.setChecked(false);
								}
							} else {
								int result = doyogAPI.DoyogLibSetWorkLight(0, deviceId);
								Log.i(DOYOG_API, "" + (result == 1 ? "" : ""));
								if (result == 0) {
									Toast.makeText(DeviceIPSettingActivity.this, getResources().getString(R.string.operator_fail), Toast.LENGTH_SHORT).show();
									worklightSwitch.setChecked(true);
								}

							}
						}
					});

					switch_activecheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {

								int result = doyogAPI.DoyogLibSetMotionDetectionOnOff(1, deviceId);
								Log.i(DOYOG_API, "" + (result == 1 ? "" : ""));
								if (result == 0) {
									Toast.makeText(DeviceIPSettingActivity.this, getResources().getString(R.string.operator_fail), Toast.LENGTH_SHORT).show();
									switch_activecheck.setChecked(false);
								}

							} else {
								int result = doyogAPI.DoyogLibSetMotionDetectionOnOff(0, deviceId);
								Log.i(DOYOG_API, "\ufffd\u0631\ufffd\ufffd\u01b6\ufffd\ufffd\ufffd\ufffd:" + (result == 1 ? "" : ""));
								if (result == 0) {
									Toast.makeText(DeviceIPSettingActivity.this, getResources().getString(R.string.operator_fail), Toast.LENGTH_SHORT).show();
									switch_activecheck.setChecked(true);
								}

							}
						}
					});

					switch_opeanCloud.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// When cloud is unsupported every toggle is forced back off with a
							// notice, and no SDK call is made.
							if(curSettingValue.cloud_OnOff==255)
							{
								Toast.makeText(DeviceIPSettingActivity.this, getResources().getString(R.string.not_support), Toast.LENGTH_SHORT).show();
								switch_opeanCloud.setChecked(false);
							}
							else {

								if (isChecked) {
									int result = doyogAPI.DoyogLibSetCloudStatus(1, deviceId);
									Log.i(DOYOG_API, "" + (result == 1 ? "" : ""));
									if (result == 0) {
										// A failure to turn cloud on shows the "not supported"
										// text, while a failure to turn it off shows the generic
										// failure text.
										Toast.makeText(DeviceIPSettingActivity.this, getResources().getString(R.string.not_support), Toast.LENGTH_SHORT).show();
										switch_opeanCloud.setChecked(false);
									}

								} else {
									int result = doyogAPI.DoyogLibSetCloudStatus(0, deviceId);
									Log.i(DOYOG_API, "" + (result == 1 ? "" : ""));
									if (result == 0) {
										Toast.makeText(DeviceIPSettingActivity.this, getResources().getString(R.string.operator_fail), Toast.LENGTH_SHORT).show();
										switch_opeanCloud.setChecked(true);
									}
								}
							}
						}
					});

					switch_osd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked){
								int result=doyogAPI.DoyogLibSetDisplayOSDOnOff(1,deviceId);
								Log.i(DOYOG_API, "" + (result == 1 ? "" : ""));
								if(result==0)
								{
									Toast.makeText(DeviceIPSettingActivity.this, getResources().getString(R.string.operator_fail), Toast.LENGTH_SHORT).show();
									switch_osd.setChecked(false);
								}
							}
							else{
								int result=doyogAPI.DoyogLibSetDisplayOSDOnOff(0,deviceId);
								Log.i(DOYOG_API, "" + (result == 1 ? "" : ""));
								if(result==0)
								{
									Toast.makeText(DeviceIPSettingActivity.this, getResources().getString(R.string.operator_fail), Toast.LENGTH_SHORT).show();
									switch_osd.setChecked(true);
								}
							}
						}
					});

					eleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked){
								int result=doyogAPI.DoyogLibSetEnergySaving(1,deviceId);
								Log.i(DOYOG_API, "\ufffd\ufffd\ufffd\ufffd\u02a1\ufffd\ufffd\u0123\u02bd:" + (result == 1 ? "" : ""));
								if(result==0)
								{
									// As with cloud, a failed attempt to enable energy saving is
									// reported as unsupported rather than as a failed operation.
									Toast.makeText(DeviceIPSettingActivity.this, getResources().getString(R.string.not_support), Toast.LENGTH_SHORT).show();
									eleSwitch.setChecked(false);
								}
							}
							else{
								int result=doyogAPI.DoyogLibSetEnergySaving(0,deviceId);
								Log.i(DOYOG_API, "" + (result == 1 ? "" : ""));
								if(result==0)
								{
									Toast.makeText(DeviceIPSettingActivity.this, getResources().getString(R.string.operator_fail), Toast.LENGTH_SHORT).show();
									eleSwitch.setChecked(true);
								}
							}
						}
					});

					// Shows the red dot on the version row when GetSettingInfoThread found a newer
					// firmware.
					if(haveUpdate)
					{
						redcicle.setVisibility(View.VISIBLE);
					}
					break;
				case  2:
					// On a failed settings query the switches are forced off and never get
					// listeners, so they cannot send commands.
					LoadingDlg.closeDialog();
					worklightSwitch.setChecked(false);
					switch_activecheck.setChecked(false);
					switch_opeanCloud.setChecked(false);
					eleSwitch.setChecked(false);
					break;
				case 3:
					LoadingDlg.closeDialog();
					if(msg.arg1==1)
					{
						ToastMessage(R.string.unbind_success);
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("unbind_deviceId", DeviceIPSettingActivity.this.deviceId);
						resultIntent.putExtras(bundle);
						// Result code 10001 with "unbind_deviceId" tells the calling screen which
						// device to drop before this one closes.
						DeviceIPSettingActivity.this.setResult(10001,resultIntent);
						DeviceIPSettingActivity.this.finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
					else
					{
						ToastMessage(R.string.unbind_fail);
					}
					break;
				case 4:
					LoadingDlg.closeDialog();
					if(msg.arg1==1)
					{
						ToastMessage(R.string.modify_success);
						device_name_text.setText(newName);
						// Records the new alias by device id in the shared Commend.renameDevice
						// map so other screens can pick it up.
						Commend.renameDevice.put(deviceId,newName);
					}
					else
					{
						ToastMessage(R.string.modify_fail);
					}
					break;
				case 5:
					LoadingDlg.closeDialog();
					if(msg.arg1==1)
					{
						ToastMessage(R.string.sccard_format_success);
						// After a successful format the whole card is shown as free, so totalR is
						// displayed instead of freeR.
						device_sdcard_text.setText(getResources().getString(R.string.Rest)+ totalR/1024/1024 + "");
					}
					else
					{
						ToastMessage(R.string.sccard_format_fail);
					}
					break;
				case 6:
					// Does not touch the loading dialog, because this refresh comes from device
					// notifications rather than a user action.
					if(sdcardStatus==0)
					{
						device_sdcard_text.setText(R.string.sdcard_status0);
					}
					else if(sdcardStatus==1)
					{
						device_sdcard_text.setText(getResources().getString(R.string.Rest)+freeR/1024/1024+"");
					}
					else
					{
						device_sdcard_text.setText(R.string.sdcard_status2);
					}
					break;
				case 7:
					LoadingDlg.closeDialog();
					int sliResult=msg.arg1;
					if(sliResult==0)
					{
						ToastMessage(R.string.setting_fail);
					}
					else
					{
						ToastMessage(R.string.setting_success);
						// arg2 holds the rotate value that was sent: 1 means the normal view was
						// restored, anything else means rotated.
						int rotate=msg.arg2;
						if(rotate==1)
						{
							isSlip=false;
							device_slip_text.setText(getResources().getString(R.string.setting_slip_none));
						}
						else
						{
							isSlip=true;
							device_slip_text.setText(getResources().getString(R.string.setting_slip_180));
						}
					}
					break;
				case 8:
					LoadingDlg.closeDialog();
					if (msg.arg1 == 1) {
						ToastMessage(R.string.restart_success);
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("restart_deviceId", DeviceIPSettingActivity.this.deviceId);
						resultIntent.putExtras(bundle);
						// Result code 10003 with "restart_deviceId" lets the caller react to the
						// reboot after this screen closes.
						DeviceIPSettingActivity.this.setResult(10003, resultIntent);
						DeviceIPSettingActivity.this.finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
					else
					{
						ToastMessage(R.string.operator_fail);
					}
					break;
				case 9:
					LoadingDlg.closeDialog();
					if (msg.arg1 == 1) {
						// Firmware update and reset leave the activity open and only confirm that
						// the device accepted the request.
						new AlertDialog(DeviceIPSettingActivity.this).builder()
								.setTitle(getResources().getString(R.string.notice))
								.setMsg(getResources().getString(R.string.device_update_ing))
								.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
					}
					else
					{
						ToastMessage(R.string.device_update_fail);
					}
					break;
				case 10:
					LoadingDlg.closeDialog();
					if (msg.arg1 == 1) {
						new AlertDialog(DeviceIPSettingActivity.this).builder()
								.setTitle(getResources().getString(R.string.notice))
								.setMsg(getResources().getString(R.string.device_reset_success))
								.setPositiveButton(getResources().getString(R.string.confirm), new OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
					}
					else
					{
						ToastMessage(R.string.operator_fail);
					}
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Queries run only after the main settings query returns 1; otherwise message 2 is posted and
	 * nothing else is read.
	 */
	class GetSettingInfoThread extends Thread
	{
		@Override
		public void run() {
			apiResult=doyogAPI.DoyogLibQueryCurrentSetting(curSettingValue,deviceId);
			Log.i(DOYOG_API, ""+(apiResult==1?"" : ""));
			if(apiResult==1) {
				Log.i(DOYOG_API, "" + curSettingValue.toString());
				sdcardStatus=doyogAPI.DoyogLibGetDeviceDiskStatus(deviceId);
				Log.i(DOYOG_API, "" + sdcardStatus);

				String sdStr = doyogAPI.DoyogLibGetCardFreeSpaceS(deviceId);
				// The free space string is a comma-separated "key=value" list:
				// "total=31000,free=12000" sets totalR to 31000 and freeR to 12000.
				if(!"".equals(sdStr))
				{
					String[] strs=sdStr.split(",");
					for(String str:strs)
					{
						if(!"".equals(str)) {
							String[] keyValue=str.split("=");
							// A pair with no "=" or with a non-numeric value throws and is
							// skipped, keeping the previous value; unknown keys are ignored.
							try{
								if ("total".equals(keyValue[0])) {
									totalR = Long.valueOf(keyValue[1]);
								} else if ("free".equals(keyValue[0])) {
									freeR = Long.valueOf(keyValue[1]);
								}
							}catch(Exception e)
							{
							}
						}
					}
				}
				Log.i(DOYOG_API,""+sdStr+""+String.valueOf(totalR)+",\u02a3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+String.valueOf(freeR));
				deviceVersion = doyogAPI.DoyogLibGetDeviceVersion(deviceId);
				Log.i(DOYOG_API, ""+deviceVersion);
				doyogAPI.DoyogLibGetRouterWIFIInfo(deviceId, wifilist);
				int newVersionResult=doyogAPI.DoyogLibGetDeviceNewVersion(deviceId);
				Log.i(DOYOG_API,""+newVersionResult);
				// Only a return of 1 sets the flag; any other value leaves haveUpdate false.
				if(newVersionResult==1)
				{
					haveUpdate=true;
				}
				handler.sendEmptyMessage(1);
			}
			else
			{
				handler.sendEmptyMessage(2);
			}

		}
	}
	@Override
	public  void  RespDeviceItem(String devId,String devAlias){Log.i(DOYOG_API,"RespDeviceItem---devId:"+devId+",devAlias:"+devAlias);}

	@Override
	public  void  RespDeviceNetworkStatus(String devId,int status){Log.i(DOYOG_API,"RespDeviceNetworkStatus---devId:"+devId+",status:"+status);}

	@Override
	public  void  RespDeviceNotifyStatus(String devId,int name,int status)
	{
		Log.i(DOYOG_API, "RespDeviceNotifyStatus---devId:" + devId+",name:"+name+",status:"+status);
		// name 1 reports the SD card status
		if (name == 1) {
			if (status == -1 || status == 0) {
				sdcardStatus = status;
				handler.sendEmptyMessage(6);
			} else if (status == 1) {
				sdcardStatus=status;
				// Reading the sizes is a blocking SDK call, so it is moved off the callback and
				// ends by posting message 6.
				new Thread(new GetSDCardInfoThread()).start();
			}
		}
	}

	@Override
	public  void  GetAudioStreamData(String devId,byte[] audio_data,int audio_data_len)
	{
		Log.i(DOYOG_API, "GetAudioStreamData---");
	}

	@Override
	public void GetVideoStreamData(String devId, byte[] videodata, int length, int size_type, int data_type, int timestamp) {

	}

	@Override
	public  void  RespCurrentDownloadFileBytes(String devId,String filePath,int totalSize,int currentSize)
	{
		Log.i(DOYOG_API, "RespCurrentDownloadFileBytes---");
		if(totalSize==currentSize) {
			DownloadManager.getInstance().downloadDone(filePath,devId);
		}
	}

	/**
	 * Formats the card, then polls the disk status once a second until it returns 1 or 11 checks
	 * have passed, about 11 seconds.
	 */
	class FormatSDcardThread extends Thread
	{
		@Override
		public void run() {
			int result=doyogAPI.DoyogLibFormatCard(deviceId);
			if(result==1)
			{
				int checkTimes=0;
				while(true)
				{
					checkTimes++;
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					int formarStatus=doyogAPI.DoyogLibGetDeviceDiskStatus(deviceId);
					if(formarStatus==1||checkTimes==11)
						break;
				}
			}
			// arg1 carries the result of the format call itself, not the last poll, so a poll
			// timeout still reports success if the format call returned 1.
			Message msg=new Message();
			msg.what=5;
			msg.arg1=result;
			handler.sendMessage(msg);

		}
	}

	/**
	 * Uses the same parsing rules as GetSettingInfoThread and then refreshes the SD card text
	 * through message 6.
	 */
	class GetSDCardInfoThread implements Runnable
	{
		@Override
		public void run()
		{
				String sdStr = doyogAPI.DoyogLibGetCardFreeSpaceS(deviceId);
				if(!"".equals(sdStr))
				{
					String[] strs=sdStr.split(",");
					for(String str:strs)
					{
						if(!"".equals(str)) {
							String[] keyValue=str.split("=");
							try{
								if ("total".equals(keyValue[0])) {
									totalR = Long.valueOf(keyValue[1]);
								} else if ("free".equals(keyValue[0])) {
									freeR = Long.valueOf(keyValue[1]);
								}
							}catch(Exception e)
							{
							}
						}
					}
				}
				Log.i(DOYOG_API,""+sdStr+""+String.valueOf(totalR)+",\u02a3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+String.valueOf(freeR));
				handler.sendEmptyMessage(6);
		}
	}

	class renameThread extends  Thread
	{
		private String name;
		public  renameThread(String n)
		{
			name=n;
		}
		@Override
		public void run() {
			// newName is set before the SDK call so that message 4 can show it once the rename
			// succeeds.
			newName=name;
			apiResult=doyogAPI.DoyogLibSetDeviceAlias(name,deviceId);
			Log.i(DOYOG_API,"\ufffd\u07b8\u0131\ufffd\ufffd\ufffd result\ufffd\ufffd"+(apiResult==1?"" : ""));
			Message msg=new Message();
			msg.what=4;
			msg.arg1=apiResult;
			handler.sendMessage(msg);
		}
	}

	class unbindThread extends  Thread
	{
		@Override
		public void run() {
			// apiResult is shared by several threads; each worker copies it into its message right
			// after its own call.
			apiResult=doyogAPI.DoyogLibUnBindDevice(deviceId);
			Log.i(DOYOG_API,""+(apiResult==1?"" : ""));
			Message msg=new Message();
			msg.what=3;
			msg.arg1=apiResult;
			handler.sendMessage(msg);
		}
	}
	class restartThread extends  Thread
	{
		@Override
		public void run() {
			// Asks the SDK to reboot the device with argument 1; a result of 1 closes this screen
			// through message 8.
			apiResult=doyogAPI.DoyogLibRebootDevice(deviceId, 1);
			Log.i(DOYOG_API,""+(apiResult==1?"" : ""));
			Message msg=new Message();
			msg.what=8;
			msg.arg1=apiResult;
			handler.sendMessage(msg);
		}
	}

	class slipViewThread extends  Thread
	{
		@Override
		public void run() {
			// rotate value 1 = normal view, 3 = rotated by 180 degrees
			Message msg=new Message();
			msg.what=7;
			int result=0;
			if(isSlip) {
				result=doyogAPI.DoyogLibSetDeviceRotate(1,deviceId);
				msg.arg2=1;
			}
			else
			{
				result=doyogAPI.DoyogLibSetDeviceRotate(3,deviceId);
				msg.arg2=3;
			}
			msg.arg1=result;
			handler.sendMessage(msg);
		}
	}

	class deviceResetThread extends Thread
	{
		@Override
		public void run() {

			Message msg=new Message();
			msg.what=10;
			// The reset result goes straight into arg1; message 10 treats only 1 as success.
			msg.arg1=doyogAPI.DoyogLibRestoreDevice(deviceId);
			handler.sendMessage(msg);
		}
	}
	class deviceUpdateThread extends Thread
	{
		@Override
		public void run() {

			Message msg=new Message();
			msg.what=9;
			// The firmware update result goes into arg1; message 9 treats only 1 as accepted.
			msg.arg1=doyogAPI.DoyogLibUpdateDeviceFireware(deviceId);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RespDevicePushNotify(String devId, int id, String text) {
		Utils.MessageNotify(this,devId,text);
	}

}
