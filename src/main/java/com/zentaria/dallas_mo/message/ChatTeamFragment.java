/*
 * Runs a one-to-one chat screen on top of a Smack XMPP chat. onBindView binds the views and
 * keyboard toolbox, opens the chat, and fetches a question menu and feedback URL over REST. Text,
 * image and voice sends each end by saving or updating a ChatMessage row through DBHelper and
 * posting it on EventBus; onReceiveChatMessageEvent consumes those posts and either adds a view or
 * refreshes an existing one. An image first gets a pending row with status "1", then is
 * watermarked, compressed and uploaded, and only after that is it sent over XMPP, leaving status
 * "2" on success or "3" on failure. Resends reuse the stored row, and msgFail with msgFailSendTime
 * route their post to an update instead of a new view.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.NoDisturbing;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.database.msgdatabase.util.ValueUtil;
import com.zentaria.dallas_core.fragments.ChatWebView;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.ui.view.MyListView;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.Base64Util;
import com.zentaria.dallas_core.util.PictureWatermarkUtil;
import com.zentaria.dallas_core.util.callback.CallbackManager;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.callback.IGlobalCallback;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.linphone.LinPhoneActivity;
import com.zentaria.dallas_mo.message.bean.GroupImageDataBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.QuestionBean;
import com.zentaria.dallas_mo.message.bean.QuestionItemBean;
import com.zentaria.dallas_mo.view.HtmlLinkTextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.chat.Chat;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Uses state declared outside this file (mChatUser, mChatKyboard, mVoiceSwitchingListener,
 * TakePhoneOrPickPhoto and app) and handles its own clicks for the back button and the share
 * image.
 */
public class ChatTeamFragment extends BaseMsgFragment implements View.OnClickListener {
    /**
     * Every send path passes this to SmackExt. It is created in onBindView, and send and sendFile
     * create it again when it is still null at send time.
     */
    private  Chat mChat;
    private Context context;
    private ChatTeamFragment frg;
    /**
     * Created on the first open of the question menu and reused afterwards, so the width computed
     * then is kept for later opens.
     */
    private  PopupWindow mPopupWindow;
    private  View mPopContentView;
    /**
     * Set only by a successful question-list response. The idea button opens it in ChatWebView
     * only when it is non-empty.
     */
    private   String feedBackUrl;
    private Activity aty;
    private TextView title,tv_ear,tv_standby;
    private ImageView iv_disturb,iv_voiceswitching,iv_ear,img_suspend,img_share_content;
    private Button btn_back;
    private LinearLayout ll_ear;
    /**
     * Starts true, so a speaker-mode start changes nothing until an earpiece-mode start has set it
     * false. Speaker mode then shows its banner once and sets it back to true.
     */
    private boolean isShowEar=true;

    /**
     * Holds the quoted payload of a pending reply. Its toString is sent as the JSON part of every
     * text and stored on the row. It is cleared by a successful text send or by cancelling the
     * quote bar, but not by a failed send.
     */
    private MoreValueBean moreValueBean=new MoreValueBean();
    /**
     * Replaced wholesale by the server list in getQuestionList. The question button opens the
     * popup only when this list has entries.
     */
    private List<QuestionItemBean> questionList=new ArrayList<>();
    /**
     * Built once, on the first popup, with the list reference that existed then. Later opens only
     * call notifyDataSetChanged on the list it already holds.
     */
    private QuestionAdapter questionAdapter=null;

    private int mPressedPos;
    private float mRawX;
    private float mRawY;

    public ChatTeamFragment() {

    }

    @Override
    public Object setLayout() {
        return R.layout.chat_team_fragment;
    }

    private static final int REQUEST_CODE_TAKE_PHOTO = 2;
    private static final int REQUEST_CODE_GET_IMAGE = 1;

    /**
     * Set together with msgFailSendTime by a resend. The next non-image event with that send time
     * then updates the existing view instead of adding one. It is volatile because an io thread
     * writes it and the main thread reads it.
     */
    private volatile boolean msgFail=false;
    private volatile String msgFailSendTime;
    /**
     * Sender descriptor sent with every message and stored on every row it creates. It holds four
     * comma-separated fields: employee number, employee name, role id and the literal app. It is
     * built in onBindView.
     */
    private String moreMsg="";

