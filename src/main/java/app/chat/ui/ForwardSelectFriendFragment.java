/*
 * Lets the user pick contacts to forward chat records to. It reads contacts from the chat database
 * and reports the choice back to the ForwardChatFragment given at construction. The "isMore"
 * argument sets the mode. With "1", each tap toggles a contact's isMultiMuc mark between "1" and
 * "0" and adds or removes a ChatRecord in selectedRecords. Those records show in a horizontal
 * strip, and the confirm button carries their count. In any other mode a tap forwards to that
 * contact at once and closes the screen. The marks and selectedRecords are kept in step by
 * loadContacts on start, by the click listener, by updateSelection and by onSupportVisible when
 * this screen returns from search.
 */
package app.chat.ui;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.ShareIportalBean;

import androidx.recyclerview.widget.DividerItemDecoration;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import emoji.callback.ItemClickListener;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.chat.service.ChatServices;
import app.image.cache.ImageMemoryCache;
import app.util.file.FileUtils2;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.chat.adapter2.ContactModeAdapter;
import app.contact.decoration.DividerDecoration;
import app.ui.dialog.ForwardTipsDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ValidFragment")
public class ForwardSelectFriendFragment extends HorizontalAnimFragment implements View.OnClickListener {

    /**
     * Always this fragment, handed to the search screen so that screen can reach this instance.
     */
    private ForwardSelectFriendFragment host;
    private Context context;
    private LinearLayout searchLayout;
    private IndexStickyView indexView;

    private MsgRecyclerView checkedRecycler;
    private SelectedFriendAdapter checkedAdapter;
    /**
     * Replaced wholesale by the database query in loadContacts, and also passed to the contact
     * adapter.
     */
    private List<ContactEntityAddress> contacts = new ArrayList<>();
    private ContactModeAdapter contactAdapter;

    private Button backButton;
    private TextView titleView;
    private List<GroupBean> groups;

    /**
     * Receives the result: forwardToContact for a single pick, showForwardDialog when a multi-pick
     * is confirmed.
     */
    private ForwardChatFragment callback;
    /**
     * The current multi-select picks. Removals edit this list directly and then notify
     * checkedAdapter at the same index, so positions in the list and in the strip are treated as
     * the same.
     */
    private List<ChatRecord> selectedRecords = new ArrayList<>();
    private TextView confirmView;

    private String mode;
    /**
     * Center-crops each avatar and rounds its corners with a radius of 20, for both avatar loading
     * paths in the strip.
     */
    private RequestOptions imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    private ShareIportalBean shareBean;
    /**
     * Set by the first onSupportVisible call, so only later showings re-sync the marks.
     */
    private boolean loaded = false;

    @SuppressLint("ValidFragment")
    public ForwardSelectFriendFragment(ForwardChatFragment callback) {
        this.callback = callback;
    }

    @Override
    public Object setLayout() {
        return R.layout.forward_select_friend_frg;
    }

