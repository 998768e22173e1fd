/*
 * Lets the user manage contact groups in a four-column grid: position 0 is an add-group row, each
 * group has a full-width header row, and its contacts follow as selectable cells.
 * rebuildGroupedList flattens the shared contacts list, plus groups created here that have no
 * contacts yet (deptItems), into contactItems, and records header positions so toggleSelection can
 * refresh the header buttons. Moves, renames and deletes first change group names on the contact
 * objects. They then go through saveGroupChanges or renameRosterGroup, which rebuild the grid on
 * the UI thread, hand the list to the GroupFragment and update the XMPP roster through Smack.
 * Header rows are recognized by a groupId ending in "pbrep"; for groups that have contacts, the
 * group name itself serves as the id.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.HorizontalAnimFragment;
import app.chat.invite.XmppManager;
import app.common2.AppUtils;
import app.common2.PinyinUtils;
import app.util.file.FileUtils2;
import app.image.cache.ImageMemoryCache;
import app.prefs.AppPrefs;
import app.chat.image.DividerDecoration;
import app.contact.model.ContactModel;
import app.ui.dialog.AddGroupDialog;
import app.ui.dialog.ConfirmPopupWindow;
import app.ui.dialog.GroupNameDialog;
import app.ui.dialog.GroupRechistenDialog;
import app.ui.dialog.GroupSelectDialog;
import app.ui.dialog.TipDialog;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.GroupFragment;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.ContactsGroupSettingItemItemBean;
import com.zentaria.dallas_mo.message.bean.GroupSettingItemBean;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.packet.RosterPacket;

@SuppressLint("ValidFragment")
public class GroupSettingFragment2 extends HorizontalAnimFragment implements View.OnClickListener {
    /**
     * Set in onViewCreated; refreshList and showHintDialog post work through
     * activity.runOnUiThread, so neither may run before the view is created.
     */
    public Context context;
    public Activity activity;
    /**
     * Anchor for the delete confirmation popup, which is shown at the bottom of this layout.
     */
    public LinearLayout parentLayout;
    /**
     * Adapter position of the last row appended to contactItems. It is reset to 0, the add-group
     * row, on each rebuild and grows by one for every header and member row, so a header appended
     * next lands at itemCount.
     */
    public int itemCount = 0;
    /**
     * Number of member rows currently marked selected; header move buttons show only while it is
     * above zero. saveGroupChanges and renameRosterGroup reset it to 0, and their rebuild creates
     * fresh, unselected beans.
     */
    public int selectedCount = 0;
    /**
     * Gains one "a" per addGroup call, so each new empty group gets a distinct id for the
     * fragment's lifetime: "a", then "aa", then "aaa".
     */
    public String lastGroupId = "";
    /**
     * Groups created on this screen that have no contacts yet. A rebuild drops an entry once some
     * contact carries its name and appends a header for each entry left.
     */
    public List<GroupSettingItemBean> deptItems = new ArrayList<>();
    /**
     * Flat adapter data, replaced by rebuildGroupedList: the add-group row at 0, then each group's
     * header followed by its members, then the headers of empty groups.
     */
    public List<ContactsGroupSettingItemItemBean> contactItems = new ArrayList<>();
    public GroupSettingAdapter adapter;

    /**
     * Adapter positions of every header row; toggleSelection uses them to refresh the in and out
     * buttons with a payload.
     */
    public List<Integer> headerPositions = new ArrayList<>();
    public RoundedCorners avatarTransform = new RoundedCorners(50);
    /**
     * Glide options: rounded corners with radius 50, and images resized to 300 by 300 pixels
     * before display.
     */
    public RequestOptions avatarOptions = RequestOptions.bitmapTransform(avatarTransform)
            .override(300, 300);
    /**
     * Shared with GroupFragment through setContacts. Moves and renames change group names on these
     * objects in place, and each rebuild re-sorts this same list.
     */
    public List<ContactEntityAddress> contacts;
    /**
     * Static, so it outlives instances. The constructor replaces it with an empty list, each
     * rebuild adds every group name it sees, and a delete removes the deleted name.
     */
    public static List<String> groupNames = new ArrayList<>();
    public GroupFragment groupFragment;

    @SuppressLint("ValidFragment")
    public GroupSettingFragment2(List<ContactEntityAddress> contacts, GroupFragment groupFragment) {
        this.contacts = contacts;
        this.groupFragment = groupFragment;
        groupNames = new ArrayList<>();
    }

    @Override
    public Object setLayout() {
        return R.layout.contacts_group_setting_fragment;
    }
    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        activity = getActivity();
        context = getContext();
        SwipeRecyclerView recyclerView = (SwipeRecyclerView) findView(R.id.recycler_view);
        parentLayout = (LinearLayout) findView(R.id.ly_parent);
        findView(R.id.tv_close).setVisibility(View.INVISIBLE);
        ((TextView) findView(R.id.title)).setText(getResources().getString(R.string.group_setting_01));
        findView(R.id.tv_agree).setOnClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new GroupSettingAdapter();
        recyclerView.setLongPressDragEnabled(false);

        // Only type 1 cells, plain members, get a right-side swipe item, 40dp wide and full
        // height; headers, the add row and type 3 cells get none.
        recyclerView.setSwipeMenuCreator((leftMenu, rightMenu, position) -> {
            int viewType = adapter.getItemViewType(position);
            if (viewType == 1) {   // 1 成员
                int width = context.getResources().getDimensionPixelSize(R.dimen.dp40);

                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackgroundColorResource(R.color.blue_item_bg)
                        .setTextColor(Color.WHITE)
                        .setText(context.getResources().getString(R.string.others_16))
                        .setTextSize(14)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                rightMenu.addMenuItem(deleteItem);

            }
        });

        // The swipe item is the only entry in the right menu, so menuBridge position 0 means it
        // was tapped. Headers and the add row at position 0 are excluded again here before the
        // group picker opens.
        recyclerView.setOnItemMenuClickListener((menuBridge, position) -> {
            menuBridge.closeMenu();
            if (!contactItems.get(position).getGroupId().endsWith("pbrep")
                    && position != 0
                    && menuBridge.getPosition() == 0) {

                GroupSelectDialog dialog = new GroupSelectDialog(
                        context,
                        contactItems,
                        position,
                        (oldGroupId, newGroupId) -> moveItemToGroup(position, oldGroupId)
                );
                dialog.show();
            }
        });

        recyclerView.addItemDecoration(new DividerDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
        recyclerView.setAdapter(adapter);
        // 如果联系人比较多，建议异步
        new Thread(this::refreshList).start();


    }

    /**
     * Moves a single member row. It records the user with the group being left and sets the first
     * contact with the same user to groupId. saveGroupChanges then rebuilds the grid and updates
     * the roster.
     */
    public final void moveItemToGroup(int position, String groupId) {
        List<UserGroupPair> userList = new ArrayList<>();
        userList.add(new UserGroupPair(contactItems.get(position).getUser(), contactItems.get(position).getGroupId()));
        for (int i = 0; i < contacts.size(); i++) {
            if (contactItems.get(position).getUser().equals(contacts.get(i).getUser())) {
                contacts.get(i).setGroupName(groupId);
                break;
            }
        }
        saveGroupChanges(userList, groupId);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_agree) {
            pop();
        }
    }

    /**
     * Rows come from contactItems. View types are 0 for a header, 1 for a member, 2 for the
     * add-group row and 3 for a member whose jid is "1"; headers and the add row span all four
     * columns.
     */
    public class GroupSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @Override
        public int getItemCount() {
            return contactItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            ContactsGroupSettingItemItemBean bean = contactItems.get(position);
            if (bean.getGroupId().endsWith("pbrep")) return 0;   // 分组头
            if (position == 0) return 2;   // 添加
            // Members take their group name as jid, so a member lands here only when its group is
            // named "1"; it still uses the member layout.
            if (TextUtils.equals(bean.getJid(), "1")) return 3;
            return 1;   // 成员
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (gridLayoutManager != null) {
                // A span of 4 fills a whole row of the four-column grid, so each header and the
                // add row start a new line and members fill four to a row.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // 分组头和添加按钮占满一行
                        if (contactItems.get(position).getGroupId().endsWith("pbrep") || position == 0) {
                            return 4;
                        }
                        return 1;
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            ContactsGroupSettingItemItemBean bean = contactItems.get(position);
            if (holder instanceof GroupTitleViewHolder) {
                GroupTitleViewHolder groupTitleViewHolder = (GroupTitleViewHolder) holder;
                groupTitleViewHolder.titleText.setText(bean.getNickname());
                // 默认分组不能改名或删除
                if (TextUtils.equals(bean.getJid(), "996.ICU")) {
                    // The default group is recognized by the jid that rebuild gives it. Its icon
                    // handler is cleared because a recycled holder may still carry one from a
                    // deletable group.
                    groupTitleViewHolder.titleText.setEnabled(false);
                    groupTitleViewHolder.iconView.setBackgroundResource(R.mipmap.group_delete_no);
                    groupTitleViewHolder.iconView.setOnClickListener(null);
                } else {
                    groupTitleViewHolder.iconView.setBackgroundResource(R.mipmap.group_delete_default);
                    groupTitleViewHolder.titleText.setEnabled(true);
                    // The rename runs off the UI thread because renameGroupWithRoster reaches the
                    // roster; the header's nickname is the old group name that contacts are
                    // matched against.
                    groupTitleViewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GroupRechistenDialog groupRechistenDialog = new GroupRechistenDialog(context, "0", new GroupRechistenDialog.OnNameConfirmedListener() {
                                @Override
                                public void onNameConfirmed(String groupName) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            renameGroupWithRoster(bean.getNickname(), groupName);
                                        }
                                    }).start();
                                }
                            });
                            groupRechistenDialog.show();
                        }
                    });
                    groupTitleViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ConfirmPopupWindow confirmPopupWindow = new ConfirmPopupWindow(activity);
                            confirmPopupWindow.setListener(new ConfirmPopupWindow.OnConfirmListener() {
                                @Override
                                public void onChoice(boolean isConfirm) {
                                    if (isConfirm) {
                                        // The deptItems entry is removed first, so an empty group
                                        // is not brought back when the rebuild appends the
                                        // leftover deptItems.
                                        for (int i = 0; i < deptItems.size(); i++) {
                                            if (TextUtils.equals(deptItems.get(i).getChuDeptName(), bean.getNickname())) {
                                                deptItems.remove(i);
                                                break;
                                            }
                                        }
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (groupNames.contains(bean.getNickname())) {
                                                        groupNames.remove(bean.getNickname());
                                                    }
                                                } catch (Exception e) {

                                                }
                                                 // Deleting a group moves all its contacts into the
                                                 // default group. A group with no contacts just drops
                                                 // out of groupNames and deptItems, with an empty user
                                                 // list passed on.
                                                 renameGroupContacts(bean.getNickname(), GroupFragment.DEFAULT_GROUP_NAME);
                                            }
                                        }).start();
                                    }
                                }
                            });
                            confirmPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                            confirmPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            confirmPopupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                        }
                    });
                }


                // The move buttons show only while at least one member is selected.
                // toggleSelection refreshes these two views with a payload when the count crosses
                // between 0 and 1.
                groupTitleViewHolder.outCountView.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
                groupTitleViewHolder.inCountView.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);

                // "In" opens GroupNameDialog for this header. When its listener fires, every
                // selected member is moved into this group, with the header's nickname used as the
                // group name.
                groupTitleViewHolder.inCountView.setOnClickListener(v -> {
                    GroupNameDialog dialog = new GroupNameDialog(
                            context,
                            bean.getNickname()
                    );
                    dialog.setListener(() -> moveSelectedToGroup(contactItems, bean.getNickname()));
                    dialog.show();
                });


                // "Out" opens the group picker for the current selection; the picker's callback
                // then runs moveSelectedToGroup over all of contactItems.
                groupTitleViewHolder.outCountView.setOnClickListener(v -> {
                    GroupSelectDialog dialog = new GroupSelectDialog(
                            context,
                            contactItems,
                            position,
                            (oldGroupId, newGroupId) -> moveSelectedToGroup(contactItems, oldGroupId)
                    );
                    dialog.show();

                });
            } else if (holder instanceof MemberViewHolder) {
                MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
                // The avatar URL is the photo base URL, a slash and the lower-cased empNo, while
                // the unchanged empNo goes as the last argument. Example: empNo "AB12" loads base
                // + "/ab12".
                ImageMemoryCache.getInstance(context.getApplicationContext()).display(FileUtils2.getPhotoBaseUrl() + "/" +
                        contactItems.get(position).getEmpNo().toLowerCase(), memberViewHolder.photoView, avatarOptions, contactItems.get(position).getEmpNo());
                memberViewHolder.nameView.setText(contactItems.get(position).getEmpName());
                memberViewHolder.enNameView.setText(contactItems.get(position).getEnName());
                memberViewHolder.checkBox.setImageResource(
                        bean.isSelect()
                                ? R.drawable.circle_check_yes
                                : R.drawable.circle_check_no
                );
                // bean and position are captured at bind time. A rebuild calls
                // notifyDataSetChanged, which rebinds the rows and replaces both.
                memberViewHolder.parentLayout.setOnClickListener(v -> {
                    toggleSelection(bean, position);
                });
            } else if (holder instanceof AddGroupViewHolder) {
                AddGroupViewHolder addGroupViewHolder = (AddGroupViewHolder) holder;
                // Adding a group only changes the local lists through addGroup; nothing reaches
                // the roster until a contact is moved into the group.
                addGroupViewHolder.addGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddGroupDialog dialog = new AddGroupDialog(
                                context,
                                "0"
                        );
                        dialog.setListener(groupName -> {
                            addGroup(groupName);
                        });
                        dialog.show();
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                // Only the check mark changes, so the avatar is not loaded again on each tap.
                if (holder instanceof MemberViewHolder) {
                    MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
                    // 只更新选中状态
                    memberViewHolder.checkBox.setImageResource(contactItems.get(position).isSelect()
                            ? R.drawable.circle_check_yes
                            : R.drawable.circle_check_no);
                } else if (holder instanceof GroupTitleViewHolder) {
                    GroupTitleViewHolder groupTitleViewHolder = (GroupTitleViewHolder) holder;
                    groupTitleViewHolder.outCountView.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
                    groupTitleViewHolder.inCountView.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            if (viewType == 0) {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.contacts_f_item_group_setting_title, viewGroup, false);
                return new GroupTitleViewHolder(view);
            } else if (viewType == 1 || viewType == 3) {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.contacts_item_group_setting, viewGroup, false);
                return new MemberViewHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.contacts_group_setting_title_item_fragment, viewGroup, false);
                return new AddGroupViewHolder(view);
            }
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.contacts_item_group_empty, viewGroup, false);
            return new MemberViewHolder(view);
        }


        /**
         * Only the add-group container is kept as a field; the other lookups are not stored.
         */
        public class AddGroupViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout addGroupLayout;
            public AddGroupViewHolder(@NonNull View itemView) {
                super(itemView);
                addGroupLayout = itemView.findViewById(R.id.ly_add_group);
                TextView groupNameView = itemView.findViewById(R.id.tx_chuDeptName);
                ImageView photoView = itemView.findViewById(R.id.iv_photo);
                TextView nameView = itemView.findViewById(R.id.tv_name);
                TextView smTelView = itemView.findViewById(R.id.tv_en_name);
            }
        }

        /**
         * Header row views; tv_in and tv_out are the move-in and move-out buttons whose visibility
         * follows the selection.
         */
        public class GroupTitleViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;
            public TextView inCountView;
            public TextView outCountView;
            public ImageView upArrowView;
            public ImageView downArrowView;
            public RelativeLayout lookMoreLayout;
            public ImageView iconView;
            public ImageView closeView;

            public GroupTitleViewHolder(@NonNull View itemView) {
                super(itemView);
                inCountView = itemView.findViewById(R.id.tv_in);
                outCountView = itemView.findViewById(R.id.tv_out);
                titleText = itemView.findViewById(R.id.edt_chuDeptName);
                upArrowView = itemView.findViewById(R.id.img_up_arrow);
                downArrowView = itemView.findViewById(R.id.img_down_arrow);
                lookMoreLayout = itemView.findViewById(R.id.ll_lookMore);
                iconView = itemView.findViewById(R.id.img_icon);
                closeView = itemView.findViewById(R.id.img_edittext_close);
            }
        }

        /**
         * Member cell views; img_select shows the check state, and ly_parent takes the tap that
         * toggles selection.
         */
        public class MemberViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout parentLayout;
            public TextView nameView;
            public ImageView photoView;
            public TextView signView;
            public TextView enNameView;


            public ImageView checkBox;

            public MemberViewHolder(@NonNull View itemView) {
                super(itemView);
                parentLayout = itemView.findViewById(R.id.ly_parent);
                nameView = itemView.findViewById(R.id.tv_name);
                photoView = itemView.findViewById(R.id.iv_photo);
                signView = itemView.findViewById(R.id.tv_nick_name);
                checkBox = itemView.findViewById(R.id.img_select);
                enNameView = itemView.findViewById(R.id.tv_en_name);
            }
        }
    }


    /**
     * Flattens contacts into contactItems. It sorts by the pinyin of the group name, moves
     * default-group contacts to the front, then walks the list and emits a header at each new
     * group name followed by its members. It replaces the list the adapter reads, so it runs on
     * the UI thread through refreshList, and it resets itemCount and headerPositions to match the
     * new list.
     */
    public final void rebuildGroupedList() {

        // Used to leave out one contact: the one whose name is "aa" followed by this stored name.
        String empName = AppPrefs.getEmpName();
        List<String> tempNames = new ArrayList<>();
        List<ContactModel> strings = new ArrayList<>();
        contactItems = new ArrayList<>();
        // 首项为添加分组按钮
        ContactsGroupSettingItemItemBean contactsGroupSettingItemItemBean2 = new ContactsGroupSettingItemItemBean();
        // The add-group row comes first, which makes it type 2 with a full-row span. Its id
        // ends in "ff".
        contactsGroupSettingItemItemBean2.setGroupId("2ff");
        contactItems.add(contactsGroupSettingItemItemBean2);
         // 0 is the add row's position, so the first header gets 1 after its increment.
         itemCount = 0;
        headerPositions.clear();
        // Sorting by pinyin keeps the contacts of one group next to each other, which the walk
        // below relies on, and orders the groups by pronunciation.
        Collections.sort(contacts, new Comparator<ContactEntityAddress>() {
            @Override
            public int compare(ContactEntityAddress address, ContactEntityAddress t1) {
                String pinyinA = PinyinUtils.toPinyin(address.getGroupName());
                String pinyinB = PinyinUtils.toPinyin(t1.getGroupName());
                return pinyinA.compareTo(pinyinB);
            }
        });

        // 默认分组移到最前
        for (int i = 0; i < contacts.size(); i++) {
            // Each default-group contact is moved to index 0. The entries before i shift right by
            // one, so the loop still reaches every later entry. Example: [A, D1, B, D2] becomes
            // [D2, D1, A, B].
            if (contacts.get(i).getGroupName().equals(GroupFragment.DEFAULT_GROUP_NAME)) {
               ContactEntityAddress address =  contacts.get(i);
               contacts.remove(i);
               contacts.add(0, address);
            }
        }

        // Index into strings of the group currently being filled; it stays at -1 until the first
        // header.
        int num = -1;
        for (int i = 0; i < contacts.size(); i++) {
            try {
                // groupNames is static and only grows here, so names from earlier rebuilds stay
                // until a delete removes them.
                if (!groupNames.contains(contacts.get(i).getGroupName())) {
                    groupNames.add(contacts.get(i).getGroupName());
                }
            } catch (Exception e) {

            }
            // On the first contact of a new group, a header is added and i steps back, so the same
            // contact is seen again and, taking the else branch, added as a member.
            if (!tempNames.contains(contacts.get(i).getGroupName())) {
                tempNames.add(contacts.get(i).getGroupName());
                ContactModel contactModel = new ContactModel();
                contactModel.setName(contacts.get(i).getGroupName());
                contactModel.setAddresses(new ArrayList<ContactEntityAddress>());
                strings.add(contactModel);
                // 新分组：先加分组头，再重新处理当前联系人
                i--;
                num++;
                ContactsGroupSettingItemItemBean contactsGroupSettingItemItemBean = new ContactsGroupSettingItemItemBean();
                // The header id is the name plus "ipbrep", so it ends in "pbrep" and is typed as a
                // header. The default group gets jid "996.ICU", which the bind uses to lock it
                // against rename and delete.
                contactsGroupSettingItemItemBean.setGroupId(strings.get(num).getName() + "ipbrep");
                contactsGroupSettingItemItemBean.setNickname(strings.get(num).getName());
                if (strings.get(num).getName().equals(GroupFragment.DEFAULT_GROUP_NAME)) {
                    contactsGroupSettingItemItemBean.setJid("996.ICU");
                } else {
                    contactsGroupSettingItemItemBean.setJid(strings.get(num).getName());
                }
                contactItems.add(contactsGroupSettingItemItemBean);
                itemCount++;
                // itemCount now equals this header's index in contactItems. Example: add row 0,
                // default header 1, two members 2 and 3, next header 4.
                headerPositions.add(itemCount);
            } else {
                // The contact skipped here is neither added nor counted, so itemCount stays equal
                // to the last index.
                if (!TextUtils.equals(contacts.get(i).getName(), "aa" + empName)) {
                    strings.get(num).getAddresses().add(contacts.get(i));
                    itemCount++;
                    ContactsGroupSettingItemItemBean contactsGroupSettingItemItemBean = new ContactsGroupSettingItemItemBean();
                    contactsGroupSettingItemItemBean.setChineseName(contacts.get(i).getChineseName());
                    contactsGroupSettingItemItemBean.setEmpName(contacts.get(i).getChineseName());
                    contactsGroupSettingItemItemBean.setEnName(contacts.get(i).getEnName());
                    // empNo is the user id up to the first "@", or the whole id if it has none:
                    // "ab12@host" gives "ab12". The member's groupId and jid are the plain group
                    // name, so these rows are never treated as headers.
                    contactsGroupSettingItemItemBean.setEmpNo(!contacts.get(i).getUser().contains("@")?contacts.get(i).getUser():contacts.get(i).getUser().substring(0, contacts.get(i).getUser().indexOf("@")));
                    contactsGroupSettingItemItemBean.setGroupId(strings.get(num).getName());
                    contactsGroupSettingItemItemBean.setJid(strings.get(num).getName());
                    contactsGroupSettingItemItemBean.setLabelName("");
                    contactsGroupSettingItemItemBean.setNickname("");
                    contactsGroupSettingItemItemBean.setRoomId("");
                    contactsGroupSettingItemItemBean.setUser(contacts.get(i).getUser());
                    contactsGroupSettingItemItemBean.setGroupId(strings.get(num).getName());
                    contactsGroupSettingItemItemBean.setJid(strings.get(num).getName());

                    contactItems.add(contactsGroupSettingItemItemBean);
                }

            }

        }

        // 已有联系人的分组不再作为空分组显示
        for (int i = 0; i < tempNames.size(); i++) {
            // A group created on this screen that now has a contact already got its header above,
            // so its deptItems entry is dropped here for good.
            for (int j = 0; j < deptItems.size(); j++) {
                if (tempNames.get(i).equals(deptItems.get(j).getChuDeptName())) {
                    deptItems.remove(j);
                    break;
                }
            }
        }
        // The remaining deptItems are empty groups. Each gets a header after all the contact
        // groups, with id groupId + "pbrep" and jid groupId.
        for (int i = 0; i < deptItems.size(); i++) {
            ContactsGroupSettingItemItemBean contactsGroupSettingItemItemBean = new ContactsGroupSettingItemItemBean();
            contactsGroupSettingItemItemBean.setNickname(deptItems.get(i).getChuDeptName());
            contactsGroupSettingItemItemBean.setGroupId(deptItems.get(i).getGroupId() + "pbrep");
            contactsGroupSettingItemItemBean.setJid(deptItems.get(i).getGroupId());
            itemCount++;
            headerPositions.add(itemCount);
            contactItems.add(contactsGroupSettingItemItemBean);
        }

    }


    /**
     * One moved or renamed user, paired with the group name it had before the change.
     */
    public static class UserGroupPair {
        public String user;
        public String groupId;

        public UserGroupPair(String user, String groupId) {
            this.user = user;
            this.groupId = groupId;
        }

        public String getUser() {
            return user;
        }

        public String getGroupId() {
            return groupId;
        }
    }


    /**
     * Collects every selected member not already in the target group, sets all matching contacts
     * to the target, then saves. Selected members already in the target are skipped; if none
     * remain, userList is empty but the grid is still rebuilt, which clears the selection.
     */
    public final void moveSelectedToGroup(List<ContactsGroupSettingItemItemBean> contactItems, String targetGroupId) {
        List<UserGroupPair> userList = new ArrayList<>();
        for (int i = 0; i < contactItems.size(); i++) {
            if (contactItems.get(i).isSelect()) {
                if (!targetGroupId.equals(contactItems.get(i).getGroupId())) {
                    userList.add(new UserGroupPair(contactItems.get(i).getUser(), contactItems.get(i).getGroupId()));
                    for (int j = 0; j < contacts.size(); j++) {
                        if (contacts.get(j).getUser().equals(contactItems.get(i).getUser())) {
                            contacts.get(j).setGroupName(targetGroupId);
                        }
                    }
                }
            }
        }
        saveGroupChanges(userList, targetGroupId);
    }

    /**
     * The shared tail of every move. It clears the selection count, rebuilds the grid through the
     * UI thread and passes contacts to GroupFragment. It then syncs the roster on a new thread so
     * network waits do not block the caller; in the delete path this whole method already runs on
     * a worker thread.
     */
    public final void saveGroupChanges(List<UserGroupPair> userList, String targetGroupId) {
        selectedCount = 0;
        refreshList();
        groupFragment.setContacts(contacts);
        groupFragment.refreshAddressBook(contacts);
        // 异步同步服务器
        new Thread(() -> syncRosterGroup(userList, targetGroupId)).start();

    }

    /**
     * Pushes the new group to the XMPP server. It looks up each user's roster entry, finds or
     * creates a roster group with the target name, then sends roster set packets in which each
     * item's groups are replaced by the target alone. Failures are printed and the loop goes on.
     */
    public final void syncRosterGroup(List<UserGroupPair> userList, String targetGroupId) {

        Roster roster = Roster.getInstanceFor(XmppManager.getInstance().getConnection());
        List<RosterEntry> rosterEntries = new ArrayList<>();
        for (int i = 0; i < userList.size(); i ++) {
            rosterEntries.add(roster.getEntry(userList.get(i).getUser()));
        }
        // 1. 目标组不存在就创建
        RosterGroup rosterGroup = null;
        // The groups are copied into a list before iterating; if several match, the last one is
        // kept.
        List<RosterGroup> rosterGroups = new ArrayList<>(roster.getGroups());
        for (RosterGroup rosterGroup1 : rosterGroups) {
            if (rosterGroup1.getName().equals(targetGroupId)) {
                rosterGroup = rosterGroup1;
            }
        }
        if (rosterGroup == null) {
            rosterGroup = roster.createGroup(targetGroupId);
        }

        // 2. 先移出其他组 再加入新组
        for (int i = 0; i < rosterEntries.size(); i++) {
            List<RosterGroup> groups = rosterEntries.get(i).getGroups();
            for (int j = 0; j < groups.size(); j ++) {
            RosterPacket rosterPacket = new RosterPacket();
            rosterPacket.setType(IQ.Type.set);
            RosterPacket.Item rosterPacketItem = com.zentaria.dallas_core.smack.SmackExt.toRosterItem(rosterEntries.get(i));
                // Every group name is stripped from the item before the target is added, so the
                // packet places the contact in the target group only.
                for (int k = 0; k < rosterEntries.get(i).getGroups().size(); k++) {
                    List<String> groupNames = new ArrayList<>();
                    for (String name : rosterPacketItem.getGroupNames()) {
                        groupNames.add(name);
                    }
                    for (int m = 0; m < groupNames.size(); m ++) {
                        rosterPacketItem.removeGroupName(groupNames.get(m));
                    }
                }
                rosterPacketItem.addGroupName(targetGroupId);

                rosterPacket.addRosterItem(rosterPacketItem);
                try {
                    com.zentaria.dallas_core.smack.SmackExt.sendNextResultOrThrow(roster, rosterPacket);
                    // A 200 ms pause follows each successful send, spacing the packets out; the
                    // sleep is skipped when sending throws.
                    Thread.sleep(200);
                } catch (SmackException.NotLoggedInException e) {
                    e.printStackTrace();
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Flips the bean's select flag and keeps selectedCount in step. Headers are refreshed only
     * when the count moves between 0 and 1, the points where their move buttons appear or vanish.
     * Example: the first pick goes from 0 to 1 and refreshes the headers and the row; a second
     * pick goes from 1 to 2 and refreshes just the row.
     */
    public final void toggleSelection(ContactsGroupSettingItemItemBean item, int position) {
        boolean changeEnableChanged = false;

        if (item.isSelect()) {
            // 取消选择
            selectedCount--;
            if (selectedCount == 0) changeEnableChanged = true;
            item.setSelect(false);
        } else {
            // 选中
            selectedCount++;
            if (selectedCount == 1) changeEnableChanged = true;
            item.setSelect(true);
        }
        if (changeEnableChanged) {
            for (int i = 0; i < headerPositions.size(); i++) {
                adapter.notifyItemChanged(headerPositions.get(i), "in_out");
            }
        }
        // 只刷新当前项
        adapter.notifyItemChanged(position, "status");
    }

    /**
     * Called from a worker thread after the rename dialog. Each contact in the old group is
     * recorded with its old name and given the new one, then renameRosterGroup refreshes the UI
     * and renames the group on the server.
     */
    public final void renameGroupWithRoster(String oldGroupId, String newGroupName) {


        List<UserGroupPair> userList = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            if (oldGroupId.equals(contacts.get(i).getGroupName())) {

                    userList.add(new UserGroupPair(contacts.get(i).getUser(), contacts.get(i).getGroupName()));
                    contacts.get(i).setGroupName(newGroupName);

            }
        }

        renameRosterGroup(userList, newGroupName);
    }

    /**
     * Local state is refreshed before any server call, so the grid shows the new name even if the
     * server rename fails later.
     */
    public final void renameRosterGroup(List<UserGroupPair> userList, String newGroupName) {
        selectedCount = 0;
        refreshList();
        groupFragment.setContacts(contacts);
        groupFragment.refreshAddressBook(contacts);
        Roster roster = Roster.getInstanceFor(XmppManager.getInstance().getConnection());
        List<RosterEntry> rosterEntries = new ArrayList<>();
        for (int i = 0; i < userList.size(); i ++) {
            rosterEntries.add(roster.getEntry(userList.get(i).getUser()));
        }

        // 空分组在服务器上没有对应的组
        if (userList.isEmpty()) {
            return;
        }
        RosterGroup rosterGroup = null;
        List<RosterGroup> rosterGroups = new ArrayList<>(roster.getGroups());
        for (RosterGroup rosterGroup1 : rosterGroups) {
            // Every pair in userList came from the same old group, so the first pair's group name
            // identifies the roster group to rename.
            if (rosterGroup1.getName().equals(userList.get(0).getGroupId())) {
                rosterGroup = rosterGroup1;
                break;
            }
        }
        if (rosterGroup == null) {
            return;
        }
        try {
            // Smack's RosterGroup.setName renames the group for its entries; any error is only
            // printed, and the local rename stays in place.
            rosterGroup.setName(newGroupName);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        }


    }

    /**
     * Posted to the UI thread because refreshList can call this from a worker thread.
     */
    public final void showHintDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipDialog dialog = new TipDialog(context, new TipDialog.TipListener() {
                    @Override
                    public void cancel() {
                        // Storing "showed" means the stored tip value is no longer empty, so
                        // refreshList stops offering the dialog.
                        AppPrefs.setGroupTip("showed");
                    }
                });
                dialog.show();
            }
        });


    }

    /**
     * Appends a header for a new empty group at the end of the grid; itemCount moves to the new
     * row's index, which goes into headerPositions. The group also goes into deptItems, so later
     * rebuilds keep it until a contact joins it.
     */
    public final void addGroup(String groupName) {
        itemCount++;
        headerPositions.add(itemCount);
        lastGroupId = lastGroupId + "a";
        ContactsGroupSettingItemItemBean item = new ContactsGroupSettingItemItemBean();
        item.setNickname(groupName);
            item.setGroupId(lastGroupId + "pbrep");
            item.setJid(lastGroupId);
            contactItems.add(item);
        GroupSettingItemBean deptItem = new GroupSettingItemBean();
        deptItem.setGroupId(lastGroupId);
        deptItem.setChuDeptName(groupName);
        deptItems.add(deptItem);
        adapter.notifyDataSetChanged();
    }


    /**
     * Used by delete. It moves every contact of the old group into newGroupName and saves through
     * saveGroupChanges. Example: deleting "Work" with two contacts moves both to the default group
     * and syncs both.
     */
    public final void renameGroupContacts(String oldGroupId, String newGroupName) {
        List<UserGroupPair> userList = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            if (oldGroupId.equals(contacts.get(i).getGroupName())) {
                userList.add(new UserGroupPair(contacts.get(i).getUser(), contacts.get(i).getGroupName()));
                contacts.get(i).setGroupName(newGroupName);
            }
        }
        saveGroupChanges(userList, newGroupName);
    }

    /**
     * Posts the rebuild and the adapter notify to the UI thread, then checks on the calling thread
     * whether to show the group tip.
     */
    public final void refreshList() {

        // This may run on a worker thread, from onViewCreated or from the rename and delete
        // threads. The list is rebuilt and the adapter notified on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rebuildGroupedList();
                adapter.notifyDataSetChanged();
            }
        });
        // The tip is offered only when the app's version code is 70 and the stored tip value is
        // still empty.
        if (70 == AppUtils.getVersionCode(context)) {
            if ("".equals(AppPrefs.getGroupTip())) {
                showHintDialog();
            }
        }
    }

}
