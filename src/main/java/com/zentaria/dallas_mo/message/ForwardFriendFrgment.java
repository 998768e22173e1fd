/*
 * Lets the user pick contacts as targets for forwarding chat messages or a shared item. The
 * arguments give a message list ("Photos"), an optional share bean ("SHARE") and a mode ("TYPE").
 * In "MORE" mode every message flagged as selected is collected, together with MORE_TYPE; in any
 * other mode the single message at "Position" becomes currentMessage. Contacts are loaded from the
 * local database on the calling thread into a checkable adapter shown in an indexed sticky list,
 * and the fragment's enter and exit animations are set to 0.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemClickListener;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.adapter.CheckableForwardAdapter;
import com.zentaria.dallas_mo.message.addressbook.IndexStickyViewDecoration;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.ShareIportalBean;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

@SuppressLint("ValidFragment")
public class ForwardFriendFrgment extends DallasFragment implements View.OnClickListener {

    /**
     * Passed to the adapter in setupList as its item click listener.
     */
    OnItemClickListener<ContactEntityAddress> itemClickListener;
    private Context context;
    private Button backButton;
    private TextView titleView;
    private LinearLayout createChatLayout;
    private IndexStickyView stickyView;
    private ChatMessage currentMessage;
    private CheckableForwardAdapter adapter;
    private List<ChatMessage> photoMessages;
    private int position;
    private ProgressDialog progressDialog;
    private ForwardFriendFrgment selfFragment;
    private ShareIportalBean shareBean;
    /**
     * Filled only in "MORE" mode, in the order the messages appear in "Photos".
     */
    private List<ChatMessage> selectedMessages = new ArrayList<>();
    private String type;
    private String moreType;

    @Override
    public Object getLayoutId() {
        return R.layout.forward_friend_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle bundle, @NonNull View view) {
        photoMessages = (List<ChatMessage>) getArguments().getSerializable("Photos");
        shareBean = (ShareIportalBean) getArguments().getSerializable("SHARE");
        type = getArguments().getString("TYPE");
        if ("MORE".equals(type)) {
            moreType = getArguments().getString("MORE_TYPE");
            // "Photos" must be present in this mode, because size() is called here without a null
            // check.
            for (int i = 0; i < photoMessages.size(); i++) {
                if (photoMessages.get(i).isSelect()) {
                    selectedMessages.add(photoMessages.get(i));
                }
            }
        } else {
            position = getArguments().getInt("Position");
            // Ends with currentMessage equal to photoMessages.get(position) when position is in
            // range; a position outside the list leaves it null.
            if (photoMessages != null && photoMessages.size() > 0) {
                for (int i = 0; i < photoMessages.size(); i++) {
                    if (i == position) {
                        currentMessage = photoMessages.get(i);
                    }
                }
            }
        }
        selfFragment = this;
        context = getContext();
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findView(R.id.title);
        createChatLayout = (LinearLayout) findView(R.id.ll_create_multi_chat);
        createChatLayout.setOnClickListener(this);
        titleView.setText(getResources().getString(R.string.forward_select_friends));
        stickyView = (IndexStickyView) findView(R.id.select_index_sticky_view);
        progressDialog = new ProgressDialog(context);
        loadContacts();
        if (shareBean != null) {
            LogUtil.debug("smack========authorizeLogin==55555555555555==" + shareBean.getType());
        }
        FragmentAnimator fragmentAnimator = new FragmentAnimator();
        fragmentAnimator.setEnter(0);
        fragmentAnimator.setExit(0);
        setFragmentAnimator(fragmentAnimator);
    }

    private void loadContacts() {
        // loadAll returns every stored contact without filtering, and runs on the thread that
        // calls onBindView.
        setupList(MessageDatabase.getInstance().getDaoSession().loadAll(ContactEntityAddress.class));
    }

    private void setupList(List<ContactEntityAddress> databaseList) {
        adapter = new CheckableForwardAdapter(context, databaseList);
        stickyView.setAdapter(adapter);
        // setupList adds the index decoration every time it is called, and it is called once, from
        // loadContacts.
        stickyView.addItemDecoration(new IndexStickyViewDecoration(context));
        adapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button pops this fragment off the stack.
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.ll_create_multi_chat) {
        }
    }
}
