/*
 * Lets the user pick more group members and make them admins of a chat room, then tells the room
 * about it. The member list from the "MultiGroupFriends" argument fills an indexed list. Tapping a
 * row toggles its isMultiMuc flag and adds or removes it from selectedList, which a horizontal
 * strip of chips shows. The confirm button sends the chosen employee numbers to the server. On
 * success it updates the parent GroupManageFragment, sends a notice message through the room's
 * MultiUserChat on an io thread, stores that notice locally, and closes the screen. A search
 * screen can change the selection, and onSupportVisible rebuilds the list flags from selectedList
 * when this screen is shown again.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.chat.CardManager;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.database.msgdatabase.util.TimeUtil;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemClickListener;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.adapter.CheckableAddManageAdapter;
import com.zentaria.dallas_mo.message.addressbook.IndexStickyViewDecoration;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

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
 * The lint suppression lets the fragment keep a constructor with arguments, which it needs to
 * receive the parent manage fragment.
 */
@SuppressLint("ValidFragment")
public class GroupManageAddFrgment extends DallasFragment implements View.OnClickListener {

    private Context context;
    /**
     * Held so the inner MemberAdapter's close buttons and the search screen can call back into
     * this fragment.
     */
    private GroupManageAddFrgment thisFragment;
    private IndexStickyView stickyView;
    private CheckableAddManageAdapter checkableAdapter;
    private List<GroupChatItemBean> groupFriends;
    /**
     * The selected members, in the order they were picked; MemberAdapter is built on this same
     * list, so its indices match the chip positions.
     */
    private List<GroupChatItemBean> selectedList = new ArrayList<>();
    private MsgRecyclerView recyclerChecked;
    private MemberAdapter memberAdapter;

    private TextView createButton;
    private TextView cancelButton;
    private TextView titleView;
    private LinearLayout searchLayout;
    private GroupManageFragment manageFragment;

    /**
     * Read from the arguments in onBindView; its chat JID picks the MultiUserChat, and its names
     * fill the stored notice record.
     */
    private ChatUser chatUser;
    private ProgressDialog progressDialog;

    /**
     * Both start empty and are replaced by the "roomId" and "roomName" arguments; roomId is sent
     * to the server when admins are added.
     */
    private String roomId = "";
    private String roomName = "";

    /**
     * Avatars are center-cropped first, then given rounded corners with a 20 pixel radius.
     */
    private RequestOptions imageOptions = new RequestOptions().transform(
            new Transformation[]{new CenterCrop(), new RoundedCorners(20)});

    private int selectedIndex = -1;

    /**
     * The parent fragment is kept so that a successful add can call its addAdmins with the same
     * comma-joined numbers.
     */
    @SuppressLint("ValidFragment")
    public GroupManageAddFrgment(GroupManageFragment frg) {
        manageFragment = frg;
    }

    @Override
    public Object getLayoutId() {
        return R.layout.fragment_group_manage_add;
    }

    /**
     * Wires the header buttons and reads the arguments; the arguments must hold
     * "MultiGroupFriends", "roomId", "roomName" and "ChatUser" before the fragment is shown.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {

        // findViewById
        thisFragment = this;
        context = getContext();

        cancelButton = findView(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);

        titleView = findView(R.id.title);
        titleView.setText(getResources().getString(R.string.multi_add_admin_09));
        createButton = findView(R.id.tv_create);
        createButton.setOnClickListener(this);
        searchLayout = findView(R.id.ly_search);

        recyclerChecked = findView(R.id.recycler_checked);
        searchLayout.setOnClickListener(this);

        recyclerChecked.setVisibility(View.GONE);

        // findViewById
        stickyView = findView(R.id.select_index_sticky_view);

        // 接收参数
        groupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        roomId = getArguments().getString("roomId");
        roomName = getArguments().getString("roomName");
        // When the current user has no JID, a fixed value takes its place so that noticeExtra
        // always has a third field.
        String chatJid = TextUtils.isEmpty(CurrentUser.getJid()) ? "30567" :
                CurrentUser.getJid();
        // Builds noticeExtra as employee number, user name, JID and the word app, joined by
        // commas; it goes with every notice sent and stored.
        noticeExtra = CurrentUser.getEmpNo() + "," + CurrentUser.getUserName() + "" +
                "," + chatJid + ",app";

        chatUser = getArguments().getParcelable("ChatUser");
        progressDialog = new ProgressDialog(context);
        LogUtil.error("smack========createMulti=======reason=====" + groupFriends.size());

        // This runs after the arguments are read, because the adapters are built from
        // groupFriends.
        setupRecyclerViews();
    }

    /**
     * 初始化数
     */
    private void setupRecyclerViews() {

        // With a null or empty member list, neither adapter is created and the chip strip stays
        // hidden.
        if (groupFriends != null && groupFriends.size() > 0) {
            for (int i = 0; i < groupFriends.size(); i ++) {
                if (TextUtils.equals(groupFriends.get(i).getIsAdmin(), "2")) {

                }
            }

            setupIndexView(groupFriends);

            // The chip strip scrolls horizontally, with a transparent drawable as spacing between
            // chips.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
            recyclerChecked.setLayoutManager(layoutManager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                    OrientationHelper.HORIZONTAL);
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
            recyclerChecked.addItemDecoration(dividerItemDecoration);

            memberAdapter = new MemberAdapter(context, selectedList);
            recyclerChecked.setAdapter(memberAdapter);
        }
    }

