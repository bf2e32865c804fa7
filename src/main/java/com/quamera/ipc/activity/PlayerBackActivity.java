/*
 * Plays back a recorded file from a remote device on a full-screen surface, with pause, seek,
 * snapshot and audio controls. onCreate reads the device id, file name, size index and length in
 * seconds from the intent, then starts playback on a worker thread. The SDK then pushes video
 * frames and audio packets into the callback methods. Each blocking SDK command runs in its own
 * Runnable, and its result comes back to the UI thread as a numbered message that UiHandler
 * handles. The showLoading flag stays true until the first frame is drawn and gates the controls,
 * and the activity's own monitor guards the audio track that the lifecycle methods and the audio
 * callback share.
 */
package com.quamera.ipc.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.util.BitmapUtil;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.tgoov.R;

import java.nio.ByteBuffer;

public class PlayerBackActivity extends BaseActivity implements DoyogAPI.DoyogSDKCallBack,SurfaceHolder.Callback,View.OnClickListener{
	
    private RelativeLayout back_btn,play_btn,capture_btn,h_audio_btn;
    private TextView file_name,playing_time,total_time;
    private SeekBar progress_seekbar;
    private ImageView backPlay_icon,h_audio_img;
    /**
     * Both come from the intent and are passed with every playback and seek command.
     */
    private String filename,deviceId;
	/**
	 * videoReselution is a size index read by initVideoBitSize; totalLength is the file length in
	 * seconds, used for the time label, the seek bar's 0 to 100 scale and end detection.
	 */
	private int videoReselution,totalLength;
	private LinearLayout bottomMenu;
	private RelativeLayout topMenu;
    
    private DoyogAPI doyogApi;
	private UiHandler handler;
    private LoadingDialog LoadingDlg;
    private ProgressBar loading_pb;
    
    private SurfaceView surfaceView_video;
    private SurfaceHolder mSurfaceHolder;
    
    /**
     * Screen size in pixels; every frame is scaled into a rectangle this large.
     */
    private int surfaceWidth,surfaceHeight;
    /**
     * Left null, so drawBitmap takes the whole bitmap as its source.
     */
    private Rect RectOfRegion;
    private RectF RectOfScale;
    /**
     * One frame buffer reused for each frame; it is made again only when a frame's size index
     * changes.
     */
    private Bitmap VideoBit;
    
    /**
     * showLoading is true until the first frame has been drawn; isPause follows the last pause or
     * resume command that succeeded.
     */
    private boolean showLoading = true,isPause=false;
    private int curProgress = 0,curVideoReselution=0,curPlayTime = 0;
    
