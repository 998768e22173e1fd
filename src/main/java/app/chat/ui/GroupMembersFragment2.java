/*
 * Shows, in a five-column grid, the members of one group chat who also appear in the answer to a
 * room query. onBindView reads two arguments, builds the grid, starts the HTTP member request and
 * registers packetListener. requestMembers decrypts the reply and flattens its nested groups into
 * allMembers. If that list is not empty, it asks XmppManager to query the room in roomId.
 * packetListener then matches the item JIDs of the first result IQ with the expected stanza id
 * against allMembers. It appends each hit to visibleMembers on the UI thread, so the grid shows
 * only members found in both sources.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatBean2;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import app.config.HorizontalAnimFragment;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.crypto.AesCipher;
import app.prefs.AppPrefs;
import app.chat.invite.XmppManager;
import app.chat.adapter2.GroupChatAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 群聊成员页
 */
public class GroupMembersFragment2 extends HorizontalAnimFragment
        implements View.OnClickListener {

    public String logTag = this.getClass().getSimpleName();

    public RecyclerView recyclerView;
    public GroupChatAdapter adapter;

    public Context context;
    /**
     * The same list instance is handed to the adapter in initViews, and it is only changed inside
     * runnables posted to the UI thread.
     */
    public List<GroupChatItemBean> visibleMembers = new ArrayList<>();
    /**
     * The HTTP callback fills this list and the stanza callback reads it, so no member can be
     * shown until the HTTP reply has been parsed.
     */
    public List<GroupChatItemBean> allMembers = new ArrayList<>();
    public String roomId;
    /**
     * Set to false by the first matching result IQ and never reset, so later results are ignored
     * for the life of the fragment.
     */
    public boolean awaitingRoomResult = true;

    @Override
    public Object setLayout() {
        return R.layout.fragment_p_talk_group_chat;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View v) {
        context = getContext();

        // The two arguments cross over: the "roomId" argument goes to the HTTP request, while the
        // roomId field holds "mChatJid" for the XMPP room query.
        Bundle bundle = getArguments();
        String name = bundle.getString("roomId");
        roomId = bundle.getString("mChatJid");

        // Views and the adapter must exist before any reply arrives, because both callbacks write
        // through the adapter.
        initViews();
        requestMembers(name);

        XmppManager.getInstance().addStanzaListener(packetListener);
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops a destroyed fragment from receiving stanzas and touching its
        // adapter; removal is skipped when there is no connection.
        super.onDestroy();
        XMPPTCPConnection connection = XmppManager.getInstance().getConnection();
        if (connection != null) {
            connection.removeAsyncStanzaListener(packetListener);
        }
    }

    @Override
    public void onClick(View v) {
        pop();
    }

    public final void initViews() {
        TextView textView = (TextView) findView(R.id.tv_title);
        textView.setText(context.getResources().getString(R.string.p_talk_members));
        findView(R.id.but_back).setOnClickListener(this);

        recyclerView = (RecyclerView) findView(R.id.chat_content);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new GroupChatAdapter(context, visibleMembers);
        recyclerView.setAdapter(adapter);
    }

    public StanzaListener packetListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza stanza) {
            if (stanza instanceof IQ) {
                IQ iq = (IQ) stanza;
                // Only result IQs whose stanza id equals this literal are treated as room query
                // answers; every other stanza is ignored.
                if (iq.getType().equals(IQ.Type.result) && "getMyRoomssss".equals(iq.getStanzaId())) {
                    // Only the first result is handled
                    if (!awaitingRoomResult) return;
                    awaitingRoomResult = false;
                    List<String> itemList = com.zentaria.dallas_core.smack.SmackExt.getItemList(iq);
                    Log.e(logTag, String.valueOf(itemList.size()));
                    for (int i = 0; i < itemList.size(); i++) {
                        String jid = itemList.get(i);
                        // Items that are empty, the text "null", or missing either a slash or an
                        // underscore are skipped, because the substring below needs both
                        // characters.
                        if (jid == null || "".equals(jid) || "null".equalsIgnoreCase(jid) || !jid.contains("/") || !jid.contains("_")) {
                            continue;
                        }
                        // Takes the text between the first slash and the first underscore; for
                        // "r@c/E100_phone" this gives "E100". The code assumes the underscore
                        // comes after the slash.
                        String empNo = jid.substring(jid.indexOf("/") + 1, jid.indexOf("_"));
                        // Matching is case-insensitive and works only against members already
                        // loaded into allMembers. A member already shown is not added again.
                        for (GroupChatItemBean bean : allMembers) {
                            if (bean.getEmpNo().equalsIgnoreCase(empNo)) {
                                final GroupChatItemBean member = bean;
                                Activity activity = getActivity();
                                // Without an activity the whole result is dropped, and because the
                                // flag is already false it is never processed again.
                                if (activity == null) return;
                                // The list and adapter update are posted to the UI thread instead
                                // of running inside the stanza callback.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!visibleMembers.contains(member)) {
                                            visibleMembers.add(member);
                                        }
                                        // The adapter gets the same list it already holds, so this
                                        // mainly tells it to redraw.
                                        adapter.setList(visibleMembers);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    };

    public final void requestMembers(String roomId) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-AppRoomGroup-getRoomGroupMembe");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("RoomId", roomId);

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("YOUR_GROUP_MEMBERS_API_ID");
        // The reply is encrypted as well, which is why onSuccess decrypts it with AesCipher before
        // parsing.
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    String result = AesCipher.decryptResponse(s);
                    GroupChatBean2 commonBean = com.alibaba.fastjson.JSON.parseObject(result, GroupChatBean2.class);
                    // Only a reply whose isOK is exactly "1" is used; any other value, or a null
                    // bean, leaves allMembers unchanged.
                    if (commonBean != null && commonBean.getIsOK() != null && commonBean.getIsOK().equals("1")) {
                        if (commonBean.getList() != null) {
                            for (int i = 0; i < commonBean.getList().size(); i++) {
                                if (commonBean.getList().get(i).getList() != null) {
                                    for (int j = 0; j < commonBean.getList().get(i).getList().size(); j++) {
                                        // Each group's members are appended in order; two groups
                                        // with 3 and 2 members give 5 entries.
                                        allMembers.add(commonBean.getList().get(i).getList().get(j));
                                    }
                                }
                            }
                            // A room query is sent once all members are loaded. The awaitingRoomResult
                            // flag means only the first matching result is processed.
                            if (!allMembers.isEmpty()) {
                                // This uses the field (the chat JID), not the method parameter of
                                // the same name that shadows it.
                                XmppManager.getInstance().queryRoomMembers(GroupMembersFragment2.this.roomId);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Decryption or parsing failures are only printed; the grid simply stays
                    // empty.
                    e.printStackTrace();
                }
            }
        });
        // Completion and errors cause no UI change and show no message.
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {

            }
        });
        builder.build().post();
    }

}
