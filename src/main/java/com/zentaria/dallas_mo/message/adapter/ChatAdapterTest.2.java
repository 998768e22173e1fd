package com.zentaria.dallas_mo.message.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zentaria.dallas_core.app.DallasApp;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.bean.msgbean.MoreChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.database.msgdatabase.MessageLookup;
import com.zentaria.dallas_core.fragments.ChatWebView;
import com.zentaria.dallas_core.fragments.PermissionCheckFragment;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.dialog.ImageDialog;
import com.zentaria.dallas_core.util.dialog.PhotoListFragment;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.msgutil.MessageTimeUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.adapters.ChatItemClickListener;
import com.zentaria.dallas_mo.adapters.ChatItemMenu;
import com.zentaria.dallas_mo.adapters.ServiceTipsAdapter;
import com.zentaria.dallas_mo.agora.GroupVideoBean;
import com.zentaria.dallas_mo.checkupdate.CheckUpdateTask;
import com.zentaria.dallas_mo.face.FaceHelper;
import com.zentaria.dallas_mo.message.BaseMsgFragment;
import com.zentaria.dallas_mo.message.ChatFragment;
import com.zentaria.dallas_mo.message.FordingDetailsFragment;
import com.zentaria.dallas_mo.message.MultiChatFragment;
import com.zentaria.dallas_mo.message.bean.LanguageTypeBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.ServiceTipsBean;
import com.zentaria.dallas_mo.message.bean.ShareWebBean;
import com.zentaria.dallas_mo.message.view.QuoteDialog;
import com.zentaria.dallas_mo.view.ClickableLinkMethod;
import com.zentaria.dallas_mo.view.MessageTextHighlighter;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.util.StringUtils;

// Message list adapter: it binds chat messages to row views of each holder type.
public class ChatAdapterTest extends HeaderAndFooterAdapter {
    private boolean selectMode;
    public MediaPlayer mediaPlayer;
    private FaceHelper faceHelper;
    private ChatItemMenu chatItemMenu;
    private ChatItemClickListener moreItemAdapter;
    private ImageView thumbView;
    private boolean firstLoad = true;
    private boolean loading = false;
    private boolean loadingMore = false;
    private StringBuffer callTextBuffer = new StringBuffer();
    RequestOptions requestOptions = RequestOptions.a(imageTransformation);
    private BaseMsgFragment fragment;
    protected ChatUser chatUser;
    private Context context;
    private RequestOptions imageOptions;

    public class ChatViewComplaintMeHolder extends ViewHolder {

        public TextView msgTimeView;
        public TextView noticeView;

