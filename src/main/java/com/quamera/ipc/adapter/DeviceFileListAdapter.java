/*
 * Shows a list of recorded video entries, each with its download status and a selection marker,
 * and updates single rows in place as download progress or selection changes arrive. listIndexMap
 * maps each entry name to its list position so that messages keyed by file name can find their
 * row. The map is built in the constructor and must be rebuilt through adapterNotify whenever
 * dataList changes. sendHandlerMsg and sendItemCheckClick post to an internal handler, which
 * updates the entity and then calls updateViewProgress or updateViewSelect to redraw the row if it
 * is on screen. Button taps and selection changes are reported to the activity's handler as
 * messages.
 */
package com.quamera.ipc.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamera.ipc.activity.DeviceFileActivity;
import com.quamera.ipc.bean.DownloadFile;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.VideoEntity;
import com.quamera.tgoov.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceFileListAdapter extends BaseAdapter{
    private Context context;
    private Handler activityHandler;
    /**
     * Held by reference, so changes the caller makes appear here directly. After such changes
     * adapterNotify must run so that listIndexMap matches the new positions.
     */
    private List<VideoEntity> dataList;
    /**
     * Used only to find the on-screen child for a row in the partial redraw methods.
     */
    private ListView listView;
    /**
     * Maps entry name to list position. When two entries share a name, the later position wins
     * because put overwrites the earlier one.
     */
    private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();


    public DeviceFileListAdapter(List<VideoEntity> dataList, Context context,ListView listView,Handler handler){
        this.dataList = dataList;
        this.context = context;
        this.listView = listView;
        this.activityHandler = handler;
        initIndexMap();
    }

    /**
     * Rebuilds the map from scratch. A null dataList leaves it empty, so every lookup returns null
     * and the message handler drops the update.
     */
    public void initIndexMap(){
        listIndexMap.clear();
        if(dataList != null){
            for(int i = 0 ; i < dataList.size() ; i++){
                VideoEntity en = dataList.get(i);
                listIndexMap.put(en.getName(), i);
            }
        }
    }

    /**
     * The map is refreshed before notifying so that progress messages arriving after a list change
     * resolve to the new positions. The log call reads dataList.size(), so dataList must not be
     * null here.
     */
    public void adapterNotify(){
        Log.i("Adapter", "dataListSize:"+dataList.size());
        initIndexMap();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeviceFileItemHolder holder;
        VideoEntity entity = dataList.get(position);
        // A new row is inflated only when no recycled view is offered, and its child views are
        // cached in a holder kept in the tag. Every field below is set on each call, so a recycled
        // row does not keep another entry's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.devicefile_listitem, null);
            holder = new DeviceFileItemHolder();
            holder.filename = (TextView) convertView.findViewById(R.id.filename);
            holder.fileSize = (TextView)convertView.findViewById(R.id.fileSize);
            holder.downloadStatusStr = (TextView) convertView.findViewById(R.id.downloadStatus);
            holder.downloadProgress = (TextView) convertView.findViewById(R.id.downloadProgress);
            holder.downloadBtnImg = (ImageView) convertView.findViewById(R.id.downloadStatusImg);
            holder.selectFlag = (ImageView)convertView.findViewById(R.id.selectFlag);
            convertView.setTag(holder);
        } else {
            holder = (DeviceFileItemHolder) convertView.getTag();
        }

        //视频文件名转成日期和时间显示 (yyyy-MM-dd HH:mm:ss)
        if(entity!= null && entity.getName() != null){
            // Characters 9 to 14 are read as HHmmss and characters 0 to 7 as yyyyMMdd, skipping
            // index 8. For example, 20170305_143022.mp4 becomes 2017-03-05 14:30:22. The name must
            // have at least 15 characters or substring throws.
            String timeDigits = entity.getName().substring(9,15);
            String time = timeDigits.substring(0,2) +":"+timeDigits.substring(2,4)+":"+timeDigits.substring(4,6);
            String day  = entity.getName().substring(0,4) +"-"+entity.getName().substring(4,6)+"-"+entity.getName().substring(6,8);
            holder.filename.setText(day+" "+time);
        }
        //视频文件大小：kb:转成M (xx.xx M)
        double size = Double.valueOf(entity.getSize()) / Double.valueOf(1024);
        holder.fileSize.setText(String.format("%.2f",size)+"M");
        //下载状态
        if(entity.getDownStatus() == 1){
            holder.downloadStatusStr.setText(context.getResources().getString(R.string.device_file_waitdownload));
            holder.downloadBtnImg.setImageResource(R.mipmap.btn_qu);
            holder.downloadProgress.setVisibility(View.GONE);
        }else if(entity.getDownStatus() == 2){
            holder.downloadStatusStr.setText(context.getResources().getString(R.string.device_file_downloadIng));
            holder.downloadBtnImg.setImageResource(R.mipmap.btn_qu);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadProgress.setText(entity.getDownProgress()+"%");
        }else if(entity.getDownStatus() == 3){
            holder.downloadStatusStr.setText(context.getResources().getString(R.string.device_file_downloadAready));
            holder.downloadBtnImg.setImageResource(R.mipmap.btn_xiawan);
            holder.downloadProgress.setVisibility(View.GONE);
        }else{
            holder.downloadStatusStr.setText(context.getResources().getString(R.string.device_file_notdownload));
            holder.downloadBtnImg.setImageResource(R.mipmap.btn_xiazai);
            holder.downloadProgress.setVisibility(View.GONE);
        }
        if(entity.isDownload()){
        }
        if(entity.isAlarm()){
        }

        //选择模式标记
        if(DeviceFileActivity.isSelectModel){
            holder.selectFlag.setVisibility(View.VISIBLE);
            if(entity.isSelect()){
                holder.selectFlag.setImageResource(R.drawable.hw_my_album_select);
            }else{
                holder.selectFlag.setImageResource(R.drawable.hw_my_album_select_un);
            }
        }else{
            holder.selectFlag.setVisibility(View.GONE);
        }

        // A fresh listener is attached on every bind, so a recycled row's button always refers to
        // its current position and entity.
        holder.downloadBtnImg.setOnClickListener(new downloadBtnOnClickListener(position,entity));
        return convertView;
    }
    /**
     * Can be called from any thread, because the message is handled on the thread whose looper
     * mHandler was bound to when the adapter was created.
     */
    public void sendHandlerMsg(DownloadFile downloadFile){
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = downloadFile;
        msg.sendToTarget();
    }

    /**
     * Posts a selection toggle for the named entry. The handler flips isSelect, so two calls for
     * the same name restore the original state.
     */
    public void sendItemCheckClick(String fileName){
        Message msg = mHandler.obtainMessage();
        msg.what = 2;
        msg.obj = fileName;
        msg.sendToTarget();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * adapter, which must have one. Since this code changes views, that thread has to be the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                DownloadFile downloadFile = (DownloadFile)msg.obj;
                String key = downloadFile.filename;
                // A name missing from the map, such as after the list changed without
                // adapterNotify, gives a null index and the update is dropped.
                Integer index = listIndexMap.get(key);
                Log.i("UpdateProgerss", "status:"+downloadFile.status+",index:"+index);
                if(index != null){
                    VideoEntity entity = dataList.get(index);
                    // The entity is updated even when its row is off screen, so getView shows the
                    // new state once the row scrolls in.
                    entity.setDownProgress(downloadFile.progress);
                    entity.setDownStatus(downloadFile.status);
                    updateViewProgress(index);
                }
            }else if(msg.what == 2){
                String key = (String)msg.obj;
                Integer index = listIndexMap.get(key);
                if(index != null){
                    VideoEntity entity = dataList.get(index);
                    if(entity.isSelect()){
                        entity.setSelect(false);
                    }else{
                        entity.setSelect(true);
                    }
                    updateViewSelect(index);
                }
            }
        }
    };

    /**
     * Redraws one row in place without rebinding the whole list. Rows off screen are not drawn, and
     * getView draws them from the entity when they scroll in.
     */
    public void updateViewProgress(int index){
        VideoEntity entity = dataList.get(index);
        // At 100 percent in status 2, the entity moves to status 3, is flagged as downloaded and
        // its name is recorded in the download table, whether or not its row is on screen; a
        // shown row then draws the finished state below.
        if(entity.getDownStatus() == 2 && entity.getDownProgress() == 100){
            entity.setDownStatus(3);
            entity.setDownload(true);
            TableDownloadFileInfoUtil dbUtil = new TableDownloadFileInfoUtil(context);
            dbUtil.insert(entity.getName(),"2016-09-10 11:11:11");
        }
        // ListView children exist only for visible rows and are indexed from the first visible
        // position. With rows 5 to 12 on screen, index 7 is child 2.
        int visiblePos = listView.getFirstVisiblePosition();
        int lastVisble = listView.getLastVisiblePosition();
        if(visiblePos <= index && index <= lastVisble){
            View view = listView.getChildAt(index - visiblePos);
            DeviceFileItemHolder holder = (DeviceFileItemHolder)view.getTag();
            // Mirrors the status drawing in getView for statuses 1 to 4. Any other status leaves
            // the row as it was.
            if(entity.getDownStatus() == 1){
                holder.downloadStatusStr.setText(context.getResources().getString(R.string.device_file_waitdownload));
                holder.downloadBtnImg.setImageResource(R.mipmap.btn_qu);
                holder.downloadProgress.setVisibility(View.GONE);
            }else if(entity.getDownStatus() == 2){
                holder.downloadStatusStr.setText(context.getResources().getString(R.string.device_file_downloadIng));
                holder.downloadBtnImg.setImageResource(R.mipmap.btn_qu);
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setText(entity.getDownProgress()+"%");
            }else if(entity.getDownStatus() == 3){
                holder.downloadStatusStr.setText(context.getResources().getString(R.string.device_file_downloadAready));
                holder.downloadBtnImg.setImageResource(R.mipmap.btn_xiawan);
                holder.downloadProgress.setVisibility(View.GONE);
                // Every redraw of a visible row in status 3 records the name in the download table
                // and sets the downloaded flag again, including right after the completion step
                // above.
                TableDownloadFileInfoUtil dbUtil = new TableDownloadFileInfoUtil(context);
                dbUtil.insert(entity.getName(),"2016-09-10 11:11:11");
                entity.setDownload(true);
            }else if(entity.getDownStatus() == 4){
                holder.downloadStatusStr.setText(context.getResources().getString(R.string.device_file_notdownload));
                holder.downloadBtnImg.setImageResource(R.mipmap.btn_xiazai);
                holder.downloadProgress.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Redraws only the selection marker of a visible row. Message 8 goes to the activity only when
     * the row is on screen, so off-screen toggles send nothing.
     */
    public void updateViewSelect(int index){
        int visiblePos = listView.getFirstVisiblePosition();
        int lastVisble = listView.getLastVisiblePosition();
        if(visiblePos <= index && index <= lastVisble){
            View view = listView.getChildAt(index - visiblePos);
            VideoEntity entity = dataList.get(index);
            DeviceFileItemHolder holder = (DeviceFileItemHolder)view.getTag();
            //选择模式标记
            if(DeviceFileActivity.isSelectModel){
                holder.selectFlag.setVisibility(View.VISIBLE);
                if(entity.isSelect()){
                    holder.selectFlag.setImageResource(R.drawable.hw_my_album_select);
                }else{
                    holder.selectFlag.setImageResource(R.drawable.hw_my_album_select_un);
                }
            }else{
                holder.selectFlag.setVisibility(View.GONE);
            }
            activityHandler.sendEmptyMessage(8);
        }
    }
    
    /**
     * Child views of one row, kept in the row's tag so that getView and the partial redraws can
     * reach them without findViewById.
     */
    class DeviceFileItemHolder {
        public TextView    filename;
        public TextView    fileSize;
        public TextView downloadStatusStr;
        public TextView downloadProgress;
        public ImageView downloadBtnImg;
        public ImageView selectFlag;
    }


    /**
     * Captures the position and entity at bind time but reads the status when tapped. The choice
     * therefore follows progress updates made since the row was drawn.
     */
    class downloadBtnOnClickListener implements View.OnClickListener{
        private int position;
        private VideoEntity entity;
        public downloadBtnOnClickListener(int position,VideoEntity entity) {
            this.position = position;
            this.entity = entity;
        }
        @Override
        public void onClick(View v) {
            Message msg= new Message();
            msg.arg1 = position;
            Log.i("DoyogAPI", "STATUS:" + entity.getDownStatus());
            // Status 4 sends message 17, and statuses 1 and 2 send message 4, each with the
            // position in arg1. Status 3 and any other value send nothing.
            if(entity.getDownStatus() == 4){
                msg.what = 17;
                activityHandler.sendMessage(msg); //去下载
            }else if(entity.getDownStatus() == 1 || entity.getDownStatus() == 2){
                msg.what = 4;
                activityHandler.sendMessage(msg); //准备下载 (取消)
            }
        }
    }
}
