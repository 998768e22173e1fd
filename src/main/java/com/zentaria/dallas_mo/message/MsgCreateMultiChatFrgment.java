/*
 * Lets the user check roster friends to start a group chat; the create action is only clickable
 * while more than one friend is checked. The roster is read on an IO thread, filtered, and turned
 * into checkable entries in an index sticky list. A background thread then fetches each friend's
 * vCard and fills in photo path and name on the UI thread. Taps in the list and calls to
 * updateSelection keep mCheckList in step with each entry's checked flag, and submit hands the
 * checked friends to MsgCreateMultiChatSubmitFrgment along with this fragment instance.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentaria.dallas_core.bean.msgbean.ContactEntity;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.smack.SmackListenerManager;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.smack.SmackMultiChatManager;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemClickListener;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;
import com.zentaria.dallas_mo.message.adapter.viewholder.ContactIndexViewHolder;
import com.zentaria.dallas_mo.message.adapter.viewholder.CreateMultiChatViewHolder;
import com.zentaria.dallas_mo.message.addressbook.IndexStickyViewDecoration;
import com.zentaria.dallas_mo.message.addressbook.entity.CheckableContactEntity;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MsgCreateMultiChatFrgment extends DallasFragment implements View.OnClickListener{

    private Button btn_back;
    private TextView title;
    private TextView tv_create;
    private MsgCreateMultiChatFrgment frg;
    private Context mContext;
    private EditText et_group_name;
    private IndexStickyView select_index_sticky_view;
    /**
     * Holds the checked entries in the order they were checked; they are the same objects as in
     * list, so a flag changed on one is seen through the other.
     */
    private List<CheckableContactEntity> mCheckList = new ArrayList<>();
    private CheckableFriendAdapter mAdapter;

    /**
     * Built in getHead and shared with the adapter and the vCard thread; it stays null until the
     * roster has loaded.
     */
    private List<CheckableContactEntity> list;
    @Override
    public Object setLayout() {
        return R.layout.msg_create_multi_chat_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        frg = this;
        mContext = getContext();
        btn_back = $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        title = $(R.id.title);
        title.setText("\u521b\u5efa\u7fa4\u804a");
        tv_create = $(R.id.tv_create);
        tv_create.setOnClickListener(this);
        // Starts unclickable, because no friend is checked yet.
        tv_create.setClickable(false);
        et_group_name = $(R.id.et_group_name);

        select_index_sticky_view = $(R.id.select_index_sticky_view);
        initDatas();
    }

    private void initDatas() {
        Observable.create(new Observable.OnSubscribe<List<ContactEntity>>() {
            @Override
            public void call(Subscriber<? super List<ContactEntity>> subscriber) {
                // Runs on an IO thread; if the roster returns null, nothing is emitted and the
                // list is never filled.
                Set<RosterEntry> entries = SmackManager.getInstance().getAllFriends();
                List<ContactEntity> list = new ArrayList<>();
                if (entries != null) {
                    for (RosterEntry entry : entries) {
                        ContactEntity contactEntity = new ContactEntity(entry);
                        // Only entries whose type ordinal is 3 are kept, and that ordinal is
                        // stored as the string "3" in sub.
                        int i = entry.getType().ordinal();
                        if(i == 3){
                            contactEntity.setSub(String.valueOf(entry.getType().ordinal()));
                            list.add(contactEntity);
                        }
                    }
                    subscriber.onNext(list);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        }).subscribe(new Action1<List<ContactEntity>>() {
            @Override
            public void call(List<ContactEntity> contactEntities) {
                getHead(contactEntities);
            }
        });
    }

    private void getHead(List<ContactEntity> contactEntities) {
        // The list field is replaced here and read by the background thread below, which fetches
        // each entry's vCard and updates the entry on the UI thread.
        list = new ArrayList<>();
        for (int i = 0; i < contactEntities.size(); i++) {
            // Each entry takes its user, roster name, and sub, plus whether the roster currently
            // reports that user's presence as available; the photo path starts as null.
            CheckableContactEntity contact = new CheckableContactEntity(contactEntities.get(i).getRosterEntry().getUser(),
                    contactEntities.get(i).getRosterEntry().getName(), contactEntities.get(i).getSub()
                    , SmackManager.getInstance().getRoster().getPresence(contactEntities.get(i).
                    getRosterEntry().getUser()).isAvailable()
                    , null);

            list.add(contact);
        }
        // The list is shown at once with roster names; the thread below then refines the names and
        // photos.
        setData(list);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0;i < list.size();i++){
                    String jidName = list.get(i).getUser();
                    // The vCard is requested by the part of the JID before "@", for example
                    // "alice" from "alice@host".
                    VCard vCard = SmackManager.getInstance().getUserVCard(jidName.substring(0, jidName.indexOf("@")));
                    if(vCard != null){
                        // Final copies let the Runnable update the entry that was at index i when
                        // its vCard arrived.
                        final CheckableContactEntity contact = list.get(i);
                        // The photo path is whatever SmackExt.getRoleid returns for this vCard.
                        final String photoPath = SmackExt.getRoleid(vCard);
                        final String name = SmackExt.getUsername(vCard);
                        _mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contact.setPhotoPath(photoPath);
                                contact.setName(name);
                                // the adapter's rows include the index letters, so friend i is not row i
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * The adapter wraps the same list object that the vCard thread edits, so a notify shows those
     * edits; the divider decoration is added on each call.
     */
    private void setData(List<CheckableContactEntity> list) {
        mAdapter = new CheckableFriendAdapter(list);
        select_index_sticky_view.setAdapter(mAdapter);
        select_index_sticky_view.addItemDecoration(new IndexStickyViewDecoration(mContext));

        mAdapter.setOnItemClickListener(mContactItemClickListener);
    }

    OnItemClickListener<CheckableContactEntity> mContactItemClickListener = new OnItemClickListener<CheckableContactEntity>() {
        @Override
        public void onItemClick(View childView, int position,  CheckableContactEntity data) {
            // Toggles the entry, then redraws only the tapped row at the position the view
            // reports.
            data.setChecked(!data.isChecked());
            mAdapter.notifyItemChanged(position);
            if (data.isChecked()) {
                mCheckList.add(data);
            } else {
                mCheckList.remove(data);
            }
            // For example, one checked friend leaves create unclickable, while a second one makes
            // it clickable.
            if (mCheckList.size() > 1) {
                tv_create.setClickable(true);
            } else {
                tv_create.setClickable(false);
            }
            LogUtils.e("smack========createMulti======="+"reason=====" + mCheckList.size());
        }
    };
    /**
     * The search page picked (flag "add") or dropped ("delete") a friend: the same friend of this
     * list is checked or unchecked.
     */
    public void updateSelection(ContactEntityAddress entity, String flag) {
        // Before the roster has loaded there is nothing to match, so the call is ignored.
        if (list == null) {
            return;
        }
        for (CheckableContactEntity contact : list) {
            if (TextUtils.equals(contact.getUser(), entity.getUser())) {
                boolean checked = TextUtils.equals(flag, "add");
                contact.setChecked(checked);
                // Removing first means a repeated "add" for a friend who is already checked does
                // not list that friend twice, and "delete" leaves the friend out.
                mCheckList.remove(contact);
                if (checked) {
                    mCheckList.add(contact);
                }
                // The same rule as a tap: create is clickable only with two or more checked.
                tv_create.setClickable(mCheckList.size() > 1);
                // The whole list is redrawn, since the matched entry's row position is not known
                // here.
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /** Closes this page (the group was created from the next page). */
    public void close() {
        pop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {

            pop();
        } else if (id == R.id.tv_create) {
            submit();
        }
    }

    /** Opens the naming page with the checked friends; that page creates the group through the server. */
    private void submit() {
        // Each checked friend becomes an entry with user and name, with the name also set as
        // enName; the other fields stay null or false.
        ArrayList<ContactEntityAddress> contacts = new ArrayList<>();
        for (CheckableContactEntity data : mCheckList) {
            ContactEntityAddress contact = new ContactEntityAddress(data.getUser(), data.getName(), null, false, null);
            contact.setEnName(data.getName());
            contacts.add(contact);
        }
        MsgCreateMultiChatSubmitFrgment submitFrgment = new MsgCreateMultiChatSubmitFrgment(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ContactEntityAddress", contacts);
        submitFrgment.setArguments(bundle);
        // The naming page is given this fragment, and the bundle carries the checked friends under
        // the key ContactEntityAddress.
        start(submitFrgment);
    }

    /**
     * Creates the room directly, using the trimmed text as the room name and the user's own name
     * as the nickname; an empty name only shows a toast, and any exception is printed and
     * swallowed.
     */
    private void createMultiChat() {
        String groudName = et_group_name.getText().toString().trim();
        if (!TextUtils.isEmpty(groudName)){
            try {
                MultiUserChat multiUserChat = SmackManager.getInstance().createChatRoom(groudName,DallasPreference.getEmpName(),null);
                if (multiUserChat != null) {
                    // 发送邀请
                    String reason = String.format(getString(R.string.text_invite_to_multi_chat),DallasPreference.getEmpName());
                    LogUtils.e("smack========createMulti======="+"reason=====" + reason);
                    for (CheckableContactEntity data : mCheckList) {
                        // Each checked friend is invited by the full JID that SmackManager returns
                        // for their user, with the same formatted reason.
                        String jid = SmackManager.getInstance().getFullJid(data.getUser());
                        LogUtils.e("smack========createMulti======jid======"+jid);
                        multiUserChat.invite(jid, reason);
                    }
                    // 添加监听
                    SmackListenerManager.addMultiChatMessageListener(multiUserChat);
                    // After the message listener is attached, the room is saved and its chat page
                    // is opened.
                    SmackMultiChatManager.saveMultiChat(multiUserChat);
                    IMUtil.startMultiChatFragment(this, multiUserChat);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            ToastUtils.showShort(mContext,"请输入群名称!");
        }

    }

    /**
     * The roster friends with a check mark each (check icon, name).
     */
    private class CheckableFriendAdapter extends IndexStickyViewAdapter<CheckableContactEntity> {

        CheckableFriendAdapter(List<CheckableContactEntity> friends) {
            super(friends);
        }

        @Override
        public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup parent) {
            // Index rows show the letter headers; content rows are built from the checkable
            // contact layout below.
            return new ContactIndexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.indexsticky_item_index, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            return new CreateMultiChatViewHolder(LayoutInflater.from(mContext).inflate(R.layout.checkable_contact_item_view, parent, false));
        }

        @Override
        public void onBindIndexViewHolder(RecyclerView.ViewHolder holder, int position, String indexName) {
            ((ContactIndexViewHolder) holder).getTextView().setText(indexName);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position, CheckableContactEntity itemData) {
            CreateMultiChatViewHolder viewHolder = (CreateMultiChatViewHolder) holder;
            // The check icon follows the entry's flag, so a notify after a toggle redraws the new
            // state.
            viewHolder.getCheckImage().setImageResource(itemData.isChecked() ? R.drawable.circle_check_yes : R.drawable.circle_check_no);
            // Shows the name, which the vCard thread may replace after the first draw.
            viewHolder.getNameText().setText(itemData.getName());
        }
    }
}