    /**
     * 初始化StickerView
     */
    private void setupIndexView(List<GroupChatItemBean> friendList) {
        // The checkable adapter draws each row's check state from the bean's isMultiMuc flag, so
        // the flag must change before the row is notified.
        checkableAdapter = new CheckableAddManageAdapter(context, friendList);
        stickyView.setAdapter(checkableAdapter);
        stickyView.addItemDecoration(new IndexStickyViewDecoration(context));

        checkableAdapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * Toggles one row in or out of the selection and keeps the confirm button, chip strip and row
     * in step.
     */
    OnItemClickListener<GroupChatItemBean> itemClickListener = new OnItemClickListener<GroupChatItemBean>() {
        @Override
        public void onItemClick(View view, int position, GroupChatItemBean item) {
            // Only rows whose isAdmin is "0" respond; taps on any other row change nothing.
            if (TextUtils.equals(item.getIsAdmin(), "0")) {
                if (TextUtils.equals(item.getIsMultiMuc(), "1")) {
                    item.setIsMultiMuc("0");
                    // The index is found before removal, so the chip strip can animate that exact
                    // slot; if indexOf finds nothing, the list is unchanged and no removal is
                    // notified.
                    int selectedPosition = selectedList.indexOf(item);
                    selectedList.remove(item);
                    if (selectedPosition >= 0) {
                        memberAdapter.notifyItemRemoved(selectedPosition);
                    }
                } else {
                    // The flag is set first, then the bean is appended through the member adapter,
                    // and the strip scrolls to the newest chip at index size minus one.
                    item.setIsMultiMuc("1");
                    memberAdapter.addItem(item);
                    recyclerChecked.scrollToPosition(selectedList.size() - 1);
                }

                // With, say, two picked, the button reads the OK label followed by "(2)", is
                // clickable at full opacity, and the strip shows; at zero it is disabled at half
                // opacity and the strip is hidden.
                if (selectedList.size() > 0) {
                    createButton.setClickable(true);
                    createButton.setText(getResources().getString(R.string.multi_add_muc_ok) + "(" + selectedList.size
                            () + ")");
                    createButton.setAlpha(1.0f);
                    recyclerChecked.setVisibility(View.VISIBLE);
                } else {
                    createButton.setText(getResources().getString(R.string.multi_add_muc_ok));
                    createButton.setClickable(false);
                    createButton.setAlpha(0.5f);
                    recyclerChecked.setVisibility(View.GONE);
                }

                checkableAdapter.notifyItemChanged(position);
            }
        }
    };


    /**
     * Reached from a chip's close button with "delete"; it first fixes the matching row in the
     * indexed list, then updates the selection.
     */
    public void updateSelection(GroupChatItemBean item, String flag) {
        for (int i = 0; i < checkableAdapter.getItems().size(); i ++) {

            // This is an exact match on the employee number: the first row whose number
            // equals item's number is updated, then the loop stops. Header rows have null data
            // and are skipped.
            if (checkableAdapter.getItems().get(i).getData() != null
                    && TextUtils.equals(checkableAdapter.getItems().get(i).getData().getEmpNo(), item.getEmpNo())){

                // For "add", the row's flag is left as it is and only the redraw below happens.
                if (TextUtils.equals(flag, "add")) {

                } else if (TextUtils.equals(flag, "delete")) {
                    checkableAdapter.getItems().get(i).getData().setIsMultiMuc("0");
                }
                checkableAdapter.notifyItemChanged(i);
                break;

            }
        }

        // Runs whether or not a matching row was found, so the selection and button always update.
        updateSelectedList(item, flag);
    }
    /**
     * 选中的人数据变更
     */
    private void updateSelectedList(GroupChatItemBean item, String flag) {

        // For "add", the bean is appended through the member adapter and the strip scrolls to the
        // last chip.
        if (TextUtils.equals(flag, "add")) {
            memberAdapter.addItem(item);
            recyclerChecked.scrollToPosition(selectedList.size() - 1);
        } else if (TextUtils.equals(flag, "delete")) {
            // For "delete", selected entries are matched on employee number, not object identity,
            // so a bean from another list still removes the right chip.
            for (int i = 0; i < selectedList.size(); i ++) {
                if (TextUtils.equals(selectedList.get(i).getEmpNo(), item.getEmpNo())) {
                    selectedList.remove(i);
                    memberAdapter.notifyItemRemoved(i);
                }
            }

        }

        // Same button and strip rules as in the row click handler, but with the group_setting_03
        // label.
        if (selectedList != null && selectedList.size() > 0) {
            createButton.setClickable(true);
            createButton.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedList.size
                    () + ")");
            createButton.setAlpha(1.0f);
            recyclerChecked.setVisibility(View.VISIBLE);
        } else {
            createButton.setClickable(false);
            createButton.setText(getResources().getString(R.string.group_setting_03));
            createButton.setAlpha(0.5f);
            recyclerChecked.setVisibility(View.GONE);
        }

    }