    /**
     * Needs mChatUser. Without it the fragment pops itself and binds nothing. Otherwise it builds
     * moreMsg, binds the views, opens the chat, registers the crop callback, and calls
     * super.init(root) before touching mChatKyboard. Last, it installs the toolbox listeners and
     * starts the question-list request.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        aty=getActivity();
        frg=this;
        context=getContext();
        if(mChatUser==null){
            LogUtils.e("smack=====mChatUser=====");
            pop();
        }else {
            // A stored role id is used when present, otherwise a fixed default. Example: employee
            // E1, name N and role R give moreMsg "E1,N,R,app".
            String role=TextUtils.isEmpty(DallasPreference.getRoleId()) ? "30567" : DallasPreference.getRoleId();
            moreMsg= DallasPreference.getEmpNo() +","+DallasPreference.getEmpName()+","+role+ "," + "app";

            title = $(R.id.title);
            iv_disturb = $(R.id.iv_disturb);
            iv_voiceswitching = $(R.id.iv_voiceswitching);
            ll_ear = $(R.id.ll_ear);
            iv_ear = $(R.id.iv_ear);
            tv_ear = $(R.id.tv_ear);
            btn_back = $(R.id.btn_back);
            tv_standby = $(R.id.tv_standby);
            img_suspend = $(R.id.img_suspend);
            img_share_content = $(R.id.img_share_content);

            Glide.with(this).load(R.mipmap.shareimg).into(img_share_content);

            img_share_content.setVisibility(View.VISIBLE);
            img_share_content.setOnClickListener(this);

            btn_back.setOnClickListener(this);

            LogUtils.e("smack=====mChatUser=====" + mChatUser.getChatJid());

            LogUtils.e("smack=====mChatUser==getFriendNickname===" + mChatUser.getFriendNickname());
            LogUtils.e("smack=====mChatUser==getFriendUsername===" + mChatUser.getFriendUsername());

            LogUtils.e("smack=====mChatUser==getMeNickname===" + mChatUser.getMeNickname());
            LogUtils.e("smack=====mChatUser==getMeUsername===" + mChatUser.getMeUsername());

            // 创建聊天对象 并尝试连接
            mChat = SmackManager.getInstance().createChat(mChatUser.getChatJid());
            // A null chat here only shows a disconnect toast. send and sendFile try to create the
            // chat again, so the screen stays usable.
            if (mChat == null) {
                Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
            }

            title.setText(mChatUser.getFriendNickname());
            // A NoDisturbing row keyed by the friend's username means the conversation is muted.
            // Whether that row exists decides the icon here, and changeNoDisturbing toggles it
            // afterwards.
            NoDisturbing noDisturbing = DBHelper.getInstance().getSQLiteDB().query(NoDisturbing.class, mChatUser.getFriendUsername());
            if (noDisturbing != null) {
                iv_disturb.setVisibility(View.VISIBLE);
            } else {
                iv_disturb.setVisibility(View.GONE);
            }


            // Each cropped image URI under ON_CROP is resolved to a real path and sent as an
            // image. For images, checkTransferStatus reads the picture from the URI and does not
            // use the File argument.
            CallbackManager.getInstance().addCallback(CallbackType.ON_CROP, new IGlobalCallback<Uri>() {
                @Override
                public void executeCallback(@NonNull Uri args) {
                    final String crop_path = FileUtil.getRealFilePath(context, args);

                    LogUtils.e("smack=====mChatUser==CallbackManager===" + crop_path);
                    sendFile(new File(crop_path), MessageType.MESSAGE_TYPE_IMAGE.value(), null, args);
                }
            });

            if (mChatUser != null) {
                super.init(root);
                // Shows the send button only when the trimmed text is non-empty, and the
                // more-functions button otherwise. Whitespace-only input therefore cannot be sent
                // from here.
                mChatKyboard.getmToolBoxView().getInputEditText().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String editText = s.toString().trim();
                        if (ValueUtil.isEmpty(editText)) {
                            mChatKyboard.getmToolBoxView().getmButtonMoreFun().setVisibility(View.VISIBLE);
                            mChatKyboard.getmToolBoxView().getmButtonSendText().setVisibility(View.GONE);
                        } else {
                            mChatKyboard.getmToolBoxView().getmButtonMoreFun().setVisibility(View.GONE);
                            mChatKyboard.getmToolBoxView().getmButtonSendText().setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }


           // Voice output switching listener. Earpiece mode always shows the ear banner and the
           // switching icon and sets isShowEar false. Speaker mode shows its banner and hides the
           // icon only when isShowEar is false. Finishing hides the banner and leaves isShowEar as
           // it is.
           mVoiceSwitchingListener=new VoiceSwitchingListener() {
               @Override
               public void voiceswitchingstart(boolean 扬声器模式) {
                   if(扬声器模式){
                       if(!isShowEar){
                           ll_ear.setVisibility(View.VISIBLE);
                           iv_ear.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_loud_blue));
                           tv_ear.setText(context.getResources().getString(R.string.chat_speaker_mode_on));
                           iv_voiceswitching.setVisibility(View.GONE);
                           isShowEar=true;

                       }

                   }else {
                       ll_ear.setVisibility(View.VISIBLE);
                       iv_ear.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ear_blue));
                       tv_ear.setText(context.getResources().getString(R.string.chat_speaker_mode_off));
                       iv_voiceswitching.setVisibility(View.VISIBLE);
                       isShowEar=false;
                   }
               }
               @Override
               public void voiceswitchingfinsh() {
                   ll_ear.setVisibility(View.GONE);

               }
           };

           mChatKyboard.getmToolBoxView().showTeamLayout();

            // Cancelling clears both the visible quote text and the quoted payload in
            // moreValueBean. Without the second step, the next text would still carry the old
            // quote.
            mChatKyboard.getmToolBoxView().getImgOtherCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChatKyboard.getmToolBoxView().getRlOther().setVisibility(View.GONE);
                    mChatKyboard.getmToolBoxView().getTxOtherContent().setText("");//TEXT
                    moreValueBean.setQuoteContent("");//JSONMSG
                }
            });

            // Does nothing until getQuestionList has stored a non-empty list. Before the response
            // arrives, or after a failed request, the button has no effect.
            mChatKyboard.getmToolBoxView().getmButtonTeamQuestion().setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View v) {
                    if(questionList!=null && questionList.size()>0){
                        initPopWindow();
                    }
                }
            });

            // Opens the feedback page in ChatWebView, passing the URL under the WEB_URL argument
            // key. Nothing happens when no URL has been received.
            mChatKyboard.getmToolBoxView().getmTeamIdea().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(feedBackUrl)){
                        ChatWebView chatWebView=new ChatWebView();
                        Bundle bundle=new Bundle();
                        bundle.putString("WEB_URL",feedBackUrl);
                        chatWebView.setArguments(bundle);
                        getSupportDelegate().start(chatWebView);
                    }
                }
            });

            // Started last, once the listeners exist. Its response only fills fields that later
            // clicks read, so the order of arrival does not matter for binding.
            getQuestionList();
        }
    }

    //引用回复
    public void sendOtherContent(ChatMessage chatMessage){
        // Prepares a quoted reply. It shows the quote bar, stores the payload in moreValueBean for
        // the next sendText, and displays a short preview. Only text and image messages produce a
        // payload. For any other type the payload becomes empty while the bar is still shown.
        mChatKyboard.getmToolBoxView().getRlOther().setVisibility(View.VISIBLE);

        String moreMsg="";
        String msgContent="";
        String image="";

        // The sender label is the second comma field of the quoted message's moreMsg. With fewer
        // than two fields the label stays empty. Example: "E1,N,R,app" gives N.
        if(!TextUtils.isEmpty(chatMessage.getMoreMsg())){
            if(chatMessage.getMoreMsg().split(",").length>= 2){
                moreMsg = chatMessage.getMoreMsg().split(",")[1];
            }
        }
        // The payload is kind, label and body joined by commas, and the preview is label and body
        // joined by a colon. Example: text hello from N gives "0,N,hello" and preview "N:hello".
        // An image uses kind 2 with its compressed picture URL, and a fixed picture word as the
        // preview body.
        if(chatMessage.getMessageType()==MessageType.MESSAGE_TYPE_TEXT.value()){
            msgContent="0,"+moreMsg+","+chatMessage.getContent();
            image=moreMsg+":"+chatMessage.getContent();
        }else if(chatMessage.getMessageType()==MessageType.MESSAGE_TYPE_IMAGE.value()) {
            msgContent="2,"+moreMsg+","+chatMessage.getPicCompress();
            image=moreMsg+":"+"图片";
        }

        moreValueBean.setQuoteContent(msgContent);
        // The preview is passed through HtmlLinkTextView.checkAutoLink, with this fragment, before
        // it is set on the quote text view.
        mChatKyboard.getmToolBoxView().getTxOtherContent().setText(HtmlLinkTextView.checkAutoLink(context,image, ChatTeamFragment.this));
    }

    // 获取问题菜单列表
    private void getQuestionList(){
        // Posts an encrypted request for the current employee's common questions. The reply is
        // decrypted with the default key and parsed as QuestionBean, and only IsOK "1" updates
        // feedBackUrl and questionList. The failure and error callbacks are empty, so both the
        // menu and the feedback button just stay inactive.
        WeakHashMap<String,Object> params=new WeakHashMap<>();
        params.put("Func", "框架-AppMessegeAddressBook-getCommonQuestion");
        params.put("EmpNo", DallasPreference.getEmpNo());

        RestClient.builder()
                .params(params)
                .apiid("ffff-1607915531889-10195227226-0004")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String result = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        LogUtils.e("smack=getCommonQuestion===mChatUser.getMeUsername()====" + result);

                        QuestionBean bean = JSON.parseObject(result, QuestionBean.class);
                        if(bean!=null && TextUtils.equals(bean.getIsOK(),"1")){
                            feedBackUrl=bean.getFeedBackUrl();
                            questionList=bean.getList();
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
                .post();
    }

    // 接收消息事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessageEvent(ChatMessage message) {
        // Image events with status "2" or "3" always refresh an existing view, without the user
        // check below. The pending image row they refer to was added earlier, when
        // checkTransferStatus posted it with status "1" and it reached the last branch.
        if (message.getMessageType()== MessageType.MESSAGE_TYPE_IMAGE.value()&&TextUtils.equals(message.getMsgStatus(),"2")) {
            UpdateCanceImgProgress(message);
            LogUtils.e("smack=ChatFragment===mChatUser.getMeUsername()====1" );
        }else if(message.getMessageType()==MessageType.MESSAGE_TYPE_IMAGE.value()&&TextUtils.equals(message.getMsgStatus(),"3")){
            UpdateCanceImgProgress(message);
            LogUtils.e("smack=ChatFragment===mChatUser.getMeUsername()====1" );
        }else {
            // msgFail is set by a resend just before it is sent. The non-image event for the resent
            // message (matched by send time) therefore updates an existing row instead of adding a
            // new view, and the flag is then cleared.
            if(!msgFail || !TextUtils.equals(message.getmSendTime(), msgFailSendTime)){
                LogUtils.e("smack=ChatFragment===mChatUser.getMeUsername()====2" );

                // Only events for this conversation's own pair of usernames, and not multi
                // messages, reach the list. MESSAGE_TYPE_BACK events update their view instead of
                // adding one.
                if (mChatUser.getMeUsername().equals(message.getMeUsername()) && mChatUser.getFriendUsername().equals(message.getFriendUsername())&&!message.isMulti()) {
                   if(message.getMessageType()==MessageType.MESSAGE_TYPE_BACK.value()){
                       UpdateCanceImgProgress(message);
                   }else {
                       addChatMessageView(message);
                   }
             }
        }else{
                LogUtils.e("smack=ChatFragment===mChatUser.getMeUsername()====3" );

                // Cleared on the first matching event, so each resend turns exactly one posted row
                // into an update. Later events with the same send time are added normally.
                msgFail=false;
                UpdateCanceImgProgress(message);
            }
        }
    }

    /**
     * Cuts text longer than 1000 characters to its first 1000, then sends it through sendText,
     * first creating the chat if it is null. Example: 1500 characters go out as characters 0 to
     * 999. Empty or null content skips the cut, and sendText then does nothing.
     */
    @Override
    public void send(String content) {
        if (!TextUtils.isEmpty(content)&&content.length()>1000){
            content=content.substring(0,1000);
        }
        if (mChat != null) {
            sendText(content,false,null);

        } else {
            // 创建聊天对象 并尝试连接
            mChat = SmackManager.getInstance().createChat(mChatUser.getChatJid());
            if (mChat != null) {
                sendText(content,false,null);
            } else {
                Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends text on an io thread. With a null message it is a new text of type "0", stamped now
     * and saved as a new row. With a message, that message's type and send time are reused.
     * isResend updates the stored row to "2", or to "3" if anything throws, instead of saving a
     * new one. Every outcome is posted on EventBus.
     */
    public void sendText(String content,boolean isResend ,ChatMessage message) {
        if (!ValueUtil.isEmpty(content)) {
            // Runs on an io thread, so the fields msgFail and moreValueBean are written and read
            // off the main thread. They are shared with any other send that is in flight.
            Observable.just(content).observeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String content) {
                            // Taken once, so the same ISO 8601 time is both sent and stored on the
                            // new row.
                            String sendDate =DateUtil.getISO8601Timestamp();
                            try {
                                // Set before the EventBus post below. onReceiveChatMessageEvent
                                // then treats the posted row as an update of the view that is
                                // already shown, not as a new message.
                                if(isResend){
                                    msgFailSendTime=message.getmSendTime();
                                    msgFail=true;
                                }
                                if(message!=null){
                                    // A passed message keeps its own type and original send time
                                    // in the sent packet. moreValueBean contributes any pending
                                    // quote.
                                    SmackExt.sendMessageText(mChat, content,Integer.toString(message.getMessageType()),moreMsg,null,null,null,message.getmSendTime(),moreValueBean.toString());
                                }else {
                                    SmackExt.sendMessageText(mChat, content,"0",moreMsg,null,null,null,sendDate,moreValueBean.toString());

                                }
                                if(isResend){
                                    // The stored row is looked up from the passed message and
                                    // changed in place. Its type is copied back from the message
                                    // before the update.
                                    ChatMessage messages=DBQueryHelper.queryChatMessage(message);
                                    messages.setSendOk(true);
                                    messages.setMsgStatus("2");
                                    messages.setMessageType(message.getMessageType());
                                    DBHelper.getInstance().getSQLiteDB().update(messages);
                                    EventBus.getDefault().post(messages);
                                }else {
                                    ChatMessage messages = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                    messages.setFriendNickname(mChatUser.getFriendNickname());
                                    messages.setFriendUsername(mChatUser.getFriendUsername());
                                    messages.setMeUsername(mChatUser.getMeUsername());
                                    messages.setMeNickname(mChatUser.getMeNickname());
                                    messages.setMoreMsg(moreMsg);
                                    messages.setmSendTime(sendDate);
                                    messages.setDatetime(DateUtil.ISO08601ToString(sendDate));
                                    messages.setJsonMsg(moreValueBean.toString());
                                    messages.setContent(content);
                                    messages.setSendOk(true);
                                    messages.setMsgStatus("2");

                                    DBHelper.getInstance().getSQLiteDB().save(messages);
                                    EventBus.getDefault().post(messages);

                                }
                                //引用后初始化
                                mChatKyboard.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mChatKyboard.getmToolBoxView().getRlOther().setVisibility(View.GONE);
                                        mChatKyboard.getmToolBoxView().getTxOtherContent().setText("");//TEXT
                                    }
                                });
                                moreValueBean.setQuoteContent("");//JSONMSG

                            } catch (Exception e) {
                                // Any exception from sending, storing or posting ends up here. A
                                // resend marks its existing row failed. A new text is still saved,
                                // as a failed row with status "3" and sendOk false. The quote is
                                // not cleared on this path, so it remains attached to the next
                                // text.
                                e.printStackTrace();
                                LogUtils.e(getClass(), "send message failure");
                                if(isResend){
                                    ChatMessage messages=DBQueryHelper.queryChatMessage(message);
                                    messages.setSendOk(false);
                                    messages.setMsgStatus("3");
                                    DBHelper.getInstance().getSQLiteDB().update(messages);
                                    EventBus.getDefault().post(messages);
                                    LogUtils.e("smack=ChatFragment====messages==message=flag==send message failure" );
                                }else {
                                    LogUtils.e("smack=ChatFragment====messages==message=flag3==send message failure" );

                                    ChatMessage messages = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                    messages.setFriendNickname(mChatUser.getFriendNickname());
                                    messages.setFriendUsername(mChatUser.getFriendUsername());
                                    messages.setMeUsername(mChatUser.getMeUsername());
                                    messages.setMeNickname(mChatUser.getMeNickname());
                                    messages.setmSendTime(sendDate);
                                    messages.setDatetime(DateUtil.ISO08601ToString(sendDate));
                                    messages.setMoreMsg(moreMsg);
                                    messages.setJsonMsg(moreValueBean.toString());
                                    messages.setContent(content);
                                    messages.setSendOk(false);
                                    messages.setMsgStatus("3");
                                    DBHelper.getInstance().getSQLiteDB().save(messages);
                                    EventBus.getDefault().post(messages);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Entry point for image and voice files. It makes sure mChat exists and hands off to
     * checkTransferStatus with isMeSend true. runOnUiThread lets the disconnect toast show no
     * matter which thread calls this.
     */
    public void sendFile(final File file, final int messageType, final String timeLength, final Uri uri) {
        if (mChat != null) {
            checkTransferStatus(file, messageType, timeLength, true, uri);
        } else {
            mChat = SmackManager.getInstance().createChat(mChatUser.getChatJid());
            if (mChat != null) {
                checkTransferStatus(file, messageType, timeLength, true, uri);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    // 检查文件传输状态
    private void checkTransferStatus(final File file, final int messageType, final String timeLength, boolean isMeSend, final Uri uri) {
        // For images, a pending row with status "1" and the local picture path is saved and posted
        // at once, and a background thread prepares the upload. Voice and other types are
        // compressed, Base64-encoded and saved locally, then uploaded after one second with a
        // ChatMessage that holds only the file path and is never saved.
        if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
            try {
                final ChatMessage messageTem = new ChatMessage(messageType, true);
                // 发送当前格式化后时间字符串
                final  String  sendDate_s = DateUtil.getISO8601Timestamp();
                messageTem.setContent(1111+ "");
                messageTem.setFriendNickname(mChatUser.getFriendNickname());
                messageTem.setFriendUsername(mChatUser.getFriendUsername());
                messageTem.setMeUsername(mChatUser.getMeUsername());
                messageTem.setMeNickname(mChatUser.getMeNickname());
                messageTem.setmSendTime(sendDate_s);
                messageTem.setDatetime(DateUtil.ISO08601ToString(sendDate_s));
                messageTem.setMoreMsg(moreMsg);
                messageTem.setRead(true);
                messageTem.setSendOk(true);
                // Status "1" marks the image as pending until uploadImgs sets "2" or "3".
                messageTem.setMsgStatus("1");
                messageTem.setVoiceTime(timeLength);
                messageTem.setPicPath(FileUtil.getRealFilePath(context, uri));
                // Saved before the worker thread starts, so multiSendPic and uploadImgs can find
                // this row through DBQueryHelper.queryChatMessage(messageTem).
                DBHelper.getInstance().getSQLiteDB().save(messageTem);
                EventBus.getDefault().post(messageTem);
                // The bitmap read, the watermark and the compression run on a plain thread to stay
                // off the caller's thread. An IOException there marks the pending row failed,
                // while exceptions in the outer block are swallowed with no status change.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            multiSendPic(uri, messageType, messageTem, timeLength, sendDate_s);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ChatMessage messages=DBQueryHelper.queryChatMessage(messageTem);
                            messages.setSendOk(false);
                            messages.setMsgStatus("3");
                            DBHelper.getInstance().getSQLiteDB().update(messages);
                            EventBus.getDefault().post(messages);
                        }
                    }
                }).start();



            } catch (Exception e) {
            }
        } else {
            // 发送时压缩到200K
            File comFile = FileUtil.compressFileTo200k(file, messageType);
            //图片名称
            final String filename= file.getName();
            //图片base64
            final String picbase64= Base64Util.fileToBase64(comFile.getAbsolutePath());
            //图片保存地址
            FileUtil.savepic(comFile,mChatUser.getFriendUsername(), DateUtil.formatDatetimeMS(new Date()));
            // The file's absolute path is the only field set. saveFailedVoice copies it into the
            // failed voice row.
            final ChatMessage messageTem = new ChatMessage(messageType, true);
            messageTem.setContent(file.getAbsolutePath());
            // 发送当前格式化后时间字符串
             final String  sendDate_s = DateUtil.getISO8601Timestamp();
            // new Handler() binds to the calling thread's Looper, so this branch needs a Looper
            // thread such as the main thread. The upload starts 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadImgs(filename + "," +picbase64,messageType,timeLength,messageTem,sendDate_s);
                }
            },1000);
        }
    }

    /**
     * Loads the picked image from the URI and writes a watermark text onto it. It then compresses
     * and saves the result, points the pending row at the saved file, and schedules the upload.
     * The mark text is the employee number, a space and a 14-digit time in yyyyMMddHHmmss form.
     */
    private void multiSendPic(Uri uri, int messageType, ChatMessage messageTem, String timeLength, String sendDate_s) throws IOException //添加水印
    {
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        String mark_text = DallasPreference.getEmpNo() + " " + DateUtil.getCurrentTime("yyyyMMddHHmmss");
        File file= PictureWatermarkUtil.getMarkTextFile(context,bitmap,mark_text);
        if(file.getAbsolutePath()!=null){
            // If the fragment has no context by now, nothing more happens and the pending row
            // keeps status "1".
            if(getContext()!=null){
                // 发送时压缩到200K
                File comFile = FileUtil.compressFileTo200k(file, messageType);
                //图片名称
                final String filename= file.getName();
                //图片base64
                final String picbase64= Base64Util.fileToBase64(comFile.getAbsolutePath());
                //图片保存地址
                final String filepath=FileUtil.savepic(comFile,mChatUser.getFriendUsername(), DateUtil.formatDatetimeMS(new Date()));


                // All four picture fields get the same saved path, and the file name goes into
                // filePath. picPath is cleared so the row no longer refers to the gallery file.
                // againMessageFile later reads filePath and content to upload this image again.
                ChatMessage messageTemWarter=DBQueryHelper.queryChatMessage(messageTem);
                if(messageType == MessageType.MESSAGE_TYPE_IMAGE.value()){
                    messageTemWarter.setContent(filepath);
                    messageTemWarter.setPicBase(filepath);
                    messageTemWarter.setPicCompress(filepath);
                    messageTemWarter.setPicCompressBase(filepath);
                    messageTemWarter.setFilePath(filename);
                    messageTemWarter.setPicPath("");
                    DBHelper.getInstance().getSQLiteDB().update(messageTemWarter);
                }

                final ChatMessage messageTemNew=messageTemWarter;
                // Uses a Handler on the main Looper because this worker thread has none.
                // uploadImgs runs 1000 ms later on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadImgs(filename + "," +picbase64,messageType,timeLength,messageTemNew,sendDate_s);
                    }
                },1000);
            }
        }
    }

    /**
     * Only a resend does anything here. It marks the row as sent and stamps the current time
     * without uploading. A call with isResend false does nothing.
     */
    public void uploadImg(boolean isResend ,ChatMessage message) {
        String content="";
        Observable.just(content).observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String content) {
                        try {
                            // Sets the flags before the post, so onReceiveChatMessageEvent updates
                            // the shown row. Only sendOk and the datetime change, and the datetime
                            // uses formatDatetimeMS rather than an ISO send time.
                            if(isResend){
                                msgFailSendTime=message.getmSendTime();
                                msgFail=true;
                                //图片成功后改状态，更新图片字段

                                ChatMessage messages=DBQueryHelper.queryChatMessage(message);
                                messages.setSendOk(true);
                                messages.setDatetime(DateUtil.formatDatetimeMS(new Date()));
                                DBHelper.getInstance().getSQLiteDB().update(messages);
                                EventBus.getDefault().post(messages);
                            }

                        } catch (Exception e) {
                            LogUtils.e(getClass(), "send message failure");
                        }
                    }
                });

    }

    /**
     * Each call registers a new RECORD_AUDIO callback that captures this file and length, and then
     * runs the microphone check. When the callback fires, the file is sent as voice with its
     * length as text, and a null file sends nothing.
     */
    @Override
    public void sendVoice(final File audioFile, final int timeLength) {
        CallbackManager.getInstance()
                .addCallback(CallbackType.RECORD_AUDIO, new IGlobalCallback<CallbackType>() {
                    @Override
                    public void executeCallback(@NonNull CallbackType args) {
                        // 判断是否录音成功
                        if (audioFile != null) {
                            sendFile(audioFile,
                                    MessageType.MESSAGE_TYPE_VOICE.value(),
                                    String.valueOf(timeLength), null);
                        }
                    }
                });
        // 判断相关权限(麦克风)
        getRecordAudioCheck();
    }

    @Override
    public void functionClick(KeyBoardMoreFunType funType) {
        switch (funType) {
            case FUN_TYPE_IMAGE://选择图片
                TakePhoneOrPickPhoto=false;
                startCameraWithCheck();
                break;
            case FUN_TYPE_TAKE_PHOTO://拍摄图片
                TakePhoneOrPickPhoto=true;
                startCameraWithCheck();
                break;
            case FUN_TYPE_RECORD:
                app.chat.ui.GroupCalendarFragment groupCalendarFragment=new app.chat.ui.GroupCalendarFragment();
                Bundle bundle=new Bundle();
                bundle.putParcelable("ChatUser",mChatUser);
                groupCalendarFragment.setArguments(bundle);
                start(groupCalendarFragment);
                break;
            case FUN_TYPE_VOICE:
                ToastUtils.showShort(getContext(),getResources().getString(R.string.no_open));
                break;
        }
    }

    /**
     * Parses the cached group-data JSON and finds the first group whose name equals a fixed
     * department string. Inside that group it looks for the current employee number, ignoring
     * case, and a match opens LinPhoneActivity. The scan stops at that group whether or not a
     * match is found, and an empty cache does nothing.
     */
    public void getGroupListTestPhone() {
        String getMaillistJasonData=DallasPreference.getGROUPIMAGEDATA();
        if(!TextUtils.isEmpty(getMaillistJasonData) ){
            List<GroupImageDataBean> mGroupImageDataBeanList = JSONObject.parseArray(getMaillistJasonData, GroupImageDataBean.class);
            if(mGroupImageDataBeanList!=null && mGroupImageDataBeanList.size()!=0) {
                for (int i=0;i<mGroupImageDataBeanList.size();i++)
                {
                    Log.d("yyyyyy","smack==="+mGroupImageDataBeanList.get(i).getName());
                    if("移动技术发展部".equals(mGroupImageDataBeanList.get(i).getName()))
                    {
                        for (int j=0;j<mGroupImageDataBeanList.get(i).getList().size();j++) {
                            if(mGroupImageDataBeanList.get(i).getList().get(j).getEmpNo().equalsIgnoreCase(DallasPreference.getEmpNo())){
                                getActivity().startActivity(new Intent(getActivity(), LinPhoneActivity.class));

                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void clearData() {
        super.clearData();
    }

    // 上传
    private void uploadImgs(String picbase64,int messageType,String timeLength,ChatMessage msgTem,String sendDate_s) {
        // Uploads one file to an encrypted endpoint as "name,base64". IsCompress is Y only for
        // images. An image updates its pending row through msgTem. Voice has no row yet, so a
        // failure goes to saveFailedVoice and a success saves a new row.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("UserId", DallasPreference.getEmpNo());
        params.put("IsCompress", messageType == MessageType.MESSAGE_TYPE_IMAGE.value() ? "Y" : "N");
        params.put("Func", "聊天业务-AppMessegeAddressBook-UploadImgs");
        RestClient.builder()
                .params(params)
                .apiid("ffff-1599184856709-10195227226-0237")
                .img(picbase64)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The _pic variant of decryption is used here. A body of bad_base_64,
                        // compared ignoring case, counts as a rejected upload: an image row
                        // becomes "3", and voice gets a failed row.
                        String result = AES256Cipher.AES_Decode_Post_Default_Key_pic(response);
                        if("bad_base_64".equalsIgnoreCase(result))
                        {
                            Toast.makeText(aty,"error",Toast.LENGTH_SHORT).show();
                            if(messageType == MessageType.MESSAGE_TYPE_IMAGE.value()){
                                ChatMessage messages=DBQueryHelper.queryChatMessage(msgTem);
                                messages.setSendOk(false);
                                messages.setMsgStatus("3");
                                DBHelper.getInstance().getSQLiteDB().update(messages);
                                EventBus.getDefault().post(messages);
                            }else {
                                saveFailedVoice(msgTem, messageType, timeLength, sendDate_s);
                            }
                        }
                        else {
                            Log.d("yyyyyy", "smack===" + "UploadImgs======json====" + result);
                            // Reads IsOK ("1" means success), Msg, Imgs and ImgsCompress. list
                            // keeps the full address at index 0 for content and the compressed
                            // address at index 1 for the compressed picture.
                            com.alibaba.fastjson.JSONObject dataJson = com.alibaba.fastjson.JSONObject.parseObject(result);
                            if (dataJson != null) {
                                 String isok = dataJson.getString("IsOK");               //	String	1 成功 0 异常
                                 String msg = dataJson.getString("Msg");                //	String	错误描述，成功为成功
                                 String imgs = dataJson.getString("Imgs");               //	String	图片地址
                                 final String imgCompress = dataJson.getString("ImgsCompress");   //	string	压缩图片地址
                                final List<String> list =new ArrayList<>();
                                list.add(imgs);//Content
                                list.add(imgCompress);//PicCompress
                                if ("1".equals(isok)) {
                                    // Fetches the compressed URL on an io thread up to 10 times,
                                    // stopping at the first decodable bitmap, and handles the
                                    // result on the main thread. Example: two undecodable replies
                                    // and then a good one end after the third try. An exception
                                    // ends the loop at once and emits null.
                                    Observable.create(new Observable.OnSubscribe<Bitmap>() {
                                        @Override
                                        public void call(Subscriber<? super Bitmap> subscriber) {
                                             Bitmap mBitmap = null;
                                            try {
                                                for (int i = 0; i < 10; i++) {
                                                    LogUtils.e("smack===UploadImgs=====2----" + i);
                                                    InputStream is = new URL(imgCompress).openStream();
                                                    mBitmap = BitmapFactory.decodeStream(is);
                                                    is.close();
                                                    if (null != mBitmap) {
                                                        break;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                            }

                                            subscriber.onNext(mBitmap);
                                            subscriber.onCompleted();
                                        }
                                    }) .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe (new Action1<Bitmap>() {
                                                @Override
                                                public void call(Bitmap bitmap) {


                                                    //发送消息并根据状态更新图片

                                                    if (bitmap == null && messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                                        ChatMessage messages = DBQueryHelper.queryChatMessage(msgTem);
                                                        messages.setContent(list.get(0));
                                                        messages.setPicCompress(list.get(1));
                                                        messages.setSendOk(false);
                                                        messages.setMsgStatus("3");
                                                        DBHelper.getInstance().getSQLiteDB().update(messages);
                                                        EventBus.getDefault().post(messages);
                                                    } else {
                                                        try {

                                                            if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                                                // Sent as type "2" with both server URLs and the
                                                                // send time passed in, and then the same pending row
                                                                // is updated to "2" rather than saved again.
                                                                SmackExt.sendMessageImage(mChat, getResources().getString(R.string.chat_picture),"2", moreMsg,list.get(0),list.get(1),null,null,sendDate_s, null);
                                                                //图片成功后改状态，更新图片字段
                                                                if(messageType == MessageType.MESSAGE_TYPE_IMAGE.value()){
                                                                    ChatMessage messageItem=DBQueryHelper.queryChatMessage(msgTem);
                                                                    messageItem.setContent(list.get(0));
                                                                    messageItem.setPicCompress(list.get(1));
                                                                    messageItem.setSendOk(true);
                                                                    messageItem.setMsgStatus("2");
                                                                    DBHelper.getInstance().getSQLiteDB().update(messageItem);
                                                                    EventBus.getDefault().post(messageItem);
                                                                }else {
                                                                    final ChatMessage messageItem = new ChatMessage(messageType, true);
                                                                    messageItem.setFriendNickname(mChatUser.getFriendNickname());
                                                                    messageItem.setFriendUsername(mChatUser.getFriendUsername());
                                                                    messageItem.setMeUsername(mChatUser.getMeUsername());
                                                                    messageItem.setMeNickname(mChatUser.getMeNickname());
                                                                    messageItem.setmSendTime(sendDate_s);
                                                                    messageItem.setDatetime(DateUtil.ISO08601ToString(sendDate_s));
                                                                    messageItem.setMoreMsg(moreMsg);
                                                                    messageItem.setContent(list.get(0));
                                                                    messageItem.setRead(true);
                                                                    messageItem.setSendOk(true);
                                                                    messageItem.setVoiceTime(timeLength);
                                                                    DBHelper.getInstance().getSQLiteDB().save(messageItem);
                                                                    EventBus.getDefault().post(messageItem);
                                                                }
                                                            } else if (messageType == MessageType.MESSAGE_TYPE_VOICE.value()) {

                                                                // Voice is sent as type "3" with its length and the
                                                                // uploaded URL. A new row is then saved, because no
                                                                // voice row existed before.
                                                                SmackExt.sendMessageVoice(mChat, getResources().getString(R.string.chat_voice),"3", moreMsg,null,timeLength,list.get(0),sendDate_s);
                                                                final ChatMessage messageItem = new ChatMessage(messageType, true);
                                                                messageItem.setFriendNickname(mChatUser.getFriendNickname());
                                                                messageItem.setFriendUsername(mChatUser.getFriendUsername());
                                                                messageItem.setMeUsername(mChatUser.getMeUsername());
                                                                messageItem.setMeNickname(mChatUser.getMeNickname());
                                                                messageItem.setmSendTime(sendDate_s);
                                                                messageItem.setDatetime(DateUtil.ISO08601ToString(sendDate_s));
                                                                messageItem.setMoreMsg(moreMsg);
                                                                messageItem.setContent(list.get(0));
                                                                messageItem.setRead(true);
                                                                messageItem.setSendOk(true);
                                                                messageItem.setVoiceTime(timeLength);
                                                                DBHelper.getInstance().getSQLiteDB().save(messageItem);
                                                                EventBus.getDefault().post (messageItem);
                                                            }


                                                        } catch (Exception e) {
                                                            // A send exception marks an image row "3". A voice
                                                            // instead gets a new row with the uploaded URL and
                                                            // sendOk false, and no msgStatus is set on it.
                                                            LogUtils.e(getClass(), "send message failure");
                                                            if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                                                //图片失败后改状态，更新图片字段
                                                                ChatMessage messageError = DBQueryHelper.queryChatMessage(msgTem);
                                                                messageError.setSendOk(false);
                                                                messageError.setMsgStatus("3");
                                                                DBHelper.getInstance().getSQLiteDB().update(messageError);
                                                                EventBus.getDefault().post(messageError);
                                                            } else {
                                                                ChatMessage messages = new ChatMessage(messageType, true);
                                                                messages.setFriendNickname(mChatUser.getFriendNickname());
                                                                messages.setFriendUsername(mChatUser.getFriendUsername());
                                                                messages.setMeUsername(mChatUser.getMeUsername());
                                                                messages.setMeNickname(mChatUser.getMeNickname());
                                                                messages.setmSendTime(sendDate_s);
                                                                messages.setDatetime(DateUtil.ISO08601ToString(sendDate_s));
                                                                messages.setMoreMsg(moreMsg);
                                                                messages.setContent(list.get(0));
                                                                messages.setRead(true);
                                                                messages.setSendOk(false);
                                                                messages.setVoiceTime(timeLength);
                                                                DBHelper.getInstance().getSQLiteDB().save(messages);
                                                                EventBus.getDefault().post(messages);
                                                            }
                                                        }


                                                    }


                                                }

                                            });



                                } else {
                                    // IsOK other than "1": the server's Msg is shown, and the same
                                    // failure handling as a rejected upload follows.
                                    Toast.makeText(aty,""+msg, Toast.LENGTH_SHORT).show();
                                    if(messageType == MessageType.MESSAGE_TYPE_IMAGE.value()){

                                        ChatMessage messages=DBQueryHelper.queryChatMessage(msgTem);
                                        messages.setSendOk(false);
                                        messages.setMsgStatus("3");
                                        DBHelper.getInstance().getSQLiteDB().update(messages);
                                        EventBus.getDefault().post(messages);

                                    }else {
                                        saveFailedVoice(msgTem, messageType, timeLength, sendDate_s);
                                    }

                                }
                            } else {
                                // A body that does not parse as a JSON object shows a
                                // network-error toast and is treated as a failed upload.
                                Toast.makeText(aty, "网络异常", Toast.LENGTH_SHORT).show();
                                if(messageType == MessageType.MESSAGE_TYPE_IMAGE.value()){

                                    ChatMessage messages=DBQueryHelper.queryChatMessage(msgTem);
                                    messages.setSendOk(false);
                                    messages.setMsgStatus("3");
                                    DBHelper.getInstance().getSQLiteDB().update(messages);
                                    EventBus.getDefault().post(messages);

                                }else {
                                    saveFailedVoice(msgTem, messageType, timeLength, sendDate_s);
                                }

                            }

                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                            // A transport failure is handled like a rejected upload: the image row
                            // becomes "3", or voice gets a failed row.
                            if(messageType == MessageType.MESSAGE_TYPE_IMAGE.value()){

                                ChatMessage messages=DBQueryHelper.queryChatMessage(msgTem);
                                messages.setSendOk(false);
                                messages.setMsgStatus("3");
                                DBHelper.getInstance().getSQLiteDB().update(messages);
                                EventBus.getDefault().post(messages);

                            }else {
                                saveFailedVoice(msgTem, messageType, timeLength, sendDate_s);
                            }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                            // Error codes and messages are not inspected. Every error leads to the
                            // same failure handling.
                            if(messageType == MessageType.MESSAGE_TYPE_IMAGE.value()){

                                ChatMessage messages=DBQueryHelper.queryChatMessage(msgTem);
                                messages.setSendOk(false);
                                messages.setMsgStatus("3");
                                DBHelper.getInstance().getSQLiteDB().update(messages);
                                EventBus.getDefault().post(messages);

                            }else {
                                saveFailedVoice(msgTem, messageType, timeLength, sendDate_s);
                            }
                    }
                })
                .build()
                .post();
    }

    // A voice clip whose upload fails is kept as a failed voice row holding its recording; no voice
    // row exists before the upload.
    private void saveFailedVoice(ChatMessage msgTem, int messageType, String timeLength, String sendDate_s) {
        // Stamped with the upload's send time and marked failed with sendOk false and status "3".
        // For a new recording, msgTem's content is the local path set in checkTransferStatus.
        ChatMessage messages = new ChatMessage(messageType, true);
        messages.setFriendNickname(mChatUser.getFriendNickname());
        messages.setFriendUsername(mChatUser.getFriendUsername());
        messages.setMeUsername(mChatUser.getMeUsername());
        messages.setMeNickname(mChatUser.getMeNickname());
        messages.setmSendTime(sendDate_s);
        messages.setDatetime(DateUtil.ISO08601ToString(sendDate_s));
        messages.setMoreMsg(moreMsg);
        messages.setContent(msgTem.getContent());
        messages.setRead(true);
        messages.setSendOk(false);
        messages.setMsgStatus("3");
        messages.setVoiceTime(timeLength);
        DBHelper.getInstance().getSQLiteDB().save(messages);
        EventBus.getDefault().post(messages);
    }

    /**
     * Resends an image. If the compressed picture is already an HTTP URL, it is fetched up to 10
     * times to confirm it decodes, then the message is sent again and the row set to "2" or "3".
     * Otherwise the local file is encoded again and uploaded through uploadImgs, with the existing
     * row standing as the pending message.
     */
    public void againMessageFile(boolean isResend,ChatMessage message){//isResend 暂时无用

        // 服务端图片直接重新发送消息，本地图片先上传再发送
        if(AppUtil.isHttpUrl(message.getPicCompress())){

            Observable.create(new Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(Subscriber<? super Bitmap> subscriber) {
                    Bitmap mBitmap = null;
                    try {
                        for (int i = 0; i < 10; i++) {
                            LogUtils.e("smack===UploadImgs=====2----" + i);
                            InputStream is = new URL(message.getPicCompress()).openStream();
                            mBitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            if (null != mBitmap) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    subscriber.onNext(mBitmap);
                    subscriber.onCompleted();
                }
            }) .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe (new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {

                            if (bitmap == null) {
                                ChatMessage messages = DBQueryHelper.queryChatMessage(message);
                                messages.setSendOk(false);
                                messages.setMsgStatus("3");
                                DBHelper.getInstance().getSQLiteDB().update(messages);
                                EventBus.getDefault().post(messages);
                            } else {
                                try {
                                   // A fresh ISO time goes into the packet, while the stored row
                                   // keeps its own send time.
                                   String sendDate = DateUtil.getISO8601Timestamp();
                                    SmackExt.sendMessageImage(mChat, getResources().getString(R.string.chat_picture), "2", moreMsg,message.getContent(),message.getPicCompress(),null,null,sendDate, null);
                                    //图片成功后改状态，更新图片字段
                                    ChatMessage messages = DBQueryHelper.queryChatMessage(message);
                                    messages.setSendOk(true);
                                    messages.setMsgStatus("2");
                                    DBHelper.getInstance().getSQLiteDB().update(messages);
                                    EventBus.getDefault().post(messages);
                                } catch (Exception e) {
                                    LogUtils.e(getClass(), "send message failure");
                                    ChatMessage messages = DBQueryHelper.queryChatMessage(message);
                                    messages.setSendOk(false);
                                    messages.setMsgStatus("3");
                                    DBHelper.getInstance().getSQLiteDB().update(messages);
                                    EventBus.getDefault().post(messages);
                                }
                            }


                        }
                    });
        }else {
            final String filename=message.getFilePath();
            // The path is FileUtil.getAppImageCacheDir() with the row's content appended and no
            // separator added. filePath supplies the file name for the upload.
            final String picbase64= Base64Util.fileToBase64(FileUtil.getAppImageCacheDir()  + message.getContent());
            // new Handler() needs the calling thread's Looper. The upload starts after 1000 ms
            // with a new send time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadImgs(filename + "," +picbase64,MessageType.MESSAGE_TYPE_IMAGE.value(),null,message,DateUtil.getISO8601Timestamp());
                }
            },1000);
        }
    }
    /**
     * Resends an image with its stored type, URLs and original send time, then marks the row sent
     * and keeps its type. Any exception is swallowed and leaves the row unchanged.
     */
    public void againMessageFileBack(ChatMessage message){
        try {
            SmackExt.sendMessageImage(mChat, getResources().getString(R.string.chat_picture), Integer.toString(message.getMessageType()), moreMsg,message.getContent(),message.getPicCompress(),null,null,message.getmSendTime(), null);
            //图片成功后改状态，更新图片字段
            ChatMessage messages = DBQueryHelper.queryChatMessage(message);
            messages.setSendOk(true);
            messages.setMsgStatus("2");
            messages.setMessageType(message.getMessageType());
            DBHelper.getInstance().getSQLiteDB().update(messages);
            EventBus.getDefault().post(messages);
        } catch (Exception e) {
        }
    }

    /**
     * Resends voice with its stored length and URL, keeping the original type and send time. The row
     * is marked sent ("2") or failed ("3") depending on whether the send throws.
     */
    public void againMessageVoice(boolean isResend, ChatMessage message) {
        try {
            SmackExt.sendMessageVoice(mChat, getResources().getString(R.string.chat_voice), Integer.toString(message.getMessageType()), moreMsg, null,
                    message.getVoiceTime(),message.getContent(),message.getmSendTime());
            // The row lookup uses the passed message, and the type copied back matches the one
            // that was sent.
            ChatMessage messages = DBQueryHelper.queryChatMessage(message);
            messages.setSendOk(true);
            messages.setMsgStatus("2");
            messages.setMessageType(message.getMessageType());
            DBHelper.getInstance().getSQLiteDB().update(messages);
            EventBus.getDefault().post(messages);
        } catch (Exception e) {
            LogUtils.e(getClass(), "send message failure");
            ChatMessage messages = DBQueryHelper.queryChatMessage(message);
            messages.setSendOk(false);
            messages.setMsgStatus("3");
            messages.setMessageType(message.getMessageType());
            DBHelper.getInstance().getSQLiteDB().update(messages);
            EventBus.getDefault().post(messages);
        }
    }

    /**
     * Builds or reuses the popup content and the adapter, and measures the content with no
     * constraints. The popup is shown at the question button's screen position, raised by 260
     * pixels. Its width, half the screen minus 100, is fixed when it is first created; for
     * example, a 1080-pixel screen gives 440.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initPopWindow() {
        if(mPopContentView==null) {
            mPopContentView = View.inflate(getContext(), R.layout.question_list_option_pop, null);
        }
        LinearLayout layout_question = mPopContentView.findViewById(R.id.layout_question);
        MyListView my_listview = mPopContentView.findViewById(R.id.my_listview);
        if(questionAdapter==null){
            questionAdapter = new QuestionAdapter(questionList, context);
            my_listview.setAdapter(questionAdapter);
        }else {
            questionAdapter.notifyDataSetChanged();
        }

        int measureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mPopContentView.measure(measureWidth, measureHeight);

        //获取自身的长宽高
        int popupWidth = mPopContentView.getMeasuredWidth();
        int popupHeight = mPopContentView.getMeasuredHeight();
        int width=AppUtil.getScreenWidth(getActivity().getWindow().getDecorView().getContext());
        int height=AppUtil.getScreenHeight(getActivity().getWindow().getDecorView().getContext());
        LogUtils.e("IQService-"+width);
        LogUtils.e("IQService-"+height);

        if(mPopupWindow==null){
            //声明一个popup window
            mPopupWindow = new PopupWindow(mPopContentView, width / 2 - 100,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // The background drawable is set together with outside touch so that taps outside the
        // popup can close it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        float xpos=mRawX;
        float ypos=mRawY;
        int[] loc_int = new int[2];
        // getLocationOnScreen writes x into index 0 and y into index 1. These are absolute
        // coordinates, as needed by showAtLocation with NO_GRAVITY.
        mChatKyboard.getmToolBoxView().getmButtonTeamQuestion().getLocationOnScreen(loc_int);
        LogUtils.e("smack===location==" + loc_int[0] + "---------" + loc_int[1]);
        mPopupWindow.showAtLocation(mChatKyboard.getmToolBoxView().getmButtonTeamQuestion(), Gravity.NO_GRAVITY,  loc_int[0], loc_int[1]-260);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Lists question names. Tapping one opens its web URL in ChatWebView and closes the popup. It
     * reads the list passed to its constructor, not the current questionList field.
     */
    class QuestionAdapter extends BaseAdapter {
        List<QuestionItemBean> questionItemBeans;
        private Context context;

        public QuestionAdapter(List<QuestionItemBean> questionItemBeans, Context mContext) {
            this.questionItemBeans = questionItemBeans;
            this.context = mContext;

        }

        @Override
        public int getCount() {
            return questionItemBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return questionItemBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their ViewHolder from the view tag, so each row is inflated only
            // once.
            final QuestionItemBean bean = this.questionItemBeans.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.question_list_item_option_pop, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tx_name.setText(bean.getQuestionName());
            // A new listener is set on every bind, so a recycled row opens the URL of the item it
            // now shows.
            viewHolder.tx_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatWebView chatWebView=new ChatWebView();
                    Bundle bundle=new Bundle();
                    bundle.putString("WEB_URL",bean.getWebUrls());
                    chatWebView.setArguments(bundle);
                    getSupportDelegate().start(chatWebView);
                    mPopupWindow.dismiss();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tx_name ;
            public ViewHolder(View view) {
                tx_name= view.findViewById(R.id.tx_name);
            }
        }
    }


    /**
     * Back hides the soft keyboard before popping the fragment. The share image only hides the
     * keyboard.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_share_content) {//分享内容
            KeyboardUtils.hideSoftInput(getActivity());
        }

    }


    /**
     * Runs on the main thread for every NoDisturbing event and toggles the icon by isAdd. It does
     * not check which conversation the event belongs to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeNoDisturbing(NoDisturbing noDisturbing) {
        // 修改免打扰提示样式
        if (noDisturbing.isAdd()) {
            iv_disturb.setVisibility(View.VISIBLE);
        } else {
            iv_disturb.setVisibility(View.GONE);
        }
    }

}
