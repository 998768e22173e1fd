package com.zentaria.dallas_mo.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.zentaria.dallas_core.util.dialog.ImageDialog;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.msgutil.MessageTimeUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.adapter.ChatItemMenu;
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

    /**
     * Chat list adapter. Besides the normal bind, it applies partial updates for send status,
     * image previews and voice icons, and fills the time labels, select boxes, translations,
     * quotes, voice bubble widths and group notices.
     */
    public class ChatAdapterTest extends HeaderAndFooterAdapter {

        private boolean selectMode;

        private boolean loading=false;
        protected ChatUser chatUser;//对方用户
        private ChatItemMenu chatItemMenu;
        RequestOptions requestOptions = RequestOptions.a(roundedTransform);
        private Context context;

        private BaseMsgFragment fragment;

        private FaceHelper faceHelper;

        public MediaPlayer mediaPlayer;

        /**
         * 群聊中长按他人消息
         */
        private class MentionLongClickListener implements View.OnLongClickListener {
            private ChatMessage message;

            /**
             * Keeps the message bound to this row so a long press can add a mention for its
             * sender.
             */
            public MentionLongClickListener(ChatMessage message) {
                this.message = message;
            }

            @Override
            public boolean onLongClick(View v) {
                // Only messages from other members of a group chat get a mention. getMoreMsg()
                // must hold at least two comma-separated parts, or indexing [1] throws.
                if (!message.isMeSend() && message.isMulti()) {
                    ChatAdapterTest.this.insertMention(message.getMoreMsg().split(",")[1]);
                }
                // Returns true even when nothing was inserted, so the long press is always
                // consumed.
                return true;
            }
        }

        /**
         * Handles the payload form of the bind. An empty payload list means a full rebind, so it
         * goes to the superclass. A non-empty list only refreshes the send status, the image
         * preview or the voice icon of the row at this position.
         */
        public void bindPartialUpdate(@NonNull final ViewHolder holder, final int position, @NonNull final List<Object> payloads) {
            if(payloads.isEmpty()){
                super.onBindViewHolder(holder, position, payloads);
            }else{
                final ChatMessage message = (ChatMessage) getDataList().get(position);
                if (holder instanceof ChatViewImageMeHolder) {
                    final ChatViewImageMeHolder imageMeHolder = (ChatViewImageMeHolder) holder;
                    imageMeHolder.loadingProgressBar.setVisibility(View.GONE);
                    if (imageMeHolder.imageCoverView != null) {
                        imageMeHolder.imageCoverView.setVisibility(View.GONE);
                    }
                    Bitmap bitmap;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // This first decode reads only the image dimensions and allocates no pixels.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(PathUtil.chatFilePhoto() + ((ChatMessage) getDataList().get(position)).getPicCompressBase(), opts);
                    int width2 = opts.outWidth;
                    int height2 = opts.outHeight;
                    BitmapFactory.Options imageOpts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(PathUtil.chatFilePhoto() + ((ChatMessage) getDataList().get(position)).getPicCompressBase(), imageOpts);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.b(context).a(scaleBitmap(bitmap)).a(new RequestListener<Drawable>() {
                                @Override
                                public boolean a(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean a(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    faceHelper.refresh();
                                    if (bitmap != null) {
                                        // The bitmap is recycled once Glide reports the resource
                                        // ready, so it must not be drawn or reused after this
                                        // point.
                                        bitmap.recycle();
                                    }
                                    return false;
                                }
                            }).a(requestOptions).a(imageMeHolder.imageTempView);
                            imageMeHolder.imageTempView.setVisibility(View.VISIBLE);
                        }
                    });

                    // Status "3" shows the failed icon and a tap-to-resend handler. Statuses "1"
                    // and "2" hide the icon. Any other status leaves the icon as it was.
                    if(((ChatMessage) getDataList().get(position)).getMsgStatus().equals("3")){
                        imageMeHolder.statusGifView.setVisibility(View.VISIBLE);
                        Glide.b(context).a(R.drawable.es_conversation_icon_failtosend).a(imageMeHolder.statusGifView);

                        imageMeHolder.statusGifView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The icon switches to "sending" before the resend so the user
                                // sees the tap take effect at once.
                                Glide.b(context).a(R.drawable.es_conversation_icon_sending).a(imageMeHolder.statusGifView);
                                // The fragment cast depends on the message: group messages need a
                                // MultiChatFragment and one-to-one messages need a ChatFragment,
                                // or the cast throws.
                                if(message.isMulti()){
                                    ((MultiChatFragment)fragment).resendMessage(true, message);
                                }else{
                                    ((ChatFragment)fragment).resendMessage(true, message);
                                }
                            }
                        });
                    }else if(((ChatMessage) getDataList().get(position)).getMsgStatus().equals("1") || ((ChatMessage) getDataList().get(position)).getMsgStatus().equals("2")){
                        imageMeHolder.statusGifView.setVisibility(View.GONE);

                    }
                }else if(holder instanceof ChatViewTextMeHolder){
                    final ChatViewTextMeHolder textMeHolder = (ChatViewTextMeHolder) holder;
                    if(((ChatMessage) getDataList().get(position)).getMsgStatus().equals("3")){
                        textMeHolder.statusGifView.setVisibility(View.VISIBLE);
                        Glide.b(context).a(R.drawable.es_conversation_icon_failtosend).a(textMeHolder.statusGifView);
                    }else if(((ChatMessage) getDataList().get(position)).getMsgStatus().equals("1") || ((ChatMessage) getDataList().get(position)).getMsgStatus().equals("2")){
                        textMeHolder.statusGifView.setVisibility(View.GONE);
                    }
                }
                else if(holder instanceof ChatViewVoiceMeHolder){
                    final ChatViewVoiceMeHolder voiceMeHolder = (ChatViewVoiceMeHolder) holder;
                    // The icon depends on who sent the message, not on the holder class, so both
                    // voice holders pick the same drawable for the same sender.
                    if(((ChatMessage) getDataList().get(position)).isMeSend()){
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_me_gif);
                        voiceMeHolder.voiceImageView.setImageBitmap(bitmap);
                    }else{
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_other_gif);
                        voiceMeHolder.voiceImageView.setImageBitmap(bitmap);
                    }
                }else if(holder instanceof ChatViewVoiceReceiverHolder){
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
            // Both timestamps must match this pattern. The label is decided only from the gap to
            // the previous message.
            long currentMsgTime = MessageTimeUtil.parseTime(currentChatMessage.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            long previousMsgTime = MessageTimeUtil.parseTime(previousChatMessage.getDatetime(), "yyyy-MM-dd HH:mm:ss.SSS");
            // The label shows when more than 5 minutes (300000 ms) separate the two messages, or
            // when the times are equal, for example the same message passed as both. A negative
            // gap or a gap of 5 minutes or less hides the label.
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
            // Outside select mode the box is always hidden. Its checked state and click handler
            // are still set below, so a recycled view never keeps a stale state.
            if(!selectMode) {
                selectBox.setVisibility(View.GONE);
            }else {
                // Debug and test builds allow image messages to be selected. Release builds add
                // MESSAGE_TYPE_IMAGE to the list of types that cannot be selected.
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

            selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection lives on the message, not the view, so it survives view
                    // recycling.
                    message.setSelect(!message.isSelect());
                }
            });
            // The check state is restored from the model on every bind, because holders are reused
            // across positions.
            selectBox.setChecked(message.isSelect());
        }

        /**
         * 加载名片名字
         *
         * @param tv
         */
        private void loadVCardName(final TextView tv, final String account, final String nickName) {
            // The vCard is fetched on the background scheduler and applied on the Android main
            // thread.
            Observable.a(new Observable.OnSubscribe<VCard>() {
                @Override
                public void call(Subscriber<? super VCard> subscriber) {
                    // The account is lowercased before the lookup.
                    VCard vCard= CardManager.getInstance().getVCard(account.toLowerCase());

                    // If there is no vCard, nothing is emitted, so the TextView keeps whatever
                    // text it already had.
                    if (vCard!=null){
                        subscriber.a(vCard);
                        subscriber.a();
                    }
                }
            }).b(Schedulers.a())              //线程
                    .a(AndroidSchedulers.a())             //更新UI 线程
                    .c(new Action1<VCard>() {
                        @Override
                        public void call(VCard vCard) {
                            // The English name is appended only when it is non-empty and differs
                            // from the nickname. For example, nickname "Li" and English name "Leo"
                            // give "Li (Leo)".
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
            String tranResult = chatMessage.getTransResult();
            // A null result hides the layout. A result that parses to null or to an empty list
            // leaves the visibility unchanged.
            if(tranResult!=null){
                TransResult transResult = JSON.parseObject(tranResult, TransResult.class);
                if(transResult!=null){
                    final List list = transResult.getTrans_result();

                    if(list!=null && list.size()>0){
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                translateLayout.setVisibility(View.VISIBLE);
                                // A new ChatItemMenu is built for each bind. The field always
                                // holds the menu from the last translated row bound.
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
            // A quote is shown only when getQuoteContent() is non-empty. Otherwise the view is
            // hidden.
            if(bean!=null && !TextUtils.isEmpty(bean.getQuoteContent())){
                // Logs the raw JSON and content of every message that carries a quote.
                LogUtil.print("smack=====moreValueBean====="+chatMessage.getJsonMsg()+"--------"+chatMessage.getContent());
                quoteLayout.setVisibility(View.VISIBLE);
                // The quote format is "type,name,content". Fewer than three parts leaves the view
                // visible with its previous text and click handler.
                final String[]  quoteArray = bean.getQuoteContent().split(",");
                if(quoteArray.length>=3){
                    // Type "0" is text: it is highlighted and opens a QuoteDialog. Type "2" is an
                    // image whose third part is handed to ImageDialog. Type "15" is shown as a
                    // title. Other types keep the old text.
                    if(quoteArray[0].equals("0")){
                        CharSequence highlightKey =MessageTextHighlighter.highlight(context,quoteArray[1]+":"+quoteArray[2],fragment);
                        quoteLayout.setText(highlightKey);
                        quoteLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new QuoteDialog(context,quoteArray[2],fragment).show();
                            }
                        });
                    }else if(quoteArray[0].equals("2")){
                        quoteLayout.setText(quoteArray[1]+":图片");
                        quoteLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ImageDialog(context, quoteArray[2]).show();

                            }
                        });
                    }
                    else if(quoteArray[0].equals("15")){

                        // Titles ending in "-图文]" or "-文字]" are cut at the first "-". For example,
                        // "[Notice-图文]" becomes "[Notice]".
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
            // The fractional part is dropped, not rounded, so "12.7" is shown as 12".
            if(-1!=msg.getVoiceTime().indexOf(".")){
                voicetime = msg.getVoiceTime().substring(0,msg.getVoiceTime().indexOf("."));
                timeTv.setText(voicetime+"\"");
            }else {
                voicetime = msg.getVoiceTime();
                timeTv.setText(msg.getVoiceTime()+"\"");
            }
            // The maximum bubble width is two thirds of the screen width. For example, a 1080 px
            // screen gives 720.
            int screenWidth = (Integer) LanguageUtil.getScreenSize().get(0) * 2 / 3;
            ViewGroup.LayoutParams lp = bubbleLayout.getLayoutParams();
            // Integer.parseInt throws on an empty or non-numeric voice time.
            if (Integer.parseInt(voicetime) < 3) {
                lp.width = screenWidth / 4;
            } else if(Integer.parseInt(voicetime) >= 3 && Integer.parseInt(voicetime) <= 60) {
                // Between 3 and 60 seconds the width grows linearly from a quarter of the maximum.
                // With a maximum of 720: 3 s gives 180 + 540*1/60 = 189, and 60 s gives 180 +
                // 540*58/60 = 702.
                lp.width = screenWidth / 4 + (screenWidth * 3 / 4) * ( Integer.parseInt(voicetime) - 2) / 60;
            } else if (Integer.parseInt(voicetime) > 60) {
                // Anything over 60 seconds uses the full 720.
                lp.width = screenWidth;
            }
            bubbleLayout.setLayoutParams(lp);
        }

        /**
         * The first element selects the notice template, and each template needs a minimum array
         * length: two or three parts. Names are inserted around the localized strings.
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

    }
