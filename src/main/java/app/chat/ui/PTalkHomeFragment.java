/*
 * Lists walkie-talkie group channels and opens a PTalkFragment for the one tapped. onViewCreated
 * publishes this instance through MessageFragment.messageHolderB and binds an empty list to the
 * RecyclerView. Data is fetched only when onXmppLoginSucceeded is called; the response is
 * decrypted, parsed into a PTalkHomeBean, and on success its list replaces both the items field
 * and the adapter's data. A tap builds the chat arguments, with a title that depends on the
 * language preference. It then joins the multi-user room on an IO thread and starts the chat
 * fragment without waiting for the join.
 */
package app.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.msgbean.PTalkHomeBean;
import com.zentaria.dallas_mo.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentaria.dallas_core.fragments.bottom.BottomItemFragment;
import app.chat.invite.ChatListenerManager;
import app.chat.invite.XmppManager;
import app.chat.adapter2.ChannelListAdapter;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.crypto.AesCipher;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.ui.recycler.decor.DividerDecoration;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class PTalkHomeFragment extends BottomItemFragment implements SearchResultListener {

    private RecyclerView rvPTalk;
    /**
     * Starts empty and is handed to the adapter; openChatRoom indexes it by adapter position, so
     * it must stay the same list the adapter shows.
     */
    private List<PTalkHomeBean.ListBean> items = new ArrayList<>();
    private ChannelListAdapter adapter;
    private Context appContext;
    /**
     * A buffer cleared and reused on each tap to build a language-and-country key such as "zh" +
     * "TW" = "zhTW".
     */
    StringBuffer langBuffer = new StringBuffer();

    @Override
    public Object setLayout() {
        return R.layout.msg_p_talk_frg;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        // Stores this instance in the static MessageFragment.messageHolderB field.
        MessageFragment.messageHolderB = this;
        appContext = getContext();
        //顯示组播列表
        initRecyclerView();
    }

    /**
     * Func names the server action and EmpNo the signed-in user; the response text goes through
     * AesCipher.decryptResponse before JSON parsing.
     */
    private void loadWalkieMucList() {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        //Func:模块-页面-动作
        params.put("Func", "\u804a\u5929\u4e1a\u52a1-Walkie-getWalkieMucList");
        params.put("EmpNo", AppPrefs.getEmpNo());
        RequestBuilder rb = NetworkRequest.newBuilder();
        rb.setParams(params);
        rb.setTag("ffff-1650247049073-10195227226-1782");
        rb.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                //回傳報文加密
                String result = AesCipher.decryptResponse(response);
                PTalkHomeBean bean = com.alibaba.fastjson.JSON.parseObject(result, PTalkHomeBean.class);
                if (bean != null) {
                    if ("1".equals(bean.getIsOK())) {
                        // The same reference is given to the adapter, keeping the positions from
                        // clicks aligned with items.
                        items = bean.getList();
                        adapter.setNewInstance(items);
                    } else {
                        // The server's own message is shown when IsOK is not "1".
                        ToastUtils.showShort(appContext, bean.getMsg());
                    }
                } else {
                    ToastUtils.showShort(appContext, appContext.getResources().getString(R.string.network_error));
                }
            }
        });
        rb.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(appContext, msg);
            }
        });
        rb.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(appContext, appContext.getResources().getString(R.string.network_error));
            }
        });
        NetworkRequest request = rb.build();
        request.post();
    }

    private void initRecyclerView() {
        rvPTalk = findView(R.id.rv_p_talk);
        LinearLayoutManager llm = new LinearLayoutManager(appContext);
        rvPTalk.setLayoutManager(llm);
        rvPTalk.addItemDecoration(new DividerDecoration());
        // Bound to the initially empty items list, so nothing shows until the login callback loads
        // data.
        adapter = new ChannelListAdapter(appContext, items);
        rvPTalk.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> openChatRoom(adapter, view, position));
    }

    @Override
    public void onXmppLoginFailed(String errorCode) {

    }

    private void openChatRoom(final BaseQuickAdapter adapter, final View view, final int position) {
        // position comes from the adapter, whose data is the same list as items.
        PTalkHomeBean.ListBean item = items.get(position);
        com.zentaria.dallas_mo.message.PTalkFragment voiceChatFragment = new com.zentaria.dallas_mo.message.PTalkFragment();
        Bundle bundle = new Bundle();

        bundle.putString("ChatJid", item.getName());
        bundle.putString("RoomId", item.getRoomid());
        // With "FollowSystem" the device locale decides the title: zh_TW gives "zhTW" and the
        // traditional name, en_US gives "enUS" and the natural name, and any other locale, such as
        // en_GB ("enGB"), gives the Chinese name. A language type outside the four checked values
        // leaves Title unset.
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            langBuffer.delete(0, langBuffer.length());
            langBuffer.append(appContext.getResources().getConfiguration().locale.getLanguage())
                    .append(appContext.getResources().getConfiguration().locale.getCountry());
            String langStr = langBuffer.toString();
            if (TextUtils.equals(langStr, "zhTW")) {
                bundle.putString("Title", item.getTraditionalName());
            } else if (TextUtils.equals(langStr, "enUS")) {
                bundle.putString("Title", item.getNaturalname());
            } else {
                bundle.putString("Title", item.getChineseName());
            }
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
            bundle.putString("Title", item.getChineseName());
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
            bundle.putString("Title", item.getTraditionalName());
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
            bundle.putString("Title", item.getNaturalname());
        }
        voiceChatFragment.setArguments(bundle);

        // create a room handler
        rx.Observable.just("").observeOn(rx.schedulers.Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                // Joins the room named by the item, using the employee number in lower case as the
                // nickname.
                MultiUserChat muc = XmppManager.getInstance().joinMultiUserChat(item.getName(), AppPrefs.getEmpNo().toLowerCase(), null,"0");
                if (muc != null) {
                    // The room is registered with ChatListenerManager only when the join returned
                    // a room.
                    ChatListenerManager.addRoomChat(muc);
                }
            }
        });
        getParentDelegate().start(voiceChatFragment);
    }

    @Override
    public void onXmppLoginSucceeded() {
        // The channel list is requested only after the XMPP login succeeds.
        loadWalkieMucList();
    }
}
