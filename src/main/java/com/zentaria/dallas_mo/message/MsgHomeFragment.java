/*
 * Shows the recent conversations read from the local database, with pinned ones first, unread
 * badges, drafts and avatars, and opens the chosen conversation. On bind it registers on EventBus
 * and as the static home and unread-count listener, loads the list, then asks the server for the
 * chat settings and starts ConnectService with the outcome. EventBus events (chat messages, record
 * and no-disturb changes, connection states, SIP incoming calls, network changes) arrive on the
 * main thread, and several end in loadRecords, which refills the one records list the adapter
 * reads. Its public static fields are call state shared with other classes.
 */
package com.zentaria.dallas_mo.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.NoDisturbing;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper;
import com.zentaria.dallas_core.fragments.bottom.BottomItemFragment;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.linphone.LinPhoneStage;
import com.zentaria.dallas_mo.linphone.VoiceActivity;
import com.zentaria.dallas_mo.main.workstation.WSThirdItemBean;
import com.zentaria.dallas_mo.message.bean.CnnStatusBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.WeakHashMap;

import app.common2.AppUtils;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;
import com.zentaria.dallas_mo.message.bean.ChatSettingBean;
import com.zentaria.dallas_mo.message.service.ConnectService;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;
import me.yokeyword.fragmentation.ISupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息首页：最近会话列表（聊天记录 ChatRecord），未读数，点击进入会话。
 * Also holds the call-signalling state that the Agora call screens share.
 */
