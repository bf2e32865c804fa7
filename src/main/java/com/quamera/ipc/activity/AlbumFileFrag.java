package com.quamera.ipc.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quamera.ipc.adapter.AlbumRecyclerViewListAdapter;
import com.quamera.ipc.bean.AlbumDate;
import com.quamera.tgoov.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class AlbumFileFrag extends Fragment {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private AlbumRecyclerViewListAdapter mAdapter;
    /**
     * Set by reference in the constructor, so the caller and this fragment share one list.
     */
    public ArrayList<AlbumDate> albumDates= new ArrayList<AlbumDate>();
    public View view;
    /**
     * A value of 0 chooses the first empty-state image and also makes notifyUpdate rebuild the
     * adapter; any other value uses the second image.
     */
    private int dataType;

    /**
     * Stays null when the fragment is built through the no-arg constructor.
     */
    private Handler topHandler;

    /**
     * This is the constructor the framework calls when it recreates the fragment, which leaves an
     * empty list, dataType 0 and no handler.
     */
    public AlbumFileFrag() {

    }

    @SuppressLint("ValidFragment")
    public AlbumFileFrag(ArrayList<AlbumDate> albumDates, int dataType, Handler topHandler) {
        this.albumDates = albumDates;
        this.dataType = dataType;
        this.topHandler = topHandler;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.viewpage_localfile,container,false);


        // The inflated view is kept because onActivityCreated and loadDateUI look up child views
        // through it.
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerview_list);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Turning off change animations and setting their duration to 0 makes the full refreshes
        // from the state methods redraw rows at once.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        loadDateUI();
    }
    /**
     * 加载图集数据
     */
    private void loadDateUI()
    {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new AlbumRecyclerViewListAdapter(getActivity(), dataType, albumDates, topHandler);
        mRecyclerView.setAdapter(mAdapter);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // An empty list shows the empty-file layout. Its image depends on dataType: 0 selects one
        // drawable and every other value selects the other.
        if (albumDates.size() == 0) {
            view.findViewById(R.id.emptyFileLayout).setVisibility(View.VISIBLE);
            if (dataType == 0) {
                ((ImageView) view.findViewById(R.id.fileTypeImg)).setImageResource(R.mipmap.kong_xiang);
            } else {
                ((ImageView) view.findViewById(R.id.fileTypeImg)).setImageResource(R.mipmap.kong_shi);
            }
        } else {
            view.findViewById(R.id.emptyFileLayout).setVisibility(View.GONE);
        }
    }

    /**
     * 进入选择模式
     */
    public void setSelectMode(){
        // Selection mode shows the check controls with nothing selected. It differs from
        // setSelectCancel only in that it sends no handler message.
        for (int i = 0 ; i < albumDates.size() ; i++){
            albumDates.get(i).setIs_show(true);
            albumDates.get(i).setIs_select(false);
            for (int j = 0 ; j < albumDates.get(i).getAlbumItems().size() ; j++){
                albumDates.get(i).getAlbumItems().get(j).setIs_show(true);
                albumDates.get(i).getAlbumItems().get(j).setIs_select(false);
            }
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 进入普通模式
     */
    public void setNomalMode(){
        // Hides the controls and clears every selection, on both the groups and their items.
        for (int i = 0 ; i < albumDates.size() ; i++){
            albumDates.get(i).setIs_show(false);
            albumDates.get(i).setIs_select(false);
            for (int j = 0 ; j < albumDates.get(i).getAlbumItems().size() ; j++){
                albumDates.get(i).getAlbumItems().get(j).setIs_show(false);
                albumDates.get(i).getAlbumItems().get(j).setIs_select(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 全选
     */
    public void setSelectAll(){
        for (int i = 0 ; i < albumDates.size() ; i++){
            albumDates.get(i).setIs_show(true);
            albumDates.get(i).setIs_select(true);
            for (int j = 0 ; j < albumDates.get(i).getAlbumItems().size() ; j++){
                albumDates.get(i).getAlbumItems().get(j).setIs_show(true);
                albumDates.get(i).getAlbumItems().get(j).setIs_select(true);
            }
        }
        // Tells the owner through what code 5 that the selection changed. setSelectCancel sends
        // the same code.
        topHandler.sendEmptyMessage(5);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 全取消
     */
    public void setSelectCancel(){
        for (int i = 0 ; i < albumDates.size() ; i++){
            albumDates.get(i).setIs_show(true);
            albumDates.get(i).setIs_select(false);
            for (int j = 0 ; j < albumDates.get(i).getAlbumItems().size() ; j++){
                albumDates.get(i).getAlbumItems().get(j).setIs_show(true);
                albumDates.get(i).getAlbumItems().get(j).setIs_select(false);
            }
        }
        topHandler.sendEmptyMessage(5);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * For dataType 0, a new adapter over the same list replaces mAdapter and is attached again.
     * For other types only the existing adapter is notified.
     */
    public void notifyUpdate(){
        mAdapter.notifyDataSetChanged();
        // 图片列表重新设置适配器
        if (dataType == 0) {
            mAdapter = new AlbumRecyclerViewListAdapter(getActivity(), dataType, albumDates, topHandler);
            mRecyclerView.setAdapter(mAdapter);
        }
    }


}