    private AudioTrack audio;
    /**
     * audioSwtichOpen changes only after the SDK voice command succeeds (message 21);
     * AudioPlayOpen records whether play() has been called on the current track.
     */
    private boolean audioSwtichOpen = false,AudioPlayOpen=false; //监听开关
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("PlayerBackActivity", "videoReselution:" + videoReselution);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_backplay);
        
		// Missing extras default to 0; a totalLength of 0 makes the progress step of message 6
		// throw, and that step catches it.
		deviceId = getIntent().getStringExtra("deviceId");
		filename = getIntent().getStringExtra("filename");
		videoReselution = getIntent().getIntExtra("videoReselution", 0);
		totalLength = getIntent().getIntExtra("flength", 0);
		Log.i("PlayerBackActivity", "videoReselution:" + videoReselution);
		handler = new UiHandler();
		initView();

        doyogApi = DoyogAPI.getInstance();
        doyogApi.setSDKCallBak(this);

        DisplayMetrics dm = new DisplayMetrics();  
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        surfaceWidth = dm.widthPixels;  
        surfaceHeight = dm.heightPixels;
        RectOfRegion = null;
        // A 640x360 placeholder, replaced by initVideoBitSize when the index is one of its cases 0
        // to 6 and kept otherwise.
        VideoBit = Bitmap.createBitmap(640, 360, Config.RGB_565);
        RectOfScale = new RectF(0, 0, surfaceWidth, surfaceHeight);
        
        initVideoBitSize(videoReselution);
        
        // Starting from the intent's index keeps a first frame of that size from making the bitmap
        // again.
        curVideoReselution = videoReselution;
        file_name.setText(filename);
        total_time.setText("/" + getTimeFormat(totalLength));
        progress_seekbar.setProgress(2);
        loading_pb.setVisibility(View.VISIBLE);
        // The start command blocks, so it runs off the UI thread; if it fails it posts message 7,
        // which shows a toast and closes the screen.
        new Thread(new startVideoPlay()).start();
        topMenu = (RelativeLayout) findViewById(R.id.topMenu);
        bottomMenu = (LinearLayout) findViewById(R.id.bottomMenu);
        // Tapping the video toggles both menus. Showing them restarts the two-second timer of
        // message 9, which hides them again, and hiding them cancels that timer.
        surfaceView_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topMenu.getVisibility() == View.VISIBLE) {
					topMenu.setVisibility(View.GONE);
					bottomMenu.setVisibility(View.GONE);
					handler.removeMessages(9);
				} else {
					topMenu.setVisibility(View.VISIBLE);
					bottomMenu.setVisibility(View.VISIBLE);
					handler.removeMessages(9);
					handler.sendEmptyMessageDelayed(9, 2000);
				}
			}
		});
        // The menus start visible and hide after two seconds unless the video is tapped.
        handler.sendEmptyMessageDelayed(9, 2000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // 8 kHz mono 16-bit PCM with twice the minimum buffer. A new track is made on every
        // resume; the one before it is released, and the next packet starts the new one.
        int bufsize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT); 
        synchronized (this) {
            if (audio != null) {
                audio.release();
            }
            AudioPlayOpen = false;
            audio = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, 
            		AudioFormat.ENCODING_PCM_16BIT, bufsize*2, AudioTrack.MODE_STREAM);  
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	    // Runs only while the voice switch is on; the result of the voice-off command is not
	    // checked.
	    if(audioSwtichOpen){
	    	doyogApi.DoyogLibStartLiveVoiceOnOff(0,"PLAY_LOCAL");
            // Voice is off, so the switch goes off with it. Under the lock that GetAudioStreamData
            // holds, a packet still on its way sees the switch off and never touches the released
            // track. Only a track that was started is stopped here.
            synchronized (this) {
                audioSwtichOpen = false;
                if(AudioPlayOpen){
                	AudioPlayOpen = false;
                	audio.stop();
                	audio.release();
                }
            }
            h_audio_img.setImageResource(R.drawable.audio_close_11);
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		audio.release();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed, so the system's own back handling never runs. Back instead stops
        // playback on a worker thread, whose message 2 closes the dialog and finishes with the
        // slide animation.
        boolean supRetVal = true;
        AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
   	    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		    LoadingDlg.showDialog();
		    new Thread(new stopVideoPlay()).start();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume moves two steps on the music stream, the stream the audio track plays on, and
			// shows the system volume UI.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume+2, AudioManager.FLAG_SHOW_UI);
			break;
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume-2, AudioManager.FLAG_SHOW_UI);
	    	break;
		default:
			break;
		}
		return supRetVal;
	}
	
	public void initView(){
        loading_pb = (ProgressBar) findViewById(R.id.loading_pb);
        LoadingDlg = new LoadingDialog(this,R.layout.dialog_loading);
        surfaceView_video = (SurfaceView) findViewById(R.id.surfaceView_video);
        mSurfaceHolder = surfaceView_video.getHolder();
        mSurfaceHolder.addCallback(this);
        back_btn = (RelativeLayout) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        play_btn = (RelativeLayout) findViewById(R.id.play_btn);
        play_btn.setOnClickListener(this);
        capture_btn = (RelativeLayout) findViewById(R.id.capture_btn);
        capture_btn.setOnClickListener(this);
        file_name = (TextView) findViewById(R.id.file_name);
        playing_time = (TextView) findViewById(R.id.playing_time);
        total_time = (TextView) findViewById(R.id.total_time);
        progress_seekbar = (SeekBar) findViewById(R.id.progress_seekbar);
        backPlay_icon = (ImageView) findViewById(R.id.backPlay_icon);
        progress_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
        h_audio_btn = (RelativeLayout) findViewById(R.id.h_audio_btn);
        h_audio_img = (ImageView) findViewById(R.id.h_audio_img);
        h_audio_btn.setOnClickListener(this);
	}
	
	/**
	 * Replaces VideoBit with an RGB_565 bitmap, two bytes per pixel, of the size for the given
	 * index; an index outside 0 to 6 keeps the current bitmap. For example, 1280x720 needs
	 * 1,843,200 bytes of pixel data.
	 */
	public void initVideoBitSize(int index){
		switch (index) {
		case 0://1920*1080
			VideoBit = Bitmap.createBitmap(1920, 1080, Config.RGB_565);
			break;
		case 1://1280*720
			VideoBit = Bitmap.createBitmap(1280, 720, Config.RGB_565);
			break;
		case 2://800*480
			VideoBit = Bitmap.createBitmap(800, 480, Config.RGB_565);
			break;
		case 3://640*480
			VideoBit = Bitmap.createBitmap(640, 480, Config.RGB_565);
			break;
		case 4://2560*1440
			VideoBit = Bitmap.createBitmap(2560, 1440, Config.RGB_565);
			break;
		case 5://640*360
			VideoBit = Bitmap.createBitmap(640, 360, Config.RGB_565);
			break;
		case 6://3840*2160
			VideoBit = Bitmap.createBitmap(3840, 2160, Config.RGB_565);
			break;
		default:
			break;
		}
	}

    /**
     * Formats seconds as zero-padded mm:ss and never rolls minutes into hours: 7 gives 00:07, 75
     * gives 01:15, and 3725 gives 62:05.
     */
    public String getTimeFormat(int times){
		String totalStr="";
        if(times<60){
        	if(times<10){
        		totalStr = "00:0"+times;
        	}else{
        		totalStr = "00:"+times;
        	}
        }else{
        	int min=times/60;
        	int sec=times%60;
        	if(min<10){
        		totalStr+="0"+min+":";
        	}else{
        		totalStr+=min+":";
        	}
        	if(sec<10){
        		totalStr+="0"+sec;
        	}else{
        		totalStr+=sec;
        	}
        }
        if("".equals(totalStr)){
        	totalStr="00:00";
        }
        return totalStr;
	}
	
	
	/***********************************************************************************************
	 *
	 * SDK回调
	 *
	 ***********************************************************************************************/
	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		Log.i("DoyogAPI", "RespDeviceItem---devId:"+devId+",devAlias:"+devAlias);
	}
	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {
		Log.i("DoyogAPI", "RespDeviceNetworkStatus---devId:"+devId+",status:"+status);
	}
	@Override
	public void RespDeviceNotifyStatus(String devId, int name, int status) {
		Log.i("DoyogAPI", "RespDeviceNotifyStatus---devId:"+devId+",status:"+status);
	}
	
	@Override
	public void RespDevicePushNotify(String devId, int type, String text) {
		// Passes the pushed text to Utils.MessageNotify, with this activity as the context.
		Utils.MessageNotify(this, devId, text);
	}
	
	@Override
	public synchronized void GetAudioStreamData(String devId, byte[] data, int length) {
		Log.i("DoyogAPI", "GetAudioStreamData---");
		if(!showLoading){
			if(audioSwtichOpen){
				if(!AudioPlayOpen){
					AudioPlayOpen = true;
					audio.play();
				}
				try {
					audio.write(data,0,length);
				} catch (Exception e) {
					Log.i("DoyogAPI", "GetAudioStreamData Exception:"+e.getLocalizedMessage());
				}
			}
		}
	}
	
	@Override
	public void GetVideoStreamData(String devId, byte[] data, int length, int size_type, int data_type, int timestamp) {
		Canvas canvas = mSurfaceHolder.lockCanvas(null);
		if (canvas != null) {
			// The first drawn frame clears showLoading, which enables pause, seek, capture and
			// audio playback. Message 1 hides the progress bar on the UI thread.
			if(showLoading){
				showLoading = false;
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = data_type;
				handler.sendMessage(msg);
			}
			// A frame whose size index differs from the last one makes a new bitmap before its
			// bytes are copied.
			if(curVideoReselution != size_type){
				curVideoReselution = size_type;
				initVideoBitSize(curVideoReselution);
			}
			canvas.drawColor(Color.BLACK);
			// A frame that does not fit the bitmap is dropped, and the surface is unlocked all the
			// same, so later frames can draw.
			try {
				ByteBuffer buff = ByteBuffer.wrap(data);
				buff.rewind();
				VideoBit.copyPixelsFromBuffer(buff);
				buff.position(0);
				canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null);
			} catch (Exception e) {
				Log.i("DoyogAPI", "GetVideoStreamData Exception:" + e.getLocalizedMessage());
			} finally {
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
		// The timestamp is in milliseconds, and only whole seconds are compared, so message 6 goes
		// out once per second; 4000 and 4999 both give 4.
		int playSecond=timestamp/1000;
		if(playSecond!=curPlayTime){
			curPlayTime=playSecond;
			handler.sendEmptyMessage(6);
			// Reaching the last second or the one before it posts message 8; with a totalLength of
			// 120, seconds 119 and 120 both do.
			if(curPlayTime==totalLength||curPlayTime==totalLength-1){
				handler.sendEmptyMessage(8);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
		    LoadingDlg.showDialog();
		    new Thread(new stopVideoPlay()).start();
			break;
		case R.id.play_btn:
			// Before the first frame the play button only warns that the device is not connected.
			if(showLoading){
				ToastMessage(R.string.Toast_devicenot_connect);
			}else{
				if(isPause){
					// Code 3 is sent from the paused state and code 2 from the playing state; both
					// calls run on the UI thread and block it until the SDK answers.
					int result = doyogApi.DoyogLibPlaybackMovieFile(3, filename,deviceId);
					Log.i("DoyogAPI", "\u00bc\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd:"+(result == 1 ? "\ufffd\u0279\ufffd" : "\u02a7\ufffd\ufffd"));
					// The state and icon change only when the command succeeded.
					if(result == 1){
						isPause=false;
						backPlay_icon.setImageResource(R.drawable.playback_pause);
					}else{
						ToastMessage(R.string.setting_fail);
					}
				}else{
					int result = doyogApi.DoyogLibPlaybackMovieFile(2, filename,deviceId);
					Log.i("DoyogAPI", "\u00bc\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\u0363:"+(result == 1 ? "\ufffd\u0279\ufffd" : "\u02a7\ufffd\ufffd"));
					if(result == 1){
						isPause=true;
						backPlay_icon.setImageResource(R.drawable.playback_play);
					}else{
						ToastMessage(R.string.setting_fail);
					}
				}
			}
			break;
		case R.id.capture_btn:
			// Capture and audio toggling run on worker threads behind the loading dialog; message
			// 4 or 5 closes it after a capture, and message 21 after a toggle.
			LoadingDlg.showDialog();
			new Thread(new CaptureThread()).start();
			break;
		case R.id.h_audio_btn:
            LoadingDlg.showDialog();
            new Thread(new audioOperatorThread()).start();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void RespCurrentDownloadFileBytes(String devId, String filename, int totalbytes, int sentbytes) {
	    Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---");
		// A download counts as done when the sent bytes equal the total, which includes a
		// zero-byte total with nothing sent.
		if(totalbytes == sentbytes){
			DownloadManager.getInstance().downloadDone(filename,devId);
		}
	}
	
	/**
	 * Runs each result on the thread of the Looper it is bound to; the no-argument constructor
	 * used in onCreate binds it to the main thread. Messages: 1 first frame, 2 close after stop, 3
	 * seek result, 4 and 5 capture result, 6 time tick, 7 start failed, 8 end reached, 9 hide
	 * menus, 21 audio toggle.
	 */
	class UiHandler extends Handler{
	    public UiHandler() {
		}
		public UiHandler(Looper L) {
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://默认回调，展示界面
				loading_pb.setVisibility(View.GONE);
				break;
			case 2:
				LoadingDlg.closeDialog();
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case 3:
		        // Closing the dialog is wrapped so that an exception there does not skip the
		        // result toast.
		        try {
					LoadingDlg.closeDialog();
		        } catch (Exception e) {
				    
				}
				// arg1 carries the seek command's result, and 1 means success.
				if(msg.arg1 != 1){
					ToastMessage(R.string.setting_fail);
				}
				break;
			case 4:
				LoadingDlg.closeDialog();
				ToastMessage(R.string.capture_succ);
				break;
			case 5:
				LoadingDlg.closeDialog();
				ToastMessage(R.string.capture_fail);
				break;
			case 6:
				try {
					String curTimeStr=getTimeFormat(curPlayTime);
					playing_time.setText(curTimeStr);
					// Maps seconds onto the bar's 0 to 100 range: 30 of 120 seconds gives 25. With
					// a totalLength of 0 this line throws, so the label is set but the bar keeps
					// its old value.
					int progress=curPlayTime*100/totalLength;
					progress_seekbar.setProgress(progress);
				} catch (Exception e) {
					
				}
				break;
			case 7:
				ToastMessage(R.string.backFile_playFail);
				finish();
				break;
			case 8:
				// Sent for each of the last two seconds: the first one stops the playback and
				// closes the screen, the second finds it closing.
				if(!isFinishing()){
					ToastMessage(R.string.backFile_playend);
					new Thread(new stopVideoPlay()).start();
					finish();
				}
				break;
			case 9:
				topMenu.setVisibility(View.GONE);
				bottomMenu.setVisibility(View.GONE);
				break;
			case 21:
				// arg1 is 1 when the switch was on and 2 when it was off, and arg2 is the SDK
				// result. The switch and icon change only on a result of 1, and the dialog closes
				// either way.
				int audioResult = msg.arg2;
				if(audioResult == 1){
					ToastMessage(R.string.setting_success);
					if(msg.arg1 == 1){
						audioSwtichOpen = false;
						h_audio_img.setImageResource(R.drawable.audio_close_11);
					}else{
						audioSwtichOpen = true;
						h_audio_img.setImageResource(R.drawable.audio_open_11);
					}
				}else{
					ToastMessage(R.string.setting_fail);
				}
				LoadingDlg.closeDialog();
				break;
			default:
				break;
			}
		}
	}
	
	class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		/**
		 * Only the end of a drag seeks. The bar's 0 to 100 value becomes seconds, so 25 on a
		 * 120-second file is 30. Before the first frame it only warns.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(showLoading){
				ToastMessage(R.string.Toast_devicenot_connect);
			}else{
			    LoadingDlg.showDialog();
			    int curProgress=seekBar.getProgress();
				int curSecond=totalLength*curProgress/100;
				new Thread(new setPlayPosition(curSecond,curProgress)).start();
			}
		}
	}
	
	class audioOperatorThread implements Runnable{
        @Override
        public void run() {
        	int audioResult;
            Message msg = new Message();
        	msg.what = 21;
        	// Sends the opposite of the current switch state; the switch itself changes only when
        	// message 21 reports success.
        	if(audioSwtichOpen){//关闭语音
        		audioResult = doyogApi.DoyogLibStartLiveVoiceOnOff(0,"PLAY_LOCAL");
        		Log.i("DoyogAPI", "\ufffd\u0631\ufffd\ufffd\ufffd\u01b5\ufffd\ufffd"+(audioResult == 1 ? "\ufffd\u0279\ufffd" : "\u02a7\ufffd\ufffd"));
        		msg.arg1 = 1;
        		msg.arg2 = audioResult;
        	}else{//打开语音
        		audioResult = doyogApi.DoyogLibStartLiveVoiceOnOff(1,"PLAY_LOCAL");
        		Log.i("DoyogAPI", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01b5\ufffd\ufffd"+(audioResult == 1 ? "\ufffd\u0279\ufffd" : "\u02a7\ufffd\ufffd"));
        		msg.arg1 = 2;
        		msg.arg2 = audioResult;
        	}
        	handler.sendMessage(msg);
        }
	}
	
	public class stopVideoPlay implements Runnable{
		@Override
		public void run() {
			// Message 2 is sent whatever the result, so the screen closes after any stop attempt.
			int result = doyogApi.DoyogLibPlaybackMovieFile(0, filename,deviceId);
			Log.i("DoyogAPI", "\u00bc\ufffd\ufffd\ufffd\u013c\ufffd\u0363\u05b9:"+(result == 1 ? "\ufffd\u0279\ufffd" : "\u02a7\ufffd\ufffd"));
			handler.sendEmptyMessage(2);
		}
	}
	
	public class startVideoPlay implements Runnable{
		@Override
		public void run() {
			int result = doyogApi.DoyogLibPlaybackMovieFile(1, filename,deviceId);
			Log.i("DoyogAPI", "\u00bc\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd:"+(result == 1 ? "\ufffd\u0279\ufffd" : "\u02a7\ufffd\ufffd"));
			if(result != 1){
				handler.sendEmptyMessage(7);
			}
		}
	}
	
	public class setPlayPosition implements Runnable{
		/**
		 * The target position in seconds, sent as is to the SDK.
		 */
		private int postion;
		private int curProgress;
		public setPlayPosition(int postion,int curProgress) {
			 this.postion=postion;
			 this.curProgress=curProgress;
		}
		@Override
		public void run() {
			// The result goes back in arg1 of message 3, which closes the dialog and shows a toast
			// on failure; the bar keeps the value where the user released it.
			int result = doyogApi.DoyogLibSetMoviePosition(filename, postion,deviceId);
			Log.i("DoyogAPI", "\ufffd\ufffd\ufffd\u00f2\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\u03bb\ufffd\ufffd:"+postion+"\ufffd\ufffd"+(result == 1 ? "\ufffd\u0279\ufffd" : "\u02a7\ufffd\ufffd"));
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = result;
			handler.sendMessage(msg);
		}
	}

	class CaptureThread extends Thread {
        @Override
        public void run() {
            // Utils.shootSound runs before the capture is tried, even when no frame has been drawn
            // yet.
            Utils.shootSound(PlayerBackActivity.this);
            // Message 4 is sent only when a frame has been drawn and the picture was saved.
            if(!showLoading && BitmapUtil.caputureOneFile(VideoBit)){
                handler.sendEmptyMessage(4);
            }else{
            	handler.sendEmptyMessage(5);
            }
        }
    }
}
