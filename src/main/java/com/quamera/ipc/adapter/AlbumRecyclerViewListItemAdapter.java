/*
 * Fills one date group's grid: each cell shows the item's time, a thumbnail loaded with Glide, a
 * play icon and duration for videos, and a select marker while the item's is_show flag is set.
 * Clicking a cell flips that item's select flag only while the hosting LocalFileActivity has
 * is_show_all set, then always calls the registered OnRecyclerViewItemClickListener. The list
 * adapter sets that listener on every row bind, and it must be set before any click. setDatas
 * swaps in another group's items when the parent row is recycled.
 */
package com.quamera.ipc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quamera.ipc.activity.LocalFileActivity;
import com.quamera.ipc.bean.AlbumItem;
import com.quamera.ipc.widget.util.HWUIUtils;
import com.quamera.tgoov.R;

import java.util.List;

/**
 * @Description: 相册内容列表适配器
 */
public class AlbumRecyclerViewListItemAdapter extends RecyclerView.Adapter<AlbumRecyclerViewListItemAdapter.ViewHolder> {
    /**
     * Shared with the owning AlbumDate, so select flags written on click are visible to the list
     * adapter; it must be non-null because getItemCount and setDatas read its size.
     */
    private List<AlbumItem> mList;
    /**
     * 0 binds picture cells; any other value binds video cells with play icon and duration.
     */
    private int Index;
    /**
     * Must be a LocalFileActivity, since each click casts it to read is_show_all.
     */
    private Context context;

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    AlbumRecyclerViewListItemAdapter(Context _context, List<AlbumItem> list, int index) {
        mList = list;
        Index = index;
        context = _context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;
        ImageView imageViewThum;
        ImageView imageViewSelect;
        TextView VideoTime;
        RelativeLayout item_rel;
        ImageView playBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.album_date);
            imageViewThum = (ImageView) itemView.findViewById(R.id.image_thum);
            imageViewSelect = (ImageView) itemView.findViewById(R.id.image_select);
            VideoTime=(TextView) itemView.findViewById(R.id.video_time);
            item_rel = (RelativeLayout) itemView.findViewById(R.id.hw_my_album_recyclerview_list_item_rel);
            playBtn = (ImageView) itemView.findViewById(R.id.hw_image_play);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Replaces the backing list. A null or empty list, or one of another size, gets a full
     * refresh. Otherwise each index of the new list is notified individually, so existing cells
     * rebind in place.
     */
    void setDatas(List<AlbumItem> list) {
        // The size is read before the swap, so mList must already be non-null here.
        int oldSize = mList.size();
        mList = list;
        if (mList == null || mList.size() == 0 || mList.size() != oldSize) {
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < mList.size(); i++) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewpage_localfile_listitem_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mTextView.setText(mList.get(position).getTime());
        // Recycled cells may come from another row, so the duration label is hidden first and
        // shown again only for videos.
        holder.VideoTime.setVisibility(View.GONE);
        // Only the first cell of a row gets a 5 dp left inset; other cells reset it to zero for
        // the same recycling reason.
        if (position == 0) {
            holder.item_rel.setPadding(HWUIUtils.dip2px(5), 0, 0, 0);
        } else {
            holder.item_rel.setPadding(0, 0, 0, 0);
        }
        if (Index == 0) {
            loadPictureThumbnail(holder, mList.get(position).getPath());
        } else {
            holder.playBtn.setVisibility(View.VISIBLE);
            holder.VideoTime.setVisibility(View.VISIBLE);
            holder.VideoTime.setText(mList.get(position).getTimeLeng());
            loadVideoThumbnail(holder, mList.get(position).getPath());
        }

        if (mList.get(position).is_show()) {
            holder.imageViewSelect.setVisibility(View.VISIBLE);
            // While the cell is selectable, the play icon is hidden so the select marker is the
            // only overlay.
            holder.playBtn.setVisibility(View.GONE);
            if (mList.get(position).is_select()) {
                holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.hw_my_album_select));
            } else {
                holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.hw_my_album_select_un));
            }
        } else {
            holder.imageViewSelect.setVisibility(View.GONE);
        }
        //点击时切换选中状态并回调
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time with getLayoutPosition rather than the
                // bind-time position, so the flag changed is the one the cell shows now.
                if (mList.get(holder.getLayoutPosition()).is_select()) {
                    if (((LocalFileActivity) context).is_show_all) {
                        mList.get(holder.getLayoutPosition()).setIs_select(false);
                        holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.hw_my_album_select_un));
                    }
                } else {
                    if (((LocalFileActivity) context).is_show_all) {
                        mList.get(holder.getLayoutPosition()).setIs_select(true);
                        holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.hw_my_album_select));
                    }
                }
                // Called even outside selection mode; the list adapter uses it to open the pager
                // or player or to recompute the group flag.
                mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 加载图片预览图
     */
    private void loadPictureThumbnail(ViewHolder holder, String thumbnailPath) {
        try {
            if (null == holder) {
                return;
            }
            // A tag keyed by R.id.image_thum holds the last requested path; a rebind with the same
            // path returns early so Glide does not reload and flicker the image.
            if (null != holder.imageViewThum.getTag(R.id.image_thum)) {
                if (TextUtils.equals(holder.imageViewThum.getTag(R.id.image_thum).toString(), thumbnailPath))
                    return;
            }
            // The cell's current drawable serves as placeholder, so the previous thumbnail stays
            // visible until the new one arrives; DiskCacheStrategy.ALL keeps both source and
            // decoded results on disk.
            Glide.with(context)
                    .load(thumbnailPath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(holder.imageViewThum.getDrawable())
                    .into(holder.imageViewThum)
            ;
            holder.imageViewThum.setTag(R.id.image_thum, thumbnailPath);
        } catch (Exception e) {
        }
    }

    /**
     * 加载视频预览图
     */
    private void loadVideoThumbnail(ViewHolder holder, String thumbnailPath) {
        if (null == holder)
            return;
        holder.imageViewThum.setTag(null);
        if (null != holder.imageViewThum.getTag()) {
            if (TextUtils.equals(holder.imageViewThum.getTag().toString(), thumbnailPath))
                return;
        }
        // Video thumbnails use Glide's default disk cache strategy and the same placeholder
        // approach as pictures.
        Glide.with(context)
                .load(thumbnailPath)
                .dontAnimate()
                .placeholder(holder.imageViewThum.getDrawable())
                .into(holder.imageViewThum);
        holder.imageViewThum.setTag(thumbnailPath);
    }
}
