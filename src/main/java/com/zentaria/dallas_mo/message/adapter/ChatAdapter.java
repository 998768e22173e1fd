/*
 * Turns a list of chat messages into RecyclerView rows. It picks a left, right or welcome layout
 * for each message, then fills in text, image, voice, file, group-notice, recall or service-tip
 * content. onBindItemViewHolder does the main work: it shows the time header, avatar and
 * nicknames, resets shared views through setMessageViewVisible, and attaches click and long-press
 * handlers. Those handlers open copyView's pop-up menus, and the menu actions write to DBHelper's
 * database, edit the adapter list with notify calls, post ChatRecord updates on EventBus and call
 * back into the owning fragment. Voice playback shares one MediaPlayer and the 扬声器模式 flag with
 * setAudioStreamType. Picture decoding runs on worker threads that post results back with
 * runOnUiThread, and imageScrollDownListener and the voice switching listener must be set before
 * binding or playback, since neither is null-checked.
 */
package com.zentaria.dallas_mo.message.adapter;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.felipecsl.gifimageview.library.GifImageView;
import com.zentaria.dallas_core.app.AppContants;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.smack.CallFriends;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.Iflytek.IflytekHandle;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.PingNetwork;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.dialog.ChatShowMsgPicDialog;
import com.zentaria.dallas_core.util.dialog.MsgBackDialog;
import com.zentaria.dallas_core.util.dialog.PhotoListFragment;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.msgutil.ChatTimeUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.web.WebDocActivity;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.adapter.MessageTipsAdapter;
import com.zentaria.dallas_mo.adapter.TranslateTextAdapter;
import com.zentaria.dallas_mo.bean.GridViewItemInfo;
import com.zentaria.dallas_mo.face.ImageScrollDownListener;
import com.zentaria.dallas_mo.main.FrgWebView;
import com.zentaria.dallas_mo.message.BaseMsgFragment;
import com.zentaria.dallas_mo.message.ChatFragment;
import com.zentaria.dallas_mo.message.ChatTeamFragment;
import com.zentaria.dallas_mo.message.ForwardImageFragment;
import com.zentaria.dallas_mo.message.MsgPerInfoFragmentOrganizational;
import com.zentaria.dallas_mo.message.MultiChatFragment;
import com.zentaria.dallas_mo.message.bean.LanguageTypeBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.ServiceTipsBean;
import com.zentaria.dallas_mo.message.view.ChatShowMsgDialog;
import com.zentaria.dallas_mo.translate.TransApi;
import com.zentaria.dallas_mo.translate.TransResult;
import com.zentaria.dallas_mo.view.FunctionTipItem;
import com.zentaria.dallas_mo.view.FunctionTipView;
import com.zentaria.dallas_mo.view.HtmlLinkTextView;
import com.zentaria.dallas_mo.view.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import com.blankj.utilcode.util.StringUtils;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Adapter over a mutable ChatMessage list from HeaderAndFooterAdapter. The delete actions remove
 * entries from getData() in place and then rebind the shifted rows. They do this because the click
 * handlers built during a bind capture the position they were bound at.
 */
public class ChatAdapter extends HeaderAndFooterAdapter<ChatMessage> {
    /**
     * View type codes returned by getItemViewTypeForData. onCreateItemViewHolder maps ME to the
     * right-hand layout, RECEIVER to the left-hand layout and WELCOME to the welcome layout.
     */
    private static final int VIEW_TYPE_RECEIVER = 0;//left
    private static final int VIEW_TYPE_ME = 1;//right
    private static final int VIEW_TYPE_WELCOME = 2;
    /**
     * Used for inflation, resources, toasts and Glide. It is also cast to Activity for
     * runOnUiThread in the image, translation and voice-to-text paths, so the context passed in
     * must be an Activity.
     */
    private Context mContext;
    protected ChatUser mChatUser;
    /**
     * The owning chat screen. It starts other pages through getSupportDelegate and is cast to
     * MultiChatFragment, ChatTeamFragment or ChatFragment to resend, recall or quote, so its
     * concrete type must match the cast each path picks for the message.
     */
    private BaseMsgFragment fragment;
    /**
     * The single player shared by all voice rows. playVoice replaces it, while stopMediaPlayer and
     * voicePlayFailed release it and set it to null. A non-null value that is not playing can
     * therefore be a finished player that is still held.
     */
    public MediaPlayer mediaPlayer;
    /**
     * System audio service fetched in the constructor. setAudioStreamType changes its speakerphone
     * flag and mode, and those are device-wide settings, not limited to this list.
     */
    private AudioManager audioManager;

    VCard vCardMe;
    VCard vCardFr;
    private String name;
    /**
     * Starts true. setAudioStreamType(true) turns the speakerphone on, and false routes sound to
     * the earpiece mode. The voice long-press menu flips it, and playVoice passes the current
     * value to the switching listener when playback starts.
     */
    private boolean 扬声器模式 = true;

    private RequestOptions thumbnailOptions;
    /**
     * Applied to every avatar load in this adapter, both the cached-bitmap loads in the bind and
     * the network load in loadHeadImg, and it is handed to ImageViewUtil.getHeadPic as well.
     */
    private RequestOptions requestOptions;
    /**
     * Set through setVoiceSwitchingListener. It is told when playback starts, with the current
     * 扬声器模式, and when playback completes or is stopped. playVoice and stopMediaPlayer call it
     * without a null check, so it must be set before any voice row is tapped.
     */
    private BaseMsgFragment.VoiceSwitchingListener mVoiceSwitchingListener;

    /**
     * Holds only the latest translation adapter. Every row that renders a translation builds its
     * own new TranslateTextAdapter and overwrites this field.
     */
    private TranslateTextAdapter translateTextAdapter;
    /**
     * Called through goDownScuess after every full bind and whenever a chat picture finishes
     * loading through Glide. There is no null check, so it must be set before the first bind.
     */
    private ImageScrollDownListener imageScrollDownListener;
    /**
     * The app document directory, created once per adapter in the constructor. The image bind only
     * writes it to the log.
     */
    final String dir;

    public void setImageScrollDownListener(ImageScrollDownListener imageScrollDownListener) {
        this.imageScrollDownListener = imageScrollDownListener;
    }

    /**
     * Glide options for message pictures: 10px rounded corners with no size override. The payload
     * refresh and all three local-file image paths use them, and so does the remote-URL path.
     */
    RoundedCorners corners = new RoundedCorners(10);
    RequestOptions requestOptionsBigPic = RequestOptions.bitmapTransform(corners);
    /**
     * Adapter position of the row whose voice playback was last started, or -1 before any
     * playback. When a later tap stops playback, playVoice sends this position with a payload so
     * the payload branch of onBindViewHolder resets that row's voice icon.
     */
    private int beforePosition = -1;

    private CallFriends callFriends;

    /**
     * The welcome flag wins over the sender flag. A welcome message sent by the local user still
     * gets the welcome layout, and any other message goes right when isMeSend is true and left
     * otherwise.
     */
    @Override
    public int getItemViewTypeForData(int position) {
        return getItem(position).isWelcome() ? VIEW_TYPE_WELCOME : (getItem(position).isMeSend() ? VIEW_TYPE_ME : VIEW_TYPE_RECEIVER);
    }

