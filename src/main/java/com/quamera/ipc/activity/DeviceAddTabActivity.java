/*
 * Binds a camera from an ID and password typed by the user. The confirm click trims and uppercases
 * the ID, rejects empty fields or an ID already in Commend.extistDeviceId, then shows a loading
 * dialog and binds on a background thread. The thread binds with "NEW" and, only if that returns
 * 1, checks whether the device is already linked. A linked device or a failure goes to the handler
 * as message 1 with the result in arg1. A bound but unlinked device goes as message 2, which opens
 * the Wi-Fi connection screen with the ID and password.
 */
package com.quamera.ipc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.AutoCaseTransformationMethod;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

public class DeviceAddTabActivity extends BaseActivity implements View.OnClickListener
{
	private TitleBarView adddevice_title_bar;
	private DoyogAPI doyogApi;
	private EditText device_id_text,device_pwd_text;
	/**
	 * Empty defaults keep both values non-null for the click checks and the handler before
	 * anything is typed.
	 */
	private String deviceId = "",devicePwd = "";
	private RelativeLayout addConfirm_btn;
	private UiHandler handler;
	private LoadingDialog LoadingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevice_layout);
		
		handler = new UiHandler();
		initView();
		doyogApi = DoyogAPI.getInstance();
		deviceId = getIntent().getStringExtra("deviceId");
		// An ID passed in the intent prefills the field; a missing one becomes an empty string.
		if(deviceId!=null){
			device_id_text.setText(deviceId);
		}else{
			deviceId = "";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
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
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	private void initTitleBar()
	{
		adddevice_title_bar = (TitleBarView) findViewById(R.id.adddevice_title_bar);
		adddevice_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		adddevice_title_bar.setTitleText(R.string.addbyetabidtitle);
		adddevice_title_bar.setBtnLeftImage(R.drawable.back);
		adddevice_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			adddevice_title_bar.setTitleTopMaging(statusHeight);
		}
	}

	public void initView()
	{
		initTitleBar();
		LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		addConfirm_btn = (RelativeLayout)findViewById(R.id.addConfirm_btn);
		addConfirm_btn.setOnClickListener(this);
		device_id_text = (EditText)findViewById(R.id.device_id_text);
		device_pwd_text = (EditText)findViewById(R.id.device_pwd_text);
		
		// The click handler uppercases whatever text it reads from this field, whatever the field
		// displays.
		device_id_text.setTransformationMethod(new AutoCaseTransformationMethod());
		
	}
	
	class UiHandler extends Handler
	{
		public UiHandler()
		{
		}

		public UiHandler(Looper L)
		{
			super(L);
		}

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1:
					LoadingDlg.closeDialog();
					int result = msg.arg1;
					// Result 1 reaches here only from the link check and marks the device bound
					// and connected; -1 shows add_pwd_error; any other code, such as -3, is shown
					// in the bind_fail toast as "-3".
					if(result==1){
						ToastMessage(R.string.bind_success);
						Commend.addDeviceId = deviceId;
						Commend.addDeviceAlias = deviceId;
						// The connected flag is set only here, not on the Wi-Fi setup path of
						// message 2.
						Commend.addDeviceConnect = true;
						finish();
					}else if(result==-1){
						ToastMessage(R.string.add_pwd_error);
					}else{
						ToastMessage(R.string.bind_fail,String.valueOf(result));
					}
					
					break;
				// Bound but not yet linked: the ID is recorded, and the user goes on to connect
				// the device to Wi-Fi, carrying "NEW" and the credentials.
				case 2:
					LoadingDlg.closeDialog();
					ToastMessage(R.string.bind_success);
					Commend.addDeviceId = deviceId;
					Commend.addDeviceAlias = deviceId;
					Intent addIntent = new Intent();
					addIntent.setClass(DeviceAddTabActivity.this, DeviceAddConnWiFiActivity.class);
					addIntent.putExtra("qrcodeFrom", "NEW");
					addIntent.putExtra("deviceId", deviceId);
					addIntent.putExtra("devicePwd", devicePwd);
					startActivity(addIntent);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					finish();
					break;
				default:
					break;
			} // end of Switch
		} // end of void handleMessage
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.addConfirm_btn:
				// Trimming and uppercasing make "ab12 " and "AB12" the same ID for the duplicate
				// check below.
				deviceId = device_id_text.getText().toString().trim().toUpperCase();
				devicePwd = device_pwd_text.getText().toString().trim();
				if("".equals(deviceId) || "".equals(devicePwd)){
					ToastMessage(R.string.idpwdisempty);
					return;
				}
				
				// Duplicates are rejected before any SDK call is made.
				if(Commend.extistDeviceId.contains(deviceId)){
					ToastMessage(R.string.device_already_add);
					return;
				}
				
				LoadingDlg.showDialog();
				new Thread(new checkDeviceStatus()).start();
				
				break;
			default:
				break;
		}
	}
	class checkDeviceStatus extends Thread {
	        @Override
			public void run() {
	        	// The thread reads the deviceId and devicePwd fields that onClick set just before
	        	// starting it.
	        	int result = doyogApi.DoyogLibBindDevice("NEW", deviceId, devicePwd);
	    		if(result==1){
	    			result = doyogApi.DoyogLibCheckDeviceLinkSuccessed(deviceId);
	    			if(result==1){
	    				Message msg = new Message();
	        			msg.what = 1;
	        			msg.arg1 = result;
	        			handler.sendMessage(msg);
	    			}else{
	    				// A link result other than 1 after a successful bind is not reported as an
	    				// error; it leads to Wi-Fi setup instead.
	    				handler.sendEmptyMessage(2);
	    			}
	    		}else{
	    			Message msg = new Message();
	    			msg.what = 1;
	    			msg.arg1 = result;
	    			handler.sendMessage(msg);
	    		}
	        }
	 };
}
