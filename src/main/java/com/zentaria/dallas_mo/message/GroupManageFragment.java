/*
 * Shows the admins of one group chat and lets the user add or remove them. onBindView reads the
 * room, chat user and member list from the fragment arguments, and loadAdmins copies the members
 * flagged as admins into adminList, the list the adapter draws. A row's remove button opens a
 * confirmation dialog, and removeAdmin then posts an encrypted request. On success it refreshes
 * the owning chat fragment, sends a group notice through sendMucNotice and drops the row. The add
 * button opens GroupManageAddFrgment with this fragment, which can report new admins back through
 * addAdmins.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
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

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.database.msgdatabase.time.MessageTimeUtil;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.ui.view.SpacesItemDecoration;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.view.MultiOverPopupWindow;
import app.ui.dialog.ClearManageDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The lint suppression covers the constructor that takes the owning chat fragment, which admin
 * changes use to call refreshData.
 */
@SuppressLint("ValidFragment")
public class GroupManageFragment extends DallasFragment implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private GroupManageFragment groupManageFragment;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LinearLayout addManageLayout;
    private Button btnBack;
    /**
     * Replaced in onBindView by the list from the arguments, which can be null when that argument
     * is missing, so every loop over it checks for null first.
     */
    private List<GroupChatItemBean> groupFriends = new ArrayList<>();
    /**
     * The adapter is built on this same list, so loadAdmins, addAdmins and removeAdmin change it
     * in place and then notify the adapter rather than handing it a new list.
     */
    private List<GroupChatItemBean> adminList = new ArrayList<>();
    private MemberAdapter adapter;
    private LinearLayout settingMucLayout;
    private String roomName = "";
    private String roomId = "";
    private ChatUser chatUser;
    private ProgressDialog progressDialog;
    private MultiUserChat multiUserChat;
    private LinearLayout parentLayout;
    /**
     * Only set here in the shown code, so the end-chat popup's getType sees "0" and the notice
     * code 5 branch is the one taken.
     */
    private String chatStatus = "0";
    private GroupChatFragment chatFragment;
    /**
     * Corner radius 50 and a 300 by 300 pixel override apply to both avatar paths in
     * onBindViewHolder, the local file and AvatarLoader.
     */
    RoundedCorners transformation = new RoundedCorners(50);
    RequestOptions requestOptions = RequestOptions.bitmapTransform(transformation).override(300, 300);
    /**
     * Built in onBindView as user id, name, employee number and "app" joined by commas; it goes
     * out with every notice and is stored on the local copy.
     */
    private String moreMsg = "";

    @SuppressLint("ValidFragment")
    public GroupManageFragment(GroupChatFragment frg) {
        this.chatFragment = frg;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_group_manage;
    }

    /**
     * Example: empNos "12,345" becomes ",12,345,", which contains ",345," so member 345 is added,
     * but not ",34,", so member 34 is not; members already in adminList are not checked for.
     */
    public void addAdmins(String empNos) {
        if (groupFriends != null && groupFriends.size() > 0) {
            for (int i = 0; i < groupFriends.size(); i++) {
                // Each member is tested against the numbers of the comma-joined empNos string,
                // matching only a complete number that is not part of a longer one.
                if (("," + empNos + ",").contains("," + groupFriends.get(i).getEmpNo() + ",")) {
                    adminList.add(groupFriends.get(i));
                }
            }
            adapter.notifyDataSetChanged();
        }
        // The chat fragment is refreshed even when the member list is null or empty and nothing
        // was added.
        chatFragment.refreshData();
    }

    @Override
    public void onBindView(@Nullable Bundle bundle, @NonNull View view) {
        activity = getActivity();
        context = getContext();
        groupManageFragment = this;
        // getArguments must be non-null and carry these four keys, the same ones onClick puts in
        // the bundles for the child fragments.
        roomName = getArguments().getString("roomName");
        roomId = getArguments().getString("roomId");
        chatUser = getArguments().getParcelable("ChatUser");
        groupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        // A fixed fallback is used when the current user has no employee number, so the third
        // field of moreMsg is never empty.
        String empNo = TextUtils.isEmpty(CurrentUser.getEmpNo()) ? "30567" : CurrentUser.getEmpNo();
        // Example: user id "u1", name "Ann", number "100" gives "u1,Ann,100,app".
        moreMsg = CurrentUser.getUserId() + "," + CurrentUser.getEmpName() + "," + empNo + ",app";
        progressDialog = new ProgressDialog(context);
        btnBack = (Button) findView(R.id.btn_back);
        btnBack.setOnClickListener(this);
        addManageLayout = (LinearLayout) findView(R.id.ly_add_manage);
        titleView = (TextView) findView(R.id.title);
        titleView.setText(getResources().getString(R.string.multi_add_admin_05));
        settingMucLayout = (LinearLayout) findView(R.id.ll_setting_muc);
        settingMucLayout.setOnClickListener(this);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        parentLayout = (LinearLayout) findView(R.id.ly_parent);
        addManageLayout.setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        // Built on adminList itself, so later in-place edits show after notifyDataSetChanged.
        adapter = new MemberAdapter(adminList);
        // Five dip between rows, converted to pixels for the item decoration.
        recyclerView.addItemDecoration(new SpacesItemDecoration(LanguageUtil.dip2px(context, 5.0F)));
        recyclerView.setAdapter(adapter);
        // Runs last because it notifies the adapter, which must already be attached to the
        // recycler view.
        loadAdmins();

    }


    /**
     * 从群成员中筛选出管理员并显示
     */
    private void loadAdmins() {
        if (groupFriends != null && groupFriends.size() > 0) {
            for (int i = 0; i < groupFriends.size(); i++) {
                // Members whose isAdmin value is "2" count as admins; any other value, null
                // included, is skipped.
                if (TextUtils.equals(groupFriends.get(i).getIsAdmin(), "2")) {
                    adminList.add(groupFriends.get(i));
                }
            }
        }

        // setMembers hands the adapter the list it already holds; the notify only happens when at
        // least one admin was found.
        if (adminList != null && adminList.size() > 0) {
            adapter.setMembers(adminList);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 删除群管理员
     *
     * @param empNo
     */
    private void removeAdmin(final String empNo) {
        // The dialog is shown before the request, and the success, exception and failure callbacks
        // each dismiss it first.
        progressDialog.show();
        // Request naming the server function, the admin's employee number, the current user's id
        // as group owner and the room.
        WeakHashMap<String, Object> param = new WeakHashMap<>();
        param.put("Func", "框架-Muc-delMucAdmin");
        param.put("AdminNo", empNo);
        param.put("GroupOwnerNo", CurrentUser.getUserId());
        param.put("RoomId", roomId);
        // The request is sent with encryption on, and the success callback decrypts the response
        // with CryptoUtil before parsing it.
        NetworkClient.builder().params(param)
                .apiKey("YOUR_API_KEY")
                .encrypt(true)
                .success(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        progressDialog.dismiss();
                        try {
                            String result = CryptoUtil.decrypt(response);
                            LogUtil.debug("smack===multichat=====listener1===" + result);
                            CommonResult commonResult = JSON.parseObject(result, CommonResult.class);
                            // Only IsOK "1" counts as success; any other value leaves adminList
                            // and the chat fragment as they were.
                            if (TextUtils.equals(commonResult.getIsOK(), "1")) {
                                chatFragment.refreshData();
                                // The removed admin's names are read from adminList before the row
                                // is dropped; if no row matches, the notice carries empty names.
                                String chineseName = "";
                                String empName = "";
                                String enName = "";
                                for (GroupChatItemBean chatItemBean : adminList) {
                                    if (TextUtils.equals(chatItemBean.getEmpNo(), empNo)) {
                                        chineseName = chatItemBean.getChineseName();
                                        empName = chatItemBean.getEmpName();
                                        enName = chatItemBean.getEnName();
                                    }
                                }
                                // Each name becomes code 8 plus the quoted name, for example
                                // "8,\"Ann\"", and stripping the brackets turns the one-element
                                // array into a bare JSON object string.
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ChineseName", "8,\"" + chineseName + "\"");
                                jsonObject.put("EmpName", "8,\"" + empName + "\"");
                                jsonObject.put("EnName", "8,\"" + enName + "\"");
                                jsonArray.put(jsonObject);
                                String replace = jsonArray.toString().replace("[", "").replace("]", "");
                                // The notice is sent before the row is removed, so the name lookup
                                // above has already finished.
                                sendMucNotice(replace);
                                // Every entry with the removed employee number is removed, and the
                                // adapter is notified once afterwards.
                                for (int i = 0; i < adminList.size(); i++) {
                                    if (TextUtils.equals(adminList.get(i).getEmpNo(), empNo)) {
                                        adminList.remove(i);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .exception(new ExceptionCallback() {
                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                    }
                })
                .failure(new FailureCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        progressDialog.dismiss();
                    }
                })
                .build()
                .post();
    }

    private void sendMucNotice(final String notice) {
        // The group chat is looked up by the chat user's jid; when none is found, no notice is
        // sent or stored.
        multiUserChat = CardManager.getInstance().getMultiUserChat(chatUser.getChatJid());
        if (multiUserChat != null) {
            // observeOn moves the send and the database insert onto an IO thread, away from the
            // thread that called this method.
            Observable.just(notice)
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            sendNotice(s);
                        }

                        // Sends the notice to the room with type "4" and moreMsg, then stores a
                        // matching local message and posts it on EventBus.
                        public void sendNotice(final String content) {
                            try {
                                // One send time serves both the network message and the stored
                                // copy, whose datetime is derived from it, so the two match.
                                String sendTime = MessageTimeUtil.newSendTime();
                                SmackExt.sendMessage(multiUserChat, content, "4",
                                        moreMsg, null, null, null, sendTime, null);
                                // The local copy is flagged as a multi-chat notice, sent and
                                // marked with status "2", so the stored row has the same shape as
                                // any other sent group message.
                                ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                                chatMessage.setFriendNickname(chatUser.getFriendNickname());
                                chatMessage.setFriendUsername(chatUser.getFriendUsername());
                                chatMessage.setMeUsername(chatUser.getMeUsername());
                                chatMessage.setMeNickname(chatUser.getMeNickname());
                                chatMessage.setMoreMsg(moreMsg);
                                chatMessage.setmSendTime(sendTime);
                                chatMessage.setDatetime(MessageTimeUtil.toDatetime(sendTime));
                                chatMessage.setMulti(true);
                                chatMessage.setContent(content);
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");
                                MessageDatabase.getInstance().getMessageDao().insertMessage(chatMessage);
                                EventBus.getDefault().post(chatMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.error(getClass(), "send message failure");
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.ly_add_manage) {
            // This fragment is passed in so the add screen can call addAdmins; it also receives
            // the full member list, not just the admins.
            GroupManageAddFrgment addFrgment = new GroupManageAddFrgment(groupManageFragment);
            Bundle args = new Bundle();
            args.putSerializable("MultiGroupFriends", (Serializable) groupFriends);
            args.putString("roomId", roomId);
            args.putString("roomName", roomName);
            args.putParcelable("ChatUser", chatUser);
            addFrgment.setArguments(args);
            start(addFrgment);
        } else if (id == R.id.ll_setting_muc) {
            // The settings screen gets the owning chat fragment instead of this one, along with
            // the same room arguments.
            MultiSettingFriendFrgment frgment = new MultiSettingFriendFrgment(chatFragment);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MultiGroupFriends", (Serializable) groupFriends);
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putParcelable("ChatUser", chatUser);
            frgment.setArguments(bundle);
            start(frgment);
        } else if (id == R.id.tv_multi_chat_over) {
            // The popup asks getType for chatStatus and calls backResult with the user's choice;
            // only a true choice sends a notice.
            MultiOverPopupWindow popupWindow = new MultiOverPopupWindow(activity);
            popupWindow.setOnData(new MultiOverPopupWindow.OnGetData() {
                @Override
                public String getType() {
                    return chatStatus;
                }

                @Override
                public void backResult(boolean selected) {
                    if (selected) {
                        try {
                            // Status "0" sends code 5 with the current user's names, any other
                            // status sends code 6, in the same bracket-stripped JSON form as
                            // removeAdmin.
                            if (TextUtils.equals(chatStatus, "0")) {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ChineseName", "5,\"" + CurrentUser.getChineseName() + "\"");
                                jsonObject.put("EmpName", "5,\"" + CurrentUser.getEmpName() + "\"");
                                jsonObject.put("EnName", "5,\"" + CurrentUser.getEnName() + "\"");
                                jsonArray.put(jsonObject);
                                String replace = jsonArray.toString().replace("[", "").replace("]", "");
                                sendMucNotice(replace);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ChineseName", "6,\"" + CurrentUser.getChineseName() + "\"");
                                jsonObject.put("EmpName", "6,\"" + CurrentUser.getEmpName() + "\"");
                                jsonObject.put("EnName", "6,\"" + CurrentUser.getEnName() + "\"");
                                jsonArray.put(jsonObject);
                                String replace = jsonArray.toString().replace("[", "").replace("]", "");
                                sendMucNotice(replace);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The popup accepts keyboard input and the window resizes for the keyboard; it is
            // anchored to the bottom of the root layout.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Draws one row per admin with avatar, name and a remove button; it shares its list with the
     * fragment rather than copying it.
     */
    class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GroupChatItemBean> members;

        public MemberAdapter(List<GroupChatItemBean> data) {
            members = data;
        }

        public void setMembers(List<GroupChatItemBean> members) {
            this.members = members;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layoutId = R.layout.group_manage_item_frg;
            return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            final GroupChatItemBean item = members.get(position);

            // 优先使用本地头像文件
            Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarPath() + "/" + item.getEmpNo().toLowerCase());
            if (bitmap == null) {
                AvatarLoader.loadAvatar(item.getEmpNo(), ((MemberViewHolder) holder).avatarView, requestOptions, context);
            } else {
                Glide.with(context).load(bitmap).apply(requestOptions).into(((MemberViewHolder) holder).avatarView);
            }
            ((MemberViewHolder) holder).nameView.setText(item.getEmpName());

            ((MemberViewHolder) holder).removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal waits for the dialog: only onConfirm calls removeAdmin, and cancel
                    // does nothing.
                    ClearManageDialog dialog = new ClearManageDialog(context, item);
                    dialog.setListener(new ClearManageDialog.ClearManageListener() {
                        @Override
                        public void onConfirm() {
                            removeAdmin(item.getEmpNo());
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count follows any in-place change once the adapter is
            // notified.
            return members.size();
        }

        class MemberViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout parentLayout;
            TextView nameView, removeView;
            ImageView avatarView;

            /**
             * Looks up the row's views once when the holder is created, so onBindViewHolder can
             * reuse them without further lookups.
             */
            public MemberViewHolder(View itemView) {
                super(itemView);
                parentLayout = itemView.findViewById(R.id.ly_parent);
                nameView = itemView.findViewById(R.id.tv_name);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                removeView = itemView.findViewById(R.id.tv_remove);
            }
        }
    }
}
