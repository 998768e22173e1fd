/*
 * Binds chat messages to RecyclerView rows in a conversation screen. bindMessage picks a branch by
 * the holder's class, fills the row from a ChatMessage and the JSON extras it carries, and wires
 * taps, long presses and resend icons back to the owning fragment. Long presses open
 * FunctionTipView menus whose copy, forward, revoke, delete, translate, quote and multi-select
 * actions change the shared message list, the message database and the conversation summary
 * record. Voice rows share one MediaPlayer together with playingPosition, autoScroll and the audio
 * mode. Payload rebinds go through bindPartialUpdate, and the inner holder classes only look up
 * their views.
 */
package com.zentaria.dallas_mo.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zentaria.dallas_core.DebugFlags;
import com.zentaria.dallas_core.manager.CardManager;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.LanguageUtil;
import app.dialog.ImageDialog;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.msgutil.MessageTimeUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.face.FaceHelper;
import com.zentaria.dallas_mo.message.BaseMsgFragment;
import com.zentaria.dallas_mo.message.ChatFragment;
import com.zentaria.dallas_mo.message.MultiChatFragment;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.view.QuoteDialog;
import com.zentaria.dallas_mo.translate.TransResult;
import com.zentaria.dallas_mo.view.MessageTextHighlighter;
import com.zentaria.dallas_mo.view.ListViewForScrollView;
import java.util.List;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.ImageView;
import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.app.DallasApp;
import com.zentaria.dallas_core.bean.msgbean.MoreChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.database.msgdatabase.MessageLookup;
import com.zentaria.dallas_core.fragments.ChatWebView;
import com.zentaria.dallas_core.fragments.PermissionCheckFragment;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.dialog.PhotoListFragment;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.adapters.ChatItemClickListener;
import com.zentaria.dallas_mo.adapters.ChatItemMenu;
import com.zentaria.dallas_mo.adapters.ServiceTipsAdapter;
import com.zentaria.dallas_mo.agora.GroupVideoBean;
import com.zentaria.dallas_mo.checkupdate.CheckUpdateTask;
import com.zentaria.dallas_mo.message.FordingDetailsFragment;
import com.zentaria.dallas_mo.message.bean.LanguageTypeBean;
import com.zentaria.dallas_mo.message.bean.ServiceTipsBean;
import com.zentaria.dallas_mo.message.bean.ShareWebBean;
import com.zentaria.dallas_mo.view.ClickableLinkMethod;
import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.jivesoftware.smack.util.StringUtils;
import android.content.ClipboardManager;
import android.widget.Toast;
import com.zentaria.dallas_core.bean.MessageEvent;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.callback.CallFriends;
import com.zentaria.dallas_core.ui.view.FunctionTipView;
import com.zentaria.dallas_core.ui.view.TipMenuItem;
import com.zentaria.dallas_core.util.LocaleUtil;
import com.zentaria.dallas_core.util.NetworkUtil;
import com.zentaria.dallas_core.util.dialog.MessageDialog;
import com.zentaria.dallas_core.util.prefs.PreferenceUtil;
import com.zentaria.dallas_mo.message.ForwardImageFragment;
import com.zentaria.dallas_mo.translate.TranslateClient;
import java.io.IOException;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;
import com.zentaria.dallas_core.util.speech.VoiceToTextTask;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ViewTreeObserver;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.app.ProgressDialog;
import android.os.Handler;
import com.zentaria.dallas_mo.message.view.MyLinearLayout;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import android.widget.ProgressBar;
import com.blankj.utilcode.util.KeyboardUtils;
import com.felipecsl.gifimageview.library.GifImageView;
import com.zentaria.dallas_mo.message.MsgPerInfoFragmentOrganizational;

    /**
     * Rows come from the list held by HeaderAndFooterAdapter (getDataList(), called getMessages()
     * in some menus). Every bind and menu action indexes that list directly with the adapter
     * position it was given, so a position is only valid while the list has not shifted; the
     * delete paths call notifyItemRangeChanged for that reason.
     */
    public class ChatAdapterTest extends HeaderAndFooterAdapter {

        /**
         * When true, bindSelectBox shows checkboxes on selectable rows and every long-press
         * handler skips its menu. The multi-select menu entries set it and call
         * notifyDataSetChanged, so every visible row rebinds with the new state.
         */
        private boolean selectMode;

        /**
         * Written only through setShowSenderName. While true, voice rows skip their avatar and
         * long-press listeners and hide the unread dot. The own-voice row also draws a static
         * icon, and the receiver voice row may post to refreshHandler.
         */
        private boolean loading=false;
        protected ChatUser chatUser;
//对方用户
        private ChatItemMenu chatItemMenu;
        /**
         * Built once and applied to every message picture loaded through Glide in this adapter.
         * Avatars and source icons use imageOptions instead, so changing this affects only chat
         * images.
         */
        RequestOptions requestOptions = RequestOptions.bitmapTransform(roundedTransform);
        /**
         * Must be an Activity. Binds and background image threads cast it to Activity for
         * runOnUiThread, and another kind of Context would throw ClassCastException there; in a
         * bind that exception is swallowed by the catch at the end of bindMessage.
         */
        private Context context;

        /**
         * The owning chat screen. Resend, revoke and quote actions cast it to MultiChatFragment
         * when message.isMulti() and to ChatFragment otherwise, so group messages must be shown
         * inside a MultiChatFragment and one-to-one messages inside a ChatFragment.
         */
        private BaseMsgFragment fragment;

        /**
         * Refreshed at the end of each full bind and again whenever a message picture finishes
         * loading in Glide.
         */
        private FaceHelper faceHelper;

        /**
         * The one player for all voice rows. playVoice releases any previous instance before
         * creating a new one, and stopPlaying stops, releases and nulls it, so at most one voice
         * message plays at a time.
         */
        public MediaPlayer mediaPlayer;

        /**
         * 群聊中长按他人消息
         */
        private class MentionLongClickListener implements View.OnLongClickListener {
            private ChatMessage message;

            /**
             * Captures the row's message at bind time; the listener reads it again only when the
             * long press happens.
             */
            public MentionLongClickListener(ChatMessage message) {
                this.message = message;
            }

            @Override
            public boolean onLongClick(View v) {
                // Only messages from other members of a group chat get a mention. A non-empty
                // getMoreMsg() must hold at least two comma-separated parts, or indexing [1] throws.
                if (!message.isMeSend() && message.isMulti() && !TextUtils.isEmpty(message.getMoreMsg())) {
                    // Example: moreMsg "a01,Ann,x,y" splits to ["a01","Ann","x","y"], and "Ann"
                    // goes to insertMention, which adds "@Ann " to the input box.
                    ChatAdapterTest.this.insertMention(message.getMoreMsg().split(",")[1]);
                }
                // Returning true consumes the long press even when no mention is inserted, so no
                // click is delivered afterwards for the same gesture.
                return true;
            }
        }

        /**
         * With an empty payload list it defers to the parent's full bind. With any payload it
         * refreshes only part of an existing row, chosen by holder type: the temporary picture and
         * send status for own images, the send status for own text, and the icon for voice rows.
         * The payload objects themselves are never read.
         */
        public void bindPartialUpdate(@NonNull final ViewHolder holder, final int position, @NonNull final List<Object> payloads) {
            if(payloads.isEmpty()){
                super.onBindViewHolder(holder, position, payloads);
            }else{
                // Kept final so the resend click below can use it. The status checks further down
                // read the list at the same position again rather than using this variable.
                final ChatMessage message = (ChatMessage) getDataList().get(position);
                if (holder instanceof ChatViewImageMeHolder) {
                    final ChatViewImageMeHolder imageMeHolder = (ChatViewImageMeHolder) holder;
                    // The spinner and the cover are hidden first, before the picture is decoded.
                    // imageCoverView is null-checked because the lookup in the holder can return
                    // null for layouts that lack it.
                    imageMeHolder.loadingProgressBar.setVisibility(View.GONE);
                    if (imageMeHolder.imageCoverView != null) {
                        imageMeHolder.imageCoverView.setVisibility(View.GONE);
                    }
                    Bitmap bitmap;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    // The picture file is picCompressBase resolved under PathUtil.chatFilePhoto().
                    // A decode with inJustDecodeBounds set fills only outWidth and outHeight of
                    // opts and allocates no pixels.
                    BitmapFactory.decodeFile(PathUtil.chatFilePhoto() + ((ChatMessage) getDataList().get(position)).getPicCompressBase(), opts);
                    int width2 = opts.outWidth;
                    int height2 = opts.outHeight;
                    BitmapFactory.Options imageOpts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    // Full decode with default options. BitmapFactory returns null when the file
                    // is missing or unreadable, and scaleBitmap hands that null straight on to
                    // Glide.
                    bitmap = BitmapFactory.decodeFile(PathUtil.chatFilePhoto() + ((ChatMessage) getDataList().get(position)).getPicCompressBase(), imageOpts);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // scaleBitmap shrinks a picture wider than 800 px to one eighth on
                            // each side before Glide receives it, keeping the row's memory use
                            // small.
                            Glide.with(context).load(scaleBitmap(bitmap)).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // The face helper is refreshed once the picture is ready, then
                                    // the decoded source bitmap is recycled. Returning false lets
                                    // Glide still place the drawable into imageTempView.
                                    faceHelper.refresh();
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                    return false;
                                }
                            }).apply(requestOptions).into(imageMeHolder.imageTempView);
                            // The temporary view is made visible right after the load is queued,
                            // before the picture has arrived.
                            imageMeHolder.imageTempView.setVisibility(View.VISIBLE);
                        }
                    });

                    // Status "3" draws the fail-to-send icon, and a tap swaps it for the sending
                    // icon and calls resendMessage(true, message) on the fragment type that
                    // matches isMulti().
                    if(((ChatMessage) getDataList().get(position)).getMsgStatus().equals("3")){
                        imageMeHolder.statusGifView.setVisibility(View.VISIBLE);
                        Glide.with(context).load(R.drawable.es_conversation_icon_failtosend).into(imageMeHolder.statusGifView);

                        imageMeHolder.statusGifView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Glide.with(context).load(R.drawable.es_conversation_icon_sending).into(imageMeHolder.statusGifView);
                                if(message.isMulti()){
                                    ((MultiChatFragment)fragment).resendMessage(true, message);
                                }else{
                                    ((ChatFragment)fragment).resendMessage(true, message);
                                }
                            }
                        });
                    }else if(((ChatMessage) getDataList().get(position)).getMsgStatus().equals("1") || ((ChatMessage) getDataList().get(position)).getMsgStatus().equals("2")){
                        // Statuses "1" and "2" hide the indicator. Any other status leaves the
                        // view as the recycled row had it.
                        imageMeHolder.statusGifView.setVisibility(View.GONE);

                    }
                }else if(holder instanceof ChatViewTextMeHolder){
                    final ChatViewTextMeHolder textMeHolder = (ChatViewTextMeHolder) holder;
                    // Own text rows use the same status rule, but this partial path only sets the
                    // icon and attaches no resend click; the full bind in bindMessage wires that.
                    if(((ChatMessage) getDataList().get(position)).getMsgStatus().equals("3")){
                        textMeHolder.statusGifView.setVisibility(View.VISIBLE);
                        Glide.with(context).load(R.drawable.es_conversation_icon_failtosend).into(textMeHolder.statusGifView);
                    }else if(((ChatMessage) getDataList().get(position)).getMsgStatus().equals("1") || ((ChatMessage) getDataList().get(position)).getMsgStatus().equals("2")){
                        textMeHolder.statusGifView.setVisibility(View.GONE);
                    }
                }
                else if(holder instanceof ChatViewVoiceMeHolder){
                    final ChatViewVoiceMeHolder voiceMeHolder = (ChatViewVoiceMeHolder) holder;
                    // playVoice and setPaused request payload changes for the playing row. For a
                    // voice holder this method replaces the running animation with a bitmap
                    // decoded from the same resource, chosen by isMeSend().
                    if(((ChatMessage) getDataList().get(position)).isMeSend()){
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_me_gif);
                        voiceMeHolder.voiceImageView.setImageBitmap(bitmap);
                    }else{
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_other_gif);
                        voiceMeHolder.voiceImageView.setImageBitmap(bitmap);
                    }
                }else if(holder instanceof ChatViewVoiceReceiverHolder){
                    // Receiver voice rows get the same icon reset as own voice rows, again picking
                    // the resource by who sent the message.
                    final ChatViewVoiceReceiverHolder voiceMeHolder = (ChatViewVoiceReceiverHolder) holder;
                    if(((ChatMessage) getDataList().get(position)).isMeSend()){
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_me_gif);
                        voiceMeHolder.voiceImageView.setImageBitmap(bitmap);
                    }else{
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_other_gif);
                        voiceMeHolder.voiceImageView.setImageBitmap(bitmap);
                    }
                }

            }
        }

        /**
         * 时间标题
         * @param textView
         * @param currentChatMessage
         * @param previousChatMessage
         */
        private void setTimeLabel(TextView textView, ChatMessage currentChatMessage, ChatMessage previousChatMessage) {
            // Both timestamps are parsed with the pattern "yyyy-MM-dd HH:mm:ss.SSS", so a datetime
            // in another format goes to whatever MessageTimeUtil.parseTime returns for it.
            long currentMsgTime = MessageTimeUtil.parseTime(currentChatMessage.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            long previousMsgTime = MessageTimeUtil.parseTime(previousChatMessage.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            // The label shows when the gap is over five minutes (300000 ms) or exactly zero.
            // Example: previous 10:00:00.000 and current 10:06:00.000 give 360000, so the label
            // shows; 10:03:00.000 gives 180000, so it is hidden. Equal timestamps, such as a
            // message compared with itself, also show it.
            if(((currentMsgTime - previousMsgTime > 5 * 60 * 1000) || currentMsgTime-previousMsgTime==0)) {
                textView.setVisibility(View.VISIBLE);
                String time = MessageTimeUtil.formatTime(context,currentChatMessage.getDatetime());
                textView.setText(time);
            }else {
                textView.setVisibility(View.GONE);
            }

        }

        /**
         * 选择框
         * @param selectBox
         * @param message
         */
        private void bindSelectBox(CheckBox selectBox, final ChatMessage message) {
            // Outside select mode the box is always hidden, whatever the message type.
            if(!selectMode) {
                selectBox.setVisibility(View.GONE);
            }else {
                // Debug and test builds hide the box for eight message types. The release list is
                // the same plus MESSAGE_TYPE_IMAGE, so image messages can be selected only in
                // debug or test builds.
                if(DebugFlags.isDebug || DebugFlags.isTest){
                    if (message.getMessageType()==MessageType.MESSAGE_TYPE_MORE.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_SERVICE_TIPS.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_BACK.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_FILE.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_MULTI_NOTICE.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_PERSON.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_DELETE_MUC.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_AGREE_ADD.value() ){
                        selectBox.setVisibility(View.GONE);
                    }else{
                        selectBox.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(message.getMessageType()==MessageType.MESSAGE_TYPE_MORE.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_SERVICE_TIPS.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_BACK.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_FILE.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_MULTI_NOTICE.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_PERSON.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_DELETE_MUC.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_IMAGE.value() ||
                            message.getMessageType()==MessageType.MESSAGE_TYPE_AGREE_ADD.value()){
                        selectBox.setVisibility(View.GONE);
                    }else{
                        selectBox.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A click flips isSelect on the ChatMessage itself, so the choice lives in the model
            // and survives view recycling. setChecked below restores the box from the model on
            // every bind. The listener is attached even while the box is hidden.
            selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    message.setSelect(!message.isSelect());
                }
            });
            selectBox.setChecked(message.isSelect());
        }

        /**
         * 加载名片名字
         *
         * @param tv
         */
        private void loadVCardName(final TextView tv, final String account, final String nickName) {
            // The CardManager lookup runs on the io scheduler and the text is set on the main
            // thread. The account is lowercased before the lookup, so stored cards must be keyed
            // in lowercase.
            Observable.create(new Observable.OnSubscribe<VCard>() {
                @Override
                public void call(Subscriber<? super VCard> subscriber) {
                    VCard vCard= CardManager.getInstance().getVCard(account.toLowerCase());

                    // A null card emits nothing, so the subscriber never runs and the TextView
                    // keeps whatever text it already had, possibly from the recycled row.
                    if (vCard!=null){
                        subscriber.onNext(vCard);
                        subscriber.onCompleted();
                    }
                }
            }).subscribeOn(Schedulers.io())              //线程
                    .observeOn(AndroidSchedulers.mainThread())             //更新UI 线程
                    .subscribe(new Action1<VCard>() {
                        @Override
                        public void call(VCard vCard) {
                            // Example: nickName "Ann" and card name "Ann Lee" give "Ann (Ann
                            // Lee)". An empty card name, or one equal to the nickname, leaves just
                            // "Ann".
                            if (vCard!=null&&!TextUtils.isEmpty(vCard.getEnname())
                                    &&!TextUtils.equals(vCard.getEnname(),nickName)) {
                                tv.setText(nickName+" ("+vCard.getEnname()+ ")");
                            } else {
                                tv.setText(nickName);
                            }
                        }
                    });
        }

        /**
         * 翻译结果
         * @param chatMessage
         * @param translateLayout
         * @param translateLv
         */
        private void bindTranslation(final ChatMessage chatMessage, final RelativeLayout translateLayout, final ListViewForScrollView translateLv){
            // transResult is the raw JSON string saved on the message by the translate action in
            // showPopupMenu.
            String tranResult = chatMessage.getTransResult();
            // Only a null string hides the panel. A string that parses to an empty or missing
            // result list leaves the panel's visibility as the recycled row had it.
            if(tranResult!=null){
                TransResult transResult = JSON.parseObject(tranResult, TransResult.class);
                if(transResult!=null){
                    final List list = transResult.getTrans_result();

                    if(list!=null && list.size()>0){
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                translateLayout.setVisibility(View.VISIBLE);
                                // Replaces the shared chatItemMenu field with a new adapter for
                                // this row. The sender flag goes along so the list can tell own
                                // messages from received ones.
                                chatItemMenu = new ChatItemMenu(list, context, chatMessage.isMeSend());
                                translateLv.setAdapter(chatItemMenu);
                            }
                        });
                    }
                }
            }else{
                translateLayout.setVisibility(View.GONE);
            }

        }

        /**
         * 引用
         * @param chatMessage
         * @param quoteLayout
         * @param bean
         */
        private void bindQuote(final ChatMessage chatMessage, final TextView quoteLayout, MoreValueBean bean){
            // quoteContent is "type,name,body". Types "0" (text), "2" (image) and "15" are drawn;
            // any other type, or fewer than three fields, makes the quote view visible but leaves
            // its text and listener unchanged. A body containing commas is cut at the next comma,
            // because only field [2] is used.
            if(bean!=null && !TextUtils.isEmpty(bean.getQuoteContent())){
                LogUtil.print("smack=====moreValueBean====="+chatMessage.getJsonMsg()+"--------"+chatMessage.getContent());
                quoteLayout.setVisibility(View.VISIBLE);
                final String[]  quoteArray = bean.getQuoteContent().split(",");
                if(quoteArray.length>=3){
                    if(quoteArray[0].equals("0")){
                        // Example: "0,Ann,hello" shows "Ann:hello" passed through
                        // MessageTextHighlighter, and a tap opens QuoteDialog with "hello".
                        CharSequence highlightKey =MessageTextHighlighter.highlight(context,quoteArray[1]+":"+quoteArray[2],fragment);
                        quoteLayout.setText(highlightKey);
                        quoteLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new QuoteDialog(context,quoteArray[2],fragment).show();
                            }
                        });
                    }else if(quoteArray[0].equals("2")){
                        // For an image quote, field [2] is handed to ImageDialog as the picture
                        // source and the view shows the name followed by ":图片".
                        quoteLayout.setText(quoteArray[1]+":图片");
                        quoteLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ImageDialog(context, quoteArray[2]).show();

                            }
                        });
                    }
                    else if(quoteArray[0].equals("15")){

                        // Example: "15,Ann,[Notice-文字]" splits on "-" to "[Notice", and the view
                        // shows "Ann：[Notice]". A body without either suffix is shown whole. Note
                        // the full-width colon here against the ASCII colon used for type "0".
                        if(quoteArray[2].endsWith("-图文]") || quoteArray[2].endsWith("-文字]") ){
                            String[] titleArray = quoteArray[2].split("-");
                            quoteLayout.setText(quoteArray[1]+"："+titleArray[0]+"]");
                        }else{
                            quoteLayout.setText(quoteArray[1]+"："+quoteArray[2]);
                        }

                        quoteLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new QuoteDialog(context,quoteArray[2],fragment).show();
                            }
                        });
                    }

                }

            }else{
                quoteLayout.setVisibility(View.GONE);
            }

        }

        /**
         * voice气泡宽度设置
         *
         */
        private void setVoiceWidth(TextView timeTv, LinearLayout bubbleLayout, ChatMessage msg){
            String voicetime;
            // Fractional seconds are cut off, not rounded: "12.9" becomes "12". The duration label
            // shows the whole seconds followed by a double quote.
            if(-1!=msg.getVoiceTime().indexOf(".")){
                voicetime = msg.getVoiceTime().substring(0,msg.getVoiceTime().indexOf("."));
                timeTv.setText(voicetime+"\"");
            }else {
                voicetime = msg.getVoiceTime();
                timeTv.setText(msg.getVoiceTime()+"\"");
            }
            // The bubble may use at most two thirds of the screen width;
            // LanguageUtil.getScreenSize() supplies the width at index 0.
            int screenWidth = (Integer) LanguageUtil.getScreenSize().get(0) * 2 / 3;
            ViewGroup.LayoutParams lp = bubbleLayout.getLayoutParams();
            // Example with a 1080 px screen: the cap is 720. A 1 s voice gets 180, 12 s gets 180 +
            // 540*10/60 = 270, 60 s gets 180 + 540*58/60 = 702, and anything over 60 s gets 720. A
            // non-numeric time throws NumberFormatException, which bindMessage catches.
            if (Integer.parseInt(voicetime) < 3) {
                lp.width = screenWidth / 4;
            } else if(Integer.parseInt(voicetime) >= 3 && Integer.parseInt(voicetime) <= 60) {
                lp.width = screenWidth / 4 + (screenWidth * 3 / 4) * ( Integer.parseInt(voicetime) - 2) / 60;
            } else if (Integer.parseInt(voicetime) > 60) {
                lp.width = screenWidth;
            }
            bubbleLayout.setLayoutParams(lp);
        }

        /**
         * noticeArray[0] is a notice code from "1" to "8", and the other fields are names placed
         * around string resources. Example: "1,Alice,Bob" becomes Alice + multi_invite_one + Bob +
         * multi_invite_two.
         */
        private void setMultiNotice(String[] noticeArray, TextView right_multi_notice_info){
            if(noticeArray.length>0){
                if(noticeArray[0].equals("1") && noticeArray.length>=3){
                    right_multi_notice_info.setText(noticeArray[1]
                            +context.getResources().getString(R.string.multi_invite_one)+noticeArray[2]
                            +context.getResources().getString(R.string.multi_invite_two));
                }else if(noticeArray[0].equals("2") && noticeArray.length>=2){
                    right_multi_notice_info.setText(noticeArray[1]+
                            context.getResources().getString(R.string.multi_add_admin_13));
                }else if(noticeArray[0].equals("3") && noticeArray.length>=3){
                    right_multi_notice_info.setText(noticeArray[1]
                            +context.getResources().getString(R.string.multi_delete_one)+noticeArray[2]
                            +context.getResources().getString(R.string.multi_delete_two));
                }else if(noticeArray[0].equals("4") && noticeArray.length>=3){
                    right_multi_notice_info.setText(noticeArray[1]+
                            context.getResources().getString(R.string.multi_update_name_tips)+noticeArray[2]);
                }else if(noticeArray[0].equals("5") && noticeArray.length>=2){
                    right_multi_notice_info.setText(noticeArray[1]+context.getResources().getString(R.string.multi_exit_tips));
                }else if(noticeArray[0].equals("6") && noticeArray.length>=2){
                    right_multi_notice_info.setText(context.getResources().getString(R.string.multi_delete_tips_01)
                            +noticeArray[1]+context.getResources().getString(R.string.multi_delete_tips_02));
                }else if(noticeArray[0].equals("7") && noticeArray.length>=2){
                    right_multi_notice_info.setText(noticeArray[1]+
                            context.getResources().getString(R.string.multi_add_admin_01));
                }else if(noticeArray[0].equals("8") && noticeArray.length>=2){
                    right_multi_notice_info.setText(noticeArray[1]+context.getResources().getString(R.string.multi_add_admin_04));
                }else{
                    right_multi_notice_info.setVisibility(View.GONE);
                }
            }else{
                // An empty array hides the view and also clears its text.
                right_multi_notice_info.setVisibility(View.GONE);
                right_multi_notice_info.setText("");
            }
        }
    /**
     * Holds the adapter created for the latest merged-forward preview; each bind of such a row
     * replaces it.
     */
    private ChatItemClickListener moreItemAdapter;
    /**
     * The voice icon of the last receiver voice row that met the loading condition in bindMessage.
     * setPaused passes it as the payload when it stops playback.
     */
    private ImageView thumbView;
    private boolean firstLoad = true;
    /**
     * Set only by setPaused. It decides whether setPaused stops a playing voice and whether the
     * receiver voice bind posts to refreshHandler.
     */
    private boolean loadingMore = false;
    /**
     * Scratch buffer for call-record text, shared by both call-record branches and cleared before
     * each use. Binds run on the main thread, so two rows never fill it at once.
     */
    private StringBuffer callTextBuffer = new StringBuffer();
    /**
     * Glide options for avatars, source icons and web share icons.
     */
    private RequestOptions imageOptions;

    /**
     * Complaint row sent by the user: only the time label and a fixed notice text.
     */
    public class ChatViewComplaintMeHolder extends ViewHolder {

        public TextView msgTimeView;
        public TextView noticeView;

        public ChatViewComplaintMeHolder(View view) {
            super(view);
            msgTimeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) view.findViewById(R.id.tv_chat_notice_msg);
        }
    }

    /**
     * Complaint row from the other side; bindMessage fills it exactly like the own-side row.
     */
    public class ChatViewComplaintReceiverHolder extends ViewHolder {

        public TextView msgTimeView;
        public TextView noticeView;

        public ChatViewComplaintReceiverHolder(View view) {
            super(view);
            msgTimeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) view.findViewById(R.id.tv_chat_notice_msg);
        }
    }

    /**
     * Own call-record row: time label, selection box, avatar and the call summary text.
     */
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

    /**
     * Own call-state notice: time label and one notice line built from GroupVideoBean.
     */
    public class ChatViewCallStateMeHolder extends ViewHolder {

        public TextView msgTimeView;
        public TextView noticeView;

        public ChatViewCallStateMeHolder(View view) {
            super(view);
            msgTimeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) view.findViewById(R.id.tv_chat_notice_msg);
        }
    }

    /**
     * Received call-state notice with the same two views as the own-side row.
     */
    public class ChatViewCallStateReceiverHolder extends ViewHolder {

        public TextView msgTimeView;
        public TextView noticeView;

        public ChatViewCallStateReceiverHolder(View view) {
            super(view);
            msgTimeView = (TextView) view.findViewById(R.id.tv_chat_msg_time);
            noticeView = (TextView) view.findViewById(R.id.tv_chat_notice_msg);
        }
    }

    /**
     * Revoked-message row from the user's side. reEditView carries the re-edit action that
     * bindMessage offers for five minutes.
     */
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

    /**
     * Revoked-message row from the other side, with the same three views.
     */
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

    /**
     * Own group notice row: time label and notice text filled by setMultiNotice.
     */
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
                    // Example: "a01,Ann,x,y" gives ss[1] = "Ann", so the input gets "@Ann ". The
                    // press is consumed even for one-to-one messages.
                    String[] ss = message.getMoreMsg().split(",");
                    insertMention(ss[1]);
                }
            }
            return true;
        }
    }

    /**
     * Full bind of one row. lastMessage is the neighbour the time label is measured against. Each
     * holder class has its own branch; a holder of no listed class gets only the face refresh. Any
     * exception (bad JSON, short arrays, null fields, non-numeric voice time) is caught at the
     * end, leaving the row partly bound and skipping faceHelper.refresh.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public void bindMessage(final ViewHolder holder, final int position, final ChatMessage chatMessage, ChatMessage lastMessage) {
        LogUtil.debug("smack=====messages==moreValueBean===" + chatMessage.getMessageType());
        LogUtil.debug("smack=====currentTimeMillis==5=" + chatMessage.getDatetime() + "---"+chatMessage.getmSendTime()+"---"+chatMessage.getMoreMsg());
        try {
            // ss stays empty when moreMsg is empty, so the sender-name blocks below, which need at
            // least four fields, are skipped. moreMsg holds the sender account in field [0] and
            // display name in field [1].
            String[] ss = {};
            // Extra fields (English name, nickname, quote, merged list) come from jsonMsg. It is
            // null when jsonMsg is empty, and a parse failure jumps to the outer catch.
            MoreValueBean moreValueBean =
                    !TextUtils.isEmpty(chatMessage.getJsonMsg()) ? JSON.parseObject(chatMessage.getJsonMsg(), MoreValueBean.class) : null;
            if (!TextUtils.isEmpty(chatMessage.getMoreMsg())){
                ss = chatMessage.getMoreMsg().split(",");
            }
            if (holder instanceof ChatViewTextReceiverHolder) {
                ChatViewTextReceiverHolder h = (ChatViewTextReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                // Rows whose friend username is "xxt001" always show the app logo as avatar and
                // skip name handling, so the name views keep the recycled row's state.
                if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(h.avatarView);
                } else {
                    // With fewer than four moreMsg fields neither names nor avatar are set here,
                    // so they keep what the recycled row had.
                    if (ss.length >= 4) {
                        if (chatMessage.isMulti()) {
                            h.nameView.setVisibility(View.VISIBLE);
                            h.nicknameView.setVisibility(View.VISIBLE);
                            if (moreValueBean != null) {
                                if (!TextUtils.isEmpty(moreValueBean.getEnname())) {
                                    // Example: ss[1] "Ann" and English name "Ann Lee" give "Ann
                                    // (Ann Lee)". Without an English name in jsonMsg the name is
                                    // fetched from the account's card instead.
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
                            // One-to-one rows hide both name views and clear their text, so a
                            // recycled group row does not leak its names.
                            h.nameView.setVisibility(View.GONE);
                            h.nicknameView.setVisibility(View.GONE);
                            h.nameView.setText("");
                            h.nicknameView.setText("");
                        }
                        // The avatar cache file is named by the lowercased account under
                        // PathUtil.getAvatarDir(); ss[0] "A01" reads <avatarDir>/a01. A missing or
                        // unreadable file decodes to null, and AvatarLoader.loadAvatar fetches the
                        // avatar instead.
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
                // Tapping the avatar opens the sender's profile; long-pressing it inserts an
                // @mention.
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                h.avatarView.setOnLongClickListener(new MessageLongClickListener(chatMessage));
                // The bubble container is forced back to WRAP_CONTENT on every bind, so a width
                // set earlier on the recycled view does not carry over.
                ViewGroup.LayoutParams messageLayoutParams = h.contentLayout.getLayoutParams();
                messageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                h.contentLayout.setLayoutParams(messageLayoutParams);
                // A one-element array lets the touch listener store the ACTION_DOWN y that the
                // long-press listener, created in the same bind, reads. Returning false keeps the
                // event flowing to long press and link handling.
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
                // The popup opens only for text messages and outside select mode. It is anchored
                // at the view's screen position, moved right by half its width and down by the
                // touch y. The press is always consumed.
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
                // Content passes through MessageTextHighlighter, links get the app's link color,
                // and ClickableLinkMethod makes the spans react to taps.
                h.contentView.setText(MessageTextHighlighter.highlight(context, chatMessage.getContent(), fragment));
                h.contentView.setLinkTextColor(context.getResources().getColor(R.color.textview_link_color));
                h.contentView.setMovementMethod(ClickableLinkMethod.getInstance());
                // Translation and quote panels are rebound every time so a recycled row cannot
                // keep another message's panels.
                bindTranslation(chatMessage, h.translateIcon, h.translatedView);
                bindQuote(chatMessage, h.quoteLayout, moreValueBean);
            } else if (holder instanceof ChatViewTextMeHolder) {
                // Own text row: the avatar comes from the user's own username, and there are no
                // name views.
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
                // Statuses "1" and "2" hide the status icon and drop its click. Status "3" shows
                // the fail icon, and a tap swaps in the sending icon and resends the content
                // through sendTextMessage(content, true, message). Other statuses leave the icon
                // untouched.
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
                // Received picture row. Sender handling matches the text branch; the picture
                // itself is decoded on a new background thread per bind.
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
                // The picture source is chosen in this order: a local picPath, then
                // picCompressBase, then a picCompress URL. Decoding runs off the main thread and
                // each Glide call goes back through runOnUiThread. Any exception is printed and
                // the row keeps its old picture.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // First choice: the original local file. Its bounds are read first,
                            // then it is decoded in full with default options.
                            if (chatMessage.getPicPath() != null && !"".equals(chatMessage.getPicPath())) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;

                                BitmapFactory.decodeFile(chatMessage.getPicPath(), options);

                                final BitmapFactory.Options secOptions = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                final Bitmap bitmap = BitmapFactory.decodeFile(chatMessage.getPicPath(), secOptions);
                                // The system gallery is refreshed only after storage permission
                                // was granted, and any failure there is ignored so the picture is
                                // still shown.
                                if (PermissionCheckFragment.permissionGranted) {
                                    try {
                                        AvatarLoader.refreshGallery(chatMessage.getPicPath(), context);
                                    } catch (Exception e) {

                                    }
                                }
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // rotateBitmap applies the orientation derived from the
                                        // file path before scaling, so photos appear upright.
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
                                    // The compressed copy is read from PathUtil.getImageDir() +
                                    // picCompressBase. If that file is missing the decode yields
                                    // null, and the URL fallback below is tried.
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
                                                // The URL is shown directly through Glide while the
                                                // lines below fetch a file copy on this background
                                                // thread.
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
                                        // The fetched file is stored by PathUtil.saveImage under
                                        // the friend's name and message time, and the stored row
                                        // found by MessageLookup.find gets that name as
                                        // picCompressBase. Later binds then decode the local copy
                                        // without the network.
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
                // A tap opens the picture gallery over getImageList() starting at this position.
                // Own pictures with status "1" do not open.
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
                // Same touch-y capture as the text rows; it positions the image menu at the press
                // point.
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
                // The image menu opens only for MESSAGE_TYPE_IMAGE and outside select mode.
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
                // Own picture row. Besides the picture it shows an upload mask and a send status,
                // both set inside the main-thread Runnable once the source is chosen.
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
                // Same three-way source choice as the received picture, with the status and
                // upload-mask handling repeated inside each main-thread Runnable.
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
                                        // The upload mask shows while the content is not yet a URL
                                        // and the status is "1". Example: content "/sdcard/a.jpg"
                                        // with status "1" shows mask and progress; once content is
                                        // an http URL, or the status differs, both are hidden.
                                        if ((!isUrl(chatMessage.getContent())) && chatMessage.getMsgStatus().equals("1")) {
                                            h.uploadMask.setVisibility(View.VISIBLE);
                                            // uploadProgress is null-checked on every use, so
                                            // layouts without a progress view still bind.
                                            if (h.uploadProgress != null) {
                                                h.uploadProgress.setVisibility(View.VISIBLE);
                                            }

                                        } else {
                                            h.uploadMask.setVisibility(View.GONE);
                                            if (h.uploadProgress != null) {
                                                h.uploadProgress.setVisibility(View.GONE);
                                            }
                                        }
                                        // Picture resend goes through sendImageMessage(true,
                                        // message) on the fragment matching isMulti(); the rest
                                        // follows the text status rule.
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
                                            // Same mask rule for the compressed-copy source:
                                            // content not a URL and status "1".
                                            if ((!isUrl(chatMessage.getContent())) && chatMessage.getMsgStatus().equals("1")) {
                                                h.uploadMask.setVisibility(View.VISIBLE);
                                                if (h.uploadProgress != null)
                                                    h.uploadProgress.setVisibility(View.VISIBLE);
                                            } else {
                                                h.uploadMask.setVisibility(View.GONE);
                                                if (h.uploadProgress != null)
                                                    h.uploadProgress.setVisibility(View.GONE);
                                            }
                                            // Same status and resend handling as the local-file
                                            // source.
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
                                                // Same mask rule for the picture read from the image
                                                // directory.
                                                if ((!isUrl(chatMessage.getContent())) && chatMessage.getMsgStatus().equals("1")) {
                                                    h.uploadMask.setVisibility(View.VISIBLE);
                                                    if (h.uploadProgress != null)
                                                        h.uploadProgress.setVisibility(View.VISIBLE);
                                                } else {
                                                    h.uploadMask.setVisibility(View.GONE);
                                                    if (h.uploadProgress != null)
                                                        h.uploadProgress.setVisibility(View.GONE);
                                                }
                                                // Same status rule; a tap on the fail icon again
                                                // resends through sendImageMessage.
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
                                        // The own-picture URL fallback caches the download as
                                        // picCompressBase exactly as the received-picture branch
                                        // does.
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
                                // With no base name at all, the URL picture is displayed and then
                                // cached the same way.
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
                        // Own pictures with status "1" do not open the gallery; any other own
                        // picture, and every received one, does.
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
                // Received voice row. Sender handling matches the other received rows, and the
                // loading flag gates the avatar listeners, the unread dot and the long-press menu.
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
                // While loading is set, no avatar listeners are attached, so the recycled view
                // keeps whichever listeners it had.
                if (!loading) {
                    h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                    h.avatarView.setOnLongClickListener(new MessageLongClickListener(chatMessage));
                }
                // A stored transcription is shown under the bubble; otherwise the transcription
                // view is hidden.
                if (!StringUtils.isEmpty(chatMessage.getVoiceToText())) {
                    h.voiceTextView.setVisibility(View.VISIBLE);
                    h.voiceTextView.setText(chatMessage.getVoiceToText());
                } else {
                    h.voiceTextView.setVisibility(View.GONE);
                }

                // The unread dot shows only when not loading and the message is unread.
                if (loading) {
                    h.unreadView.setVisibility(View.GONE);
                } else if (!chatMessage.isRead()) {
                    h.unreadView.setVisibility(View.VISIBLE);
                    h.unreadView.setImageResource(R.drawable.msg_unread_photo);
                } else {
                    h.unreadView.setVisibility(View.GONE);
                }
                // The bubble width grows with the voice length, as worked through in
                // setVoiceWidth.
                setVoiceWidth(h.durationView, h.voiceLayout, chatMessage);
                // A tap hides the dot, starts or stops playback, marks the message read and saves
                // it. The dot therefore disappears even when the tap stops a different playing
                // voice.
                h.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        h.unreadView.setVisibility(View.GONE);
                        playVoice(h.voiceImage, chatMessage, position);
                        chatMessage.setRead(true);
                        MessageDatabase.getInstance().chatMessageDao().update(chatMessage);
                    }
                });
                // Touch y is captured for the voice menu position, as in the other rows.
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
                // The voice menu is attached only when not loading; its items are worked through
                // in showVoiceMenu.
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
                // When loading and loadingMore are both set and this position equals the last
                // index of getImageList(), the voice icon is kept in thumbView and the message and
                // position go to refreshHandler.
                if (loading && loadingMore && (getImageList().size() - 1) == position) {
                    thumbView = h.voiceImage;
                    Message message = new Message();
                    message.obj = chatMessage;
                    message.arg1 = position;
                    refreshHandler.sendMessage(message);
                }
            } else if (holder instanceof ChatViewVoiceMeHolder) {
                // Own voice row: same as the received one but without name views or unread dot.
                ChatViewVoiceMeHolder h = (ChatViewVoiceMeHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getMeUsername().toLowerCase());
                if (bitmap == null) {
                    AvatarLoader.loadAvatar(chatMessage.getMeUsername(), h.avatarView, imageOptions, context);
                } else {
                    Glide.with(context).load(bitmap).apply(imageOptions).into(h.avatarView);
                }
                // While loading is set, no avatar click is attached.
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
                // A tap plays or stops the voice and marks it read; setting the flag again on an
                // already read message costs one database update.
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
                    // While loading, the icon is a bitmap decoded from the own-voice resource
                    // instead of the running animation.
                    h.voiceImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_me_gif));
                }
            } else if (holder instanceof ChatViewFileReceiverHolder) {
                // Received file row: sender handling as in other received rows, then the file
                // label with its tail kept visible.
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
                int dotIndex = content.indexOf(".");
                // Example: "report_ab.pdf" has its dot at index 9, so fileExtend is ".pdf",
                // fileName is "ab" and the kept tail is "ab.pdf". Without a dot both parts end up
                // empty. A null content throws at indexOf and the outer catch ends the bind.
                String fileExtend = dotIndex >= 0 ? content.substring(dotIndex, content.length()) : "";
                String fileName;
                //防止文件标题没有文件名
                try {
                    // With the dot at index 0 or 1 the substring start goes negative and throws;
                    // the fallback then keeps one character before the dot, or nothing when the
                    // dot is first.
                    fileName = content.substring(content.indexOf(".") - 2, content.indexOf("."));
                } catch (Exception e) {
                    fileName = dotIndex > 0 ? content.substring(dotIndex - 1, dotIndex) : "";
                }
                // Shortens the label to two lines but keeps the computed tail in
                // R.color.day_dark_color, as worked through in setEllipsizedText.
                setEllipsizedText(context, h.fileNameView, 2, content, fileName + fileExtend, R.color.day_dark_color, false);
                h.fileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (holder instanceof ChatViewFileMeHolder) {
                // Own file row: avatar from the user's own username, then the same label
                // shortening as the received row.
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
                // Same tail computation as the received file row: extension from the first dot and
                // up to two characters before it.
                int dotIndex = content.indexOf(".");
                String fileExtend = dotIndex >= 0 ? content.substring(dotIndex, content.length()) : "";
                String fileName;
                try {
                    fileName = content.substring(content.indexOf(".") - 2, content.indexOf("."));
                } catch (Exception e) {
                    fileName = dotIndex > 0 ? content.substring(dotIndex - 1, dotIndex) : "";
                }
                // The full content was set above; this call replaces it with the shortened version
                // after layout.
                setEllipsizedText(context, h.fileNameView, 2, content, fileName + fileExtend, R.color.day_dark_color, false);
            }  else if (holder instanceof ChatViewNoticeReceiverHolder) {
                // Group notice row. JSON content carries one notice per language; plain content is
                // already the comma list setMultiNotice expects.
                ChatViewNoticeReceiverHolder h = (ChatViewNoticeReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                if (chatMessage.getContent().startsWith("{")) {
                    LanguageTypeBean bean = JSON.parseObject(chatMessage.getContent(), LanguageTypeBean.class);
                    // "English" reads enName, "TraditionalChinese" reads empName, and every other
                    // language value, including "SimplifiedChinese", reads chineseName.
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
                // The own-side notice row follows the same language choice as the received one.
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
                // Revoked-message row. For the user's own message it offers re-edit for five
                // minutes after the send time, but only when the revoked message was text.
                ChatViewBackReceiverHolder h = (ChatViewBackReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                if (chatMessage.isMeSend()){
                    h.noticeView.setText(context.getResources().getString(R.string.others_14));
                    long currentTimeMillis = System.currentTimeMillis();
                    long sendTimeMillis = MessageTimeUtil.toMillis(chatMessage.getDatetime(),"yyyy-MM-dd HH:mm:ss.SSS");
                    // Past five minutes (300000 ms) the re-edit label is cleared and its click
                    // removed.
                    if (currentTimeMillis-sendTimeMillis>1000*60*5){
                        h.reEditView.setText("");
                        h.reEditView.setOnClickListener(null);
                    } else if (chatMessage.getPrimitiveType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                        h.reEditView.setText(context.getResources().getString(R.string.others_15));
                        h.reEditView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Re-edit sends the revoked text again through sendText, which
                                // routes to the owning fragment type.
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
                        // The refresh is scheduled 100 ms after the five-minute mark. Example:
                        // sent 60 s ago gives 300000 - 60000 + 100 = 240100 ms. The rebind it
                        // triggers then lands in the expired branch and clears the label.
                        long delay = 1000*60*5+sendTimeMillis-currentTimeMillis+100;
                        // Any refresh still pending for this view is cancelled first, so a
                        // recycled row keeps at most one timer task.
                        scheduleReEditRefresh(h.reEditView, task, delay);
                    } else {
                        h.reEditView.setText("");
                        h.reEditView.setOnClickListener(null);
                    }
                }else {
                    // For another member's revoke, the second moreMsg field is quoted in the
                    // notice when moreMsg has more than two fields; otherwise the notice keeps its
                    // old text.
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
                        long delay = 1000*60*5+sendTimeMillis-currentTimeMillis+100;
                        scheduleReEditRefresh(h.reEditView, task, delay);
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
                // Received web share row. The content is a ShareWebBean JSON with title,
                // description, icon, link and source app.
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
                    // The source line is chosen in order: share account "xxt001" shows this app's
                    // name and logo, the fixed app name literal shows the iportal entry, any other
                    // app name shows that name and its icon, and no app name falls back to the
                    // iportal entry.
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
                            // Only when both the share account and the chat partner are "xxt001"
                            // is the link extended with the user's encrypted account. Any other
                            // share opens urlWeb unchanged.
                            if (!TextUtils.isEmpty(bean.getShareAccount()) && TextUtils.equals(bean.getShareAccount(), "xxt001")
                                    && TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                                // The account is uppercased, encrypted by CryptoUtil, URL-encoded
                                // with the one-argument URLEncoder.encode, which uses the platform
                                // default charset, and appended to urlWeb.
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
                    // Long press opens the forward menu only for MESSAGE_TYPE_FORWARD_WEB messages
                    // outside select mode.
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
                // Own web share row. It differs from the received row by testing appName, not
                // shareAccount, against "xxt001", both for the source line and for the encrypted
                // link.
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
                            // Here appName "xxt001" alone decides whether the encrypted account is
                            // appended; the chat partner is not checked.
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
                // Received emotion row. The quote is drawn inline with the same rules as
                // bindQuote, and the bubble background is made fully transparent.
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
                        // Quote type "0" shows highlighted "name:body" and opens QuoteDialog with
                        // the body on tap.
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
                            // Type "15" trims the body at its first "-" when it ends with one of
                            // the two suffixes and re-adds "]", the same as in bindQuote.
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
                        // The menu opens only for MESSAGE_TYPE_EMOTION messages outside select
                        // mode.
                        if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_EMOTION.value()) {
                            boolean me = chatMessage.isMeSend();
                            if (selectMode == false) showMessageMenu(me, v, loc, chatMessage, touchY[0], position);
                        }
                        return true;
                    }
                });
                // An alpha of 0 makes the bubble drawable invisible while the view keeps its
                // padding and size.
                Drawable background = h.bubbleView.getBackground();
                background.setAlpha(0);
                h.bubbleView.setBackground(background);
                h.contentView.setText(MessageTextHighlighter.highlight(context, chatMessage.getContent(), fragment));
                h.contentView.setLinkTextColor(context.getResources().getColor(R.color.textview_link_color));
                // Emotion rows use the platform LinkMovementMethod rather than
                // ClickableLinkMethod.
                h.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (holder instanceof ChatViewEmotionMeHolder) {
                // Own emotion row: avatar from the user's own username, then the same quote, menu
                // and transparent bubble as the received row.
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
                // Call-state notice parsed from GroupVideoBean. With empty content nothing is set,
                // and the view keeps the recycled row's state.
                ChatViewCallStateReceiverHolder h = (ChatViewCallStateReceiverHolder) holder;
                setTimeLabel(h.msgTimeView, chatMessage, lastMessage);
                if (!TextUtils.isEmpty(chatMessage.getContent())) {
                    final GroupVideoBean bean = JSON.parseObject(chatMessage.getContent(), GroupVideoBean.class);
                    // Call types "3" and "4" name the first entry of friendsList as the caller of
                    // a voice or video call, "5" and "6" say the call ended, and any other type
                    // hides the notice. An empty friendsList throws at get(0), which the outer
                    // catch absorbs.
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
                // The own-side call notice follows exactly the same type rules.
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
                // Received call-record row: the summary text is built from the JSON keys
                // MeCallType or FriendCallType, CallTime and the two emoji keys.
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
                            // Example: MeCallType "4", CallTime "01:23" gives the MeAppEmoji
                            // value, a space, "通话时间", a space and "01:23". StringBuffer appends
                            // the text "null" for a missing key.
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
                            // For the other side's record the outcome comes first and
                            // FriendAppEmoji is appended last. Types "1" and "3" produce the same
                            // text.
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
                // Own call-record row: same text building as the received branch, read from the
                // shared buffer.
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
                // Merged-forward row from the other side: up to four messages are previewed, and a
                // tap opens the full list.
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
                // The check is on jsonMsg, so moreValueBean is non-null here unless parsing
                // yielded null. An empty or missing list leaves the previous preview in place.
                if (!TextUtils.isEmpty(chatMessage.getJsonMsg())) {
                    List<MoreChatMessage> list = moreValueBean.getJsonList();
                    List<MoreChatMessage> msgList = new ArrayList<>();
                    if (list != null && list.size() > 0) {
                        // Example: a list of six messages previews only items 0 to 3; a list of
                        // four or fewer is shown whole.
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
                        // The title comes from the first message's merged title.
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
                            // The reduced menu with forward and delete or revoke opens only for
                            // MESSAGE_TYPE_MORE outside select mode.
                            if (selectMode == false) showSimpleMessageMenu(me, v, loc, chatMessage, touchY[0], position);
                        }
                        return true;
                    }
                });
                // Copied into a final local so the click listener can read it after the bind
                // returns.
                final MoreValueBean moreBean = moreValueBean;
                h.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The details screen gets the title and room id of the first entry plus
                        // the full list. The cast to ArrayList requires that runtime type, and
                        // with an empty list the bundle stays empty.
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
                // Own merged-forward row: same preview and click handling as the received one.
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
                // Service tip type "0": a plain text bubble with the text menu. A friend other
                // than "xxt001" gets no avatar image here.
                ChatViewServiceTips01ReceiverHolder h = (ChatViewServiceTips01ReceiverHolder) holder;
                setTimeLabel(h.timeView, chatMessage, lastMessage);
                bindSelectBox(h.checkBox, chatMessage);
                if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(h.avatarView);
                }
                h.avatarView.setOnClickListener(new ChatMessageClickListener(chatMessage));
                final ServiceTipsBean bean = JSON.parseObject(chatMessage.getContent(), ServiceTipsBean.class);
                // The content must parse to a ServiceTipsBean whose type is "0"; otherwise only
                // the time, box and avatar are bound.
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
                    // The text shown is the content field inside the JSON, not the raw message
                    // content.
                    h.contentView.setText(MessageTextHighlighter.highlight(context, bean.getContent(), fragment));
                    h.contentView.setLinkTextColor(context.getResources().getColor(R.color.textview_link_color));
                    h.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else if (holder instanceof ChatViewServiceTips02ReceiverHolder) {
                // Service tip type "1": title, optional subtitle and an item list; both extra text
                // lines stay hidden.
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
                // Service tip type "2": like type "1" but txt1 and txt2 are shown when present.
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
                // Service tip type "3": title, subtitle and list, plus a bottom button whose text
                // comes from buttomTxt.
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
                // The bottom button is shown or hidden for any parsed bean, even one whose type is
                // not "3".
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
                        // The bottom button starts an update check with the second constructor
                        // argument set to true and an empty string for check.
                        CheckUpdateTask task = new CheckUpdateTask(context, true);
                        task.check("");
                    }
                });
            } else if (holder instanceof ChatViewComplaintReceiverHolder) {
                // Complaint rows show a fixed resource text regardless of the message content.
                ChatViewComplaintReceiverHolder h = (ChatViewComplaintReceiverHolder) holder;
                setTimeLabel(h.msgTimeView, chatMessage, lastMessage);
                h.noticeView.setText(context.getResources().getString(R.string.complaint_content));
            } else if (holder instanceof ChatViewComplaintMeHolder) {
                ChatViewComplaintMeHolder h = (ChatViewComplaintMeHolder) holder;
                setTimeLabel(h.msgTimeView, chatMessage, lastMessage);
                h.noticeView.setText(context.getResources().getString(R.string.complaint_content));
            }
            // Runs only when the branch above finished without throwing.
            faceHelper.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Parent view that FunctionTipView menus are attached to.
     */
    private ViewGroup rootView;
    /**
     * Doubles as the speaker flag: true means speaker output. It is flipped by the voice menu and
     * passed to onVoiceStart when playback begins.
     */
    private boolean autoScroll = true;
    /**
     * Receives onVoiceStart and onVoiceEnd. It must be set through setFaceCallback before any
     * voice plays, because it is used without a null check.
     */
    private BaseMsgFragment.FragmentCallback fragmentCallback;
    /**
     * Position of the row whose voice is playing; -1 before the first playback. playVoice and
     * setPaused redraw that row when stopping.
     */
    private int playingPosition = -1;
    private CallFriends callFriends;
    /**
     * Created on the first re-edit refresh and shared by all rows afterwards.
     */
    private Timer reEditTimer;

    /**
     * Schedules the re-edit refresh of a row on one shared timer, replacing any refresh still
     * pending for the same view.
     */
    private void scheduleReEditRefresh(TextView view, TimerTask task, long delay) {
        // The pending task is kept in the view's tag, so a rebind of the same view cancels the old
        // task before storing the new one.
        Object pending = view.getTag();
        if (pending instanceof TimerTask) {
            ((TimerTask) pending).cancel();
        }
        view.setTag(task);
        if (reEditTimer == null) {
            // Timer(true) runs on a daemon thread, so a pending refresh does not keep the process
            // alive.
            reEditTimer = new Timer(true);
        }
        reEditTimer.schedule(task, delay);
    }

    /**
     * 发消息
     * @param message message
     */
    private void sendText(String message) {
        // A fragment of neither type ignores the request.
        if (fragment instanceof ChatFragment) {
            ((ChatFragment) fragment).sendText(message);
        } else if (fragment instanceof MultiChatFragment) {
            ((MultiChatFragment) fragment).sendText(message);
        }
    }

    /**
     * 插入@
     * @param nickName nickName
     */
    private void insertMention(String nickName) {
        // Example: "Ann" becomes "@Ann " with a trailing space.
        callFriends.insertText("@" + nickName + " ");
    }

    /**
     * 声音消息的播放
     * @param content imageView
     * @param message message
     * @param position position
     */
    private void playVoice(final ImageView content, final ChatMessage message, final int position) {
        // A tap while anything is playing only stops; it does not start the tapped voice. The
        // playing row gets a payload change so its icon resets.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            notifyItemChanged(playingPosition, content);
            stopPlaying();
        } else {
            // Recorded before playback so a later stop knows which row to redraw.
            playingPosition = position;

            if (message.isMeSend()) {
                // The animated resource is loaded through Glide so it plays while the voice does.
                Glide.with(context).load(R.drawable.voice_me_gif).into(content);
            } else {
                Glide.with(context).load(R.drawable.voice_other_gif).into(content);
            }

            // Any previous player is released before the new one is created.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // On completion the icon becomes a bitmap decoded from the same resource.
                    // onVoiceEnd is called only for the user's own messages.
                    if (message.isMeSend()) {
                        fragmentCallback.onVoiceEnd();
                        content.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_me_gif));
                    } else {
                        content.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_other_gif));
                    }
                }
            });

            try {
                mediaPlayer.reset();
                // The message content is the voice file path or URL. prepareAsync returns at once,
                // and onPrepared starts playback later.
                mediaPlayer.setDataSource(message.getContent());
                mediaPlayer.prepareAsync();
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        LogUtil.debug("setOnPreparedListener", "Prepared----完成");
                        // The speaker flag goes to the callback just before playback starts.
                        fragmentCallback.onVoiceStart(autoScroll);
                        mp.start();
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止播放声音
     */
    public void stopPlaying() {
        // Safe to call when nothing plays. onVoiceEnd runs before stop, and the player is nulled
        // so playVoice creates a fresh one next time.
        if (mediaPlayer != null) {
            fragmentCallback.onVoiceEnd();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 展示弹窗
     *
     * @param flag         撤回或删除
     * @param msgTxtUser   msgTxtUser
     * @param location     location
     * @param message      message
     * @param negativeY    negativeY
     * @param position     position
     * @param render       render
     * @param traslateList traslateList
     */
    private void showPopupMenu(final boolean flag, final View msgTxtUser, int[] location, final ChatMessage message, final int negativeY, final int position, final RelativeLayout render, final ListViewForScrollView traslateList) {
        // Menu for text messages. Its entries are in a fixed order that onItemClick relies on: 0
        // copy, 1 forward, 2 delete or revoke, 3 translate, 4 quote, 5 multi-select.
        float x = location[0];
        float y = location[1];

        String str = context.getResources().getString(R.string.delete);
        Bitmap deleteBm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message);

        // flag is isMeSend(). Only own messages younger than two minutes (120000 ms) get revoke in
        // slot 2; all others get delete.
        if (flag) {
            long currentTime = System.currentTimeMillis();
            long setTime = MessageTimeUtil.toMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            if ((currentTime - setTime) > 120000) {  //如果消息超过两分钟
                str = context.getResources().getString(R.string.delete);
            } else {
                deleteBm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.msg_back);
                str = context.getResources().getString(R.string.msg_back);
            }
        }

        List<TipMenuItem> tipMenuItems = new ArrayList<>();
        tipMenuItems.add(new TipMenuItem(context.getResources().getString(R.string.copy),
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_copy_message), context));
        tipMenuItems.add(new TipMenuItem("转发",
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.forward_icon), context));
        tipMenuItems.add(new TipMenuItem(str, deleteBm, context));
        tipMenuItems.add(new TipMenuItem(context.getResources().getString(R.string.translate),
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_translate_mesage), context));
        tipMenuItems.add(new TipMenuItem("引用",
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.chat_quote), context));
        tipMenuItems.add(new TipMenuItem("多选",
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_multi_select_icon), context));
        // The menu is anchored horizontally at the middle of the pressed view and vertically at
        // the press point.
        FunctionTipView.Builder windowsTip = new FunctionTipView.Builder(context, rootView, (int) (x + msgTxtUser.getWidth() / 2), (int) (y + negativeY));
        windowsTip.setItems(tipMenuItems).setListener(new FunctionTipView.OnTipItemClickListener() {
            @Override
            public void onItemClick(String content, int pos) {
                if (pos == 0) {
                    // Copy puts the raw message content on the clipboard, without highlighting.
                    ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(message.getContent());

                } else if (pos == 2) {
                    // The entry is told apart by its label, so revoke and delete must keep
                    // different resource texts.
                    if (content.equals(context.getResources().getString(R.string.msg_back))) {

                        // 撤回消息操作
                        long currentTime = System.currentTimeMillis();
                        long setTime = MessageTimeUtil.toMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");

                        // The age is checked again at tap time. A menu left open past two minutes
                        // shows MessageDialog instead of revoking.
                        if ((currentTime - setTime) > 120000) {  //如果消息超过两分钟

                            MessageDialog dialog = new MessageDialog(context);

                            dialog.setCallback(new MessageDialog.DialogCallback() {
                                @Override
                                public void onConfirm() {
                                }

                            });
                            dialog.show();

                        } else {
                            // The message type is set to 9 before the fragment sends the revoke.
                            message.setMessageType(9);
                            if (message.isMulti()) {
                                ((MultiChatFragment) fragment).sendMessage(message.getContent(), true, message);
                            } else {
                                ((ChatFragment) fragment).sendMessage(message.getContent(), true, message);
                            }
                            // Only the last row, when it is not also the first, updates the
                            // conversation summary record, which is then posted on EventBus. The
                            // end of the list is treated as the latest message.
                            if (position == getMessages().size() - 1 && position != 0) {
                                ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);

                                chatRecord.setmMessageType(message.getMessageType());
                                MessageDatabase.getInstance().getDao().update(chatRecord);
                                EventBus.getDefault().post(chatRecord);
                            }
                        }

                    } else if (content.equals(context.getResources().getString(R.string.delete))) {
                        // Deleting the last row moves the summary to the previous message.
                        // Example: size 6, position 5, so the record takes type, content, sender
                        // nickname and send state from position 4.
                        if (position == getMessages().size() - 1 && position != 0) {
                            ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                            chatRecord.setLastMessage(((ChatMessage) getMessages().get(position - 1)).getMessageType(), ((ChatMessage) getMessages().get(position - 1)).getContent());
                            if (((ChatMessage) getMessages().get(position - 1)).isMulti()) {
                                String[] data = ((ChatMessage) getMessages().get(position - 1)).getMoreMsg().split(",");
                                chatRecord.setFriendNickname(data.length > 2 ? data[1] : "");
                            }
                            chatRecord.setmMessageType(((ChatMessage) getMessages().get(position - 1)).getMessageType());
                            chatRecord.setSendOk(((ChatMessage) getMessages().get(position - 1)).isSendOk());
                            MessageDatabase.getInstance().getDao().update(chatRecord);
                            MessageDatabase.getInstance().getDao().delete(message);
                            getMessages().remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, getMessages().size() - position);

                            EventBus.getDefault().post(chatRecord);
                        } else if (getMessages().size() == 1 && position == 0) { //只有一条消息
                            ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryOne(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                            chatRecord.setLastMessage(message.getMessageType(), "");
                            chatRecord.setSendOk(true);
                            MessageDatabase.getInstance().getDao().update(chatRecord);
                            MessageDatabase.getInstance().getDao().delete(message);
                            getMessages().remove(position);
                            notifyItemRemoved(position);
                            // The range refresh rebinds the rows after the removed one, whose
                            // listeners captured their old positions. Example: removing position 2
                            // of 6 leaves 5 and rebinds positions 2 to 4.
                            notifyItemRangeChanged(position, getMessages().size() - position);
                            EventBus.getDefault().post(chatRecord);

                        } else {
                            MessageDatabase.getInstance().getDao().delete(message);
                            getMessages().remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, getMessages().size() - position);
                        }
                    }
                } else if (pos == 3) {
                    // The translation runs on a new thread and only when NetworkUtil reports a
                    // connection.
                    final TranslateClient client = new TranslateClient("YOUR_APP_ID", "YOUR_SECRET_KEY");
                    if (NetworkUtil.isNetworkAvailable()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Locale locale = LocaleUtil.getLocale(PreferenceUtil.getInstance("setting").getString("user_language"));
                                locale.getDisplayLanguage();
                                String language = locale.getLanguage();
                                // The target language is the language code of the saved
                                // "user_language" setting, except that a "zh_TW" locale maps to
                                // "cht".
                                String la = locale.toString().equals("zh_TW") ? "cht" : language;
                                final String resultStr = client.translate(message.getContent(), "auto", la);
                                // The result is stored and saved even when null, so the
                                // translation panel is bound again on the next full bind.
                                message.setTransResult(resultStr);
                                MessageDatabase.getInstance().getDao().update(message);
                                if (resultStr != null) {

                                    final List translate = JSON.parseObject(resultStr, TransResult.class).getTrans_result();

                                    if (translate != null && translate.size() > 0) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                render.setVisibility(View.VISIBLE);

                                                chatItemMenu = new ChatItemMenu(translate, context, flag);
                                                traslateList.setAdapter(chatItemMenu);

                                            }
                                        });
                                    }
                                } else {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "翻译失败！", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            }
                        }).start();
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "网络不可用", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } else if (pos == 4) {
                    if (message.isMulti()) {
                        ((MultiChatFragment) fragment).quoteMessage(message);
                    } else {
                        ((ChatFragment) fragment).quoteMessage(message);
                    }
                } else if (pos == 1) {

                    // Forward passes the whole message list and this position; the Serializable
                    // cast requires the list object to implement Serializable.
                    ForwardImageFragment forwardImageFragment = new ForwardImageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Photos", (Serializable) getMessages());
                    bundle.putInt("Position", position);
                    forwardImageFragment.setArguments(bundle);
                    fragment.getFragmentHost().addFragment(forwardImageFragment);

                } else if (pos == 5) {
                    // Enters select mode for every row and posts "selectMore" on EventBus.
                    selectMode = true;
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new MessageEvent("selectMore"));
                }
            }

            @Override
            public void onDismiss() {
            }
        }).show();
    }

    /**
     * Menu for pictures and emotions. isRevoke is isMeSend(), and the two-minute window works as
     * in showPopupMenu. Its entries are forward, delete or revoke, quote and multi-select.
     */
    private void showMessageMenu(boolean isRevoke, View anchorView, int[] location, ChatMessage message, int topMenu, int position) {
        float x = location[0];
        float y = location[1];
        String deleteContent = context.getResources().getString(R.string.delete);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message);

        if (isRevoke) {
            long nowTime = System.currentTimeMillis();
            long msgTime = MessageTimeUtil.parse(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            long time = nowTime - msgTime;
            if (time > 120 * 1000) {
                deleteContent = context.getResources().getString(R.string.delete);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.msg_back);
                deleteContent = context.getResources().getString(R.string.msg_back);
            }
        }

        List<TipMenuItem> itemList = new ArrayList<>();
        // Debug and test builds always offer forward and multi-select. Release builds drop both
        // for image messages, leaving only delete or revoke and quote.
        if (DebugFlags.DEBUG || DebugFlags.TEST_DEBUG) {
            itemList.add(new TipMenuItem("转发", BitmapFactory.decodeResource(context.getResources(), R.mipmap.forward_icon), context));
        } else {
            if (message.getMessageType() != MessageType.MESSAGE_TYPE_IMAGE.value()) {
                itemList.add(new TipMenuItem("转发", BitmapFactory.decodeResource(context.getResources(), R.mipmap.forward_icon), context));
            }
        }

        itemList.add(new TipMenuItem(deleteContent, bitmap, context));
        itemList.add(new TipMenuItem("引用", BitmapFactory.decodeResource(context.getResources(), R.mipmap.chat_quote), context));
        if (DebugFlags.DEBUG || DebugFlags.TEST_DEBUG) {
            itemList.add(new TipMenuItem("多选", BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_multi_select_icon), context));
        } else {
            if (message.getMessageType() != MessageType.MESSAGE_TYPE_IMAGE.value()) {
                itemList.add(new TipMenuItem("多选", BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_multi_select_icon), context));
            }
        }
        new FunctionTipView.Builder(
                context, rootView,
                (int) (x + anchorView.getWidth() / 2),
                (int) (y + topMenu)).setItems(itemList)
                .setOnItemClickListener(new FunctionTipView.OnTipItemClickListener() {
                    @Override
                    public void onItemClick(String title, int index) {
                        // Release builds leave out the forward entry for image messages, so the
                        // index is moved back onto the order the checks below expect.
                        if (!(DebugFlags.DEBUG || DebugFlags.TEST_DEBUG) && message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                            index++;
                        }

                        // Example: a release image menu has [delete, quote]. Tapping delete gives
                        // index 0, shifted to 1 and handled as delete; quote gives 1, shifted to
                        // 2. The index 3 case is never reached for such menus.
                        if (index == 1) {
                            if (title.equals(context.getResources().getString(R.string.msg_back))) {
                                long nowTime = System.currentTimeMillis();
                                long msgTime = MessageTimeUtil.parse(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
                                long time = nowTime - msgTime;
                                if (time > 120 * 1000) {
                                    MessageDialog dialog = new MessageDialog(context);
                                    dialog.setCallback(new MessageDialog.DialogCallback() {
                                        @Override
                                        public void onConfirm() {

                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // Same revoke step as the text menu, but it goes through the
                                    // fragment's revokeMessage.
                                    message.setMessageType(9);
                                    if(message.isMulti()){
                                        ((MultiChatFragment)fragment).revokeMessage(message);
                                    }else {
                                        ((ChatFragment) fragment).revokeMessage(message);
                                    }

                                        // The summary record changes only when the revoked row is
                                        // the last and not the first.
                                        if (position == getMessages().size() - 1 && position != 0) {
                                            ChatRecord chatRecord = MessageDatabase.getInstance().getDao().query(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                            chatRecord.setmMessageType(message.getMessageType());
                                            MessageDatabase.getInstance().getDao().update(chatRecord);
                                            EventBus.getDefault().post(chatRecord);
                                        }
                                }
                            } else if (title.equals(context.getResources().getString(R.string.delete))) {
                                //删除当前消息
                                getMessages();
                                // The three delete cases are the same as in showPopupMenu: last
                                // row, only row, and any other row.
                                if (position == getMessages().size() - 1 && position != 0) {
                                    //当最后一条消息被删除时，对友人聊天列表显示做调整
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().query(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(((ChatMessage) getMessages().get(position - 1)).getMessageType(), ((ChatMessage) getMessages().get(position - 1)).getContent());
                                    if(((ChatMessage) getMessages().get(position - 1)).isMulti()){
                                        String[] mulliString = ((ChatMessage) getMessages().get(position - 1)).getMoreMsg().split(",");
                                        chatRecord.setFriendNickname(mulliString.length > 2 ? mulliString[1] : "");
                                    }
                                    chatRecord.setmMessageType(((ChatMessage) getMessages().get(position - 1)).getMessageType());
                                    chatRecord.setSendOk(((ChatMessage) getMessages().get(position - 1)).isSendOk());
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    //先移除消息
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    //刷新显示
                                    getMessages().remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getMessages().size() - position);
                                    EventBus.getDefault().post(chatRecord);
                                } else if (getMessages().size() == 1 && position == 0) {
                                    //当最后一条消息被删除时，对友人聊天列表显示做调整
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().query(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(message.getMessageType(), "");
                                    chatRecord.setSendOk(true);
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    //先移除消息
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    //刷新显示
                                    getMessages().remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getMessages().size() - position);
                                    EventBus.getDefault().post(chatRecord);
                                } else {
                                    //先移除消息
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    //刷新显示
                                    getMessages().remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getMessages().size() - position);

                                }

                            }
                        } else if (index == 0) {
                            //设置转发
                            ForwardImageFragment forwardImageFragment = new ForwardImageFragment();
                            Bundle mbundle = new Bundle();
                            mbundle.putSerializable("Photos", (Serializable) getMessages());
                            mbundle.putInt("Position", position);
                            forwardImageFragment.setArguments(mbundle);
                            fragment.getFragmentHelper().addFragment(forwardImageFragment);
                        } else if(index == 2){
                            //引用
                            if(message.isMulti()){
                                ((MultiChatFragment)fragment).quoteMessage(message);
                            }else {
                                ((ChatFragment) fragment).quoteMessage(message);
                            }
                        } else if(index==3){
                            //多选
                            ChatAdapterTest.this.selectMode = true;
                            ChatAdapterTest.this.notifyDataSetChanged();
                            MessageEvent messageEvent =  new MessageEvent("selectMore");
                            EventBus.getDefault().post(messageEvent);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                })
                .build();
    }

    /**
     * Menu for voice messages. Its entries are 0 speaker toggle, 1 speech to text, 2 delete or
     * revoke, 3 multi-select.
     */
    private void showVoiceMenu(boolean isRevoke, View anchorView, int[] location, ChatMessage message, int topMenu, int position, TextView textView, ImageView voiceImage) {
        float x = location[0];
        float y = location[1];
        String deleteContent = context.getResources().getString(R.string.delete);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message);
        if (isRevoke) {
            long nowTime = System.currentTimeMillis();
            long msgTime = MessageTimeUtil.parse(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            long time = nowTime - msgTime;
            if (time > 120 * 1000) {
                deleteContent = context.getResources().getString(R.string.delete);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.msg_back);
                deleteContent = context.getResources().getString(R.string.msg_back);
            }
        }
        String speakerText;
        int speakerImage;
        // Example: autoScroll is true at start, so the entry offers chat_turn_off_speaker with the
        // ear icon; choosing it routes later playback to the earpiece.
        if (!autoScroll) {

            speakerText = context.getResources().getString(R.string.chat_turn_on_speaker);
            speakerImage = R.mipmap.loud_icon;
        } else {
            speakerText = context.getResources().getString(R.string.chat_turn_off_speaker);
            speakerImage = R.mipmap.ear_icon;
        }

        new FunctionTipView.Builder(
                context, rootView,
                (int) (x + anchorView.getWidth() / 2),
                (int) (y + topMenu))
                .addItem(new TipMenuItem(speakerText, BitmapFactory.decodeResource(context.getResources(), speakerImage), context))
                .addItem(new TipMenuItem(context.getResources().getString(R.string.voicetotext), BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_voice_totext), context))//转文字
                .addItem(new TipMenuItem(deleteContent, bitmap, context))
                .addItem(new TipMenuItem("多选", BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_multi_select_icon), context))
                .setOnItemClickListener(new FunctionTipView.OnTipItemClickListener() {
                    @Override
                    public void onItemClick(String title, int index) {
                        // Revoke and delete follow the same rules as the other menus, with revoke
                        // sent through sendRevokeMessage(true, message).
                        if (index == 2) {
                            if (title.equals(context.getResources().getString(R.string.msg_back))) {
                                long nowTime = System.currentTimeMillis();
                                long msgTime = MessageTimeUtil.parse(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
                                long time = nowTime - msgTime;
                                if (time > 120 * 1000) {
                                    MessageDialog dialog = new MessageDialog(context);
                                    dialog.setCallback(new MessageDialog.DialogCallback() {
                                        @Override
                                        public void onConfirm() {

                                        }
                                    });
                                    dialog.show();
                                } else {
                                    message.setMessageType(9);
                                    if(message.isMulti()){
                                        ((MultiChatFragment)fragment).sendRevokeMessage(true,message);
                                    }else {
                                        ((ChatFragment) fragment).sendRevokeMessage(true, message);
                                    }
                                    if (position == getMessages().size() - 1 && position != 0) {
                                        ChatRecord chatRecord = MessageDatabase.getInstance().getDao().query(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                        chatRecord.setmMessageType(message.getMessageType());
                                        MessageDatabase.getInstance().getDao().update(chatRecord);
                                        EventBus.getDefault().post(chatRecord);
                                    }
                                }
                            } else if (title.equals(context.getResources().getString(R.string.delete))) {
                                getMessages();

                                if (position == getMessages().size() - 1 && position != 0) {
                                    //当最后一条消息被删除时，对友人聊天列表显示做调整
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().query(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(((ChatMessage) getMessages().get(position - 1)).getMessageType(), ((ChatMessage) getMessages().get(position - 1)).getContent());

                                    if(((ChatMessage) getMessages().get(position - 1)).isMulti()){
                                        String[] mulliString = ((ChatMessage) getMessages().get(position - 1)).getMoreMsg().split(",");
                                        chatRecord.setFriendNickname(mulliString.length > 2 ? mulliString[1] : "");
                                    }
                                    chatRecord.setmMessageType(((ChatMessage) getMessages().get(position - 1)).getMessageType());
                                    chatRecord.setSendOk(((ChatMessage) getMessages().get(position - 1)).isSendOk());
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    //先移除消息
                                    MessageDatabase.getInstance().getDao().delete(message);

                                    getMessages().remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getMessages().size() - position);
                                    EventBus.getDefault().post(chatRecord);
                                } else if (getMessages().size() == 1 && position == 0) {
                                    //当最后一条消息被删除时，对友人聊天列表显示做调整
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().query(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(message.getMessageType(), "");
                                    chatRecord.setSendOk(true);
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    //先移除消息
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    //刷新显示
                                    getMessages().remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getMessages().size() - position);
                                    EventBus.getDefault().post(chatRecord);
                                } else {
                                    //先移除消息
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    //刷新显示
                                    getMessages().remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getMessages().size() - position);

                                }

                            }
                        } else if (index == 1) {
                            // The transcription view shows placeholder text at once and receives
                            // the result later.
                            if (NetworkUtil.isNetworkAvailable()) {
                                textView.setVisibility(View.VISIBLE);
                                textView.setText("正在转换...");
                                String path = message.getContent();
                                new VoiceToTextTask(path,context) {
                                    @Override
                                    public void onResult(String result) {

                                        // An empty result hides the view again and shows the
                                        // failure toast on the main thread.
                                        if(StringUtils.isEmpty(result)){
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                textView.setVisibility(View.GONE);
                                                Toast.makeText(context,context.getResources().getString(R.string.failed_to_convert_text),Toast.LENGTH_LONG).show();
                                            }
                                        });

                                        return;
                                    }
                                    // A success is saved on the message so the next bind shows it
                                    // without converting again.
                                    message.setVoiceToText(result);
                                    MessageDatabase.getInstance().getDao().save(message);
                                    textView.setText(result);

                                    }

                                };

                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "网络不可用", Toast.LENGTH_LONG).show();
                                    }
                                });

                            }

                        } else if (index == 0) {
                            // The current playback stops, the speaker flag flips, the audio route
                            // changes, and the same voice plays again on the new route and is
                            // marked read.
                            stopPlaying();
                            autoScroll = !autoScroll;
                            setSpeakerOn(autoScroll);
                            playVoice(voiceImage, message, position);
                            message.setRead(true);
                            MessageDatabase.getInstance().getDao().update(message);

                        } else if (index == 3) {
                            //多选
                            ChatAdapterTest.this.selectMode = true;
                            ChatAdapterTest.this.notifyDataSetChanged();
                            MessageEvent messageEvent =  new MessageEvent("selectMore");
                            EventBus.getDefault().post(messageEvent);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                })
                .build();
    }
    /**
     * Fetched from the context on the first setSpeakerOn call and kept afterwards.
     */
    private AudioManager audioManager;

    /**
     * Menu for shared web links: 0 forward, 1 delete or revoke, 2 quote, 3 multi-select. index is
     * the row position; revoke goes through recallMessage.
     */
    private void showMessageMenu2(final boolean isRemove, final View view, final int[] location, final ChatMessage message, int sy, final int index) {
        final float x = location[0];
        final float y = location[1];
        String reBack = context.getResources().getString(R.string.delete);
        Bitmap reBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message);
        if (isRemove) {
            long interval = System.currentTimeMillis() - MessageTimeUtil.parseMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            if (interval > 2 * 60 * 1000) {
                reBack = context.getResources().getString(R.string.delete);
            } else {
                reBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.msg_back);
                reBack = context.getResources().getString(R.string.msg_back);
            }
        }
        // Same placement as the other menus: the middle of the view horizontally and the press
        // point vertically.
        new FunctionTipView.Builder(context, rootView, (int) (x + view.getWidth() / 2), (int) (y + sy))
                .addItem(new TipMenuItem("转发", BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.forward_icon), context))
                .addItem(new TipMenuItem(reBack, reBackBitmap, context))
                .addItem(new TipMenuItem("引用", BitmapFactory.decodeResource(context.getResources(), R.mipmap.chat_quote), context))
                .addItem(new TipMenuItem("多选", BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_multi_select_icon), context))
                .setOnItemClickListener(new FunctionTipView.OnTipItemClickListener() {

                    @Override
                    public void onItemClick(String result, int pos) {
                        if (pos == 1) {
                            if (result.equals(context.getResources().getString(R.string.msg_back))) {
                                long interval = System.currentTimeMillis() - MessageTimeUtil.parseMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
                                if (interval > 2 * 60 * 1000) {
                                    MessageDialog messageDialog = new MessageDialog(context);
                                    messageDialog.setCallback(new MessageDialog.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                        }
                                    });
                                    messageDialog.show();
                                } else {
                                    message.setMessageType(9);
                                    if (message.isMulti()) {
                                        ((MultiChatFragment) fragment).recallMessage(message);
                                    } else {
                                        ((ChatFragment) fragment).recallMessage(message);
                                    }
                                    // The summary record is updated only when the revoked row is
                                    // the last and not the first.
                                    if (index == getDataList().size() - 1 && index != 0) {
                                        ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                        chatRecord.setmMessageType(message.getMessageType());
                                        MessageDatabase.getInstance().getDao().update(chatRecord);
                                        EventBus.getDefault().post(chatRecord);
                                    }
                                }
                            } else if (result.equals(context.getResources().getString(R.string.delete))) {
                                getDataList();
                                // Delete updates the summary in the same three cases as the other
                                // menus, reading the list through getDataList().
                                if (index == getDataList().size() - 1 && index != 0) {
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(((ChatMessage) getDataList().get(index - 1)).getMessageType(), ((ChatMessage) getDataList().get(index - 1)).getContent());
                                    if (((ChatMessage) getDataList().get(index - 1)).isMulti()) {
                                        String[] names = ((ChatMessage) getDataList().get(index - 1)).getMoreMsg().split(",");
                                        if (names.length > 2) {
                                            chatRecord.setFriendNickname(names[1]);
                                        } else {
                                            chatRecord.setFriendNickname("");
                                        }
                                    }
                                    chatRecord.setmMessageType(((ChatMessage) getDataList().get(index - 1)).getMessageType());
                                    chatRecord.setSendOk(((ChatMessage) getDataList().get(index - 1)).isSendOk());
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    getDataList().remove(index);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getDataList().size() - index);
                                    EventBus.getDefault().post(chatRecord);
                                } else if (getDataList().size() == 1 && index == 0) {
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(message.getMessageType(), "");
                                    chatRecord.setSendOk(true);
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    getDataList().remove(index);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getDataList().size() - index);
                                    EventBus.getDefault().post(chatRecord);
                                } else {
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    getDataList().remove(index);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getDataList().size() - index);
                                }
                            }
                        } else if (pos == 0) {
                            // Forward starts the picker with the whole list through the fragment's
                            // parent delegate.
                            ForwardImageFragment forwardImageFragment = new ForwardImageFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Photos", (Serializable) getDataList());
                            bundle.putInt("Position", index);
                            forwardImageFragment.setArguments(bundle);
                            fragment.getParentDelegate().start(forwardImageFragment);
                        } else if (pos == 2) {
                            if (message.isMulti()) {
                                ((MultiChatFragment) fragment).quoteMessage(message);
                            } else {
                                ((ChatFragment) fragment).quoteMessage(message);
                            }
                        } else if (pos == 3) {
                            selectMode = true;
                            notifyDataSetChanged();
                            MessageEvent messageEvent = new MessageEvent("selectMore");
                            EventBus.getDefault().post(messageEvent);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }

                }).show();
    }

    /**
     * Two-entry menu for merged-forward messages: 0 forward, 1 delete or revoke. It has no quote
     * or multi-select entry.
     */
    private void showSimpleMessageMenu(final boolean isRemove, final View view, final int[] location, final ChatMessage message, int sy, final int index) {
        final float x = location[0];
        final float y = location[1];
        String reBack = context.getResources().getString(R.string.delete);
        Bitmap reBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_delete_message);
        if (isRemove) {
            long interval = System.currentTimeMillis() - MessageTimeUtil.parseMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            if (interval > 2 * 60 * 1000) {
                reBack = context.getResources().getString(R.string.delete);
            } else {
                reBackBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.msg_back);
                reBack = context.getResources().getString(R.string.msg_back);
            }
        }
        new FunctionTipView.Builder(context, rootView, (int) (x + view.getWidth() / 2), (int) (y + sy))
                .addItem(new TipMenuItem("转发", BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.forward_icon), context))
                .addItem(new TipMenuItem(reBack, reBackBitmap, context))
                .setOnItemClickListener(new FunctionTipView.OnTipItemClickListener() {

                    @Override
                    public void onItemClick(String result, int pos) {
                        if (pos == 1) {
                            if (result.equals(context.getResources().getString(R.string.msg_back))) {
                                long interval = System.currentTimeMillis() - MessageTimeUtil.parseMillis(message.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
                                if (interval > 2 * 60 * 1000) {
                                    MessageDialog messageDialog = new MessageDialog(context);
                                    messageDialog.setCallback(new MessageDialog.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                        }
                                    });
                                    messageDialog.show();
                                } else {
                                    // Revoke uses recallSimpleMessage; the summary rules are the
                                    // same as in the other menus.
                                    message.setMessageType(9);
                                    if (message.isMulti()) {
                                        ((MultiChatFragment) fragment).recallSimpleMessage(message);
                                    } else {
                                        ((ChatFragment) fragment).recallSimpleMessage(message);
                                    }
                                    if (index == getDataList().size() - 1 && index != 0) {
                                        ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                        chatRecord.setmMessageType(message.getMessageType());
                                        MessageDatabase.getInstance().getDao().update(chatRecord);
                                        EventBus.getDefault().post(chatRecord);
                                    }
                                }
                            } else if (result.equals(context.getResources().getString(R.string.delete))) {
                                getDataList();
                                // The delete cases match the other menus: last row, only row, or
                                // any other row.
                                if (index == getDataList().size() - 1 && index != 0) {
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(((ChatMessage) getDataList().get(index - 1)).getMessageType(), ((ChatMessage) getDataList().get(index - 1)).getContent());
                                    if (((ChatMessage) getDataList().get(index - 1)).isMulti()) {
                                        String[] names = ((ChatMessage) getDataList().get(index - 1)).getMoreMsg().split(",");
                                        if (names.length > 2) {
                                            chatRecord.setFriendNickname(names[1]);
                                        } else {
                                            chatRecord.setFriendNickname("");
                                        }
                                    }
                                    chatRecord.setmMessageType(((ChatMessage) getDataList().get(index - 1)).getMessageType());
                                    chatRecord.setSendOk(((ChatMessage) getDataList().get(index - 1)).isSendOk());
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    getDataList().remove(index);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getDataList().size() - index);
                                    EventBus.getDefault().post(chatRecord);
                                } else if (getDataList().size() == 1 && index == 0) {
                                    ChatRecord chatRecord = MessageDatabase.getInstance().getDao().queryFirst(ChatRecord.class, "friendUserName=?", new String[]{message.getFriendUsername()}, null, null);
                                    chatRecord.setLastMessage(message.getMessageType(), "");
                                    chatRecord.setSendOk(true);
                                    MessageDatabase.getInstance().getDao().update(chatRecord);
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    getDataList().remove(index);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getDataList().size() - index);
                                    EventBus.getDefault().post(chatRecord);
                                } else {
                                    MessageDatabase.getInstance().getDao().delete(message);
                                    getDataList().remove(index);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getDataList().size() - index);
                                }
                            }
                        } else if (pos == 0) {
                            ForwardImageFragment forwardImageFragment = new ForwardImageFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Photos", (Serializable) getDataList());
                            bundle.putInt("Position", index);
                            forwardImageFragment.setArguments(bundle);
                            fragment.getParentDelegate().start(forwardImageFragment);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }

                }).show();
    }

    /**
     * On true the speakerphone is on in MODE_NORMAL. On false it is off and the mode becomes
     * MODE_IN_COMMUNICATION on API 21 and later, otherwise MODE_IN_CALL.
     */
    public void setSpeakerOn(boolean isSpeakerOn) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (isSpeakerOn) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setSpeakerphoneOn(false);//关闭扬声器
            //把声音设定成Earpiece（听筒）出来
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    /**
     * Has to be called before any voice plays, because playVoice and stopPlaying call this
     * callback unchecked.
     */
    public void setFaceCallback(BaseMsgFragment.FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    public boolean isUrl(String url) {
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式
        Pattern pat = Pattern.compile(regex.trim());
        Matcher mat = pat.matcher(url.trim());
        boolean rs = mat.matches();
        return rs;
    }

    /**
     * Only width is tested. Example: 1600x1200 becomes 200x150 at scale 0.125, with filtering on.
     * An 800 px wide picture is returned as the same object, so recycling the source also recycles
     * what was displayed.
     */
    private Bitmap scaleBitmap(Bitmap origin) {
        if (origin == null) {
            return null;
        }
        Bitmap newBM = origin;
        int width = origin.getWidth();
        int height = origin.getHeight();
        if (width > 800) {//压缩大图
            Log.e("width", "width" + ":" + width);
            Log.e("height", "height" + ":" + height);
            Log.d("wersdf","width:"+width+",height:"+height);
            int newWidth = width / 8;
            int newHeight = height / 8;
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Log.d("wersdf","scaleWidth:"+scaleWidth+",scaleHeight:"+scaleHeight);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
            int newWidth2 = newBM.getWidth();
            int newHeight2 = newBM.getHeight();
            Log.e("newWidth", "newWidth" + newBM.getWidth());
            Log.e("newHeight", "newHeight" + newBM.getHeight());
            Log.d("wersdf","newWidth:"+newBM.getWidth()+",newHeight:"+newBM.getHeight());
        }
        return newBM;
    }

    /**
     * Closing errors are ignored, so the call never throws.
     */
    public static void closeStream(InputStream inputStream){
        if (inputStream!=null){
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The view's width is unknown until layout, so the text is measured in a one-time global
     * layout listener that removes itself after running. Empty rawString adds no listener, and the
     * view keeps its current text.
     */
    public void setEllipsizedText(final Context context, final TextView view, final int maxLine, final String rawString,
                                  final String tailString, final int color, final boolean isFull) {

        if (!TextUtils.isEmpty(rawString)) {
            //界面绘制完成后获取textview宽高
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (isFull) {
                        view.setText(rawString);
                    } else {
                        int textViewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                        TextPaint textPaint = view.getPaint();
                        // Example: 300 px of usable width and maxLine 2 give 600 px. A tail
                        // "ab.pdf" at text size 40 is estimated at 6 * 40 = 240 px, leaving 360 px
                        // for the ellipsized text before the tail.
                        float totalWidth = textViewWidth * maxLine;//最大行数下的总宽度
                        float textTailWidth = tailString.length() * view.getTextSize();//省略的字符宽度

                        float wordWidth = totalWidth - textTailWidth;
                        String editString = TextUtils.ellipsize(rawString, textPaint, wordWidth, TextUtils.TruncateAt.END).toString();

                        //判断是显示成多行带省略……, 还是一行显示
                        if (editString.length() < rawString.length()) {
                            editString = editString + tailString;
                            SpannableStringBuilder builder = new SpannableStringBuilder(editString);
                            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), editString.length() - tailString.length(), editString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            view.setText(builder);
                        } else {
                            view.setText(rawString);
                        }
                    }//isFull
                    // The removal method was renamed in API 16, so the older name is used below
                    // it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Stores the value in loading; bindMessage reads it on the next binds.
     */
    public void setShowSenderName(boolean showSenderName) {
        loading = showSenderName;
    }

    /**
     * Pausing while a voice message plays stops it and redraws that row so its playing state is
     * cleared; stopping happens only when loadingMore is true at that point.
     */
    public void setPaused(boolean paused) {

        loadingMore = paused;
        if (mediaPlayer != null && mediaPlayer.isPlaying() && loadingMore) {
            stopPlaying();
            // thumbView, the voice icon kept during bind, goes as the payload of the redraw.
            notifyItemChanged(playingPosition, thumbView);
        }
    }
    /**
     * Dismissed and cleared by DownloadThread when a download ends or its socket fails.
     */
    private ProgressDialog progressDialog;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the adapter. Only code
     * 0X08 (download failed) shows a toast; other codes pass through the switch without action.
     */
    private Handler errorHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0X08:
                    Toast.makeText(context, "下载失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // Downloads url into filePath and reports the result to the adapter's handler
    public class DownloadThread extends Thread {
        /**
         * url, filePath and adapter have no setter or constructor here. The enclosing adapter can
         * assign them directly, and all three must be set before start().
         */
        private String url;
        private String filePath;
        ChatAdapterTest adapter;
        @Override
        public void run() {
            super.run();

            InputStream is = null;
            RandomAccessFile saveFile = null;
            try {
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setRequestMethod("GET");
                // A read that stalls for 5 s throws; SocketTimeoutException is a SocketException,
                // so it only dismisses the dialog and sends no failure message.
                conn.setReadTimeout(5000);
                int code = conn.getResponseCode();

                // The download directory is created when missing, before the response code is
                // checked.
                File file = new File(app.core.StorageUtils.Paths.fileDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Only HTTP 200 is saved; any other code ends the thread without a message to the
                // handler.
                if (code == 200) {
                    is = conn.getInputStream();
                    //将数据写入文件
                    saveFile = new RandomAccessFile(filePath, "rwd");
                    byte[] buffer = new byte[3 * 1024];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                        if (len < 0) {
                            LogUtil.log("len = " + len);
                        }
                        saveFile.write(buffer, 0, len);
                    }
                    Message message = Message.obtain();
                    // Success carries code 0X10 with the saved path as obj.
                    message.what = 0X10;
                    message.obj = filePath;
                    adapter.errorHandler.sendMessage(message);
                    saveFile.close();
                    saveFile.close();
                }

            } catch (SocketException e) {
                e.printStackTrace();
                if (adapter.progressDialog != null) {
                    adapter.progressDialog.dismiss();
                    adapter.progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure reports code 0X08 with the path, which errorHandler turns into
                // the failure toast.
                Message message = Message.obtain();
                message.what = 0X08;
                message.obj = filePath;
                adapter.errorHandler.sendMessage(message);
            } finally {
                // The finally block closes the file and stream and dismisses the progress dialog
                // on every path.
                if (null != saveFile) {
                    try {
                        saveFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != is) {
                    closeStream(is);
                }
                if (adapter.progressDialog != null) {
                    adapter.progressDialog.dismiss();
                    adapter.progressDialog = null;
                }
            }
        }

    }

    /**
     * Holder for service tip type "3" rows: time, two text lines, title, subtitle, item list and
     * the bottom detail text.
     */
    public class ChatViewServiceTips04ReceiverHolder extends ViewHolder {

        public TextView timeText;
        public LinearLayout tipsLayout;
        public TextView text1;
        public TextView text2;
        public TextView tipsTitle;
        public TextView tipsSubTitle;
        public ListViewForScrollView tipsList;
        public TextView tipsDetail;

        public ChatViewServiceTips04ReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            tipsLayout = (LinearLayout) itemView.findViewById(R.id.ly_tips);
            text1 = (TextView) itemView.findViewById(R.id.tv_tx1);
            text2 = (TextView) itemView.findViewById(R.id.tv_tx2);
            tipsTitle = (TextView) itemView.findViewById(R.id.tv_tips_title);
            tipsSubTitle = (TextView) itemView.findViewById(R.id.tv_tips_sub_title);
            tipsList = (ListViewForScrollView) itemView.findViewById(R.id.list_tips);
            tipsDetail = (TextView) itemView.findViewById(R.id.tv_tips_detail);
        }
    }

    /**
     * Holder for service tip type "2" rows; it looks up the same views as the type "3" holder.
     */
    public class ChatViewServiceTips03ReceiverHolder extends ViewHolder {

        public TextView timeText;
        public LinearLayout tipsLayout;
        public TextView text1;
        public TextView text2;
        public TextView tipsTitle;
        public TextView tipsSubTitle;
        public ListViewForScrollView tipsList;
        public TextView tipsDetail;

        public ChatViewServiceTips03ReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            tipsLayout = (LinearLayout) itemView.findViewById(R.id.ly_tips);
            text1 = (TextView) itemView.findViewById(R.id.tv_tx1);
            text2 = (TextView) itemView.findViewById(R.id.tv_tx2);
            tipsTitle = (TextView) itemView.findViewById(R.id.tv_tips_title);
            tipsSubTitle = (TextView) itemView.findViewById(R.id.tv_tips_sub_title);
            tipsList = (ListViewForScrollView) itemView.findViewById(R.id.list_tips);
            tipsDetail = (TextView) itemView.findViewById(R.id.tv_tips_detail);
        }
    }

    /**
     * Holder for service tip type "1" rows, with the same view lookups as the other list-style
     * tips.
     */
    public class ChatViewServiceTips02ReceiverHolder extends ViewHolder {

        public TextView timeText;
        public LinearLayout tipsLayout;
        public TextView text1;
        public TextView text2;
        public TextView tipsTitle;
        public TextView tipsSubTitle;
        public ListViewForScrollView tipsList;
        public TextView tipsDetail;

        public ChatViewServiceTips02ReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            tipsLayout = (LinearLayout) itemView.findViewById(R.id.ly_tips);
            text1 = (TextView) itemView.findViewById(R.id.tv_tx1);
            text2 = (TextView) itemView.findViewById(R.id.tv_tx2);
            tipsTitle = (TextView) itemView.findViewById(R.id.tv_tips_title);
            tipsSubTitle = (TextView) itemView.findViewById(R.id.tv_tips_sub_title);
            tipsList = (ListViewForScrollView) itemView.findViewById(R.id.list_tips);
            tipsDetail = (TextView) itemView.findViewById(R.id.tv_tips_detail);
        }
    }

    /**
     * Holder for service tip type "0" rows: a text bubble with sender views, quote and translation
     * panel.
     */
    public class ChatViewServiceTips01ReceiverHolder extends ViewHolder {

        public TextView timeText;
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView usernameText;
        public TextView nickNameText;
        public TextView contentText;
        private TextView quoteText;
        private LinearLayout contentLayout;
        public ListViewForScrollView translateList;
        public RelativeLayout translateLayout;

        public ChatViewServiceTips01ReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_username);
            nickNameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_usernick_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_chat_msg_content_text);
            translateList = (ListViewForScrollView) itemView.findViewById(R.id.list_translate);
            translateLayout = (RelativeLayout) itemView.findViewById(R.id.lin_tranalate);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_msg_content_layout);
            quoteText = (TextView) itemView.findViewById(R.id.tx_quote);
        }
    }

    /**
     * Own merged-forward holder: title, preview list and detail text inside moreLayout.
     */
    public class ChatViewMoreMeHolder extends ViewHolder {
        public TextView timeText;
        public CheckBox checkBox;
        public ImageView avatar;
        public MyLinearLayout moreLayout;
        public TextView moreTitle;
        public ListViewForScrollView moreList;
        public TextView moreDetail;
        public ChatViewMoreMeHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            moreLayout = (MyLinearLayout) itemView.findViewById(R.id.ly_more_messages);
            // Children are made non-clickable and the preview list is disabled, leaving taps to
            // the listeners bindMessage sets on moreLayout.
            moreLayout.setChildClickable(false);
            moreTitle = (TextView) itemView.findViewById(R.id.tv_more_messages_title);
            moreList = (ListViewForScrollView) itemView.findViewById(R.id.list_more_messages);
            moreList.setEnabled(false);
            moreList.setPressed(false);
            moreDetail = (TextView) itemView.findViewById(R.id.tv_more_messages_detail);
        }
    }

    /**
     * Merged-forward holder for received rows, adding the sender's username and nickname views.
     */
    public class ChatViewMoreReceiverHolder extends ViewHolder {
        public TextView timeText;
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView usernameText;
        public TextView nickNameText;
        public MyLinearLayout moreLayout;
        public TextView moreTitle;
        public ListViewForScrollView moreList;
        public TextView moreDetail;
        public ChatViewMoreReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_username);
            nickNameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_usernick_name);
            moreLayout = (MyLinearLayout) itemView.findViewById(R.id.ly_more_messages);
            // Same touch setup as the own-side holder: children not clickable and the list
            // disabled and unpressed.
            moreLayout.setChildClickable(false);
            moreTitle = (TextView) itemView.findViewById(R.id.tv_more_messages_title);
            moreList = (ListViewForScrollView) itemView.findViewById(R.id.list_more_messages);
            moreList.setEnabled(false);
            moreList.setPressed(false);
            moreDetail = (TextView) itemView.findViewById(R.id.tv_more_messages_detail);
        }
    }

    /**
     * Received call-record holder with sender names and the call summary text.
     */
    public class ChatViewCallRecordReceiverHolder extends ViewHolder {
        public TextView timeText;
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView usernameText;
        public TextView nickNameText;
        public TextView contentText;

        public ChatViewCallRecordReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_username);
            nickNameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_usernick_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_chat_msg_content_text);
        }
    }

    /**
     * Own emotion holder. The emotion text and its layout use the "_two" view ids.
     */
    public class ChatViewEmotionMeHolder extends ViewHolder {
        public TextView timeText;
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView contentTextTwo;
        public TextView quoteText;
        public LinearLayout contentLayout;

        public ChatViewEmotionMeHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            contentTextTwo = (TextView) itemView.findViewById(R.id.tv_chat_msg_content_text_two);
            quoteText = (TextView) itemView.findViewById(R.id.tx_quote);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_msg_content_layout_two);
        }
    }

    /**
     * Received emotion holder: the own-side views plus username and nickname.
     */
    public class ChatViewEmotionReceiverHolder extends ViewHolder {
        public TextView timeText;
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView usernameText;
        public TextView nickNameText;
        public TextView contentTextTwo;
        public TextView quoteText;
        public LinearLayout contentLayout;

        public ChatViewEmotionReceiverHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_chat_msg_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_more);
            avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_username);
            nickNameText = (TextView) itemView.findViewById(R.id.tv_chat_msg_usernick_name);
            contentTextTwo = (TextView) itemView.findViewById(R.id.tv_chat_msg_content_text_two);
            quoteText = (TextView) itemView.findViewById(R.id.tx_quote);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_msg_content_layout_two);
        }
    }

    /**
     * Own text holder. statusGifView shows the send state that bindPartialUpdate sets.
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
            translateLayout = (RelativeLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.lin_tranalate);
            contentLayout = (LinearLayout) itemView.findViewById(com.zentaria.dallas_mo.R.id.ll_chat_msg_content_layout);
            quoteView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tx_quote);
            // The status icon uses the img_msg_status id; the own picture holder uses
            // img_img_status.
            statusGifView = (GifImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.img_msg_status);

        }
    }

    /**
     * 对方发送的文字消息
     */
    public class ChatViewTextReceiverHolder extends ViewHolder {
        /**
         * The views include a translation list and layout that bindTranslation fills from the
         * saved result.
         */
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
     * Own picture holder. imageTempView, imageCoverView and loadingProgressBar serve the partial
     * rebind that shows a freshly compressed picture.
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
            // The cover view can be null for some layouts, and bindPartialUpdate checks it before
            // use.
            imageCoverView = (ImageView) itemView.findViewById(com.zentaria.dallas_mo.R.id.iv_chat_msg_content_image_cover);
            loadingProgressBar = (ProgressBar) itemView.findViewById(com.zentaria.dallas_mo.R.id.pb_temp_loading);
            statusGifView = (GifImageView)itemView.findViewById(com.zentaria.dallas_mo.R.id.img_img_status);
        }
    }

    /**
     * 对方发送的图片消息
     */
    public class ChatViewImageReceiverHolder extends ViewHolder {
        /**
         * Received picture holder without status or progress views.
         */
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
        /**
         * Own voice holder: icon, duration label and transcription line.
         */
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
        /**
         * Received voice holder with an extra unread marker.
         */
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
        /**
         * Own file holder; the content views use the "_no" ids.
         */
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
        /**
         * Received file holder with the same "_no" content ids plus sender names.
         */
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
        /**
         * Own web share holder: share icon, title, text, source name and icon, plus two source
         * layouts.
         */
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
        /**
         * Received web share holder: the own-side views plus sender username and nickname.
         */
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
     * 对方发送的提示消息
     */
    public class ChatViewNoticeReceiverHolder extends ViewHolder {
        /**
         * Received group notice holder: time label and notice text for setMultiNotice.
         */
        public TextView msgTimeView;             // 消息送达时间
        public TextView noticeView;

        public ChatViewNoticeReceiverHolder(View itemView) {
            super(itemView);
            msgTimeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_msg_time);
            noticeView = (TextView) itemView.findViewById(com.zentaria.dallas_mo.R.id.tv_chat_notice_msg);
        }
    }

    /**
     * 对话模块点击用户的处理
     */
    private class ChatMessageClickListener implements View.OnClickListener {
        /**
         * The message is captured when the listener is built at bind time.
         */
        private ChatMessage message;

        public ChatMessageClickListener(ChatMessage message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            // 跳转到组织架构的Fragment
            MsgPerInfoFragmentOrganizational perInfoFragmentOrganizational = new MsgPerInfoFragmentOrganizational();
            Bundle bundle = new Bundle();
            // ChatFlag tells the profile screen whether the tap came from a group ("2") or a
            // one-to-one chat ("1").
            if(message.isMulti()) {
                bundle.putString("ChatFlag", "2");
            } else {
                bundle.putString("ChatFlag", "1");
            }

            // 回传数据处理，确定点击的是自己还是对方，因为群聊模式下，moreMsg中有对方的昵称，所以这里应该处理一下
            if (message.isMeSend()) {
                // For the user's own message, the profile shows the user's own username and
                // nickname.
                bundle.putString("empNo", message.getMeUsername());
                bundle.putString("name", message.getMeNickname());
            } else {
                // Group messages take the account from the first moreMsg field; one-to-one
                // messages use the friend username.
                bundle.putString("empNo", message.isMulti() ? message.getMoreMsg().split(",")[0] : message.getFriendUsername());
                // The name always comes from the second comma field of moreMsg, for one-to-one
                // messages as well as group ones. Without that field the name is left empty.
                String[] moreFields = TextUtils.isEmpty(message.getMoreMsg()) ? new String[0] : message.getMoreMsg().split(",");
                bundle.putString("name", moreFields.length > 1 ? moreFields[1] : "");
            }
            // 解析出昵称保存下
            if(!TextUtils.isEmpty(message.getJsonMsg())) {
                // The nickname from jsonMsg is added only when present, so the profile screen gets
                // no NickName key otherwise.
                MoreValueBean moreValueBean = JSON.parseObject(message.getJsonMsg(), MoreValueBean.class);
                if(moreValueBean != null && !TextUtils.isEmpty(moreValueBean.getNickname())) {
                    bundle.putString("NickName", moreValueBean.getNickname());
                }
            }

            perInfoFragmentOrganizational.setArguments(bundle);
            // The profile opens through the parent delegate and the soft keyboard is hidden after
            // it starts.
            fragment.getParentDelegate().start(perInfoFragmentOrganizational);
            // 点击后隐藏掉软键盘
            KeyboardUtils.hideSoftInput(fragment.getActivity());
        }
    }
}
