/*
 * Shows the messages inside a merged chat record. It starts from a parcelled list of
 * MoreChatMessage summaries and derives their latest and earliest send times plus a joined list of
 * all send times. It posts these in one encrypted request, then decrypts and parses the reply and
 * hands the returned rows to a RecyclerView adapter. Each row keeps its message as an XMPP stanza
 * string, which Smack parses and CardManager converts to a ChatMessage before avatar, nickname,
 * content and time are bound. A progress dialog shown in onBindView is dismissed by each network
 * callback and again in onDestroy.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.MoreChatMessage;
import com.zentaria.dallas_core.fragments.BigPicFragment;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.ForwardDetailsBean;
import com.zentaria.dallas_mo.bean.GridViewItemInfo;
import com.zentaria.dallas_mo.main.FrgWebView;
import com.zentaria.dallas_mo.message.bean.ShareWebBean;
import com.zentaria.dallas_mo.view.MessageTextHighlighter;
import com.google.gson.JsonIOException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.xmlpull.v1.XmlPullParserException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FordingDetailsFragment extends DallasFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private FordingDetailsFragment selfFragment;
    private Button backButton;
    private TextView titleView;
    private RecyclerView resultRecycler;
    private TextView timeView;
    private LinearLayoutManager layoutManager;
    private ForwardDetailsAdapter adapter;
    private ProgressDialog progressDialog;
    private String title;
    /**
     * Comes from the "list" argument and must hold at least one element, because loadMessages
     * reads element 0 without a size check.
     */
    private List<MoreChatMessage> messageList;
    private List<ChatMessage> chatMessages = null;
    private String roomId;
    private List<ForwardDetailsBean.ListBean> forwardList = new ArrayList<>();
    /**
     * Built in loadMessages as each send time followed by "Z,", so two entries t1 and t2 give
     * "t1Z,t2Z,".
     */
    private String sendTimes = "";
    /**
     * maxTime and minTime keep the raw server strings of the latest and earliest parsable send
     * times; the first ten characters (the yyyy-MM-dd part) are later shown as the date range.
     */
    private String maxTime = "";
    private String minTime = "";
    /**
     * "1" when no room id was passed and "2" when one was; it is sent to the server as
     * MessageType.
     */
    private String messageType;

    //图片处理
    private RequestOptions requestOptions = new RequestOptions()
            .transform(new Transformation[]{
                    new CenterCrop(),
                    new RoundedCorners(20)
            });

    //聊天记录点击事件
    private View.OnClickListener chatTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideSoftInput(FordingDetailsFragment.this.getActivity());
            GroupCalendarFragment.HISTORY_DATE = ((ChatMessage) v.getTag()).getDatetime();
        }
    };

    @Override
    public Object getLayoutId() {
        return R.layout.fording_details_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle bundle, @NonNull View view) {
        context = getContext();
        activity = getActivity();
        selfFragment = this;
        progressDialog = new ProgressDialog(context);
        // Shown before the request starts; the success, exception and failure callbacks each
        // dismiss it.
        progressDialog.show();

        Bundle mBundle = getArguments();
        title = mBundle.getString("title");
        roomId = mBundle.getString("roomId");
        messageList = mBundle.getParcelableArrayList("list");
        if (StringUtils.isEmpty(roomId)) {
            messageType = "1";
        } else {
            messageType = "2";
        }
        // bindViews has to run before loadMessages, because the success callback writes to
        // resultRecycler and timeView.
        bindViews();
        loadMessages();
        setupRecyclerView();
    }

    private void bindViews() {
        titleView = (TextView) findView(R.id.title);
        resultRecycler = (RecyclerView) findView(R.id.mrv_result);
        timeView = (TextView) findView(R.id.tv_time);
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
    }

    private void setupRecyclerView() {
        titleView.setText(title);
        layoutManager = new LinearLayoutManager(getContext());
        resultRecycler.setLayoutManager(layoutManager);
    }

    private void loadMessages() {
        // oldTime starts at zero, so the first parsable time always becomes maxTime; a later time
        // replaces it only if strictly greater.
        long oldTime = 0;
        long max, min;
        for (int i = 0; i < messageList.size(); i++) {
            // The try sits inside the loop, so one unparsable time is skipped and the scan goes
            // on. The 'T' separator is swapped for a space to match the pattern.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                Date date = sdf.parse(messageList.get(i).getSendTime().replaceAll("T", " "));
                max = date.getTime();
                if (max > oldTime) {
                    maxTime = messageList.get(i).getSendTime();
                    oldTime = max;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Here one try wraps the whole scan. A parse failure on any element ends the search and
        // leaves minTime at whatever it held by then.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date date = sdf.parse(messageList.get(0).getSendTime().replaceAll("T", " "));
            min = date.getTime();
            for (int i = 0; i < messageList.size(); i++) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                Date date1 = simpleDateFormat.parse(messageList.get(i).getSendTime().replaceAll("T", " "));
                max = date1.getTime();
                // Using <= means element 0 always sets minTime on the first pass, since its value
                // equals min. With equal times, the later index wins; for example, times 5, 3, 3
                // end with minTime taken from the third entry.
                if (max <= min) {
                    min = max;
                    minTime = messageList.get(i).getSendTime();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < messageList.size(); i++) {
            sendTimes += (messageList.get(i).getSendTime()) + "Z,";
        }
        if (sendTimes.equals(",")) {
            sendTimes = sendTimes.substring(0, sendTimes.length() - 1);
        }
        // 传参
        WeakHashMap params = new WeakHashMap<>();
        params.put("Func", "框架-Muc-getMergeMessage");
        params.put("MessageType", messageType);
        params.put("EmpNo", CurrentUser.getEmpNo());
        params.put("RoomId", roomId);
        params.put("Sendtimes", sendTimes);
        params.put("MaxTime", maxTime + "Z");
        params.put("MinTime", minTime + "Z");
        // With encrypt(true) the request goes out encrypted, and onSuccess decrypts the body
        // before parsing.
        NetworkClient.builder().params(params)
                .appId("YOUR_APP_ID")
                .appSecret("YOUR_APP_SECRET")
                .encrypt(true)
                .success(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The response body is encrypted and is decrypted before JSON parsing.
                            // Any runtime exception from decryption or parsing is caught here.
                            String dealR = CryptoUtil.decrypt(response);
                            LogUtil.debug("框架-Muc-getMergeMessage" + dealR);
                            ForwardDetailsBean forwardDetailsBean = JSON.parseObject(dealR, ForwardDetailsBean.class);
                            String code = forwardDetailsBean.getIsOK();
                            // Only an IsOK of "1" counts as success; any other value shows the
                            // server's Msg text in a long toast.
                            if ("1".equals(code)) {
                                List<ForwardDetailsBean.ListBean> list = forwardDetailsBean.getList();
                                // An empty or null list leaves the recycler without an adapter and
                                // the time view unchanged, though the dialog is still dismissed.
                                if (list != null && list.size() > 0) {
                                    // Rows are appended to forwardList, and a new adapter is built
                                    // over that same list each time, so it shows everything
                                    // gathered so far.
                                    forwardList.addAll(list);
                                    adapter = new ForwardDetailsAdapter(context, forwardList);
                                    resultRecycler.setAdapter(adapter);
                                    // Shows latest date, then earliest date, joined by "~".
                                    timeView.setText(maxTime.substring(0, 10) + "~" + minTime.substring(0, 10));
                                }
                                progressDialog.dismiss();
                            } else {
                                Toast.makeText(context, forwardDetailsBean.getMsg(), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                })
                .exception(new ExceptionCallback() {
                    @Override
                    public void onException() {
                        // No message is shown to the user here or in onFailure; the dialog is only
                        // closed.
                        progressDialog.dismiss();
                    }
                })
                .failure(new FailureCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        progressDialog.dismiss();
                    }
                }).build().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where the fragment is destroyed before any callback has run, which would
        // leave the dialog showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSupportInvisible() {
        // The keyboard is hidden both through ActivityHelper and through the fragment's own
        // hideSoftInput before the superclass handles invisibility.
        ActivityHelper.hideKeyboard(getActivity());
        hideSoftInput();
        super.onSupportInvisible();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            pop();
        }
    }

    /**
     * Holds the same list object as forwardList, so rows added there reach this adapter through
     * its reference.
     */
    private class ForwardDetailsAdapter extends HeaderAndFooterAdapter<ForwardDetailsBean.ListBean> {

        private List<ForwardDetailsBean.ListBean> items;
        private Context context;

        public ForwardDetailsAdapter(Context context, List<ForwardDetailsBean.ListBean> items) {
            super(items);
            this.context = context;
            this.items = items;
        }

        @Override
        public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, so the RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.forwarding_details_frg_item, parent, false);
            return new ForwardDetailsViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(ViewHolder holder, int position, ForwardDetailsBean.ListBean item, ForwardDetailsBean.ListBean nextItem) {

            try {
                // The stored stanza XML is parsed into a Smack Message and then converted to a
                // ChatMessage. Any XML, IO or Smack error is caught at the end of the method, and
                // nothing in the holder is rebound for that row.
                Message message = PacketParserUtils.parseMessage(PacketParserUtils.getParserFor(item.getStanza()));
                final ChatMessage chatMessage = CardManager.getInstance().toChatMessage(FordingDetailsFragment.this.context, message);
                if (holder instanceof ForwardDetailsViewHolder) {
                    final ForwardDetailsViewHolder vh = (ForwardDetailsViewHolder) holder;
                    //头像
                    if (!TextUtils.isEmpty(chatMessage.getFriendUsername())) {
                        // One fixed username shows the bundled logo resource instead of a per-user
                        // avatar.
                        if (TextUtils.equals(chatMessage.getFriendUsername(), "xxt001")) {
                            Glide.with(context).load(Integer.valueOf(R.mipmap.logo)).apply(requestOptions).into(vh.avatarView);
                        } else {
                            // First tries a cached file named by the lowercased username in the
                            // avatar folder. If nothing can be decoded there, AvatarLoader gets
                            // the avatar instead.
                            Bitmap avatar_bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getFriendUsername().toLowerCase());
                            if (avatar_bitmap == null) {
                                AvatarLoader.load(chatMessage.getFriendUsername(), vh.avatarView, requestOptions, context);
                            } else {
                                Glide.with(context).load(avatar_bitmap).apply(requestOptions).into(vh.avatarView);
                            }
                        }
                        //名字
                        Observable.create(new Observable.OnSubscribe<VCard>() {
                            @Override
                            public void call(Subscriber<? super VCard> subscriber) {
                                VCard vCard = CardManager.getInstance().getVCard(chatMessage.getFriendUsername());
                                if (vCard != null) {
                                    subscriber.onNext(vCard);
                                    subscriber.onCompleted();
                                }
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<VCard>() {
                            @Override
                            public void call(VCard vCard) {
                                if (vCard != null && !TextUtils.isEmpty(SmackExt.getEnname(vCard))) {
                                    // The nickname is the second comma-separated field of MoreMsg,
                                    // used only when there are more than two fields. For example,
                                    // "a,b,c" with an English name N shows "b (N)", while "a,b"
                                    // shows just " (N)".
                                    vh.nicknameView.setText((chatMessage.getMoreMsg().split(",").length > 2 ? chatMessage.getMoreMsg().split(",")[1] : "") + " (" + SmackExt.getEnname(vCard) + ")");
                                } else {
                                    vh.nicknameView.setText(chatMessage.getMoreMsg().split(",").length > 2 ? chatMessage.getMoreMsg().split(",")[1] : "");
                                }
                            }
                        });
                    } else {
                        Bitmap avatar_bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + chatMessage.getFriendUsername());
                        if (avatar_bitmap != null) {
                            Glide.with(context).load(avatar_bitmap).apply(requestOptions).into(vh.avatarView);
                        }
                        vh.nicknameView.setText(chatMessage.getFriendUsername());
                    }
                    //消息内容
                    vh.messageView.setText(MessageTextHighlighter.highlight(context, chatMessage.getContent(), selfFragment));
                    vh.messageView.setLinkTextColor(context.getResources().getColor(R.color.textview_link_color));
                    //图片
                    if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                        // The three content views are toggled in every known type branch because
                        // holders are recycled.
                        vh.messageView.setVisibility(View.GONE);
                        vh.contentImageView.setVisibility(View.VISIBLE);
                        vh.shareLayout.setVisibility(View.GONE);
                        // Content images use a 10-pixel corner radius with no center-crop, unlike
                        // the shared requestOptions.
                        RequestOptions mRequestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));
                        Glide.with(context).load(chatMessage.getPicCompress()).apply(mRequestOptions).into(vh.contentImageView);
                        vh.contentImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The compressed image path is passed under "pic", and the full
                                // view opens through the parent fragment's delegate.
                                BigPicFragment mFragment = new BigPicFragment();
                                Bundle b = new Bundle();
                                b.putString("pic", chatMessage.getPicCompress());
                                mFragment.setArguments(b);
                                selfFragment.getParentDelegate().start(mFragment);
                            }
                        });
                    } else if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                        //文本
                        vh.messageView.setVisibility(View.VISIBLE);
                        vh.contentImageView.setVisibility(View.GONE);
                        vh.shareLayout.setVisibility(View.GONE);
                    } else if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_FORWARD_WEB.value()) {
                        //微应用
                        vh.messageView.setVisibility(View.GONE);
                        vh.contentImageView.setVisibility(View.GONE);
                        vh.shareLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(chatMessage.getContent())) {
                            // Web-share content is a JSON object whose title, description, icon
                            // and web URL fill the share card.
                            final ShareWebBean shareWebBean = JSON.parseObject(chatMessage.getContent(), ShareWebBean.class);
                            LogUtil.debug("smack========authorizeLogin==***********==" + shareWebBean.getUrlIcon());
                            vh.shareTitleView.setText(shareWebBean.getTitle());
                            vh.shareContentView.setText(shareWebBean.getDescription());

                            Glide.with(context).load(shareWebBean.getUrlIcon()).apply(requestOptions).into(vh.shareIconView);
                            vh.shareLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The shared URL is wrapped in a GridViewItemInfo under
                                    // "itemInfo" for FrgWebView.
                                    FrgWebView mFrgWebView = new FrgWebView();
                                    Bundle mBundle = new Bundle();
                                    GridViewItemInfo itemInfo = new GridViewItemInfo();
                                    itemInfo.setWebUrl(shareWebBean.getUrlWeb());
                                    mBundle.putSerializable("itemInfo", itemInfo);
                                    mFrgWebView.setArguments(mBundle);
                                    selfFragment.getParentDelegate().start(mFrgWebView);
                                }
                            });
                        }
                    } else if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                        //语音
                        vh.messageView.setVisibility(View.VISIBLE);
                        vh.contentImageView.setVisibility(View.GONE);
                        vh.shareLayout.setVisibility(View.GONE);
                        vh.messageView.setText("[语音]");
                    }
                    // Needed so that links produced by the highlighter in messageView respond to
                    // taps.
                    vh.messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    //时间
                    vh.timeView.setText(item.getCreateDt());
                    //聊天记录的点击
                    vh.parentLayout.setTag(chatMessage);
                    vh.parentLayout.setOnClickListener(chatTimeClickListener);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SmackException e) {
                e.printStackTrace();
            }

        }

        private class ForwardDetailsViewHolder extends ViewHolder {

            private LinearLayout parentLayout;
            private ImageView avatarView;
            private TextView nicknameView, messageView, timeView;
            private LinearLayout shareLayout;
            private TextView shareTitleView, shareContentView;
            private ImageView contentImageView, shareIconView;

            public ForwardDetailsViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                nicknameView = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
                messageView = (TextView) itemView.findViewById(R.id.chat_message);
                parentLayout = (LinearLayout) itemView.findViewById(R.id.ly_parent);
                timeView = (TextView) itemView.findViewById(R.id.chat_time);
                contentImageView = (ImageView) itemView.findViewById(R.id.iv_chat_msg_content_image);
                shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat_msg_share_iportal);
                shareTitleView = (TextView) itemView.findViewById(R.id.tv_share_title);
                shareIconView = (ImageView) itemView.findViewById(R.id.img_share_icon);
                shareContentView = (TextView) itemView.findViewById(R.id.tv_share_content);
            }
        }
    }
}
