/*
 * Holds the views of one chat list row. The constructor looks up each child view of the inflated
 * row once, by its resource id. Binding code then sets the avatar, nickname, message preview,
 * time, unread badges and status icons through the public fields, with no further lookups.
 */
package app.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

import app.chat.paging.FixedViewHolder;

/**
 * 聊天界面列表项ViewHolder
 */
public class ChatViewHolder extends FixedViewHolder {
    public ImageView avatar;//头像
    public ImageView statusIcon;//已读,消息发出等
    public ImageView disturbIcon;
    public ImageView callStateIcon;
    public ImageView onlineStatusIcon;
    public ImageView muteIcon;
    public TextView nickname;
    public TextView message;
    public TextView messageTip;
    public TextView time;
    public TextView unreadCount;
    public TextView unreadNoCount;
    public LinearLayout parentLayout;

    /**
     * Every lookup runs against itemView, so the layout passed in must contain these ids.
     * findViewById returns null for an id the layout lacks, and the matching field then stays
     * null.
     */
    public ChatViewHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.chat_friend_avatar);
        nickname = itemView.findViewById(R.id.chat_friend_nickname);
        message = itemView.findViewById(R.id.chat_message);
        messageTip = itemView.findViewById(R.id.chat_message_tip);
        statusIcon = itemView.findViewById(R.id.img_msg_status);
        time = itemView.findViewById(R.id.chat_time);
        TextView messageCount = itemView.findViewById(R.id.chat_message_count);
        unreadCount = itemView.findViewById(R.id.tv_record_unread);
        disturbIcon = itemView.findViewById(R.id.iv_disturb);
        unreadNoCount = itemView.findViewById(R.id.tv_record_unread_no);
        parentLayout = itemView.findViewById(R.id.ly_parent);
        callStateIcon = itemView.findViewById(R.id.iv_call_state);
        muteIcon = itemView.findViewById(R.id.iv_mute_message);
        onlineStatusIcon = itemView.findViewById(R.id.img_online_status);
    }
}
