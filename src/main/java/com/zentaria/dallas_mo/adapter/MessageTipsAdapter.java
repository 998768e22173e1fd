/*
 * Binds a list of ServiceTipsItemBean entries to rows of the tips_item layout, showing each
 * entry's key and value. The list is kept as passed, not copied.
 */
package com.zentaria.dallas_mo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.ServiceTipsItemBean;

import java.util.List;

/**
 * The key/value lines of a service-tips message in the chat list.
 */
public class MessageTipsAdapter extends BaseAdapter {

    private List<ServiceTipsItemBean> list;
    private Context context;

    public MessageTipsAdapter(List<ServiceTipsItemBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never calls getItem or getView, which both
        // assume a non-null list.
        return list == null ? 0 : list.size();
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
        ViewHolder holder;
        // Rows are recycled. A new row gets a ViewHolder that stores its two TextViews as the
        // row's tag, and a reused row gets that holder back instead of searching the view tree
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tips_item, parent, false);
            holder = new ViewHolder();
            holder.tvKey = convertView.findViewById(R.id.tv_item_key);
            holder.tvValue = convertView.findViewById(R.id.tv_item_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ServiceTipsItemBean item = list.get(position);
        holder.tvKey.setText(item.getKey());
        holder.tvValue.setText(item.getValue());
        return convertView;
    }

    static class ViewHolder {
        TextView tvKey;
        TextView tvValue;
    }
}