    @Override
    public void onBindView(Bundle bundle, View parent) {

        // Both arguments must be read before loadContacts runs, because it marks contacts from
        // selectedRecords and branches on mode. In mode "1", selectedRecords must be non-null,
        // since its size is read without a check.
        selectedRecords = (List<ChatRecord>) getArguments().getSerializable("SelectList");
        mode = getArguments().getString("isMore");

        String JsonData = AppPrefs.getGroupData();
        if (!TextUtils.isEmpty(JsonData)) {
            // Group data from preferences is used only by translateGroupName. Null entries are
            // stripped so lookups there can call getName on each element.
            groups = JSON.parseArray(JsonData, GroupBean.class);
            groups.removeAll(Collections.singleton(null));
        }

        host = this;
        context = getContext();

        searchLayout = (LinearLayout) findView(R.id.ly_search);
        searchLayout.setOnClickListener(this);
        confirmView = (TextView) findView(R.id.tv_ok);
        confirmView.setOnClickListener(this);
        checkedRecycler = (MsgRecyclerView) findView(R.id.recycler_checked);
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findView(R.id.title);
        titleView.setText(getResources().getString(R.string.forward_select_friend_s));
        indexView = (IndexStickyView) findView(R.id.select_index_sticky_view);

        ProgressDialog dialog = new ProgressDialog(context);

        // Runs after every view lookup above, because it writes to confirmView, checkedRecycler
        // and indexView.
        loadContacts();

        if (shareBean != null) {
            DebugLog.logErrorDefault("smack========authorizeLogin==55555555555555==" + shareBean.getType());
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Re-sync the contact check marks with the selected list when shown again
        if (loaded && TextUtils.equals(mode, "1")) {
            for (int i = 0; i < contactAdapter.getItems().size(); i++) {
                // Rows without data are skipped; adapter items can carry null data.
                if (contactAdapter.getItems().get(i).getData() != null) {
                    contactAdapter.getItems().get(i).getData().setIsMultiMuc("0");
                    for (int j = 0; j < selectedRecords.size(); j++) {
                        // Matching compares the part of the id before "@", ignoring case, so a bare
                        // lowercase username such as "zhang" matches a full contact id such as "zhang@server".
                        if (isSameUser(contactAdapter.getItems().get(i).getData().getUser(),
                                selectedRecords.get(j).getFriendUsername())) {
                            contactAdapter.getItems().get(i).getData().setIsMultiMuc("1");
                        }
                    }
                }
            }
            checkedAdapter.notifyDataSetChanged();
            contactAdapter.notifyDataSetChanged();
        } else {
            loaded = true;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ly_search:
                ForwardSearchFragment2 forwardSearchFragment = new ForwardSearchFragment2(host);
                Bundle bundle = new Bundle();
                // The search screen receives the current selection and mode, and onSupportVisible re-applies
                // the marks when this screen is shown again.
                bundle.putSerializable("SelectList", (Serializable) selectedRecords);
                bundle.putString("isMore", mode);
                forwardSearchFragment.setArguments(bundle);
                start(forwardSearchFragment);
                break;

            case R.id.tv_ok:
                // In mode "1" the multi-pick is confirmed with no single target, then this screen
                // closes. In other modes confirmView was made unclickable in loadContacts, so this
                // only closes the screen.
                if (TextUtils.equals(mode, "1")) {
                    callback.showForwardDialog(null);
                    pop();
                } else {
                    pop();
                }
                break;

            case R.id.btn_back:
                pop();
                break;

            // Handled, but has no action on this screen.
            case R.id.ll_create_multi_chat:
                break;
        }
    }

    private void loadContacts() {
        // The mark on each loaded entity is reset only where a match sets it to "1"; entities that
        // do not match keep whatever mark they had when loaded.
        contacts = ChatServices.getInstance().getChatDatabase().queryAll(ContactEntityAddress.class);
        // Contacts matching a selected username start out marked "1" so the list opens
        // with the existing selection checked.
        if (contacts != null && contacts.size() > 0 && (selectedRecords != null && selectedRecords.size() > 0)) {
            for (int i = 0; i < contacts.size(); i++) {
                for (int j = 0; j < selectedRecords.size(); j++) {
                    if (isSameUser(contacts.get(i).getUser(), selectedRecords.get(j).getFriendUsername())) {
                        contacts.get(i).setIsMultiMuc("1");
                    }
                }
            }
        }
        setupContactList(contacts);
        if (TextUtils.equals(mode, "1")) {
            checkedRecycler.setVisibility(View.VISIBLE);
            // The confirm button shows the count when there are picks, for example "(3)" after
            // three, and is dimmed to half alpha and unclickable when there are none.
            if (selectedRecords.size() > 0) {

                confirmView.setClickable(true);
                confirmView.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedRecords.size() + ")");
                confirmView.setAlpha(1);
            } else {
                confirmView.setText(getResources().getString(R.string.group_setting_03));
                confirmView.setAlpha(0.5f);
                confirmView.setClickable(false);
            }
        } else {
            confirmView.setText(getResources().getString(R.string.group_setting_03));
            confirmView.setAlpha(0.5f);
            confirmView.setClickable(false);

            checkedRecycler.setVisibility(View.GONE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkedRecycler.setLayoutManager(linearLayoutManager);
        // A horizontal divider drawn with the transparent 5dp drawable spaces the avatars in the
        // strip without a visible line.
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);
        dividerDecoration.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
        checkedRecycler.addItemDecoration(dividerDecoration);
        // Built last, after the layout manager and decoration, over the same selectedRecords list
        // that the click handlers change.
        checkedAdapter = new SelectedFriendAdapter(context, selectedRecords);
        checkedRecycler.setAdapter(checkedAdapter);
    }

    /**
     * Forwards straight to one contact with an empty extra argument and closes the screen. It does
     * the same as a tap outside mode "1".
     */
    public void onContactSelected(ContactEntityAddress contactEntity) {
        callback.forwardToContact(false, contactEntity, "");
        pop();
    }

    private void setupContactList(List<ContactEntityAddress> contacts) {
        // The mode is passed on so the adapter can draw rows for single or multi pick.
        contactAdapter = new ContactModeAdapter(context, contacts, mode);
        indexView.setAdapter(contactAdapter);
        indexView.addItemDecoration(new DividerDecoration(context));

        contactAdapter.setOnItemClickListener(itemClickListener);
    }

    ItemClickListener<ContactEntityAddress> itemClickListener = new ItemClickListener<ContactEntityAddress>() {
        @Override
        public void onItemClick(View view, int position, ContactEntityAddress data) {

            // Requested before the mark changes. RecyclerView rebinds on its next layout pass, so
            // the new mark is what gets drawn.
            contactAdapter.notifyItemChanged(position);
            if (TextUtils.equals(mode, "1")) {
                if (data.getIsMultiMuc().equals("0")) {

                    // Caps the selection at 9. The tenth tap shows a tip dialog and leaves the
                    // contact unmarked.
                    if (selectedRecords.size() == 9) {
                        ForwardTipsDialog forward = new ForwardTipsDialog(context, "最多只能选择9个聊天");
                        forward.show();
                    } else {
                        data.setIsMultiMuc("1");
                        ChatRecord record = new ChatRecord();
                        // The record username is the part before "@", lowercased. For example
                        // "Li@srv" becomes "li", while an id with no "@" is kept as it is, case
                        // included. isSameUser can later match it back to the contact.
                        record.setFriendUsername(data.getUser().contains("@") ? data.getUser().substring(0, data.getUser().indexOf("@")).toLowerCase() : data.getUser());
                        record.setMulti(false);
                        record.setFriendNickname(data.getName());
                        checkedAdapter.addItem(record);

                        // Scrolls the strip so the newest pick, now last, is in view.
                        checkedRecycler.scrollToPosition(selectedRecords.size() - 1);
                    }
                } else if (data.getIsMultiMuc().equals("1")) {
                    data.setIsMultiMuc("0");
                    // Every record matching this contact is removed from both the list and the
                    // strip.
                    for (int i = 0; i < selectedRecords.size(); i++) {
                        if (isSameUser(data.getUser(), selectedRecords.get(i).getFriendUsername())) {
                            selectedRecords.remove(i);
                            checkedAdapter.notifyItemRemoved(i);
                        }
                    }
                }

                // Unlike updateCheckedList, an empty selection here dims the confirm button but
                // leaves the strip visible.
                if (selectedRecords.size() > 0) {
                    checkedRecycler.setVisibility(View.VISIBLE);
                    confirmView.setClickable(true);
                    confirmView.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedRecords.size() + ")");
                    confirmView.setAlpha(1);
                } else {
                    confirmView.setText(getResources().getString(R.string.group_setting_03));
                    confirmView.setAlpha(0.5f);
                    confirmView.setClickable(false);
                }
            } else {
                callback.forwardToContact(false, data, "");
                pop();
            }
        }
    };

