/*
 * Binds FileGridViewEntity records to grid cells showing the file size, a time taken from the file
 * name, a selection check mark, and a progress view that stays visible until the entry has a local
 * path. listIndexMap maps file names to positions for lookup by name and is built in the
 * constructor. updateView redraws one visible cell's size text with the download progress, and it
 * needs setGridView to have been called first.
 */
package com.quamera.ipc.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamera.ipc.bean.FileGridViewEntity;
import com.quamera.tgoov.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileGridViewAdapter extends BaseAdapter {
    private Context context;
    private DownloadManager downloadManager;
    private LayoutInflater inflater;
    private ArrayList<FileGridViewEntity> dataList;
    /**
     * Maps file name to grid position. Later duplicates overwrite earlier ones, and initIndexMap
     * must run again after dataList changes.
     */
    private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();
    private GridView gridView;

    public FileGridViewAdapter(Context context, ArrayList<FileGridViewEntity> datalist, LayoutInflater inflater){
        this.context = context;
        this.dataList = datalist;
        this.inflater = inflater;
        initIndexMap();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };

    public void setHandler(){
    }

    public void initIndexMap(){
        listIndexMap.clear();
        if(dataList != null){
            for(int i = 0 ; i < dataList.size() ; i++){
                FileGridViewEntity en = dataList.get(i);
                listIndexMap.put(en.getFilename(), i);
            }
        }
    }

    /**
     * Must be called before updateView, which reads the grid's visible range.
     */
    public void setGridView(GridView gridView){
        this.gridView = gridView;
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
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolder holder;
        FileGridViewEntity entity = dataList.get(position);

        if (convertView == null) {
            // Inflated against the parent without attaching, so the cell gets the grid's layout
            // params. The cast needs the layout's root to be a RelativeLayout.
            itemView = (RelativeLayout) inflater.inflate(R.layout.item_gridimage, parent, false);
            holder = new ViewHolder();

            holder.imageView = (ImageView)itemView.findViewById(R.id.image);
            holder.fileSizeText = (TextView)itemView.findViewById(R.id.fileSizeText);
            holder.fileNameText = (TextView)itemView.findViewById(R.id.fileNameText);
            holder.videoTimeText = (TextView)itemView.findViewById(R.id.videoTimeText);
            holder.file_select_img = (ImageView)itemView.findViewById(R.id.file_select_img);
            holder.cancel_download_img = (ImageView)itemView.findViewById(R.id.cancel_download_img);
            holder.progressView = itemView.findViewById(R.id.progressView);

            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder)itemView.getTag();
        }

        //设置文件大小
        if(entity.getFilesize() != 0){
            double fileSize = entity.getFilesize();
            holder.fileSizeText.setText(new DecimalFormat("#.00").format((fileSize/1024/1024)) + "M");
        }else{
            holder.fileSizeText.setText("");
        }
        //设置文件名
        holder.fileNameText.setText(entity.getFilename().substring(10,12) + ":" + entity.getFilename().substring(12,14) + ":" + entity.getFilename().substring(14,16));
        // isSelectFlag decides whether the marker is shown and isSelectStatus decides which image
        // it uses. Both are set on each bind so recycled cells keep no old state.
        if(entity.isSelectFlag()){
            holder.file_select_img.setVisibility(View.VISIBLE);
        }else{
            holder.file_select_img.setVisibility(View.GONE);
        }
        if(entity.isSelectStatus()){
            holder.file_select_img.setImageResource(R.drawable.check_flag);
        }else{
            holder.file_select_img.setImageResource(R.drawable.uncheck_flag);
        }
        // A null or empty local path keeps the progress view shown.
        if(entity.getFileLocalPath() == null || "".equals(entity.getFileLocalPath())){
            holder.progressView.setVisibility(View.VISIBLE);
        }else{
            holder.progressView.setVisibility(View.GONE);
        }

        return itemView;
    }

    private void updateView(int index) {
        int visiblePos = gridView.getFirstVisiblePosition();
        int lastVisble = gridView.getLastVisiblePosition();
        if (visiblePos <= index && index <= lastVisble) {
            View view = gridView.getChildAt(index - visiblePos);
            FileGridViewEntity entity = dataList.get(index);
            ViewHolder holder = (ViewHolder) view.getTag();
            // Writes the raw progress value into the size text field, where it replaces the size
            // until the next full bind.
            holder.fileSizeText.setText(String.valueOf(entity.getDownloadProgress()));
        }
    }

    class ViewHolder {
        ImageView imageView;
        TextView fileNameText;
        TextView fileSizeText;
        TextView videoTimeText;
        ImageView cancel_download_img;
        ImageView file_select_img;
        View progressView;
    }
}
