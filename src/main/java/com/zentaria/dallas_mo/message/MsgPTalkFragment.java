/*
 * Shows the current employee's walkie-talkie group rooms and opens a room when one is tapped.
 * onBindView publishes this fragment as a MsgPTalkLoadable through a static field of
 * MessageBottomFragment and builds the list. A later loadData call sends the room-list request,
 * decrypts the reply, parses it with fastjson and replaces the adapter's data. A tap builds the
 * arguments for a PTalkFragment, including a title picked by language. It joins the room on an IO
 * thread, registers the chat and starts the PTalkFragment. loadData needs onBindView to have run
 * first, because talkAdapter is only created there.
 */
package com.zentaria.dallas_mo.message;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentaria.dallas_core.bean.msgbean.PTalkHomeBean;
import com.zentaria.dallas_core.fragments.bottom.BottomItemFragment;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.ui.view.decoration.CommonItemDecoration;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.toast.ToastUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_core.xmpp.MucRegistry;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.adapter.PTalkHomeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.functions.Action1;

public class MsgPTalkFragment extends BottomItemFragment implements MsgPTalkLoadable {

    /**
     * Taken from getContext() in onBindView; the toasts and the adapter read it, so it is null
     * before the view is bound.
     */
    private Context context;
    private PTalkHomeAdapter talkAdapter;
    /**
     * Starts empty and is replaced as a whole on each successful load; the click handler reads
     * rows from this list by adapter position.
     */
    private List<PTalkHomeBean.ListBean> talkList = new ArrayList<>();

    /**
     * Reused on every tap to build the locale key, such as language "zh" plus country "TW" giving
     * "zhTW".
     */
    private StringBuffer titleBuffer = new StringBuffer();

    @Override
    public Object getLayoutId() {
        return R.layout.msg_p_talk_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {

        // Publishing this instance is what lets the message screen ask it to load through
        // MsgPTalkLoadable.
        MessageBottomFragment.talkLoadable = this;
        context = getContext();
        setupRecyclerView();
    }

    /**
     * 加载群聊组列表
     */
    private void loadMucList() {

        final WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-Walkie-getWalkieMucList");
        params.put("EmpNo", CurrentUser.getEmpNo());

        NetworkClient.builder()
                .params(params)
                .apiCode("ffff-1650247049073-10195227226-1782")
                .success(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {

                        // The response body is encrypted; only the decrypted text is JSON that
                        // maps to PTalkHomeBean.
                        final String bean = CryptoUtil.decrypt(response);

                        PTalkHomeBean pTalkHomeBean = JSON.parseObject(bean, PTalkHomeBean.class);
                        // If parsing yields no bean, the generic network error toast is shown
                        // instead.
                        if (pTalkHomeBean != null) {

                            // An IsOK of "1" marks success; any other value shows the server's own
                            // message.
                            if ("1".equals(pTalkHomeBean.getIsOK())) {
                                // The field and the adapter get the same list, so a tap's adapter
                                // position indexes the row that was drawn.
                                talkList = pTalkHomeBean.getList();
                                talkAdapter.setNewData(talkList);

                            } else {
                                ToastUtil.show(context,pTalkHomeBean.getMsg());
                            }

                        } else {
                            ToastUtil.show(context, context.getResources().getString(R.string.network_error));
                        }
                    }
                })
                .failure(new FailureCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        // An HTTP-level failure shows the message supplied with it.
                        ToastUtil.show(context,msg);

                    }
                })
                .error(new ExceptionCallback() {
                    @Override
                    public void onException() {
                        // An exception during the request falls back to the generic network error
                        // text.
                        ToastUtil.show(context, context.getResources().getString(R.string.network_error));
                    }
                })
                .build()
                .execute();

    }

    private void setupRecyclerView() {

        // findView only works once the layout is inflated, which is why this runs from onBindView.
        RecyclerView talkRecyclerView = findView(R.id.rv_p_talk);

        talkRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        talkRecyclerView.addItemDecoration(new CommonItemDecoration());

        // The adapter starts with the empty list and is only filled after loadData succeeds.
        talkAdapter = new PTalkHomeAdapter(context, talkList);
        talkRecyclerView.setAdapter(talkAdapter);

        talkAdapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {

                // The position comes from the adapter and is valid here because talkList is the
                // list last given to setNewData.
                final PTalkHomeBean.ListBean bean = talkList.get(position);
                final PTalkFragment frg = new PTalkFragment();
                final Bundle args = new Bundle();
                args.putString("ChatJid", bean.getName());
                args.putString("RoomId", bean.getRoomid());

                // With "FollowSystem" the device locale picks the title: "zhTW" uses the
                // traditional name, "enUS" the natural name, and any other key, such as "zhCN" or
                // "jaJP", uses the Chinese name.
                if (TextUtils.equals(CurrentUser.getLanguage(), "FollowSystem")){
                    // The buffer must be emptied first, or keys from earlier taps would pile up,
                    // such as "zhTWenUS".
                    titleBuffer.delete(0, titleBuffer.length());
                    titleBuffer.append(context.getResources().getConfiguration().locale.getLanguage()).append(context.getResources().getConfiguration().locale.getCountry());
                    String localKey = titleBuffer.toString();
                    if (TextUtils.equals(localKey,"zhTW")){
                        args.putString("Title",bean.getTraditionalName());
                    }else if (TextUtils.equals(localKey,"enUS")){
                        args.putString("Title", bean.getNaturalname());
                    }else {
                        args.putString("Title", bean.getChineseName());
                    }
                }else {
                    // For an explicit language setting other than these three, no Title argument
                    // is put at all.
                    if (TextUtils.equals(CurrentUser.getLanguage(), "SimplifiedChinese")){
                        args.putString("Title",bean.getChineseName());
                    }else if (TextUtils.equals(CurrentUser.getLanguage(), "TraditionalChinese")){
                        args.putString("Title",bean.getTraditionalName());
                    }else if (TextUtils.equals(CurrentUser.getLanguage(), "English")){
                        args.putString("Title", bean.getNaturalname());
                    }
                }

                frg.setArguments(args);

                // Joining the room is moved to the IO scheduler; the empty string only serves as a
                // single emission that triggers the work.
                rx.Observable.just("").observeOn(rx.schedulers.Schedulers.io()).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {

                        // The employee number is lowercased for use as the room nickname.
                        final MultiUserChat multiUserChat = CardManager.getInstance().joinRoom(
                                bean.getName(),
                                CurrentUser.getEmpNo().toLowerCase(),
                                null,
                                "0");
                        // Only a successful join (non-null chat) is added to the registry.
                        if (multiUserChat != null) {
                            MucRegistry.add(multiUserChat);
                        }
                    }
                });

                // The room screen is started at once, without waiting for the background join to
                // finish.
                getParentDelegate().getSupportDelegate().start(frg);

            }
        });

    }

    /**
     * Left empty, so a refresh-empty signal does nothing in this fragment.
     */
    @Override
    public void onRefreshEmpty() {

    }

    @Override
    public void loadData() {
        // Relies on onBindView having created talkAdapter.
        loadMucList();
    }
}
