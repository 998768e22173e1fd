/*
 * Shows the group's members as a checkable contact list and a horizontal strip of chosen members,
 * and sends the chosen ones to the server as new group admins. Taps on a contact row, the close
 * icon on a strip item and the resync in onSupportVisible all keep two things in step: each bean's
 * IsMultiMuc flag ("1" means chosen) and the shared selectedList. Each of these paths then
 * refreshes the confirm button's text, clickability and alpha, and the strip's visibility. The
 * confirm button joins the chosen employee numbers and calls addAdmins; on a reply with IsOK "1"
 * it tells the owning GroupManageFragment, sends a group notice over the multi-user chat, saves
 * and posts a local copy, and pops. onBindView must run first, since it reads the arguments and
 * builds the adapters and the progress dialog.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import emoji.callback.ItemClickListener;
import app.common2.BitmapUtils;
import app.chat.adapter2.GroupChatCheckAdapter;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.chat.invite.XmppManager;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.util.file.FileUtils2;
import app.contact.decoration.DividerDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;

import org.jivesoftware.smackx.muc.MultiUserChat;

import androidx.recyclerview.widget.DividerItemDecoration;
import com.alibaba.fastjson.JSON;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 多人聊天添加群组管理员的界面
 */
@SuppressLint("ValidFragment")
public class MultiChatAdminFragment extends HorizontalAnimFragment implements View.OnClickListener {
    /**
     * Members passed in under "MultiGroupFriends"; the same beans back the contact list, so
     * flipping a bean's flag here is what the contact rows show.
     */
    public List<GroupChatItemBean> groupFriends;
    /**
     * Glide options for strip avatars: center-crop, then round the corners with a radius of 20
     * pixels.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    public MsgRecyclerView selectedRecycler;
    public TextView confirmButton;
    public MultiUserChat multiUserChat;
    public TextView titleView;
    public IndexStickyView indexStickyView;
    public GroupChatCheckAdapter contactAdapter;
    /**
     * Room id from the arguments, sent as RoomId in the add-admin request.
     */
    public String roomId = "";
    public SelectedMemberAdapter selectedAdapter;
    public ProgressDialog progressDialog;
    public Context context;
    /**
     * False until the first onSupportVisible call, which only sets it; every later call resyncs
     * the contact flags from selectedList.
     */
    public boolean skipFirstResume = false;
    /**
     * Built in onBindView as "empNo,empName,roleId,app"; it is sent with the group notice and
     * stored as the local message's extra text.
     */
    public String senderId = "";

    public LinearLayout searchLayout;
    public TextView cancelButton;

    /**
     * Owning screen; it is told which admins were added once the server accepts them.
     */
    public GroupManageFragment callback;
    /**
     * Chosen members in the order picked. It is handed to SelectedMemberAdapter, and the code
     * removes from it directly before notifying that adapter, so the two are treated as one list.
     */
    public List<GroupChatItemBean> selectedList = new ArrayList<>();
    public ChatUser chatUser;

    /**
     * Takes the owning GroupManageFragment directly rather than through arguments, so callback is
     * set only when this constructor is used.
     */
    @SuppressLint("ValidFragment")
    public MultiChatAdminFragment(GroupManageFragment callback) {
        this.callback = callback;
    }

    /**
     * Contact row tap handler. Only rows whose IsAdmin is "0" react; any other value is ignored
     * entirely, so those rows can't be chosen.
     */
    public ItemClickListener<GroupChatItemBean> itemClickListener = new ItemClickListener<GroupChatItemBean>() {
        @Override
        public void onItemClick(View view, int position, GroupChatItemBean singleChatBean) {
            // Example: tapping an unchosen row with IsAdmin "0" sets IsMultiMuc to "1", appends
            // the bean to the strip and scrolls to the end; a second tap sets "0" and removes it.
            if (TextUtils.equals(singleChatBean.getIsAdmin(), "0")) {
                if (TextUtils.equals(singleChatBean.getIsMultiMuc(), "1")) {
                    singleChatBean.setIsMultiMuc("0");
                    // 按已选列表中的下标移除并刷新
                    int selectedIndex = selectedList.indexOf(singleChatBean);
                    // indexOf compares with equals; if the bean isn't found (-1), nothing is
                    // removed but the flag has still been cleared.
                    if (selectedIndex >= 0) {
                        selectedList.remove(selectedIndex);
                        selectedAdapter.notifyItemRemoved(selectedIndex);
                    }
                } else {
                    singleChatBean.setIsMultiMuc("1");
                    selectedAdapter.addItem(singleChatBean);
                    // Scrolls to the last index so the newly added chip is visible; this relies on
                    // addItem having grown selectedList.
                    selectedRecycler.scrollToPosition(selectedList.size() - 1);
                }

                // With three chosen, the label is the string followed by "(3)" and the button is
                // fully opaque and clickable; with none it is half-transparent and unclickable,
                // and the strip is hidden.
                if (selectedList.size() > 0) {
                    confirmButton.setClickable(true);
                    confirmButton.setText(getResources().getString(R.string.multi_add_muc_ok) + "(" + selectedList.size() + ")");
                    confirmButton.setAlpha(1.0f);
                    selectedRecycler.setVisibility(View.VISIBLE);
                } else {
                    confirmButton.setText(getResources().getString(R.string.multi_add_muc_ok));
                    confirmButton.setClickable(false);
                    confirmButton.setAlpha(0.5f);
                    selectedRecycler.setVisibility(View.GONE);
                }

                // Refreshes only the tapped row so its check state redraws from the new flag.
                contactAdapter.notifyItemChanged(position);
            }
        }
    };

