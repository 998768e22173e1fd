package com.zentaria.dallas_mo.message.adapter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.KeyboardUtils;
import com.felipecsl.gifimageview.library.GifImageView;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_mo.message.BaseMsgFragment;
import com.zentaria.dallas_mo.message.MsgPerInfoFragmentOrganizational;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.view.ListViewForScrollView;

/**
 * 聊天的适配器
 */
public class ChatAdapterTest extends HeaderAndFooterAdapter {


    /**
     * The player is public so voice rows and the host can share it. At most one clip plays through
     * this field at a time.
     */
    public MediaPlayer mediaPlayer;
    protected ChatUser chatUser;
    /**
     * This is the hosting chat fragment. Click handlers use it to navigate and to reach the
     * activity for the keyboard, so it must be non-null before any row is clicked.
     */
    private BaseMsgFragment fragment;


    /**
     * Holds the views for a text message you sent. Unlike the receiver layout, it has a status gif
     * for sending progress and no username or nickname fields.
     */
    public class ChatViewTextMeHolder extends ViewHolder {
        public TextView timeView;                   // 消息时间
        public CheckBox moreCheckBox;               // 多选时的checkBox
        public ImageView avatarView;                // 头像
        private TextView quoteView;
        public TextView contentTextView;            // 内容
        public ListViewForScrollView translateListView;  // 翻译列表
        public GifImageView statusGifView;
        private LinearLayout contentLayout;
        public RelativeLayout translateLayout; // 翻译布局

