/*
 * Shows the device list in a fragment with pull-to-refresh, an add-device entry and a title-bar
 * refresh button that also rechecks the network mode. The host calls init to share its list and
 * Handler before the view is built. The adapter is created over that same list, so
 * notifyDeviceItemOnline and clearDevice change it in place and then notify. Refreshes fetch
 * nothing here: they post numbered messages to the host's Handler. The title-bar refresh compares
 * the SDK's network mode with Utils.CUR_MODE and may restart into a player screen or MainActivity.
 */
package com.quamera.ipc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.adapter.DeviceListAdapter;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.NoScrollListView;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.tgoov.R;

import java.util.ArrayList;
import java.util.Date;

public class FragmentDevice extends Fragment {
    private TitleBarView titleBar;
    private Handler mainHandler;
    private View view;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private DeviceListAdapter listAdapter;
   /**
    * Replaced by init with the host's list; this empty list is used only if init has not run
    * before onCreateView.
    */
   private ArrayList<DeviceInfo> dataList = new ArrayList<DeviceInfo>();
    private NoScrollListView devicelistview;
    private LinearLayout nodeviceImg;
    public Fragment fragment;
    private Context context;
    private RelativeLayout addDeviceBtn;
    private int REQUEST_CODE_SCAN = 101;

    /**
     * Must run before onCreateView, because the adapter is built over this list and every refresh
     * message goes to this handler; the list is kept by reference.
     */
    public void init(ArrayList<DeviceInfo> list,Handler handler)
    {
        this.dataList = list;
        this.mainHandler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_device, container, false);
        context = view.getContext();
        // Kept so the click listeners below can reach the host activity through
        // fragment.getActivity().
        fragment = this;
        initTitleBar();
        initRefreshScrollView();
        devicelistview = (NoScrollListView)view.findViewById(R.id.devicelistview);
        this.listAdapter = new DeviceListAdapter(view, dataList, mainHandler);
        devicelistview.setAdapter(this.listAdapter);
        nodeviceImg = (LinearLayout)view.findViewById(R.id.nodeviceImg);
        // The empty-list placeholder is only hidden here, never shown, so its first visibility
        // comes from the layout.
        if(dataList.size()>0)
        {
            nodeviceImg.setVisibility(View.GONE);
        }

