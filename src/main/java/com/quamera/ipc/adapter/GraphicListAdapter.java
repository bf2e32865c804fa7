/*
 * Fills rows of the graphic_listitem layout from a list of GraphicItem, using the ViewHolder kept
 * in each row's tag, so recycled rows are refilled without looking their views up again. The
 * adapter only reads isSelect, so moving the check mark means changing the items and calling
 * notifyDataSetChanged.
 */
package com.quamera.ipc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamera.ipc.util.GraphicItem;
import com.quamera.tgoov.R;

import java.util.List;

/**
 * Rows of a pick list: each item's name, with a check mark on the chosen one.
 */
public class GraphicListAdapter extends BaseAdapter {

    private Context context;
    private List<GraphicItem> datalist;

    public GraphicListAdapter(Context context, List<GraphicItem> datalist) {
        this.context = context;
        this.datalist = datalist;
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.graphic_listitem, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.graphic_item_name);
            holder.check = (ImageView) convertView.findViewById(R.id.graphic_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GraphicItem item = datalist.get(position);
        holder.name.setText(item.getName());
        // Both states set an image, so a recycled row never keeps the previous row's mark.
        holder.check.setImageResource(item.isSelect() ? R.drawable.check_flag : R.drawable.uncheck_flag);
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    static class ViewHolder {
        TextView name;
        ImageView check;
    }
}
