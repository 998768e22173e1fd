/*
 * Lists translation results, one row per TransResultBean; each row is a single TextView filled
 * with the bean's getDst() text.
 */
package com.zentaria.dallas_mo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.translate.TransResult;

import java.util.List;

/**
 * The translated segments shown under a text message bubble, one row per segment (its dst text).
 */
public class TranslateTextAdapter extends BaseAdapter {

    private List<TransResult.TransResultBean> list;
    private Context context;
    private boolean isMeSend;

    public TranslateTextAdapter(List<TransResult.TransResultBean> list, Context context, boolean isMeSend) {
        this.list = list;
        this.context = context;
        this.isMeSend = isMeSend;
    }

    @Override
    public int getCount() {
        // A null list yields no rows; getItem and getView are only reached for positions below
        // this count.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView contentText;
        // With no holder class, the row's TextView itself is kept as the tag, so a recycled row
        // skips findViewById; the cast assumes every recycled view came from this layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_message_item_text_translate_item, parent, false);
            contentText = convertView.findViewById(R.id.tv_chat_msg_content_translate_text);
            convertView.setTag(contentText);
        } else {
            contentText = (TextView) convertView.getTag();
        }
        contentText.setText(list.get(position).getDst());
        return convertView;
    }
}
