/*
 * Holds the views of one chat-record row, looked up once at construction so that binding code can
 * read the public fields directly instead of searching the view tree on every bind. It extends the
 * message list's own ViewHolder base rather than RecyclerView.ViewHolder.
 */
package com.zentaria.dallas_mo.message.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.ui.view.RoundCornerImageView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_mo.R;

public class ChatRecordViewHolder extends ViewHolder {
    public RoundCornerImageView avatar;
    public TextView nickName;
    public TextView message;
    public TextView messageTip;
    public ImageView messageStatus;
    public TextView chatTime;
    public TextView messageCount;
    public TextView tvRecordUnread;
    public ImageView iv_disturb;
    public TextView tvRecordUnreadNo;
    public LinearLayout lyParent;

    /**
     * Each cast assumes the inflated layout has this id with this view type. A missing id leaves
     * its field null, and a different view type throws ClassCastException here.
     */
    public ChatRecordViewHolder(View view) {
        super(view);
        avatar = (RoundCornerImageView) view.findViewById(R.id.chat_friend_avatar);
        nickName = (TextView) view.findViewById(R.id.chat_friend_nickname);
        message = (TextView) view.findViewById(R.id.chat_message);
        messageTip = (TextView) view.findViewById(R.id.chat_message_tip);
        messageStatus = (ImageView) view.findViewById(R.id.img_msg_status);
        chatTime = (TextView) view.findViewById(R.id.chat_time);
        messageCount = (TextView) view.findViewById(R.id.chat_message_count);
        tvRecordUnread = (TextView) view.findViewById(R.id.tv_record_unread);
        iv_disturb = (ImageView) view.findViewById(R.id.iv_disturb);
        tvRecordUnreadNo = (TextView) view.findViewById(R.id.tv_record_unread_no);
        lyParent = (LinearLayout) view.findViewById(R.id.ly_parent);
    }
}