public class MsgHomeFragment extends BottomItemFragment implements View.OnClickListener, ILoginXmppListener,
        BaseMsgFragment.UnReadMessageCountListener {

    /** Agora RTM client and call manager of the running session (set by whoever logs in to RTM). */
    public static RtmClient rtmClient;
    public static RtmCallManager rtmCallManager;
    public static RtmCallManager callManager;
    /** The incoming / outgoing call invitation being handled. */
    public static RemoteInvitation remoteInvitation;
    public static LocalInvitation localInvitation;
    /** The call screens that are open: group call, video call, voice call. */
    public static Activity callActivity;
    public static Activity videoActivity;
    public static Activity currentCallActivity;
    /** A call waiting to be handled by the group call screens. */
    public static Object pendingCall;
    public static Object pendingCallData;

    private Context context;
    private TextView tvStatus;
    private RecyclerView recyclerView;
    private RecordAdapter adapter;
    /**
     * The one list the adapter reads; loadRecords clears and refills it in place, so the adapter
     * never needs a new reference.
     */
    private final List<ChatRecord> records = new ArrayList<>();
    private MenuPopupWindow menuPopupWindow;
    /**
     * CenterCrop runs before RoundedCorners, so the avatar is first cut to the view's shape and
     * then given corners of radius 20 px.
     */
    private final RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    @Override
    public Object setLayout() {
        return R.layout.msg_home_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        context = getContext();
        // Both listeners are static, so the most recently bound home fragment receives connection
        // and group-reset callbacks; onDestroyView clears the first only if it still points here.
        MessageBottomFragment.homeLoginXmppListener = this;
        BaseMsgFragment.unReadMessageCountListener = this;
        ((TextView) $(R.id.title)).setText(getResources().getString(R.string.other_chats));
        tvStatus = $(R.id.tv_cnn_status);
        $(R.id.ll_search).setOnClickListener(this);
        $(R.id.img_add).setOnClickListener(this);
        recyclerView = $(R.id.rv_msg_home);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);
        // EventBus throws if an object registers twice, so the check keeps a rebound view from
        // failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Stored conversations show at once from the database; the network request after this does
        // not hold up the list.
        loadRecords();
        requestHomeSetting();
    }

    /**
     * 首页设置：聊天服务器地址和端口，取到后连接聊天服务器（ConnectService Flag "yes"，取不到为 "4"）
     */
    private void requestHomeSetting() {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "框架-Better-getHomeSetting");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("ClientType", "ANDROID");
        // Sent as "V" plus the version name, for example 2.3.1 becomes "V2.3.1".
        params.put("Version", "V" + AppUtils.getVersionName());
        params.put("VersionType", "1");
        NetworkRequest.newBuilder().setParams(params).setEncrypted(true)
                .setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // "4" stays unless every check below passes, so a parse error, an isOK
                        // other than "1", an empty list or a blank IP or port still starts
                        // ConnectService, only with Flag "4".
                        String flag = "4";
                        try {
                            ChatSettingBean bean = com.alibaba.fastjson.JSON.parseObject(AesCipher.decryptResponse(json), ChatSettingBean.class);
                            if (bean != null && TextUtils.equals(bean.getIsOK(), "1") && bean.getList() != null && bean.getList().size() > 0
                                    && !TextUtils.isEmpty(bean.getList().get(0).getXmppServerIp()) && !TextUtils.isEmpty(bean.getList().get(0).getXmppServerPort())) {
                                // Integer.parseInt throws for a port such as "80a"; the catch then
                                // runs before flag becomes "yes" and before the IP is saved, so
                                // Flag stays "4".
                                AppPrefs.setXmppServerPort(Integer.parseInt(bean.getList().get(0).getXmppServerPort()));
                                AppPrefs.setXmppServerIp(bean.getList().get(0).getXmppServerIp());
                                // flag is set here, before the SIP number and RTM login, so an
                                // exception from those two later steps still sends "yes".
                                flag = "yes";
                                // the SIP extension ConnectService's engine logs in (LinphoneManager.start)
                                AppPrefs.setXxtDialNumber(TextUtils.isEmpty(bean.getList().get(0).getSipId()) ? "" : bean.getList().get(0).getSipId());
                                // 声网 RTM 信令登录（CallId），接听音视频通话邀请
                                com.zentaria.dallas_mo.agora.RtmCallSignalling.login(context, bean.getList().get(0).getCallId());
                            }
                        } catch (Exception e) {
                            LogUtils.e("MsgHomeFragment", "getHomeSetting: " + e);
                        }
                        // context is the value captured in onBindView; without it no service is
                        // started.
                        if (context != null) {
                            context.startService(new Intent(context, ConnectService.class).putExtra("Flag", flag));
                        }
                    }
                })
                .build().post();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onBindView, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
        if (MessageBottomFragment.homeLoginXmppListener == this) {
            MessageBottomFragment.homeLoginXmppListener = null;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloading each time the tab becomes visible picks up unread counts, drafts and pins
        // changed inside a chat screen.
        loadRecords();
    }

    /**
     * 从数据库读取最近会话，置顶的在前，其余按时间倒序
     */
    private void loadRecords() {
        List<ChatRecord> list = null;
        try {
            // A failing query is only logged; list stays null and the screen shows an empty list
            // rather than stale rows.
            list = DBQueryHelper.queryChatRecord();
        } catch (Exception e) {
            LogUtils.e("MsgHomeFragment", "queryChatRecord: " + e);
        }
        records.clear();
        if (list != null) {
            records.addAll(list);
            // newest first comes from the query; pinned conversations go on top (stable sort)
            Collections.sort(records, new Comparator<ChatRecord>() {
                @Override
                public int compare(ChatRecord a, ChatRecord b) {
                    // Boolean.compare(b, a) orders true before false; Collections.sort is stable,
                    // so [A, B pinned, C] becomes [B, A, C] with A still ahead of C.
                    return Boolean.compare(b.isTop(), a.isTop());
                }
            });
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 未读消息总数
     */
    public int getUnReadCount() {
        // Sums the counts of the rows from the last loadRecords, so it is 0 for an empty list and
        // lags behind the database until the next reload.
        int count = 0;
        for (ChatRecord record : records) {
            count += record.getUnReadMessageCount();
        }
        return count;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessageEvent(ChatMessage message) {
        // 群里收到的通话状态消息（发起、加人、退出、结束）更新组呼缓存
        if (message.isMulti() && !message.isMeSend() && message.getMessageType() == MessageType.MESSAGE_TYPE_CALL_STATE.value()) {
            MoApplication.handleGroupCallMsg(message.getContent());
        }
        // Every ChatMessage event can change a row's last text, time or unread count, so the list
        // is rebuilt.
        loadRecords();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatRecordEvent(ChatRecord record) {
        loadRecords();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoDisturbingEvent(NoDisturbing noDisturbing) {
        loadRecords();
    }

    /**
     * 连接状态：登录成功后通知各个页签，断开时在列表上方提示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCnnStatusEvent(CnnStatusBean bean) {
        String status = bean.getStr();
        // Only these exact strings act; any other status text leaves the banner and list
        // unchanged.
        if (TextUtils.equals(status, "authenticated") || TextUtils.equals(status, "reconnectionSuccessful")) {
            if (MessageBottomFragment.homeLoginXmppListener != null) {
                // homeLoginXmppListener is normally this fragment (set in onBindView), so success
                // here also hides its own banner and reloads.
                MessageBottomFragment.homeLoginXmppListener.onLoginXmppSuccess();
            }
            if (MessageBottomFragment.contactXmppListener != null) {
                MessageBottomFragment.contactXmppListener.onLoginXmppSuccess();
            }
            if (MessageBottomFragment.meXmppListener != null) {
                MessageBottomFragment.meXmppListener.onLoginXmppSuccess();
            }
        } else if (TextUtils.equals(status, "connectionClosedOnError") || TextUtils.equals(status, "reconnectionFailed")) {
            if (MessageBottomFragment.homeLoginXmppListener != null) {
                MessageBottomFragment.homeLoginXmppListener.onLoginXmppError();
            }
            if (MessageBottomFragment.contactXmppListener != null) {
                MessageBottomFragment.contactXmppListener.onLoginXmppError();
            }
            if (MessageBottomFragment.meXmppListener != null) {
                MessageBottomFragment.meXmppListener.onLoginXmppError();
            }
        } else if (TextUtils.equals(status, "OfflineOk") || TextUtils.equals(status, "ResetMsgHomeGroup")) {
            // These two statuses need no banner change, only a fresh list.
            loadRecords();
        }
    }

    /**
     * SIP 来电（LinPhoneStateListener）：打开语音通话界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinPhoneStage(LinPhoneStage status) {
        if (status == LinPhoneStage.INCOMING_CALL && context != null) {
            Intent intent = new Intent(context, VoiceActivity.class);
            // The friend nickname and username extras are left empty; the own username is the
            // employee number in lower case, e.g. "AB12" becomes "ab12".
            intent.putExtra("mFriendNickname", "");
            intent.putExtra("mFriendUsername", "");
            intent.putExtra("mMeNickname", AppPrefs.getNickname());
            intent.putExtra("mMeUsername", AppPrefs.getEmpNo().toLowerCase());
            intent.putExtra("mIsMeSend", false);
            context.startActivity(intent);
            MoApplication.setGroupCallRunning(true);
        }
    }

    /**
     * 网络变化（NetworkConnectChangedReceiver 转发已连接的网络）：重新连接聊天服务器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnected(android.net.NetworkInfo info) {
        if (context != null) {
            // Uses the same Flag "yes" a successful settings reply sends, without repeating the
            // settings request.
            context.startService(new Intent(context, ConnectService.class).putExtra("Flag", "yes"));
        }
    }

    @Override
    public void resetMsgHomeGroup() {
        loadRecords();
    }

    @Override
    public void onLoginXmppSuccess() {
        if (tvStatus != null) {
            tvStatus.setVisibility(View.GONE);
        }
        loadRecords();
    }

    @Override
    public void onLoginXmppError() {
        if (tvStatus != null) {
            // The banner stays visible until onLoginXmppSuccess hides it.
            tvStatus.setText(getResources().getString(R.string.msg_home_disconnected));
            tvStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_search) {
            // Screens are pushed through getParentFragments()' support delegate, as the "+" menu
            // and openChat also do.
            getParentFragments().getSupportDelegate().start(new HomeSearchFragment());
        } else if (id == R.id.img_add) {
            showMenu(v);
        }
    }

    /**
     * "+" 菜单：发起群聊、添加好友、扫一扫
     */
    private void showMenu(View anchor) {
        // The popup and its data callbacks are created once and reused on later taps.
        if (menuPopupWindow == null) {
            menuPopupWindow = new MenuPopupWindow(getActivity());
            menuPopupWindow.setOnData(new MenuPopupWindow.OnGetData() {
                @Override
                public List<WSThirdItemBean> list() {
                    List<WSThirdItemBean> list = new ArrayList<>();
                    list.add(menuItem(R.string.msg_home_create_group, "com.zentaria.dallas_mo.message.MsgCreateMultiChatFrgment"));
                    list.add(menuItem(R.string.msg_home_add_contacts, "com.zentaria.dallas_mo.message.MsgAddContactsFragment"));
                    list.add(menuItem(R.string.mine_scan, "com.zentaria.dallas_mo.message.qrcode.MsgScanFragment"));
                    return list;
                }

                @Override
                public void onDataCallBack(WSThirdItemBean menu) {
                    // Fragment.instantiate builds the class named in AndroidClass through its
                    // public no-argument constructor, and the cast requires it to be an
                    // ISupportFragment, so the three names above must stay valid class names.
                    getParentFragments().getSupportDelegate().start((ISupportFragment) Fragment.instantiate(context, menu.getAndroidClass()));
                }
            });
        }
        menuPopupWindow.showAsDropDown(anchor, 0, 0, 0);
    }

    private WSThirdItemBean menuItem(int name, String androidClass) {
        // Only the shown name and the class to open are filled in.
        WSThirdItemBean item = new WSThirdItemBean();
        item.setMenuName(getResources().getString(name));
        item.setAndroidClass(androidClass);
        return item;
    }

    /**
     * 打开会话；xxt002 为群发助手
     */
    private void openChat(ChatRecord record) {
        // The unread count is cleared and saved to the database before navigating, so the badge is
        // gone on return even before the next reload.
        if (record.getUnReadMessageCount() > 0) {
            record.resetUnReadMessageCount();
            DBHelper.getInstance().getSQLiteDB().update(record);
            adapter.notifyDataSetChanged();
        }
        if (TextUtils.equals(record.getFriendUsername(), "xxt002")) {
            getParentFragments().getSupportDelegate().start(new MsgSendsListFrgment());
        } else if (TextUtils.equals(record.getFriendUsername(), "qrcodemsg")) {
            getParentFragments().getSupportDelegate().start(new app.chat.ui.MultiQrApplyFragment());
        } else {
            IMUtil.startChatFragment(this, record, null);
        }
    }

    private class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {
        @NonNull
        @Override
        public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecordHolder(LayoutInflater.from(context).inflate(R.layout.msg_home_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
            final ChatRecord record = records.get(position);
            // a group's row shows the group's name (its friend nickname is the last sender's)
            holder.name.setText(record.isMulti() ? MultiChatFragment.getName(context, record.getFriendUsername()) : record.getFriendNickname());
            // A saved draft takes precedence over the last message; TextUtils.isEmpty treats a
            // null draft as empty, so the last message shows then.
            holder.lastMessage.setText(TextUtils.isEmpty(record.getDraft()) ? record.getLastMessage() : record.getDraft());
            holder.time.setText(record.getChatTime());
            int unRead = record.getUnReadMessageCount();
            holder.unRead.setVisibility(unRead > 0 ? View.VISIBLE : View.GONE);
            // Counts above 99 show "99+": 150 gives "99+", 7 gives "7", and 0 hides the badge.
            holder.unRead.setText(unRead > 99 ? "99+" : String.valueOf(unRead));
            holder.mute.setVisibility(record.isNoDisturbing() ? View.VISIBLE : View.GONE);
            // Set on every bind so recycled rows do not keep the pinned background.
            holder.itemView.setBackgroundResource(record.isTop() ? R.color.msg_home_top_bg : android.R.color.white);
            // Single chats look for a cached head image named after the lower-cased username;
            // decodeFile returns null when the file is missing or unreadable, which falls back to
            // the app logo, while groups always get the group icon.
            Bitmap bitmap = record.isMulti() ? null
                    : BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + record.getFriendUsername().toLowerCase());
            if (bitmap != null) {
                Glide.with(context).load(bitmap).apply(options).into(holder.avatar);
            } else {
                Glide.with(context).load(record.isMulti() ? R.drawable.msg_home_group_icon : R.mipmap.logo).apply(options).into(holder.avatar);
            }
            // Replaced on each bind with a listener holding this row's record, so a recycled
            // holder opens the right conversation.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat(record);
                }
            });
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }

    /**
     * Keeps the six child views of a row so onBindViewHolder avoids findViewById on each bind.
     */
    private static class RecordHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final ImageView mute;
        final TextView name;
        final TextView lastMessage;
        final TextView time;
        final TextView unRead;

        RecordHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_avatar);
            mute = view.findViewById(R.id.iv_mute);
            name = view.findViewById(R.id.tv_name);
            lastMessage = view.findViewById(R.id.tv_last_msg);
            time = view.findViewById(R.id.tv_time);
            unRead = view.findViewById(R.id.tv_unread);
        }
    }
}