    /**
     * Adapter for the horizontal strip of picks. Each item has an avatar, a name and a close
     * button that deselects it.
     */
    public class SelectedFriendAdapter extends HeaderFooterAdapter<ChatRecord> {

        private Context context;

        public SelectedFriendAdapter(Context context, List<ChatRecord> data) {
            super(data);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false);
            return new SelectedViewHolder(view);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, ChatRecord data, ChatRecord payloads) {
            if (holder instanceof SelectedViewHolder) {
                SelectedViewHolder viewHolder = (SelectedViewHolder) holder;

                // A record with an empty username or the multi flag is drawn as a group: its name
                // goes through translateGroupName and its avatar is decoded from the avatar
                // directory by that name.
                if (TextUtils.isEmpty(data.getFriendUsername()) || data.isMulti()) {

                    viewHolder.nicknameView.setText(translateGroupName(data.getFriendUsername()));

                    Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarPath() + "/" + data.getFriendUsername());
                    // Glide is called only when a file was decoded, so a missing avatar file
                    // leaves the image view unchanged.
                    if (bitmap != null)
                        com.bumptech.glide.Glide.with(ForwardSelectFriendFragment.this.getActivity())
                                .load(bitmap)
                                .apply(imageOptions)
                                .into(viewHolder.avatarView);
                } else {
                    viewHolder.nicknameView.setText(data.getFriendNickname());

                    // Person records load their avatar from a lowercased path under the avatar
                    // directory, through the shared memory cache.
                    ImageMemoryCache.getInstance(context.getApplicationContext())
                            .displayWithLowercasePath(
                                    FileUtils2.getAvatarPath() + "/" + data.getFriendUsername().toLowerCase(),
                                    viewHolder.avatarView,
                                    imageOptions,
                                    data.getFriendUsername());
                }
                //点击删除
                viewHolder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button removes this record through the same path as an
                        // external delete, so the contact's mark is cleared too.
                        updateSelection(data, "delete");
                    }
                });
            }
        }

        /**
         * Holds the avatar, close button and nickname views for one strip item.
         */
        public class SelectedViewHolder extends FixedViewHolder {

            public ImageView avatarView;

            public TextView nicknameView;

            public ImageView closeView;

            public SelectedViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                closeView = (ImageView) itemView.findViewById(R.id.img_close);
                nicknameView = (TextView) itemView.findViewById(R.id.chat_friend_nickname);

            }
        }
    }

    /**
     * 修改已选列表
     */
    public void updateSelection(ChatRecord data, String type) {
        // Only the first contact matching the username is updated and refreshed. "add"
        // leaves the mark as it is; only "delete" clears it.
        for (int i = 0; i < contactAdapter.getItems().size(); i++) {
            // Rows with null data are skipped, as in onSupportVisible.
            if (contactAdapter.getItems().get(i).getData() != null
                    && isSameUser(contactAdapter.getItems().get(i).getData().getUser(), data.getFriendUsername())) {
                if (TextUtils.equals(type, "add")) {

                } else if (TextUtils.equals(type, "delete")) {
                    contactAdapter.getItems().get(i).getData().setIsMultiMuc("0");
                }
                contactAdapter.notifyItemChanged(i);
                break;
            }
        }
        // Runs whether or not a contact matched, so the strip is updated even for a record with no
        // contact in the list.
        updateCheckedList(data, type);
    }


    /**
     * "add" appends the record and scrolls to it. "delete" removes records whose username is
     * exactly equal, case included, unlike the case-blind isSameUser. Any other type changes no
     * list and only refreshes the confirm button and strip.
     */
    private void updateCheckedList(ChatRecord data, String type) {
        if (TextUtils.equals(type, "add")) {
            checkedAdapter.addItem(data);
            checkedRecycler.scrollToPosition(selectedRecords.size() - 1);
        } else if (TextUtils.equals(type, "delete")) {
            for (int i = 0; i < selectedRecords.size(); i++) {
                if (TextUtils.equals(selectedRecords.get(i).getFriendUsername(), data.getFriendUsername())) {
                    selectedRecords.remove(i);
                    checkedAdapter.notifyItemRemoved(i);
                }
            }
        }
        if (selectedRecords != null && selectedRecords.size() > 0) {
            checkedRecycler.setVisibility(View.VISIBLE);
            confirmView.setClickable(true);
            confirmView.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedRecords.size() + ")");
            confirmView.setAlpha(1);
        } else {
            confirmView.setClickable(false);
            confirmView.setText(getResources().getString(R.string.group_setting_03));
            confirmView.setAlpha(0.5f);

            // Hides the strip when the last pick is removed.
            checkedRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * True when username equals the whole id or the part before "@", ignoring case. For example
     * "Zhang@host" matches both "zhang" and "zhang@host". A null username never matches, and user
     * is expected to be non-null.
     */
    private boolean isSameUser(String user, String username) {
        if (username == null) {
            return false;
        }
        String name = user.contains("@") ? user.substring(0, user.indexOf("@")) : user;
        return user.equalsIgnoreCase(username) || name.equalsIgnoreCase(username);
    }

    /**
     * 翻译群组名称
     */
    private String translateGroupName(String contactName) {

        // Returns a localized name for the first group whose name equals contactName. If no group
        // matches, the check on the last index returns contactName, and an empty or null group
        // list returns it too.
        if (groups != null && groups.size() > 0) {
            for (int j = 0; j < groups.size(); j++) {
                if (groups.get(j).getName().equals(contactName)) {
                    // The language preference picks the field: "English" gives the natural name,
                    // "TraditionalChinese" the traditional name, and "SimplifiedChinese" the
                    // Chinese name. Any other value falls through to the group's raw name.
                    if (AppPrefs.getLanguageType().equals("English")) {
                        return groups.get(j).getNaturalname();
                    } else if (AppPrefs.getLanguageType().equals("TraditionalChinese")) {
                        return groups.get(j).getTraditionalName();
                    } else if (AppPrefs.getLanguageType().equals("SimplifiedChinese")) {
                        return groups.get(j).getChineseName();
                    } else if (AppPrefs.getLanguageType().equals("FollowSystem")) {
                        // Language and country are joined, so a Taiwan Chinese locale gives "zhTW"
                        // and the traditional name. Locales other than zhCN, zhTW and enUS fall
                        // back to the Chinese name.
                        String languageType = getActivity().getResources().getConfiguration().locale.getLanguage() + getActivity().getResources().getConfiguration().locale.getCountry();
                        if (TextUtils.equals(languageType, "zhCN")) {
                            return groups.get(j).getChineseName();
                        } else if (TextUtils.equals(languageType, "zhTW")) {
                            return groups.get(j).getTraditionalName();
                        } else if (TextUtils.equals(languageType, "enUS")) {
                            return groups.get(j).getNaturalname();
                        }
                        return groups.get(j).getChineseName();
                    }
                    return groups.get(j).getName();
                } else if (j == groups.size() - 1) {
                    return contactName;
                }
            }
        } else {
            return contactName;
        }
        return contactName;
    }

}