    /**
     * Applies an "add" or "delete" change to the strip, then refreshes the confirm button with the
     * same rules as a row tap but with the group_setting_03 label. Any other type changes nothing
     * but still refreshes the button.
     */
    public final void updateSelected(GroupChatItemBean bean, String type) {
        if (TextUtils.equals(type, "add")) {
            selectedAdapter.addItem(bean);
            selectedRecycler.scrollToPosition(selectedList.size() - 1);
        } else if (TextUtils.equals(type, "delete")) {
            // Matches by EmpNo rather than object identity, so a bean from another list with the
            // same employee number still removes the entry.
            for (int i = 0; i < selectedList.size(); i++) {
                if (TextUtils.equals(selectedList.get(i).getEmpNo(), bean.getEmpNo())) {
                    selectedList.remove(i);
                    selectedAdapter.notifyItemRemoved(i);
                }
            }
        }

        if (selectedList != null && selectedList.size() > 0) {
            confirmButton.setClickable(true);
            confirmButton.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedList.size() + ")");
            confirmButton.setAlpha(1.0f);
            selectedRecycler.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setClickable(false);
            confirmButton.setText(getResources().getString(R.string.group_setting_03));
            confirmButton.setAlpha(0.5f);
            selectedRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the admin notice built by addAdmins to the room and records a local copy. The room
     * comes from XmppManager by the chat user's JID; if there is none, nothing is sent or saved.
     */
    public final void sendGroupNotice(String multiJoinAdmins) {
        multiUserChat = XmppManager.getInstance().getMultiUserChat(chatUser.getChatJid());
        //若群聊对象存在
        if (multiUserChat != null) {
            // observeOn(Schedulers.io()) moves the send, the database write and the event post off
            // the calling thread onto RxJava's io scheduler.
            Observable.just(multiJoinAdmins).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    try {
                        // One UTC ISO timestamp is used for both the sent message and the local
                        // copy, so the two carry the same send time.
                        String mCurrentTime = DateUtils.utcNowIso();
                        SmackExt.sendMessage(multiUserChat, s, "4", senderId, null, null, null, mCurrentTime,
                                new MoreValueBean().toString());
                        // The local copy is marked as sent, with status "2", multi-user and of the
                        // multi-notice type, and holds the same content string, so the chat screen
                        // can show it without waiting for the room.
                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                        chatMessage.setFriendNickname(chatUser.getFriendNickname());
                        chatMessage.setFriendUsername(chatUser.getFriendUsername());
                        chatMessage.setMeUsername(chatUser.getMeUsername());
                        chatMessage.setMeNickname(chatUser.getMeNickname());
                        chatMessage.setMoreMsg(senderId);
                        chatMessage.setmSendTime(mCurrentTime);
                        chatMessage.setDatetime(DateUtils.formatIsoToLocal(mCurrentTime));
                        chatMessage.setMulti(true);//多人聊天
                        chatMessage.setContent(s);

                        chatMessage.setSendOk(true);
                        chatMessage.setMsgStatus("2");
                        ChatServices.getInstance()
                                .getChatDatabase()
                                .saveMessage(chatMessage);
                        // Posting the saved ChatMessage on the default EventBus lets any
                        // subscriber for that type pick it up.
                        EventBus.getDefault().post(chatMessage);
                    } catch (Exception e) {
                        // Any failure in sending, saving or posting is only logged; once the send
                        // throws, no local copy is saved or posted.
                        DebugLog.logError(getClass(), "send message failure");
                    }
                }
            });
        }
    }

    /**
     * Creates the checkable contact adapter over the given beans, attaches it with a divider to
     * the indexed list and wires row taps to itemClickListener.
     */
    public final void setupContacts(List<GroupChatItemBean> singleChatBeans) {
        contactAdapter = new GroupChatCheckAdapter(context, singleChatBeans);
        indexStickyView.setAdapter(contactAdapter);
        indexStickyView.addItemDecoration(new DividerDecoration(context));
        contactAdapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * Layout resource the base fragment inflates for this screen.
     */
    @Override
    public Object setLayout() {
        return R.layout.fragment_group_manage_add;
    }

    /**
     * Set to this in onBindView and handed to the search screen, giving it a way back into this
     * fragment.
     */
    public MultiChatAdminFragment parentFragment;

    /**
     * Reads views, arguments and preferences. It must run before any click, since the click paths
     * use confirmButton, progressDialog, chatUser and the adapters set up here.
     */
    @Override
    public void onBindView(Bundle savedInstanceState, View mRoot) {
        parentFragment = this;
        context = getContext();
        cancelButton = (TextView) findView(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        titleView = (TextView) findView(R.id.title);
        titleView.setText(getResources().getString(R.string.multi_add_admin_09));
        confirmButton = (TextView) findView(R.id.tv_create);
        confirmButton.setOnClickListener(this);

        searchLayout = (LinearLayout) findView(R.id.ly_search);
        selectedRecycler = (MsgRecyclerView) findView(R.id.recycler_checked);
        searchLayout.setOnClickListener(this);
        selectedRecycler.setVisibility(View.GONE);
        indexStickyView = (IndexStickyView) findView(R.id.select_index_sticky_view);
        // Arguments read: "MultiGroupFriends" (a serializable list), "roomId", and the parcelable
        // "ChatUser" used for the room JID and the notice names.
        groupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        roomId = getArguments().getString("roomId");
        getArguments().getString("roomName");
        // Example: with empNo "1001", empName "A" and a stored role id "12", senderId becomes
        // "1001,A,12,app"; an empty stored role id is replaced by the fixed default.
        String roleId = TextUtils.isEmpty(AppPrefs.getRoleId()) ? "30567" : AppPrefs.getRoleId();
        senderId = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + "," + roleId + ",app";

        chatUser = getArguments().getParcelable("ChatUser");
        progressDialog = new ProgressDialog(context);
        DebugLog.logErrorDefault("smack========createMulti=======reason=====" + groupFriends.size());
        setupSelectedList();
    }


    /**
     * Builds both adapters only when groupFriends has entries; with a null or empty list neither
     * adapter is created, and the click and visibility code that uses them depends on that.
     */
    public final void setupSelectedList() {
        if (groupFriends != null && groupFriends.size() > 0) {
            for (int i = 0; i < groupFriends.size(); i++) {
                if (TextUtils.equals(groupFriends.get(i).getIsAdmin(), "2")) {
                }
            }
            setupContacts(groupFriends);
            // The strip scrolls horizontally, with a transparent 5dp drawable as the gap between
            // chips.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedRecycler.setLayoutManager(layoutManager);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);
            itemDecoration.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
            selectedRecycler.addItemDecoration(itemDecoration);
            selectedAdapter = new SelectedMemberAdapter(context, selectedList);
            selectedRecycler.setAdapter(selectedAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            //退出
            pop();
        } else if (id == R.id.tv_create) {
            // Example: if members 1001 and 1002 carry IsMultiMuc "1", selectIds grows to
            // "1001,1002," and the last comma is cut, so addAdmins gets "1001,1002". The ids come
            // from the flags on groupFriends, not from selectedList.
            String selectIds = "";
            for (int i = 0; i < groupFriends.size(); i++) {
                if (TextUtils.equals(groupFriends.get(i).getIsMultiMuc(), "1")) {
                    selectIds = selectIds + groupFriends.get(i).getEmpNo() + ",";
                }
            }

            // An empty string means no member is flagged, so a toast asks for an admin and no
            // request is made.
            if (TextUtils.isEmpty(selectIds)) {
                Toast.makeText(context, "请选择管理员", Toast.LENGTH_SHORT).show();
            } else {
                addAdmins(selectIds.substring(0, selectIds.length() - 1));
            }
        } else if (id == R.id.ly_search) {
            //搜索
            final AddMemberSearchFragment chatWindowFrg = new AddMemberSearchFragment(parentFragment);
            // The search screen gets the live selectedList, the member list and this fragment;
            // when this screen is shown again, onSupportVisible rebuilds the row flags from
            // selectedList.
            Bundle bundle = new Bundle();
            bundle.putSerializable("SelectList", (Serializable) selectedList);
            bundle.putSerializable("MultiGroupFriends", (Serializable) groupFriends);
            chatWindowFrg.setArguments(bundle);
            start(chatWindowFrg);
        }
    }

    /**
     * Adapter for the horizontal strip of chosen members; each item shows an avatar, a name and a
     * close icon.
     */
    public class SelectedMemberAdapter extends HeaderFooterAdapter<GroupChatItemBean> {
        public Context context;

        public SelectedMemberAdapter(Context context, List<GroupChatItemBean> list) {
            super(list);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false so the RecyclerView attaches the view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false);
            return new MemberViewHolder(view);
        }

        /**
         * Binds one chosen member; only MemberViewHolder holders are filled, and others are left
         * untouched.
         */
        @Override
        public void bindItem(FixedViewHolder holder, int position, final GroupChatItemBean current, GroupChatItemBean previous) {
            if (holder instanceof MemberViewHolder) {
                MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
                //从头像缓存文件夹中获取头像图片，如果没有则交给BitmapUtils加载
                Bitmap bitmapLocal = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + current.getEmpNo().toLowerCase());
                if (bitmapLocal == null) {
                    BitmapUtils.loadImage(current.getEmpNo(), memberViewHolder.avatarView, requestOptions, context);
                } else {
                    com.bumptech.glide.Glide.with(context).load(bitmapLocal).apply(requestOptions).into(memberViewHolder.avatarView);
                }

                memberViewHolder.nicknameView.setText(current.getEmpName());
                // The listener is set again on every bind, so a recycled holder removes the member
                // it now shows, not an earlier one.
                memberViewHolder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeMember(current, "delete");
                    }
                });
            }
        }

        /**
         * Holds the three views, looked up once per inflated item.
         */
        public class MemberViewHolder extends FixedViewHolder {
            public ImageView avatarView;
            public ImageView closeView;
            public TextView nicknameView;

            public MemberViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                closeView = itemView.findViewById(R.id.img_close);
                nicknameView = itemView.findViewById(R.id.chat_friend_nickname);
            }
        }
    }

    /**
     * Asks the server to make the members in the comma-joined adminNo admins of roomId, with the
     * current user as owner. The progress dialog stays up until one of the three handlers
     * dismisses it.
     */
    public final void addAdmins(final String adminNo) {
        DebugLog.logDebugDefault("smack===multichat=====" + adminNo);
        DebugLog.logDebugDefault("smack===multichat=====" + roomId);
        DebugLog.logDebugDefault("smack===multichat=====" + DateUtils.utcNowIso());
        progressDialog.show();
        // Params: Func naming the server action, AdminNo, GroupOwnerNo from preferences, and
        // RoomId.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "框架-Muc-addMucAdmin");
        params.put("AdminNo", adminNo);
        params.put("GroupOwnerNo", AppPrefs.getEmpNo());
        params.put("RoomId", roomId);

        RequestBuilder request = NetworkRequest.newBuilder();
        request.setParams(params);
        request.setTag("API_KEY_PLACEHOLDER");
        // The request is flagged for encryption, and the success handler decrypts the reply with
        // AesCipher before fastjson parses it into CommonResult.
        request.setEncrypted(true);
        request.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                try {
                    String result = AesCipher.decryptResponse(response);
                    DebugLog.logDebugDefault("smack===multichat=====listener1===" + result);
                    CommonResult backResult = JSON.parseObject(result, CommonResult.class);
                    // IsOK "1" is success; any other value shows the server's Msg in a toast and
                    // leaves the screen open.
                    if (TextUtils.equals(backResult.getIsOK(), "1")) {
                        //通知聊天界面添加群管理员
                        callback.addMatchingMembers(adminNo);
                        String chineseNames = "";
                        String empNames = "";
                        String enNames = "";
                        // Collects the chosen members' names in three forms, each quoted and
                        // followed by "、".
                        for (GroupChatItemBean singleChatBean : groupFriends) {
                            // Membership is tested against the ids split from the comma-joined string.
                            if (Arrays.asList(adminNo.split(",")).contains(singleChatBean.getEmpNo())) {
                                chineseNames = chineseNames + "\"" + singleChatBean.getChineseName() + "\"、";
                                empNames = empNames + "\"" + singleChatBean.getEmpName() + "\"、";
                                enNames = enNames + "\"" + singleChatBean.getEnName() + "\"、";
                            }
                        }
                        org.json.JSONArray jsonArray = new org.json.JSONArray();
                        org.json.JSONObject jsonObject = new org.json.JSONObject();
                        // Example: for members A and B, chineseNames is "\"A\"、\"B\"、"; cutting
                        // the last character gives "\"A\"、\"B\"", stored as "7,\"A\"、\"B\"". If no
                        // member matched, the cut throws and the catch below ends the handler
                        // before the notice and pop.
                        jsonObject.put("ChineseName", "7," + chineseNames.substring(0, chineseNames.length() - 1));
                        jsonObject.put("EmpName", "7," + empNames.substring(0, empNames.length() - 1));
                        jsonObject.put("EnName", "7," + enNames.substring(0, enNames.length() - 1));
                        jsonArray.put(jsonObject);
                        //发送群公告消息
                        sendGroupNotice(jsonObject.toString());
                        // pop runs right after sendGroupNotice schedules its work, so the screen
                        // closes without waiting for the notice to be sent.
                        MultiChatAdminFragment.this.pop();
                    } else {
                        Toast.makeText(context, backResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Decryption or parse errors only print a stack trace; the dialog was already
                    // dismissed at the top of this handler.
                    e.printStackTrace();
                }
            }
        });
        // The completion and error handlers also dismiss the dialog, so it closes whichever way
        // the request ends.
        request.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });
        request.setCallback(new ErrorCallback() {
            @Override
            public void onError(int statusCode, String error) {
                progressDialog.dismiss();
            }
        });
        request.build().buildBody();
    }

    /**
     * Only the first contact row whose employee number equals this member's is changed and
     * refreshed. With type "add" that row's flag is left as it is.
     */
    public void removeMember(GroupChatItemBean singleChatBean, String type) {
        // 同步联系人列表中该成员的选中状态
        for (int i = 0; i < contactAdapter.getDataList().size(); i++) {
            // Rows whose getData() is null are skipped, so only member rows are compared by EmpNo.
            if (contactAdapter.getDataList().get(i).getData() != null &&
                    TextUtils.equals(contactAdapter.getDataList().get(i).getData().getEmpNo(), singleChatBean.getEmpNo())) {
                if (TextUtils.equals(type, "add")) {
                } else if (TextUtils.equals(type, "delete")) {
                    contactAdapter.getDataList().get(i).getData().setIsMultiMuc("0");
                }
                contactAdapter.notifyItemChanged(i);
                break;
            }
        }
        // Runs even when no contact row matched, so the strip and the button are updated either
        // way.
        updateSelected(singleChatBean, type);
    }

    /**
     * Called each time this screen becomes visible. The first call only arms skipFirstResume; each
     * later one, such as on return from the search screen, rebuilds the flags from selectedList.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (skipFirstResume) {
            for (int i = 0; i < contactAdapter.getDataList().size(); i++) {
                // Every member row is reset to "0", then set to "1" if any entry in selectedList
                // has the same EmpNo. Example: with selectedList holding only 1001, only the row
                // for 1001 ends as "1".
                if (contactAdapter.getDataList().get(i).getData() != null) {
                    contactAdapter.getDataList().get(i).getData().setIsMultiMuc("0");
                    for (int j = 0; j < selectedList.size(); j++) {
                        if (TextUtils.equals(contactAdapter.getDataList().get(i).getData().getEmpNo(), selectedList.get(j).getEmpNo())) {
                            contactAdapter.getDataList().get(i).getData().setIsMultiMuc("1");
                        }
                    }
                }
            }

            // Applies the same button and strip rules as updateSelected, then redraws both lists
            // in full, because any number of rows may have changed.
            if (selectedList != null && selectedList.size() > 0) {
                confirmButton.setClickable(true);
                confirmButton.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedList.size() + ")");
                confirmButton.setAlpha(1.0f);
                selectedRecycler.setVisibility(View.VISIBLE);
            } else {
                confirmButton.setClickable(false);
                confirmButton.setText(getResources().getString(R.string.group_setting_03));
                confirmButton.setAlpha(0.5f);
                selectedRecycler.setVisibility(View.GONE);
            }
            selectedAdapter.notifyDataSetChanged();
            contactAdapter.notifyDataSetChanged();
        } else {
            skipFirstResume = true;
        }
    }
}