        addDeviceBtn = (RelativeLayout)view.findViewById(R.id.addDeviceLayout);
        addDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent();
                addIntent.setClass(fragment.getActivity(), ScanDeviceCodeActivity.class);
                // Started from the host activity with request code 1001, so the scan result goes
                // to the activity's onActivityResult, not to this fragment.
                fragment.getActivity().startActivityForResult(addIntent, 1001);
                fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Puts online devices first, then offline ones, each group in its incoming order; for example
     * [A off, B on, C off] becomes [B, A, C]. The two temporary lists are filled before the shared
     * list is cleared, so this also works when datalist is the shared list itself.
     */
    public void notifyDeviceItemOnline(ArrayList<DeviceInfo> datalist)
    {
        ArrayList<DeviceInfo> onlineList = new ArrayList<DeviceInfo>();
        ArrayList<DeviceInfo> offlineList = new ArrayList<DeviceInfo>();
        for(DeviceInfo dev: datalist)
        {
            if(dev.isOnLine())
            {
                onlineList.add(dev);
            }
            else {
                offlineList.add(dev);
            }
        }
        // Cleared and refilled rather than replaced, because the adapter holds this same list
        // reference.
        this.dataList.clear();
        this.dataList.addAll(onlineList);
        this.dataList.addAll(offlineList);
        this.listAdapter.notifyDataSetChanged();
        if(dataList.size() == 0)
        {
            nodeviceImg.setVisibility(View.VISIBLE);
        }
        else {
            nodeviceImg.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the shared list, so the placeholder always ends up visible here.
     */
    public void clearDevice()
    {
        this.dataList.clear();
        this.listAdapter.notifyDataSetChanged();
        if(dataList.size() == 0)
        {
            nodeviceImg.setVisibility(View.VISIBLE);
        }
        else {
            nodeviceImg.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the title-bar progress indicator that initTitleBar shows from the start.
     */
    public void setTitleProgreGone()
    {
        titleBar.setProgressVisisble(View.GONE);
    }

    private void initTitleBar()
    {
        titleBar = (TitleBarView) view.findViewById(R.id.device_title_bar);
        titleBar.setBgColor(Color.TRANSPARENT);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        titleBar.setTitleText(R.string.menu_device);
        titleBar.setBtnRightImage(R.drawable.device_add_icon);
        titleBar.setBtnWidth();
        titleBar.setProgressVisisble(View.VISIBLE);
        titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent();
                addIntent.setClass(fragment.getActivity(), ScanDeviceCodeActivity.class);
                fragment.getActivity().startActivityForResult(addIntent, 1001);
                fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
            titleBar.setTitleTopMaging(statusBarHeight);
        }
        titleBar.setBtnLeftImage(R.drawable.refresh_img);
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the SDK's network mode to curmode: one value gives 1, two others give 2,
                // and any other value keeps the default 1. The log labels 1 as AP and 2 as IP.
                int mode = DoyogAPI.getInstance().DoyogLibGetSystemNetworkMode();
                int curmode = 1;
                if(mode == -268374014)
                {
                    curmode = 1;
                }
                else if(mode == -268374013 || mode == -268374012)
                {
                    curmode = 2;
                }
                Log.i("BaseActivity","\u0123\u02bd mode:"+(Utils.CUR_MODE == 1?"AP":"IP") +" TO "+(curmode == 1?"AP":"IP"));
                // A mode that differs from the stored Utils.CUR_MODE restarts the UI for the new
                // mode; the stored mode is updated only on this path.
                if(curmode != Utils.CUR_MODE)
                {
                    // Slots the SDK leaves unfilled stay null, which the loops below allow for.
                    DoyogAPI.DevicePerItem[] devItems = new DoyogAPI.DevicePerItem[50];
                    DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(devItems);
                    if(curmode == 1)
                    {
                        // A null slot throws when deviceId is read, and the empty catch moves on.
                        // The first device the SDK reports as linked (value 1) opens
                        // PlayerAPActivity as device type 1, closes the registered activities and
                        // ends the loop. If no device reports 1, nothing else happens.
                        for(int i=0;i<devItems.length;i++)
                        {
                            DoyogAPI.DevicePerItem dev = devItems[i];
                            try
                            {
                                int value = DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed(dev.deviceId);
                                if(value == 1)
                                {
                                    Commend.ipToAp = true;
                                    Log.i("BaseActivity","AP\u0123\u02bd :"+dev.deviceId);
                                    Intent loIntent = new Intent(context,PlayerAPActivity.class);
                                    loIntent.putExtra("deviceId",dev.deviceId);
                                    loIntent.putExtra("deviceType",1);
                                    loIntent.putExtra("deviceAlias",dev.deviceAlias == null?"":dev.deviceAlias);
                                    startActivity(loIntent);
                                    SysApplication.getInstance().closeAllActivitys();
                                    break;
                                }
                            }catch (Exception e){}
                        }
                    }
                    else {
                        // Collects the alias and id of every filled slot, then opens MainActivity
                        // with that list and notifyStatus "0" before closing the registered
                        // activities.
                        ArrayList<DeviceInfo> deviceItems = new ArrayList<DeviceInfo>();
                        for(int i=0;i<devItems.length;i++)
                        {
                            if(devItems[i] != null)
                            {
                                DeviceInfo info = new DeviceInfo();
                                info.setDeviceAlias(devItems[i].deviceAlias);
                                info.setDeviceId(devItems[i].deviceId);
                                deviceItems.add(info);
                            }
                        }
                        Intent mainIntent = new Intent(context,MainActivity.class);
                        mainIntent.putExtra("deviceList",deviceItems);
                        mainIntent.putExtra("notifyStatus","0");
                        Commend.ipToAp = true;
                        startActivity(mainIntent);
                        SysApplication.getInstance().closeAllActivitys();
                    }
                    Utils.CUR_MODE = curmode;
                }
                else
                {
                    // Mode unchanged and equal to 1: repeats the linked-device probe above.
                    if(curmode == 1)
                    {
                        DoyogAPI.DevicePerItem[] devItems = new DoyogAPI.DevicePerItem[50];
                        DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(devItems);
                        for(int i=0;i<devItems.length;i++)
                        {
                            DoyogAPI.DevicePerItem dev = devItems[i];
                            try
                            {
                                int value = DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed(dev.deviceId);
                                if(value == 1)
                                {
                                    Commend.ipToAp = true;
                                    Log.i("BaseActivity","AP\u0123\u02bd :"+dev.deviceId);
                                    Intent loIntent = new Intent(context,PlayerAPActivity.class);
                                    loIntent.putExtra("deviceId",dev.deviceId);
                                    loIntent.putExtra("deviceType",1);
                                    loIntent.putExtra("deviceAlias",dev.deviceAlias == null?"":dev.deviceAlias);
                                    startActivity(loIntent);
                                    SysApplication.getInstance().closeAllActivitys();
                                    break;
                                }
                            }catch (Exception e){}
                        }
                    }
                    else {
                        // Mode unchanged and equal to 2: the refresh goes to the host Handler as
                        // messages 18 and 4 at once, 2 after 500 ms and 19 after 1200 ms; the
                        // delays keep them in that order.
                        mainHandler.sendEmptyMessage(18);
                        mainHandler.sendEmptyMessage(4);
                        mainHandler.sendEmptyMessageDelayed(2, 500);
                        mainHandler.sendEmptyMessageDelayed(19, 1200);
                    }
                }
            }
        });
    }

    private void initRefreshScrollView()
    {
        mPullRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.mySDDFDscrollview);
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.refresh_pulltofresh));
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refresh_freshing));
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.refresh_releasetofresh));
        // Pulling works only from the top, and each pull starts a new GetDataTask.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new GetDataTask().execute();
            }
        });
    }

    /**
     * Runs a pull refresh: posts 4, waits a second, posts 2 to the host Handler, then on the main
     * thread stamps the time and closes the pull indicator.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                mainHandler.sendEmptyMessage(4);
                // An interrupt during the wait skips message 2 and returns null; onPostExecute
                // still runs and ends the refresh.
                Thread.sleep(1000);
                mainHandler.sendEmptyMessage(2);

            } catch (InterruptedException e) {
                Log.e("msg", "GetDataTask:" +e.getMessage());
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Utils.mdSdf formats the current time for the last-updated label.
            mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.mdSdf.format(new Date()));
            mPullRefreshScrollView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
