/*
 * Lists a camera device's recorded files, filters them by record type and time range, and drives
 * playback, downloading, cancelling and batch deletion of those files. Device queries and
 * deletions run on worker threads that post numbered messages to UiHandler, which changes the
 * lists and views on the UI thread. The three lists dataList, alamList and commList are the shared
 * state: the list adapter reads dataList directly, and the other two hold the full alarm and
 * common sets so the type filters can rebuild dataList without querying the device again. Download
 * progress arrives through the SDK callback this activity registers, and is passed to the adapter
 * as DownloadFile updates.
 */
package com.quamera.ipc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.FileItem;
import com.quamera.ipc.adapter.DeviceFileListAdapter;
import com.quamera.ipc.bean.DownloadFile;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.DownloadManager;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.VideoEntity;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.NoScrollListView;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.widget.AlertDialog;
import com.quamera.tgoov.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class DeviceFileActivity extends BaseActivity implements View.OnClickListener, DoyogAPI.DoyogSDKCallBack{
	private Context context;
	private String deviceId;
	
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	private TextView record_Text;
	private TextView record_Text_num;
	private TextView time_Text;
	private TextView time_Text_num;
	private TextView rtype1, rtype2, rtype3;
	private TextView ttype1, ttype2;
	private View shadownmLayout;
	private LinearLayout select_recordType;
	private LinearLayout select_recordtime;
	
	private RelativeLayout record_btn, time_btn, batchDelete;
	private DeviceFileListAdapter listAdapter;
	private TitleBarView sept_title_bar = null; //标题栏公共布局文件
	/**
	 * The adapter is built on this exact list object, so every change clears and refills it in
	 * place rather than assigning a new list.
	 */
	private ArrayList<VideoEntity> dataList = new ArrayList<VideoEntity>(); //当前的所有item数据list
	/**
	 * Replaced wholesale by case 1 after each device query; case 9 removes deleted entries from it
	 * so the filters stay in step.
	 */
	private List<VideoEntity> alamList = new ArrayList<VideoEntity>(); //ALARM类型的数据list
	private List<VideoEntity> commList = new ArrayList<VideoEntity>(); //COMMON类型的数据list
	private NoScrollListView filelistview;
	private boolean showRecordType = false;
	private boolean showTimeType = false;
	private DoyogAPI doyogAPI;
	private UiHandler uiHandler;
	/**
	 * Name of the file currently being played, downloaded or cancelled. Several threads set it
	 * before posting a message, and cases 15, 18, 19 and 23 read it back, so the order of those
	 * steps matters.
	 */
	private String backPlayFilename;
	/**
	 * Last whole percentage reported for the running download, used to pass only changed values to
	 * the adapter.
	 */
	private long currDownloadProgress = 0;
	/**
	 * Static, so the flag is shared by all instances; onCreate and case 6 clear it, case 5 sets it.
	 */
	public static boolean isSelectModel = false;
	/**
	 * Tracks whether case 7 last selected or cleared every entry; case 5 resets it on entering
	 * select mode.
	 */
	private boolean  selectAll = false;
	private LoadingDialog LoadingDlg;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_file);
		isSelectModel = false;
		uiHandler = new UiHandler();
		context = this;
		Intent intent = getIntent();
		deviceId = intent.getStringExtra("deviceId");
		// getInstance returns a shared SDK object, so registering this activity as its callback
		// routes download progress here.
		doyogAPI = DoyogAPI.getInstance();
		//注册SDK回调
		doyogAPI.setSDKCallBak(this);
		initToolBarView();
		initView();
		initRefreshScrollView();
		//设备中的文件显示列表
		listAdapter = new DeviceFileListAdapter(dataList, context, filelistview, uiHandler);
		filelistview.setAdapter(listAdapter);
		// First load with no time bounds, which makes GetFileThread reset the type and time labels
		// to their "all" states.
		new Thread(new GetFileThread(null, null, false)).start();
		// Default item click plays the file; case 5 swaps this listener for a select toggle and
		// case 6 installs an identical one again.
		filelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				LoadingDlg.showDialog();
				// The position indexes dataList, so it follows whichever type filter is currently
				// applied.
				VideoEntity entity = dataList.get(position);
				backPlayFilename = entity.getName();
				// Looking up whether the file is already local and its duration is done off the UI
				// thread; the dialog is closed by case 15 or 23.
				new Thread(new playBackThread()).start();
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		//注册SDK回调
		doyogAPI.setSDKCallBak(this);
	}
	
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 初始化标题栏
	 */
	protected void initToolBarView() {
		sept_title_bar = (TitleBarView) findViewById(R.id.sept_title_bar);
		sept_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		sept_title_bar.setTitleText(R.string.backPlay);
		sept_title_bar.setBtnLeftImage(R.drawable.back);
		sept_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		sept_title_bar.setBtnRightImage(R.mipmap.nav_bian);
		// The right title button enters batch-select mode through message 5.
		sept_title_bar.getBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uiHandler.sendEmptyMessage(5);
			}
		});	
		// On KitKat and later the status bar is made translucent, so the title bar is pushed down
		// by the status bar height to keep it from sitting under it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 获取状态栏高度
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			sept_title_bar.setTitleTopMaging(statusBarHeight);
		}
	}
	
	public void initView(){
		LoadingDlg=new LoadingDialog(this, R.layout.dialog_loading);
		record_btn = (RelativeLayout)findViewById(R.id.record_btn);
		record_btn.setOnClickListener(this);
		
		time_btn = (RelativeLayout)findViewById(R.id.time_btn);
		time_btn.setOnClickListener(this);
		
		record_Text = findTextView(R.id.record_Text);
		record_Text_num = findTextView(R.id.record_Text_num);
		
		time_Text = findTextView(R.id.time_Text);
		time_Text_num = findTextView(R.id.time_Text_num);
		
		rtype1 = findTextView(R.id.rtype1);
		rtype2 = findTextView(R.id.rtype2);
		rtype3 = findTextView(R.id.rtype3);
		
		ttype1 = findTextView(R.id.ttype1);
		ttype2 = findTextView(R.id.ttype2);
		
		rtype1.setOnClickListener(this);
		rtype2.setOnClickListener(this);
		rtype3.setOnClickListener(this);
		
		ttype1.setOnClickListener(this);
		ttype2.setOnClickListener(this);
		
		shadownmLayout = findViewById(R.id.shadownmLayout);
		shadownmLayout.setOnClickListener(this);
		
		select_recordType = (LinearLayout)findViewById(R.id.select_recordType);
		select_recordtime = (LinearLayout)findViewById(R.id.select_recordtime);
		
		filelistview = (NoScrollListView) findViewById(R.id.filelistview);
		
		batchDelete = (RelativeLayout) findViewById(R.id.batchDelete);
		batchDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click first closes both drop-downs and the shade, so the toggles below only need
		// to flip their flags when a panel was open; each clears the other panel's flag.
		hiddenSelect();
		switch (v.getId()) {
		case R.id.record_btn:
			showTimeType = false;
			if(showRecordType){
				showRecordType = false;
			}else{
				showRecordType = true;
				select_recordType.setVisibility(View.VISIBLE);
				shadownmLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.time_btn:
			showRecordType = false;
			if(showTimeType){
				showTimeType = false;
			}else{
				showTimeType = true;
				select_recordtime.setVisibility(View.VISIBLE);
				shadownmLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.shadownmLayout:
			showRecordType = false;
			showTimeType = false;
			break;
		case R.id.rtype1:
			showRecordType = false;
			// Picking the filter already shown changes nothing; otherwise dataList is rebuilt from
			// alarm entries followed by common entries and the count gets a " | " suffix.
			if(!record_Text.getText().equals(rtype1.getText())){
				rtype1.setTextColor(Color.parseColor("#09C277"));
				rtype2.setTextColor(Color.parseColor("#000000"));			
				rtype3.setTextColor(Color.parseColor("#000000"));		
				dataList.clear();
				dataList.addAll(alamList);
				dataList.addAll(commList);					
				record_Text.setText(rtype1.getText());
				record_Text_num.setText(dataList.size() + " | ");
				listAdapter.adapterNotify();
			}
			hiddenSelect();
			break;
		case R.id.rtype2:
			showRecordType = false;
			// Shows alarm entries only; comparing against record_Text skips the rebuild when this
			// filter is already active.
			if(!record_Text.getText().equals(rtype2.getText())){
				rtype1.setTextColor(Color.parseColor("#000000"));
				rtype2.setTextColor(Color.parseColor("#09C277"));			
				rtype3.setTextColor(Color.parseColor("#000000"));	
				dataList.clear();
				dataList.addAll(alamList);					
				record_Text.setText(rtype2.getText());
				record_Text_num.setText(dataList.size() + " | ");
				listAdapter.adapterNotify();
			}
			hiddenSelect();
			break;
		case R.id.rtype3:
			showRecordType = false;
			// Shows common entries only, built from commList without contacting the device.
			if(!record_Text.getText().equals(rtype3.getText())){
				rtype1.setTextColor(Color.parseColor("#000000"));
				rtype2.setTextColor(Color.parseColor("#000000"));			
				rtype3.setTextColor(Color.parseColor("#09C277"));
				dataList.clear();
				dataList.addAll(commList);					
				record_Text.setText(rtype3.getText());
				record_Text_num.setText(dataList.size() + " | ");
				listAdapter.adapterNotify();
			}
			hiddenSelect();
			break;
		case R.id.ttype1:
			showTimeType = false;
			ttype1.setTextColor(Color.parseColor("#09C277"));
			ttype2.setTextColor(Color.parseColor("#000000"));
			time_Text.setText(ttype1.getText());
			// Copies the record count with its " | " suffix stripped, for example "12 | " becomes
			// "12"; the reload started next rewrites it when it finishes.
			time_Text_num.setText(record_Text_num.getText().toString().replace(" | ", ""));
			hiddenSelect();
			// Selecting the all-time option reloads every file from the device, which also resets
			// the type filter to show everything.
			new Thread(new GetFileThread(null, null, false)).start();
			break;
		case R.id.ttype2:
			showTimeType = false;
			time_Text.setText(ttype2.getText());
			hiddenSelect();
			Intent showTimeSelectIntent = new Intent(this, DeviceTimeSelectActivity.class);
			// The chosen range comes back in onActivityResult under request code 1.
			startActivityForResult(showTimeSelectIntent, 1);
			break;
		case R.id.batchDelete:
			new AlertDialog(this)
					.builder()
					.setTitle(getResources().getString(R.string.notice))
					.setMsg(getResources().getString(R.string.album_confirm_delete))
					.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LoadingDlg.showDialog();
							// Deleting talks to the device, so it runs on a worker thread; case 9
							// closes the dialog and reports the result.
							new Thread(new deleteFileThread()).start();
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					}).show();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Closes both drop-down panels and the shade behind them without touching the showRecordType
	 * and showTimeType flags.
	 */
	public void hiddenSelect(){
		select_recordType.setVisibility(View.GONE);
		select_recordtime.setVisibility(View.GONE);
		shadownmLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are not checked: any returned intent carrying both a non-empty
		// startTime and endTime starts a filtered query.
		if(data != null && data.getExtras() != null){
			String startTime = data.getExtras().getString("startTime");
			String endTime = data.getExtras().getString("endTime");
			if(startTime != null && !"".equals(startTime) && endTime != null && !"".equals(endTime)){
				// The start gets ":00" and the end ":59" appended before the range is passed to
				// the device query.
				new Thread(new GetFileThread((startTime + ":00"), (endTime + ":59"), false)).start();
			}
		}
	}

	/**
	 * The device, status, push and stream callbacks below are required by the SDK interface and
	 * left empty on this screen.
	 */
	@Override
	public void RespDeviceItem(String devId, String devAlias) {
		
	}

	@Override
	public void RespDeviceNetworkStatus(String devId, int status) {

	}

	@Override
	public void RespDeviceNotifyStatus(String devId, int name,
			int status) {
	}

	@Override
	public void RespDevicePushNotify(String devId, int type, String text) {
		

	}
	
	@Override
	public void GetAudioStreamData(String devId, byte[] data, int length) {

	}

	@Override
	public void GetVideoStreamData(String devId, byte[] data,
			int length, int size_type, int data_type, int timestamp) {
	
	}

	@Override
	public void RespCurrentDownloadFileBytes(String devId,String filename, int totalbytes, int sentbytes) {
		// Empty or null filenames are ignored; a zero total is treated as a stopped download and
		// handed to case 20.
		if(!"".equals(filename) && filename != null){
			if(totalbytes != 0){
				// Widening to long before multiplying keeps sentbytes times 100 from overflowing
				// an int on large files. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
				long progress = (long) sentbytes * 100 / totalbytes;
				// Only a changed percentage is forwarded, so the adapter gets at most one update
				// per whole percent instead of one per chunk.
				if (progress != currDownloadProgress) {
					currDownloadProgress = progress;
					DownloadFile downloadFile = new DownloadFile();
					Log.i("DoyogAPI", "Downloading filename:" + filename + ",currDownloadProgress:" + currDownloadProgress + "%");
					downloadFile.filename = filename;
					downloadFile.progress = (int)currDownloadProgress;
					downloadFile.status = 2;
					listAdapter.sendHandlerMsg(downloadFile);
				}
				// On the final chunk the stored percentage is reset to 0 so the next file starts
				// fresh, and the download manager is told this file is done.
				if(totalbytes == sentbytes){
					currDownloadProgress = 0;
					DownloadManager.getInstance().downloadDone(filename, devId);
				}
			}else{
				Log.i("DoyogAPI", "RespCurrentDownloadFileBytes---filename:" + filename + ",totalbytes:" + totalbytes + ",sentbytes:" + sentbytes);
				// Sent to the UI handler because case 20 shows a toast and updates the adapter;
				// sentbytes travels as stopType and decides whether a failure toast appears.
				Message msg = new Message();
				msg.what = 20;
				Bundle bundel = new Bundle();
				bundel.putString("filename", filename);
				bundel.putInt("stopType", sentbytes);
				msg.setData(bundel);
				uiHandler.sendMessage(msg);
			}
		}
	}
	
	private void initRefreshScrollView() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.filescrollview);
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel( getResources().getString(R.string.refresh_pulltofresh));// 下拉刷新
	    mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel( getResources().getString(R.string.refresh_freshing));// 刷新时
	    mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel( getResources().getString(R.string.refresh_releasetofresh));// 松开刷新
		// Only pulling down from the top triggers a refresh.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull refresh only runs GetDataTask, which waits and stamps the label; it does
				// not query the device for files again.
				new GetDataTask().execute();
			}
		});
	}
	
	
	/**
	 * Waits one second in the background, then sets the last-updated label and ends the refresh
	 * animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e("msg", "GetDataTask:" + e.getMessage());
				// Returning null on interruption still reaches onPostExecute, so the refresh
				// indicator is dismissed either way.
				return null;
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.mdSdf.format(new Date()));
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	//更新UI列表
	class UiHandler extends Handler{

		/**
		 * Created on the main thread in onCreate, so this handler runs on the main looper and its
		 * cases may touch views.
		 */
		public UiHandler() {
			super();
		}

		public UiHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A new object per message: the adapter reads it later, on its own handler.
			DownloadFile downloadFile = new DownloadFile();
			switch(msg.what){
			case 1:
				// Errors while closing the dialog are swallowed so the list update below still
				// runs.
				try{
					LoadingDlg.closeDialog();
				}catch (Exception e){	
				}
				// The worker sends a two-element array of alarm list then common list; both fields
				// are replaced and dataList is refilled in the same order as the all filter.
				List[] lists = (List[]) msg.obj;
				alamList = lists[0];
				commList = lists[1];
				dataList.clear();
				dataList.addAll(alamList);
				dataList.addAll(commList);
				listAdapter.adapterNotify();
				((LinearLayout)findViewById(R.id.empty_devicefile)).setVisibility(dataList.size() > 0 ? View.GONE : View.VISIBLE);
				break;
			case 2:
				LoadingDlg.showDialog();
				break;
			case 4:
				LoadingDlg.showDialog();
				// arg1 is a position in dataList; the file's current download status decides how
				// cancelDownloadOneFile stops it.
				int cancelPosition = msg.arg1;
				new Thread(new cancelDownloadOneFile(dataList.get(cancelPosition).getName(), dataList.get(cancelPosition).getDownStatus())).start();
				break;
			case 5://批量删除
				// Entering select mode clears every entry's selection and resets the select-all
				// toggle so the count starts at 0.
				isSelectModel = true;
				selectAll = false;
				for(VideoEntity entity : dataList){
					entity.setSelect(false);
				}
				listAdapter.notifyDataSetChanged();
				batchDelete.setVisibility(View.VISIBLE);
				// The title buttons are repurposed: left becomes cancel, sending 6, and right
				// becomes select all, sending 7.
				sept_title_bar.setBtnRightEmpty();
				
				sept_title_bar.setBtnRight(R.string.photo_select_all);
				sept_title_bar.setBtnLeftImageGone();
				sept_title_bar.setBtnLeft(R.string.cancel);
				sept_title_bar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						uiHandler.sendEmptyMessage(6);
					}
				});
				sept_title_bar.getBtnRight().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						uiHandler.sendEmptyMessage(7);
					}
				});
				
				// The title shows selected over total, for example "0/5" right after entering.
				sept_title_bar.setTitleTextStr("0" + "/" + dataList.size());
				// In select mode an item click toggles the entry through the adapter by file name
				// instead of starting playback.
				filelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						VideoEntity entity = dataList.get(position);
						listAdapter.sendItemCheckClick(entity.getName());
					}
				});
				break;
			case 6://取消批量删除
				// Leaving select mode restores the back button, edit icon, title and playback
				// click behaviour set up in onCreate and initToolBarView.
				isSelectModel = false;
				batchDelete.setVisibility(View.GONE);
				sept_title_bar.setBtnLeft("");
				sept_title_bar.setBtnRightEmpty();
				sept_title_bar.setBtnLeftImage(R.drawable.back);
				sept_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(DeviceFileActivity.this));
				sept_title_bar.setBtnRightImage(R.mipmap.nav_bian);
				sept_title_bar.setTitleText(R.string.backPlay);
				sept_title_bar.getBtnRight().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						uiHandler.sendEmptyMessage(5);
					}
				});	
				for(VideoEntity entity : dataList){
					entity.setSelect(false);
				}
				listAdapter.notifyDataSetChanged();
				filelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						LoadingDlg.showDialog();
						VideoEntity entity = dataList.get(position);
						backPlayFilename = entity.getName();
						new Thread(new playBackThread()).start();
					}
				});
				break;
			case 7://全选/取消全选
				// Flips between selecting and clearing every entry in dataList, updating both the
				// button text and the selected-over-total title.
				if(selectAll){
					selectAll = false;
					sept_title_bar.getBtnRight().setText(R.string.photo_select_all);//全选
					for(VideoEntity entity : dataList){
						entity.setSelect(false);
					}
					listAdapter.notifyDataSetChanged();
					sept_title_bar.setTitleTextStr("0" + "/" + dataList.size());
				}else{
					selectAll = true;
					sept_title_bar.getBtnRight().setText(R.string.cancel_select);//取消全选
					for(VideoEntity entity : dataList){
						entity.setSelect(true);
					}
					listAdapter.notifyDataSetChanged();
					sept_title_bar.setTitleTextStr(dataList.size() + "/" + dataList.size());
				}
				break;
			case 8://查看总的选择个数
				// Recounts selections over dataList; with 2 of 5 entries selected the title
				// becomes "2/5".
				int selectNums = 0;
				for(VideoEntity entity : dataList){
					if(entity.isSelect()){
						selectNums++;
					}
				}
				sept_title_bar.setTitleTextStr("" + selectNums + "/" + dataList.size());
				break;
			case 9:
				LoadingDlg.closeDialog();
				// obj holds only the entries the device confirmed as deleted, and they are removed
				// from all three lists so later filter changes cannot bring them back.
				dataList.removeAll((List) msg.obj);
				alamList.removeAll((List) msg.obj);
				commList.removeAll((List) msg.obj);
				listAdapter.adapterNotify();
				((LinearLayout)findViewById(R.id.empty_devicefile)).setVisibility(dataList.size() > 0 ? View.GONE : View.VISIBLE);
				// Select mode is left after every deletion attempt, which clears the selection on
				// entries that remain.
				uiHandler.sendEmptyMessage(6);
				// arg1 is 1 when at least one file was deleted; for example, one success out of
				// three selected still shows the success toast.
				if(msg.arg1 == 1){
					Toast.makeText(context, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			case 15:
				LoadingDlg.closeDialog();
				// arg1 is the duration parsed in playBackThread, 0 when it could not be read.
				int flength = msg.arg1;
				Intent intent = new Intent(DeviceFileActivity.this, PlayerBackActivity.class);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("filename", backPlayFilename);
				intent.putExtra("videoReselution", 0);
				intent.putExtra("flength", flength);
				DeviceFileActivity.this.startActivity(intent);
				DeviceFileActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case 17://显示下载中
				// arg1 is a dataList position; the entry is shown as pending with progress -1 and
				// status 1 before the download is queued.
				int position = msg.arg1;
				downloadFile.filename = dataList.get(position).getName();
				downloadFile.progress = -1;
				downloadFile.status = 1;
				listAdapter.sendHandlerMsg(downloadFile);
				new Thread(new downloadOneFile(dataList.get(position).getName())).start();
				LoadingDlg.closeDialog();
				break;
			case 18:
				int cancelDownResult = msg.arg1;
				Log.i("UpdateProgerss", "下载中---未下载");
				// Only a stop the device reports as successful resets the entry to status 4 and
				// calls removeDownloadNext; either way the dialog closes.
				if(cancelDownResult == 1){
					downloadFile.filename = backPlayFilename;
					downloadFile.progress = 0;
					downloadFile.status = 4;
					listAdapter.sendHandlerMsg(downloadFile);
					DownloadManager.getInstance().removeDownloadNext(backPlayFilename, deviceId);
				}
				LoadingDlg.closeDialog();
				break;
			case 19:
				// Reached for entries with status 1, which are taken out of the download manager
				// without a device call.
				Log.i("UpdateProgerss", "等待下载---未下载");
				LoadingDlg.closeDialog();
				downloadFile.filename = backPlayFilename;
				downloadFile.progress = 0;
				downloadFile.status = 4;
				listAdapter.sendHandlerMsg(downloadFile);
				DownloadManager.getInstance().removeDownload(backPlayFilename, deviceId);
				break;
			case 20:
				String filenam = msg.getData().getString("filename");
				// A non-zero stopType from the callback shows the failure toast; in every case the
				// entry is reset and the manager marks the file done.
				if(msg.getData().getInt("stopType") != 0){
					Toast.makeText(getApplicationContext(),
							filenam + "下载失败!", Toast.LENGTH_SHORT).show();
				}
				downloadFile.filename = filenam;
				downloadFile.progress = 0;
				downloadFile.status = 4;
				listAdapter.sendHandlerMsg(downloadFile);
				DownloadManager.getInstance().downloadDone(filenam, deviceId);
				break;
			case 23://已下载状态点击item后播放
				LoadingDlg.closeDialog();
				// Already-downloaded files play from the same local path that
				// cancelDownloadOneFile deletes from; if the file is missing a toast is shown
				// instead.
				String filePath = Utils.LOCAL_DATA_PATH + backPlayFilename;
				File f = new File(filePath);
				if(f.exists()){
					Intent localPlayIntent = new Intent();
					localPlayIntent.putExtra("vedioPath", filePath);
					localPlayIntent.putExtra("vedioName", filePath);
					localPlayIntent.putExtra("Filename", filePath);
					localPlayIntent.setClass(context, PlayBackActivity_H.class);
					startActivity(localPlayIntent);
				}else{
					ToastMessage(R.string.localFile_error);//本地文件不存在
				}
				break;
			}
		}
	}
	
	//删除SDK原始录像文件
	class deleteFileThread implements Runnable{
		@Override
		public void run() {
			// Becomes 1 as soon as any selected file is deleted, and stays 0 only if every attempt
			// failed or nothing was selected.
			int apiResult = 0;
			List<VideoEntity> deleted = new ArrayList<VideoEntity>();
			Iterator<VideoEntity> it = dataList.iterator();
			while(it.hasNext()){
				VideoEntity entity = it.next();
				// Only entries the device reports as deleted are collected for case 9 to remove from
				// the lists on the UI thread, so failed ones stay visible and selected.
				if(entity.isSelect()){
					// Each selected file is deleted with its own device call, one at a time.
					int deleteResult = doyogAPI.DoyogLibDeleteOneFile(entity.getName(), deviceId);
					Log.i("DoyogAPI", "删除文件" + entity.getName() + " result：" + (deleteResult == 1 ? "成功" : "失败"));
					if(deleteResult == 1){
						apiResult = 1;
						deleted.add(entity);
					}
				}
			}
			try{
				// Short pause before reporting, after every device call has returned.
				Thread.sleep(200);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = 9;
			msg.arg1 = apiResult;
			msg.obj = deleted;
			uiHandler.sendMessage(msg);
		}
	}
	
	//获取设备原始文件列表
	class GetFileThread implements Runnable{
		private String startTime;
		private String endTime;
		/**
		 * Only changes which log label is printed; both branches make the same device query.
		 */
		private boolean isFresh;
		
		public GetFileThread(String sTime, String eTime, boolean isFresh){
			this.startTime = sTime;
			this.endTime = eTime;
			this.isFresh = isFresh;
		}

		@Override
		public void run() {
			// The new lists are built here and handed to case 1, which swaps them into the
			// adapter's list on the UI thread; the loading dialog is shown before the device is
			// queried and case 1 closes it.
			ArrayList<VideoEntity> fileList = new ArrayList<VideoEntity>();
			// Message 2 shows the loading dialog before the device is queried.
			uiHandler.sendEmptyMessage(2);
			try{
				Thread.sleep(500);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			FileItem[] fileitem;		
			// The device fills at most 3000 entries; the returned count says how many leading
			// slots are valid.
			FileItem[] fileItemBuffer = new FileItem[3000];
			Log.i("DoyogAPI", "startTime：" + startTime + ", endTime:" + endTime);
			int fileSize;
			if(!isFresh){
				fileSize = doyogAPI.DoyogLibGetAllFiles(startTime, endTime, 1, fileItemBuffer, deviceId);
				Log.i("DoyogAPI", "2获取文件数量：" + fileSize);
			}else{
				fileSize = doyogAPI.DoyogLibGetAllFiles(startTime, endTime, 1, fileItemBuffer, deviceId);
				Log.i("DoyogAPI", "3获取文件数量：" + fileSize);
			}
			// A zero or negative count skips building, so case 1 receives two empty lists and
			// shows the empty view.
			if(fileSize > 0){
				fileitem = new FileItem[fileSize];
				System.arraycopy(fileItemBuffer, 0, fileitem, 0, fileSize);
				TableDownloadFileInfoUtil dbUtil = new TableDownloadFileInfoUtil(context);
				ArrayList<String> existFile = dbUtil.query();
				ArrayList<String> ingFile = DownloadManager.getInstance().getIngFilename();
				for (int i = 0; i < fileitem.length; i++) {
					FileItem fileItem = fileitem[i];
					if(fileItem != null){
						VideoEntity entity=new VideoEntity();
						entity.setName(fileItem.filename);
						entity.setSize(fileItem.filesize);
						entity.setFilepath(fileItem.full_filename);
						// Status starts at 4, becomes 3 when the download table lists the file,
						// then 1 when the download manager has it in progress; the later check
						// wins, so a file in both ends at 1.
						entity.setDownStatus(4);
						// Items with filetype 3 go to the alarm list; every other type counts as
						// common.
						if(fileItem.filetype == 3){
							entity.setAlarm(true);
						}
						if(existFile.contains(fileItem.filename)){
							entity.setDownload(true);
							entity.setDownStatus(3);
						}
						if(ingFile.contains(fileItem.filename)){
							entity.setDownStatus(1);
						}
						fileList.add(entity);
					}
				}
			}
			// Keying by name drops duplicate names, keeping the last one seen, and sorts entries
			// by name in ascending order.
			TreeMap<String, VideoEntity> mm = new  TreeMap<String, VideoEntity>();
			for (int i = 0; i < fileList.size(); i++) {
				mm.put(fileList.get(i).getName(), fileList.get(i));
			}
			List<VideoEntity> alarms = new ArrayList<VideoEntity>();
			List<VideoEntity> comms = new ArrayList<VideoEntity>();
			Set<String> ss = mm.keySet();
			String treeMapKey;
			for (Iterator<String> it = ss.iterator(); it.hasNext();) {
				treeMapKey = it.next();
				VideoEntity en = mm.get(treeMapKey);
				if(en.isAlarm()){
					alarms.add(en);
				}else{
					comms.add(en);
				}
			}
			//进行界面item倒序排列
			Collections.reverse(alarms);
			Collections.reverse(comms);
			// Both the list message and the label updates below are queued to the main looper in
			// this order, so the labels read dataList after case 1 has refilled it.
			uiHandler.obtainMessage(1, new List[]{alarms, comms}).sendToTarget();
			// An unbounded query resets the type label to show all and the time label to all-time,
			// using the new count.
			if(startTime == null && endTime == null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						record_Text.setText(rtype1.getText());//选择所有
						record_Text_num.setText(dataList.size() + " | ");
						time_Text_num.setText(record_Text_num.getText().toString().replace(" | ", ""));
						time_Text.setText(getResources().getString(R.string.device_file_alltime));
					}
				});
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A ranged query leaves the time label text as it is and only updates the
						// count.
						time_Text.setText(time_Text.getText());
						time_Text_num.setText("" + dataList.size());
					}
				});
			}
		}
		
	}
	
	//播放回放文件
	class playBackThread implements Runnable{

		@Override
		public void run() {
			// The download table decides between local playback and streaming from the device.
			boolean isDownload = new TableDownloadFileInfoUtil(context).checkFileDownload(backPlayFilename);
			if(isDownload){//已下载
				uiHandler.sendEmptyMessage(23);
			}else{//未下载
				String apiResultStr = doyogAPI.DoyogLibGetRecordFileInfoS(backPlayFilename,deviceId);
				int timeLength = 0;
				if (!(apiResultStr == null || "".equals(apiResultStr))) {
					// The info string is split on commas and the value after "t=" is read as the
					// duration; for example "...,t=42" gives 42. If several "t=" parts appear the
					// last wins, and an unparsable value leaves 0.
					String[] strs = apiResultStr.split(",");
					for (String str : strs) {
						if (str.startsWith("t=")) {
							String s = str.replace("t=", "");
							timeLength = 0;
							try {
								timeLength = Integer.valueOf(s);
							} catch (Exception e) {
							}
						}
					}
				}
				Log.i("DoyogAPI", "获取回放文件时长：" + timeLength);
				Message mesg = new Message();
				mesg.what = 15;
				mesg.arg1 = timeLength;
				uiHandler.sendMessage(mesg);
			}
		}
	}
	
	//单个文件下载
	class downloadOneFile implements Runnable{
		private String fileName;
		private downloadOneFile(String fileName){
			this.fileName = fileName;
		}

		@Override
		public void run() {
			// backPlayFilename is set before queuing so later cancel and done messages refer to
			// this file.
			backPlayFilename = fileName;
			DownloadManager.getInstance().addDownload(fileName, deviceId);
		}
	}
	
	//取消下载某一个文件
	class cancelDownloadOneFile implements Runnable{
		private int position;
		private String fileName;
		private int status;
		private cancelDownloadOneFile(String fileName, int status){
			this.fileName = fileName;
			this.status = status;
		}

		@Override
		public void run() {
			// Set before any message is posted, because cases 18 and 19 take the file name from
			// this field.
			backPlayFilename = fileName;
			if(status == 1){//等待下载
				uiHandler.sendEmptyMessage(19);
			}else{//正在下载
				int downResult = doyogAPI.DoyogLibStopDownload(deviceId, fileName);
				Log.i("DoyogAPI", "取消下载" + fileName + " result：" + (downResult == 1 ? "成功" : "失败"));
				// Resetting the shared percentage lets the next file's first callback be reported.
				currDownloadProgress = 0;
				Message mesg = new Message();
				mesg.what = 18;
				mesg.arg1 = downResult;
				uiHandler.sendMessage(mesg);
				// The partial local copy is removed after a successful stop, using the same path that
				// case 23 plays from; a download that goes on keeps its file.
				File f = new File(Utils.LOCAL_DATA_PATH + fileName);
				if(downResult == 1 && f.exists()){
					f.delete();
				}
			}
		}
	}

}
