/*
 * Lets the user pick people for a multi-person chat or call from an indexed contact list, and
 * mirrors the picks in a horizontal strip above it. loadData turns the intent's "pList" into
 * contacts. If a "RoomId" extra is present, it also reads the stored group-call JSON into
 * friendsList; those members and the current user start selected and cannot be removed. Ticking a
 * contact row and tapping a strip item's close icon both end in refreshSelectedList, which keeps
 * selectedList, the strip's visibility and the confirm button's count in step. Confirm sets
 * MultiChatFragment.actionCode, posts selectedList on EventBus and closes the screen.
 */
package com.zentaria.dallas_mo.agora;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.indexstickyview.adapter.IndexStickyViewAdapter;
import com.zentaria.dallas_core.ui.view.indexstickyview.entity.StickyItem;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.toast.ToastUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.MultiChatFragment;
import com.zentaria.dallas_mo.message.addressbook.IndexStickyViewDecoration;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OptManyPeopleActivity extends AppCompatActivity implements View.OnClickListener {
    private MsgRecyclerView selectedRecycler;
    private TextView confirmButton;
    /**
     * Shared by both adapters for avatars: center-crop first, then round the corners with a
     * 20-pixel radius.
     */
    private RequestOptions requestOptions = new RequestOptions().transform(new Transformation[]{
            new CenterCrop(),
            new RoundedCorners(20)});
    private IndexStickyView indexStickyView;
    private ContactStickyAdapter contactAdapter;
    private SelectedAdapter selectedAdapter;
    /**
     * This is the same list instance passed to SelectedAdapter, so adapter additions and the
     * direct removals in refreshSelectedList act on one list; entries stay in the order they were
     * picked.
     */
    private List<ContactEntityAddress> selectedList = new ArrayList<>();
    /**
     * Holds every contact built from the intent together with its selected flag, and backs
     * ContactStickyAdapter.
     */
    private List<ContactEntityAddress> contactList = new ArrayList<>();
    /**
     * Members already in the call named by roomId; it stays empty when roomId is null or the
     * stored message has no friend list.
     */
    private List<GroupVideoBean.FriendsListBean> friendsList = new ArrayList<>();
    /**
     * Null means a new chat; non-null means adding people to an existing call, which locks the
     * friendsList members and changes the actionCode sent on confirm.
     */
    private String roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_opt_many_people);
        initViews();
        // Must run after initViews, because loadData calls refreshSelectedList, which uses
        // selectedAdapter, selectedRecycler and confirmButton.
        loadData();
    }

    private void initViews() {
        // 初始化返回按钮
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("选择成员");
        //确定添加群成员按钮
        confirmButton = (TextView) findViewById(R.id.tv_suspend);
        confirmButton.setText(R.string.multi_add_muc_ok);
        confirmButton.setOnClickListener(this);
        //选中人员显示列表
        selectedRecycler = (MsgRecyclerView) findViewById(R.id.rv_opt_people);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Horizontal so the picked avatars line up in a single scrolling row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(manager);
        //分割线
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        // The transparent drawable only adds spacing between strip items.
        decoration.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
        selectedRecycler.addItemDecoration(decoration);

        selectedAdapter = new SelectedAdapter(selectedList);
        selectedRecycler.setAdapter(selectedAdapter);
        //联系人列表
        indexStickyView = (IndexStickyView) findViewById(R.id.indexsv_all_people);
    }

    private void loadData() {
        // Unchecked cast of the serialized extra; a null or empty list leads to the error toast
        // and finish below.
        List<GroupChatItemBean> pList = (List<GroupChatItemBean>) getIntent().getSerializableExtra("pList");
        roomId = getIntent().getStringExtra("RoomId");
        if (roomId != null) {
            // The group-call message is looked up by roomId and parsed as JSON; a null parse
            // result leaves friendsList empty, so only the current user gets locked.
            GroupVideoBean items = JSON.parseObject(MoApplication.getGroupCallMsg(roomId), GroupVideoBean.class);
            friendsList.clear();
            if (items != null && items.getFriendsList() != null) {
                friendsList.addAll(items.getFriendsList());
            }
        }
        if (pList != null && pList.size() != 0) {
            for (int i = 0; i < pList.size(); i++) {
                // The constructor values are placeholders that the setters below overwrite with
                // the bean's fields.
                ContactEntityAddress contact = new ContactEntityAddress(pList.get(i).getEmpNo(), pList.get(i).getEmpName(), "0", false, null);
                GroupChatItemBean userBaseBean = pList.get(i);
                contact.setPhotoPath(userBaseBean.getEmpRole());
                contact.setEnName(userBaseBean.getEnName());
                contact.setCallId(userBaseBean.getCallId());
                contact.setEmpNo(userBaseBean.getEmpNo());
                contact.setEmpName(userBaseBean.getEmpName());
                contact.setChineseName(userBaseBean.getChineseName());
                // The current user is matched case-insensitively, always starts selected and is
                // added to the strip during loading.
                if (contact.getUser().equalsIgnoreCase(CurrentUser.getUserId())) {
                    contact.setSelected(true);
                    refreshSelectedList(contact, "add");
                    contactList.add(contact);
                } else {
                    if (roomId != null) {
                        for (int b = 0; b < friendsList.size(); b++) {
                            // A contact already in the call is preselected; the break stops after
                            // the first match, so the contact is added to the strip only once.
                            if (contact.getUser().equalsIgnoreCase(friendsList.get(b).getEmpNo())) {
                                contact.setSelected(true);
                                refreshSelectedList(contact, "add");
                                break;
                            }
                        }
                    }
                    contactList.add(contact);
                }
            }
            // The adapter is built only after every contact exists, so the first bind already
            // shows the final selected flags.
            contactAdapter = new ContactStickyAdapter(contactList);
            indexStickyView.setAdapter(contactAdapter);
            indexStickyView.addItemDecoration(new IndexStickyViewDecoration(this));
        } else {
            ToastUtil.showError(this, getResources().getString(R.string.data_error));
            this.finish();
        }
    }

    /**
     * 更新联系人选中状态
     *
     * @param contact 联系人信息
     * @param action  添加 or 删除
     */
    public void updateSelection(ContactEntityAddress contact, String action) {
        //更新联系人列表
        for (int i = 0; i < contactList.size(); i++) {
            // Matching here uses exact case on getUser, while the click and load paths compare
            // case-insensitively.
            if (TextUtils.equals(contactList.get(i).getUser(), contact.getUser())) {
                if (TextUtils.equals(action, "add")) {
                    contactList.get(i).setSelected(true);
                } else if (TextUtils.equals(action, "delete")) {
                    contactList.get(i).setSelected(false);
                }
                // The strip changes only when the contact was found in contactList; with no match,
                // neither flag nor strip changes.
                refreshSelectedList(contact, action);
                break;
            }
        }
        //更新sticky header view
        for (int j = 0; j < contactAdapter.getItems().size(); j++) {
            // Only content rows (item type 1000000) carry a ContactEntityAddress. Index rows are
            // skipped, and just the matching row is redrawn so its tick icon follows the new flag.
            if (((StickyItem) contactAdapter.getItems().get(j)).getItemType() == 1000000) {
                if (TextUtils.equals(contact.getUser(), ((ContactEntityAddress) ((StickyItem) contactAdapter.getItems().get(j)).getData()).getUser())) {
                    contactAdapter.notifyItemChanged(j);
                    break;
                }
            }
        }
    }

    /**
     * 刷新选中列表
     */
    private void refreshSelectedList(ContactEntityAddress contact, String action) {
        if (TextUtils.equals(action, "add")) {
            selectedAdapter.addItem(contact);
            // Scrolls to the newest entry so a fresh pick is visible at the end of the strip.
            selectedRecycler.scrollToPosition(selectedList.size() - 1);
        } else if (TextUtils.equals(action, "delete")) {
            // Every entry whose user matches is removed, and the strip is notified at each removed
            // index.
            for (int i = 0; i < selectedList.size(); i++) {
                if (TextUtils.equals(selectedList.get(i).getUser(), contact.getUser())) {
                    selectedList.remove(i);
                    selectedAdapter.notifyItemRemoved(i);
                }
            }
        }
        // An empty selection hides the strip entirely instead of leaving an empty row.
        if (selectedList != null && selectedList.size() > 0) {
            selectedRecycler.setVisibility(View.VISIBLE);
        } else {
            selectedRecycler.setVisibility(View.GONE);
        }
        //人数为1，不显示创建按钮
        if (selectedList != null && selectedList.size() == 1) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setText(getResources().getString(R.string.multi_add_muc_ok));
            confirmButton.append("(");
            confirmButton.append("" + selectedList.size());
            confirmButton.append(")");
            confirmButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.tv_suspend) {
            // The static actionCode is set before posting, so the receiver of the event can tell a
            // new chat from a continued call.
            if (roomId == null) {
                MultiChatFragment.actionCode = "mediaCode";
            } else {
                MultiChatFragment.actionCode = "continueCode";
            }
            // The live selectedList itself is posted as the event object.
            EventBus.getDefault().post(selectedList);
            finish();
        }
    }

    /**
     * Holds the name, avatar and tick icon views for one contact row.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView avatarView;
        ImageView selectView;

        ContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (ImageView) itemView.findViewById(R.id.img_avatar);
            selectView = (ImageView) itemView.findViewById(R.id.iv_selected);
        }
    }

    /**
     * Holds the text view for an index header row.
     */
    static class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView indexView;

        IndexViewHolder(View itemView) {
            super(itemView);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }

    /**
     * Feeds contactList to IndexStickyView; the base adapter decides which rows are index headers
     * and which are contacts.
     */
    class ContactStickyAdapter extends IndexStickyViewAdapter<ContactEntityAddress> {

         ContactStickyAdapter(List<ContactEntityAddress> datas) {
            super(datas);
        }

        @Override
        public RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(OptManyPeopleActivity.this).inflate(R.layout.indexsticky_item_index, parent, false);
            return new IndexViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(OptManyPeopleActivity.this).inflate(R.layout.indexsticky_item_contact_copy, parent, false);
            return new ContactViewHolder(view);
        }

        @Override
        public void onBindIndexViewHolder(RecyclerView.ViewHolder holder, int position, String indexStr) {
            ((IndexViewHolder) holder).indexView.setText(indexStr);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position, final ContactEntityAddress contact) {
            ContactViewHolder contactHolder = (ContactViewHolder) holder;
            //姓名
            if (TextUtils.equals(contact.getName(), contact.getEnName())) {
                contactHolder.nameView.setText(contact.getName());
            } else {
                contactHolder.nameView.setText(contact.getName() + " (" + contact.getEnName() + ")");
            }
            //头像
            Bitmap avatar = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + contact.getUser().toLowerCase());
            if (avatar == null) {
                AvatarLoader.loadAvatar(contact.getUser(), contactHolder.avatarView, requestOptions, OptManyPeopleActivity.this);
            } else {
                Glide.with(OptManyPeopleActivity.this).load(avatar).apply(requestOptions).into(contactHolder.avatarView);
            }
            //选中状态
            if (contact.isSelected()) {
                contactHolder.selectView.setImageResource(R.mipmap.circle_selected);
            } else {
                contactHolder.selectView.setImageResource(R.mipmap.circle_default);
            }
            contactHolder.selectView.setVisibility(View.VISIBLE);
            contactHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored for the current user and for existing call members, which
                    // keeps them selected.
                    if (!contact.getUser().equalsIgnoreCase(CurrentUser.getUserId())) {
                        if (roomId != null) {
                            for (int i = 0; i < friendsList.size(); i++) {
                                if (contact.getUser().equalsIgnoreCase(friendsList.get(i).getEmpNo())) {
                                    return;
                                }
                            }
                        }
                        if (contact.isSelected()) {
                            contact.setSelected(false);
                            refreshSelectedList(contact, "delete");
                        } else {
                            // The size includes the current user, so with the user plus 8 picks (9
                            // in all) any further pick only shows the toast.
                            if (selectedAdapter.getData().size() >= 9) {
                                ToastUtil.showHint(OptManyPeopleActivity.this, "已达到最大人数");
                            } else {
                                contact.setSelected(true);
                                refreshSelectedList(contact, "add");
                            }
                        }
                        // The row is redrawn using the position captured when it was bound.
                        contactAdapter.notifyItemChanged(position);
                    }
                }
            });
        }
    }

    /**
     * Shows selectedList as the horizontal strip, each item with an avatar, a name and a close
     * icon.
     */
    private class SelectedAdapter extends HeaderAndFooterAdapter<ContactEntityAddress> {
         SelectedAdapter(List<ContactEntityAddress> datas) {
            super(datas);
        }

        @Override
        public com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new SelectedViewHolder(LayoutInflater.from(OptManyPeopleActivity.this).inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false));
        }

        @Override
        public void onBindItemViewHolder(com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder holder, final int position, final ContactEntityAddress currentItem, ContactEntityAddress previousItem) {
            if (holder instanceof SelectedViewHolder) {
                SelectedViewHolder selectedHolder = (SelectedViewHolder) holder;
                selectedHolder.nameView.setText(currentItem.getName());
                String worknumber;
                // Anything after "@" is dropped before the avatar lookup, so "u1@x" loads the
                // avatar for "u1".
                if (!currentItem.getUser().contains("@")) {
                    worknumber = currentItem.getUser();
                } else {
                    worknumber = currentItem.getUser().substring(0, currentItem.getUser().indexOf("@"));
                }
                Bitmap avatar = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + worknumber.toLowerCase());
                if (avatar == null) {
                    AvatarLoader.loadAvatar(worknumber, selectedHolder.avatarView, requestOptions, OptManyPeopleActivity.this);
                } else {
                    Glide.with(OptManyPeopleActivity.this).load(avatar).apply(requestOptions).into(selectedHolder.avatarView);
                }

                if (currentItem.getUser().equalsIgnoreCase(CurrentUser.getUserId())) {
                    selectedHolder.closeView.setVisibility(View.GONE);
                } else {
                    // The icon becomes visible only when the loop reaches the last friend without
                    // a match; a match hides it and stops the loop.
                    if (roomId != null && !friendsList.isEmpty()) {
                        for (int i = 0; i < friendsList.size(); i++) {
                            if (currentItem.getUser().equalsIgnoreCase(friendsList.get(i).getEmpNo())) {
                                selectedHolder.closeView.setVisibility(View.GONE);
                                break;
                            } else {
                                if (i == friendsList.size() - 1) {
                                    selectedHolder.closeView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        selectedHolder.closeView.setVisibility(View.VISIBLE);
                    }
                }
                //移除按钮
                selectedHolder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Goes through updateSelection rather than refreshSelectedList alone, so
                        // the contact's flag and its row in the sticky list are updated too.
                        updateSelection(currentItem, "delete");
                    }
                });
            }
        }

        /**
         * Holds the avatar, close icon and name views for one strip item.
         */
        private class SelectedViewHolder extends ViewHolder {
            private TextView nameView;
            private ImageView avatarView, closeView;

            SelectedViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                closeView = (ImageView) itemView.findViewById(R.id.img_close);
                nameView = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
            }
        }
    }
}
