/*
 * Builds one GridView page per day of albumList and reuses the per-day grid adapters made in the
 * constructor. The map is the caller's own object: the constructor clears it and fills it with a
 * new adapter for each index, so code outside can route download updates to a day's adapter by
 * page index. Pages are inflated on demand and removed when the pager drops them, but their
 * adapters live on in the map.
 */
package com.quamera.ipc.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quamera.ipc.util.VideoEntity;
import com.quamera.tgoov.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pages of the live screen's SD album, one grid per day. The day's grid adapter is kept in
 * gridAdapterMap under the page index, so download progress reaches pages not on screen too.
 * A tap on a file sends message 14 with its "filename" and download "status".
 */
public class AlbumPagerAdapter extends PagerAdapter {

    private ArrayList<List<VideoEntity>> albumList;
    private Context context;
    private Handler handler;
    private HashMap<Integer, AlbumGridViewAdapter> gridAdapterMap;

    public AlbumPagerAdapter(ArrayList<List<VideoEntity>> albumList, Context context, String deviceId, Handler handler,
                             HashMap<Integer, AlbumGridViewAdapter> gridAdapterMap) {
        this.albumList = albumList;
        this.context = context;
        this.handler = handler;
        this.gridAdapterMap = gridAdapterMap;
        // Clearing first drops the adapters of an earlier album, so key i always refers to
        // albumList's day i.
        gridAdapterMap.clear();
        for (int i = 0; i < albumList.size(); i++) {
            gridAdapterMap.put(i, new AlbumGridViewAdapter(context, albumList.get(i)));
        }
    }

    @Override
    public int getCount() {
        return albumList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.live_album_page, container, false);
        // The adapter is taken from the map rather than made anew, so a page rebuilt after
        // scrolling away shows the state already updated in it.
        grid.setAdapter(gridAdapterMap.get(position));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped entity from the grid's own adapter; this position is the cell's
                // index within the grid, not the page's.
                VideoEntity entity = (VideoEntity) parent.getItemAtPosition(position);
                Message msg = handler.obtainMessage(14);
                Bundle data = new Bundle();
                data.putString("filename", entity.getName());
                // The status is sent as text, e.g. 3 becomes "3".
                data.putString("status", String.valueOf(entity.getDownStatus()));
                msg.setData(data);
                msg.sendToTarget();
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Also redraws the grids, whose files' states may have changed. */
    @Override
    public void notifyDataSetChanged() {
        // Each day's grid redraws its cells before the pager itself is notified.
        for (AlbumGridViewAdapter adapter : gridAdapterMap.values()) {
            adapter.notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }
}