        public ChatViewTextMeHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            moreCheckBox = (CheckBox) itemView.findViewById(com.zentaria.dallas_mo.R.id.checkbox_more);
            avatarView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_avatar);
            contentTextView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_content_text);
            translateListView = (ListViewForScrollView) itemView.findViewById(com.zentaria.dallas_mo.R.id.list_translate);
            // The id spelling "lin_tranalate" matches the layout resource and must stay as it is.
            translateLayout = (RelativeLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.lin_tranalate);
            contentLayout = (LinearLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_chat_msg_content_layout);
            quoteView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tx_quote);
            statusGifView = (GifImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.img_msg_status);

        }
    }

    /**
     * 对方发送的文字消息
     */
    public class ChatViewTextReceiverHolder extends ViewHolder {
        public TextView timeView;                   // 时间
        public CheckBox moreCheckBox;               // 多选时的checkBox
        public ImageView avatarView;                // 头像
        public TextView usernameView;               // 发送者的username
        public TextView nickNameView;             // 发送者的名字
        public ListViewForScrollView translateListView;        // 翻译结果
        public TextView contentTextView;            // 消息内容
        public RelativeLayout translateLayout; // 翻译布局
        private LinearLayout contentLayout;
        private TextView quoteView;

        public ChatViewTextReceiverHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            moreCheckBox = (CheckBox) itemView.findViewById(com.zentaria.dallas_mo.R.id.checkbox_more);
            avatarView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_avatar);
            usernameView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_username);
            nickNameView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_usernick_name);
            contentTextView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_content_text);
            translateListView = (ListViewForScrollView) itemView.findViewById(com.zentaria.dallas_mo.R.id.list_translate);
            translateLayout = (RelativeLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.lin_tranalate);
            contentLayout = (LinearLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_chat_msg_content_layout);
            quoteView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tx_quote);


        }
    }

    /**
     * Holds the views for an image you sent. The temp, cover and progress views show the local
     * preview while the upload runs.
     */
    public class ChatViewImageMeHolder extends ViewHolder {
        public TextView timeView;                   // 消息时间
        public CheckBox moreCheckBox;               // 多选时的checkBox
        public ImageView avatarView;                // 头像
        public ImageView imageView;                 // 内容
        public ImageView imageTempView;             // 图片的临时显示
        public ImageView imageCoverView;             // 图片的封面
        public GifImageView statusGifView;
        public ProgressBar loadingProgressBar;      // 加载进度
        public ChatViewImageMeHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            moreCheckBox = (CheckBox) itemView.findViewById(com.zentaria.dallas_mo.R.id.checkbox_more);
            avatarView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_avatar);
            imageView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_msg_content_image);
            imageTempView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_msg_content_image_tem);
            imageCoverView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_msg_content_image_cover);
            loadingProgressBar = (ProgressBar) itemView.findViewById(com.zentaria.dallas_mo.R.id.pb_temp_loading);
            // Image rows use a separate status id from text rows, "img_img_status", so each layout
            // must declare its own.
            statusGifView = (GifImageView)itemView.findViewById(com.zentaria.dallas_mo.R.id.img_img_status);
        }
    }

    /**
     * 对方发送的图片消息
     */
    public class ChatViewImageReceiverHolder extends ViewHolder {
        public TextView timeView;                  // 时间
        public CheckBox moreCheckBox;              // 多选时的checkBox
        public ImageView avatarView;               // 头像
        public TextView usernameView;              // 对方的用户名
        public TextView nickNameView;            // 对方的名字
        public ImageView imageView;                // 内容
        public ChatViewImageReceiverHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            moreCheckBox = (CheckBox) itemView.findViewById(com.zentaria.dallas_mo.R.id.checkbox_more);
            avatarView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_avatar);
            usernameView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_username);
            nickNameView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_usernick_name);
            imageView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_msg_content_image);
        }
    }

    /**
     * 自己发送的语音消息
     */
    public class ChatViewVoiceMeHolder extends ViewHolder {
        public TextView timeView;                   // 时间
        public CheckBox moreCheckBox;               // 多选时的checkBox
        public ImageView avatarView;                // 头像
        public ImageView voiceImageView;             // 内容
        public TextView secondView;                 // 语音时长
        public TextView translateView;              // 翻译内容
        public LinearLayout contentLayout;

        public ChatViewVoiceMeHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            moreCheckBox = (CheckBox) itemView.findViewById(com.zentaria.dallas_mo.R.id.checkbox_more);
            avatarView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_avatar);
            voiceImageView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_msg_content_voice);
            secondView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_second);
            translateView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_voice_translate);
            contentLayout = (LinearLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_chat_msg_content_layout);
        }
    }

    /**
     * 对方发送的语音消息
     */
    public class ChatViewVoiceReceiverHolder extends ViewHolder {
        public TextView timeView;                  // 时间
        public CheckBox moreCheckBox;              // 多选时的checkBox
        public ImageView avatarView;               // 头像
        public TextView usernameView;              // 发送者的username
        public TextView nickNameView;            // 发送者的名字
        public ImageView voiceImageView;                // 内容
        public TextView secondView;                // 语音时长
        public TextView translateView;             // 语音翻译内容
        public ImageView unreadView;               // 未读标记
        public LinearLayout contentLayout;

        public ChatViewVoiceReceiverHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            moreCheckBox = (CheckBox) itemView.findViewById(com.zentaria.dallas_mo.R.id.checkbox_more);
            avatarView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_avatar);
            usernameView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_username);
            nickNameView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_usernick_name);
            voiceImageView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_msg_content_voice);
            secondView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_second);
            unreadView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_unread);
            translateView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_voice_translate);
            contentLayout = (LinearLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_chat_msg_content_layout);
        }
    }

    /**
     * 自己发送的文件消息
     */
    public class ChatViewFileMeHolder extends ViewHolder {
        public TextView timeView;                   // 时间
        public CheckBox moreCheckBox;               // 多选时的checkBox
        public ImageView avatarView;                // 头像
        public LinearLayout contentLayout;          // 内容布局
        public TextView contentTextView;            // 文件内容

        public ChatViewFileMeHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            moreCheckBox = (CheckBox) itemView.findViewById(com.zentaria.dallas_mo.R.id.checkbox_more);
            avatarView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_avatar);
            contentTextView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_content_text_no);
            contentLayout = (LinearLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_chat_msg_content_layout_no);
        }
    }

    /**
     * 对方发送的文件消息
     */
    public class ChatViewFileReceiverHolder extends ViewHolder {
        public TextView timeView;                  // 时间
        public CheckBox moreCheckBox;              // 多选时的checkBox
        public ImageView avatarView;               // 头像
        public TextView usernameView;              // 发送者的username
        public TextView nickNameView;            // 发送者的名字
        public LinearLayout contentLayout;          // 内容布局
        public TextView contentTextView;            // 文件内容

        public ChatViewFileReceiverHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            moreCheckBox = (CheckBox) itemView.findViewById(com.zentaria.dallas_mo.R.id.checkbox_more);
            avatarView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_avatar);
            usernameView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_username);
            nickNameView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_usernick_name);
            contentTextView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_content_text_no);
            contentLayout = (LinearLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_chat_msg_content_layout_no);

        }
    }

    /**
     * 自己发送的链接消息
     */
    public class ChatViewWebMeHolder extends ViewHolder {
        public TextView timeView;                   // 时间
        public CheckBox moreCheckBox;               // 多选时的checkBox
        public ImageView avatarView;                // 头像

        public ImageView shareIconView;             // 分享图标
        public TextView shareTitleView;             // 分享标题
        public TextView shareContentView;           // 分享内容
        public TextView shareWebNameView;           // 分享网页名称
        public ImageView shareWebIconView;          // 分享网页图标
        public LinearLayout iportalLayout;
        public LinearLayout appLayout;

        public ChatViewWebMeHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            moreCheckBox = (CheckBox) itemView.findViewById(com.zentaria.dallas_mo.R.id.checkbox_more);
            avatarView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_avatar);

            shareTitleView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_share_title);
            shareContentView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_share_content);
            shareIconView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.img_share_icon);
            shareWebIconView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.img_share_web_icon);
            shareWebNameView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_share_web_name);
            iportalLayout = (LinearLayout)itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_chat_msg_share_iportal);
            appLayout = (LinearLayout)itemView.findViewById(com.zentaria.dallas_mo.R.id.lin_app);
        }
    }

    /**
     * 对方发送的链接消息
     */
    public class ChatViewWebReceiverHolder extends ViewHolder {
        public TextView timeView;                  // 时间
        public CheckBox moreCheckBox;              // 多选时的checkBox
        public ImageView avatarView;               // 头像
        public TextView usernameView;              // 发送者的username
        public TextView nickNameView;            // 发送者的名字

        public ImageView shareIconView;             // 分享图标
        public TextView shareTitleView;             // 分享标题
        public TextView shareContentView;           // 分享内容
        public TextView shareWebNameView;           // 分享网页名称
        public ImageView shareWebIconView;          // 分享网页图标
        public LinearLayout iportalLayout;
        public LinearLayout appLayout;
        public ChatViewWebReceiverHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            moreCheckBox = (CheckBox) itemView.findViewById(com.zentaria.dallas_mo.R.id.checkbox_more);
            avatarView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_avatar);
            usernameView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_username);
            nickNameView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_usernick_name);

            shareTitleView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_share_title);
            shareContentView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_share_content);
            shareIconView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.img_share_icon);
            shareWebIconView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.img_share_web_icon);
            shareWebNameView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_share_web_name);
            iportalLayout = (LinearLayout)itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_chat_msg_share_iportal);
            appLayout = (LinearLayout)itemView.findViewById(com.zentaria.dallas_mo.R.id.lin_app);

        }
    }

    /**
     * 对方发送的撤回消息
     */
    public class ChatViewBackReceiverHolder extends ViewHolder {
        public TextView timeView;             // 消息送达时间
        public TextView noticeView;           // 撤回提示消息
        public TextView reEditView;           // 重新编辑

        public ChatViewBackReceiverHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            noticeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_notice_msg);
            reEditView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_re_edit);

        }
    }

    /**
     * 自己发送的撤回消息
     */
    public class ChatViewBackMeHolder extends ViewHolder {
        public TextView timeView;             // 消息送达时间
        public TextView noticeView;           // 撤回提示消息
        public TextView reEditView;           // 重新编辑

        public ChatViewBackMeHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            noticeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_notice_msg);
            reEditView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_re_edit);

        }
    }

    /**
     * 自己发送的提示消息
     */
    public class ChatViewNoticeMeHolder extends ViewHolder {
        public TextView timeView;             // 消息送达时间
        public TextView noticeView;           // 提示消息

        public ChatViewNoticeMeHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            noticeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_notice_msg);
        }
    }


    /**
     * 对方发送的提示消息
     */
    public class ChatViewNoticeReceiverHolder extends ViewHolder {
        public TextView msgTimeView;             // 消息送达时间
        public TextView noticeView;

        public ChatViewNoticeReceiverHolder(View itemView) {
            super(itemView);
            msgTimeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            noticeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_notice_msg);
        }
    }

    /**
     * Handles a long press on a message avatar or bubble. It holds the message it was built for,
     * so each bound row needs its own instance. Reusing one across recycled rows would mention the
     * wrong sender.
     */
    private class MessageLongClickListener implements View.OnLongClickListener {
        private ChatMessage message;

        public MessageLongClickListener(ChatMessage message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            // @功能处理
            if (!message.isMeSend()) {
                if(message.isMulti()) {
                    // A long press on someone else's group message inserts a mention of the second
                    // comma field of moreMsg. For "E1001,Wang" that is "Wang". moreMsg must hold a
                    // comma, or the lookup of index 1 throws.
                    insertMention(message.getMoreMsg().split(",")[1]);
                }
            }
            // Returning true consumes the long press, so no click or context menu fires after it,
            // even when nothing was inserted.
            return true;
        }
    }

    /**
     * 对话模块点击用户的处理
     */
    private class ChatMessageClickListener implements View.OnClickListener {
        private ChatMessage message;

        public ChatMessageClickListener(ChatMessage message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            // 跳转到组织架构的Fragment
            MsgPerInfoFragmentOrganizational perInfoFragmentOrganizational = new MsgPerInfoFragmentOrganizational();
            // The bundle keys "ChatFlag", "empNo", "name" and "NickName" must match the keys read
            // by the target fragment.
            Bundle bundle = new Bundle();
            // "ChatFlag" tells the organisational fragment the chat type: "2" for group and "1"
            // for one-to-one. The fragment compares these as strings, so keep the values text.
            if(message.isMulti()) {
                bundle.putString("ChatFlag", "2");
            } else {
                bundle.putString("ChatFlag", "1");
            }

            // 回传数据处理，确定点击的是自己还是对方，因为群聊模式下，moreMsg中有对方的昵称，所以这里应该处理一下
            if (message.isMeSend()) {
                bundle.putString("empNo", message.getMeUsername());
                bundle.putString("name", message.getMeNickname());
            } else {
                // In group chats the sender's employee number is the first comma field of moreMsg.
                // For example, "E1001,Wang" gives empNo "E1001" and name "Wang". In one-to-one
                // chats it is the friend's username instead.
                bundle.putString("empNo", message.isMulti() ? message.getMoreMsg().split(",")[0] : message.getFriendUsername());
                // The name always comes from the second comma field of moreMsg, for one-to-one
                // messages as well as group ones. So moreMsg needs at least one comma here, or the
                // index lookup throws before the fragment opens.
                bundle.putString("name", message.getMoreMsg().split(",")[1]);
            }
            // 解析出昵称保存下
            if(!TextUtils.isEmpty(message.getJsonMsg())) {
                // fastjson returns null for input it reads as empty, so the null check is needed
                // before reading the nickname. Malformed JSON raises an exception from this call
                // rather than returning null.
                MoreValueBean moreValueBean = JSON.parseObject(message.getJsonMsg(), MoreValueBean.class);
                if(moreValueBean != null && !TextUtils.isEmpty(moreValueBean.getNickname())) {
                    bundle.putString("NickName", moreValueBean.getNickname());
                }
            }

            // Arguments must be set before start, because the new fragment reads them when it is
            // created.
            perInfoFragmentOrganizational.setArguments(bundle);
            // This runs only while the adapter's fragment is attached. fragment must be set and
            // its parent delegate available, or the click cannot navigate.
            fragment.getParentDelegate().start(perInfoFragmentOrganizational);
            // 点击后隐藏掉软键盘
            KeyboardUtils.hideSoftInput(fragment.getActivity());
        }
    }

}
