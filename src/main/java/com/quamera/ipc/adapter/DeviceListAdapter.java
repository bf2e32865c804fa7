/*
 * Binds a list of DeviceInfo records to device rows, each showing a rounded preview background,
 * the device id, and online or offline controls. Taps become messages on the supplied handler:
 * what 11 with the id and alias for settings or playback, and what 14 with the id for deletion.
 * For offline devices, the settings button instead opens the offline settings screen for a result
 * directly from the row. The view passed in supplies only the context used for inflation,
 * resources and starting activities.
 */
package com.quamera.ipc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamera.ipc.activity.DeviceOffLineSettingActivity;
import com.quamera.ipc.activity.MainActivity;
import com.quamera.ipc.bean.DevItemHolder;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.BitmapUtil;
import com.quamera.ipc.util.Commend;
import com.quamera.ipc.util.HalfType;
import com.quamera.tgoov.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * Held by reference, so the caller must call notifyDataSetChanged after changing it.
     */
    private ArrayList<DeviceInfo> list;
    /**
     * Its context must be an Activity, because the offline settings click casts it to one.
     */
    private View view;
    private Handler handler;

    public DeviceListAdapter( View view,ArrayList<DeviceInfo> list,Handler handler){
        this.view = view;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DevItemHolder holder;
        // Final so that the click listeners created below can capture the device for this bind.
        final DeviceInfo de = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(view.getContext()).inflate(R.layout.device_listitem, null);
            holder = new DevItemHolder();
            holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.itemLayout);
            holder.devicename = (TextView) convertView.findViewById(R.id.device_name);
            holder.settingBtn = (RelativeLayout) convertView.findViewById(R.id.device_settingBtn);
            holder.playBtn = (ImageView) convertView.findViewById(R.id.device_play);
            holder.isOffLine = convertView.findViewById(R.id.isOffLine);
            holder.offLineText = (LinearLayout) convertView.findViewById(R.id.offLineText);
            holder.deleteBtn = (RelativeLayout) convertView.findViewById(R.id.device_deleteBtn);
            holder.yuanState = (ImageView) convertView.findViewById(R.id.yuanState);
            convertView.setTag(holder);
        } else {
            holder = (DevItemHolder) convertView.getTag();
        }

        //设置背景
        if(Commend.devicePreDrawable.get(de.getDeviceId())!=null){
            Resources res= view.getContext().getResources();
            Bitmap bmp= BitmapUtil.drawable2Bitmap( Commend.devicePreDrawable.get(de.getDeviceId()));
            Bitmap coreBmp = BitmapUtil.getRoundCornerImage(bmp,20, HalfType.TOP);
            holder.itemLayout.setBackground(new BitmapDrawable(res,coreBmp));
        }else{
            Resources res= view.getContext().getResources();
            Bitmap bmp= BitmapFactory.decodeResource(res, R.drawable.example);
            Bitmap coreBmp = BitmapUtil.getRoundCornerImage(bmp,20, HalfType.TOP);
            holder.itemLayout.setBackground(new BitmapDrawable(res,coreBmp));
        }
        //设置设备ID
        holder.devicename.setText(de.getDeviceId());
        // Online rows show the play button and hide the offline markers. Settings sends arg1 1,
        // while play and a tap on the row both send arg1 2, so those two behave the same.
        if(de.isOnLine()){
            holder.playBtn.setVisibility(View.VISIBLE);
            holder.isOffLine.setVisibility(View.GONE);
            holder.offLineText.setVisibility(View.GONE);
            holder.yuanState.setImageResource(R.mipmap.yuan);
            holder.settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = 1;
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("deviceId", de.getDeviceId());
                    dataBundle.putString("deviceAlias", de.getDeviceAlias());
                    msg.setData(dataBundle);
                    handler.sendMessage(msg);
                }
            });

            holder.playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = 2;
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("deviceId", de.getDeviceId());
                    dataBundle.putString("deviceAlias",de.getDeviceAlias());
                    msg.setData(dataBundle);
                    handler.sendMessage(msg);
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 11;
                    msg.arg1 = 2;
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("deviceId",de.getDeviceId());
                    dataBundle.putString("deviceAlias",de.getDeviceAlias());
                    msg.setData(dataBundle);
                    handler.sendMessage(msg);
                }
            });
        }else {
            // Offline rows show the offline markers, and the settings button opens the offline
            // settings activity instead of messaging the handler.
            holder.playBtn.setVisibility(View.GONE);
            holder.isOffLine.setVisibility(View.VISIBLE);
            holder.offLineText.setVisibility(View.VISIBLE);
            holder.yuanState.setImageResource(R.mipmap.yuan_dis);
            holder.settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is started for a result with MainActivity.SETTING_CODE, so the
                    // outcome returns to the activity's onActivityResult. The slide animation is
                    // set right after the start call so it applies to this transition.
                    Intent settingIntent = new Intent(view.getContext(), DeviceOffLineSettingActivity.class);
                    settingIntent.putExtra("deviceId", de.getDeviceId());
                    settingIntent.putExtra("deviceAlias", de.getDeviceAlias());
                    ((Activity) view.getContext()).startActivityForResult(settingIntent, MainActivity.SETTING_CODE);
                    ((Activity) view.getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            // The listeners are cleared because a recycled row may still hold another device's
            // online listeners.
            holder.playBtn.setOnClickListener(null);
            holder.itemLayout.setOnClickListener(null);
        }
        // Delete is wired for both online and offline devices and sends only the device id.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 14;
                Bundle dataBundle = new Bundle();
                dataBundle.putString("deviceId", de.getDeviceId());
                msg.setData(dataBundle);
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

}