    /**
     * Stores the collaborators, applies the initial speaker routing and builds the Glide options.
     * parent is the view that copyView, deleteView and copyDeleteView pass to
     * FunctionTipView.Builder when they show pop-up menus.
     */
    public ChatAdapter(BaseMsgFragment fragment, ChatUser chatUser, Context context, List<ChatMessage> messages, ViewGroup parent, CallFriends callFriends) {
        super(messages);
        this.callFriends = callFriends;
        this.fragment = fragment;
        this.mChatUser = chatUser;
        this.mContext = context;
        this.parent = parent;
        audioManager = (AudioManager) mContext.
                getSystemService(Context.AUDIO_SERVICE);
        // Applies the starting value true at once, so constructing an adapter turns the
        // speakerphone on and sets MODE_NORMAL on the device's AudioManager.
        setAudioStreamType(扬声器模式);
        // thumbnailOptions caps images at 150x150 with 24px corners. requestOptions centre-crops
        // avatars, then rounds them by 20px. CenterCrop must come first, or the rounding would be
        // cropped away.
        thumbnailOptions = RequestOptions.bitmapTransform(new RoundedCorners(24)).override(150, 150);
        requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));
        // The directory is created each time an adapter is built. Outside the constructor the
        // field is only logged.
        dir = FileUtil.INNER_APP_DOC_DIR;
        FileUtil.createDir(dir);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == VIEW_TYPE_ME) {
            view = LayoutInflater.from(mContext).inflate(R.layout.chat_messgae_item_right_layout, parent, false);
        } else if (viewType == VIEW_TYPE_RECEIVER) {
            view = LayoutInflater.from(mContext).inflate(R.layout.chat_messgae_item_left_layout, parent, false);
        } else if (viewType == VIEW_TYPE_WELCOME) {
            view = LayoutInflater.from(mContext).inflate(R.layout.chat_messgae_item_welcome, parent, false);
        }
        // Only the three known view types produce a view. Any other type reaches ChatViewHolder
        // with view still null.
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            ChatViewHolder viewHolder = (ChatViewHolder) holder;
            // The spinner and cover are hidden whatever the message status, unlike the full image
            // bind, which shows them for status "1" messages whose content is not a URL.
            viewHolder.pb_temp_loading.setVisibility(View.GONE);
            if (viewHolder.chatContentImageCover != null) {
                viewHolder.chatContentImageCover.setVisibility(View.GONE);
            }

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            final ChatMessage message = getData().get(position);
            // The cache path is the image cache directory joined directly with picCompressBase,
            // with no separator added here. A missing file leaves the bounds at zero and the
            // decode result null.
            Bitmap image = BitmapFactory.decodeFile(FileUtil.getAppImageCacheDir() + getData().get(position).getPicCompressBase(), o);
            int width = o.outWidth;
            int height = o.outHeight;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o.inJustDecodeBounds = false;
            // Full decode on the calling thread with default options. A null result passes through
            // changeBitmapSize unchanged.
            final Bitmap finalBitmap = BitmapFactory.decodeFile(FileUtil.getAppImageCacheDir() + getData().get(position).getPicCompressBase(), o2);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // changeBitmapSize shrinks pictures wider than 800px to an eighth before Glide
                    // sees them. Both listener callbacks return false, so Glide still applies its
                    // normal result to the target, and a successful load also asks the list to
                    // scroll down.
                    Glide.with(mContext).load(changeBitmapSize(finalBitmap)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imageScrollDownListener.goDownScuess();
                            if (finalBitmap != null) {
                                finalBitmap.recycle();
                            }
                            return false;
                        }
                    }).apply(requestOptionsBigPic)
                            .into(viewHolder.chatContentImageTem);
                    // The temporary image view is shown as soon as the request is queued, not when
                    // the load finishes.
                    viewHolder.chatContentImageTem.setVisibility(View.VISIBLE);
                }
            });
            LogUtils.e("smack=ChatFragment=======" + position);

            LogUtils.e("smack=ChatFragment=======" + getData().get(position).getMessageType());
            LogUtils.e("smack=ChatFragment=======" + getData().get(position).getMsgStatus());

            // Status values are strings. "3" shows the failure icon, "1" and "2" hide it, and any
            // other value leaves the marker as it was.
            if (getData().get(position).getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                if (getData().get(position).getMsgStatus().equals("3")) {
                    viewHolder.chatContentStatus.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(R.drawable.es_conversation_icon_failtosend).into(viewHolder.chatContentStatus);

                } else if (getData().get(position).getMsgStatus().equals("1") || getData().get(position).getMsgStatus().equals("2")) {
                    viewHolder.chatContentStatus.setVisibility(View.GONE);
                }
            } else if (getData().get(position).getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                if (getData().get(position).getMsgStatus().equals("3")) {
                    viewHolder.chatImgStatus.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(R.drawable.es_conversation_icon_failtosend).into(viewHolder.chatImgStatus);

                } else if (getData().get(position).getMsgStatus().equals("1") || getData().get(position).getMsgStatus().equals("2")) {
                    viewHolder.chatImgStatus.setVisibility(View.GONE);
                }
            } else if (getData().get(position).getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                // Voice rows get the first frame of the matching gif as a plain bitmap, which
                // replaces the animation Glide started in playVoice.
                if (getData().get(position).isMeSend()) {
                    viewHolder.chatContentVoice.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.voice_me_gif));
                } else {
                    viewHolder.chatContentVoice.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.voice_other_gif));
                }
            }
        }
    }

    /**
     * Full bind for one row. beforeMessage must be non-null, because its datetime is read for the
     * time-header gap. The handlers attached here capture this call's message and position, and
     * chatContentTime's tag records which message the holder currently shows. Asynchronous work
     * checks that tag before writing to the holder.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindItemViewHolder(ViewHolder holder, final int position, final ChatMessage message, final ChatMessage beforeMessage) {
        final ChatViewHolder viewHolder = (ChatViewHolder) holder;
        // The VCard subscriber below compares this tag with its message and drops its result when
        // they differ.
        viewHolder.chatContentTime.setTag(message);
        // Both datetimes are parsed with millisecond precision. A header appears when the gap is
        // over 300000 ms or the row is a welcome row. For example, 10:00:00.000 after 09:54:59.000
        // is 301000 ms apart and shows a header, while exactly 300000 ms or 240000 ms hides it.
        long time = ChatTimeUtil.string2Millis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
        long bef_time = ChatTimeUtil.string2Millis(beforeMessage.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
        if ((time - bef_time) > 5 * 60 * 1000 || getItemViewTypeForData(position) == VIEW_TYPE_WELCOME) {
            viewHolder.chatContentTime.setVisibility(View.VISIBLE);
            viewHolder.chatContentTime.setText(ChatTimeUtil.getFriendlyTimeSpanByNow(mContext, message.getDatetime()));
        } else {
            viewHolder.chatContentTime.setVisibility(View.GONE);
        }
        // jsonMsg is parsed once for the nickname and quote logic below. An empty or null jsonMsg
        // leaves moreValueBean null, and text that parses to nothing also leaves it null.
        MoreValueBean moreValueBean = null;
        if (!TextUtils.isEmpty(message.getJsonMsg())) {
            moreValueBean = JSON.parseObject(message.getJsonMsg(), MoreValueBean.class);
        }
        // Welcome rows show only their content text. They skip the avatar, nickname, handlers and
        // type dispatch, and fall straight through to the scroll notification at the end.
        if (message.isWelcome()) {
            //我们的欢迎消息
            viewHolder.chatContentText.setVisibility(View.VISIBLE);
            viewHolder.chatContentText.setText(message.getContent());
        } else {
            //显示头像
            if (message.isMeSend()) {
                Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + message.getMeUsername().toLowerCase());
                if (bitmap == null) {
                    ImageViewUtil.getHeadPic(message.getMeUsername(), viewHolder.chatUserAvatar, requestOptions, mContext);
                } else
                    Glide.with(mContext).load(bitmap).apply(requestOptions).into(viewHolder.chatUserAvatar);
            } else {
                // One fixed friend username always gets the bundled logo instead of a looked-up
                // avatar.
                if (TextUtils.equals(message.getFriendUsername(), "xxt001")) {
                    Glide.with(mContext).load(R.mipmap.logo).apply(requestOptions).into(viewHolder.chatUserAvatar);
                } else if (!TextUtils.isEmpty(message.getMoreMsg())) {

                    LogUtils.e("smack=====mChatUser================================" + message.getMoreMsg());
                    // moreMsg is split on commas. Part 0 serves as the sender key for the avatar
                    // file, the VCard lookup and the profile page, and part 1 is the displayed
                    // name. For example, "u1,Alice" shows Alice and reads the avatar file named
                    // u1.
                    String[] parts = message.getMoreMsg().split(",");

                    //多人聊天
                    if (message.isMulti()) {
                        // Multi-user rows show both name lines first, then fill or hide them
                        // below. The first line always starts with part 1, so moreMsg must have at
                        // least two comma-separated parts here.
                        viewHolder.chatNickname.setVisibility(View.VISIBLE);
                        viewHolder.chatSettngNickname.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(message.getJsonMsg())) {
                            if (moreValueBean != null) {
                                if (!TextUtils.isEmpty(moreValueBean.getEnname())) {
                                    // With an English name in jsonMsg the line reads "Alice
                                    // (Ally)" for moreMsg "u1,Alice" and enname "Ally". Otherwise
                                    // the sender's VCard is asked for one, and plain "Alice" is
                                    // shown when neither has it.
                                    viewHolder.chatNickname.setText(parts[1] + " (" + moreValueBean.getEnname() + ")");
                                } else {
                                    // This VCard lookup runs directly on the binding thread,
                                    // whereas the branch for rows without moreMsg moves its lookup
                                    // to the io scheduler.
                                    VCard vCard = SmackManager.getInstance().getUserVCard(parts[0]);
                                    LogUtils.e("smack=====mChatUser=================" + parts[0] + vCard);
                                    if (vCard != null && !TextUtils.isEmpty(SmackExt.getEnname(vCard))) {
                                        viewHolder.chatNickname.setText(parts[1] + " (" + SmackExt.getEnname(vCard) + ")");
                                    } else
                                        viewHolder.chatNickname.setText(parts[1]);
                                }

                                // The second line shows the group nickname from jsonMsg and is
                                // hidden when that nickname is empty.
                                if (!TextUtils.isEmpty(moreValueBean.getNickname())) {
                                    viewHolder.chatSettngNickname.setText(moreValueBean.getNickname());
                                } else
                                    viewHolder.chatSettngNickname.setVisibility(View.GONE);
                            } else {
                                // Reached when jsonMsg is non-empty but parsed to null. The group
                                // nickname line is hidden, and the name comes from part 1 plus any
                                // English name on the VCard.
                                viewHolder.chatSettngNickname.setVisibility(View.GONE);
                                VCard vCard = SmackManager.getInstance().getUserVCard(parts[0]);
                                if (vCard != null && !TextUtils.isEmpty(SmackExt.getEnname(vCard))) {
                                    viewHolder.chatNickname.setText(parts[1] + " (" + SmackExt.getEnname(vCard) + ")");
                                } else
                                    viewHolder.chatNickname.setText(parts[1]);
                            }

                        } else {
                            // Without jsonMsg only the plain display name from part 1 is shown.
                            viewHolder.chatSettngNickname.setVisibility(View.GONE);
                            viewHolder.chatNickname.setText(parts[1]);
                        }
                    } else {
                        // One-to-one rows clear and hide both name lines, because a recycled
                        // holder may still carry text from a multi-user row.
                        viewHolder.chatNickname.setText("");
                        viewHolder.chatNickname.setVisibility(View.GONE);
                        viewHolder.chatSettngNickname.setText("");
                        viewHolder.chatSettngNickname.setVisibility(View.GONE);
                    }
                    // Received avatars use the same cache-then-getHeadPic order as own avatars,
                    // keyed by the lower-cased part 0 of moreMsg.
                    Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + parts[0].toLowerCase());

                    if (bitmap == null) {
                        LogUtils.e("smack=====bitmap================================1");
                        ImageViewUtil.getHeadPic(parts[0], viewHolder.chatUserAvatar, requestOptions, mContext);
                    } else {
                        LogUtils.e("smack=====bitmap================================2");
                        Glide.with(mContext).load(bitmap).apply(requestOptions).into(viewHolder.chatUserAvatar);
                    }
                } else {
                    // Without moreMsg the sender key is the friend's nickname in multi-user rows
                    // and the friend's username otherwise. That key names both the cached avatar
                    // file and the VCard lookup.
                    LogUtils.e("smack=====mChatUser================================" + message.isMulti());
                    Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + (message.isMulti() ? message.getFriendNickname().toLowerCase() : message.getFriendUsername().toLowerCase()));

                    if (bitmap == null) {
                        ImageViewUtil.getHeadPic(message.isMulti() ? message.getFriendNickname() : message.getFriendUsername(), viewHolder.chatUserAvatar, requestOptions, mContext);
                    } else {
                        Glide.with(mContext).load(bitmap).apply(requestOptions).into(viewHolder.chatUserAvatar);
                    }
                    // Multi-user rows make the name line visible now, and its text arrives with
                    // the VCard below. One-to-one rows clear and hide it.
                    if (message.isMulti()) {

                        viewHolder.chatNickname.setVisibility(View.VISIBLE);

                    } else {
                        viewHolder.chatNickname.setText("");
                        viewHolder.chatNickname.setVisibility(View.GONE);
                    }
                    // The VCard is fetched on the io scheduler and delivered on the main thread.
                    // When no VCard is found the Observable emits nothing, so the subscriber never
                    // runs and the name line keeps whatever text it had.
                    Observable.create(new Observable.OnSubscribe<VCard>() {
                        @Override
                        public void call(Subscriber<? super VCard> subscriber) {
                            VCard vCard = null;
                            if (message.isMeSend())
                                vCard = SmackManager.getInstance().getUserVCard(message.getMeUsername());
                            else
                                vCard = SmackManager.getInstance().getUserVCard(message.isMulti() ? message.getFriendNickname() : message.getFriendUsername());
                            if (vCard != null) {
                                subscriber.onNext(vCard);
                                subscriber.onCompleted();
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<VCard>() {
                        @Override
                        public void call(VCard vCard) {
                            if (viewHolder.chatContentTime.getTag() != message) {
                                return;
                            }
                            if (message.isMulti()) {
                                viewHolder.chatNickname.setVisibility(View.VISIBLE);
                                // The async result is dropped above when the holder has been
                                // rebound to another message meanwhile.
                                viewHolder.chatNickname.setText(SmackExt.getUsername(vCard));
                            } else {
                                viewHolder.chatNickname.setText("");
                                viewHolder.chatNickname.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            }
            // Tapping an avatar opens the profile page. ChatFlag is "2" for multi-user rows and
            // "1" otherwise. empNo and name come from the local user for own messages, from the
            // friend fields when moreMsg is empty, or from moreMsg parts 0 and 1 otherwise.
            // One-to-one rows use the friend username as empNo even when moreMsg is present.
            viewHolder.chatUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MsgPerInfoFragmentOrganizational msgPerInfoFragmentOrganizational = new MsgPerInfoFragmentOrganizational();
                    Bundle bundle = new Bundle();
                    if (message.isMulti()) {
                        bundle.putString("ChatFlag", "2");
                    } else {
                        bundle.putString("ChatFlag", "1");
                    }
                    if (message.isMeSend()) {
                        bundle.putString("empNo", message.getMeUsername());
                        bundle.putString("name", message.getMeNickname());
                    } else if (TextUtils.isEmpty(message.getMoreMsg())) {
                        bundle.putString("empNo", message.isMulti() ? message.getFriendNickname() : message.getFriendUsername());
                        bundle.putString("name", message.getFriendNickname());
                    } else {
                        bundle.putString("empNo", message.isMulti() ? message.getMoreMsg().split(",")[0] : message.getFriendUsername());
                        // For received rows this indexes moreMsg part 1 without a length check, so
                        // a non-empty moreMsg must hold at least two comma-separated parts when the
                        // avatar is tapped.
                        bundle.putString("name", message.getMoreMsg().split(",")[1]);
                    }

                    // jsonMsg is parsed again at tap time rather than reusing the bean from the
                    // bind. NickName is added only when it parses and carries a group nickname.
                    if (!TextUtils.isEmpty(message.getJsonMsg())) {
                        MoreValueBean moreValueBean = JSON.parseObject(message.getJsonMsg(), MoreValueBean.class);
                        if (moreValueBean != null && !TextUtils.isEmpty(moreValueBean.getNickname())) {

                            bundle.putString("NickName", moreValueBean.getNickname());
                        }
                    }
                    msgPerInfoFragmentOrganizational.setArguments(bundle);
                    fragment.getSupportDelegate().start(msgPerInfoFragmentOrganizational);
                    // The soft keyboard is hidden after the profile page has been started.
                    KeyboardUtils.hideSoftInput(fragment.getActivity());

                }
            });
            // Long-pressing a group member's avatar inserts an @mention of their display name. It
            // does nothing on one's own avatar, in one-to-one chats or without moreMsg, and it
            // always consumes the press.
            viewHolder.chatUserAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (message.isMeSend()) {
                    } else {
                        if (message.isMulti() && !TextUtils.isEmpty(message.getMoreMsg())) {
                            callFriends(message.getMoreMsg().split(",")[1]);
                        }
                    }
                    return true;
                }
            });
            //显示消息内容
            LogUtils.e("smack=====messages==message=flag==send message success");
            // Resets the shared views for the message type before the branches below fill them in.
            // The file and service-tip types are not listed there, so their branches set the
            // visibility they need themselves.
            setMessageViewVisible(message.getMessageType(), viewHolder);
            if (message.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                viewHolder.chatContentLayout.setVisibility(View.VISIBLE);
                String transResult = message.getTransResult();
                // A stored translation is TransResult JSON saved by the translate menu action in
                // copyView, and it is rendered as a list under the text. The Runnable runs at once
                // here, since binding already happens on the UI thread. A null parse or an empty
                // list leaves linTranslate hidden by setMessageViewVisible.
                if (transResult != null) {
                    TransResult parsedResult = JSON.parseObject(transResult, TransResult.class);
                    if (parsedResult != null) {
                        final List<TransResult.TransResultBean> trans_result = parsedResult.getTrans_result();
                        if (trans_result != null && trans_result.size() > 0) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.linTranslate.setVisibility(View.VISIBLE);
                                    translateTextAdapter =
                                            new TranslateTextAdapter(trans_result, mContext, message.isMeSend());
                                    viewHolder.listTranslate.setAdapter(translateTextAdapter);
                                }
                            });

                        }

                    }
                } else {
                    viewHolder.linTranslate.setVisibility(View.GONE);
                }
                final MoreValueBean finalMoreValueBean = moreValueBean;
                // A quote is a comma-separated string in jsonMsg. Part 0 is the kind ("0" for
                // text, "2" for picture), part 1 is the quoted sender's name and part 2 is the
                // quoted text or picture reference. For example, "0,Alice,hello" shows
                // "Alice:hello", and tapping it opens hello in ChatShowMsgDialog.
                if (finalMoreValueBean != null && !TextUtils.isEmpty(finalMoreValueBean.getQuoteContent())) {
                    LogUtils.e("smack=====moreValueBean=====" + message.getJsonMsg() + "--------" + message.getContent());
                    viewHolder.txQuote.setVisibility(View.VISIBLE);
                    // Splitting on every comma cuts quoted text at its first comma. "0,Alice,hi,
                    // there" shows "Alice:hi", and the dialog gets "hi" as well.
                    final String[] parts = finalMoreValueBean.getQuoteContent().split(",");
                    if (parts.length >= 3) {
                        if (parts[0].equals("0")) {
                            viewHolder.txQuote.setText(HtmlLinkTextView.checkAutoLink(mContext, parts[1] + ":" + parts[2], fragment));
                            viewHolder.txQuote.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ChatShowMsgDialog msgDialog = new ChatShowMsgDialog(mContext, parts[2], fragment);
                                    msgDialog.show();
                                }
                            });
                        } else if (parts[0].equals("2")) {
                            // Picture quotes show the sender's name with a fixed label, and
                            // tapping them opens ChatShowMsgPicDialog with part 2.
                            viewHolder.txQuote.setText(parts[1] + ":" + "图片");
                            viewHolder.txQuote.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ChatShowMsgPicDialog picDialog = new ChatShowMsgPicDialog(mContext, parts[2]);
                                    picDialog.show();
                                }
                            });
                        }

                    }


                } else {
                    viewHolder.txQuote.setVisibility(View.GONE);
                }
                // Text rows hide both image containers, because a recycled holder may have shown a
                // picture.
                viewHolder.chatContentImage.setVisibility(View.GONE);
                viewHolder.rl_chat_msg_content_tem_image.setVisibility(View.GONE);

                ViewGroup.LayoutParams lp = viewHolder.chatContentLayout.getLayoutParams();

                // The width is reset to wrap the content, because displayVoice sets a fixed pixel
                // width on this same layout for voice rows and holders are recycled between types.
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewHolder.chatContentLayout.setLayoutParams(lp);
                // A one-element array shared by the bubble's and the text's touch listeners.
                // ACTION_DOWN records the finger's y offset within the touched view, and the
                // long-press passes it to copyView to place the menu at that height. The touch
                // listeners return false, so normal click and long-press handling still runs.
                final int[] yLocation = {0};
                viewHolder.chatContentLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            yLocation[0] = (int) (pMotionEvent.getY());
                        }
                        return false;
                    }
                });
                // The bubble long-press calls copyView with isText false. copyView builds its
                // copy, delete, translate and quote menu only when isText is true, and a text-type
                // message matches neither of its other branches. On text rows only the text view's
                // long-press below shows a menu, while both consume the press.
                viewHolder.chatContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogUtils.e("smack==message.getMessageType()========" + message.getMessageType());
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        if (message.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                            boolean meSend = message.isMeSend();
                            copyView(false, meSend, v, location, message, yLocation[0], position, viewHolder);
                        }
                        return true;
                    }
                });
                viewHolder.chatContentText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            yLocation[0] = (int) (pMotionEvent.getY());
                        }
                        return false;
                    }
                });
                // The text view's long-press passes isText true, giving the full text menu
                // anchored at the view's horizontal centre and the recorded touch height.
                viewHolder.chatContentText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogUtils.e("smack==message.getMessageType()========" + message.getMessageType());
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        if (message.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                            boolean meSend = message.isMeSend();
                            copyView(true, meSend, v, location, message, yLocation[0], position, viewHolder);

                        }
                        return true;
                    }
                });

                // The content goes through HtmlLinkTextView.checkAutoLink with the fragment.
                // LinkMovementMethod makes any clickable spans in the result respond to taps.
                viewHolder.chatContentText.setText(HtmlLinkTextView.checkAutoLink(mContext, message.getContent(), fragment));
                viewHolder.chatContentText.setLinkTextColor(mContext.getResources().getColor(R.color.textview_link_color));
                viewHolder.chatContentText.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.chatContentUnread.setVisibility(View.GONE);
                viewHolder.chatContentSecond.setVisibility(View.GONE);
                // Status "1" or "2" hides the failure icon and removes its click handler, so a
                // recycled holder cannot resend another message. Status "3" shows the icon and
                // attaches a handler, and other values leave it as it was.
                if (message.getMsgStatus().equals("1") || message.getMsgStatus().equals("2")) {
                    viewHolder.chatContentStatus.setVisibility(View.GONE);
                    viewHolder.chatContentStatus.setOnClickListener(null);
                } else if (message.getMsgStatus().equals("3")) {
                    viewHolder.chatContentStatus.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(R.drawable.es_conversation_icon_failtosend).into(viewHolder.chatContentStatus);
                    // Tapping the failure icon switches it to the sending icon and resends the
                    // same message object through the fragment's sendText with the second argument
                    // true. Multi-user rows cast the fragment to MultiChatFragment, then
                    // ChatTeamFragment is tried, and anything else is treated as ChatFragment.
                    viewHolder.chatContentStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Glide.with(mContext).load(R.drawable.es_conversation_icon_sending).into(viewHolder.chatContentStatus);
                            if (message.isMulti()) {
                                ((MultiChatFragment) fragment).sendText(message.getContent(), true, message);
                            } else if (fragment instanceof ChatTeamFragment) {
                                ((ChatTeamFragment) fragment).sendText(message.getContent(), true, message);
                            } else {
                                ((ChatFragment) fragment).sendText(message.getContent(), true, message);
                            }
                        }
                    });

                }
            } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                // The temporary picture view is hidden when present, because only the payload
                // refresh uses it.
                if (viewHolder.chatContentImageTem != null) {
                    viewHolder.chatContentImageTem.setVisibility(View.GONE);
                }
                viewHolder.chatContentLayout.setVisibility(View.GONE);
                viewHolder.chatContentImage.setVisibility(View.VISIBLE);
                viewHolder.rl_chat_msg_content_tem_image.setVisibility(View.VISIBLE);

                // The image is cleared first, so a recycled holder does not keep showing the
                // previous picture while the new one decodes on the worker thread.
                viewHolder.chatContentImage.setImageBitmap(null);
                viewHolder.pb_temp_loading.setVisibility(View.GONE);
                if (viewHolder.chatContentImageCover != null) {
                    viewHolder.chatContentImageCover.setVisibility(View.GONE);
                }

                LogUtils.e("smack=====ChatAdapter==dir===" + dir);
                // The worker thread picks a source in this order: the original file at picPath
                // when set, then the cached file named by picCompressBase in the image cache
                // directory, then picCompress when isHttpUrl accepts it. Local files are decoded
                // here, and Glide calls and status views are posted to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (message.getPicPath() != null && !"".equals(message.getPicPath())) {
                                BitmapFactory.Options o = new BitmapFactory.Options();
                                o.inJustDecodeBounds = true;
                                Bitmap image = BitmapFactory.decodeFile(message.getPicPath(), o);
                                int width = o.outWidth;
                                int height = o.outHeight;

                                BitmapFactory.Options o2 = new BitmapFactory.Options();
                                o.inJustDecodeBounds = false;
                                // Full decode of the original file with default options, so a
                                // large photo is read at full size before changeBitmapSize scales
                                // it down by eight.
                                final Bitmap finalBitmap = BitmapFactory.decodeFile(message.getPicPath(), o2);
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(mContext).load(changeBitmapSize(finalBitmap)).listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                imageScrollDownListener.goDownScuess();
                                                if (finalBitmap != null) {
                                                    finalBitmap.recycle();
                                                }
                                                return false;
                                            }
                                        }).apply(requestOptionsBigPic)
                                                .into(viewHolder.chatContentImage);
                                        // The spinner and cover appear only while the status is
                                        // "1" and the content does not match isHttpUrl. For
                                        // example, content "/sdcard/a.jpg" with status "1" shows
                                        // them, and any other status hides them.
                                        if (!isHttpUrl(message.getContent()) && message.getMsgStatus().equals("1")) {
                                            viewHolder.pb_temp_loading.setVisibility(View.VISIBLE);
                                            if (viewHolder.chatContentImageCover != null) {
                                                viewHolder.chatContentImageCover.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            viewHolder.pb_temp_loading.setVisibility(View.GONE);
                                            if (viewHolder.chatContentImageCover != null) {
                                                viewHolder.chatContentImageCover.setVisibility(View.GONE);
                                            }
                                        }

                                        // Same status rule as text rows, but a tap on the failure
                                        // icon calls againMessageFile(true, message). The casts
                                        // here are MultiChatFragment for multi-user rows and
                                        // ChatFragment otherwise.
                                        if (message.getMsgStatus().equals("1") || message.getMsgStatus().equals("2")) {
                                            viewHolder.chatImgStatus.setVisibility(View.GONE);
                                            viewHolder.chatImgStatus.setOnClickListener(null);
                                        } else if (message.getMsgStatus().equals("3")) {
                                            viewHolder.chatImgStatus.setVisibility(View.VISIBLE);
                                            Glide.with(mContext).load(R.drawable.es_conversation_icon_failtosend).into(viewHolder.chatImgStatus);
                                            viewHolder.chatImgStatus.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Glide.with(mContext).load(R.drawable.es_conversation_icon_sending).into(viewHolder.chatImgStatus);
                                                    if (message.isMulti()) {
                                                        ((MultiChatFragment) fragment).againMessageFile(true, message);
                                                    } else {
                                                        ((ChatFragment) fragment).againMessageFile(true, message);
                                                    }
                                                }
                                            });

                                        }
                                    }
                                });

                            } else if (message.getPicCompressBase() != null && !"".equals(message.getPicCompressBase())) {
                                if (message.getPicPath() != null && !"".equals(message.getPicPath())) {
                                    BitmapFactory.Options o = new BitmapFactory.Options();
                                    o.inJustDecodeBounds = true;
                                    Bitmap image = BitmapFactory.decodeFile(message.getPicPath(), o);
                                    int width = o.outWidth;
                                    int height = o.outHeight;

                                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                                    o.inJustDecodeBounds = false;
                                    final Bitmap finalBitmap = BitmapFactory.decodeFile(message.getPicPath(), o2);
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(mContext).load(changeBitmapSize(finalBitmap)).listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    imageScrollDownListener.goDownScuess();
                                                    if (finalBitmap != null) {
                                                        finalBitmap.recycle();
                                                    }
                                                    return false;
                                                }
                                            }).apply(requestOptionsBigPic)
                                                    .into(viewHolder.chatContentImage);
                                            if (!isHttpUrl(message.getContent()) && message.getMsgStatus().equals("1")) {
                                                viewHolder.pb_temp_loading.setVisibility(View.VISIBLE);
                                                if (viewHolder.chatContentImageCover != null) {
                                                    viewHolder.chatContentImageCover.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                viewHolder.pb_temp_loading.setVisibility(View.GONE);
                                                if (viewHolder.chatContentImageCover != null) {
                                                    viewHolder.chatContentImageCover.setVisibility(View.GONE);
                                                }
                                            }

                                            if (message.getMsgStatus().equals("1") || message.getMsgStatus().equals("2")) {
                                                viewHolder.chatImgStatus.setVisibility(View.GONE);
                                                viewHolder.chatImgStatus.setOnClickListener(null);
                                            } else if (message.getMsgStatus().equals("3")) {
                                                viewHolder.chatImgStatus.setVisibility(View.VISIBLE);
                                                Glide.with(mContext).load(R.drawable.es_conversation_icon_failtosend).into(viewHolder.chatImgStatus);
                                                viewHolder.chatImgStatus.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Glide.with(mContext).load(R.drawable.es_conversation_icon_sending).into(viewHolder.chatImgStatus);
                                                        if (message.isMulti()) {
                                                            ((MultiChatFragment) fragment).againMessageFile(true, message);
                                                        } else {
                                                            ((ChatFragment) fragment).againMessageFile(true, message);
                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    });


                                } else {
                                    BitmapFactory.Options o = new BitmapFactory.Options();
                                    o.inJustDecodeBounds = true;
                                    // The path is the image cache directory joined with
                                    // picCompressBase, the same path that the remote branch later
                                    // writes through setPicCompressBase.
                                    Bitmap image =
                                            BitmapFactory.decodeFile(FileUtil.getAppImageCacheDir() + message.getPicCompressBase(), o);
                                    int width = o.outWidth;
                                    int height = o.outHeight;

                                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                                    o.inJustDecodeBounds = false;
                                    final Bitmap finalBitmap =
                                            BitmapFactory.decodeFile(FileUtil.getAppImageCacheDir() + message.getPicCompressBase(), o2);
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(mContext).load(changeBitmapSize(finalBitmap)).listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    imageScrollDownListener.goDownScuess();
                                                    if (finalBitmap != null) {
                                                        finalBitmap.recycle();
                                                    }
                                                    return false;
                                                }
                                            }).apply(requestOptionsBigPic)
                                                    .into(viewHolder.chatContentImage);
                                            if (!isHttpUrl(message.getContent()) && message.getMsgStatus().equals("1")) {
                                                viewHolder.pb_temp_loading.setVisibility(View.VISIBLE);
                                                if (viewHolder.chatContentImageCover != null) {
                                                    viewHolder.chatContentImageCover.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                viewHolder.pb_temp_loading.setVisibility(View.GONE);
                                                if (viewHolder.chatContentImageCover != null) {
                                                    viewHolder.chatContentImageCover.setVisibility(View.GONE);
                                                }
                                            }

                                            if (message.getMsgStatus().equals("1") || message.getMsgStatus().equals("2")) {
                                                viewHolder.chatImgStatus.setVisibility(View.GONE);
                                                viewHolder.chatImgStatus.setOnClickListener(null);
                                            } else if (message.getMsgStatus().equals("3")) {
                                                viewHolder.chatImgStatus.setVisibility(View.VISIBLE);
                                                Glide.with(mContext).load(R.drawable.es_conversation_icon_failtosend).into(viewHolder.chatImgStatus);
                                                viewHolder.chatImgStatus.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Glide.with(mContext).load(R.drawable.es_conversation_icon_sending).into(viewHolder.chatImgStatus);
                                                        if (message.isMulti()) {
                                                            ((MultiChatFragment) fragment).againMessageFile(true, message);
                                                        } else {
                                                            ((ChatFragment) fragment).againMessageFile(true, message);
                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    });

                                }

                            } else if (isHttpUrl(message.getPicCompress())) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Remote pictures go to Glide as the URL itself. There is
                                        // no decoded bitmap in this branch, so the ready callback
                                        // only asks for the scroll.
                                        Glide.with(mContext).load(message.getPicCompress()).listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                imageScrollDownListener.goDownScuess();
                                                return false;
                                            }
                                        }).apply(requestOptionsBigPic)
                                                .into(viewHolder.chatContentImage);
                                    }
                                });
                                // After posting the display request, the worker thread also blocks
                                // on a Glide download of the same URL. future.get() waits until
                                // the file is in Glide's cache or throws.
                                FutureTarget<File> future = Glide.with(Dallas.getApplicationContext())
                                        .load(message.getPicCompress())
                                        .downloadOnly(100, 200);
                                File file = future.get();
                                // The saved path goes onto the database copy of the message. The
                                // in-memory message is not changed, so rows loaded from the
                                // database afterwards take the cached-file branch.
                                ChatMessage chatMessage = DBQueryHelper.queryChatMessage(message);
                                String porPath = FileUtil.savepic(file, message.getFriendUsername(), message.getDatetime());
                                chatMessage.setPicCompressBase(porPath);
                                DBHelper.getInstance().getSQLiteDB().update(chatMessage);

                            }

                        } catch (Exception e) {
                            // Any exception on the worker thread, such as a failed download or a
                            // failed database update, is printed and the row keeps whatever it
                            // already shows.
                            e.printStackTrace();
                        }
                    }
                }).start();
                final ChatMessage finalMessage = message;
                viewHolder.chatContentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping opens the photo pager unless this is an own picture still at
                        // status "1". Received pictures and own pictures in other states open it.
                        if (!finalMessage.isMeSend() || !"1".equals(finalMessage.getMsgStatus())) {
                            PhotoListFragment photoListFragment = new PhotoListFragment();
                            final Bundle bundle = new Bundle();
                            // The whole adapter list and this position go to the pager, so the
                            // list object must be Serializable for this cast to succeed.
                            bundle.putSerializable("Photos", (Serializable) getData());
                            bundle.putInt("Position", position);
                            photoListFragment.setArguments(bundle);

                            fragment.getSupportDelegate().start(photoListFragment);
                        }
                    }
                });

                // Voice-only views are hidden for pictures. The long-press below records its touch
                // height the same way text rows do.
                viewHolder.chatContentUnread.setVisibility(View.GONE);
                viewHolder.chatContentSecond.setVisibility(View.GONE);
                final int[] yLocation = {0};
                viewHolder.chatContentImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            yLocation[0] = (int) (pMotionEvent.getY());
                        }
                        return false;
                    }
                });
                // Image long-presses call copyView with isText false, which gives the forward,
                // delete or recall, and quote menu.
                viewHolder.chatContentImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogUtils.e("smack==message.getMessageType()========" + message.getMessageType());
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        if (message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                            boolean meSend = message.isMeSend();
                            copyView(false, meSend, v, location, message, yLocation[0], position, viewHolder);
                        }

                        return true;
                    }
                });
            } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                // Voice rows show any saved speech-to-text result under the bubble. displayVoice
                // then sets the unread dot, the duration label and the bubble width.
                viewHolder.chatContentLayout.setVisibility(View.VISIBLE);
                viewHolder.chatContentImage.setVisibility(View.GONE);
                viewHolder.rl_chat_msg_content_tem_image.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(message.getVoiceToText())) {
                    viewHolder.tv_chat_msg_voice_translate.setVisibility(View.VISIBLE);
                    viewHolder.tv_chat_msg_voice_translate.setText(message.getVoiceToText());
                } else {
                    viewHolder.tv_chat_msg_voice_translate.setVisibility(View.GONE);
                }
                displayVoice(viewHolder, message);
                // A tap hides the unread dot, then plays or stops through playVoice. The message
                // is marked read in memory and in the database whether that tap started playback
                // or stopped it.
                viewHolder.chatContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.chatContentUnread.setVisibility(View.GONE);
                        playVoice(viewHolder.chatContentVoice, message, position);
                        message.setRead(true);
                        DBHelper.getInstance().getSQLiteDB().update(message);
                    }
                });
                final int[] yLocation = {0};
                viewHolder.chatContentLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            yLocation[0] = (int) (pMotionEvent.getY());
                        }
                        return false;
                    }
                });
                // The voice long-press gives the speaker toggle, voice-to-text, and delete or
                // recall menu, at the recorded touch height.
                viewHolder.chatContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogUtils.e("smack==message.getMessageType()========" + message.getMessageType());
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        if (message.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                            boolean meSend = message.isMeSend();
                            copyView(false, meSend, v, location, message, yLocation[0], position, viewHolder);
                        }

                        return true;
                    }
                });

            } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_FILE.value()) {
                // File messages show their content in the placeholder bubble. Tapping only shows
                // the chat_no_see toast.
                viewHolder.ll_chat_msg_content_layout_no.setVisibility(View.VISIBLE);
                viewHolder.tv_chat_msg_content_text_no.setText(message.getContent());
                viewHolder.ll_chat_msg_content_layout_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.chat_no_see), Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_MULTI_NOTICE.value()) {
                // Group notices are either JSON holding one comma list per language or a bare
                // comma list, and both end in showTipsByLanguage. AppUtil.getLanguage chooses the
                // list. "English" uses enName, "TraditionalChinese" uses empName, and
                // "SimplifiedChinese" or any other value uses chineseName.
                if (message.getContent().startsWith("{")) {
                    LanguageTypeBean languageTypeBean = JSON.parseObject(message.getContent(), LanguageTypeBean.class);
                    if (TextUtils.equals(AppUtil.getLanguage(mContext), "English")) {
                        String[] parts = languageTypeBean.getEnName().split(",");
                        showTipsByLanguage(parts, viewHolder);
                    } else if (TextUtils.equals(AppUtil.getLanguage(mContext), "TraditionalChinese")) {
                        String[] parts = languageTypeBean.getEmpName().split(",");
                        showTipsByLanguage(parts, viewHolder);
                    } else if (TextUtils.equals(AppUtil.getLanguage(mContext), "SimplifiedChinese")) {
                        String[] parts = languageTypeBean.getChineseName().split(",");
                        showTipsByLanguage(parts, viewHolder);
                    } else {
                        String[] parts = languageTypeBean.getChineseName().split(",");
                        showTipsByLanguage(parts, viewHolder);
                    }
                } else {
                    // Plain content like "1,Alice,Bob" is split as is, with the notice code first.
                    String[] parts = message.getContent().split(",");
                    showTipsByLanguage(parts, viewHolder);
                }

            } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_BACK.value()) {
                // Own recalls show a fixed sentence. Received ones need moreMsg with more than two
                // parts and put part 1 in quotes, for example "u1,Alice,x" gives "Alice" followed
                // by the fixed suffix. With two or fewer parts the text is not set here.
                if (message.isMeSend()) {
                    viewHolder.chatNoticeMsg.setText("你撤回了一条消息");
                } else {
                    String[] parts = message.getMoreMsg().split(",");
                    if (parts.length > 2) {
                        viewHolder.chatNoticeMsg.setText("\"" + parts[1] + "\"" + "撤回了一条消息");
                    }
                }
            } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_SERVICE_TIPS.value()) {
                // Service tips are ServiceTipsBean JSON, and messagType chooses the layout. "0"
                // renders as a normal text bubble, while "1", "2" and "3" render the tips card.
                // After those branches the bean is read without a null check, so non-empty content
                // must parse to an object.
                if (!TextUtils.isEmpty(message.getContent())) {
                    final ServiceTipsBean serviceTipsBean = JSON.parseObject(message.getContent(), ServiceTipsBean.class);
                    // Type "0" sets every view's visibility itself, because setMessageViewVisible
                    // does not handle this message type, and shows the bean's content as linked
                    // text in the bubble.
                    if (serviceTipsBean != null && TextUtils.equals(serviceTipsBean.getMessagType(), "0")) {
                        viewHolder.lyTips.setVisibility(View.GONE);
                        viewHolder.noticeMsg.setVisibility(View.VISIBLE);
                        viewHolder.chatNoticeMsg.setVisibility(View.GONE);
                        viewHolder.chatContentLayout.setVisibility(View.VISIBLE);
                        viewHolder.linTranslate.setVisibility(View.GONE);
                        viewHolder.tv_chat_msg_voice_translate.setVisibility(View.GONE);
                        viewHolder.chatContentText.setVisibility(View.VISIBLE);
                        viewHolder.chatContentImage.setVisibility(View.GONE);
                        viewHolder.rl_chat_msg_content_tem_image.setVisibility(View.GONE);
                        viewHolder.chatContentVoice.setVisibility(View.GONE);
                        viewHolder.ll_chat_msg_content_layout_no.setVisibility(View.GONE);

                        viewHolder.chatContentLayout.setVisibility(View.VISIBLE);
                        viewHolder.linTranslate.setVisibility(View.GONE);
                        viewHolder.chatContentImage.setVisibility(View.GONE);
                        viewHolder.rl_chat_msg_content_tem_image.setVisibility(View.GONE);
                        ViewGroup.LayoutParams lp = viewHolder.chatContentLayout.getLayoutParams();

                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        viewHolder.chatContentLayout.setLayoutParams(lp);
                        final int[] yLocation = {0};
                        viewHolder.chatContentLayout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                                if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    yLocation[0] = (int) (pMotionEvent.getY());
                                }
                                return false;
                            }
                        });
                        viewHolder.chatContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                LogUtils.e("smack==message.getMessageType()========" + message.getMessageType());
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                if (message.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                                    boolean meSend = message.isMeSend();
                                    copyView(false, meSend, v, location, message, yLocation[0], position, viewHolder);
                                }
                                return true;
                            }
                        });
                        viewHolder.chatContentText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                                if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    yLocation[0] = (int) (pMotionEvent.getY());
                                }
                                return false;
                            }
                        });
                        viewHolder.chatContentText.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                LogUtils.e("smack==message.getMessageType()========" + message.getMessageType());
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                if (message.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                                    boolean meSend = message.isMeSend();
                                    copyView(true, meSend, v, location, message, yLocation[0], position, viewHolder);
                                }
                                return true;
                            }
                        });
                        viewHolder.chatContentText.setText(HtmlLinkTextView.checkAutoLink(mContext, serviceTipsBean.getContent(), fragment));
                        viewHolder.chatContentText.setLinkTextColor(mContext.getResources().getColor(R.color.textview_link_color));
                        viewHolder.chatContentText.setMovementMethod(LinkMovementMethod.getInstance());
                        viewHolder.chatContentUnread.setVisibility(View.GONE);
                        viewHolder.chatContentSecond.setVisibility(View.GONE);

                    } else if (serviceTipsBean != null && TextUtils.equals(serviceTipsBean.getMessagType(), "1")) {
                        // Type "1" is the tips card with title, optional subtitle and item list.
                        // The two extra text lines are always hidden.
                        viewHolder.ll_chat_msg_content_layout_no.setVisibility(View.GONE);
                        viewHolder.noticeMsg.setVisibility(View.GONE);
                        viewHolder.chatNoticeMsg.setVisibility(View.VISIBLE);
                        viewHolder.linTranslate.setVisibility(View.GONE);
                        viewHolder.tv_chat_msg_voice_translate.setVisibility(View.GONE);

                        viewHolder.lyTips.setVisibility(View.VISIBLE);
                        viewHolder.tvTipsTitle.setText(serviceTipsBean.getTitle());
                        viewHolder.tvTx1.setVisibility(View.GONE);
                        viewHolder.tvTx2.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(serviceTipsBean.getSubTitle())) {
                            viewHolder.tvTipsSubTitle.setVisibility(View.GONE);
                        } else {
                            viewHolder.tvTipsSubTitle.setVisibility(View.VISIBLE);
                            viewHolder.tvTipsSubTitle.setText(serviceTipsBean.getSubTitle());
                        }

                        // The item list is attached only when the bean has entries.
                        if (serviceTipsBean.getList() != null && serviceTipsBean.getList().size() > 0) {
                            MessageTipsAdapter tipsAdapter = new MessageTipsAdapter(serviceTipsBean.getList(), mContext);
                            viewHolder.listTips.setAdapter(tipsAdapter);
                        }
                    } else if (serviceTipsBean != null && TextUtils.equals(serviceTipsBean.getMessagType(), "2")) {
                        // Type "2" is the same card as "1", but txt1 and txt2 are shown when
                        // present.
                        viewHolder.ll_chat_msg_content_layout_no.setVisibility(View.GONE);
                        viewHolder.noticeMsg.setVisibility(View.GONE);
                        viewHolder.chatNoticeMsg.setVisibility(View.VISIBLE);
                        viewHolder.linTranslate.setVisibility(View.GONE);
                        viewHolder.tv_chat_msg_voice_translate.setVisibility(View.GONE);

                        viewHolder.lyTips.setVisibility(View.VISIBLE);
                        viewHolder.tvTipsTitle.setText(serviceTipsBean.getTitle());
                        if (TextUtils.isEmpty(serviceTipsBean.getSubTitle())) {
                            viewHolder.tvTipsSubTitle.setVisibility(View.GONE);
                        } else {
                            viewHolder.tvTipsSubTitle.setVisibility(View.VISIBLE);
                            viewHolder.tvTipsSubTitle.setText(serviceTipsBean.getSubTitle());
                        }

                        if (TextUtils.isEmpty(serviceTipsBean.getTxt1())) {
                            viewHolder.tvTx1.setVisibility(View.GONE);
                        } else {
                            viewHolder.tvTx1.setVisibility(View.VISIBLE);
                            viewHolder.tvTx1.setText(serviceTipsBean.getTxt1());
                        }

                        if (TextUtils.isEmpty(serviceTipsBean.getTxt2())) {
                            viewHolder.tvTx2.setVisibility(View.GONE);
                        } else {
                            viewHolder.tvTx2.setVisibility(View.VISIBLE);
                            viewHolder.tvTx2.setText(serviceTipsBean.getTxt2());
                        }

                        if (serviceTipsBean.getList() != null && serviceTipsBean.getList().size() > 0) {
                            MessageTipsAdapter tipsAdapter = new MessageTipsAdapter(serviceTipsBean.getList(), mContext);
                            viewHolder.listTips.setAdapter(tipsAdapter);
                        }
                    } else if (serviceTipsBean != null && TextUtils.equals(serviceTipsBean.getMessagType(), "3")) {
                        // Type "3" renders like type "1": title, optional subtitle and list, with
                        // both extra lines hidden.
                        LogUtils.e("smack====serviceTipsBean======" + message.getContent());
                        viewHolder.ll_chat_msg_content_layout_no.setVisibility(View.GONE);
                        viewHolder.noticeMsg.setVisibility(View.GONE);
                        viewHolder.chatNoticeMsg.setVisibility(View.VISIBLE);
                        viewHolder.linTranslate.setVisibility(View.GONE);
                        viewHolder.tv_chat_msg_voice_translate.setVisibility(View.GONE);

                        viewHolder.lyTips.setVisibility(View.VISIBLE);
                        viewHolder.tvTipsTitle.setText(serviceTipsBean.getTitle());
                        viewHolder.tvTx1.setVisibility(View.GONE);
                        viewHolder.tvTx2.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(serviceTipsBean.getSubTitle())) {
                            viewHolder.tvTipsSubTitle.setVisibility(View.GONE);
                        } else {
                            viewHolder.tvTipsSubTitle.setVisibility(View.VISIBLE);
                            viewHolder.tvTipsSubTitle.setText(serviceTipsBean.getSubTitle());
                        }

                        if (serviceTipsBean.getList() != null && serviceTipsBean.getList().size() > 0) {
                            MessageTipsAdapter tipsAdapter = new MessageTipsAdapter(serviceTipsBean.getList(), mContext);
                            viewHolder.listTips.setAdapter(tipsAdapter);
                        }
                    }

                    // Applies to every parsed tip type. The bottom link appears only when
                    // buttomTxt is non-empty, and tapping it opens FrgWebView with the bean's
                    // content as the page address.
                    if (TextUtils.isEmpty(serviceTipsBean.getButtomTxt())) {
                        viewHolder.tvTipsDetail.setVisibility(View.GONE);
                    } else {
                        viewHolder.tvTipsDetail.setVisibility(View.VISIBLE);
                        viewHolder.tvTipsDetail.setText(serviceTipsBean.getButtomTxt());
                    }

                    viewHolder.tvTipsDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FrgWebView frgWebView = new FrgWebView();
                            Bundle bundle = new Bundle();
                            GridViewItemInfo gridViewItemInfo = new GridViewItemInfo();
                            gridViewItemInfo.setWebUrl(serviceTipsBean.getContent());
                            bundle.putSerializable("itemInfo", gridViewItemInfo);
                            frgWebView.setArguments(bundle);
                            fragment.getSupportDelegate().start(frgWebView);
                        }
                    });
                }
            }
        }
        // Runs after every full bind, welcome rows included, so the listener hears about each
        // bound row as well as each finished picture load.
        imageScrollDownListener.goDownScuess();

    }

    private void callFriends(String message) {
        callFriends.callFriend("@" + message + " ");
    }


    /**
     * Shows the unread dot until the message is read, then the duration in whole seconds, and
     * sizes the bubble by that duration.
     */
    private void displayVoice(ChatViewHolder viewHolder, ChatMessage message) {
        if (!message.isRead()) {
            viewHolder.chatContentUnread.setVisibility(View.VISIBLE);
            viewHolder.chatContentUnread.setImageResource(R.drawable.msg_unread_photo);
        } else {
            viewHolder.chatContentUnread.setVisibility(View.GONE);
        }
        viewHolder.chatContentSecond.setVisibility(View.VISIBLE);

        // Duration text is voiceTime cut at its first dot: "12.7" shows 12" and "5" shows 5". The
        // part before the dot must be an integer, because it is parsed below.
        String time = message.getVoiceTime();
        if (-1 != message.getVoiceTime().indexOf(".")) {
            time = message.getVoiceTime().substring(0, message.getVoiceTime().indexOf("."));
            viewHolder.chatContentSecond.setText(time + "\"");
        } else {
            viewHolder.chatContentSecond.setText(message.getVoiceTime() + "\"");
        }

        // maxWidth is two thirds of the first value from AppUtil.getWindowWH(), for example 1080
        // gives 2160 / 3 = 720.
        int maxWidth = ((int) AppUtil.getWindowWH().get(0) * 2) / 3;

        ViewGroup.LayoutParams lp = viewHolder.chatContentLayout.getLayoutParams();

        // Under 3 s the bubble is a quarter of maxWidth. From 3 to 60 s it is that quarter plus
        // three quarters of maxWidth times (seconds - 2)/60, and above 60 s it is maxWidth. With
        // maxWidth 720: 2 s gives 180, 12 s gives 540*10/60+180 = 270, 60 s gives 522+180 = 702,
        // and 61 s jumps to 720.
        if (Integer.parseInt(time) < 3) {
            lp.width = maxWidth / 4;
        } else if (Integer.parseInt(time) >= 3 && Integer.parseInt(time) <= 60) {
            lp.width = ((maxWidth * 3 / 4) * (Integer.parseInt(time) - 2) / 60) + (maxWidth / 4);
        } else if (Integer.parseInt(time) > 60) {
            lp.width = maxWidth;
        }

        viewHolder.chatContentLayout.setLayoutParams(lp);
    }

    /**
     * Works as a toggle on the shared player. While anything plays, any voice tap stops it, even a
     * tap on another row, and the row that started it gets a payload refresh. Otherwise it records
     * this position, starts the animated icon through Glide, and streams message content as the
     * data source.
     */
    private void playVoice(final ImageView iv, final ChatMessage message, int position) {

        // beforePosition is sent as the payload target before the player is released, so the row
        // that was playing goes back to a static icon.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            //回复原来的状态
            notifyItemChanged(beforePosition, iv);
            stopMediaPlayer();
        } else {
            beforePosition = position;
            if (message.isMeSend()) {
                Glide.with(mContext).load(R.drawable.voice_me_gif).into(iv);
            } else {
                Glide.with(mContext).load(R.drawable.voice_other_gif).into(iv);
            }
            // A player that finished or was never prepared still holds resources, so the old
            // instance is released before a new one is created.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // On completion the switching listener is told playback has finished, and the icon is
            // reset to a static bitmap. The player itself stays assigned until the next playVoice,
            // stopMediaPlayer or voicePlayFailed.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mVoiceSwitchingListener.voiceswitchingfinsh();
                    if (message.isMeSend()) {
                        iv.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.voice_me_gif));
                    } else {
                        iv.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.voice_other_gif));
                    }

                }
            });
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(message.getContent());//录音地址
                // Preparation is asynchronous. MediaPlayer delivers its callbacks through the
                // looper of the thread that created it, here the main thread, so the prepared
                // listener set just after this call is in place before it can fire.
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        LogUtils.e("setOnPreparedListener", "Prepared----完成");
                        mVoiceSwitchingListener.voiceswitchingstart(扬声器模式);
                        // Playback starts only once prepared, after the listener has been given
                        // the current 扬声器模式 to switch audio routing.
                        mediaPlayer.start();
                    }
                });

            } catch (IllegalArgumentException e) {
                // A bad data source, a wrong player state or an I/O error while setting the source
                // all end in voicePlayFailed.
                e.printStackTrace();
                voicePlayFailed(iv, message);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                voicePlayFailed(iv, message);
            } catch (IOException e) {
                e.printStackTrace();
                voicePlayFailed(iv, message);
            }
        }


    }

    /**
     * Clears Glide's pending gif load on the icon so it cannot overwrite the static icon set next.
     * It then releases and clears the player and shows a failure toast.
     */
    private void voicePlayFailed(ImageView iv, ChatMessage message) {
        Glide.with(mContext).clear(iv);
        iv.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), message.isMeSend() ? R.drawable.voice_me_gif : R.drawable.voice_other_gif));
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when no player exists. Otherwise it tells the switching listener first, then
     * stops, releases and clears the player, so a later playVoice starts fresh.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mVoiceSwitchingListener.voiceswitchingfinsh();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Message codes for handler: DOWNLOAD_ERROR shows a failure toast and DOWNLOAD_SUCCESS opens
     * the downloaded file.
     */
    protected static final int DOWNLOAD_ERROR = 8;
    protected static final int DOWNLOAD_SUCCESS = 16;
    private ProgressDialog pDialog;
    /**
     * Created without an explicit Looper, so it is bound to the thread that builds the adapter.
     * Success starts WebDocActivity with the file path in the message and waterMark true.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_ERROR:
                    Toast.makeText(mContext, "下载失败！", Toast.LENGTH_SHORT).show();
                    break;
                case DOWNLOAD_SUCCESS:

                    Intent intent = new Intent(mContext, WebDocActivity.class);
                    intent.putExtra("filePath", (String) msg.obj);
                    intent.putExtra("waterMark", true);
                    mContext.startActivity(intent);

                    break;
            }
        }
    };
    /**
     * The view passed to FunctionTipView.Builder as the container for the long-press pop-ups.
     */
    private ViewGroup parent;

    /**
     * Downloads netPath with a GET request into filePath on its own thread, and reports through
     * handler. The progress dialog is shared through the pDialog field.
     */
    public class DownloadThread extends Thread {
        private String filePath;
        private String netPath;

        public DownloadThread(String filePath, String netPath) {
            this.filePath = filePath;
            this.netPath = netPath;

            // The non-cancelable progress dialog is created and shown in the constructor, so a
            // DownloadThread must be constructed on the UI thread even though run() executes
            // elsewhere.
            pDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setMessage("正在下载");
            pDialog.show();
            pDialog.setCancelable(false);
        }

        @Override
        public void run() {
            super.run();
            RandomAccessFile raf = null;
            InputStream is = null;
            try {
                URL url = new URL(netPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Only a 5 s read timeout is set. Connecting uses HttpURLConnection's default
                // timeout.
                conn.setReadTimeout(5000);
                int code = conn.getResponseCode();

                // The configured save directory is created before the status check, so it exists
                // even when the response is not 200.
                if (!new File(AppContants.SYS_CONF.SpFile_save_dirpath).exists()) {
                    new File(AppContants.SYS_CONF.SpFile_save_dirpath).mkdirs();
                }
                // Only HTTP 200 writes the file and reports success. Any other status sends no
                // message, and the dialog is simply dismissed in finally.
                if (code == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    // Mode "rwd" writes file content synchronously to storage on each write. Data
                    // is copied in 3 KB chunks until read returns -1.
                    raf = new RandomAccessFile(filePath, "rwd");
                    byte[] buffer = new byte[1024 * 3];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                        if (len < 0) LogUtils.e("len = " + len);

                        raf.write(buffer, 0, len);
                    }

                    // Success hands filePath to the handler, which opens it on the handler's
                    // thread.
                    android.os.Message msg = android.os.Message.obtain();
                    msg.what = DOWNLOAD_SUCCESS;
                    msg.obj = filePath;
                    handler.sendMessage(msg);

                }
            } catch (final SocketException e) {
                // A socket failure only dismisses the dialog and sends no message, so no toast
                // appears. finally then finds pDialog already null.
                e.printStackTrace();
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }

            } catch (Exception e) {
                // Any other failure, such as a malformed URL or a file error, posts
                // DOWNLOAD_ERROR, which shows the failure toast.
                e.printStackTrace();
                android.os.Message msg = android.os.Message.obtain();
                msg.what = DOWNLOAD_ERROR;
                msg.obj = filePath;
                handler.sendMessage(msg);
            } finally {
                // The file and the stream are closed on every path. safeClose swallows close
                // errors on the stream.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    safeClose(is);
                }

                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }

            }
        }
    }

    /**
     * Two thirds of the window width, computed in integer math as width / 3 * 2. For example, 1080
     * gives 720 and 1000 gives 666, and the height cap is the same value.
     */
    private int MaxChatImageWidth = (int) AppUtil.getWindowWH().get(0) / 3 * 2;

    private int MaxChatImageHeight = MaxChatImageWidth;

    DownloadThread downloadThread;

    /**
     * Returns {width, height} for a picture file from its header alone, without decoding pixels.
     * Pictures that fit inside both caps are returned as read, and larger ones are scaled to the
     * caps.
     */
    private int[] measurePicWH(String url) {
        int[] wh = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options); // 此时返回的bitmap为null
        int bitmapWidth = -1;
        int bitmapHeight = -1;
        bitmapWidth = options.outWidth;
        bitmapHeight = options.outHeight;
        // Zero or negative bounds mean the header could not be read. EXIF length and width tags
        // are tried next, each defaulting to 1 when absent.
        if (options.outHeight <= 0 || options.outWidth <= 0)
        {
            try {
                ExifInterface exifInterface = new ExifInterface(url);
                int tempHeight = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                int tempWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
                bitmapWidth = tempHeight;
                bitmapHeight = tempWidth;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Both caps are the same number, so this ratio is 1. A picture wider than tall gets the
        // width cap, and any other the height cap, with the other side held to at least 55px.
        float standardWHRatio = MaxChatImageWidth / MaxChatImageHeight;
        if (bitmapWidth > MaxChatImageWidth || bitmapHeight > MaxChatImageHeight) {
            float WHRatio = (float) bitmapWidth / bitmapHeight;
            if (WHRatio > standardWHRatio) {
                bitmapWidth = MaxChatImageWidth;
                bitmapHeight = (int) (bitmapWidth * WHRatio);
                if (bitmapHeight < 55)
                    bitmapHeight = 55;
            } else {
                bitmapHeight = MaxChatImageHeight;
                bitmapWidth = (int) (bitmapHeight * WHRatio);
                if (bitmapWidth < 55)
                    bitmapWidth = 55;
            }
        }

        wh[0] = bitmapWidth;
        wh[1] = bitmapHeight;

        options.inJustDecodeBounds = false;

        return wh;
    }

    /**
     * Shows a single Delete item centred on v. Choosing it removes the message from the database
     * and from the list, then rebinds the rows from position onwards so their handlers capture
     * their new positions.
     */
    private void deleteView(View v, int[] location, final ChatMessage message, final int position) {
        final float OldListX = location[0];
        final float OldListY = location[1];
        FunctionTipView builder = new FunctionTipView.Builder(this.mContext, parent, (int) (OldListX + (v.getWidth() / 2)), (int) (OldListY + (v.getHeight() / 2)))
                .addItem(new FunctionTipItem("Delete"))
                .setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
                    @Override
                    public void onItemClick(String name, int pos) {
                        DBHelper.getInstance().getSQLiteDB().delete(message);
                        getData().remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getData().size() - position);
                    }

                    @Override
                    public void dismiss() {

                    }
                })
                .create();
    }

    /**
     * Builds the long-press pop-up for a message, anchored at the horizontal centre of v and at
     * v's screen top plus the touch offset yLocation. Text menus offer copy, delete or recall,
     * translate and quote. Voice menus offer the speaker toggle, voice-to-text, and delete or
     * recall, and image menus offer forward, delete or recall, and quote. Items are dispatched by
     * index in onItemClick, so reordering addItem calls needs matching changes there.
     */
    private void copyView(final boolean isText, final boolean isMeSend, View v, int[] location, final ChatMessage message, final int yLocation, final int position, final ChatViewHolder chatViewHolder) {
        final float OldListX = location[0];
        final float OldListY = location[1];
        // Defaults to delete with the delete icon, and received messages keep it. Only own
        // messages can switch to recall below.
        String deleteOrBack = mContext.getResources().getString(R.string.delete);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_delete_message);

        if (isMeSend) {
            // The recall window is 2 * 60 * 1000 = 120000 ms. A message sent at 10:00:00.000
            // offers recall up to 10:02:00.000 inclusive, and from 10:02:00.001 it offers delete.
            long nowTime = System.currentTimeMillis();
            long messageTime = ChatTimeUtil.string2Millis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            if ((nowTime - messageTime) > 2 * 60 * 1000) {
                deleteOrBack = mContext.getResources().getString(R.string.delete);
            } else {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.msg_back);
                deleteOrBack = mContext.getResources().getString(R.string.msg_back);
            }
        }
        // isText is true only from the text view's long-press. Otherwise the menu is chosen by
        // message type, and any type other than voice or image shows no menu.
        if (isText) {
            FunctionTipView builder =
                    new FunctionTipView.Builder(this.mContext, parent, (int) (OldListX + (v.getWidth() / 2)),
                            (int) (yLocation + OldListY))
                            .addItem(new FunctionTipItem(mContext.getResources().getString(R.string.copy), BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_copy_message)))
                            .addItem(new FunctionTipItem(deleteOrBack, bitmap))
                            .addItem(new FunctionTipItem(mContext.getResources().getString(R.string.translate), BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_translate_mesage)))
                            .addItem(new FunctionTipItem("引用", BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.chat_quote)))
                            .setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
                                @Override
                                public void onItemClick(String name, int pos) {
                                    // Copies the raw content string, not the link-formatted text
                                    // shown in the row.
                                    if (pos == 0) {
                                        ClipboardManager cm =
                                                (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                        cm.setText(message.getContent());
                                    } else if (pos == 1) {
                                        // The chosen label tells recall from delete. The window is
                                        // checked again at tap time because the menu can stay open
                                        // past two minutes, and an expired recall only shows
                                        // MsgBackDialog.
                                        if (name.equals(mContext.getResources().getString(R.string.msg_back))) {
                                            long nowTime = System.currentTimeMillis();
                                            long messageTime = ChatTimeUtil.string2Millis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
                                            if ((nowTime - messageTime) > 2 * 60 * 1000) {
                                                MsgBackDialog msgBackDialog = new MsgBackDialog(mContext);
                                                msgBackDialog.setMsgBackListener(new MsgBackDialog.MsgBackListener() {
                                                    @Override
                                                    public void ok() {

                                                    }
                                                });

                                                msgBackDialog.show();

                                            } else {
                                                // The message is switched to MESSAGE_TYPE_BACK in
                                                // memory before it goes to the fragment's sendText
                                                // with its original content, so the fragment
                                                // receives a message already marked as recalled.
                                                message.setMessageType(MessageType.MESSAGE_TYPE_BACK.value());
                                                if (message.isMulti()) {
                                                    ((MultiChatFragment) fragment).sendText(message.getContent(), true, message);
                                                } else {
                                                    ((ChatFragment) fragment).sendText(message.getContent(), true, message);
                                                }
                                                // When the recalled row is last in a list of two or
                                                // more, the conversation record's last message type
                                                // is updated in the database and the record is
                                                // posted on EventBus. A lone message at position 0
                                                // skips this.
                                                if (position == getData().size() - 1 && position != 0) {
                                                    ChatRecord chatRecord = DBHelper.getInstance().getSQLiteDB().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                                    chatRecord.setmMessageType(message.getMessageType());
                                                    DBHelper.getInstance().getSQLiteDB().update(chatRecord);
                                                    EventBus.getDefault().post(chatRecord);
                                                }
                                            }

                                        } else if (name.equals(mContext.getResources().getString(R.string.delete))) {
                                            // Deleting the last row of a longer list makes the
                                            // previous message the conversation's last message:
                                            // its type, content and send state go to the record.
                                            // For a multi-user predecessor the nickname becomes
                                            // moreMsg part 1 when moreMsg has more than two parts,
                                            // and empty otherwise. The record is saved before the
                                            // message is deleted and before it is posted.
                                            if (position == getData().size() - 1 && position != 0) {
                                                ChatRecord chatRecord = DBHelper.getInstance().getSQLiteDB().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                                chatRecord.setLastMessage(getData().get(position - 1).getMessageType(), getData().get(position - 1).getContent());

                                                if (getData().get(position - 1).isMulti()) {
                                                    String[] parts = getData().get(position - 1).getMoreMsg().split(",");
                                                    chatRecord.setFriendNickname(parts.length > 2 ? parts[1] : "");
                                                }

                                                chatRecord.setmMessageType(getData().get(position - 1).getMessageType());
                                                chatRecord.setSendOk(getData().get(position - 1).isSendOk());
                                                DBHelper.getInstance().getSQLiteDB().update(chatRecord);
                                                DBHelper.getInstance().getSQLiteDB().delete(message);
                                                getData().remove(position);
                                                notifyItemRemoved(position);
                                                // Rebinding from position to the end refreshes the
                                                // positions that the shifted rows' handlers capture.
                                                // For example, removing row 3 of 10 leaves 9 rows
                                                // and rebinds rows 3 to 8, a count of 6.
                                                notifyItemRangeChanged(position, getData().size() - position);
                                                EventBus.getDefault().post(chatRecord);
                                            } else if (getData().size() == 1 && position == 0) {
                                                ChatRecord chatRecord = DBHelper.getInstance().getSQLiteDB().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                                chatRecord.setLastMessage(message.getMessageType(), "");
                                                chatRecord.setSendOk(true);
                                                DBHelper.getInstance().getSQLiteDB().update(chatRecord);
                                                DBHelper.getInstance().getSQLiteDB().delete(message);
                                                getData().remove(position);
                                                notifyItemRemoved(position);
                                                notifyItemRangeChanged(position, getData().size() - position);
                                                EventBus.getDefault().post(chatRecord);
                                            } else {
                                                // Rows in the middle are deleted without touching
                                                // the conversation record.
                                                DBHelper.getInstance().getSQLiteDB().delete(message);
                                                getData().remove(position);
                                                notifyItemRemoved(position);
                                                notifyItemRangeChanged(position, getData().size() - position);

                                            }


                                        }
                                    } else if (pos == 2) {
                                        final TransApi api = new TransApi("YOUR_APP_ID", "YOUR_SECURITY_KEY");
                                        // Translation runs only when PingNetwork reports outside
                                        // connectivity, on a new thread, from an automatically
                                        // detected language to "en". The raw result is stored on
                                        // the message and in the database before parsing, so a
                                        // null result is stored too.
                                        if (PingNetwork.isNetworkOutConnect()) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final String transResult = api.getTransResult(message.getContent(), "auto", "en");
                                                    message.setTransResult(transResult);
                                                    DBHelper.getInstance().getSQLiteDB().update(message);

                                                    // A non-null result is parsed and shown on the
                                                    // holder captured when the menu opened. A null
                                                    // result shows a failure toast.
                                                    if (transResult != null) {
                                                        TransResult parsedResult = JSON.parseObject(transResult, TransResult.class);
                                                        final List<TransResult.TransResultBean> trans_result = parsedResult.getTrans_result();
                                                        if (trans_result != null && trans_result.size() > 0) {
                                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    chatViewHolder.linTranslate.setVisibility(View.VISIBLE);
                                                                    translateTextAdapter =
                                                                            new TranslateTextAdapter(trans_result, mContext, isMeSend);
                                                                    chatViewHolder.listTranslate.setAdapter(translateTextAdapter);
                                                                }
                                                            });

                                                        }

                                                    } else {
                                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(mContext, "翻译失败！", Toast.LENGTH_LONG).show();
                                                            }
                                                        });

                                                    }
                                                }
                                            }).start();
                                        } else {
                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(mContext, "网络不可用", Toast.LENGTH_LONG).show();
                                                }
                                            });

                                        }
                                    } else if (pos == 3) {
                                        // Quoting hands this message to the fragment's
                                        // sendOtherContent, using MultiChatFragment for multi-user
                                        // rows and ChatFragment otherwise.
                                        if (message.isMulti()) {
                                            ((MultiChatFragment) fragment).sendOtherContent(message);
                                        } else {
                                            ((ChatFragment) fragment).sendOtherContent(message);
                                        }
                                    }
                                }

                                @Override
                                public void dismiss() {

                                }
                            })
                            .create();

        } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
            // The first item's label and icon follow the current 扬声器模式. When it is false the menu
            // offers chat_turn_on_speaker with loud_icon, and when true chat_turn_off_speaker with
            // ear_icon.
            String tempStr;
            int tempImgId;
            if (!扬声器模式) {
                tempStr = mContext.getResources().getString(R.string.chat_turn_on_speaker);
                tempImgId = R.mipmap.loud_icon;
            } else {

                tempStr = mContext.getResources().getString(R.string.chat_turn_off_speaker);
                tempImgId = R.mipmap.ear_icon;
            }
            FunctionTipView builderVoice =
                    new FunctionTipView.Builder(this.mContext, parent, (int) (OldListX + (v.getWidth() / 2)),
                            (int) (yLocation + OldListY))
                            .addItem(new FunctionTipItem(tempStr, BitmapFactory.decodeResource(mContext.getResources(), tempImgId)))
                            .addItem(new FunctionTipItem(mContext.getResources().getString(R.string.voicetotext), BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_voice_totext)))
                            .addItem(new FunctionTipItem(deleteOrBack, bitmap))
                            .setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
                                @Override
                                public void onItemClick(String name, int pos) {
                                    // Item 2 deletes or recalls, with the same conversation-record
                                    // handling as text messages. A voice recall goes through
                                    // againMessageVoice(true, message) after the type is set to
                                    // MESSAGE_TYPE_BACK.
                                    if (pos == 2) {
                                        if (name.equals(mContext.getResources().getString(R.string.msg_back))) {
                                            long nowTime = System.currentTimeMillis();
                                            long messageTime = ChatTimeUtil.string2Millis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
                                            if ((nowTime - messageTime) > 2 * 60 * 1000) {
                                                MsgBackDialog msgBackDialog = new MsgBackDialog(mContext);
                                                msgBackDialog.setMsgBackListener(new MsgBackDialog.MsgBackListener() {
                                                    @Override
                                                    public void ok() {

                                                    }
                                                });

                                                msgBackDialog.show();
                                            } else {
                                                message.setMessageType(MessageType.MESSAGE_TYPE_BACK.value());
                                                if (message.isMulti()) {
                                                    ((MultiChatFragment) fragment).againMessageVoice(true, message);
                                                } else {
                                                    ((ChatFragment) fragment).againMessageVoice(true, message);
                                                }
                                                if (position == getData().size() - 1 && position != 0) {
                                                    ChatRecord chatRecord = DBHelper.getInstance().getSQLiteDB().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                                    chatRecord.setmMessageType(message.getMessageType());
                                                    DBHelper.getInstance().getSQLiteDB().update(chatRecord);
                                                    EventBus.getDefault().post(chatRecord);
                                                }
                                            }
                                        } else if (name.equals(mContext.getResources().getString(R.string.delete))) {
                                            if (position == getData().size() - 1 && position != 0) {
                                                ChatRecord chatRecord = DBHelper.getInstance().getSQLiteDB().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                                chatRecord.setLastMessage(getData().get(position - 1).getMessageType(), getData().get(position - 1).getContent());
                                                if (getData().get(position - 1).isMulti()) {
                                                    String[] parts = getData().get(position - 1).getMoreMsg().split(",");
                                                    chatRecord.setFriendNickname(parts.length > 2 ? parts[1] : "");
                                                }
                                                chatRecord.setmMessageType(getData().get(position - 1).getMessageType());
                                                chatRecord.setSendOk(getData().get(position - 1).isSendOk());
                                                DBHelper.getInstance().getSQLiteDB().update(chatRecord);
                                                DBHelper.getInstance().getSQLiteDB().delete(message);
                                                getData().remove(position);
                                                notifyItemRemoved(position);
                                                notifyItemRangeChanged(position, getData().size() - position);
                                                EventBus.getDefault().post(chatRecord);

                                            } else if (getData().size() == 1 && position == 0) {
                                                ChatRecord chatRecord = DBHelper.getInstance().getSQLiteDB().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                                chatRecord.setLastMessage(message.getMessageType(), "");
                                                chatRecord.setSendOk(true);
                                                DBHelper.getInstance().getSQLiteDB().update(chatRecord);
                                                DBHelper.getInstance().getSQLiteDB().delete(message);
                                                getData().remove(position);
                                                notifyItemRemoved(position);
                                                notifyItemRangeChanged(position, getData().size() - position);
                                                EventBus.getDefault().post(chatRecord);
                                            } else {
                                                DBHelper.getInstance().getSQLiteDB().delete(message);
                                                getData().remove(position);
                                                notifyItemRemoved(position);
                                                notifyItemRangeChanged(position, getData().size() - position);
                                            }
                                        }
                                    } else if (pos == 1) {
                                        // With connectivity, the label shows a progress text, and
                                        // an IflytekHandle is created for the recording path at
                                        // message content. Its returnWords override receives the
                                        // result.
                                        if (PingNetwork.isNetworkOutConnect()) {
                                            chatViewHolder.tv_chat_msg_voice_translate.setVisibility(View.VISIBLE);
                                            chatViewHolder.tv_chat_msg_voice_translate.setText("正在转换...");
                                            String voicePath = message.getContent();
                                            new IflytekHandle(voicePath, mContext) {
                                                @Override
                                                public void returnWords(String words) {
                                                    // Empty words hide the label and show a failure
                                                    // toast on the UI thread.
                                                    if (StringUtils.isEmpty(words)) {
                                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                chatViewHolder.tv_chat_msg_voice_translate.setVisibility(View.GONE);
                                                                Toast.makeText(mContext, mContext.getResources().getString(R.string.failed_to_convert_text), Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    } else {
                                                        // Non-empty words are stored on the message and
                                                        // saved, so later binds show them through
                                                        // voiceToText.
                                                        message.setVoiceToText(words);
                                                        DBHelper.getInstance().getSQLiteDB().save(message);
                                                        chatViewHolder.tv_chat_msg_voice_translate.setText(words);
                                                    }

                                                }
                                            };
                                        } else {
                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(mContext, "网络不可用", Toast.LENGTH_LONG).show();
                                                }
                                            });

                                        }
                                    } else if (pos == 0) {
                                        //切换真声与扬声器
                                        stopMediaPlayer();
                                        // Playback is stopped first, which clears the player, and
                                        // the flag is flipped and the audio re-routed. playVoice
                                        // therefore takes its start branch and replays this
                                        // message under the new routing, and the message is marked
                                        // read.
                                        扬声器模式 = !扬声器模式;
                                        setAudioStreamType(扬声器模式);
                                        chatViewHolder.chatContentUnread.setVisibility(View.GONE);
                                        playVoice(chatViewHolder.chatContentVoice, message, position);
                                        message.setRead(true);
                                        DBHelper.getInstance().getSQLiteDB().update(message);
                                    }
                                }

                                @Override
                                public void dismiss() {

                                }
                            })
                            .create();
        } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
            // Image menu: item 0 forwards, item 1 deletes or recalls, and item 2 quotes. An image
            // recall calls againMessageFileBack(message) once the type is MESSAGE_TYPE_BACK.
            FunctionTipView builder =
                    new FunctionTipView.Builder(this.mContext, parent, (int) (OldListX + (v.getWidth() / 2)),
                            (int) (yLocation + OldListY))
                            .addItem(new FunctionTipItem("转发", BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.forward_icon)))
                            .addItem(new FunctionTipItem(deleteOrBack, bitmap)).addItem(new FunctionTipItem("引用", BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.chat_quote)))
                            .setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
                                @Override
                                public void onItemClick(String name, int pos) {
                                    if (pos == 1) {
                                        if (name.equals(mContext.getResources().getString(R.string.msg_back))) {
                                            long nowTime = System.currentTimeMillis();
                                            long messageTime = ChatTimeUtil.string2Millis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
                                            if ((nowTime - messageTime) > 2 * 60 * 1000) {
                                                MsgBackDialog msgBackDialog = new MsgBackDialog(mContext);
                                                msgBackDialog.setMsgBackListener(new MsgBackDialog.MsgBackListener() {
                                                    @Override
                                                    public void ok() {

                                                    }
                                                });

                                                msgBackDialog.show();
                                            } else {
                                                message.setMessageType(MessageType.MESSAGE_TYPE_BACK.value());
                                                if (message.isMulti()) {
                                                    ((MultiChatFragment) fragment).againMessageFileBack(message);
                                                } else {
                                                    ((ChatFragment) fragment).againMessageFileBack(message);
                                                }
                                                if (position == getData().size() - 1 && position != 0) {
                                                    ChatRecord chatRecord = DBHelper.getInstance().getSQLiteDB().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                                    chatRecord.setmMessageType(message.getMessageType());
                                                    DBHelper.getInstance().getSQLiteDB().update(chatRecord);
                                                    EventBus.getDefault().post(chatRecord);
                                                }
                                            }
                                        } else if (name.equals(mContext.getResources().getString(R.string.delete))) {
                                            if (position == getData().size() - 1 && position != 0) {
                                                ChatRecord chatRecord = DBHelper.getInstance().getSQLiteDB().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                                chatRecord.setLastMessage(getData().get(position - 1).getMessageType(), getData().get(position - 1).getContent());
                                                if (getData().get(position - 1).isMulti()) {
                                                    String[] parts = getData().get(position - 1).getMoreMsg().split(",");
                                                    chatRecord.setFriendNickname(parts.length > 2 ? parts[1] : "");
                                                }
                                                chatRecord.setmMessageType(getData().get(position - 1).getMessageType());
                                                chatRecord.setSendOk(getData().get(position - 1).isSendOk());
                                                DBHelper.getInstance().getSQLiteDB().update(chatRecord);
                                                DBHelper.getInstance().getSQLiteDB().delete(message);
                                                getData().remove(position);
                                                notifyItemRemoved(position);
                                                notifyItemRangeChanged(position, getData().size() - position);
                                                EventBus.getDefault().post(chatRecord);
                                            } else if (getData().size() == 1 && position == 0) {
                                                ChatRecord chatRecord = DBHelper.getInstance().getSQLiteDB().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                                chatRecord.setLastMessage(message.getMessageType(), "");
                                                chatRecord.setSendOk(true);
                                                DBHelper.getInstance().getSQLiteDB().update(chatRecord);
                                                DBHelper.getInstance().getSQLiteDB().delete(message);
                                                getData().remove(position);
                                                notifyItemRemoved(position);
                                                notifyItemRangeChanged(position, getData().size() - position);
                                                EventBus.getDefault().post(chatRecord);
                                            } else {
                                                DBHelper.getInstance().getSQLiteDB().delete(message);
                                                getData().remove(position);
                                                notifyItemRemoved(position);
                                                notifyItemRangeChanged(position, getData().size() - position);
                                            }
                                        }
                                    } else if (pos == 0) {
                                        // Forwarding passes the whole list and this position, the
                                        // same way the photo pager does, so the list must be
                                        // Serializable.
                                        app.chat.ui.ForwardChatFragment nForwardImageFragment = new app.chat.ui.ForwardChatFragment();
                                        final Bundle bundle = new Bundle();
                                        bundle.putSerializable("Photos", (Serializable) getData());
                                        bundle.putInt("Position", position);
                                        nForwardImageFragment.setArguments(bundle);
                                        fragment.getSupportDelegate().start(nForwardImageFragment);
                                    } else if (pos == 2) {
                                        if (message.isMulti()) {
                                            ((MultiChatFragment) fragment).sendOtherContent(message);
                                        } else {
                                            ((ChatFragment) fragment).sendOtherContent(message);
                                        }
                                    }
                                }

                                @Override
                                public void dismiss() {

                                }
                            })
                            .create();
        }

    }


    /**
     * true turns the speakerphone on with MODE_NORMAL. false turns it off and uses
     * MODE_IN_COMMUNICATION from API 21 (Lollipop) upward, or MODE_IN_CALL below that. The mode
     * stays set on the device until changed again.
     */
    public void setAudioStreamType(boolean speaker) {
        if (speaker) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setSpeakerphoneOn(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    /**
     * Shows a two-item menu centred on v. Item 0 copies the content, and any other item deletes
     * the message and rebinds the rows after it.
     */
    private void copyDeleteView(View v, int[] location, final ChatMessage message, final int position) {
        float OldListX = location[0];
        float OldListY = location[1];
        FunctionTipView builder = new FunctionTipView.Builder(this.mContext, parent, (int) (OldListX + (v.getWidth() / 2)), (int) (OldListY + (v.getHeight() / 2)))
                .addItem(new FunctionTipItem(mContext.getResources().getString(R.string.copy)))
                .addItem(new FunctionTipItem(mContext.getResources().getString(R.string.delete)))
                .setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
                    @Override
                    public void onItemClick(String name, int pos) {
                        if (pos == 0) {
                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                            // 将文本内容放到系统剪贴板里。
                            cm.setText(message.getContent());
                        } else {
                            DBHelper.getInstance().getSQLiteDB().delete(message);
                            getData().remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, getData().size() - position);

                        }
                    }

                    @Override
                    public void dismiss() {
                    }
                })
                .create();
    }

    private boolean download = true;

    /**
     * Closes a stream, ignoring null and swallowing IOException, so closing in a finally block
     * cannot replace an exception already in flight.
     */
    public static void safeClose(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {

        }
    }

    /**
     * Fetches an avatar as raw bytes through RestClient and shows it with the avatar options.
     * Failures and error codes are ignored, so the ImageView keeps what it had.
     */
    private void loadHeadImg(final String empNo, final ImageView imageView) {
        WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        // Both parameters are encrypted with AES256Cipher.getStrByAESForIportal and then
        // URL-encoded. The role value is a fixed constant passed as is.
        tempParamsMap.put("role", URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
        tempParamsMap.put("userno", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));
        RestClient.builder()
                .paramsIWX(tempParamsMap)
                .isEncryption(false)
                .apiid("YOUR_API_ID")
                .successByte(new ISuccessByte() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        // A body that is not an image decodes to null, and Glide still receives
                        // it. Only non-null bitmaps are saved, to the same chat-head path that the
                        // bind tries before getHeadPic.
                        Bitmap b = BitmapFactory.decodeStream(response.byteStream());
                        Glide.with(mContext).load(b).apply(requestOptions).into(imageView);
                        if (b != null) {
                            ImageViewUtil.saveToLocal(b, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .getByte();
    }

    /**
     * Resets shared child views by message type. Text, image and voice show noticeMsg and hide
     * chatNoticeMsg, and group notices and recalls do the reverse. Any other type changes nothing
     * here.
     */
    private void setMessageViewVisible(int messageType, ChatViewHolder viewHolder) {
        // Text: the bubble and text are visible. Image containers, the voice icon, the file
        // placeholder, the translation, the voice transcript and the quote are hidden until the
        // text branch decides.
        if (messageType == MessageType.MESSAGE_TYPE_TEXT.value()) {
            viewHolder.noticeMsg.setVisibility(View.VISIBLE);
            viewHolder.chatNoticeMsg.setVisibility(View.GONE);

            viewHolder.chatContentLayout.setVisibility(View.VISIBLE);
            viewHolder.linTranslate.setVisibility(View.GONE);
            viewHolder.tv_chat_msg_voice_translate.setVisibility(View.GONE);

            viewHolder.chatContentText.setVisibility(View.VISIBLE);
            viewHolder.chatContentImage.setVisibility(View.GONE);
            viewHolder.rl_chat_msg_content_tem_image.setVisibility(View.GONE);
            viewHolder.chatContentVoice.setVisibility(View.GONE);
            viewHolder.ll_chat_msg_content_layout_no.setVisibility(View.GONE);
            viewHolder.txQuote.setVisibility(View.GONE);
            return;
        }
        // Image: the bubble is hidden and both image containers are shown. The voice icon is left
        // as it was.
        if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
            viewHolder.noticeMsg.setVisibility(View.VISIBLE);
            viewHolder.chatNoticeMsg.setVisibility(View.GONE);

            viewHolder.chatContentLayout.setVisibility(View.GONE);
            viewHolder.linTranslate.setVisibility(View.GONE);
            viewHolder.tv_chat_msg_voice_translate.setVisibility(View.GONE);

            viewHolder.chatContentImage.setVisibility(View.VISIBLE);
            viewHolder.rl_chat_msg_content_tem_image.setVisibility(View.VISIBLE);
            viewHolder.ll_chat_msg_content_layout_no.setVisibility(View.GONE);
            viewHolder.txQuote.setVisibility(View.GONE);
            return;
        }
        // Voice: the bubble and voice icon are visible and the text is hidden. The image
        // containers are left for the voice branch, which hides them.
        if (messageType == MessageType.MESSAGE_TYPE_VOICE.value()) {
            viewHolder.noticeMsg.setVisibility(View.VISIBLE);
            viewHolder.chatNoticeMsg.setVisibility(View.GONE);

            viewHolder.chatContentLayout.setVisibility(View.VISIBLE);
            viewHolder.linTranslate.setVisibility(View.GONE);
            viewHolder.tv_chat_msg_voice_translate.setVisibility(View.GONE);

            viewHolder.chatContentText.setVisibility(View.GONE);
            viewHolder.chatContentVoice.setVisibility(View.VISIBLE);
            viewHolder.ll_chat_msg_content_layout_no.setVisibility(View.GONE);
            viewHolder.txQuote.setVisibility(View.GONE);
            return;
        } else if (messageType == MessageType.MESSAGE_TYPE_MULTI_NOTICE.value()) {
            viewHolder.ll_chat_msg_content_layout_no.setVisibility(View.GONE);
            viewHolder.noticeMsg.setVisibility(View.GONE);
            viewHolder.chatNoticeMsg.setVisibility(View.VISIBLE);
            viewHolder.linTranslate.setVisibility(View.GONE);
            viewHolder.tv_chat_msg_voice_translate.setVisibility(View.GONE);
            viewHolder.txQuote.setVisibility(View.GONE);
            return;
        } else if (messageType == MessageType.MESSAGE_TYPE_BACK.value()) {
            viewHolder.ll_chat_msg_content_layout_no.setVisibility(View.GONE);
            viewHolder.noticeMsg.setVisibility(View.GONE);
            viewHolder.chatNoticeMsg.setVisibility(View.VISIBLE);
            viewHolder.linTranslate.setVisibility(View.GONE);
            viewHolder.txQuote.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Shows a group notice (membership, owner, name, admin changes...): values[0] is the notice
     * code, the rest are the names put into its text. An unknown code hides the line.
     */
    private void showTipsByLanguage(String[] values, ChatViewHolder viewHolder) {
        String text = "";
        // Each code needs enough fields for the names it uses: codes 1, 3 and 4 need three values
        // and the rest need two. For example, {"1","Alice","Bob"} gives Alice, multi_invite_one,
        // Bob, multi_invite_two, while {"4","Alice"} is too short and leaves the text empty.
        if (values.length >= 3 && values[0].equals("1")) {
            text = values[1] + getString(R.string.multi_invite_one) + values[2] + getString(R.string.multi_invite_two);
        } else if (values.length >= 2 && values[0].equals("2")) {
            text = values[1] + getString(R.string.multi_add_admin_13);
        } else if (values.length >= 3 && values[0].equals("3")) {
            text = values[1] + getString(R.string.multi_delete_one) + values[2] + getString(R.string.multi_delete_two);
        } else if (values.length >= 3 && values[0].equals("4")) {
            text = values[1] + getString(R.string.multi_update_name_tips) + values[2];
        } else if (values.length >= 2 && values[0].equals("5")) {
            text = values[1] + getString(R.string.multi_exit_tips);
        } else if (values.length >= 2 && values[0].equals("6")) {
            text = getString(R.string.multi_delete_tips_01) + values[1] + getString(R.string.multi_delete_tips_02);
        } else if (values.length >= 2 && values[0].equals("7")) {
            text = values[1] + getString(R.string.multi_add_admin_01);
        } else if (values.length >= 2 && values[0].equals("8")) {
            text = values[1] + getString(R.string.multi_add_admin_04);
        } else if (values.length >= 2 && values[0].equals("9")) {
            text = values[1] + getString(R.string.irecruit_status_01);
        } else if (values.length >= 2 && values[0].equals("10")) {
            text = values[1] + getString(R.string.irecruit_status_03);
        } else if (values.length >= 2 && values[0].equals("11")) {
            text = values[1] + getString(R.string.irecruit_status_04);
        } else if (values.length >= 2 && values[0].equals("12")) {
            text = values[1] + getString(R.string.multi_add_admin_15);
        } else if (values.length >= 2 && values[0].equals("13")) {
            text = values[1] + getString(R.string.multi_add_admin_16);
        } else if (values.length >= 2 && values[0].equals("14")) {
            text = values[1] + getString(R.string.multi_add_admin_22);
        } else if (values.length >= 2 && values[0].equals("15")) {
            text = values[1] + getString(R.string.multi_add_admin_23);
        } else if (values.length >= 2 && values[0].equals("16")) {
            text = values[1] + getString(R.string.multi_add_admin_21);
        } else if (values.length >= 2 && values[0].equals("17")) {
            text = getString(R.string.multi_delete_tips_01) + values[1] + getString(R.string.group_keep_tips);
        } else if (values.length >= 2 && values[0].equals("18")) {
            text = values[1] + getString(R.string.multi_qr_code_01);
        }
        if (TextUtils.isEmpty(text)) {
            viewHolder.chatNoticeMsg.setVisibility(View.GONE);
        } else {
            viewHolder.chatNoticeMsg.setVisibility(View.VISIBLE);
            viewHolder.chatNoticeMsg.setText(text);
        }
    }

    /**
     * Resolves a string resource through mContext in the app's current locale.
     */
    private String getString(int id) {
        return mContext.getResources().getString(id);
    }

    /**
     * Must be called before any voice row is played, because playback notifies this listener
     * without a null check.
     */
    public void setVoiceSwitchingListener(BaseMsgFragment.VoiceSwitchingListener pVoiceSwitchingListener) {
        mVoiceSwitchingListener = pVoiceSwitchingListener;
    }

    public boolean isHttpUrl(String urls) {
        boolean isurl = false;
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式

        Pattern pat = Pattern.compile(regex.trim());//对比
        Matcher mat = pat.matcher(urls.trim());
        isurl = mat.matches();//判断是否匹配
        if (isurl) {
            isurl = true;
        }
        return isurl;
    }

    /**
     * Returns null for null, and pictures up to 800px wide come back as is. Wider pictures are
     * scaled to an eighth in each dimension by integer division into a new filtered bitmap. For
     * example, 1200x900 becomes 150x112, and 801 wide becomes 100 wide.
     */
    private Bitmap changeBitmapSize(Bitmap bitmap) {
        if (bitmap == null) return null;
        //获取此图片的宽和高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 800) {
        } else return bitmap;
        //这里打印一下图片的宽和高
        Log.e("width", "width:" + width);
        Log.e("height", "height:" + height);
        Log.d("wersdf", "width:" + width + ",height:" + height);
        //指定目标图片的大小
        int newWidth = width / 8;
        int newHeight = height / 8;
        //根据指定的大小创建缩放比
        float scaleWith = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Log.d("wersdf", "scaleWidth:" + scaleWith + ",scaleHeight:" + scaleHeight);
        //根据缩放比例创建矩阵对象（该类中包含了Android中用于两维图形变换的矩阵）
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWith, scaleHeight);
        //创建新的图片，得到缩小后的bitmap对象
        Bitmap newbitMap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        int newwidth = newbitMap.getWidth();
        int newheight = newbitMap.getHeight();
        Log.e("newWidth", "newWidth" + newwidth);
        Log.e("newHeight", "newHeight" + newheight);
        Log.d("wersdf", "newWidth:" + newwidth + ",newHeight:" + newheight);
        return newbitMap;
    }


    /**
     * Holds every child view used by the three layouts, looked up by id. Any id missing from the
     * inflated layout leaves its field null.
     */
    public class ChatViewHolder extends ViewHolder {
        public LinearLayout lyTips;
        public TextView tvTx1, tvTx2, tvTipsTitle, tvTipsSubTitle, tvTipsDetail;
        public ListViewForScrollView listTips;
        public TextView chatNickname;
        public TextView chatSettngNickname;
        /**
         * Besides showing the time header, this view's tag holds the message the holder is
         * currently bound to.
         */
        public TextView chatContentTime;
        public ImageView chatUserAvatar;
        public TextView chatContentText;
        public RelativeLayout linTranslate;
        public ListViewForScrollView listTranslate;
        public TextView tv_chat_msg_voice_translate;
        public ImageView chatContentImage;
        public ImageView chatContentImageTem;
        public ImageView chatContentImageCover;
        public ImageView chatContentVoice;
        public ImageView chatContentLoading;
        public LinearLayout chatContentLayout;
        public ImageView chatContentUnread;
        public TextView chatContentSecond;
        /**
         * Send-failure markers for text and image rows. Each shows the failure or sending icon
         * through Glide, and a tap on it resends.
         */
        public GifImageView chatContentStatus;
        public GifImageView chatImgStatus;
        public ProgressBar pb_temp_loading;
        public RelativeLayout rl_chat_msg_content_tem_image;
        public LinearLayout ll_chat_msg_content_layout_no;
        public TextView tv_chat_msg_content_text_no;
        public ImageView iv_chat_no;
        public RelativeLayout noticeMsg;
        public TextView chatNoticeMsg;
        public TextView txQuote;

        /**
         * Every lookup runs once per holder. Rebinding a recycled holder reuses these references
         * rather than searching the layout again.
         */
        public ChatViewHolder(View itemView) {
            super(itemView);
            lyTips = (LinearLayout) itemView.findViewById(R.id.ly_tips);
            tvTx1 = (TextView) itemView.findViewById(R.id.tv_tx1);
            tvTx2 = (TextView) itemView.findViewById(R.id.tv_tx2);
            tvTipsTitle = (TextView) itemView.findViewById(R.id.tv_tips_title);
            tvTipsSubTitle = (TextView) itemView.findViewById(R.id.tv_tips_sub_title);
            listTips = (ListViewForScrollView) itemView.findViewById(R.id.list_tips);
            tvTipsDetail = (TextView) itemView.findViewById(R.id.tv_tips_detail);


            chatNickname = (TextView) itemView.findViewById(R.id.tv_chat_msg_username);
            chatSettngNickname = (TextView) itemView.findViewById(R.id.tv_chat_msg_usernick_name);
            chatContentTime = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            chatUserAvatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            chatContentText = (TextView) itemView.findViewById(R.id.tv_chat_msg_content_text);
            linTranslate = itemView.findViewById(R.id.lin_tranalate);
            listTranslate = itemView.findViewById(R.id.list_translate);
            tv_chat_msg_voice_translate = (TextView) itemView.findViewById(R.id.tv_chat_msg_voice_translate);
            chatContentImage = (ImageView) itemView.findViewById(R.id.iv_chat_msg_content_image);
            chatContentImageTem = (ImageView) itemView.findViewById(R.id.iv_chat_msg_content_image_tem);
            chatContentImageCover = (ImageView) itemView.findViewById(R.id.iv_chat_msg_content_image_cover);
            chatContentVoice = (ImageView) itemView.findViewById(R.id.iv_chat_msg_content_voice);
            chatContentLoading = (ImageView) itemView.findViewById(R.id.iv_chat_msg_content_loading);
            chatContentLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_msg_content_layout);
            chatContentUnread = (ImageView) itemView.findViewById(R.id.iv_chat_unread);
            chatContentSecond = (TextView) itemView.findViewById(R.id.tv_chat_second);
            chatContentStatus = itemView.findViewById(R.id.img_msg_status);
            chatImgStatus = itemView.findViewById(R.id.img_img_status);
            pb_temp_loading = (ProgressBar) itemView.findViewById(R.id.pb_temp_loading);
            rl_chat_msg_content_tem_image = (RelativeLayout) itemView.findViewById(R.id.rl_chat_msg_content_tem_image);
            ll_chat_msg_content_layout_no = (LinearLayout) itemView.findViewById(R.id.ll_chat_msg_content_layout_no);
            tv_chat_msg_content_text_no = (TextView) itemView.findViewById(R.id.tv_chat_msg_content_text_no);
            iv_chat_no = (ImageView) itemView.findViewById(R.id.iv_chat_no);
            noticeMsg = (RelativeLayout) itemView.findViewById(R.id.rl_chat_notice_msg);
            chatNoticeMsg = (TextView) itemView.findViewById(R.id.tv_chat_notice_msg);
            txQuote=itemView.findViewById(R.id.tx_quote);
        }

    }

}
