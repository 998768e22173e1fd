/*
 * A screen for picking which contacts a forwarded item goes to, in either a single-pick or a
 * multi-pick mode chosen by the "isMore" argument. Contacts are read from the message database
 * into an indexed sticky list, and a horizontal strip shows the records picked so far. In single
 * mode a tap hands the contact to the owning ForwardImageFragment and closes the screen. In multi
 * mode taps toggle each contact's "isMultiMuc" flag between "0" and "1" and keep selectedRecords,
 * the strip and the OK button's count in step. OK then asks the owning fragment to send to the
 * selection. A search screen can be opened with the same selection and mode.
 */
package com.zentaria.dallas_mo.message;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.indexstickyview.entity.IndexItem;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.ItemClickListener;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.adapter.CheckableForwardFriendsAdapter;
import com.zentaria.dallas_mo.message.addressbook.IndexStickyViewDecoration;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.ShareIportalBean;
import app.ui.dialog.ForwardTipsDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ForwardSelectFriendFrgment extends DallasFragment implements View.OnClickListener {
    /**
     * Assigned this fragment in onBindView.
     */
    private ForwardSelectFriendFrgment ownerFragment;
    private Context context;
    private IndexStickyView stickyView;
    private ProgressDialog progressDialog;

    private LinearLayout searchLayout;
    private TextView okView;
    private Button btnBack;
    private TextView titleView;
    private CheckableForwardFriendsAdapter friendsAdapter;
    private CheckedRecordAdapter checkedAdapter;
    private String searchKeyword = "";
    private String searchText = "";
    private List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
    /**
     * The current selection, which is replaced by the "SelectList" argument in onBindView. It is
     * also the data list handed to checkedAdapter, and every OK-button count is read from its
     * size.
     */
    private List<ChatRecord> selectedRecords = new ArrayList<>();
    /**
     * 头像配置
     */
    RequestOptions imageOptions = new RequestOptions()
            .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
    /**
     * Each contact's isMultiMuc value marks it as checked ("1") or unchecked ("0") in the list.
     */
    private List<ContactEntityAddress> contacts = new ArrayList<ContactEntityAddress>();
    private ShareIportalBean shareBean;
    private ForwardImageFragment imageFragment;
    /**
     * Only the value "1" turns on multi-pick. Any other value, null included, takes the
     * single-pick paths.
     */
    private String selectMode;
    /**
     * False until the first onSupportVisible call, so only later returns to this screen rebuild
     * the check marks.
     */
    private boolean hasResumed = false;
    private MsgRecyclerView checkedRecycler;
    /**
     * Stays null when no group JSON is stored, and then localizeGroupName returns names unchanged.
     */
    private List<GroupBean> groupBeans;

    /**
     * The target fragment is needed both to send to a single contact and to send to the whole
     * selection.
     */
    @SuppressLint("ValidFragment")
    public ForwardSelectFriendFrgment(ForwardImageFragment imageFragment) {
        this.imageFragment = imageFragment;
    }

    @Override
    public Object getLayoutId() {
        return R.layout.forward_select_friend_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        // getArguments() must be non-null here, so the caller has to set the "SelectList" and
        // "isMore" arguments before the fragment binds.
        selectedRecords = (List<ChatRecord>) getArguments().getSerializable("SelectList");
        selectMode = getArguments().getString("isMore");

        // Parsed only when the stored JSON is non-empty. The group list is used later to translate
        // group names in the selection strip.
        String str = CurrentUser.getGroupsJson();
        if (!TextUtils.isEmpty(str)) {
            groupBeans = JSONObject.parseArray(str, GroupBean.class);
        }
        ownerFragment = this;
        context = getContext();
        searchLayout = (LinearLayout) findView(R.id.ly_search);
        searchLayout.setOnClickListener(this);
        okView = (TextView) findView(R.id.tv_ok);
        okView.setOnClickListener(this);
        checkedRecycler = (MsgRecyclerView) findView(R.id.recycler_checked);
        btnBack = (Button) findView(R.id.btn_back);
        btnBack.setOnClickListener(this);
        titleView = (TextView) findView(R.id.title);
        titleView.setText(getResources().getString(R.string.forward_select_friend_s));
        stickyView = (IndexStickyView) findView(R.id.select_index_sticky_view);
        progressDialog = new ProgressDialog(getContext());

        // Runs after every view lookup because it fills the adapters and sets up the OK button on
        // views found above.
        loadContacts();

        if (shareBean != null) {
            LogUtil.debug("smack========authorizeLogin==55555555555555==" + shareBean.getType());
        }
    }

    private void loadContacts() {
        contacts = MessageDatabase.getInstance().getSession().queryAll(ContactEntityAddress.class);
        // Marks already-selected contacts as checked before the adapter is built, so the first
        // render shows them ticked. The nested loops compare each contact with each record, so the
        // cost is contacts times records.
        if (contacts != null && contacts.size() > 0 && selectedRecords != null && selectedRecords.size() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
                for (int j = 0; j < selectedRecords.size(); j++) {
                    // A record holds only the bare lowercase username while the contact's user
                    // holds the full id, so the id is reduced the same way before comparing.
                    if (TextUtils.equals(recordName(contacts.get(i)), selectedRecords.get(j).getFriendUsername())) {
                        contacts.get(i).setIsMultiMuc("1");
                    }
                }
            }
        }

        setupContactList(contacts);

        // The OK button's enabled look is kept in sync in three places: here, in the click
        // listener and in applyRecordChange. With 3 records the label reads the group_setting_03
        // text plus "(3)" at full opacity and is clickable. With none it shows the bare text at
        // half opacity and is not clickable.
        if (TextUtils.equals(selectMode, "1")) {
            checkedRecycler.setVisibility(View.VISIBLE);
            if (selectedRecords.size() > 0) {
                okView.setClickable(true);
                okView.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedRecords.size() + ")");
                okView.setAlpha(1.0f);
            } else {
                okView.setText(getResources().getString(R.string.group_setting_03));
                okView.setAlpha(0.5f);
                okView.setClickable(false);
            }
        } else {
            okView.setText(getResources().getString(R.string.group_setting_03));
            okView.setAlpha(0.5f);
            okView.setClickable(false);
            // In single mode the strip is hidden and OK stays disabled, because a tap already
            // sends.
            checkedRecycler.setVisibility(View.GONE);
        }
        // The picked records scroll sideways, with a transparent drawable used as the divider
        // between items.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkedRecycler.setLayoutManager(linearLayoutManager);
        DividerItemDecoration ItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);
        ItemDecoration.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
        checkedRecycler.addItemDecoration(ItemDecoration);
        checkedAdapter = new CheckedRecordAdapter(context, selectedRecords);
        checkedRecycler.setAdapter(checkedAdapter);
    }

    /**
     * Reduces a contact's user id to the form stored in records. "Bob@server" becomes "bob", while
     * "Bob" with no "@" is returned unchanged and not lowercased.
     */
    private String recordName(ContactEntityAddress contact) {
        String user = contact.getUser();
        return user.contains("@") ? user.substring(0, user.indexOf("@")).toLowerCase() : user;
    }

    /**
     * Each call builds a new adapter and adds another index decoration to the sticky view, so it
     * is meant to run once per load.
     */
    private void setupContactList(List<ContactEntityAddress> contacts) {
        friendsAdapter = new CheckableForwardFriendsAdapter(context, contacts, selectMode);
        stickyView.setAdapter(friendsAdapter);
        stickyView.addIndexDecoration(new IndexStickyViewDecoration(context));
        friendsAdapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * One listener serves both modes. In multi mode a tap toggles the contact and edits the
     * selection, and in single mode it sends at once.
     */
    ItemClickListener<ContactEntityAddress> itemClickListener = new ItemClickListener<ContactEntityAddress>() {
        @Override
        public void onItemClick(View view, int position, ContactEntityAddress contact) {
            friendsAdapter.notifyItemChanged(position);
            if (TextUtils.equals(selectMode, "1")) {
                if (contact.getIsMultiMuc().equals("0")) {
                    // The cap is checked before adding, so a tenth tap shows a tip dialog and
                    // leaves the contact unchecked.
                    if (selectedRecords.size() == 9) {
                        new ForwardTipsDialog(context, "最多只能选择9个聊天").show();
                    } else {
                        contact.setIsMultiMuc("1");
                        ChatRecord record = new ChatRecord();
                        // Builds the username with the same reduction as recordName, so later
                        // removal and matching compare equal strings.
                        record.setFriendUsername(contact.getUser().contains("@") ? contact.getUser().substring(0, contact.getUser().indexOf("@")).toLowerCase() : contact.getUser());
                        record.setMulti(false);
                        record.setFriendNickname(contact.getName());
                        checkedAdapter.addItem(record);
                        checkedRecycler.setVisibility(View.VISIBLE);
                        // Scrolls the strip to its last item so the record just added is visible.
                        checkedRecycler.scrollToPosition(selectedRecords.size() - 1);
                    }
                } else if (contact.getIsMultiMuc().equals("1")) {
                    contact.setIsMultiMuc("0");
                    for (int i = 0; i < selectedRecords.size(); i++) {
                        if (TextUtils.equals(recordName(contact), selectedRecords.get(i).getFriendUsername())) {
                            selectedRecords.remove(i);
                            checkedAdapter.notifyItemRemoved(i);
                        }
                    }
                }
                // Recomputed after either branch, so the label always shows the size after this
                // tap.
                if (selectedRecords.size() > 0) {
                    okView.setClickable(true);
                    okView.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedRecords.size() + ")");
                    okView.setAlpha(1.0f);
                } else {
                    okView.setText(getResources().getString(R.string.group_setting_03));
                    okView.setAlpha(0.5f);
                    okView.setClickable(false);
                }
            } else {
                // Single mode sends with false and an empty string, then leaves, the same as
                // onContactSelected.
                imageFragment.sendToContact(false, contact, "");
                pop();
            }
        }
    };

    /**
     * Binds the picked records in the horizontal strip. Its close button feeds back into
     * updateSelection, so removing from the strip also unchecks the contact.
     */
    private class CheckedRecordAdapter extends HeaderAndFooterAdapter<ChatRecord> {
        private Context context;

        public CheckedRecordAdapter(Context context, List<ChatRecord> datas) {
            super(datas);
            this.context = context;
        }

        @Override
        public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false);
            return new CheckedViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(ViewHolder holder, int position, ChatRecord data, ChatRecord prevData) {
            if (holder instanceof CheckedViewHolder) {
                // Clearing the pending Glide load and the drawable first stops a recycled holder
                // from showing the previous record's avatar when no file exists for this one.
                Glide.with(getActivity()).clear(((CheckedViewHolder) holder).avatarView);
                ((CheckedViewHolder) holder).avatarView.setImageDrawable(null);
                if (!TextUtils.isEmpty(data.getFriendUsername()) && !data.isMulti()) {
                    ((CheckedViewHolder) holder).nicknameView.setText(data.getFriendNickname());
                    // Single contacts look up the avatar file by lowercased username, while groups
                    // use the username as it is. The decode acts only as an existence check before
                    // AvatarLoader is called.
                    Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + data.getFriendUsername().toLowerCase());
                    if (bitmap != null) {
                        // The avatar is only loaded when a decodable file exists under the avatar
                        // directory for this username. Otherwise the view is left empty.
                        AvatarLoader.loadAvatar(data.getFriendUsername(), ((CheckedViewHolder) holder).avatarView, imageOptions, getActivity());
                    }
                } else {
                    ((CheckedViewHolder) holder).nicknameView.setText(localizeGroupName(data.getFriendUsername()));
                    // For group records the decoded bitmap itself is handed to Glide with the same
                    // crop-and-round options.
                    Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + data.getFriendUsername());
                    if (bitmap != null) {
                        Glide.with(getActivity())
                                .load(bitmap)
                                .apply(imageOptions)
                                .into(((CheckedViewHolder) holder).avatarView);
                    }
                }
                ((CheckedViewHolder) holder).closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the record bound to this row, so the right entry is removed even
                        // after other rows shift.
                        updateSelection(data, "delete");
                    }
                });
            }
        }

        private class CheckedViewHolder extends ViewHolder {
            private ImageView avatarView;
            private ImageView closeView;
            private TextView nicknameView;

            public CheckedViewHolder(View itemView) {
                super(itemView);
                this.avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                this.closeView = itemView.findViewById(R.id.img_close);
                this.nicknameView = itemView.findViewById(R.id.chat_friend_nickname);
            }
        }
    }

    /**
     * Updates the contact list first and then the selection strip and OK button through
     * applyRecordChange.
     */
    public void updateSelection(ChatRecord chatRecord, String type) {
        for (int j = 0; j < friendsAdapter.getItems().size(); j++) {
            if (((IndexItem) friendsAdapter.getItems().get(j)).getData() != null) {
                // Matches the first contact whose full user id contains the record's username as a
                // substring, then stops at the break.
                if (((ContactEntityAddress) ((IndexItem) friendsAdapter.getItems().get(j)).getData()).getUser().contains(chatRecord.getFriendUsername())) {
                    // An "add" leaves the contact's flag as it is and only refreshes its row.
                    if (TextUtils.equals(type, "add")) {

                    } else if (TextUtils.equals(type, "delete")) {
                        ((ContactEntityAddress) ((IndexItem) friendsAdapter.getItems().get(j)).getData()).setIsMultiMuc("0");
                    }
                    friendsAdapter.notifyItemChanged(j);
                    break;
                }
            }
        }
        // Runs even when no contact matched, so a record without a listed contact can still be
        // removed from the strip.
        applyRecordChange(chatRecord, type);
    }

    private void applyRecordChange(ChatRecord chatRecord, String type) {
        if (TextUtils.equals(type, "add")) {
            checkedAdapter.addItem(chatRecord);
            // Scrolls to the last index of selectedRecords so the new item is in view.
            checkedRecycler.scrollToPosition(selectedRecords.size() - 1);
        } else if (TextUtils.equals(type, "delete")) {
            for (int i = 0; i < selectedRecords.size(); i++) {
                if (TextUtils.equals(selectedRecords.get(i).getFriendUsername(), chatRecord.getFriendUsername())) {
                    // Removal is by exact username here, as for contacts.
                    selectedRecords.remove(i);
                    checkedAdapter.notifyItemRemoved(i);
                }
            }
        }

        // The strip is hidden when the selection empties, in contrast with loadContacts, which
        // leaves it visible in multi mode.
        if (selectedRecords != null && selectedRecords.size() > 0) {
            checkedRecycler.setVisibility(View.VISIBLE);
            okView.setClickable(true);
            okView.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedRecords.size() + ")");
            okView.setAlpha(1.0f);
        } else {
            okView.setClickable(false);
            okView.setText(getResources().getString(R.string.group_setting_03));
            okView.setAlpha(0.5f);
            checkedRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // A return to this screen, for example from the search screen, re-derives every check mark
        // from selectedRecords, so picks changed elsewhere are shown here.
        if (hasResumed && TextUtils.equals(selectMode, "1")) {
            for (int j = 0; j < friendsAdapter.getItems().size(); j++) {
                if (((IndexItem) friendsAdapter.getItems().get(j)).getData() != null) {
                    ((ContactEntityAddress) ((IndexItem) friendsAdapter.getItems().get(j)).getData()).setIsMultiMuc("0");
                    for (int i = 0; i < selectedRecords.size(); i++) {
                        // Uses the same substring match as updateSelection, not the exact
                        // reduced-name match used in loadContacts.
                        if (((ContactEntityAddress) ((IndexItem) friendsAdapter.getItems().get(j)).getData()).getUser().contains(selectedRecords.get(i).getFriendUsername())) {
                            ((ContactEntityAddress) ((IndexItem) friendsAdapter.getItems().get(j)).getData()).setIsMultiMuc("1");
                        }
                    }
                }
            }
            // Both adapters are fully refreshed because any number of rows and records may have
            // changed.
            checkedAdapter.notifyDataSetChanged();
            friendsAdapter.notifyDataSetChanged();
        } else {
            hasResumed = true;
        }
    }

    /**
     * Translates a group's stored name into the user's chosen language. Example: with
     * "FollowSystem" and a device locale of zh plus TW, the key "zhTW" picks the traditional name.
     * Any locale other than zhCN, zhTW or enUS falls back to the Chinese name. An unknown language
     * setting yields the group's own name, and a name matching no group is returned unchanged.
     */
    private String localizeGroupName(String name) {
        if (groupBeans != null && groupBeans.size() > 0) {
            for (int i = 0; i < groupBeans.size(); i++) {
                // Each branch breaks after the first group whose name matches, so duplicate names
                // resolve to the earliest entry.
                if (groupBeans.get(i).getName().equals(name)) {
                    if (CurrentUser.getLanguage().equals("English")) {
                        name = groupBeans.get(i).getNaturalname();
                        break;
                    } else if (CurrentUser.getLanguage().equals("TraditionalChinese")) {
                        name = groupBeans.get(i).getTraditionalName();
                        break;
                    } else if (CurrentUser.getLanguage().equals("SimplifiedChinese")) {
                        name = groupBeans.get(i).getChineseName();
                        break;
                    } else if (CurrentUser.getLanguage().equals("FollowSystem")) {
                        String country = getActivity().getResources().getConfiguration().locale.getLanguage() + getActivity().getResources().getConfiguration().locale.getCountry();
                        if (TextUtils.equals(country, "zhCN")) {
                            name = groupBeans.get(i).getChineseName();
                        } else if (TextUtils.equals(country, "zhTW")) {
                            name = groupBeans.get(i).getTraditionalName();
                        } else if (TextUtils.equals(country, "enUS")) {
                            name = groupBeans.get(i).getNaturalname();
                        } else {
                            name = groupBeans.get(i).getChineseName();
                        }
                        break;
                    } else {
                        name = groupBeans.get(i).getName();
                        break;
                    }
                } else {
                    if (i == groupBeans.size() - 1) {
                        break;
                    }
                }
            }
        }
        return name;
    }

    /**
     * Sends with the same arguments as a single-mode tap and closes the screen.
     */
    public void onContactSelected(ContactEntityAddress contact) {
        imageFragment.sendToContact(false, contact, "");
        pop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_ok) {
            if (TextUtils.equals(selectMode, "1")) {
                // Passing null with multi mode asks the owner to send to the current selection.
                imageFragment.sendToSelected((ChatRecord) null);
                pop();
            } else {
                pop();
            }
        } else if (id == R.id.ly_search) {
            //跳转搜索我的好友
            ForwardSearchFriendFragment forwardSearchFriendFragment = new ForwardSearchFriendFragment(this);
            Bundle bundle = new Bundle();
            // The search screen receives the same selection and mode, and this fragment as its
            // owner, so its picks can be applied here.
            bundle.putSerializable("SelectList", (Serializable) selectedRecords);
            bundle.putString("isMore", selectMode);
            forwardSearchFriendFragment.setArguments(bundle);

            // start pushes the search screen on top, and coming back later triggers
            // onSupportVisible, which resyncs the check marks.
            start(forwardSearchFriendFragment);
        }
    }
}
