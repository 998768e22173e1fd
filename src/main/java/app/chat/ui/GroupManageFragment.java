/*
 * Shows and edits the admin list of one group chat. onViewCreated reads the room, the chat user
 * and the full member list from the fragment arguments, and filterAdmins copies the members
 * flagged "2" into adminFriends, which MemberAdapter renders with a remove action per row. A
 * removal goes through a confirmation dialog to deleteAdmin, which calls a server function and, on
 * success, refreshes the host GroupChatFragment, posts a notice to the room through
 * sendMultiMessage and drops the member from adminFriends. sendMultiMessage sends on an IO thread,
 * saves a local copy in the chat database and posts it on EventBus.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.chat.invite.XmppManager;
import app.prefs.AppPrefs;
import app.ui.dialog.ShareMenuPopup;
import app.ui.dialog.ClearManageDialog;
import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.common2.AppUtils;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.StringCallback;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.chat.image.SpacingDecoration;
import app.image.cache.ImageMemoryCache;
import app.util.file.FileUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state for managing group admins; all view fields are bound in onViewCreated, so no
 * handler may run before it.
 */
@SuppressLint("ValidFragment")
public class GroupManageFragment extends HorizontalAnimFragment implements View.OnClickListener {


    private RecyclerView recyclerView;
    private LinearLayout ly_parent;
    private Button btnBack;
    private LinearLayout addManageLayout;
    private Activity activity;
    private Context context;
    private GroupManageFragment groupManageFragment;
    /**
     * Full member list of the room, replaced in onViewCreated by the list passed in the arguments
     * and handed on by reference to the child fragments.
     */
    private List<GroupChatItemBean> multiGroupFriends = new ArrayList<>();
    /**
     * Admins shown in the list; the adapter holds this same instance, so in-place changes followed
     * by notifyDataSetChanged update the screen.
     */
    private List<GroupChatItemBean> adminFriends = new ArrayList<>();
    private MemberAdapter adapter;
    private RoundedCorners transform;
    /**
     * Avatar options: a rounded-corner transform of radius 50, with images resized to 300x300
     * before display.
     */
    private RequestOptions options = RequestOptions.bitmapTransform(transform = new RoundedCorners(50)).override(300, 300);
    private String roomName = "";
    private String roomId = "";
    /**
     * Starts as "0"; selects the 5 or 6 prefix of the close notice and is what the popup reads
     * through getType.
     */
    private String roomType = "0";
    private TextView textTitle;
    private LinearLayout settingLayout;
    private MultiUserChat mucChat;
    private ChatUser chatUser;
    /**
     * Built in onViewCreated as "empNo,empName,roleId,app", for example "E1,Ann,30567,app", and
     * attached to every outgoing room message.
     */
    private String senderInfo = "";
    private ProgressDialog progressDialog;
    /**
     * Host chat fragment, told to refresh after each admin change.
     */
    private GroupChatFragment chatMucDetail;