    /**
     * False until the first onSupportVisible, so the resync below is skipped on the first display,
     * when the adapters were just built.
     */
    private boolean initialized = false;
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (initialized) {
            // This rebuilds every row's checked flag from selectedList when the fragment is shown
            // again, for example after returning from search, which may have changed the shared
            // list. It first clears the flag, then sets it if any selected employee number
            // equals the row's number.
            for (int i = 0; i < checkableAdapter.getItems().size(); i ++) {
                if (checkableAdapter.getItems().get(i).getData() != null) {
                    checkableAdapter.getItems().get(i).getData().setIsMultiMuc("0");
                    for (int j = 0; j < selectedList.size(); j ++) {
                        if (TextUtils.equals(checkableAdapter.getItems().get(i).getData().getEmpNo(), selectedList.get(j).getEmpNo())) {
                            checkableAdapter.getItems().get(i).getData().setIsMultiMuc("1");
                        }
                    }
                }
            }

            // After the flags are rebuilt, the button and strip follow the size of selectedList as
            // changed elsewhere.
            if (selectedList != null && selectedList.size() > 0) {
                createButton.setClickable(true);
                createButton.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedList.size
                        () + ")");
                createButton.setAlpha(1.0f);
                recyclerChecked.setVisibility(View.VISIBLE);
            } else {
                createButton.setClickable(false);
                createButton.setText(getResources().getString(R.string.group_setting_03));
                createButton.setAlpha(0.5f);
                recyclerChecked.setVisibility(View.GONE);
            }

