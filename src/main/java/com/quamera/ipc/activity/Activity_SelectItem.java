/*
 * Lets the user pick one entry from a list passed in by the caller and hands the chosen name back
 * as the activity result. onCreate reads the current name, the list and a result code from the
 * intent extras. It marks the matching entry before the adapter is attached, so the list opens
 * with that entry shown as selected. A tap clears every mark, marks the tapped row, returns its
 * name and finishes.
 */
package com.quamera.ipc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quamera.ipc.adapter.GraphicListAdapter;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.GraphicItem;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

import java.util.List;

public class Activity_SelectItem extends BaseActivity implements AdapterView.OnItemClickListener{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphic_listview);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
	    // The same "currItemStr" key is used for the returned name, so a caller can pass the last
	    // result straight back in.
	    currItemStr = bundle.getString("currItemStr");
	    datalist = (List<GraphicItem>) bundle.getSerializable("datalist");
	    RESULT_CODE = bundle.getInt("result_code");
	    this.context = this;
	    
	    initTitleBar();
		
	    // Runs before the adapter is created, so the first draw already shows the current
	    // selection.
	    initDataList();
		listView = (ListView) this.findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	private void initTitleBar(){
		titleView = (TitleBarView) findViewById(R.id.title_bar);
		titleView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		titleView.setTitleText(R.string.record_mode);
		titleView.setBtnLeftImage(R.drawable.back);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		
		// From KitKat on, the status bar is translucent and content is drawn beneath it, so the
		// title bar is pushed down by the status bar height.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
	        titleView.setTitleTopMaging(statusBarHeight);
        }
	}
	
	/**
	 * Each item is first cleared and then marked if its name equals currItemStr. If no name
	 * matches, nothing is marked; if several names match, all of them are marked.
	 */
	public void initDataList(){
		for(int i=0; i<datalist.size(); i++){
			GraphicItem item = datalist.get(i);
			item.setSelect(false);
			if(currItemStr.equals(item.getName())){
				item.setSelect(true);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// All marks are cleared first so that only the tapped row stays selected.
		for(int i=0; i<datalist.size(); i++){
			GraphicItem item = datalist.get(i);
			item.setSelect(false);
		}
		
		GraphicItem selectItem = datalist.get(position);
		selectItem.setSelect(true);
		adapter.notifyDataSetChanged();
		Intent returnIn = new Intent();
		returnIn.putExtra("currItemStr", selectItem.getName());
		// The result code is whatever the caller put under "result_code", not a standard
		// RESULT_OK.
		setResult(RESULT_CODE, returnIn);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right );
	}
	
	private ListView listView;
	private TitleBarView titleView;
	private GraphicListAdapter adapter;
	private List<GraphicItem> datalist;
	private String currItemStr;
	private Context context;
	private int RESULT_CODE;
}
