/*
 * Shows local album files as a vertical list of date groups, and each row holds a three-column
 * grid of that day's items drawn by AlbumRecyclerViewListItemAdapter. Both adapters read and write
 * shared state: the dates list, the select flags on each AlbumDate and its items, and the host
 * LocalFileActivity's is_show_all and is_select_all fields. Binding a row either reuses or creates
 * that row's inner grid adapter, then attaches a fresh select-button listener and a fresh
 * item-click listener that remember the row position. Clicks change the shared flags and redraw
 * the affected views, then report to topHandler or start another activity.
 */
package com.quamera.ipc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quamera.ipc.activity.Activity_albumImagePager;
import com.quamera.ipc.activity.LocalFileActivity;
import com.quamera.ipc.bean.AlbumDate;
import com.quamera.tgoov.R;

import java.util.ArrayList;

/**
 * @Description: 相册列表适配器
 */
public class AlbumRecyclerViewListAdapter extends RecyclerView.Adapter<AlbumRecyclerViewListAdapter.ViewHolder> {

    /**
     * Must be a LocalFileActivity at run time, since the click listeners cast it to read and write
     * is_show_all and is_select_all and call startActivityForResult on it.
     */
    private Activity context;

    /**
     * Reassigned whenever a row's grid has no layout manager yet; each grid keeps the instance it
     * was given.
     */
    private GridLayoutManager mLayoutManager;
    /**
     * Set to the inner adapter of whichever row was bound last; each listener receives its own
     * reference at bind time, so later binds do not change which adapter a listener refreshes.
     */
    private AlbumRecyclerViewListItemAdapter mAdapter;
    /**
     * Receives message code 5 after selection state changes and code 10 with a bundle when a video
     * cell is opened; the handler decides what those codes do.
     */
    private Handler topHandler;
    //是图片还是视频
    private int index;

    /**
     * Held by reference, so flag changes made here are seen through the caller's list and the
     * reverse; getItemCount reads its size, so it must not be null.
     */
    private ArrayList<AlbumDate> dates;

