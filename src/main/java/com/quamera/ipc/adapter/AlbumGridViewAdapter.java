/*
 * Shows one day's VideoEntity list as grid cells and applies download progress to it. Download
 * code may call sendHandlerMsg from any thread; the copied update is posted to a main-looper
 * handler, which finds the entity by name and sets its progress and status. When the status
 * reaches 2 at 100, the handler marks the entity done, records it in the download table and
 * redraws. getView takes the time from the file name and picks the icon, text and progress bar
 * from the status: 1 waiting, 2 downloading, 3 done, anything else not downloaded.
 */
package com.quamera.ipc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamera.ipc.bean.DownloadFile;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.VideoEntity;
import com.quamera.tgoov.R;

import java.util.List;

/**
 * Grid of one day's SD-card recordings in the live screen's album, with each file's download state.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<VideoEntity> dataList;

    public AlbumGridViewAdapter(Context context, List<VideoEntity> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /** Applies a download state change on the UI thread; the values are copied, as callers reuse the object. */
    public void sendHandlerMsg(DownloadFile downloadFile) {
        DownloadFile copy = new DownloadFile();
        copy.filename = downloadFile.filename;
        copy.progress = downloadFile.progress;
        copy.status = downloadFile.status;
        // The message code 1 is only a label; the handler treats every message the same way.
        mHandler.obtainMessage(1, copy).sendToTarget();
    }

    /**
     * Bound to the main looper, so list changes and notifyDataSetChanged happen on the UI thread
     * whatever thread called sendHandlerMsg.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            DownloadFile downloadFile = (DownloadFile) msg.obj;
            for (VideoEntity entity : dataList) {
                // Matched by file name; an update for a name not in this day's list changes
                // nothing.
                if (entity.getName().equals(downloadFile.filename)) {
                    entity.setDownProgress(downloadFile.progress);
                    entity.setDownStatus(downloadFile.status);
                    // Status 2 at 100% becomes 3 so the cell shows done: a final update of (2,
                    // 100) leaves the entity at status 3 and downloaded, and adds one row with the
                    // current time to the download table.
                    if (downloadFile.status == 2 && downloadFile.progress == 100) {
                        entity.setDownStatus(3);
                        entity.setDownload(true);
                        new TableDownloadFileInfoUtil(context).insert(entity.getName(), Utils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                    }
                    notifyDataSetChanged();
                    // Only the first entity with that name is updated.
                    break;
                }
            }
        }
    };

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
        ViewHolder holder;
        // The holder is created once per inflated cell and then reused from the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridimage, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.fileNameText = (TextView) convertView.findViewById(R.id.fileNameText);
            holder.fileSizeText = (TextView) convertView.findViewById(R.id.fileSizeText);
            holder.statusText = (TextView) convertView.findViewById(R.id.videoTimeText);
            holder.progressView = (ProgressBar) convertView.findViewById(R.id.progressView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoEntity entity = dataList.get(position);
        // Names are yyyyMMdd?HHmmss...: the cell shows the time of day.
        String time = entity.getName().substring(9, 15);
        holder.fileNameText.setText(time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6));
        holder.fileNameText.setTextColor(entity.isAlarm() ? Color.RED : Color.BLACK);
        // The size is divided by 1024 and shown with two decimals, e.g. 2560 gives 2.50M.
        holder.fileSizeText.setText(String.format("%.2fM", entity.getSize() / 1024.0));
        // Hidden by default because a recycled cell may come from a downloading row; only status 2
        // shows it again.
        holder.progressView.setVisibility(View.GONE);
        // Every branch sets both the image and the status text, so a recycled cell never keeps
        // another file's state.
        if (entity.getDownStatus() == 1) {
            holder.image.setImageResource(R.mipmap.btn_qu);
            holder.statusText.setText(R.string.live_download_wait);
        } else if (entity.getDownStatus() == 2) {
            holder.image.setImageResource(R.mipmap.btn_qu);
            holder.statusText.setText(entity.getDownProgress() + "%");
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(entity.getDownProgress());
        } else if (entity.getDownStatus() == 3) {
            holder.image.setImageResource(R.mipmap.btn_xiawan);
            holder.statusText.setText(R.string.live_download_done);
        } else {
            holder.image.setImageResource(R.mipmap.btn_xiazai);
            holder.statusText.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView fileNameText;
        TextView fileSizeText;
        TextView statusText;
        ProgressBar progressView;
    }
}