            // Both adapters are fully refreshed because any number of rows and chips may have
            // changed.
            memberAdapter.notifyDataSetChanged();
            checkableAdapter.notifyDataSetChanged();
        } else {
            // The first visible call only marks the fragment as initialized.
            initialized = true;
        }
    }


    /**
     * Shows each selected member as a chip with avatar, name and close button, on top of
     * selectedList.
     */
    private class MemberAdapter extends HeaderAndFooterAdapter<GroupChatItemBean> {

        private Context context;

        public MemberAdapter(Context context, List<GroupChatItemBean> list) {
            super(list);
            this.context = context;
        }

        @Override
        public ViewHolder onCreateItemViewHolder(final ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_checked_item_frg,
                    parent, false);
            return new MemberViewHolder(v);
        }


        @Override
        public void onBindItemViewHolder(final ViewHolder holder, int position, final GroupChatItemBean mData,
                                         final GroupChatItemBean extra) {
            if (holder instanceof MemberViewHolder) {
                MemberViewHolder memberViewHolder = (MemberViewHolder) holder;

                // Tries the cached avatar file first, named by the lowercased employee number in
                // the avatar folder; if it cannot be decoded, AvatarLoader fetches it by employee
                // number instead.
                Bitmap bmpAvatar = BitmapFactory.decodeFile(PathUtil.getAvatarDir()
                        + "/" + mData.getEmpNo().toLowerCase());
                if (bmpAvatar == null) {
                    AvatarLoader.loadAvatar(mData.getEmpNo(), memberViewHolder
                            .avatarView, imageOptions, context);
                } else {
                    Glide.with(context).load(bmpAvatar).apply(imageOptions).into
                            (memberViewHolder.avatarView);
                }

                memberViewHolder.nicknameView.setText(mData.getEmpName());

                // The close button removes this member through updateSelection with "delete",
                // which clears the row's flag as well as the chip.
                memberViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        thisFragment.updateSelection(mData, "delete");
                    }
                });

            }
        }

        private class MemberViewHolder extends ViewHolder {

            private ImageView avatarView;
            private ImageView closeButton;
            private TextView nicknameView;

            public MemberViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                closeButton = itemView.findViewById(R.id.img_close);
                nicknameView = itemView.findViewById(R.id.chat_friend_nickname);
            }
        }
    }

    /**
     * Sends the comma-joined employee numbers to the server as new admins and, on success,
     * notifies the parent fragment and the room.
     */
    private void addGroupAdmins(String adminStr) {

        LogUtil.debug("smack===multichat=====" + adminStr);
        LogUtil.debug("smack===multichat=====" + roomId);
        LogUtil.debug("smack===multichat=====" + TimeUtil.getCurrentTime());
        // The progress dialog stays up until one of the success, error or failure callbacks
        // dismisses it.
        progressDialog.show();

        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "框架-Muc-addMucAdmin");
        params.put("AdminNo", adminStr);
        params.put("GroupOwnerNo", CurrentUser.getEmpNo());
        params.put("RoomId", roomId);

        // The request body is encrypted, and the response is decoded with CryptoUtil before it is
        // parsed.
        NetworkClient.builder().params(params).apiKey("ffff-1615165697915-10195227226-1158").encrypt(true).success(new NetSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                try {
                    String json = CryptoUtil.decode(response);
                    LogUtil.debug("smack===multichat=====listener1===" + json);

                    CommonResult commonResult = com.alibaba.fastjson.JSON.parseObject(json, CommonResult.class);
                    // Only an isOK of "1" counts as success; otherwise the server's message is
                    // shown as a toast and the screen stays open.
                    if (TextUtils.equals(commonResult.getIsOK(), "1")) {
                        // The parent fragment is given the same string that was sent, for example
                        // "E1,E3".
                        manageFragment.addAdmins(adminStr);

                        String chinaNameText = "";
                        String empNameText = "";
                        String enNameText = "";
                        // Gathers the Chinese, display and English names of each new admin, each
                        // quoted and followed by the 、 separator.
                        for (GroupChatItemBean member : groupFriends) {
                            // This is an exact match against the entries of the comma-joined
                            // string. An employee number that only appears inside another
                            // selected number does not count as matched.
                            if (("," + adminStr + ",").contains("," + member.getEmpNo() + ",")) {
                                chinaNameText += "\"" + member.getChineseName() + "\"、";
                                empNameText += "\"" + member.getEmpName() + "\"、";
                                enNameText += "\"" + member.getEnName() + "\"、";
                            }
                        }
                        JSONArray jsonArray = new JSONArray();
                        JSONObject json2 = new JSONObject();
                        // The trailing separator is cut off and each field is prefixed with "7,";
                        // for members X and Y, ChineseName becomes 7,"X"、"Y".
                        json2.put("ChineseName", "7," + chinaNameText.substring(0, chinaNameText.length() - 1));
                        json2.put("EmpName", "7," + empNameText.substring(0, empNameText.length() - 1));
                        json2.put("EnName", "7," + enNameText.substring(0, enNameText.length() - 1));
                        jsonArray.put(json2);
                        // The single object is wrapped in an array and the square brackets are
                        // then stripped, so the notice content is the object's JSON text.
                        String jsonString = jsonArray.toString().replace("[", "").replace("]", "");
                        sendGroupNotice(jsonString);

                        // The screen closes only after the notice is queued, and only on success.
                        pop();
                    } else {
                        Toast.makeText(context, commonResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).error(new ExceptionCallback() {
            @Override
            public void onError() {
                // On error or failure the dialog is dismissed and the screen stays open, so the
                // user can try again.
                progressDialog.dismiss();
            }
        }).failure(new FailureCallback() {

            @Override
            public void onFailure(int code, String errorMsg) {
                progressDialog.dismiss();
            }
        }).build().execute();

    }

    private String noticeExtra = "";
    private void sendGroupNotice(String content) {

        // Looks up the room's MultiUserChat by the chat user's JID; when there is none, no notice
        // is sent or stored.
        multiUserChat = CardManager.getInstance().getMultiUserChat(chatUser.getChatJid());

        if (multiUserChat != null) {
            // observeOn moves delivery of the content to an io thread, so the XMPP send and the
            // database insert stay off the main thread.
            Observable.just(content).observeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String records) {
                            sendMucMessage(records);
                        }


                        public void sendMucMessage(String message) {
                            try {
                                String sendTime = TimeUtil.getCurrentTime();

                                // The send comes first; if it throws, the catch below skips the
                                // local record, so only notices that were sent are stored.
                                SmackExt.sendMessage(multiUserChat, message, "4", noticeExtra, null, null, null, sendTime, null);

                                //保存到本地数据文件中
                                ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);

                                // The local copy takes its peer and own names from the chat user
                                // passed in the arguments.
                                chatMessage.setFriendNickname(chatUser.getFriendNickname());
                                chatMessage.setFriendUsername(chatUser.getFriendUsername());

                                chatMessage.setMeUsername(chatUser.getMeUsername());
                                chatMessage.setMeNickname(chatUser.getMeNickname());

                                chatMessage.setMoreMsg(noticeExtra);

                                chatMessage.setmSendTime(sendTime);
                                chatMessage.setDatetime(TimeUtil.toDatetime(sendTime));
                                chatMessage.setMulti(true);

                                chatMessage.setContent(message);
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");

                                // After the insert, the message is posted on the default EventBus
                                // so subscribers receive the new record.
                                MessageDatabase.getInstance().getMessageDao().insert(chatMessage);
                                EventBus.getDefault().post(chatMessage);

                            } catch (Exception e) {
                                // Failures are logged and not rethrown, so the admin change
                                // already made on the server stands.
                                LogUtil.error(getClass(), "send message failure");
                            }
                        }
                    });
        }
    }

    private MultiUserChat multiUserChat;

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Cancel closes the screen without sending anything.
        if (id == R.id.tv_cancel) {
            pop();
        } else if (id == R.id.tv_create) {
            // The admin list comes from the isMultiMuc flags on groupFriends, not from
            // selectedList; with E1 and E3 flagged it builds "E1,E3," and sends "E1,E3".
            String memberStr = "";
            for (int i = 0; i < groupFriends.size(); i ++) {
                if (TextUtils.equals(groupFriends.get(i).getIsMultiMuc(), "1")) {
                    memberStr += groupFriends.get(i).getEmpNo() + ",";
                }
            }

            // With no member flagged, a toast asks for an admin and no request is made.
            if (TextUtils.isEmpty(memberStr)) {
                Toast.makeText(context, "请选择管理员", Toast.LENGTH_SHORT).show();
            }
            else addGroupAdmins(memberStr.substring(0, memberStr.length() - 1));

        } else if (id == R.id.ly_search) {
            // The search screen gets this fragment so that it can call back into it, and the
            // bundle carries the current selection and the full member list.
            MultiManageAddSearchFriendFragment fragment = new MultiManageAddSearchFriendFragment(thisFragment);

            Bundle bundle = new Bundle();
            bundle.putSerializable("SelectList", (Serializable) selectedList);
            bundle.putSerializable("MultiGroupFriends", (Serializable) groupFriends);
            fragment.setArguments(bundle);

            start(fragment);
        }
    }

}
