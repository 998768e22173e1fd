/*
 * Lets the user regroup contacts in a four-column grid: an add-group row first, then a header for
 * each group followed by its contacts, then headers for groups created here that have no members
 * yet. Each move, rename or delete changes the contacts list in place and then calls
 * refreshGroups. That resets the selection, rebuilds the rows through loadData and buildItems on
 * the UI thread, hands the list back to the GroupFragment, and starts a background thread that
 * copies the change into the XMPP roster through syncRosterGroups. The kind of each row comes from
 * its group id and position, and the adapter, span lookup and swipe handler all depend on that
 * rule, so buildItems and addGroup must give header ids that end in "pbrep".
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.SortKeyUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactGroup;
import com.zentaria.dallas_mo.message.bean.ContactsGroupSettingItemItemBean;
import com.zentaria.dallas_mo.message.bean.GroupSettingItemBean;
import com.zentaria.dallas_mo.message.view.AddMemberDialog;
import com.zentaria.dallas_mo.message.view.ConfirmPopupWindow;
import com.zentaria.dallas_mo.message.view.GroupMoveDialog;
import com.zentaria.dallas_mo.message.view.RemoveMemberDialog;
import com.zentaria.dallas_mo.message.view.RenameGroupDialog;
import com.zentaria.dallas_mo.message.view.TipDialog;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;

@SuppressLint("ValidFragment")
public class ContactsGroupSettingFragment extends DallasFragment implements View.OnClickListener {

    /**
     * Shared with the GroupFragment that created this fragment. buildItems sorts and reorders this
     * list in place, moves rewrite its group names, and refreshGroups passes the same list back.
     */
    private List<ContactEntityAddress> contacts;

    private Activity activity;
    private Context context;
    private GroupSettingAdapter adapter;
    /**
     * Index of the last row appended while building. Row 0 is the add-group row and the count is
     * raised before each header or contact is recorded, so it equals that row's adapter position.
     */
    private int itemCount = 0;
    /**
     * Number of contact rows marked selected. Header in/out buttons show only while it is above
     * zero, and refreshGroups resets it to zero.
     */
    private int selectedCount = 0;

    /**
     * Grows by one "a" for each group added here, so locally created groups get distinct ids: "a",
     * then "aa", and so on.
     */
    private String groupIdPrefix = "";
    /**
     * Groups created here that have no contacts yet. buildItems drops any whose name now matches a
     * contact's group and shows the rest as empty headers after the real groups.
     */
    private List<GroupSettingItemBean> groupSettingItems = new ArrayList<>();

    /**
     * Rows in adapter order, replaced wholesale by buildItems. The adapter, the swipe handler and
     * the dialogs all index into it.
     */
    private List<ContactsGroupSettingItemItemBean> items = new ArrayList<>();

    /**
     * Adapter positions of header rows, so a change in selection can refresh just the headers.
     */
    private List<Integer> headerPositions = new ArrayList<>();
    /**
     * Public and static, and reset by each new instance. buildItems adds every group name it
     * meets, and a confirmed delete removes the deleted name.
     */
    public static List<String> groupNames = new ArrayList<>();

    private LinearLayout parentLayout;

    RoundedCorners roundedCorners = new RoundedCorners(50);
    /**
     * Avatars are drawn with corners rounded at radius 50 and resized to 300 by 300 pixels.
     */
    RequestOptions requestOptions = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);

    private GroupFragment groupFragment;

    @SuppressLint("ValidFragment")
    public ContactsGroupSettingFragment(List<ContactEntityAddress> contacts, GroupFragment groupFragment) {
        this.contacts = contacts;
        this.groupFragment = groupFragment;

        // Each instance starts with an empty static name list, so names from an earlier instance
        // don't carry over.
        groupNames = new ArrayList<>();
    }

    @Override
    public Object getLayoutId() {
        return R.layout.contacts_group_setting_fragment;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View converView) {
        activity = getActivity();
        context = getContext();

        SwipeRecyclerView recyclerView = findView(R.id.recycler_view);
        parentLayout = findView(R.id.ly_parent);
        findView(R.id.tv_close).setVisibility(View.INVISIBLE);
        ((TextView) findView(R.id.title)).setText(getResources().getString(R.string.group_setting_01));
        findView(R.id.tv_agree).setOnClickListener(this);

        // Four columns. The adapter's span lookup makes headers and the add-group row fill a whole
        // line.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));

        adapter = new GroupSettingAdapter();

        recyclerView.setLongPressDragEnabled(false);
        // Only plain contact rows (view type 1) get a swipe menu, holding a single item on the
        // right. Headers, the add-group row and type 3 rows get none.
        recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu vhLeft, SwipeMenu vhRight, int position) {
                if (adapter.getItemViewType(position) == 1) {
                    int width = context.getResources().getDimensionPixelSize(R.dimen.dp40);

                    SwipeMenuItem item = new SwipeMenuItem(context);
                    item.setBackground(R.color.blue_item_bg)
                            .setTextColor(Color.WHITE)
                            .setText(context.getResources().getString(R.string.others_16))
                            .setTextSize(14)
                            .setWidth(width)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                    vhRight.addMenuItem(item);
                }
            }
        });
        recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge v, int pos) {
                v.closeMenu();
                // Swipe actions are ignored on header and add-group rows, which getItemViewType
                // also recognises.
                if (!items.get(pos).getGroupId().endsWith("pbrep") && pos != 0) {
                    // getPosition gives the index of the tapped menu item, and the menu built
                    // above has one item, so this is that item.
                    if (v.getPosition() == 0) {
                        new GroupMoveDialog(context, items, pos, new GroupMoveDialog.OnConfirmListener() {
                            @Override
                            public void onSelected(String contentValue, String value) {
                                // Moves only the swiped contact, whatever is currently
                                // multi-selected.
                                moveUserToGroup(pos, contentValue);
                            }
                        }).show();
                    }
                }

            }
        });
        recyclerView.addItemDecoration(new GridDividerItemDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));

        recyclerView.setAdapter(adapter);


        // Loading starts on a worker thread, and loadData posts the row rebuild back to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }).start();
    }


    /**
     * Moves one contact. It records the contact's user and current group id for the roster sync,
     * relabels the first contact with the same user, then refreshes. Unlike moveSelectedToGroup,
     * it does not skip a contact that is already in the target group.
     */
    private void moveUserToGroup(int pos, String groupName) {

        List<UserGroupPair> modifiedUserGroups = new ArrayList<>();
        modifiedUserGroups.add(new UserGroupPair(items.get(pos).getUser(), items.get(pos).getGroupId()));

        for (int i = 0; i < contacts.size(); i++) {
            if (items.get(pos).getUser().equals(contacts.get(i).getUser())) {
                contacts.get(i).setGroupName(groupName);
                break;
            }
        }

        refreshGroups(modifiedUserGroups, groupName);
    }

    /**
     * Moves each selected row whose group id differs from the target. Contact rows use the plain
     * group name as their id, so contacts already in the target are skipped. Every contact with a
     * matching user is relabeled. If no row qualifies, refreshGroups still runs with an empty
     * list, which clears the selection.
     */
    private void moveSelectedToGroup(List<ContactsGroupSettingItemItemBean> items, String groupName) {
        List<UserGroupPair> modifiedUserGroups = new ArrayList<>(); // 记录那些用户，先从所在的组删除，再添加到新的组

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelect() && !groupName.equals(items.get(i).getGroupId())) {
                modifiedUserGroups.add(new UserGroupPair(items.get(i).getUser(), items.get(i).getGroupId()));

                for (int k = 0; k < contacts.size(); k++) {
                    if (contacts.get(k).getUser().equals(items.get(i).getUser())) {
                        contacts.get(k).setGroupName(groupName);
                    }
                }
            }
        }

        refreshGroups(modifiedUserGroups, groupName);
    }

    /**
     * Flips a row's selection and keeps selectedCount in step. Headers are rebound with the
     * "in_out" payload only when the count crosses between zero and one. For example, going from 0
     * to 1 shows the in/out buttons on every header and going from 1 to 0 hides them, while going
     * from 2 to 3 refreshes only the tapped row.
     */
    private void toggleSelect(ContactsGroupSettingItemItemBean item, int pos) {
        boolean needNotifyDataChange = false;

        if (item.isSelect()) {
            --selectedCount;
            item.setSelect(false);
            if (selectedCount == 0) {
                needNotifyDataChange = true;
            }
        } else {
            ++selectedCount;
            item.setSelect(true);
            if (selectedCount == 1) {
                needNotifyDataChange = true;
            }
        }

        if (needNotifyDataChange) {
            for (int i = 0; i < headerPositions.size(); i++) {
                adapter.notifyItemChanged(headerPositions.get(i), "in_out");
            }
        }

        // The "status" payload makes the partial bind update only the check image, not the whole
        // row.
        adapter.notifyItemChanged(pos, "status");
    }

    /**
     * Adds an empty group locally, without touching the roster. A header row with id prefix plus
     * "pbrep" is appended, and the group is kept in groupSettingItems so later rebuilds keep
     * showing it until a contact joins it.
     */
    private void addGroup(String groupName) {
        // Follows buildItems' bookkeeping: the new header's position is the next index, which
        // matches appending it at the end of items.
        itemCount++;
        headerPositions.add(itemCount);

        groupIdPrefix = groupIdPrefix + "a";

        ContactsGroupSettingItemItemBean item = new ContactsGroupSettingItemItemBean();
        item.setNickname(groupName);
        item.setGroupId(groupIdPrefix + "pbrep");
        item.setJid(groupIdPrefix);
        items.add(item);

        GroupSettingItemBean res = new GroupSettingItemBean();
        res.setGroupId(groupIdPrefix);
        res.setChuDeptName(groupName);
        groupSettingItems.add(res);
        adapter.notifyDataSetChanged();
    }


    /**
     * Pairs a contact's user with the group id it had before a move. syncRosterGroups reads only
     * the user.
     */
    static class UserGroupPair {
        private String user;
        private String groupId;

        public UserGroupPair(String user, String groupId) {
            this.user = user;
            this.groupId = groupId;
        }

        public String getUser2() {
            return user;
        }
    }

    /**
     * Renaming is done by moving every contact of the old group into the new name. Deleting a
     * group reuses this with the default group name as the target, and a group with no contacts
     * is only renamed or dropped locally.
     */
    private void renameGroup(String oldGroupName, String newGroupName) {

        List<UserGroupPair> modifiedUserGroups = new ArrayList<>();

        // Collects the old group's contacts as they are relabeled, so the roster sync knows which
        // entries to move.
        for (int i = 0; i < contacts.size(); i++) {
            if (oldGroupName.equals(contacts.get(i).getGroupName())) {
                modifiedUserGroups.add(new UserGroupPair(contacts.get(i).getUser(), contacts.get(i).getGroupName()));

                contacts.get(i).setGroupName(newGroupName);
            }
        }

        // When renameGroup runs on a worker thread, this task is queued ahead of the rebuild that
        // refreshGroups posts through loadData, so the local group list is updated first.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < groupSettingItems.size(); i++) {
                    if (oldGroupName.equals(groupSettingItems.get(i).getChuDeptName())) {
                        // Moving into the default group is how a delete is done, so a matching
                        // local empty group is dropped rather than renamed.
                        if (GroupFragment.DEFAULT_GROUP_NAME.equals(newGroupName)) {
                            groupSettingItems.remove(i);
                        } else {
                            groupSettingItems.get(i).setChuDeptName(newGroupName);
                        }
                        break;
                    }
                }
            }
        });

        refreshGroups(modifiedUserGroups, newGroupName);
    }


    @Override
    public void onClick(View v) {
        // tv_agree is the only view this listener is registered on.
        if (v.getId() == R.id.tv_agree) {
            pop();
        }
    }

    /**
     * Runs on a worker thread and makes blocking Smack calls. Each listed user is first removed
     * from every roster group it is in. It is then added to the group named groupName, and the
     * roster creates that group when none exists.
     */
    private void syncRosterGroups(List<UserGroupPair> modifiedUserGroups, String groupName) {

        final Roster roster = Roster.getInstanceFor(CardManager.getInstance().getConnection());
        List<RosterEntry> users = new ArrayList<>();
        for (int j = 0; j < modifiedUserGroups.size(); j++) {
            // The roster entries are collected first, so the removal and adding steps work on the
            // same set.
            users.add(roster.getEntry(modifiedUserGroups.get(j).getUser2()));
        }

        // 先删除旧的组
        for (int j = 0; j < users.size(); j++) {
            List<RosterGroup> rosterGroups = users.get(j).getGroups();

            for (int k = 0; k < rosterGroups.size(); k++) {
                try {
                    rosterGroups.get(k).removeEntry(users.get(j));
                    // Pauses 200 ms after each removal, so removals take at least users × groups ×
                    // 200 ms. For example, 3 users in one group each add 600 ms before adding
                    // starts.
                    Thread.sleep(200);
                } catch (SmackException.NoResponseException |
                        XMPPException.XMPPErrorException |
                        SmackException.NotConnectedException |
                        InterruptedException e) {
                    // A failed removal is logged and the loop moves on to the next group.
                    e.printStackTrace();
                }
            }
        }

        // 添加到现有的新组
        RosterGroup targetGroup = null;
        for (RosterGroup group : roster.getGroups()) {
            // Needs an exact name match. Setting targetGroup here also tells the step below not to
            // create a group.
            if (group.getName().equals(groupName)) {
                targetGroup = group;
                for (int i = 0; i < users.size(); i++) {
                    try {
                        // A failure to add is swallowed, so one failing entry does not stop the
                        // others.
                        targetGroup.addEntry(users.get(i));
                    } catch (Exception e) {
                    }
                }
            }
        }

        // 添加到新的组
        if (targetGroup == null) {
            // Reached only when no roster group has this name, such as a group made with addGroup
            // that gets its first members now.
            targetGroup = roster.createGroup(groupName);
            for (int i = 0; i < users.size(); i++) {
                try {
                    targetGroup.addEntry(users.get(i));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shared tail of moves, renames and deletes. It clears the selection count, rebuilds the rows,
     * passes the edited list to the GroupFragment, and runs the roster sync on its own thread so
     * the caller doesn't wait for the server calls.
     */
    private void refreshGroups(List<UserGroupPair> modifiedUserGroups, String groupName) {
        // buildItems creates new row objects and marks none of them selected, so the count starts
        // again at zero.
        selectedCount = 0;

        loadData();

        groupFragment.setContacts(contacts);
        groupFragment.forwardContacts(contacts);

        new Thread(new Runnable() {
            @Override
            public void run() {
                syncRosterGroups(modifiedUserGroups, groupName);
            }
        }).start();
    }

    /**
     * May run off the UI thread, so the list is rebuilt and the adapter notified through
     * runOnUiThread.
     */
    private void loadData() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildItems();
                adapter.notifyDataSetChanged();
            }
        });

        // Runs after every load. The guide dialog appears while the language code is 70 and the
        // stored guide state equals the compared value. Tapping the dialog's tip stores "showed",
        // after which this check no longer matches.
        if (70 == LanguageUtil.getLanguage(context) && "".equals(CurrentUser.getGuideState())) {
            showGuideDialog();
        }


    }

    /**
     * Builds the rows in three passes: sort contacts by group, emit a header before each group's
     * first contact, then add headers for the local groups that are still empty. It replaces the
     * list the adapter reads, so it runs on the UI thread.
     */
    private void buildItems() {
        // Shadows the static field of the same name. This local list tracks the groups seen in
        // this pass, while the static one is reached through this.groupNames.
        List<String> groupNames = new ArrayList<>();
        List<ContactGroup> contactGroups = new ArrayList<>();

        items = new ArrayList<>();
        ContactsGroupSettingItemItemBean item;
        item = new ContactsGroupSettingItemItemBean();
        // Row 0 is always the add-group row. Its position gives it view type 2 and a
        // full-width span.
        item.setGroupId("2ff");

        items.add(item);

        // Reset together with headerPositions so that positions are counted from the add-group row
        // at 0.
        itemCount = 0;
        headerPositions.clear();

        // Ordering by the sort key of the group name keeps each group's members next to each
        // other, which the single-pass grouping below relies on.
        Collections.sort(contacts, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareAddresses((ContactEntityAddress) o1, (ContactEntityAddress) o2);
            }

            public int compareAddresses(ContactEntityAddress p1, ContactEntityAddress p2) {
                return SortKeyUtil.getSortKey(p1.getGroupName()).compareTo(SortKeyUtil.getSortKey(p2.getGroupName()));
            }
        });

        // Moves each default-group contact to the front. After remove(i) and add(0, ...), the
        // contact that was at i-1 sits at i and the one at i+1 stays put, so no contact is
        // skipped. The default group's contacts end up first, in the reverse of their sorted
        // order.
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getGroupName().equals(GroupFragment.DEFAULT_GROUP_NAME)) {
                ContactEntityAddress defaultGroup = contacts.get(i);
                contacts.remove(i);
                contacts.add(0, defaultGroup);
            }
        }

        int groupIndex = -1;
        // Example: default-group contacts d1 and d2 plus group "A" with a1 give row 0 as the
        // add-group row, 1 as the default header, 2 and 3 as d1 and d2, 4 as the "A" header and 5
        // as a1, with headerPositions [1, 4].
        for (int i = 0; i < contacts.size(); i++) {

            try {
                if (!this.groupNames.contains(contacts.get(i).getGroupName())) {
                    this.groupNames.add(contacts.get(i).getGroupName());
                }
            } catch (Exception ex) {
            }


            // On a group's first contact, a header is emitted and i is decremented, so the loop
            // comes back to the same contact and adds it as a member in the else branch.
            if (!groupNames.contains(contacts.get(i).getGroupName())) {
                groupNames.add(contacts.get(i).getGroupName());

                ContactGroup contactGroup = new ContactGroup();
                contactGroup.setName(contacts.get(i).getGroupName());
                contactGroup.setContacts(new ArrayList<ContactEntityAddress>());
                contactGroups.add(contactGroup);
                --i;
                ++groupIndex;

                item = new ContactsGroupSettingItemItemBean();
                // Appending "ipbrep" makes the id end with "pbrep", which the adapter treats as a
                // header.
                item.setGroupId(contactGroups.get(groupIndex).getName() + "ipbrep");
                item.setNickname(contactGroups.get(groupIndex).getName());
                if (contactGroups.get(groupIndex).getName().equals(GroupFragment.DEFAULT_GROUP_NAME)) {
                    // This jid marks the default group's header. The adapter checks it to turn off
                    // rename and delete there.
                    item.setJid("996.ICU");
                }else{
                    item.setJid(contactGroups.get(groupIndex).getName());
                }
                items.add(item);

                itemCount++;
                headerPositions.add(itemCount);
            } else {
                // groupIndex points at the group whose header was emitted last, which is this
                // contact's group because members are next to each other.
                contactGroups.get(groupIndex).getContacts().add(contacts.get(i));

                itemCount++;

                item = new ContactsGroupSettingItemItemBean();
                item.setChineseName(contacts.get(i).getChineseName());
                item.setEmpName(contacts.get(i).getChineseName());
                item.setEnName(contacts.get(i).getEnName());
                // Employee number is the user text before the first '@', or the whole user when
                // there is none. It names the cached avatar file.
                item.setEmpNo(!contacts.get(i).getUser().contains("@") ? contacts.get(i).getUser() : contacts.get(i).getUser().substring(0, contacts.get(i).getUser().indexOf("@")));
                // Contact rows use the plain group name as their group id, which
                // moveSelectedToGroup compares with the target name.
                item.setGroupId(contactGroups.get(groupIndex).getName());
                item.setJid(contactGroups.get(groupIndex).getName());
                item.setLabelName("");
                item.setNickname("");
                item.setRoomId("");

                item.setUser(contacts.get(i).getUser());
                item.setGroupId(contactGroups.get(groupIndex).getName());
                item.setJid(contactGroups.get(groupIndex).getName());

                items.add(item);
            }
        }

        // Drops local empty groups whose name now has contacts, since those groups got a header
        // above.
        for (int i = 0; i < groupNames.size(); i++) {
            for (int j = 0; j < groupSettingItems.size(); j++) {
                if (groupNames.get(i).equals(groupSettingItems.get(j).getChuDeptName())) {
                    groupSettingItems.remove(j);
                    break;
                }
            }
        }

        // The remaining local groups come after the contact groups, and their stored id plus
        // "pbrep" keeps them as header rows.
        for (int i = 0; i < groupSettingItems.size(); i++) {
            item = new ContactsGroupSettingItemItemBean();
            item.setNickname(groupSettingItems.get(i).getChuDeptName());
            item.setGroupId(groupSettingItems.get(i).getGroupId() + "pbrep");
            item.setJid(groupSettingItems.get(i).getGroupId());
            items.add(item);

            itemCount++;
            headerPositions.add(itemCount);
        }
    }

    /**
     * Posts to the UI thread because loadData can reach this from a worker thread.
     */
    private void showGuideDialog() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipDialog tipDialog = new TipDialog(context, new TipDialog.OnTipListener() {
                    @Override
                    public void onTip() {
                        CurrentUser.setGuideState("showed");
                    }
                });
                tipDialog.show();
            }
        });
    }

    /**
     * Binding depends on the holder class. Types 1 and 3 share ContactViewHolder, and the fallback
     * layout is also bound as a contact.
     */
    class GroupSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_f_item_group_setting_title, parent, false));
            } else if (viewType == 1 || viewType == 3) {
                return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item_group_setting, parent, false));
            } else if (viewType == 2) {
                return new AddGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_group_setting_title_item_fragment, parent, false));
            }


            return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item_group_empty, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {

                if (holder instanceof ContactViewHolder) {
                    ((ContactViewHolder) holder).selectImage.setImageResource(items.get(position).isSelect() ? R.drawable.circle_check_yes : R.drawable.circle_check_no);
                } else if (holder instanceof HeaderViewHolder) {
                    ((HeaderViewHolder) holder).outView.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
                    ((HeaderViewHolder) holder).inView.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            ContactsGroupSettingItemItemBean item = items.get(position);

            if (holder instanceof AddGroupViewHolder) {
                ((AddGroupViewHolder) holder).addGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddMemberDialog dialog = new AddMemberDialog(context, "0");

                        dialog.setOnAddListener(new AddMemberDialog.OnAddListener() {
                            @Override
                            public void onAdd(String groupName) {
                                addGroup(groupName);
                            }
                        });
                        dialog.show();
                    }
                });
            } else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                headerViewHolder.groupNameView.setText(item.getNickname());

                // The default group's header cannot be renamed or deleted. Its name view is
                // disabled and the icon's listener is cleared, because a recycled holder may still
                // carry one from another header.
                if (TextUtils.equals(item.getJid(),"996.ICU")) {

                    headerViewHolder.groupNameView.setEnabled(false);
                    headerViewHolder.iconView.setBackgroundResource(R.mipmap.group_delete_no);
                    headerViewHolder.iconView.setOnClickListener(null);

                }else{

                    headerViewHolder.iconView.setBackgroundResource(R.mipmap.group_delete_default);

                    headerViewHolder.groupNameView.setEnabled(true);
                    headerViewHolder.groupNameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RenameGroupDialog dialog = new RenameGroupDialog(context, "0", new RenameGroupDialog.OnRenameListener() {
                                @Override
                                public void onRename(String newGroupName) {
                                    // renameGroup posts its UI changes through runOnUiThread, so
                                    // it can run here on a worker thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            renameGroup(item.getNickname(), newGroupName);
                                        }
                                    }).start();
                                }
                            });
                            dialog.show();
                        }
                    });

                    headerViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfirmPopupWindow popupWindow = new ConfirmPopupWindow(activity);

                            popupWindow.setOnConfirmListener(new ConfirmPopupWindow.OnConfirmListener() {
                                @Override
                                public void onConfirm(boolean isConfirm) {
                                    if (isConfirm) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Takes the deleted name out of the shared static
                                                    // list before its contacts move to the default
                                                    // group.
                                                    if (ContactsGroupSettingFragment.this.groupNames.contains(item.getNickname())) {
                                                        ContactsGroupSettingFragment.this.groupNames.remove(item.getNickname());
                                                    }
                                                } catch (Exception ex) {
                                                }

                                                // A delete is a rename into the default group.
                                                // Members move there, and a local empty group is
                                                // dropped.
                                                renameGroup(item.getNickname(), GroupFragment.DEFAULT_GROUP_NAME); // 移到默认组
                                            }
                                        }).start();
                                    }
                                }
                            });

                            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            // Shown at the bottom of the parent layout. The input modes set above
                            // let the soft keyboard resize the window.
                            popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                        }
                    });
                }

                // Full binds set visibility from the current selection, using the same rule as the
                // "in_out" payload bind.
                headerViewHolder.outView.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
                headerViewHolder.inView.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);

                headerViewHolder.inView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "in" moves the selected contacts into this header's group once the
                        // dialog confirms.
                        RemoveMemberDialog dialog = new RemoveMemberDialog(context, item.getNickname());

                        dialog.setOnRemoveListener(new RemoveMemberDialog.OnRemoveListener() {
                            @Override
                            public void onRemove() {
                                moveSelectedToGroup(items, item.getNickname());
                            }
                        });
                        dialog.show();
                    }
                });

                headerViewHolder.outView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "out" lets the user pick a destination, and the dialog's contentValue
                        // becomes the target group name.
                        new GroupMoveDialog(context, items, position, new GroupMoveDialog.OnConfirmListener() {
                            @Override
                            public void onSelected(String contentValue, String value) {
                                moveSelectedToGroup(items, contentValue);
                            }
                        }).show();
                    }
                });
            } else if (holder instanceof ContactViewHolder) {

                ContactViewHolder contactViewHolder = (ContactViewHolder) holder;

                // Tries the cached avatar file first, named by the lowercase employee number in
                // the avatar directory. When it can't be decoded, AvatarLoader loads the image
                // with the same options.
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + item.getEmpNo().toLowerCase());
                if (bitmap == null) {
                    AvatarLoader.load(item.getEmpNo().toLowerCase(), contactViewHolder.photoView, requestOptions, context);
                } else {
                    Glide.with(context).load(bitmap).apply(requestOptions).into(contactViewHolder.photoView);
                }

                contactViewHolder.nameView.setText(item.getEmpName());
                contactViewHolder.enNameView.setText(item.getEnName());

                contactViewHolder.selectImage.setImageResource(item.isSelect() ? R.drawable.circle_check_yes : R.drawable.circle_check_no);

                contactViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time drives the partial refresh of this
                        // row.
                        toggleSelect(item, position);
                    }
                });
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The cast expects the GridLayoutManager set in onBindView, and the null check covers
            // the case where no manager is set yet.
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();

            if (manager != null) {
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Headers and the add-group row span all 4 grid columns, and contacts take
                        // one cell each. This must match the rules in getItemViewType.
                        return items.get(position).getGroupId().endsWith("pbrep") || position == 0 ? 4 : 1;
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // View types come from the group id suffix: "pbrep" is a group header (0), position 0 is
            // the add-group row (2), a jid of "1" gives type 3, and everything else is a contact (1).
            // Types 1 and 3 share the contact layout.
            return items.get(position).getGroupId().endsWith("pbrep") ? 0 : (position == 0 ? 2 : ("1".equals(items.get(position).getJid()) ? 3 : 1));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            ImageView closeImage;
            TextView inView;
            TextView outView;
            TextView groupNameView;
            ImageView upArrow;
            ImageView downArrow;
            RelativeLayout lookMoreLayout;
            ImageView iconView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                this.inView = itemView.findViewById(R.id.tv_in);
                this.outView = itemView.findViewById(R.id.tv_out);
                this.groupNameView = itemView.findViewById(R.id.edt_chuDeptName);
                this.upArrow = itemView.findViewById(R.id.img_up_arrow);
                this.downArrow = itemView.findViewById(R.id.img_down_arrow);
                this.lookMoreLayout = itemView.findViewById(R.id.ll_lookMore);
                this.iconView = itemView.findViewById(R.id.img_icon);
                this.closeImage = itemView.findViewById(R.id.img_edittext_close);
            }
        }

        class ContactViewHolder extends RecyclerView.ViewHolder {
            LinearLayout parentLayout;
            TextView nameView;
            TextView enNameView;
            TextView nickNameView;
            ImageView photoView;
            ImageView selectImage;

            public ContactViewHolder(View itemView) {
                super(itemView);
                this.parentLayout = itemView.findViewById(R.id.ly_parent);
                this.nameView = itemView.findViewById(R.id.tv_name);
                this.photoView = itemView.findViewById(R.id.iv_photo);
                this.nickNameView = itemView.findViewById(R.id.tv_nick_name);
                this.selectImage = itemView.findViewById(R.id.img_select);
                this.enNameView = itemView.findViewById(R.id.tv_en_name);
            }
        }

        class AddGroupViewHolder extends RecyclerView.ViewHolder {
            LinearLayout addGroupLayout;
            TextView titleView;
            ImageView photoView;
            TextView nameView;
            TextView enNameView;

            public AddGroupViewHolder(View itemView) {
                super(itemView);
                this.addGroupLayout = itemView.findViewById(R.id.ly_add_group);
                this.titleView = itemView.findViewById(R.id.tx_chuDeptName);
                this.photoView = itemView.findViewById(R.id.iv_photo);
                this.nameView = itemView.findViewById(R.id.tv_name);
                this.enNameView = itemView.findViewById(R.id.tv_en_name);
            }
        }
    }
}
