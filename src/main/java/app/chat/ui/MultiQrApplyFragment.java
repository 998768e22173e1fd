/*
 * Shows a group administrator two lists of join applications and lets them accept one.
 * loadApplyList posts an encrypted request, and parseApplyList fills applyList and pendingList
 * from the reply's list and list2. Those lists back two adapters that share one row layout and the
 * same binding. Tapping a row's status while it is "0" runs addEmployeeToRoom, and
 * JoinApplyListener handles its reply. On success that listener leads to sendVoiceMessage, then
 * approveGroupJoin and sendGroupNotice, and approveGroupJoin reloads the lists when the server
 * accepts. progressDialog is shared by the add and approve requests, so initViews must have built
 * it before either runs.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.MucApplyBean;
import com.zentaria.dallas_mo.message.bean.MucApplyItemBean;

import app.config.HorizontalAnimFragment;
import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.StringCallback;
import app.chat.invite.XmppManager;
import app.common2.AppUtils;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.image.cache.ImageMemoryCache;
import app.log.DebugLog;
import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MultiQrApplyFragment extends HorizontalAnimFragment implements View.OnClickListener {

    private Button backButton;
    private TextView titleText;
    /**
     * Package-private so JoinApplyListener can dismiss it; shown by addEmployeeToRoom and
     * approveGroupJoin.
     */
    ProgressDialog progressDialog;
    private RecyclerView applyRecycler;
    private RecyclerView pendingRecycler;
    private ApplyListAdapter applyAdapter = null;
    private PendingListAdapter pendingAdapter = null;
    /**
     * Kept as the same list object and cleared and refilled on each load, so the adapter bound to
     * it sees new rows without being replaced.
     */
    private List<MucApplyItemBean> applyList = new ArrayList<>();
    /**
     * Filled from list2 of the reply, in the same way applyList is filled from list.
     */
    private List<MucApplyItemBean> pendingList = new ArrayList<>();
    /**
     * Read once in setLayout, so a change of app language shows only when the fragment is created again.
     */
    private String language;
    /**
     * Package-private because JoinApplyListener shows its toasts with this context.
     */
    Context context;
    /**
     * One shared option set for every avatar: it crops to the centre, then rounds the corners with
     * a radius of 10.
     */
    private RequestOptions imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(10));


    /**
     * Passed unchanged to both SmackExt sends and to the locally stored notice.
     */
    private String moreMsg = "";
    /**
     * Replaced on each sendGroupNotice call by the room looked up from the applicant's room id
     * name; it is null when XmppManager has no such room.
     */
    private MultiUserChat multiUserChat;
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only the back button is registered with this listener.
        if (vid == R.id.btn_back) {
            pop();
        }
    }

    @Nullable
    @Override
    public Object setLayout() {
        // Context and language are set here, before onBindView runs initViews, which builds the dialog and
        // resolves strings from context.
        context = getContext();
        getActivity();
        language = AppUtils.getAppLanguage(context);
        return R.layout.multi_qr_code_apply_list_frg;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View contentView) {
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // Built first because the add and approve requests show it. Adapters are not attached
        // here; parseApplyList attaches them when the first non-empty data arrives.
        progressDialog = new ProgressDialog(context);

        backButton = findView(R.id.btn_back);
        titleText = findView(R.id.title);
        TextView showResultText = findView(R.id.tv_show_result);
        TextView tips01Text = findView(R.id.tv_tips_01);
        TextView tips02Text = findView(R.id.tv_tips_02);
        applyRecycler = findView(R.id.recycler_one);
        pendingRecycler = findView(R.id.recycler_two);
        backButton.setOnClickListener(this);
        titleText.setText(context.getResources().getString(R.string.qr_code_group_apply));

        // Each RecyclerView gets its own LinearLayoutManager, since one layout manager can serve
        // only one RecyclerView.
        LinearLayoutManager applyLinearLayoutManager = new LinearLayoutManager(context);
        applyRecycler.setLayoutManager(applyLinearLayoutManager);
        LinearLayoutManager pendingLinearLayoutManager = new LinearLayoutManager(context);
        pendingRecycler.setLayoutManager(pendingLinearLayoutManager);
        loadApplyList();
    }

    /**
     * Asks the server for the applications of the current user, who is identified by
     * AppPrefs.getEmpNo(). The request is encrypted and parseApplyList decrypts the reply. The
     * result and failure handlers are empty, so a failed load leaves both lists as they were and
     * shows no message.
     */
    private void loadApplyList() {

        WeakHashMap<String, Object> postMap = new WeakHashMap<>();
        postMap.put("Func", "聊天业务-getAdminGroupJoinApply");
        postMap.put("EmpNo", AppPrefs.getEmpNo());

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(postMap);
        builder.setTag("ffff-1737336204304-10195227232-8225");
        builder.setEncrypted(true);
        builder.setResponseHandler(this::parseApplyList);
        builder.setResultHandler(() -> { });
        builder.setCallback((code, msg) -> { });
        builder.build().post();
    }
    /**
     * The reply is used only when isOK is "1". Each section is replaced only when its list is
     * non-empty, so a null or empty list keeps the rows from the previous load. Any decrypt or
     * parse exception is printed and swallowed, and the screen stays unchanged.
     */
    private void parseApplyList(String response) {
        try {
            String decoderResult = AesCipher.decryptResponse(response);
            MucApplyBean bean = JSON.parseObject(decoderResult, MucApplyBean.class);

            if (TextUtils.equals(bean.getIsOK(), "1")) {
                //申请列表
                if (bean.getList() != null && bean.getList().size() > 0) {
                    applyList.clear();
                    applyList.addAll(bean.getList());
                    // On the first load with, say, two items, ApplyListAdapter is created and
                    // attached. A reload after an approval reuses it and only calls
                    // notifyDataSetChanged.
                    if (applyAdapter == null) {
                        applyAdapter = new ApplyListAdapter();
                        applyRecycler.setAdapter(applyAdapter);
                    } else {
                        applyAdapter.notifyDataSetChanged();
                    }
                }
                if (bean.getList2() != null && bean.getList2().size() > 0) {
                    pendingList.clear();
                    pendingList.addAll(bean.getList2());
                    if (pendingAdapter == null) {
                        pendingAdapter = new PendingListAdapter();
                        pendingRecycler.setAdapter(pendingAdapter);
                    } else {
                        pendingAdapter.notifyDataSetChanged();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the approval of the applicant (bean's EmpNo) for Roomid to the server, with Status "1"
     * and the current user as Operator. NoticeSubscriber calls it on the main thread after the
     * member has been added and the three-second delay has passed. On isOK "1" both lists are
     * reloaded, so the row's label changes from the accept button to approved text; otherwise the
     * server's message is toasted.
     */
    void approveGroupJoin(MucApplyItemBean bean) {


        progressDialog.show();
        WeakHashMap<String, Object> postMap = new WeakHashMap<>();
        postMap.put("Type", "2");
        postMap.put("EmpNo", bean.getEmpNo());
        postMap.put("Roomid", bean.getRoomid());
        postMap.put("Status", "1");
        postMap.put("Operator", AppPrefs.getEmpNo());
        postMap.put("Func", "聊天业务-upGroupJoinApply");

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(postMap);
        builder.setTag("ffff-1737336753203-10195227232-8233");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissed before parsing, so the dialog closes even when decrypting or parsing
                // throws.
                progressDialog.dismiss();
                try {
                    String decoderResult = AesCipher.decryptResponse(response);
                    DebugLog.logDebugDefault("smack===multichat=====" + "listener1==="+ decoderResult);
                    CommonResult result = JSON.parseObject(decoderResult, CommonResult.class);
                    if (TextUtils.equals(result.getIsOK(), "1")) {
                        loadApplyList();
                    } else {
                        Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The result and failure handlers also close the dialog, covering replies that never reach
        // onSuccess.
        builder.setResultHandler(() -> progressDialog.dismiss());
        builder.setCallback((code, msg) -> progressDialog.dismiss());
        builder.build().post();
    }
    /**
     * Sends contactInfo to the group chat found by bean.getRoomIdName() as message type "4", then
     * saves the same text locally as a sent multi-chat notice. Nothing happens when XmppManager
     * has no MultiUserChat for that room. roomChat is a final copy, so the IO-thread callback
     * keeps using this room even if a later call replaces the field.
     */
    void sendGroupNotice(MucApplyItemBean bean, String contactInfo) {
        multiUserChat = XmppManager.getInstance().getMultiUserChat(bean.getRoomIdName());
        final MultiUserChat roomChat = multiUserChat;
        if (roomChat != null) {
            // observeOn(Schedulers.io()) moves the network send, the database insert and the event
            // post off the calling main thread.
            Observable.just(contactInfo)
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            try {

                                // A single timestamp serves both the sent message and the stored
                                // record, so the two match; the local display time is derived from
                                // it.
                                String sendTime = DateUtils.utcNowIso();
                                SmackExt.sendMessage(roomChat, s, "4", moreMsg, null, null, null, sendTime, new MoreValueBean().toString());

                                ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                                chatMessage.setFriendNickname(AppPrefs.getEmpName());
                                chatMessage.setFriendUsername(bean.getRoomIdName());
                                chatMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                chatMessage.setMeNickname(AppPrefs.getEmpName());
                                chatMessage.setMoreMsg(moreMsg);
                                chatMessage.setmSendTime(sendTime);
                                chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                chatMessage.setMulti(true);
                                chatMessage.setContent(s);
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");
                                // After it is stored, the record is posted on EventBus so any
                                // subscriber for ChatMessage receives the new notice.
                                ChatServices.getInstance().getChatDatabase().insertMessage(chatMessage);
                                EventBus.getDefault().post(chatMessage);
                            } catch (Exception e) {
                                // A failure in either sending or storing is only logged. Nothing
                                // is retried, the user is not told, and the approval sent earlier
                                // stays in place.
                                DebugLog.logError(getClass(), "send message failure");
                            }
                        }
                    });
        }
    }

    /**
     * Sends the room id name as message type "6", through SmackExt.sendMessageVoice, to the
     * applicant's one-to-one chat found by bean.getEmpNo(). It is skipped when no Chat exists. The
     * chat is closed in finally, whether the send succeeds or fails.
     */
    void sendVoiceMessage(MucApplyItemBean bean) {
        Chat chat = XmppManager.getInstance().getChat(bean.getEmpNo());
        if (chat != null) {
            Observable.just(bean.getRoomIdName())
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            try {
                                SmackExt.sendMessageVoice(chat, s, "6", moreMsg, null, null, null, DateUtils.utcNowIso(), new MoreValueBean().toString());
                            } catch (Exception e) {
                                DebugLog.logError(getClass(), "send message failure");
                            } finally {
                                chat.close();
                            }
                        }
                    });
        }
    }
    /**
     * Binds applyList rows. PendingListAdapter repeats the same binding over pendingList, so a
     * change to how a row looks must be made in both.
     */
    private class ApplyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_qr_code_apply_list_item_frg, parent, false);
            return new ApplyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MucApplyItemBean bean = applyList.get(position);
            // The avatar path is the image base path, a slash and the lowercased employee number;
            // for example "AB12" gives base + "/ab12". The original number is passed as well.
            ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(FileUtils2.getImageBasePath() + "/" + bean.getEmpNo().toLowerCase(), ((ApplyViewHolder)holder).avatar, imageOptions, bean.getEmpNo());

            ((ApplyViewHolder)holder).nameText.setText(bean.getUserChineseName() + "(" + bean.getUserEnName() + ")");
            ((ApplyViewHolder)holder).deptText.setText(bean.getDeptName());
            ((ApplyViewHolder)holder).joinText.setText(bean.getChineseName());

            // The divider is hidden on the last row only: with three items, position 2 hides it
            // and positions 0 and 1 show it. Both branches set it, because holders are recycled.
            if (position == applyList.size() - 1) {
                ((ApplyViewHolder)holder).divider.setVisibility(View.GONE);
            } else {
                ((ApplyViewHolder)holder).divider.setVisibility(View.VISIBLE);
            }

            // joinText was first set to the Chinese name. Here the language picks a replacement,
            // and any other language value keeps the Chinese name.
            if (TextUtils.equals(language, "English")) {
                ((ApplyViewHolder)holder).joinText.setText(bean.getNaturalname());
            } else if (TextUtils.equals(language, "TraditionalChinese")) {
                ((ApplyViewHolder)holder).joinText.setText(bean.getTraditionalName());
            } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                ((ApplyViewHolder)holder).joinText.setText(bean.getChineseName());
            }

            // Status "0" gets the accept button look: white text on the theme drawable. Status "1"
            // gets plain text on white, and its string depends on whether UpdateUser equals the
            // current user's employee number.
            if (TextUtils.equals(bean.getStatus(), "0")) {
                ((ApplyViewHolder)holder).statusText.setText(context.getResources().getString(R.string.other_agree));
                ((ApplyViewHolder)holder).statusText.setTextColor(context.getResources().getColor(R.color.white));
                ((ApplyViewHolder)holder).statusText.setBackgroundResource(R.drawable.btn_corner_theme);
            } else if (TextUtils.equals(bean.getStatus(), "1")) {
                if (TextUtils.equals(bean.getUpdateUser(), AppPrefs.getEmpNo())) {
                    ((ApplyViewHolder)holder).statusText.setText(context.getResources().getString(R.string.qr_code_group_join_status));
                    ((ApplyViewHolder)holder).statusText.setTextColor(context.getResources().getColor(R.color.calendar_day_color));
                    ((ApplyViewHolder)holder).statusText.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    ((ApplyViewHolder)holder).statusText.setText(context.getResources().getString(R.string.qr_code_group_join_status_01));
                    ((ApplyViewHolder)holder).statusText.setTextColor(context.getResources().getColor(R.color.calendar_day_color));
                    ((ApplyViewHolder)holder).statusText.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

            }

            ((ApplyViewHolder)holder).statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an application still at status "0" can be accepted; approved rows
                    // ignore taps. The listener is set again on every bind so that it holds this
                    // row's bean.
                    if (TextUtils.equals(bean.getStatus(), "0"))
                        addEmployeeToRoom(bean);
                }
            });
        }

        @Override
        public int getItemCount() {
            return applyList.size();
        }

        /**
         * Finds the row's views once for each inflated row, so binding does not search the layout
         * again.
         */
        private class ApplyViewHolder extends RecyclerView.ViewHolder {

            ImageView avatar;
            TextView nameText;
            TextView statusText;
            TextView deptText;
            TextView joinText;
            View divider;

            public ApplyViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.img_head);
                nameText = itemView.findViewById(R.id.tv_name);
                statusText = itemView.findViewById(R.id.tv_status);
                TextView deptKeyText = itemView.findViewById(R.id.tv_dept_key);
                deptText = itemView.findViewById(R.id.tv_dept_value);
                TextView joinKeyText = itemView.findViewById(R.id.tv_join_key);
                joinText = itemView.findViewById(R.id.tv_join_value);

                divider = itemView.findViewById(R.id.view1);

            }
        }
    }
    /**
     * Uses the same row layout and binding as ApplyListAdapter, but reads pendingList. Accepting
     * from either list goes through addEmployeeToRoom.
     */
    private class PendingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_qr_code_apply_list_item_frg, parent, false);
            return new PendingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MucApplyItemBean bean = pendingList.get(position);
            ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(FileUtils2.getImageBasePath() + "/" + bean.getEmpNo().toLowerCase(), ((PendingViewHolder)holder).avatar, imageOptions, bean.getEmpNo());
            ((PendingViewHolder)holder).nameText.setText(bean.getUserChineseName() + "(" + bean.getUserEnName() + ")");
            ((PendingViewHolder)holder).deptText.setText(bean.getDeptName());
            ((PendingViewHolder)holder).joinText.setText(bean.getChineseName());

            // As in the other adapter: the last row of three (position 2) hides its divider, and
            // the other rows show it again after recycling.
            if (position == pendingList.size() - 1) {
                ((PendingViewHolder)holder).divider.setVisibility(View.GONE);
            } else {
                ((PendingViewHolder)holder).divider.setVisibility(View.VISIBLE);
            }

            if (TextUtils.equals(language, "English")) {
                ((PendingViewHolder)holder).joinText.setText(bean.getNaturalname());
            } else if (TextUtils.equals(language, "TraditionalChinese")) {
                ((PendingViewHolder)holder).joinText.setText(bean.getTraditionalName());
            } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                ((PendingViewHolder)holder).joinText.setText(bean.getChineseName());
            }

            if (TextUtils.equals(bean.getStatus(), "0")) {
                ((PendingViewHolder)holder).statusText.setText(context.getResources().getString(R.string.other_agree));
                ((PendingViewHolder)holder).statusText.setTextColor(context.getResources().getColor(R.color.white));
                ((PendingViewHolder)holder).statusText.setBackgroundResource(R.drawable.btn_corner_theme);
            } else if (TextUtils.equals(bean.getStatus(), "1")) {
                if (TextUtils.equals(bean.getUpdateUser(), AppPrefs.getEmpNo())) {
                    ((PendingViewHolder)holder).statusText.setText(context.getResources().getString(R.string.qr_code_group_join_status));
                    ((PendingViewHolder)holder).statusText.setTextColor(context.getResources().getColor(R.color.calendar_day_color));
                    ((PendingViewHolder)holder).statusText.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    ((PendingViewHolder)holder).statusText.setText(context.getResources().getString(R.string.qr_code_group_join_status_01));
                    ((PendingViewHolder)holder).statusText.setTextColor(context.getResources().getColor(R.color.calendar_day_color));
                    ((PendingViewHolder)holder).statusText.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

            }

            ((PendingViewHolder)holder).statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in ApplyListAdapter, only status "0" can be accepted.
                    if (TextUtils.equals(bean.getStatus(), "0"))
                        addEmployeeToRoom(bean);
                }
            });

        }

        @Override
        public int getItemCount() {
            return pendingList.size();
        }

        private class PendingViewHolder extends RecyclerView.ViewHolder {

            ImageView avatar;
            TextView nameText;
            TextView statusText;
            TextView deptText;
            TextView joinText;
            View divider;
            public PendingViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.img_head);
                nameText = itemView.findViewById(R.id.tv_name);
                statusText = itemView.findViewById(R.id.tv_status);
                TextView deptKeyText = itemView.findViewById(R.id.tv_dept_key);
                deptText = itemView.findViewById(R.id.tv_dept_value);
                TextView joinKeyText = itemView.findViewById(R.id.tv_join_key);
                joinText = itemView.findViewById(R.id.tv_join_value);

                divider = itemView.findViewById(R.id.view1);
            }
        }
    }

    /**
     * The first step of accepting: asks the server to add the applicant (EmpNos) to RoomId, with
     * the current user as AdminNo, ActType "1" and the current UTC time. The dialog shown here is
     * closed by JoinApplyListener when the add is rejected and by the result and failure handlers.
     * On success JoinApplyListener starts the delayed message and approval chain.
     */
    private void addEmployeeToRoom(MucApplyItemBean bean) {
        progressDialog.show();
        WeakHashMap<String, Object> postMap = new WeakHashMap<>();
        postMap.put("Func", "聊天业务-AppMessegeAddressBook-addEmpInMuc");
        postMap.put("AdminNo", AppPrefs.getEmpNo());
        postMap.put("EmpNos", bean.getEmpNo());
        postMap.put("RoomId", bean.getRoomid());
        postMap.put("ActType", "1");
        postMap.put("ActDate", DateUtils.utcNowIso());

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(postMap);
        builder.setTag("ffff-1599178937488-10195227226-0151");
        builder.setEncrypted(true);
        builder.setResponseHandler(new JoinApplyListener(this, bean));
        builder.setResultHandler(() -> progressDialog.dismiss());
        builder.setCallback((code, msg) -> progressDialog.dismiss());
        builder.build().post();
    }


}
