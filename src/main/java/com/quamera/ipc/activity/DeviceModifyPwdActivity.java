/*
 * Changes a device's password. The confirm click reads the old, new and confirmation fields, and
 * rejects the input if any field is empty, the new password and its confirmation differ, or the
 * new one is longer than 20 characters. It then shows a loading dialog and starts SetPwdThread,
 * which calls the SDK with the deviceId from the intent. The thread maps the result to a handler
 * message: success finishes the screen, while a wrong old password or another failure shows a
 * toast and leaves the screen open; every message closes the dialog.
 */
package com.quamera.ipc.activity;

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
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

public class DeviceModifyPwdActivity extends BaseActivity
{
	private RelativeLayout addConfirm_btn;
	private TitleBarView setting_pwd_bar;
	private EditText oldpwd_text,newpwd_text,confrimpwd_text;
	private String deviceId;
    private DoyogAPI doyogApi;
    /**
     * Written by the click listener on the main thread and read by SetPwdThread, which starts
     * after they are set.
     */
    String oldPwd,newpwd,confrimpwd;
    private LoadingDialog LoadingDlg;
    private UiHandler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		deviceId = getIntent().getStringExtra("deviceId");
		initView();
		handler = new UiHandler();
        doyogApi = DoyogAPI.getInstance();
        
        addConfirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These values are not trimmed, so leading or trailing spaces count toward the
				// equality check and the length limit.
				oldPwd = oldpwd_text.getText().toString();//初始密码
				newpwd = newpwd_text.getText().toString();//新密码
				confrimpwd = confrimpwd_text.getText().toString();//确认密码
				
				if("".equals(oldPwd) || "".equals(newpwd) || "".equals(confrimpwd)){
					ToastMessage(R.string.pwdnotemtpy);
					return;
				}
				if(!newpwd.equals(confrimpwd)){
					ToastMessage(R.string.nottheasme);
					return;
				}
				// Only the new password's length is limited: 20 characters pass and 21 are
				// rejected.
				if(newpwd.length() > 20){
					ToastMessage(R.string.maxlengpwd);
					return;
				}
				LoadingDlg.showDialog();
				new Thread(new SetPwdThread()).start();
			}
		});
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
		setting_pwd_bar = (TitleBarView) findViewById(R.id.setting_pwd_bar);
		setting_pwd_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		setting_pwd_bar.setTitleText(R.string.modifypwd);
		setting_pwd_bar.setBtnLeftImage(R.drawable.back);
		setting_pwd_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			int statusHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			setting_pwd_bar.setTitleTopMaging(statusHeight);
		}
	}

	public void initView()
	{
		initTitleBar();
		oldpwd_text = (EditText)findViewById(R.id.oldpwd_text);
		newpwd_text = (EditText)findViewById(R.id.newpwd_text);
		confrimpwd_text = (EditText)findViewById(R.id.confrimpwd_text);
		addConfirm_btn = (RelativeLayout)findViewById(R.id.addConfirm_btn);
		LoadingDlg = new LoadingDialog(this, R.layout.dialog_loading);
	}
	/**
	 * Created in onCreate with the no-argument constructor, so the dialog and toasts are handled
	 * on the main thread.
	 */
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
					ToastMessage(R.string.setting_success);
					activityfinish();
					break;
				case 2:
					LoadingDlg.closeDialog();
					ToastMessage(R.string.oldpwderror);
					break;
				case 3:
					LoadingDlg.closeDialog();
					ToastMessage(R.string.setting_fail);
					break;
				default:
					break;
			} // end of Switch
		} // end of void handleMessage
	}
	class SetPwdThread extends Thread {
		@Override
		public void run() {
			// Result 1 means changed, -1 means the old password was not accepted, and any other
			// value is a general failure.
			int result = doyogApi.DoyogLibChangeDevicePassword(deviceId, oldPwd, newpwd);
    		if(result==1){
    			handler.sendEmptyMessage(1);
    		}else if(result == -1){
    			handler.sendEmptyMessage(2);//旧密码错误
    		}else{
    			handler.sendEmptyMessage(3);
    		}
        }
     };
}