        public ChatViewComplaintMeHolder(View view) {
            super(view);
            msgTimeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) view.findViewById(R.id.tv_chat_notice_msg);
        }
    }

    public class ChatViewComplaintReceiverHolder extends ViewHolder {

        public TextView msgTimeView;
        public TextView noticeView;

        public ChatViewComplaintReceiverHolder(View view) {
            super(view);
            msgTimeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) view.findViewById(R.id.tv_chat_notice_msg);
        }
    }

    public class ChatViewCallRecordMeHolder extends ViewHolder {

        public TextView msgTimeView;
        public CheckBox checkBox;
        public ImageView avatarView;
        public TextView contentText;

        public ChatViewCallRecordMeHolder(View view) {
            super(view);
            msgTimeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox_more);
            avatarView = (ImageView) view.findViewById(R.id.iv_chat_avatar);
            contentText = (TextView) view.findViewById(R.id.tv_chat_msg_content_text);
        }
    }

    public class ChatViewCallStateMeHolder extends ViewHolder {

        public TextView msgTimeView;
        public TextView noticeView;

        public ChatViewCallStateMeHolder(View view) {
            super(view);
            msgTimeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) view.findViewById(R.id.tv_chat_notice_msg);
        }
    }

    public class ChatViewCallStateReceiverHolder extends ViewHolder {

        public TextView msgTimeView;
        public TextView noticeView;

        public ChatViewCallStateReceiverHolder(View view) {
            super(view);
            msgTimeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) view.findViewById(R.id.tv_chat_notice_msg);
        }
    }

    public class ChatViewBackMeHolder extends ViewHolder {

        public TextView timeView;
        public TextView noticeView;
        public TextView reEditView;

        public ChatViewBackMeHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) view.findViewById(R.id.tv_chat_notice_msg);
            reEditView = (TextView) view.findViewById(R.id.tv_chat_re_edit);
        }
    }

    public class ChatViewBackReceiverHolder extends ViewHolder {

        public TextView timeView;
        public TextView noticeView;
        public TextView reEditView;

        public ChatViewBackReceiverHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) view.findViewById(R.id.tv_chat_notice_msg);
            reEditView = (TextView) view.findViewById(R.id.tv_chat_re_edit);
        }
    }

    public class ChatViewNoticeMeHolder extends ViewHolder {

        public TextView timeView;
        public TextView noticeView;

        public ChatViewNoticeMeHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) view.findViewById(R.id.tv_chat_notice_msg);
        }
    }

    private class MessageLongClickListener implements View.OnLongClickListener {
        private ChatMessage message;

        public MessageLongClickListener(ChatMessage message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            if (!message.isMeSend()) {
                if (message.isMulti()) {
                    String[] ss = message.getMoreMsg().split(",");
                    insertMention(ss[1]);
                }
            }
            return true;
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public void bindMessage(final ViewHolder holder, final int position, final ChatMessage chatMessage, ChatMessage lastMessage) {
        LogUtil.debug("smack=====messages==moreValueBean===" + chatMessage.getMessageType());
        LogUtil.debug("smack=====currentTimeMillis==5=" + chatMessage.getDatetime() + "---"+chatMessage.getmSendTime()+"---"+chatMessage.getMoreMsg());
        try {
            String[] ss = {};
            MoreValueBean moreValueBean =
                    !TextUtils.isEmpty(chatMessage.getJsonMsg()) ? JSON.parseObject(chatMessage.getJsonMsg(), MoreValueBean.class) : null;
            if (!TextUtils.isEmpty(chatMessage.getMoreMsg())){
                ss = chatMessage.getMoreMsg().split(",");
            }
            if (holder instanceof ChatViewTextReceiverHolder) {
                ChatViewTextReceiverHolder h = (ChatViewTextReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(h.avatarView);
                } else {
                    if (ss.length >= 4) {
                        if (chatMessage.isMulti()) {
                            h.nameView.setVisibility(View.VISIBLE);
                            h.nicknameView.setVisibility(View.VISIBLE);
                            if (moreValueBean != null) {
                                if (!TextUtils.isEmpty(moreValueBean.getEnname())) {
                                    if (!TextUtils.equals(ss[1], moreValueBean.getEnname())) {
                                        h.nameView.setText(ss[1] + " (" + moreValueBean.getEnname() + ")");
                                    } else {
                                        h.nameView.setText(ss[1]);
                                    }
                                } else {
                                    loadVCardName(h.nameView, ss[0], ss[1]);
                                }
                                if (!TextUtils.isEmpty(moreValueBean.getNickname())) {
                                    h.nicknameView.setText(moreValueBean.getNickname());
                                } else {
                                    h.nicknameView.setVisibility(View.GONE);
                                }
                            } else {
                                h.nicknameView.setVisibility(View.GONE);
                                loadVCardName(h.nameView, ss[0], ss[1]);
                            }
                        } else {
                            h.nameView.setVisibility(View.GONE);
                            h.nicknameView.setVisibility(View.GONE);
                            h.nameView.setText("");
                            h.nicknameView.setText("");
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + ss[0].toLowerCase());
                        if (bitmap == null) {
                            LogUtil.debug("smack=====bitmap================================1");
                            AvatarLoader.loadAvatar(ss[0], h.avatarView, imageOptions, context);
                        } else {
                            LogUtil.debug("smack=====bitmap================================2");
                            Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                        }
                    }
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                h.avatarView.setOnLongClickListener(new MessageLongClickListener(chatMessage));
                ViewGroup.LayoutParams messageLayoutParams = h.contentLayout.getLayoutParams();
                messageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                h.contentLayout.setLayoutParams(messageLayoutParams);
                final int[] touchY = {0};
                h.contentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            touchY[0] = (int) pMotionEvent.getY();
                        }
                        return false;
                    }
                });
                h.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogUtil.debug("smack==message.getMessageType()========" + chatMessage.getMessageType());
                        int[] loc = new int[2];
                        v.getLocationOnScreen(loc);
                        if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                            boolean me = chatMessage.isMeSend();
                            if (selectMode == false) showPopupMenu(me, v, loc, chatMessage, touchY[0], position, h.translateIcon, h.translatedView);
                        }
                        return true;
                    }
                });
                h.contentView.setText(MessageTextHighlighter.highlight(context, chatMessage.getContent(), fragment));
                h.contentView.setLinkTextColor(context.getResources().getColor(R.color.textview_link_color));
                h.contentView.setMovementMethod(ClickableLinkMethod.getInstance());
                bindTranslation(chatMessage, h.translateIcon, h.translatedView);
                bindQuote(chatMessage, h.quoteLayout, moreValueBean);
            } else if (holder instanceof ChatViewTextMeHolder) {
                ChatViewTextMeHolder h = (ChatViewTextMeHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getMeUsername().toLowerCase());
                if (bitmap == null) {
                    AvatarLoader.loadAvatar(chatMessage.getMeUsername(), h.avatarView, imageOptions, context);
                } else {
                    Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                ViewGroup.LayoutParams messageLayoutParams = h.contentLayout.getLayoutParams();
                messageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                h.contentLayout.setLayoutParams(messageLayoutParams);
                final int[] touchY = {0};
                h.contentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            touchY[0] = (int) pMotionEvent.getY();
                        }
                        return false;
                    }
                });
                h.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogUtil.debug("smack==message.getMessageType()========" + chatMessage.getMessageType());
                        int[] loc = new int[2];
                        v.getLocationOnScreen(loc);
                        if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                            boolean me = chatMessage.isMeSend();
                            if (selectMode == false) showPopupMenu(me, v, loc, chatMessage, touchY[0], position, h.translateIcon, h.translatedView);
                        }

                        return true;
                    }
                });
                h.contentView.setText(MessageTextHighlighter.highlight(context, chatMessage.getContent(), fragment));
                h.contentView.setLinkTextColor(context.getResources().getColor(R.color.textview_link_color));
                h.contentView.setMovementMethod(ClickableLinkMethod.getInstance());
                bindTranslation(chatMessage, h.translateIcon, h.translatedView);
                bindQuote(chatMessage, h.quoteLayout, moreValueBean);
                if (chatMessage.getMsgStatus().equals("1") || chatMessage.getMsgStatus().equals("2")) {
                    h.statusView.setVisibility(View.GONE);
                    h.statusView.setOnClickListener(null);
                } else if (chatMessage.getMsgStatus().equals("3")) {
                    h.statusView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(R.drawable.es_conversation_icon_failtosend).into(h.statusView);
                    h.statusView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Glide.with(context).load(R.drawable.es_conversation_icon_sending).into(h.statusView);
                            if (chatMessage.isMulti()) {
                                ((MultiChatFragment) fragment).sendTextMessage(chatMessage.getContent(), true, chatMessage);
                            } else {
                                ((ChatFragment) fragment).sendTextMessage(chatMessage.getContent(), true, chatMessage);
                            }
                        }
                    });
                }
            } else if (holder instanceof ChatViewImageReceiverHolder) {
                ChatViewImageReceiverHolder h = (ChatViewImageReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(h.avatarView);
                } else {
                    if (ss.length >= 4) {
                        if (chatMessage.isMulti()) {
                            h.nameView.setVisibility(View.VISIBLE);
                            h.nicknameView.setVisibility(View.VISIBLE);
                            if (moreValueBean != null) {
                                if (!TextUtils.isEmpty(moreValueBean.getEnname())) {
                                    if (!TextUtils.equals(ss[1], moreValueBean.getEnname())) {
                                        h.nameView.setText(ss[1] + " (" + moreValueBean.getEnname() + ")");
                                    } else {
                                        h.nameView.setText(ss[1]);
                                    }
                                } else {
                                    loadVCardName(h.nameView, ss[0], ss[1]);
                                }
                                if (!TextUtils.isEmpty(moreValueBean.getNickname())) {
                                    h.nicknameView.setText(moreValueBean.getNickname());
                                } else {
                                    h.nicknameView.setVisibility(View.GONE);
                                }
                            } else {
                                h.nicknameView.setVisibility(View.GONE);
                                loadVCardName(h.nameView, ss[0], ss[1]);
                            }
                        } else {
                            h.nameView.setVisibility(View.GONE);
                            h.nicknameView.setVisibility(View.GONE);
                            h.nameView.setText("");
                            h.nicknameView.setText("");
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + ss[0].toLowerCase());
                        if (bitmap == null) {
                            LogUtil.debug("smack=====bitmap================================1");
                            AvatarLoader.loadAvatar(ss[0], h.avatarView, imageOptions, context);
                        } else {
                            LogUtil.debug("smack=====bitmap================================2");
                            Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                        }
                    }
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                h.avatarView.setOnLongClickListener(new MessageLongClickListener(chatMessage));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (chatMessage.getPicPath() != null && !"".equals(chatMessage.getPicPath())) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;

                                BitmapFactory.decodeFile(chatMessage.getPicPath(), options);

                                final BitmapFactory.Options secOptions = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                final Bitmap bitmap = BitmapFactory.decodeFile(chatMessage.getPicPath(), secOptions);
                                if (PermissionCheckFragment.permissionGranted) {
                                    try {
                                        AvatarLoader.refreshGallery(chatMessage.getPicPath(), context);
                                    } catch (Exception e) {

                                    }
                                }
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(context).load(scaleBitmap(AvatarLoader.rotateBitmap(bitmap, chatMessage.getPicPath()))).listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                faceHelper.refresh();
                                                if (bitmap != null)
                                                    bitmap.recycle();
                                                return false;
                                            }
                                        }).apply(requestOptions).into(h.imageView);
                                    }
                                });

                            } else if (chatMessage.getPicCompressBase() != null && !"".equals(chatMessage.getPicCompressBase())) {
                                if (chatMessage.getPicPath() != null && !"".equals(chatMessage.getPicPath())) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(chatMessage.getPicPath(), options);

                                    final BitmapFactory.Options secOptions = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    final Bitmap bitmap = BitmapFactory.decodeFile(chatMessage.getPicPath(), secOptions);
                                    if (PermissionCheckFragment.permissionGranted) {
                                        try {
                                            AvatarLoader.refreshGallery(chatMessage.getPicPath(), context);
                                        } catch (Exception e) {

                                        }
                                    }
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(context).load(scaleBitmap(bitmap)).listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    faceHelper.refresh();
                                                    if (bitmap != null)
                                                        bitmap.recycle();
                                                    return false;
                                                }
                                            }).apply(requestOptions).into(h.imageView);
                                        }
                                    });

                                } else {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(PathUtil.getImageDir() + chatMessage.getPicCompressBase(), options);

                                    final BitmapFactory.Options secOptions = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    final Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getImageDir() + chatMessage.getPicCompressBase(), secOptions);
                                    if (bitmap != null) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Glide.with(context).load(scaleBitmap(bitmap)).listener(new RequestListener<Drawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                        faceHelper.refresh();
                                                        if (bitmap != null)
                                                            bitmap.recycle();
                                                        return false;
                                                    }
                                                }).apply(requestOptions).into(h.imageView);
                                            }
                                        });

                                    } else if (isUrl(chatMessage.getPicCompress())) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Glide.with(context).load(chatMessage.getPicCompress()).listener(new RequestListener<Drawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                        faceHelper.refresh();
                                                        return false;
                                                    }
                                                }).apply(requestOptions).into(h.imageView);
                                            }
                                        });
                                        File file = (File) Glide.with(DallasApp.getAppContext()).load(chatMessage.getPicCompress()).b(100, 200).get();
                                        ChatMessage msg = MessageLookup.find(chatMessage);
                                        msg.setPicCompressBase(PathUtil.saveImage(file, chatMessage.getFriendUsername(), chatMessage.getDatetime()));
                                        MessageDatabase.getInstance().chatMessageDao().update(msg);
                                    }
                                }
                            } else if (isUrl(chatMessage.getPicCompress())) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(context).load(chatMessage.getPicCompress()).listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                faceHelper.refresh();
                                                return false;
                                            }
                                        }).apply(requestOptions).into(h.imageView);
                                    }
                                });
                                File file = (File) Glide.with(DallasApp.getAppContext()).load(chatMessage.getPicCompress()).b(100, 200).get();
                                ChatMessage msg = MessageLookup.find(chatMessage);
                                msg.setPicCompressBase(PathUtil.saveImage(file, chatMessage.getFriendUsername(), chatMessage.getDatetime()));
                                MessageDatabase.getInstance().chatMessageDao().update(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
                h.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!chatMessage.isMeSend()||!"1".equals(chatMessage.getMsgStatus())) {
                            PhotoListFragment listFragment = new PhotoListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Photos", (Serializable) getImageList());
                            bundle.putInt("Position", position);
                            listFragment.setArguments(bundle);
                            fragment.getSupportDelegate().start(listFragment);
                        }
                    }
                });
                final int[] touchY = {0};
                h.imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            touchY[0] = (int) pMotionEvent.getY();
                        }
                        return false;
                    }
                });
                h.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogUtil.debug("smack==message.getMessageType()========" + chatMessage.getMessageType());
                        int[] loc = new int[2];
                        v.getLocationOnScreen(loc);
                        if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                            boolean me = chatMessage.isMeSend();
                            if (selectMode == false) showMessageMenu(me, v, loc, chatMessage, touchY[0], position);
                        }

                        return true;
                    }
                });
            } else if (holder instanceof ChatViewImageMeHolder) {
                ChatViewImageMeHolder h = (ChatViewImageMeHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getMeUsername().toLowerCase());
                if (bitmap == null) {
                    AvatarLoader.loadAvatar(chatMessage.getMeUsername(), h.avatarView, imageOptions, context);
                } else {
                    Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (chatMessage.getPicPath() != null && !"".equals(chatMessage.getPicPath())) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(chatMessage.getPicPath(), options);
                                int outWidth = options.outWidth;
                                int outHeight = options.outHeight;
                                final BitmapFactory.Options secOptions = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                final Bitmap bitmap = BitmapFactory.decodeFile(chatMessage.getPicPath(), secOptions);
                                if (PermissionCheckFragment.permissionGranted) {
                                    try {
                                        AvatarLoader.refreshGallery(chatMessage.getPicPath(), context);
                                    } catch (Exception e) {

                                    }
                                }
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(context).load(scaleBitmap(AvatarLoader.rotateBitmap(bitmap, chatMessage.getPicPath()))).listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                faceHelper.refresh();
                                                if (bitmap != null)
                                                    bitmap.recycle();
                                                return false;
                                            }
                                        }).apply(requestOptions).into(h.imageView);
                                        if ((!isUrl(chatMessage.getContent())) && chatMessage.getMsgStatus().equals("1")) {
                                            h.uploadMask.setVisibility(View.VISIBLE);
                                            if (h.uploadProgress != null) {
                                                h.uploadProgress.setVisibility(View.VISIBLE);
                                            }

                                        } else {
                                            h.uploadMask.setVisibility(View.GONE);
                                            if (h.uploadProgress != null) {
                                                h.uploadProgress.setVisibility(View.GONE);
                                            }
                                        }
                                        if (chatMessage.getMsgStatus().equals("1") || chatMessage.getMsgStatus().equals("2")) {
                                            h.statusView.setVisibility(View.GONE);
                                            h.statusView.setOnClickListener(null);
                                        } else if (chatMessage.getMsgStatus().equals("3")) {
                                            h.statusView.setVisibility(View.VISIBLE);
                                            Glide.with(context).load(R.drawable.es_conversation_icon_failtosend).into(h.statusView);
                                            h.statusView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Glide.with(context).load(R.drawable.es_conversation_icon_sending).into(h.statusView);
                                                    if (chatMessage.isMulti()) {
                                                        ((MultiChatFragment) fragment).sendImageMessage(true, chatMessage);
                                                    } else {
                                                        ((ChatFragment) fragment).sendImageMessage(true, chatMessage);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            } else if (chatMessage.getPicCompressBase() != null && !"".equals(chatMessage.getPicCompressBase())) {
                                if (chatMessage.getPicPath() != null && !"".equals(chatMessage.getPicPath())) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(chatMessage.getPicPath(), options);
                                    int outWidth = options.outWidth;
                                    int outHeight = options.outHeight;

                                    final BitmapFactory.Options secOptions = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    final Bitmap bitmap = BitmapFactory.decodeFile(chatMessage.getPicPath(), secOptions);
                                    if (PermissionCheckFragment.permissionGranted) {
                                        try {
                                            AvatarLoader.refreshGallery(chatMessage.getPicPath(), context);
                                        } catch (Exception e) {

                                        }
                                    }
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(context).load(scaleBitmap(bitmap)).listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    faceHelper.refresh();
                                                    if (bitmap != null)
                                                        bitmap.recycle();
                                                    return false;
                                                }
                                            }).apply(requestOptions).into(h.imageView);
                                            if ((!isUrl(chatMessage.getContent())) && chatMessage.getMsgStatus().equals("1")) {
                                                h.uploadMask.setVisibility(View.VISIBLE);
                                                if (h.uploadProgress != null)
                                                    h.uploadProgress.setVisibility(View.VISIBLE);
                                            } else {
                                                h.uploadMask.setVisibility(View.GONE);
                                                if (h.uploadProgress != null)
                                                    h.uploadProgress.setVisibility(View.GONE);
                                            }
                                            if (chatMessage.getMsgStatus().equals("1") || chatMessage.getMsgStatus().equals("2")) {
                                                h.statusView.setVisibility(View.GONE);
                                                h.statusView.setOnClickListener(null);
                                            } else if (chatMessage.getMsgStatus().equals("3")) {
                                                h.statusView.setVisibility(View.VISIBLE);
                                                Glide.with(context).load(R.drawable.es_conversation_icon_failtosend).into(h.statusView);
                                                h.statusView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Glide.with(context).load(R.drawable.es_conversation_icon_sending).into(h.statusView);
                                                        if (chatMessage.isMulti()) {
                                                            ((MultiChatFragment) fragment).sendImageMessage(true, chatMessage);
                                                        } else {
                                                            ((ChatFragment) fragment).sendImageMessage(true, chatMessage);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(PathUtil.getImageDir() + chatMessage.getPicCompressBase(), options);
                                    int outWidth = options.outWidth;
                                    int outHeight = options.outHeight;

                                    final BitmapFactory.Options secOptions = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    final Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getImageDir() + chatMessage.getPicCompressBase(), secOptions);
                                    if (bitmap != null) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Glide.with(context).load(scaleBitmap(bitmap)).listener(new RequestListener<Drawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                        faceHelper.refresh();
                                                        if (bitmap != null)
                                                            bitmap.recycle();
                                                        return false;
                                                    }
                                                }).apply(requestOptions).into(h.imageView);
                                                if ((!isUrl(chatMessage.getContent())) && chatMessage.getMsgStatus().equals("1")) {
                                                    h.uploadMask.setVisibility(View.VISIBLE);
                                                    if (h.uploadProgress != null)
                                                        h.uploadProgress.setVisibility(View.VISIBLE);
                                                } else {
                                                    h.uploadMask.setVisibility(View.GONE);
                                                    if (h.uploadProgress != null)
                                                        h.uploadProgress.setVisibility(View.GONE);
                                                }
                                                if (chatMessage.getMsgStatus().equals("1") || chatMessage.getMsgStatus().equals("2")) {
                                                    h.statusView.setVisibility(View.GONE);
                                                    h.statusView.setOnClickListener(null);
                                                } else if (chatMessage.getMsgStatus().equals("3")) {
                                                    h.statusView.setVisibility(View.VISIBLE);
                                                    Glide.with(context).load(R.drawable.es_conversation_icon_failtosend).into(h.statusView);
                                                    h.statusView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Glide.with(context).load(R.drawable.es_conversation_icon_sending).into(h.statusView);
                                                            if (chatMessage.isMulti()) {
                                                                ((MultiChatFragment) fragment).sendImageMessage(true, chatMessage);
                                                            } else {
                                                                ((ChatFragment) fragment).sendImageMessage(true, chatMessage);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } else if (isUrl(chatMessage.getPicCompress())) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Glide.with(context).load(chatMessage.getPicCompress()).listener(new RequestListener<Drawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                        faceHelper.refresh();
                                                        return false;
                                                    }
                                                }).apply(requestOptions).into(h.imageView);
                                            }
                                        });
                                        File file = (File) Glide.with(DallasApp.getAppContext()).load(chatMessage.getPicCompress()).b(100, 200).get();
                                        ChatMessage msg = MessageLookup.find(chatMessage);
                                        msg.setPicCompressBase(PathUtil.saveImage(file, chatMessage.getFriendUsername(), chatMessage.getDatetime()));
                                        MessageDatabase.getInstance().chatMessageDao().update(msg);
                                    }
                                }
                            } else if (isUrl(chatMessage.getPicCompress())) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(context).load(chatMessage.getPicCompress()).listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                faceHelper.refresh();
                                                return false;
                                            }
                                        }).apply(requestOptions).into(h.imageView);
                                    }
                                });
                                File file = (File) Glide.with(DallasApp.getAppContext()).load(chatMessage.getPicCompress()).b(100, 200).get();
                                ChatMessage msg = MessageLookup.find(chatMessage);
                                msg.setPicCompressBase(PathUtil.saveImage(file, chatMessage.getFriendUsername(), chatMessage.getDatetime()));
                                MessageDatabase.getInstance().chatMessageDao().update(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }).start();
                h.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!chatMessage.isMeSend()||!"1".equals(chatMessage.getMsgStatus())) {
                            PhotoListFragment listFragment = new PhotoListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Photos", (Serializable) getImageList());
                            bundle.putInt("Position", position);
                            listFragment.setArguments(bundle);
                            fragment.getSupportDelegate().start(listFragment);
                        }
                    }
                });
                final int[] touchY = {0};
                h.imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            touchY[0] = (int) pMotionEvent.getY();
                        }
                        return false;
                    }
                });
                h.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogUtil.debug("smack==message.getMessageType()========" + chatMessage.getMessageType());
                        int[] loc = new int[2];
                        v.getLocationOnScreen(loc);
                        if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                            boolean me = chatMessage.isMeSend();
                            if (selectMode == false) showMessageMenu(me, v, loc, chatMessage, touchY[0], position);
                        }
                        return true;
                    }
                });
            } else if (holder instanceof ChatViewVoiceReceiverHolder) {
                ChatViewVoiceReceiverHolder h = (ChatViewVoiceReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(h.avatarView);
                } else {
                    if (ss.length >= 4) {
                        if (chatMessage.isMulti()) {
                            h.nameView.setVisibility(View.VISIBLE);
                            h.nicknameView.setVisibility(View.VISIBLE);
                            if (moreValueBean != null) {
                                if (!TextUtils.isEmpty(moreValueBean.getEnname())) {
                                    if (!TextUtils.equals(ss[1], moreValueBean.getEnname())) {
                                        h.nameView.setText(ss[1] + " (" + moreValueBean.getEnname() + ")");
                                    } else {
                                        h.nameView.setText(ss[1]);
                                    }
                                } else {
                                    loadVCardName(h.nameView, ss[0], ss[1]);
                                }
                                if (!TextUtils.isEmpty(moreValueBean.getNickname())) {
                                    h.nicknameView.setText(moreValueBean.getNickname());
                                } else {
                                    h.nicknameView.setVisibility(View.GONE);
                                }
                            } else {
                                h.nicknameView.setVisibility(View.GONE);
                                loadVCardName(h.nameView, ss[0], ss[1]);
                            }
                        } else {
                            h.nameView.setVisibility(View.GONE);
                            h.nicknameView.setVisibility(View.GONE);
                            h.nameView.setText("");
                            h.nicknameView.setText("");
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + ss[0].toLowerCase());
                        if (bitmap == null) {
                            LogUtil.debug("smack=====bitmap================================1");
                            AvatarLoader.loadAvatar(ss[0], h.avatarView, imageOptions, context);
                        } else {
                            LogUtil.debug("smack=====bitmap================================2");
                            Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                        }
                    }
                }
                if (!loading) {
                    h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                    h.avatarView.setOnLongClickListener(new MessageLongClickListener(chatMessage));
                }
                if (!StringUtils.isEmpty(chatMessage.getVoiceToText())) {
                    h.voiceTextView.setVisibility(View.VISIBLE);
                    h.voiceTextView.setText(chatMessage.getVoiceToText());
                } else {
                    h.voiceTextView.setVisibility(View.GONE);
                }

                if (loading) {
                    h.unreadView.setVisibility(View.GONE);
                } else if (!chatMessage.isRead()) {
                    h.unreadView.setVisibility(View.VISIBLE);
                    h.unreadView.setImageResource(R.drawable.msg_unread_photo);
                } else {
                    h.unreadView.setVisibility(View.GONE);
                }
                setVoiceWidth(h.durationView, h.voiceLayout, chatMessage);
                h.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        h.unreadView.setVisibility(View.GONE);
                        playVoice(h.voiceImage, chatMessage, position);
                        chatMessage.setRead(true);
                        MessageDatabase.getInstance().chatMessageDao().update(chatMessage);
                    }
                });
                final int[] touchY = {0};
                h.voiceLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            touchY[0] = (int) pMotionEvent.getY();
                        }
                        return false;
                    }
                });
                if(!loading) {
                    h.voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            LogUtil.debug("smack==message.getMessageType()========" + chatMessage.getMessageType());
                            int[] loc = new int[2];
                            v.getLocationOnScreen(loc);
                            if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                                boolean me = chatMessage.isMeSend();
                                if (selectMode == false) showVoiceMenu(me, v, loc, chatMessage, touchY[0], position, h.voiceTextView, h.voiceImage);
                            }

                            return true;
                        }
                    });
                }
                if (loading && loadingMore && (getImageList().size() - 1) == position) {
                    thumbView = h.voiceImage;
                    Message message = new Message();
                    message.obj = chatMessage;
                    message.arg1 = position;
                    refreshHandler.sendMessage(message);
                }
            } else if (holder instanceof ChatViewVoiceMeHolder) {
                ChatViewVoiceMeHolder h = (ChatViewVoiceMeHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getMeUsername().toLowerCase());
                if (bitmap == null) {
                    AvatarLoader.loadAvatar(chatMessage.getMeUsername(), h.avatarView, imageOptions, context);
                } else {
                    Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                }
                if (!loading) {
                    h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                }
                if (!StringUtils.isEmpty(chatMessage.getVoiceToText())) {
                    h.voiceTextView.setVisibility(View.VISIBLE);
                    h.voiceTextView.setText(chatMessage.getVoiceToText());
                } else {
                    h.voiceTextView.setVisibility(View.GONE);
                }
                setVoiceWidth(h.durationView, h.voiceLayout, chatMessage);
                h.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(h.voiceImage, chatMessage, position);
                        chatMessage.setRead(true);
                        MessageDatabase.getInstance().chatMessageDao().update(chatMessage);
                    }
                });
                final int[] touchY = {0};
                h.voiceLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            touchY[0] = (int) pMotionEvent.getY();
                        }
                        return false;
                    }
                });
                if (!loading) {
                    h.voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            LogUtil.debug("smack==message.getMessageType()========" + chatMessage.getMessageType());
                            int[] loc = new int[2];
                            v.getLocationOnScreen(loc);
                            if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                                boolean me = chatMessage.isMeSend();
                                if (selectMode == false) showVoiceMenu(me, v, loc, chatMessage, touchY[0], position, h.voiceTextView, h.voiceImage);
                            }

                            return true;
                        }
                    });
                } else {
                    h.voiceImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_me_gif));
                }
            } else if (holder instanceof ChatViewFileReceiverHolder) {
                ChatViewFileReceiverHolder h = (ChatViewFileReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);

                if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(h.avatarView);
                } else {
                    if (ss.length >= 4) {
                        if (chatMessage.isMulti()) {
                            h.nameView.setVisibility(View.VISIBLE);
                            h.nicknameView.setVisibility(View.VISIBLE);
                            if (moreValueBean != null) {
                                if (!TextUtils.isEmpty(moreValueBean.getEnname())) {
                                    if (!TextUtils.equals(ss[1], moreValueBean.getEnname())) {
                                        h.nameView.setText(ss[1] + " (" + moreValueBean.getEnname() + ")");
                                    } else {
                                        h.nameView.setText(ss[1]);
                                    }
                                } else {
                                    loadVCardName(h.nameView, ss[0], ss[1]);
                                }
                                if (!TextUtils.isEmpty(moreValueBean.getNickname())) {
                                    h.nicknameView.setText(moreValueBean.getNickname());
                                } else {
                                    h.nicknameView.setVisibility(View.GONE);
                                }
                            } else {
                                h.nicknameView.setVisibility(View.GONE);
                                loadVCardName(h.nameView, ss[0], ss[1]);
                            }
                        } else {
                            h.nameView.setVisibility(View.GONE);
                            h.nicknameView.setVisibility(View.GONE);
                            h.nameView.setText("");
                            h.nicknameView.setText("");
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + ss[0].toLowerCase());
                        if (bitmap == null) {
                            LogUtil.debug("smack=====bitmap================================1");
                            AvatarLoader.loadAvatar(ss[0], h.avatarView, imageOptions, context);
                        } else {
                            LogUtil.debug("smack=====bitmap================================2");
                            Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                        }
                    }
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                h.avatarView.setOnLongClickListener(new MessageLongClickListener(chatMessage));
                String content = chatMessage.getContent();//获取XMPP消息内容
                if (content != null) {
                    if (content.contains("[文件]")) {//有［文件］字符串就替换成资源中的文字
                        content = content.replace("[文件]", context.getResources().getString(R.string.chat_file));
                    }
                }
                h.fileNameView.setText(content);
                //截取文件后缀
                String fileExtend = content.substring(content.indexOf("."), content.length());
                String fileName;
                //防止文件标题没有文件名
                try {
                    fileName = content.substring(content.indexOf(".") - 2, content.indexOf("."));
                } catch (Exception e) {
                    fileName = content.substring(content.indexOf(".") - 1, content.indexOf("."));
                }
                setEllipsizedText(context, h.fileNameView, 2, content, fileName + fileExtend, R.color.day_dark_color, false);
                h.fileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (holder instanceof ChatViewFileMeHolder) {
                ChatViewFileMeHolder h = (ChatViewFileMeHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getMeUsername().toLowerCase());
                if (bitmap == null) {
                    AvatarLoader.loadAvatar(chatMessage.getMeUsername(), h.avatarView, imageOptions, context);
                } else {
                    Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                String content = chatMessage.getContent();
                if (content != null) {
                    if (content.contains("[文件]")) {
                        content = content.replace("[文件]", context.getResources().getString(R.string.chat_file));
                    }
                }
                h.fileNameView.setText(content);
                String fileExtend = content.substring(content.indexOf("."), content.length());
                String fileName;
                try {
                    fileName = content.substring(content.indexOf(".") - 2, content.indexOf("."));
                } catch (Exception e) {
                    fileName = content.substring(content.indexOf(".") - 1, content.indexOf("."));
                }
                setEllipsizedText(context, h.fileNameView, 2, content, fileName + fileExtend, R.color.day_dark_color, false);
            }  else if (holder instanceof ChatViewNoticeReceiverHolder) {
                ChatViewNoticeReceiverHolder h = (ChatViewNoticeReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                if (chatMessage.getContent().startsWith("{")) {
                    LanguageTypeBean bean = JSON.parseObject(chatMessage.getContent(), LanguageTypeBean.class);
                    if (TextUtils.equals(LanguageUtil.getLanguage(context), "English")) {
                        setMultiNotice(bean.getEnName().split(","),h.noticeView);
                    } else if (TextUtils.equals(LanguageUtil.getLanguage(context), "TraditionalChinese")) {
                        setMultiNotice(bean.getEmpName().split(","),h.noticeView);
                    } else if (TextUtils.equals(LanguageUtil.getLanguage(context), "SimplifiedChinese")) {
                        setMultiNotice(bean.getChineseName().split(","),h.noticeView);
                    } else {//默认简体中文
                        setMultiNotice(bean.getChineseName().split(","),h.noticeView);
                    }
                } else {
                    setMultiNotice(chatMessage.getContent().split(","),h.noticeView);
                }

            } else if (holder instanceof ChatViewNoticeMeHolder) {
                ChatViewNoticeMeHolder h = (ChatViewNoticeMeHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                if (chatMessage.getContent().startsWith("{")) {
                    LanguageTypeBean bean = JSON.parseObject(chatMessage.getContent(), LanguageTypeBean.class);
                    if (TextUtils.equals(LanguageUtil.getLanguage(context), "English")) {
                        setMultiNotice(bean.getEnName().split(","), h.noticeView);
                    } else if (TextUtils.equals(LanguageUtil.getLanguage(context), "TraditionalChinese")) {
                        setMultiNotice(bean.getEmpName().split(","), h.noticeView);
                    } else if (TextUtils.equals(LanguageUtil.getLanguage(context), "SimplifiedChinese")) {
                        setMultiNotice(bean.getChineseName().split(","), h.noticeView);
                    } else {//默认简体中文
                        setMultiNotice(bean.getChineseName().split(","), h.noticeView);
                    }
                } else {
                    setMultiNotice(chatMessage.getContent().split(","), h.noticeView);
                }

            } else if (holder instanceof ChatViewBackReceiverHolder) {
                ChatViewBackReceiverHolder h = (ChatViewBackReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                if (chatMessage.isMeSend()){
                    h.noticeView.setText(context.getResources().getString(R.string.others_14));
                    long currentTimeMillis = System.currentTimeMillis();
                    long sendTimeMillis = MessageTimeUtil.toMillis(chatMessage.getDatetime(),"yyyy-MM-dd HH:mm:ss.SSS");
                    if (currentTimeMillis-sendTimeMillis>1000*60*5){
                        h.reEditView.setText("");
                        h.reEditView.setOnClickListener(null);
                    } else if (chatMessage.getPrimitiveType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                        h.reEditView.setText(context.getResources().getString(R.string.others_15));
                        h.reEditView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendText(chatMessage.getContent());
                            }
                        });
                        //定时任务，当时间满足五分钟后，删除"重新编辑"
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            notifyItemChanged(position);
                                        }catch (Exception e){

                                        }
                                    }
                                });
                            }
                        };
                        Timer timer = new Timer();
                        long delay = 1000*60*5+sendTimeMillis-currentTimeMillis+100;
                        timer.schedule(task, delay);
                    } else {
                        h.reEditView.setText("");
                        h.reEditView.setOnClickListener(null);
                    }
                }else {
                    String[] ss1 = chatMessage.getMoreMsg().split(",");
                    if (ss1.length>2){
                        h.noticeView.setText("\""+ss1[1]+"\"撤回了一条消息");
                    }
                    h.reEditView.setText("");
                    h.reEditView.setOnClickListener(null);
                }
            } else if (holder instanceof ChatViewBackMeHolder) {
                ChatViewBackMeHolder h = (ChatViewBackMeHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                if (chatMessage.isMeSend()){
                    h.noticeView.setText(context.getResources().getString(R.string.others_14));
                    long currentTimeMillis = System.currentTimeMillis();
                    long sendTimeMillis = MessageTimeUtil.toMillis(chatMessage.getDatetime(),"yyyy-MM-dd HH:mm:ss.SSS");
                    if (currentTimeMillis-sendTimeMillis>1000*60*5){
                        h.reEditView.setText("");
                        h.reEditView.setOnClickListener(null);
                    } else if (chatMessage.getPrimitiveType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                        h.reEditView.setText(context.getResources().getString(R.string.others_15));
                        h.reEditView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendText(chatMessage.getContent());
                            }
                        });
                        //定时任务，当时间满足五分钟后，删除"重新编辑"
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            notifyItemChanged(position);
                                        }catch (Exception e){

                                        }
                                    }
                                });
                            }
                        };
                        Timer timer = new Timer();
                        long delay = 1000*60*5+sendTimeMillis-currentTimeMillis+100;
                        timer.schedule(task, delay);
                    } else {
                        h.reEditView.setText("");
                        h.reEditView.setOnClickListener(null);
                    }
                }else {
                    String[] ss1 = chatMessage.getMoreMsg().split(",");
                    if (ss1.length>2){
                        h.noticeView.setText("\""+ss1[1]+"\"撤回了一条消息");
                    }
                    h.reEditView.setText("");
                    h.reEditView.setOnClickListener(null);
                }
            } else if (holder instanceof ChatViewWebReceiverHolder) {
                final ChatViewWebReceiverHolder h = (ChatViewWebReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(h.avatarView);
                } else {
                    if (ss.length >= 4) {
                        if (chatMessage.isMulti()) {
                            h.nameView.setVisibility(View.VISIBLE);
                            h.nicknameView.setVisibility(View.VISIBLE);
                            if (moreValueBean != null) {
                                if (!TextUtils.isEmpty(moreValueBean.getEnname())) {
                                    if (!TextUtils.equals(ss[1], moreValueBean.getEnname())) {
                                        h.nameView.setText(ss[1] + " (" + moreValueBean.getEnname() + ")");
                                    } else {
                                        h.nameView.setText(ss[1]);
                                    }
                                } else {
                                    loadVCardName(h.nameView, ss[0], ss[1]);
                                }
                                if (!TextUtils.isEmpty(moreValueBean.getNickname())) {
                                    h.nicknameView.setText(moreValueBean.getNickname());
                                } else {
                                    h.nicknameView.setVisibility(View.GONE);
                                }
                            } else {
                                h.nicknameView.setVisibility(View.GONE);
                                loadVCardName(h.nameView, ss[0], ss[1]);
                            }
                        } else {
                            h.nameView.setVisibility(View.GONE);
                            h.nicknameView.setVisibility(View.GONE);
                            h.nameView.setText("");
                            h.nicknameView.setText("");
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + ss[0].toLowerCase());
                        if (bitmap == null) {
                            LogUtil.debug("smack=====bitmap================================1");
                            AvatarLoader.loadAvatar(ss[0], h.avatarView, imageOptions, context);
                        } else {
                            LogUtil.debug("smack=====bitmap================================2");
                            Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                        }
                    }
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                h.avatarView.setOnLongClickListener(new MessageLongClickListener(chatMessage));
                if (!TextUtils.isEmpty(chatMessage.getContent())) {
                    final ShareWebBean bean = JSONObject.parseObject(chatMessage.getContent(), ShareWebBean.class);
                    LogUtil.debug("smack========authorizeLogin==***********==" + bean.getUrlIcon());
                    h.titleView.setText(bean.getTitle());
                    h.descriptionView.setText(bean.getDescription());
                    Glide.with(context).load(bean.getUrlIcon()).apply(imageOptions).into(h.iconView);
                    if (!TextUtils.isEmpty(bean.getShareAccount()) && TextUtils.equals(bean.getShareAccount(), "xxt001")) {
                        h.sourceLayout.setVisibility(View.VISIBLE);
                        h.sourceNameView.setText(context.getResources().getString(R.string.app_name));
                        Glide.with(context).load(context.getResources().getDrawable(R.mipmap.logo)).apply(imageOptions).into(h.sourceIcon);
                    } else if (!TextUtils.isEmpty(bean.getAppName()) && TextUtils.equals(bean.getAppName(), "爱口袋")) {
                            h.sourceLayout.setVisibility(View.VISIBLE);
                            h.sourceNameView.setText(context.getResources().getString(R.string.iportal));
                            Glide.with(context).load(context.getResources().getDrawable(R.mipmap.iportal)).apply(imageOptions).into(h.sourceIcon);
                    } else if (!TextUtils.isEmpty(bean.getAppName())) {
                        h.sourceLayout.setVisibility(View.VISIBLE);
                        h.sourceNameView.setText(bean.getAppName());
                        Glide.with(context).load(bean.getAppIcon()).apply(imageOptions).into(h.sourceIcon);
                    } else {//默认为爱口袋
                        h.sourceLayout.setVisibility(View.VISIBLE);
                        h.sourceNameView.setText(context.getResources().getString(R.string.iportal));
                        Glide.with(context).load(context.getResources().getDrawable(R.mipmap.iportal)).apply(imageOptions).into(h.sourceIcon);
                    }
                    h.webLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatWebView webView = new ChatWebView();
                            Bundle bundle = new Bundle();
                            if (!TextUtils.isEmpty(bean.getShareAccount()) && TextUtils.equals(bean.getShareAccount(), "xxt001")) {
                                String account = CurrentUser.getAccount().toUpperCase();
                                String result = CryptoUtil.encrypt(account);
                                result = URLEncoder.encode(result);
                                result = bean.getUrlWeb() + result;

                                bundle.putString("WEB_URL", result);
                            } else {
                                bundle.putString("WEB_URL", bean.getUrlWeb());
                            }
                            webView.setArguments(bundle);
                            fragment.getSupportDelegate().start(webView);
                        }
                    });
                    final int[] touchY = {0};
                    h.webLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                            if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                touchY[0] = (int) pMotionEvent.getY();
                            }
                            return false;
                        }
                    });
                    h.webLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int[] loc = new int[2];
                            v.getLocationOnScreen(loc);
                            if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_FORWARD_WEB.value()) {
                                boolean me = chatMessage.isMeSend();
                                if (selectMode == false) showMessageMenu2(me, v, loc, chatMessage, touchY[0], position);
                            }
                            return true;
                        }
                    });
                }
            } else if (holder instanceof ChatViewWebMeHolder) {
                final ChatViewWebMeHolder h = (ChatViewWebMeHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getMeUsername().toLowerCase());
                if (bitmap == null) {
                    AvatarLoader.loadAvatar(chatMessage.getMeUsername(), h.avatarView, imageOptions, context);
                } else {
                    Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));

                if (!TextUtils.isEmpty(chatMessage.getContent())) {
                    final ShareWebBean bean = JSONObject.parseObject(chatMessage.getContent(), ShareWebBean.class);
                    LogUtil.debug("smack========authorizeLogin==***********==" + bean.getUrlIcon());
                    h.titleView.setText(bean.getTitle());
                    h.descriptionView.setText(bean.getDescription());
                    Glide.with(context).load(bean.getUrlIcon()).apply(imageOptions).into(h.iconView);
                    if (!TextUtils.isEmpty(bean.getAppName()) && TextUtils.equals(bean.getAppName(), "xxt001")) {
                        h.sourceLayout.setVisibility(View.VISIBLE);
                        h.sourceNameView.setText(context.getResources().getString(R.string.app_name));
                        Glide.with(context).load(context.getResources().getDrawable(R.mipmap.logo)).apply(imageOptions).into(h.sourceIcon);
                    } else if (!TextUtils.isEmpty(bean.getAppName()) && TextUtils.equals(bean.getAppName(), "爱口袋")) {
                            h.sourceLayout.setVisibility(View.VISIBLE);
                            h.sourceNameView.setText(context.getResources().getString(R.string.iportal));
                            Glide.with(context).load(context.getResources().getDrawable(R.mipmap.iportal)).apply(imageOptions).into(h.sourceIcon);
                    } else if (!TextUtils.isEmpty(bean.getAppName())) {
                        h.sourceLayout.setVisibility(View.VISIBLE);
                        h.sourceNameView.setText(bean.getAppName());
                        Glide.with(context).load(bean.getAppIcon()).apply(imageOptions).into(h.sourceIcon);
                    } else {//默认为爱口袋
                        h.sourceLayout.setVisibility(View.VISIBLE);
                        h.sourceNameView.setText(context.getResources().getString(R.string.iportal));
                        Glide.with(context).load(context.getResources().getDrawable(R.mipmap.iportal)).apply(imageOptions).into(h.sourceIcon);
                    }
                    h.webLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatWebView webView = new ChatWebView();
                            Bundle bundle = new Bundle();
                            if (!TextUtils.isEmpty(bean.getAppName()) && TextUtils.equals(bean.getAppName(), "xxt001")) {
                                String account = CurrentUser.getAccount().toUpperCase();
                                String result = CryptoUtil.encrypt(account);
                                result = URLEncoder.encode(result);
                                result = bean.getUrlWeb() + result;
                                bundle.putString("WEB_URL", result);
                            } else {
                                bundle.putString("WEB_URL", bean.getUrlWeb());
                            }
                            webView.setArguments(bundle);
                            fragment.getSupportDelegate().start(webView);
                        }
                    });
                    final int[] touchY = {0};
                    h.webLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                            if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                touchY[0] = (int) pMotionEvent.getY();
                            }
                            return false;
                        }
                    });
                    h.webLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int[] loc = new int[2];
                            v.getLocationOnScreen(loc);
                            if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_FORWARD_WEB.value()) {
                                boolean me = chatMessage.isMeSend();
                                if (selectMode == false) showMessageMenu2(me, v, loc, chatMessage, touchY[0], position);
                            }
                            return true;
                        }
                    });
                }
            } else if (holder instanceof ChatViewEmotionReceiverHolder) {
                ChatViewEmotionReceiverHolder h = (ChatViewEmotionReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(h.avatarView);
                } else {
                    if (ss.length >= 4) {
                        if (chatMessage.isMulti()) {
                            h.nameView.setVisibility(View.VISIBLE);
                            h.nicknameView.setVisibility(View.VISIBLE);
                            if (moreValueBean != null) {
                                if (!TextUtils.isEmpty(moreValueBean.getEnname())) {
                                    if (!TextUtils.equals(ss[1], moreValueBean.getEnname())) {
                                        h.nameView.setText(ss[1] + " (" + moreValueBean.getEnname() + ")");
                                    } else {
                                        h.nameView.setText(ss[1]);
                                    }
                                } else {
                                    loadVCardName(h.nameView, ss[0], ss[1]);
                                }
                                if (!TextUtils.isEmpty(moreValueBean.getNickname())) {
                                    h.nicknameView.setText(moreValueBean.getNickname());
                                } else {
                                    h.nicknameView.setVisibility(View.GONE);
                                }
                            } else {
                                h.nicknameView.setVisibility(View.GONE);
                                loadVCardName(h.nameView, ss[0], ss[1]);
                            }
                        } else {
                            h.nameView.setVisibility(View.GONE);
                            h.nicknameView.setVisibility(View.GONE);
                            h.nameView.setText("");
                            h.nicknameView.setText("");
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + ss[0].toLowerCase());
                        if (bitmap == null) {
                            LogUtil.debug("smack=====bitmap================================1");
                            AvatarLoader.loadAvatar(ss[0], h.avatarView, imageOptions, context);
                        } else {
                            LogUtil.debug("smack=====bitmap================================2");
                            Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                        }
                    }
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                h.avatarView.setOnLongClickListener(new MessageLongClickListener(chatMessage));
                if (moreValueBean != null && !TextUtils.isEmpty(moreValueBean.getQuoteContent())) {
                    LogUtil.debug("smack=====moreValueBean=====" + chatMessage.getJsonMsg() + "--------" + chatMessage.getContent());
                    h.quoteView.setVisibility(View.VISIBLE);
                    final String[] quote = moreValueBean.getQuoteContent().split(",");
                    if (quote.length >= 3) {
                        if (quote[0].equals("0")) {
                            h.quoteView.setText(MessageTextHighlighter.highlight(context, quote[1] + ":" + quote[2], fragment));
                            h.quoteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QuoteDialog quoteDialog =
                                            new QuoteDialog(context, quote[2], fragment);
                                    quoteDialog.show();
                                }
                            });
                        } else if (quote[0].equals("2")) {
                            h.quoteView.setText(quote[1] + ":" + "图片");
                            h.quoteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ImageDialog imageDialog = new ImageDialog(context, quote[2]);
                                    imageDialog.show();
                                }
                            });
                        } else if (quote[0].equals("15")) {
                            if (quote[2].endsWith("-图文]") || quote[2].endsWith("-文字]")) {
                                String[] cc = quote[2].split("-");
                                h.quoteView.setText(quote[1] + "：" + cc[0] + "]");
                            } else {
                                h.quoteView.setText(quote[1] + "：" + quote[2]);
                            }
                            h.quoteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QuoteDialog quoteDialog =
                                            new QuoteDialog(context, quote[2], fragment);
                                    quoteDialog.show();
                                }
                            });
                        }
                    }
                } else {
                    h.quoteView.setVisibility(View.GONE);
                }
                final int[] touchY = {0};
                h.contentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            touchY[0] = (int) pMotionEvent.getY();
                        }
                        return false;
                    }
                });
                h.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogUtil.debug("smack==message.getMessageType()========" + chatMessage.getMessageType());
                        int[] loc = new int[2];
                        v.getLocationOnScreen(loc);
                        if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_EMOTION.value()) {
                            boolean me = chatMessage.isMeSend();
                            if (selectMode == false) showMessageMenu(me, v, loc, chatMessage, touchY[0], position);
                        }
                        return true;
                    }
                });
                Drawable background = h.bubbleView.getBackground();
                background.setAlpha(0);
                h.bubbleView.setBackground(background);
                h.contentView.setText(MessageTextHighlighter.highlight(context, chatMessage.getContent(), fragment));
                h.contentView.setLinkTextColor(context.getResources().getColor(R.color.textview_link_color));
                h.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (holder instanceof ChatViewEmotionMeHolder) {
                ChatViewEmotionMeHolder h = (ChatViewEmotionMeHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getMeUsername().toLowerCase());
                if (bitmap == null) {
                    AvatarLoader.loadAvatar(chatMessage.getMeUsername(), h.avatarView, imageOptions, context);
                } else {
                    Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                if (moreValueBean != null && !TextUtils.isEmpty(moreValueBean.getQuoteContent())) {
                    LogUtil.debug("smack=====moreValueBean=====" + chatMessage.getJsonMsg() + "--------" + chatMessage.getContent());
                    h.quoteView.setVisibility(View.VISIBLE);
                    final String[] quote = moreValueBean.getQuoteContent().split(",");
                    if (quote.length >= 3) {
                        if (quote[0].equals("0")) {
                            h.quoteView.setText(MessageTextHighlighter.highlight(context, quote[1] + ":" + quote[2], fragment));
                            h.quoteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QuoteDialog quoteDialog =
                                            new QuoteDialog(context, quote[2], fragment);
                                    quoteDialog.show();
                                }
                            });
                        } else if (quote[0].equals("2")) {
                            h.quoteView.setText(quote[1] + ":" + "图片");
                            h.quoteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ImageDialog imageDialog = new ImageDialog(context, quote[2]);
                                    imageDialog.show();
                                }
                            });
                        } else if (quote[0].equals("15")) {
                            if (quote[2].endsWith("-图文]") || quote[2].endsWith("-文字]")) {
                                String[] cc = quote[2].split("-");
                                h.quoteView.setText(quote[1] + "：" + cc[0] + "]");
                            } else {
                                h.quoteView.setText(quote[1] + "：" + quote[2]);
                            }
                            h.quoteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QuoteDialog quoteDialog =
                                            new QuoteDialog(context, quote[2], fragment);
                                    quoteDialog.show();
                                }
                            });
                        }
                    }
                } else {
                    h.quoteView.setVisibility(View.GONE);
                }
                final int[] touchY = {0};
                h.contentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            touchY[0] = (int) pMotionEvent.getY();
                        }
                        return false;
                    }
                });
                h.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogUtil.debug("smack==message.getMessageType()========" + chatMessage.getMessageType());
                        int[] loc = new int[2];
                        v.getLocationOnScreen(loc);
                        if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_EMOTION.value()) {
                            boolean me = chatMessage.isMeSend();
                            if (selectMode == false) showMessageMenu(me, v, loc, chatMessage, touchY[0], position);
                        }
                        return true;
                    }
                });
                Drawable background = h.bubbleView.getBackground();
                background.setAlpha(0);
                h.bubbleView.setBackground(background);
                h.contentView.setText(MessageTextHighlighter.highlight(context, chatMessage.getContent(), fragment));
                h.contentView.setLinkTextColor(context.getResources().getColor(R.color.textview_link_color));
                h.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (holder instanceof ChatViewCallStateReceiverHolder) {
                ChatViewCallStateReceiverHolder h = (ChatViewCallStateReceiverHolder) holder;
                setTimeLabel(h.msgTimeView, chatMessage, lastMessage);
                if (!TextUtils.isEmpty(chatMessage.getContent())) {
                    final GroupVideoBean bean = JSON.parseObject(chatMessage.getContent(), GroupVideoBean.class);
                    if (bean.getCallType().equals("3")) {
                        h.noticeView.setText(((GroupVideoBean.FriendsListBean) bean.getFriendsList().get(0)).getEmpName() + " 发起了语音通话");
                        h.noticeView.setVisibility(View.VISIBLE);
                    } else if (bean.getCallType().equals("4")) {
                        h.noticeView.setText(((GroupVideoBean.FriendsListBean) bean.getFriendsList().get(0)).getEmpName() + " 发起了视频通话");
                        h.noticeView.setVisibility(View.VISIBLE);
                    } else if (bean.getCallType().equals("5")) {
                        h.noticeView.setText("语音通话已结束");
                        h.noticeView.setVisibility(View.VISIBLE);
                    } else if (bean.getCallType().equals("6")) {
                        h.noticeView.setText("视频通话已结束");
                        h.noticeView.setVisibility(View.VISIBLE);
                    } else {
                        h.noticeView.setVisibility(View.GONE);
                    }
                }
            } else if (holder instanceof ChatViewCallStateMeHolder) {
                ChatViewCallStateMeHolder h = (ChatViewCallStateMeHolder) holder;
                setTimeLabel(h.msgTimeView, chatMessage, lastMessage);
                if (!TextUtils.isEmpty(chatMessage.getContent())) {
                    final GroupVideoBean bean = JSON.parseObject(chatMessage.getContent(), GroupVideoBean.class);
                    if (bean.getCallType().equals("3")) {
                        h.noticeView.setText(((GroupVideoBean.FriendsListBean) bean.getFriendsList().get(0)).getEmpName() + " 发起了语音通话");
                        h.noticeView.setVisibility(View.VISIBLE);
                    } else if (bean.getCallType().equals("4")) {
                        h.noticeView.setText(((GroupVideoBean.FriendsListBean) bean.getFriendsList().get(0)).getEmpName() + " 发起了视频通话");
                        h.noticeView.setVisibility(View.VISIBLE);
                    } else if (bean.getCallType().equals("5")) {
                        h.noticeView.setText("语音通话已结束");
                        h.noticeView.setVisibility(View.VISIBLE);
                    } else if (bean.getCallType().equals("6")) {
                        h.noticeView.setText("视频通话已结束");
                        h.noticeView.setVisibility(View.VISIBLE);
                    } else {
                        h.noticeView.setVisibility(View.GONE);
                    }
                }
            } else if (holder instanceof ChatViewCallRecordReceiverHolder) {
                final ChatViewCallRecordReceiverHolder h = (ChatViewCallRecordReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(h.avatarView);
                } else {
                    if (ss.length >= 4) {
                        if (chatMessage.isMulti()) {
                            h.nameView.setVisibility(View.VISIBLE);
                            h.nicknameView.setVisibility(View.VISIBLE);
                            if (moreValueBean != null) {
                                if (!TextUtils.isEmpty(moreValueBean.getEnname())) {
                                    if (!TextUtils.equals(ss[1], moreValueBean.getEnname())) {
                                        h.nameView.setText(ss[1] + " (" + moreValueBean.getEnname() + ")");
                                    } else {
                                        h.nameView.setText(ss[1]);
                                    }
                                } else {
                                    loadVCardName(h.nameView, ss[0], ss[1]);
                                }
                                if (!TextUtils.isEmpty(moreValueBean.getNickname())) {
                                    h.nicknameView.setText(moreValueBean.getNickname());
                                } else {
                                    h.nicknameView.setVisibility(View.GONE);
                                }
                            } else {
                                h.nicknameView.setVisibility(View.GONE);
                                loadVCardName(h.nameView, ss[0], ss[1]);
                            }
                        } else {
                            h.nameView.setVisibility(View.GONE);
                            h.nicknameView.setVisibility(View.GONE);
                            h.nameView.setText("");
                            h.nicknameView.setText("");
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + ss[0].toLowerCase());
                        if (bitmap == null) {
                            LogUtil.debug("smack=====bitmap================================1");
                            AvatarLoader.loadAvatar(ss[0], h.avatarView, imageOptions, context);
                        } else {
                            LogUtil.debug("smack=====bitmap================================2");
                            Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                        }
                    }
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                h.avatarView.setOnLongClickListener(new MessageLongClickListener(chatMessage));

                if (!TextUtils.isEmpty(chatMessage.getContent())) {
                    JSONObject bean = JSONObject.parseObject(chatMessage.getContent());
                    if (bean != null) {
                        callTextBuffer.delete(0, callTextBuffer.length());
                        if (chatMessage.isMeSend()) {
                            callTextBuffer.append(bean.get("MeAppEmoji")).append(" ");
                            if ("1".equals(bean.get("MeCallType"))) {//1:取消 2:拒绝 3:无应答 4:通话时间
                                callTextBuffer.append("已取消");
                            } else if ("2".equals(bean.get("MeCallType"))) {
                                callTextBuffer.append("对方已拒绝");
                            } else if ("3".equals(bean.get("MeCallType"))) {
                                callTextBuffer.append("对方无应答");
                            } else if ("4".equals(bean.get("MeCallType"))) {
                                callTextBuffer.append("通话时间").append(" ").append(bean.get("CallTime"));
                            }
                        } else {
                            if ("1".equals(bean.get("FriendCallType"))) {
                                callTextBuffer.append("对方已取消");
                            } else if ("2".equals(bean.get("FriendCallType"))) {
                                callTextBuffer.append("已拒绝");
                            } else if ("3".equals(bean.get("FriendCallType"))) {
                                callTextBuffer.append("对方已取消");
                            } else if ("4".equals(bean.get("FriendCallType"))) {
                                callTextBuffer.append("通话时间").append(" ").append(bean.get("CallTime"));
                            }
                            callTextBuffer.append(" ").append(bean.get("FriendAppEmoji"));
                        }
                        h.contentText.setText(MessageTextHighlighter.highlight(context, callTextBuffer.toString(), fragment));
                        h.contentText.setLinkTextColor(context.getResources().getColor(R.color.textview_link_color));
                    }
                }
            } else if (holder instanceof ChatViewCallRecordMeHolder) {
                final ChatViewCallRecordMeHolder h = (ChatViewCallRecordMeHolder) holder;
                setTimeLabel(h.msgTimeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getMeUsername().toLowerCase());
                if (bitmap == null) {
                    AvatarLoader.loadAvatar(chatMessage.getMeUsername(), h.avatarView, imageOptions, context);
                } else {
                    Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                if (!TextUtils.isEmpty(chatMessage.getContent())) {
                    JSONObject bean = JSONObject.parseObject(chatMessage.getContent());
                    if (bean != null) {
                        callTextBuffer.delete(0, callTextBuffer.length());
                        if (chatMessage.isMeSend()) {
                            callTextBuffer.append(bean.get("MeAppEmoji")).append(" ");
                            if ("1".equals(bean.get("MeCallType"))) {//1:取消 2:拒绝 3:无应答 4:通话时间
                                callTextBuffer.append("已取消");
                            } else if ("2".equals(bean.get("MeCallType"))) {
                                callTextBuffer.append("对方已拒绝");
                            } else if ("3".equals(bean.get("MeCallType"))) {
                                callTextBuffer.append("对方无应答");
                            } else if ("4".equals(bean.get("MeCallType"))) {
                                callTextBuffer.append("通话时间").append(" ").append(bean.get("CallTime"));
                            }
                        } else {
                            if ("1".equals(bean.get("FriendCallType"))) {
                                callTextBuffer.append("对方已取消");
                            } else if ("2".equals(bean.get("FriendCallType"))) {
                                callTextBuffer.append("已拒绝");
                            } else if ("3".equals(bean.get("FriendCallType"))) {
                                callTextBuffer.append("对方已取消");
                            } else if ("4".equals(bean.get("FriendCallType"))) {
                                callTextBuffer.append("通话时间").append(" ").append(bean.get("CallTime"));
                            }
                            callTextBuffer.append(" ").append(bean.get("FriendAppEmoji"));
                        }
                        h.contentText.setText(MessageTextHighlighter.highlight(context, callTextBuffer.toString(), fragment));
                        h.contentText.setLinkTextColor(context.getResources().getColor(R.color.textview_link_color));
                    }
                }
            } else if (holder instanceof ChatViewMoreReceiverHolder) {
                ChatViewMoreReceiverHolder h = (ChatViewMoreReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(h.avatarView);
                } else {
                    if (ss.length >= 4) {
                        if (chatMessage.isMulti()) {
                            h.nameView.setVisibility(View.VISIBLE);
                            h.nicknameView.setVisibility(View.VISIBLE);
                            if (moreValueBean != null) {
                                if (!TextUtils.isEmpty(moreValueBean.getEnname())) {
                                    if (!TextUtils.equals(ss[1], moreValueBean.getEnname())) {
                                        h.nameView.setText(ss[1] + " (" + moreValueBean.getEnname() + ")");
                                    } else {
                                        h.nameView.setText(ss[1]);
                                    }
                                } else {
                                    loadVCardName(h.nameView, ss[0], ss[1]);
                                }
                                if (!TextUtils.isEmpty(moreValueBean.getNickname())) {
                                    h.nicknameView.setText(moreValueBean.getNickname());
                                } else {
                                    h.nicknameView.setVisibility(View.GONE);
                                }
                            } else {
                                h.nicknameView.setVisibility(View.GONE);
                                loadVCardName(h.nameView, ss[0], ss[1]);
                            }
                        } else {
                            h.nameView.setVisibility(View.GONE);
                            h.nicknameView.setVisibility(View.GONE);
                            h.nameView.setText("");
                            h.nicknameView.setText("");
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + ss[0].toLowerCase());
                        if (bitmap == null) {
                            LogUtil.debug("smack=====bitmap================================1");
                            AvatarLoader.loadAvatar(ss[0], h.avatarView, imageOptions, context);
                        } else {
                            LogUtil.debug("smack=====bitmap================================2");
                            Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                        }
                    }
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                h.avatarView.setOnLongClickListener(new MessageLongClickListener(chatMessage));
                if (!TextUtils.isEmpty(chatMessage.getJsonMsg())) {
                    List<MoreChatMessage> list = moreValueBean.getJsonList();
                    List<MoreChatMessage> msgList = new ArrayList<>();
                    if (list != null && list.size() > 0) {
                        if (list.size() > 4) {
                            msgList.add(list.get(0));
                            msgList.add(list.get(1));
                            msgList.add(list.get(2));
                            msgList.add(list.get(3));
                            moreItemAdapter = new ChatItemClickListener(msgList, context);
                        } else {
                            moreItemAdapter = new ChatItemClickListener(list, context);
                        }
                        h.recyclerView.setAdapter(moreItemAdapter);
                        h.titleView.setText(list.get(0).getMerageTitle());
                    }
                }
                final int[] touchY = {0};
                h.moreLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            touchY[0] = (int) pMotionEvent.getY();
                        }
                        return false;
                    }
                });
                h.moreLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int[] loc = new int[2];
                        v.getLocationOnScreen(loc);
                        if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_MORE.value()) {
                            boolean me = chatMessage.isMeSend();
                            if (selectMode == false) showSimpleMessageMenu(me, v, loc, chatMessage, touchY[0], position);
                        }
                        return true;
                    }
                });
                final MoreValueBean moreBean = moreValueBean;
                h.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<MoreChatMessage> mList = moreBean.getJsonList();
                        FordingDetailsFragment fragment = new FordingDetailsFragment();
                        Bundle bundle = new Bundle();
                        if (mList != null && mList.size() > 0) {
                            bundle.putString("title", mList.get(0).getMerageTitle());
                            bundle.putString("roomId", mList.get(0).getRoomId());
                            bundle.putParcelableArrayList("list", (ArrayList) mList);
                        }
                        fragment.setArguments(bundle);
                        ChatAdapterTest.this.fragment.getSupportDelegate().start(fragment);
                    }
                });
            } else if (holder instanceof ChatViewMoreMeHolder) {
                ChatViewMoreMeHolder h = (ChatViewMoreMeHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getMeUsername().toLowerCase());
                if (bitmap == null) {
                    AvatarLoader.loadAvatar(chatMessage.getMeUsername(), h.avatarView, imageOptions, context);
                } else {
                    Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                if (!TextUtils.isEmpty(chatMessage.getJsonMsg())) {
                    List<MoreChatMessage> list = moreValueBean.getJsonList();
                    List<MoreChatMessage> msgList = new ArrayList<>();
                    if (list != null && list.size() > 0) {
                        if (list.size() > 4) {
                            msgList.add(list.get(0));
                            msgList.add(list.get(1));
                            msgList.add(list.get(2));
                            msgList.add(list.get(3));
                            moreItemAdapter = new ChatItemClickListener(msgList, context);
                        } else {
                            moreItemAdapter = new ChatItemClickListener(list, context);
                        }
                        h.recyclerView.setAdapter(moreItemAdapter);
                        h.titleView.setText(list.get(0).getMerageTitle());
                    }
                }
                final int[] touchY = {0};
                h.moreLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            touchY[0] = (int) pMotionEvent.getY();
                        }
                        return false;
                    }
                });
                h.moreLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int[] loc = new int[2];
                        v.getLocationOnScreen(loc);
                        if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_MORE.value()) {
                            boolean me = chatMessage.isMeSend();
                            if (selectMode == false) showSimpleMessageMenu(me, v, loc, chatMessage, touchY[0], position);
                        }
                        return true;
                    }
                });
                final MoreValueBean moreBean = moreValueBean;
                h.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<MoreChatMessage> mList = moreBean.getJsonList();
                        FordingDetailsFragment fragment = new FordingDetailsFragment();
                        Bundle bundle = new Bundle();
                        if (mList != null && mList.size() > 0) {
                            bundle.putString("title", mList.get(0).getMerageTitle());
                            bundle.putString("roomId", mList.get(0).getRoomId());
                            bundle.putParcelableArrayList("list", (ArrayList) mList);
                        }
                        fragment.setArguments(bundle);
                        ChatAdapterTest.this.fragment.getSupportDelegate().start(fragment);
                    }
                });
            } else if (holder instanceof ChatViewServiceTips01ReceiverHolder) {
                ChatViewServiceTips01ReceiverHolder h = (ChatViewServiceTips01ReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(h.avatarView);
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                final ServiceTipsBean bean = JSON.parseObject(chatMessage.getContent(), ServiceTipsBean.class);
                if (bean != null && TextUtils.equals(bean.getMessagType(), "0")) {
                    ViewGroup.LayoutParams messageLayoutParams = h.contentLayout.getLayoutParams();
                    messageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    h.contentLayout.setLayoutParams(messageLayoutParams);
                    final int[] touchY = {0};
                    h.contentView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                            if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                touchY[0] = (int) pMotionEvent.getY();
                            }
                            return false;
                        }
                    });
                    h.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            LogUtil.debug("smack==message.getMessageType()========" + chatMessage.getMessageType());
                            int[] loc = new int[2];
                            v.getLocationOnScreen(loc);
                            if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                                boolean me = chatMessage.isMeSend();
                                if (selectMode == false) showPopupMenu(me, v, loc, chatMessage, touchY[0], position, h.translateIcon, h.translatedView);
                            }

                            return true;
                        }
                    });
                    h.contentView.setText(MessageTextHighlighter.highlight(context, bean.getContent(), fragment));
                    h.contentView.setLinkTextColor(context.getResources().getColor(R.color.textview_link_color));
                    h.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else if (holder instanceof ChatViewServiceTips02ReceiverHolder) {
                ChatViewServiceTips02ReceiverHolder h = (ChatViewServiceTips02ReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                final ServiceTipsBean bean = JSON.parseObject(chatMessage.getContent(), ServiceTipsBean.class);
                if (bean != null && TextUtils.equals(bean.getMessagType(), "1")) {
                    h.titleView.setText(bean.getTitle());
                    h.txt1View.setVisibility(View.GONE);
                    h.txt2View.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(bean.getSubTitle())) {
                        h.subTitleView.setVisibility(View.GONE);
                    } else {
                        h.subTitleView.setVisibility(View.VISIBLE);
                        h.subTitleView.setText(bean.getSubTitle());
                    }
                    if (bean.getList() != null && bean.getList().size() > 0) {
                        ServiceTipsAdapter adapter = new ServiceTipsAdapter(bean.getList(), context);
                        h.recyclerView.setAdapter(adapter);
                    }
                }
            } else if (holder instanceof ChatViewServiceTips03ReceiverHolder) {
                ChatViewServiceTips03ReceiverHolder h = (ChatViewServiceTips03ReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                final ServiceTipsBean bean = JSON.parseObject(chatMessage.getContent(), ServiceTipsBean.class);
                if (bean != null && TextUtils.equals(bean.getMessagType(), "2")) {
                    h.titleView.setText(bean.getTitle());
                    if (TextUtils.isEmpty(bean.getSubTitle())) {
                        h.subTitleView.setVisibility(View.GONE);
                    } else {
                        h.subTitleView.setVisibility(View.VISIBLE);
                        h.subTitleView.setText(bean.getSubTitle());
                    }
                    if (TextUtils.isEmpty(bean.getTxt1())) {
                        h.txt1View.setVisibility(View.GONE);
                    } else {
                        h.txt1View.setVisibility(View.VISIBLE);
                        h.txt1View.setText(bean.getTxt1());
                    }
                    if (TextUtils.isEmpty(bean.getTxt2())) {
                        h.txt2View.setVisibility(View.GONE);
                    } else {
                        h.txt2View.setVisibility(View.VISIBLE);
                        h.txt2View.setText(bean.getTxt2());
                    }
                    if (bean.getList() != null && bean.getList().size() > 0) {
                        ServiceTipsAdapter adapter = new ServiceTipsAdapter(bean.getList(), context);
                        h.recyclerView.setAdapter(adapter);
                    }
                }
            } else if (holder instanceof ChatViewServiceTips04ReceiverHolder) {
                ChatViewServiceTips04ReceiverHolder h = (ChatViewServiceTips04ReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                final ServiceTipsBean bean = JSON.parseObject(chatMessage.getContent(), ServiceTipsBean.class);
                if (bean != null && TextUtils.equals(bean.getMessagType(), "3")) {
                    h.titleView.setText(bean.getTitle());
                    h.txt1View.setVisibility(View.GONE);
                    h.txt2View.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(bean.getSubTitle())) {
                        h.subTitleView.setVisibility(View.GONE);
                    } else {
                        h.subTitleView.setVisibility(View.VISIBLE);
                        h.subTitleView.setText(bean.getSubTitle());
                    }
                    if (bean.getList() != null && bean.getList().size() > 0) {
                        ServiceTipsAdapter adapter = new ServiceTipsAdapter(bean.getList(), context);
                        h.recyclerView.setAdapter(adapter);
                    }
                }
                if (bean != null) {
                    if (TextUtils.isEmpty(bean.getButtomTxt())) {
                        h.bottomView.setVisibility(View.GONE);
                    } else {
                        h.bottomView.setVisibility(View.VISIBLE);
                        h.bottomView.setText(bean.getButtomTxt());
                    }
                }
                h.bottomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckUpdateTask task = new CheckUpdateTask(context, true);
                        task.check("");
                    }
                });
            } else if (holder instanceof ChatViewComplaintReceiverHolder) {
                ChatViewComplaintReceiverHolder h = (ChatViewComplaintReceiverHolder) holder;
                setTimeLabel(h.msgTimeView, chatMessage, lastMessage);
                h.noticeView.setText(context.getResources().getString(R.string.complaint_content));
            } else if (holder instanceof ChatViewComplaintMeHolder) {
                ChatViewComplaintMeHolder h = (ChatViewComplaintMeHolder) holder;
                setTimeLabel(h.msgTimeView, chatMessage, lastMessage);
                h.noticeView.setText(context.getResources().getString(R.string.complaint_content));
            }
            faceHelper.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