    /**
     * Keeps the host so that deleteAdmin and addMatchingMembers can call its refreshAfterChange.
     */
    @SuppressLint("ValidFragment")
    public GroupManageFragment(GroupChatFragment host) {
        this.chatMucDetail = host;
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids other than the four below are ignored.
        int vId = v.getId();
        if (vId == R.id.btn_back) {
            pop();
        } else if (vId == R.id.ly_add_manage) {
            // Passes this fragment to the child, together with the same member list, room and chat
            // user this screen received.
            MultiChatAdminFragment multiChatAdminFragment = new MultiChatAdminFragment(groupManageFragment);
            Bundle args = new Bundle();
            // The cast holds because the list is either the initial ArrayList or the Serializable
            // object read back in onViewCreated.
            args.putSerializable("MultiGroupFriends", (Serializable) multiGroupFriends);
            args.putString("roomId", roomId);
            args.putString("roomName", roomName);
            args.putParcelable("ChatUser", chatUser);
            multiChatAdminFragment.setArguments(args);
            start(multiChatAdminFragment);
        } else if (vId == R.id.ll_setting_muc) {
            MultiChatCreateFragment multiChatCreateFragment = new MultiChatCreateFragment(groupManageFragment);
            Bundle args = new Bundle();
            args.putSerializable("MultiGroupFriends", (Serializable) multiGroupFriends);
            args.putString("roomId", roomId);
            args.putString("roomName", roomName);
            args.putParcelable("ChatUser", chatUser);
            multiChatCreateFragment.setArguments(args);
            start(multiChatCreateFragment);
        } else if (vId == R.id.tv_multi_chat_over) {
            // Confirmation popup for the close action; nothing is sent unless the user confirms.
            ShareMenuPopup mShareMenuPopup = new ShareMenuPopup(activity);
            mShareMenuPopup.bindListener(new ShareMenuPopup.ShareMenuListener() {
                @Override
                public void onResult(boolean isConfirmed) {
                    if (isConfirmed) {
                        try {
                            String info;
                            // Room type "0" tags every name field with prefix 5, any other type
                            // with 6; a Chinese name X becomes the string 5,"X" in the notice.
                            if (TextUtils.equals(roomType, "0")) {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ChineseName", "5,\"" + AppPrefs.getChineseName() + "\"");
                                jsonObject.put("EmpName", "5,\"" + AppPrefs.getEmpName() + "\"");
                                jsonObject.put("EnName", "5,\"" + AppPrefs.getEnName() + "\"");
                                jsonArray.put(jsonObject);
                                // The array wrapper is added, but only the object itself is
                                // serialised, so the text sent is the bare JSON object, e.g.
                                // {"ChineseName":"5,\"X\"", ...}.
                                info = jsonObject.toString();
                                sendMultiMessage(info);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ChineseName", "6,\"" + AppPrefs.getChineseName() + "\"");
                                jsonObject.put("EmpName", "6,\"" + AppPrefs.getEmpName() + "\"");
                                jsonObject.put("EnName", "6,\"" + AppPrefs.getEnName() + "\"");
                                jsonArray.put(jsonObject);
                                info = jsonObject.toString();
                                sendMultiMessage(info);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                // Lets the popup adapt to the current room type.
                @Override
                public String getType() {
                    return roomType;
                }

            });
            // Lets the popup take keyboard input and resize with the soft keyboard, then anchors
            // it to the bottom of the root layout.
            mShareMenuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mShareMenuPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mShareMenuPopup.showAtLocation(ly_parent, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Adapter over a list it does not copy; setMembers only swaps the reference and leaves
     * notifying to the caller.
     */
    public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GroupChatItemBean> members;

        public MemberAdapter(List<GroupChatItemBean> members) {
            this.members = members;
        }

        public void setMembers(List<GroupChatItemBean> members) {
            this.members = members;
        }

        @Override
        public int getItemCount() {
            // members must be non-null; it is built with adminFriends.
            return members.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, since RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_manage_item_frg, parent, false);
            return new MemberViewHolder(v);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GroupChatItemBean itemBean = members.get(position);
            // The avatar URL is the base URL, a slash and the lower-cased employee number, e.g.
            // "AB12" gives base/ab12; the raw number is the cache key, so getEmpNo must not be
            // null.
            ImageMemoryCache mMemoryCache = ImageMemoryCache.getInstance(context.getApplicationContext());
            String userImage = FileUtils2.getAvatarBaseUrl() + "/" + itemBean.getEmpNo().toLowerCase();
            mMemoryCache.displayImage(userImage, ((MemberViewHolder) holder).ivAvatar, options, itemBean.getEmpNo());
            ((MemberViewHolder) holder).tvName.setText(itemBean.getEmpName());
            ((MemberViewHolder) holder).tvRemove.setOnClickListener(new RemoveClickListener(itemBean));
        }

        public class MemberViewHolder extends RecyclerView.ViewHolder {
            private TextView tvName;
            private ImageView ivAvatar;
            private TextView tvRemove;

            public MemberViewHolder(View view) {
                super(view);
                RelativeLayout ly_parent = view.findViewById(R.id.ly_parent);
                tvName = view.findViewById(R.id.tv_name);
                ivAvatar = view.findViewById(R.id.iv_chat_avatar);
                tvRemove = view.findViewById(R.id.tv_remove);
            }
        }

        /**
         * Remembers which member a row's remove button stands for.
         */
        public class RemoveClickListener implements View.OnClickListener {
            private final GroupChatItemBean itemBean;

            public RemoveClickListener(GroupChatItemBean itemBean) {
                this.itemBean = itemBean;
            }

            @Override
            public void onClick(View v) {
                // Asks for confirmation before any server call; the dialog gets the member to
                // show.
                ClearManageDialog clearManageDialog = new ClearManageDialog(GroupManageFragment.this.context, itemBean);
                clearManageDialog.setListener(new RemoveConfirmListener(this));
                clearManageDialog.show();
            }

            /**
             * Bridges the dialog result back to the member captured by the outer listener.
             */
            public class RemoveConfirmListener implements ClearManageDialog.ClearManageListener {
                private final RemoveClickListener removeClickListener;

                public RemoveConfirmListener(RemoveClickListener removeClickListener) {
                    this.removeClickListener = removeClickListener;
                }

                @Override
                public void onConfirm() {
                    // Removal is keyed by employee number only.
                    deleteAdmin(removeClickListener.itemBean.getEmpNo());
                }

                /**
                 * Cancelling leaves the list and server untouched.
                 */
                @Override
                public void cancel() {

                }
            }
        }
    }

    /**
     * Removes one admin on the server and, on a success reply, updates the host, the room and the
     * local list in that order.
     */
    private void deleteAdmin(final String empNo) {
        // Shown before the request and dismissed by whichever of success, complete or error runs.
        progressDialog.show();
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        // Func and funName pick the server operation; AdminNo is the admin to remove and
        // GroupOwnerNo the current user.
        params.put("Func", "\u6846\u67b6-Muc-delMucAdmin");
        params.put("AdminNo", empNo);
        params.put("GroupOwnerNo", AppPrefs.getEmpNo());
        params.put("RoomId", roomId);

        RequestBuilder builder = NetworkRequest.builder();
        builder.params(params);
        builder.funName("ffff-1615165938764-10195227226-1163");
        builder.showLoading(true);
        builder.success(new StringCallback() {
            @Override
            public void onSuccess(String t) {
                progressDialog.dismiss();
                String mucRoomList = null;
                try {
                    // The reply is AES-encrypted text; it is decrypted and parsed into
                    // CommonResult, and only an isOK of "1" counts as success.
                    mucRoomList = AesCipher.decrypt(t);
                    DebugLog.debug("smack===multichat=====listener1===" + mucRoomList);
                    CommonResult result = com.alibaba.fastjson.JSON.parseObject(mucRoomList, CommonResult.class);
                    if (TextUtils.equals(result.getIsOK(), "1")) {
                        chatMucDetail.refreshAfterChange();
                        String ChineseName = "";
                        String EmpName = "";
                        String EnName = "";
                        // Names are read before the removal below; the last match wins, and an
                        // unknown number leaves them empty, giving 8,"" in the notice.
                        for (GroupChatItemBean bean : adminFriends) {
                            if (TextUtils.equals(bean.getEmpNo(), empNo)) {
                                ChineseName = bean.getChineseName();
                                EmpName = bean.getEmpName();
                                EnName = bean.getEnName();
                            }
                        }
                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ChineseName", "8,\"" + ChineseName + "\"");
                        jsonObject.put("EmpName", "8,\"" + EmpName + "\"");
                        jsonObject.put("EnName", "8,\"" + EnName + "\"");
                        jsonArray.put(jsonObject);
                        String info = jsonObject.toString();
                        sendMultiMessage(info);
                        // Removes every entry with the number; i-- rechecks the index after the
                        // shift, so [A,B,B] minus B removes B at 1, steps back to 0, then finds
                        // the second B at 1 again.
                        for (int i = 0; i < adminFriends.size(); i++) {
                            if (TextUtils.equals(adminFriends.get(i).getEmpNo(), empNo)) {
                                adminFriends.remove(i);
                                i--;
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Also dismisses the dialog, whatever the outcome.
        builder.complete(new CompleteCallback() {
            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });

        // On a failed request only the dialog is dismissed; no list or room change happens.
        builder.error(new ErrorCallback() {
            @Override
            public void onError(int statusCode, String errMsg) {
                progressDialog.dismiss();
            }
        });

        builder.build().execute();

    }


    // Collects the members flagged as admins ("2") into the displayed list.
    private void filterAdmins() {
        // Appends in member order without clearing adminFriends first.
        if (multiGroupFriends != null && multiGroupFriends.size() > 0) {
            for (int i = 0; i < multiGroupFriends.size(); i++) {
                if (TextUtils.equals(multiGroupFriends.get(i).getIsAdmin(), "2")) {
                    adminFriends.add(multiGroupFriends.get(i));
                }
            }
        }
        // The adapter already holds adminFriends; this re-points it and redraws.
        if (adminFriends != null && adminFriends.size() > 0) {
            adapter.setMembers(adminFriends);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        // Arguments must be set with roomName, roomId, ChatUser and MultiGroupFriends;
        // getArguments is used without a null check.
        activity = getActivity();
        context = getContext();
        groupManageFragment = this;
        roomName = getArguments().getString("roomName");
        roomId = getArguments().getString("roomId");
        chatUser = getArguments().getParcelable("ChatUser");
        multiGroupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        // An empty role id falls back to "30567" inside senderInfo.
        String roleId = TextUtils.isEmpty(AppPrefs.getRoleId()) ? "30567" : AppPrefs.getRoleId();
        senderInfo = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName()+ "," + roleId + ",app";
        progressDialog = new ProgressDialog(context);
        btnBack = (Button) findView(R.id.btn_back);
        btnBack.setOnClickListener(this);
        addManageLayout = (LinearLayout) findView(R.id.ly_add_manage);
        textTitle = (TextView) findView(R.id.title);
        textTitle.setText(getResources().getString(R.string.multi_add_admin_05));
        settingLayout = (LinearLayout) findView(R.id.ll_setting_muc);
        settingLayout.setOnClickListener(this);

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        ly_parent = (LinearLayout) findView(R.id.ly_parent);

        // The back, add and settings rows all route to onClick.
        addManageLayout.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is set before filterAdmins so its notify reaches a live list.
        adapter = new MemberAdapter(adminFriends);
        recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(context, 5.0F)));
        recyclerView.setAdapter(adapter);
        filterAdmins();
    }


    /**
     * Adds the group members whose employee number occurs in the given string to the admin list.
     */
    public void addMatchingMembers(String empNos) {
        if (multiGroupFriends != null && multiGroupFriends.size() > 0) {
            for (int i = 0; i < multiGroupFriends.size(); i++) {
                // Each number of the comma-joined string is matched whole, so "12" does not
                // match inside "A123". Members already in adminFriends are appended again. empNos
                // must be non-null whenever the member list is non-empty.
                if (("," + empNos + ",").contains("," + multiGroupFriends.get(i).getEmpNo() + ",")) {
                    adminFriends.add(multiGroupFriends.get(i));
                }
            }
            // The list is redrawn only when there are members to scan.
            adapter.notifyDataSetChanged();
        }
        // The host is refreshed even when nothing matched.
        chatMucDetail.refreshAfterChange();
    }

    private void sendMultiMessage(final String info) {

        // Looks up the room by the chat user's JID; when none is found, nothing is sent, saved or
        // posted.
        mucChat = XmppManager.getInstance().getMultiUserChat(chatUser.getChatJid());
        if (mucChat != null) {
            // observeOn(io) moves the send and the database write off the calling thread.
            rx.Observable.just(info).observeOn(rx.schedulers.Schedulers.io()).subscribe(new rx.functions.Action1<String>() {
                @Override
                public void call(String content) {

                    try {
                        // One timestamp serves as the send time and, formatted, as the display
                        // time.
                        String mSendTime = DateUtils.getCurrentTime();

                        // Sent with type "4", the sender string and an empty MoreValueBean
                        // serialised as text.
                        SmackExt.sendMessage(mucChat, content, "4", senderInfo, null, null, null, mSendTime,new MoreValueBean().toString());

                        // A local copy of the notice, marked as sent by the current user, with
                        // status "2".
                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                        chatMessage.setFriendNickname(chatUser.getFriendNickname());
                        chatMessage.setFriendUsername(chatUser.getFriendUsername());
                        chatMessage.setMeUsername(chatUser.getMeUsername());
                        chatMessage.setMeNickname(chatUser.getMeNickname());
                        chatMessage.setMoreMsg(senderInfo);
                        chatMessage.setmSendTime(mSendTime);
                        String strDateTime = DateUtils.formatDateTime(mSendTime);
                        chatMessage.setDatetime(strDateTime);
                        chatMessage.setMulti(true);
                        chatMessage.setContent(content);
                        chatMessage.setSendOk(true);
                        chatMessage.setMsgStatus("2");
                        // Saved first, then posted on EventBus so listeners can show it.
                        ChatServices.getInstance().getChatDatabase().saveMessage(chatMessage);

                        EventBus.getDefault().post(chatMessage);

                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(getClass(), "send message failure");
                    }
                }
            });
        }

    }

    @Override
    public Object setLayout() {
        // Layout inflated for this screen, whose views onViewCreated looks up.
        return R.layout.fragment_group_manage;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