    public AlbumRecyclerViewListAdapter(Activity localFileActivity, int _index, ArrayList<AlbumDate> _dates, Handler _topHandler) {
        context = localFileActivity;
        index = _index;
        dates = _dates;
        topHandler = _topHandler;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTextViewDate;
        CheckBox choiceBtn;
        RecyclerView mRecyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview_list_item);
            mTextViewDate = (TextView) itemView.findViewById(R.id.album_list_text_date);
            choiceBtn = (CheckBox) itemView.findViewById(R.id.hw_my_album_choice_btn);
            //设置内容列表的间距
            int spacingInPixels = context.getResources().getDimensionPixelSize(R.dimen.my_pic_item_distance);
            // Added in the constructor because it runs once per inflated view, so recycled rows do
            // not gain another spacing decoration on each bind.
            mRecyclerView.addItemDecoration(new MySpaceItemDecoration(spacingInPixels));
        }
    }

    @Override
    public AlbumRecyclerViewListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewpage_localfile_listitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //绘制内容
        if (index == 0) {
            String date = dates.get(position).getDate();
            // Inserts dashes after the fourth and sixth characters of the stored date string; a
            // string shorter than six characters throws StringIndexOutOfBoundsException.
            holder.mTextViewDate.setText(date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6));
            // The button shows only while the group's is_show flag is set, labelled to cancel when
            // the group is already selected and to select otherwise; setSelectAll applies the same
            // rule after clicks.
            if (dates.get(position).is_show()) {
                holder.choiceBtn.setVisibility(View.VISIBLE);
                if (dates.get(position).is_select()){
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                }else {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }
            } else {
                holder.choiceBtn.setVisibility(View.GONE);
            }
        } else {
            String date = dates.get(position).getDate();
            holder.mTextViewDate.setText(date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6));
            if (dates.get(position).is_show()) {
                holder.choiceBtn.setVisibility(View.VISIBLE);
                if (dates.get(position).is_select()){
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                }else {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }
            } else {
                holder.choiceBtn.setVisibility(View.GONE);
            }
        }
        //设置list的layoutManager
        if (holder.mRecyclerView.getLayoutManager() == null) {
            mLayoutManager = new GridLayoutManager(context, 3);
            holder.mRecyclerView.setLayoutManager(mLayoutManager);
        }
        holder.mRecyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) holder.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // A recycled row keeps its inner adapter; only a fresh row builds one, with type 0 or 1
        // following index.
        mAdapter = (AlbumRecyclerViewListItemAdapter) holder.mRecyclerView.getAdapter();
        if (mAdapter == null) {
            if (index == 0) {
                mAdapter = new AlbumRecyclerViewListItemAdapter(
                        this.context,
                        dates.get(position).getAlbumItems(), 0);
            } else {
                mAdapter = new AlbumRecyclerViewListItemAdapter(
                        this.context,
                        dates.get(position).getAlbumItems(), 1);
            }

            holder.mRecyclerView.setAdapter(mAdapter);
        } else {
            // Points the existing adapter at this group's items; setDatas chooses between a full
            // refresh and per-index change notifications.
            mAdapter.setDatas(dates.get(position).getAlbumItems());//设置数据
        }
        // New listeners are made on every bind and capture this bind's position and holder; they
        // are replaced the next time the row binds.
        final SelectBtnOnClickListener selectBtnOnClickListener = new SelectBtnOnClickListener();
        holder.choiceBtn.setOnClickListener(selectBtnOnClickListener);
        selectBtnOnClickListener.setPosition(position);
        selectBtnOnClickListener.setHolder(holder);
        selectBtnOnClickListener.setItemAdapter(mAdapter);
        final PicOnItemClickListener picOnItemClickListener = new PicOnItemClickListener();
        mAdapter.setOnItemClickListener(picOnItemClickListener);
        picOnItemClickListener.setPosition(position);
        picOnItemClickListener.setViewHolder(holder);
    }

    /**
     * 设置日期全选、取消全选按钮的不同显示
     */
    public  void setSelectAll(int position, ViewHolder holder) {
        // Redraws only the date button from the group's current flags, so clicks can update it
        // without rebinding the whole row.
        if (dates.get(position).is_show()) {
            holder.choiceBtn.setVisibility(View.VISIBLE);
            if (dates.get(position).is_select()){
                holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
            }else {
                holder.choiceBtn.setText(context.getResources().getString(R.string.select));
            }
        } else {
            holder.choiceBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 日期全选点击监听器
     */
    private class SelectBtnOnClickListener implements View.OnClickListener {

        /**
         * Index into dates of the group this button belongs to, as of the last bind.
         */
        private int m_iPostion;
        private ViewHolder m_viewHolder;
        private AlbumRecyclerViewListItemAdapter mAdapter;

        /**
         * 记录日期
         */
        private void setPosition(int iPosition) {
            m_iPostion = iPosition;
        }

        /**
         * 记录日期管理
         */
        private void setHolder(ViewHolder viewHolder) {
            m_viewHolder = viewHolder;
        }

        /**
         * 记录内容管理
         */
        private void setItemAdapter(AlbumRecyclerViewListItemAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // The group flag is toggled first, so the count of selected groups below already
            // includes this click.
            if (index == 0) {
                //图片界面
                dates.get(m_iPostion).setIs_select(!dates.get(m_iPostion).is_select());
                // Counting selected groups tells whether this click completed a select-all: with
                // three groups and two already selected, selecting the third gives 3 ==
                // dates.size() and sets is_select_all.
                int selectedGroups = 0;
                for (int i = 0; i < dates.size(); i++) {
                    if (dates.get(i).is_select) {
                        selectedGroups++;
                    }
                }
                // Only the clicked group's items change: each item's flag is set to the group's
                // new state, and deselecting clears the activity's is_select_all. A group with no
                // items leaves is_select_all as it was, because the inner loop never runs.
                for (int i = 0; i < dates.size(); i++) {
                    if (m_iPostion == i) {
                        for (int j = 0; j < dates.get(i).getAlbumItems().size(); j++) {
                            if (!dates.get(i).is_select()) {
                                dates.get(i).getAlbumItems().get(j).setIs_select(false);
                                ((LocalFileActivity)context).is_select_all = false;
                            } else {
                                dates.get(i).getAlbumItems().get(j).setIs_select(true);
                                if (selectedGroups == dates.size()){
                                    if (((LocalFileActivity)context).is_select_all){

                                    }else {
                                        ((LocalFileActivity)context).is_select_all = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                //视频界面
                dates.get(m_iPostion).setIs_select(!dates.get(m_iPostion).is_select());
                // The video branch also updates the button label right away; setSelectAll below
                // sets the same label again.
                if (dates.get(m_iPostion).is_select()){
                    m_viewHolder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                }else {
                    m_viewHolder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }
                int selectedGroups = 0;
                for (int i = 0; i < dates.size(); i++) {
                    if (dates.get(i).is_select) {
                        selectedGroups++;
                    }
                }
                for (int i = 0; i < dates.size(); i++) {
                    if (m_iPostion == i) {
                        for (int j = 0; j < dates.get(i).getAlbumItems().size(); j++) {
                            if (!dates.get(i).is_select()) {
                                dates.get(i).getAlbumItems().get(j).setIs_select(false);
                                ((LocalFileActivity)context).is_select_all = false;
                            } else {
                                dates.get(i).getAlbumItems().get(j).setIs_select(true);
                                if (selectedGroups == dates.size()){
                                    if (((LocalFileActivity)context).is_select_all){

                                    }else {
                                        ((LocalFileActivity)context).is_select_all = true;
                                    }
                                }
                            }

                        }
                    }
                }
            }
            
            // After the shared flags change, the date button and every cell of this group's grid
            // are redrawn, then the handler gets code 5.
            setSelectAll(m_iPostion, m_viewHolder);
            // Notifies each index up to the group's item count through the adapter captured at
            // bind time.
            for (int j = 0; j < dates.get(m_iPostion).getAlbumItems().size(); j++) {
                mAdapter.notifyItemChanged(j);
            }
            topHandler.sendEmptyMessage(5);
        }
    }

    /**
     * 图片点击监听器
     */
    private class PicOnItemClickListener implements AlbumRecyclerViewListItemAdapter.OnRecyclerViewItemClickListener {

        /**
         * Group index captured at bind; the position passed to onItemClick is the cell index
         * inside that group's grid.
         */
        private int m_iPostion;
        private ViewHolder mViewHolder;


        private void setViewHolder(ViewHolder mViewHolder) {
            this.mViewHolder = mViewHolder;
        }

        /**
         * 记录日期
         */
        private void setPosition(int iPosition) {
            m_iPostion = iPosition;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (index == 0) {
                // Outside selection mode, when is_show_all is false, a picture click opens the
                // pager over every picture in all groups.
                if (!((LocalFileActivity) context).is_show_all) {
                    Intent intent = new Intent(context, Activity_albumImagePager.class);
                    String[] data;
                    int mposition = 0;
                    ArrayList<String> mlist = new ArrayList<String>();
                    int k = 0;
                    for (int i = 0; i < dates.size(); i++) {
                        for (int j = 0; j < dates.get(i).getAlbumItems().size(); j++) {
                            mlist.add("file://" + dates.get(i).getAlbumItems().get(j).getPath());
                            k++;
                            if (j == position && m_iPostion == i) {
                                mposition = k - 1;
                            }

                        }
                    }
                    // Copies the list into the String array sent as the dataArray extra, logging
                    // each path.
                    data = new String[mlist.size()];
                    for (int i = 0; i < mlist.size(); i++) {
                        Log.i("RecycleAdapter", mlist.get(i));
                        data[i] = mlist.get(i);
                    }
                    intent.putExtra("dataArray", data);
                    intent.putExtra("dataPosition", mposition);
                    // Started for a result with request code 110, so the activity's
                    // onActivityResult sees the pager's result under that code.
                    context.startActivityForResult(intent, 110);
                } else {
                    // In selection mode the inner adapter has already flipped the clicked cell's
                    // flag, so the group flag is recomputed: it is set only when every item is
                    // selected, so 4 of 4 sets it and 3 of 4 clears it, while an empty group
                    // counts as fully selected.
                    int n = 0;
                    for (int i = 0; i < dates.get(m_iPostion).getAlbumItems().size(); i++) {
                        if (dates.get(m_iPostion).getAlbumItems().get(i).is_select()) {
                            n++;
                        }
                    }
                    if (n == dates.get(m_iPostion).getAlbumItems().size()) {
                        dates.get(m_iPostion).setIs_select(true);
                        setSelectAll(m_iPostion, mViewHolder);
                    } else {
                        dates.get(m_iPostion).setIs_select(false);
                        setSelectAll(m_iPostion, mViewHolder);
                    }
                    topHandler.sendEmptyMessage(5);
                }
            } else {
                if (!((LocalFileActivity) context).is_show_all) {
                    // Outside selection mode a video click packs the file path, a title made of
                    // the group date, two spaces and the item time, and the file name into message
                    // code 10 for topHandler.
                    if (dates.get(m_iPostion).getAlbumItems()
                            .get(position).getPath().contains("J_")) {
                        Bundle bundle=new Bundle();
                        bundle.putString("vedioPath",
                                dates.get(m_iPostion).getAlbumItems().get(position)
                                        .getPath());
                        bundle.putString("vedioName", dates.get(m_iPostion)
                                .getDate() + "  "
                                + dates.get(m_iPostion).getAlbumItems()
                                .get(position).getTime());
                        bundle.putString("Filename", dates.get(m_iPostion)
                                .getAlbumItems().get(position).getFile_name());
                        final Message msg =new Message();
                        msg.what=10;
                        msg.setData(bundle);
                        topHandler.sendMessage(msg);
                    }else{
                        Bundle bundle=new Bundle();
                        bundle.putString("vedioPath",
                                dates.get(m_iPostion).getAlbumItems().get(position)
                                        .getPath());
                        bundle.putString("vedioName", dates.get(m_iPostion)
                                .getDate() + "  "
                                + dates.get(m_iPostion).getAlbumItems()
                                .get(position).getTime());
                        bundle.putString("Filename", dates.get(m_iPostion)
                                .getAlbumItems().get(position).getFile_name());
                        final Message msg =new Message();
                        msg.what=10;
                        msg.setData(bundle);
                        topHandler.sendMessage(msg);
                    }
                } else {
                    // Same group-flag recompute as the picture branch, followed by code 5.
                    int n = 0;
                    for (int i = 0; i < dates.get(m_iPostion).getAlbumItems().size(); i++) {
                        if (dates.get(m_iPostion).getAlbumItems().get(i).is_select()) {
                            n++;
                        }
                    }
                    if (n == dates.get(m_iPostion).getAlbumItems().size()) {
                        dates.get(m_iPostion).setIs_select(true);
                        setSelectAll(m_iPostion, mViewHolder);
                    } else {
                        dates.get(m_iPostion).setIs_select(false);
                        setSelectAll(m_iPostion, mViewHolder);
                    }
                    topHandler.sendEmptyMessage(5);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per date group.
        return dates.size();
    }
}
