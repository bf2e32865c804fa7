/*
 * Waits for a device to report that it has joined Wi-Fi, showing a seconds countdown that starts
 * at 80 and, when playRing is 1, a looping ring sound. onCreate starts two loops that run side by
 * side. Handler message 5 takes one second off `times` each tick and redraws it. A background
 * thread asks the SDK every 500 ms whether the device link succeeded. The thread posts message 2
 * on success, and the countdown posts message 3 when it reaches zero first; both end the screen,
 * except that a fresh add with APIP 1 first fetches all device items and message 4 opens
 * MainActivity with them.
 */
package com.quamera.ipc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

import java.util.ArrayList;

public class DeviceAddSetp5Activity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack{

	private TitleBarView sept_title_bar;
	private TextView timeText;
	private DoyogAPI doyogApi;
	private UiHandler handler;
	
	private String deviceId;
	private int modifyWiFi;
	/**
	 * Seconds left; the polling thread stops once this is 0, and message 3 forces it to 0.
	 */
	private int times = 80;
	int playRing = 0;
	MediaPlayer mediaPlayer;
	private int APIP = 0;
	private String modifyWiFiName;
	private int MaxItem = 50;
	private boolean connetSuccess = false;
	/**
	 * Fixed array of 50 slots filled in place by DoyogLibGetAllDeviceItem; message 4 skips slots
	 * left null.
	 */
	private DoyogAPI.DevicePerItem [] devItems = new DoyogAPI.DevicePerItem[MaxItem];
	/**
	 * Volatile because onPause and onResume write it on the main thread while the polling thread
	 * reads it in its loop condition.
	 */
	private volatile boolean isStop = false;
	private Thread statusThread;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_addsept5);
        deviceId = getIntent().getStringExtra("deviceId");
        modifyWiFi =getIntent().getIntExtra("modifyWiFi",0);
        modifyWiFiName =getIntent().getStringExtra("modifyWiFiName");
        playRing = getIntent().getIntExtra("playRing", 0);
        APIP = getIntent().getIntExtra("APIP", 0);

        handler = new UiHandler();

        initTitleBar();
        initView();
        
        doyogApi = DoyogAPI.getInstance();
        if(playRing == 1){
        	
	        try{
	        	mediaPlayer = new MediaPlayer();
	        	// Any failure to load or start the ring file is swallowed, so the screen goes on
	        	// without sound.
	        	mediaPlayer.setDataSource(Utils.DEVICE_RINGING_PATH + "Ringing.wav");
	        	mediaPlayer.setLooping(true);
	        	mediaPlayer.prepare();
	        	mediaPlayer.start();
	        }catch(Exception e){
	        	
	        }
        }
		// First countdown tick one second from now; each tick schedules the next one itself.
		handler.sendEmptyMessageDelayed(5, 1000);
		statusThread = new Thread(new getStatusThread());
		statusThread.start();
		
	}
	@Override
    protected void onResume() {
        super.onResume();
        if(Commend.exitApp){
			finish();
		}
        doyogApi.setSDKCallBak(this);
        // Polling and the countdown stopped in onPause go on from where they were, unless the
        // outcome is already known. The old polling thread ends first, so only one polls.
        if(isStop && !connetSuccess && times > 0){
        	statusThread.interrupt();
        	try{
        		statusThread.join();
        	}catch(InterruptedException e){
        	}
        	isStop = false;
        	handler.sendEmptyMessageDelayed(5, 1000);
        	statusThread = new Thread(new getStatusThread());
        	statusThread.start();
        }
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	if (mediaPlayer != null) {
    		mediaPlayer.stop();
    	}
        if(playRing == 1){
        	// Smart link is stopped only on the ringing path, the same flag that started the
        	// sound.
        	doyogApi.DoyogLib_StopSmartLink();
        }
        // Ends the polling loop and the countdown. onResume starts both again.
        isStop =true;
        // Removing the pending tick is enough to halt the countdown, because ticks only reschedule
        // themselves.
        handler.removeMessages(5);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	if (mediaPlayer != null) {
    		mediaPlayer.release();
    	}
    }
    
    private void initTitleBar()
    {
    	sept_title_bar = (TitleBarView)findViewById(R.id.sept_title_bar);
    	sept_title_bar.setBgColor(Color.TRANSPARENT);
    	sept_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
    	sept_title_bar.setTitleText(R.string.title_bindingdevice);
    	sept_title_bar.setBtnLeftImage(R.drawable.back);
    	sept_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			sept_title_bar.setTitleTopMaging(statusHeight);
		}
    }
    
	public void initView()
	{
		timeText = (TextView)findViewById(R.id.timeText);
	}
	/**
	 * Created with the no-argument constructor in onCreate, so messages run on the main thread: 1
	 * redraws, 2 is success, 3 is timeout, 4 shows the device list, 5 is a tick.
	 */
	class UiHandler extends Handler {

		public UiHandler() {
		}

		public UiHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				timeText.setText(String.valueOf(times)+"S");
				break;
			case 2:
				connetSuccess = true;
				ToastMessage(R.string.wifi_setting_success);
				// When only changing Wi-Fi, the new network name is recorded in Commend; otherwise
				// the add is flagged as successful.
				if(modifyWiFi == 1){
					Commend.updateDeviceWiFi=modifyWiFiName;
				}else{
					Commend.connetWiFiSuccess = true;
					if(APIP == 1){
						new Thread(new getAllDeviceThread()).start();
						// This break skips the finish below, so the screen stays until message 4
						// has opened MainActivity.
						break;
					}
				}
				DeviceAddSetp5Activity.this.finish();
				break;
			case 3:
				times = 0;
				ToastMessage(R.string.wifi_setting_fail);
				DeviceAddSetp5Activity.this.finish();
				DeviceAddSetp5Activity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
				break;
			case 4:
				ArrayList<DeviceInfo> deviceItems = new ArrayList<DeviceInfo>();
				for(int i = 0;i < devItems.length;i++){
					if(devItems[i]!=null){
						Log.i("DoyogAPI","---IP---DEVICE:"+devItems[i].deviceId+"-"+devItems[i].deviceAlias);
						DeviceInfo info = new DeviceInfo();
						info.setDeviceAlias(devItems[i].deviceAlias);
						info.setDeviceId(devItems[i].deviceId);
						deviceItems.add(info);
					}
				}
				
				if(deviceItems.size()==0){
					
				}
				// Earlier setup screens still alive through their static instances are finished
				// before MainActivity is started with the list.
				if(DeviceAddSetp4Activity.ste4Instance != null)
					DeviceAddSetp4Activity.ste4Instance.finish();
				if(PlayerAPActivity.apInstance != null)
					PlayerAPActivity.apInstance.finish();
		    	if(DeviceIPSettingActivity.apSetiingInstance != null)
		    		DeviceIPSettingActivity.apSetiingInstance.finish();
				Intent intent = new Intent(DeviceAddSetp5Activity.this, MainActivity.class);
				intent.putExtra("deviceList", deviceItems);
				DeviceAddSetp5Activity.this.startActivity(intent);
				DeviceAddSetp5Activity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				DeviceAddSetp5Activity.this.finish();
				break;
			case 5:
				times--;
				// Example: at times 1 this tick makes it 0, posts message 3 and does not
				// reschedule, since times is no longer above 0; after a success the countdown just
				// stops at 0.
				if (times<=0&&!connetSuccess) {
					handler.sendEmptyMessage(3);
					handler.removeMessages(5);
				}
				timeText.setText(String.valueOf(times)+"S");
				if (times > 0) {
					handler.sendEmptyMessageDelayed(5, 1000);
				}
				break;
			default:
				break;
			}
		} // end of void handleMessage
	}
	class getStatusThread extends Thread {
		
		@Override
		public void run() {
			int result = -1;
			while(!isStop){
				try{
					if(times>0){
						// The sleep comes before each check, so the first query is made half a
						// second after the thread starts.
						Thread.sleep(500);
						result = doyogApi.DoyogLibCheckDeviceLinkSuccessed(deviceId);
						Log.i("DoyogAPI","DoyogLibCheckDeviceLinkSuccessed:"+result);
						// Only 1 counts as linked; any other result keeps the loop polling until
						// the countdown ends or isStop is set.
						if(result==1){
							handler.sendEmptyMessage(2);
							break;
						}
					}else{
						break;
					}
				} catch (InterruptedException e) {
					// An interrupt from onResume lands here while isStop is still true, so the
					// loop exits and join returns.
					e.printStackTrace();
				}
			}
		}
	};
	@Override
	public void RespDeviceItem(String deviceId, String deviceAlias) {
		Log.i("DoyogAPI","RespDeviceItem---devId:"+deviceId+",devAlias:"+deviceAlias);
	}

	@Override
	public void RespDeviceNetworkStatus(String deviceId, int networkStatus) {
		Log.i("DoyogAPI","RespDeviceNetworkStatus---devId:"+deviceId+",status:"+networkStatus);
	}

	@Override
	public void RespDeviceNotifyStatus(String deviceId, int output, int state) {
		Log.i("DoyogAPI","RespDeviceNotifyStatus---");
	}

	@Override
	public void GetAudioStreamData(String deviceId, byte[] data, int lens) {
		Log.i("DoyogAPI","GetAudioStreamData---");
	}

	@Override
	public void GetVideoStreamData(String deviceId, byte[] data, int lens, int codec, int frameNO, int timestamp) {
	}

	@Override
	public void RespCurrentDownloadFileBytes(String deviceId, String fileName, int totalSize, int downloadSize) {
		Log.i("DoyogAPI","RespCurrentDownloadFileBytes---");
		// A download counts as done only when the reported bytes equal the total size.
		if(totalSize==downloadSize){
			DownloadManager.getInstance().downloadDone(fileName, deviceId);
		}
	}

	@Override
	public void RespDevicePushNotify(String devId, int type, String content) {
		// Push notifications are handed to Utils.MessageNotify with this activity as context.
		Utils.MessageNotify(DeviceAddSetp5Activity.this, devId, content);
	}
	class getAllDeviceThread extends Thread {

		@Override
		public void run() {
			// Fills devItems in place, then message 4 reads the array on the main thread.
			doyogApi.DoyogLibGetAllDeviceItem(devItems);
			handler.sendEmptyMessage(4);
		}
	};
}
