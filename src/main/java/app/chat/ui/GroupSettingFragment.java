/*
 * Lets a user regroup a chat room's members. It fetches the room's groups and members from the
 * server, shows them in a four-column SwipeRecyclerView grid, and posts the edited layout back.
 * All screen actions work on one flat list, itemItemBeans: an add-group row at index 0, then for
 * each group a header row (groupId plus "pp") followed by that group's member rows (plain
 * groupId). The parallel member list holds one bean per group in the same order and decides which
 * reorder arrows each header shows. Drags, the swipe menu's move dialog, header edits and the up,
 * down and delete buttons rewrite these lists and notify the adapter; saving flattens the grid
 * into comma- and bar-separated strings.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupSettingItemBean;
import com.zentaria.dallas_mo.message.bean.GroupSettingItemItemBean;
import com.zentaria.dallas_mo.message.bean.GroupSettingMembers;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.ui.dialog.ConfirmPopup;
import app.ui.dialog.GroupAddDialog;
import app.ui.dialog.GroupCloseDialog;
import app.ui.dialog.GroupSettingDialog;
import app.config.HorizontalAnimFragment;
import app.core.AppContexts;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.image.cache.ImageMemoryCache;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.chat.image.DividerDecoration;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemMovementListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Fragment for the group-setting screen. It is its own click listener for the close and agree
 * buttons, and each constructor ties it to the one parent fragment that is refreshed after a
 * successful save.
 */
@SuppressLint("ValidFragment")
public class GroupSettingFragment extends HorizontalAnimFragment implements View.OnClickListener{

    public Activity activity;

    public TextView title, close, agree;

    public Context context;

    public LinearLayout parentLayout;

    /**
     * roomId comes from the arguments and is sent with every request. groupId starts empty and
     * gains one "a" for each group created here, so local groups get ids "a", "aa", "aaa" and so
     * on; each is longer than the last, and saveMembers recognises them by the leading "a".
     */
    public String roomId = "", groupId = "";

    public GroupSettingMembers members;

    public GroupMemberAdapter memberAdapter;

    /**
     * One bean per group, in display order. getGroupPositionType reads indices here, so group
     * adds, deletes and reorders update this list alongside itemItemBeans.
     */
    public List<GroupSettingItemBean> member = new ArrayList<>();

    /**
     * Empty list the adapter is created with, so it can count and bind before the server reply
     * arrives; populateItems then swaps in itemItemBeans.
     */
    public List<GroupSettingItemItemBean> headerItemBeans = new ArrayList<>();

    /**
     * Flat list behind the grid once loaded: index 0 is the "2ff" add-group row, then each group's
     * header (groupId ending "pp", jid holding the group type) and its members (plain groupId,
     * same jid). jid "1" and "2" mark groups whose name and delete icon are locked, and the last
     * jid "2" group is where moved and orphaned members go.
     */
    public List<GroupSettingItemItemBean> itemItemBeans = new ArrayList<>();
    public SwipeRecyclerView mRecyclerView;

    public RoundedCorners mTransform = new RoundedCorners(50);

    /**
     * Glide options for avatars: corners rounded with a 50 px radius and the bitmap requested at
     * 300 by 300.
     */
    public RequestOptions options = RequestOptions.bitmapTransform(mTransform)
            .override(300, 300);

    /**
     * Set only by the first constructor and refreshed after a successful save; null when the other
     * constructor is used.
     */
    public GroupMembersFragment resultListener;

    /**
     * Set only by the second constructor; refreshAfterChange is called on it after a successful
     * save, and it is null otherwise.
     */
    public GroupChatFragment groupChatFragment;

    /**
     * The add-group row that populateItems puts at index 0; its "ff" suffix gives it view type 2
     * and a full-width span.
     */
    public GroupSettingItemItemBean headfloatingAction;

    @SuppressLint("ValidFragment")
    public GroupSettingFragment(GroupMembersFragment listener) {
        this.resultListener = listener;
    }

    @SuppressLint("ValidFragment")
    public GroupSettingFragment(GroupChatFragment listener) {
        this.groupChatFragment = listener;
    }
    @Override
    public Object setLayout() {
        return R.layout.group_setting_fragment;
    }

    /**
     * Wires the views, layout manager, drag and swipe-menu handlers and adapter, then starts the
     * member load. The arguments bundle must be present, since roomId is read from it and sent
     * with each request.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {

        activity = getActivity();

        context = getContext();
        Bundle bundle = getArguments();
        roomId = bundle.getString("roomId");
        bundle.getString("roomName");

        mRecyclerView = (SwipeRecyclerView) findViewById(R.id.recycler_view);

        title = (TextView) findViewById(R.id.title);
        close = (TextView) findViewById(R.id.tv_close);
        agree = (TextView) findViewById(R.id.tv_agree);
        parentLayout = (LinearLayout) findViewById(R.id.ly_parent);

        title.setText(getResources().getString(R.string.group_setting_01));

        close.setOnClickListener(this);
        agree.setOnClickListener(this);

        // Four columns match the span sizes the adapter returns: header and add-group rows take
        // all 4, member rows take 1, so members tile four to a line under their header.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter starts on the empty headerItemBeans. The drag and menu handlers below index
        // itemItemBeans, which the adapter only shows after populateItems calls setItems.
        memberAdapter = new GroupMemberAdapter(headerItemBeans);

        OnItemMoveListener mItemMoveListener = new OnItemMoveListener() {
            // Removes the swiped row from the shared list and announces the removal at the same
            // adapter position.
            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                int position = srcHolder.getAdapterPosition();
                itemItemBeans.remove(position);
                memberAdapter.notifyItemRemoved(position);
            }

            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Moves a dragged row one step at a time, then makes it join the group of the row
                // now just before it.
                int srcPosition = srcHolder.getAdapterPosition();
                int targetPosition = targetHolder.getAdapterPosition();
                DebugLog.logErrorDefault("smack=====recyclerView=====" + srcPosition + "--" + targetPosition);
                // Rows of different types may swap only when neither is the add-group row (type 2)
                // and the target is not index 1, the first group's header slot; a target at or
                // past the list size is also refused. Moves between rows of the same type skip
                // these checks.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType() ) {
                    if (srcHolder.getItemViewType() == 2 || targetHolder.getItemViewType() == 2) {
                        return false;
                    }
                    if (targetPosition == 1) {
                        return false;
                    }
                    if (targetPosition + 1 >= itemItemBeans.size() && targetPosition + 1 != itemItemBeans.size()) {
                        return false;
                    }
                }
                // Adjacent swaps shift the rows in between by one place. Example: src 5 and target
                // 2 swap 5↔4, 4↔3 and 3↔2, so the dragged row lands at 2 and the old rows 2 to 4
                // move to 3 to 5.
                if (srcPosition < targetPosition) {
                    for (int i = srcPosition; i < targetPosition; i++) {
                        Collections.swap(itemItemBeans, i, i + 1);
                    }
                } else {
                    for (int i = srcPosition; i > targetPosition; i--) {
                        Collections.swap(itemItemBeans, i, i - 1);
                    }
                }
                // The moved row takes jid and groupId from the row before it, with "pp" stripped.
                // Dropping it just after a header puts it in that header's group; dropping it
                // after a member puts it in that member's group. The target is never index 0,
                // because the add-group row there is type 2 and moves onto it are refused above.
                itemItemBeans.get(targetPosition).setJid(itemItemBeans.get(targetPosition - 1).getJid());
                itemItemBeans.get(targetPosition).setGroupId(itemItemBeans.get(targetPosition - 1).getGroupId().replace("pp", ""));

                // notifyItemChanged rebinds the moved row so its move button follows the new jid.
                memberAdapter.notifyItemMoved(srcPosition, targetPosition);
                memberAdapter.notifyItemChanged(targetPosition);
                return true;
            }
        };

        mRecyclerView.setOnItemMoveListener(mItemMoveListener);
        // A long press starts a drag; onDragFlags in mItemMovementListener then limits which rows
        // may move and in which directions.
        mRecyclerView.setLongPressDragEnabled(true);
        mRecyclerView.setOnItemMovementListener(mItemMovementListener);
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        mRecyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, final int position) {
                // Closing first leaves the row in place before any dialog opens.
                menuBridge.closeMenu();
                // Header ("pp") and add-group ("ff") rows have no move action, so their menu click
                // only closes the menu.
                if (itemItemBeans.get(position).getGroupId().endsWith("pp") || itemItemBeans.get(position).getGroupId().endsWith("ff")) {
                    return;
                }

                menuBridge.getDirection();
                int direction = menuBridge.getPosition();
                // direction holds the clicked menu item's index; 0 is the single item
                // swipeMenuCreator adds.
                if (direction == 0) {
                    // The dialog gets the live list and the row's position. Choosing an existing
                    // group calls moveToGroup, creating one calls replaceMember, and cancelling
                    // leaves the list unchanged.
                    GroupSettingDialog groupSettingDialog = new GroupSettingDialog(context,itemItemBeans,position,roomId);
                    groupSettingDialog.setListener(new GroupSettingDialog.GroupSettingListener() {
                        @Override
                        public void onGroupSelected(String selectId, String selectName) {
                            moveToGroup(selectId,position);
                        }

                        @Override
                        public void onGroupCreated(String selectId, String empNo, String deptName) {
                            replaceMember(selectId,position);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    groupSettingDialog.show();

                }
            }
        });

        DividerDecoration itemDecoration = new DividerDecoration(1, context.getResources().getColor(R.color.gray_item_bg));
        //设置分割线
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(memberAdapter);

        // The load runs asynchronously; the grid stays empty until the reply fills itemItemBeans.
        loadMembers();
    }

    /**
     * Has no body; each list-changing method calls it last, after notifying the adapter.
     */
    public final void refreshViews(){
    }

    /**
     * Adapter over the list it is handed, held by reference, so the fragment's changes to
     * itemItemBeans appear on the next notify call.
     */
    public class GroupMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public List<GroupSettingItemItemBean> strings;

        public GroupMemberAdapter(List<GroupSettingItemItemBean> strs){
            this.strings = strs;
        }

        /**
         * Replaces the backing list reference; callers must notify afterwards, as populateItems
         * does.
         */
        public void setItems(List<GroupSettingItemItemBean> strList){
            this.strings = strList;
        }

        @Override
        public int getItemCount() {
            return strings.size();
        }

        // group ids ending in "pp" mark a group header, "ff" the add-group row
        @Override
        public int getItemViewType(int position) {
            // Rows whose jid is "1" get type 3. They use the same member layout as type 1, but
            // onDragFlags gives them only sideways drags and onSwipeFlags gives them no swipe.
            if (strings.get(position).getGroupId().endsWith("pp")) {
                return 0;
            } else if (strings.get(position).getGroupId().endsWith("ff")) {
                return 2;
            } else if (TextUtils.equals(strings.get(position).getJid(), "1")) {
                return 3;
            } else {
                return 1;
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // The lookup reads the adapter's current list, so it follows setItems without being
            // reinstalled. A span of 4 fills a whole row of the four-column grid. The cast
            // requires a GridLayoutManager on the RecyclerView.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (strings.get(position).getGroupId().endsWith("pp")) {
                        return 4;
                    } else if (strings.get(position).getGroupId().endsWith("ff")) {
                        return 4;
                    } else {
                        return 1;
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

            // data is the row's own bean. The listeners below capture it, so edits and clicks act
            // on that bean even after its index changes.
            final GroupSettingItemItemBean data = strings.get(position);
            // The add-group row opens GroupAddDialog; its confirmed value becomes the header text
            // of a new empty group appended at the end of the list.
            if (holder instanceof TitleHolder) {
                ((TitleHolder)holder).addGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupAddDialog groupAddDialog = new GroupAddDialog(context,roomId, "0");
                        groupAddDialog.setListener(new GroupAddDialog.GroupAddListener() {
                            @Override
                            public void onConfirm(String empNo) {
                                appendMember(empNo);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        groupAddDialog.show();
                    }
                });
            } else if (holder instanceof EditHolder) {

                ((EditHolder) holder).nickNameView.setText(data.getNickname());
                // Headers of jid "1" and "2" groups cannot be renamed or deleted: the delete icon
                // is greyed out and its click cleared. Other headers are editable, show the clear
                // button while focused and open the delete confirmation.
                if (TextUtils.equals(data.getJid(), "1")) {
                    ((EditHolder) holder).nickNameView.setEnabled(false);
                    ((EditHolder) holder).modifyView.setBackgroundResource(R.mipmap.group_delete_no);
                    ((EditHolder) holder).modifyView.setOnClickListener(null);
                } else if (TextUtils.equals(data.getJid(), "2")) {
                    ((EditHolder) holder).nickNameView.setEnabled(false);
                    ((EditHolder) holder).modifyView.setBackgroundResource(R.mipmap.group_delete_no);
                    ((EditHolder) holder).modifyView.setOnClickListener(null);
                } else {
                    ((EditHolder) holder).modifyView.setBackgroundResource(R.mipmap.group_delete_default);
                    ((EditHolder) holder).nickNameView.setEnabled(true);
                    ((EditHolder) holder).dElView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((EditHolder) holder).nickNameView.setText("");
                        }
                    });
                    ((EditHolder) holder).nickNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean b) {
                            if (b) {
                                ((EditHolder) holder).dElView.setVisibility(View.VISIBLE);
                            } else {
                                ((EditHolder) holder).dElView.setVisibility(View.GONE);
                            }
                            // The bound row's own bean takes the text. Losing focus stores the
                            // text even when it is empty, while the Done action below stores only
                            // non-empty text.
                            data.setNickname(((EditHolder) holder).nickNameView.getText().toString());
                        }
                    });
                    ((EditHolder) holder).nickNameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                            // Done hides the keyboard and keeps the old name when the field is
                            // empty.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                                }
                                if (!TextUtils.isEmpty(((EditHolder) holder).nickNameView.getText().toString())) {
                                    data.setNickname(((EditHolder) holder).nickNameView.getText().toString());
                                }
                                return true;
                            }

                            return false;
                        }
                    });
                    ((EditHolder) holder).modifyView.setOnClickListener(new DeleteGroupClickListener(this, data));
                }

                // Arrow visibility comes from the group's index in member: "left" shows only up,
                // "right" only down, "all" both and "no" neither. An empty result, for a group
                // missing from member, leaves the recycled views as they were.
                if (TextUtils.equals(getGroupPositionType(itemItemBeans.get(position).getGroupId()), "no")) {
                    ((EditHolder) holder).upView.setVisibility(View.GONE);
                    ((EditHolder) holder).downView.setVisibility(View.GONE);
                } else if (TextUtils.equals(getGroupPositionType(itemItemBeans.get(position).getGroupId()), "left")) {
                    ((EditHolder) holder).upView.setVisibility(View.VISIBLE);
                    ((EditHolder) holder).downView.setVisibility(View.GONE);
                } else if (TextUtils.equals(getGroupPositionType(itemItemBeans.get(position).getGroupId()), "right")) {
                    ((EditHolder) holder).upView.setVisibility(View.GONE);
                    ((EditHolder) holder).downView.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(getGroupPositionType(itemItemBeans.get(position).getGroupId()), "all")) {
                    ((EditHolder) holder).upView.setVisibility(View.VISIBLE);
                    ((EditHolder) holder).downView.setVisibility(View.VISIBLE);
                }

                ((EditHolder) holder).upView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Up and down both pass the header's "pp" id; reorderGroupTo swaps the
                        // whole group block with its neighbour.
                        reorderGroupTo(data.getGroupId(), "up");
                    }
                });

                ((EditHolder) holder).downView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reorderGroupTo(data.getGroupId(), "down");
                    }
                });

            } else if (holder instanceof MemberHolder) {

                // The avatar is looked up in the image directory under the lower-cased employee
                // number and shown with the rounded 300 px options.
                ImageMemoryCache.getInstance(context.getApplicationContext())
                        .displayWithLowercasePath(FileUtils2.getImageBaseDir()+"/" + data.getEmpNo().toLowerCase(), ((MemberHolder) holder).photoView, options,data.getEmpNo());

                ((MemberHolder)holder).nameView.setText(data.getEmpName());
                ((MemberHolder)holder).enNameView.setText(data.getEnName());
                // Members of jid "1" and "2" groups get no move button. Others get one that moves
                // them to the end of the last jid "2" group.
                if (TextUtils.equals(data.getJid(), "2") || TextUtils.equals(data.getJid(), "1")) {
                    ((MemberHolder)holder).modifyView.setVisibility(View.INVISIBLE);
                    ((MemberHolder)holder).modifyView.setOnClickListener(null);
                } else {
                    ((MemberHolder)holder).modifyView.setVisibility(View.VISIBLE);
                    ((MemberHolder)holder).modifyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is looked up at click time, because drags and group moves
                            // may have shifted the row since it was bound.
                            moveItem(itemItemBeans.indexOf(data));
                        }
                    });
                }

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 1 and 3 share the member layout; only the drag and swipe rules differ. Any
            // other type gets null.
            if (viewType == 0) {
                return new EditHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.f_item_group_setting_title, parent, false));
            } else if (viewType == 1) {
                return new MemberHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_setting, parent, false));
            } else if (viewType == 2) {
                return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_setting_title_item_fragment, parent, false));
            } else if (viewType == 3) {
                return new MemberHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_setting, parent, false));
            }
            return null;
        }

        /**
         * Holder for the add-group row; binding only needs its add-group layout.
         */
        public class TitleHolder extends RecyclerView.ViewHolder{

            public LinearLayout addGroupLayout;

            public TitleHolder(View itemView) {
                super(itemView);
                addGroupLayout = itemView.findViewById(R.id.ly_add_group);
                TextView nameView = itemView.findViewById(R.id.tx_chuDeptName);
                ImageView photoView = itemView.findViewById(R.id.iv_photo);
                TextView nickNameView = itemView.findViewById(R.id.tv_name);
                TextView enNameView = itemView.findViewById(R.id.tv_en_name);
            }
        }

        /**
         * Holder for member cells of types 1 and 3; modifyView is the move button.
         */
        public class MemberHolder extends RecyclerView.ViewHolder{

            public TextView nameView;

            public ImageView photoView;

            public ImageView modifyView;

            public TextView enNameView;

            public MemberHolder(View itemView) {
                super(itemView);
                LinearLayout parentLayout = itemView.findViewById(R.id.ly_parent);
                nameView = itemView.findViewById(R.id.tv_name);
                photoView = itemView.findViewById(R.id.iv_photo);
                TextView nickNameView = itemView.findViewById(R.id.tv_nick_name);
                modifyView = itemView.findViewById(R.id.img_delete);
                enNameView = itemView.findViewById(R.id.tv_en_name);
            }
        }

        /**
         * Holder for group headers: the editable group name, the up and down arrows, the delete
         * icon and the clear-text button.
         */
        public class EditHolder extends RecyclerView.ViewHolder{

            public EditText nickNameView;

            public ImageView upView;

            public ImageView downView;

            public ImageView modifyView;

            public ImageView dElView;

            public EditHolder(View itemView) {
            super(itemView);
                nickNameView = itemView.findViewById(R.id.edt_chuDeptName);
                upView = itemView.findViewById(R.id.img_up_arrow);
                downView = itemView.findViewById(R.id.img_down_arrow);
                RelativeLayout lookMoreView = itemView.findViewById(R.id.ll_lookMore);
                modifyView = itemView.findViewById(R.id.img_icon);
                dElView = itemView.findViewById(R.id.img_edittext_close);
            }
        }

    }

    /**
     * Moves the member at position to the end of the last group whose rows have jid "2", using
     * adjacent swaps. Example: with rows [add, hdr2, m1, m2, hdrX, x1], position 5 gives index 4;
     * one swap puts x1 at 4 and hdrX at 5, and x1 copies jid "2" and the group id from m2 at 3.
     */
    public final void moveItem(int position) {

        // 移动item
        // 找到所有的人员的最后一位
        if (itemItemBeans != null && itemItemBeans.size() > 0) {
            // index ends one past the last jid "2" row. The code relies on such a row existing, so
            // that index - 1 is a real row.
            int index = 0;
            for (int i = 0; i < itemItemBeans.size(); i++) {
                if (TextUtils.equals(itemItemBeans.get(i).getJid(), "2")) {
                    index = i + 1;
                }
            }
            // A row already before index would land one place too far, because taking it out
            // shifts the rest of the group up; hence the decrement. Example: m1 at 2 with index 4
            // ends at 3, after m2.
            if (position < index) {
                index = index - 1;
                for (int i = position; i < index; i++) {
                    Collections.swap(itemItemBeans, i, i + 1);
                }
            } else {
                for (int i = position; i > index; i--) {
                    Collections.swap(itemItemBeans, i, i - 1);
                }
            }
            // The rows move only by swaps, so notifyItemMoved covers the reorder, and
            // notifyItemChanged rebinds the row after its jid changes so its move button hides.
            itemItemBeans.get(index).setJid(itemItemBeans.get(index - 1).getJid());
            itemItemBeans.get(index).setGroupId(itemItemBeans.get(index - 1).getGroupId().replace("pp", ""));
            memberAdapter.notifyItemMoved(position, index);
            memberAdapter.notifyItemChanged(index);
        }
        refreshViews();
    }

    /**
     * Takes the row out and reinserts it right after the first row whose groupId equals injGroupId
     * exactly, copying that row's jid and its "pp"-stripped id. A header id puts the member first
     * in its group; a plain id puts it after that group's first member.
     */
    public final void moveToGroup(String injGroupId,int fromPosition) {
        // 移动item
        // 找到对应的组id
        if (itemItemBeans != null && itemItemBeans.size() > 0) {
            int index = 0;
            // The bean is held before removal so it can be reinserted. Indices in the search loop
            // refer to the shortened list.
            GroupSettingItemItemBean fromItemBean = itemItemBeans.get(fromPosition);
            itemItemBeans.remove(fromPosition);
            for (int i = 0; i < itemItemBeans.size(); i++) {
                if (TextUtils.equals(itemItemBeans.get(i).getGroupId(), injGroupId)) {
                    itemItemBeans.add(i + 1, fromItemBean);
                    index = i + 1;
                    fromItemBean.setJid(itemItemBeans.get(i).getJid());
                    fromItemBean.setGroupId(itemItemBeans.get(i).getGroupId().replace("pp", ""));
                    break;
                }
            }
            // When no row matches, index stays 0 and only the removal is announced, so the bean is
            // no longer in the list.
            memberAdapter.notifyItemRemoved(fromPosition);
            if (index > 0) {
                memberAdapter.notifyItemInserted(index);
            }
            refreshViews();
        }
    }

    /**
     * Creates a new local group at the end of the list, headed by replacedId, and moves the member
     * at fromPosition into it with an empty jid. An empty jid is neither "1" nor "2", so the
     * member keeps its move button and can be swiped.
     */
    public final void replaceMember(String replacedId,int fromPosition) {
        // 移动item
        groupId = groupId + "a";
        // The header takes the new id as its jid, which is neither "1" nor "2", so it stays
        // editable and deletable.
        GroupSettingItemItemBean headItemBean = new GroupSettingItemItemBean();
        headItemBean.setNickname(replacedId);
        headItemBean.setGroupId(groupId + "pp");
        headItemBean.setJid(groupId);
        itemItemBeans.add(headItemBean);
        // A matching entry in member lets getGroupPositionType place the new group as the last
        // one.
        GroupSettingItemBean addBean = new GroupSettingItemBean();
        addBean.setGroupId(groupId);
        member.add(addBean);

        GroupSettingItemItemBean fromItemBean = itemItemBeans.get(fromPosition);
        fromItemBean.setGroupId(groupId);
        fromItemBean.setJid("");
        // The same bean is appended and then its old slot is removed by index. Appending at the
        // end does not shift fromPosition, so the removal takes the old slot and the bean is left
        // once, at the end.
        itemItemBeans.add(fromItemBean);
        itemItemBeans.remove(fromPosition);
        // A full refresh, since rows were added at the end and removed in the middle.
        memberAdapter.notifyDataSetChanged();
        refreshViews();
    }

    /**
     * Adds an empty group at the end: a header whose text is addEmpNo and whose groupId is the
     * next local id plus "pp", plus a matching entry in member. Members can later be dragged in
     * after the header.
     */
    public final void appendMember(String addEmpNo) {
        groupId = groupId + "a";
        GroupSettingItemItemBean headItemBean = new GroupSettingItemItemBean();
        headItemBean.setNickname(addEmpNo);
        headItemBean.setGroupId(groupId + "pp");
        headItemBean.setJid(groupId);
        itemItemBeans.add(headItemBean);
        GroupSettingItemBean addBean = new GroupSettingItemBean();
        addBean.setGroupId(groupId);
        member.add(addBean);

        memberAdapter.notifyDataSetChanged();
        refreshViews();
    }

    /**
     * Deletes a group given its header id (with "pp") and moves its members to the end of the last
     * jid "2" group.
     */
    public final void removeGroupItem(String delGroupId){
        if (itemItemBeans != null && itemItemBeans.size() > 0) {
            List<GroupSettingItemItemBean> list = new ArrayList<>();
            int fromIndex = 0;
            int toIndex = 0;
            int endIndex = 0;
            for (int i = 0; i < itemItemBeans.size(); i++) {
                if (TextUtils.equals(itemItemBeans.get(i).getJid(), "2")) {
                    endIndex = i + 1;
                }
            }
            // A first pass sets endIndex one past the last row with jid "2". The next pass finds
            // the header (fromIndex) and the last row of the deleted group (toIndex). Members of
            // the deleted group take the jid and groupId of that last jid "2" row, so they move
            // into that group instead of being dropped. endIndex is already set when its members
            // are reached, wherever the jid "2" group lies.
            for (int i = 0; i < itemItemBeans.size(); i++) {
                if (TextUtils.equals(itemItemBeans.get(i).getGroupId(), delGroupId)) {
                    fromIndex = i;
                    toIndex = fromIndex;
                }

                if (TextUtils.equals(itemItemBeans.get(i).getJid(), "2")) {
                    endIndex = i + 1;
                }

                if (TextUtils.equals(itemItemBeans.get(i).getGroupId(), delGroupId.replace("pp", ""))) {
                    itemItemBeans.get(i).setJid(itemItemBeans.get(endIndex - 1).getJid());
                    itemItemBeans.get(i).setGroupId(itemItemBeans.get(endIndex - 1).getGroupId());
                    list.add(itemItemBeans.get(i));
                    toIndex = i;
                }
            }
            // Removing backwards keeps the lower indices valid while the range shrinks. When the
            // range lies before endIndex, endIndex is shifted back by its length.
            for (int i = toIndex; i >= fromIndex; i--) {
                // Example: deleting hdrB from [add, hdr2, m1, hdrB, b1, b2] gives endIndex 3 and
                // removes range 3 to 5. fromIndex 3 is not below 3, so endIndex stays, and b1 and
                // b2 are reinserted at 3 and 4, after m1.
                itemItemBeans.remove(i);
            }
            if (fromIndex < endIndex) {
                endIndex -= toIndex - fromIndex + 1;
            }

            for (int i = 0; i < list.size(); i++) {
                itemItemBeans.add(i + endIndex, list.get(i));
            }

            // Dropping the group's entry from member keeps the arrow placement in line with the
            // remaining groups; only the first match is removed.
            for (int i = 0; i < member.size(); i++) {
                if (member.get(i).getGroupId().equals(delGroupId.replace("pp", ""))) {
                    member.remove(i);
                    break;
                }
            }
        }
        memberAdapter.notifyDataSetChanged();
        refreshViews();
    }

    /**
     * Swaps a group block, its header plus members, with the neighbouring group above or below,
     * and swaps the same two entries in member.
     */
    public final void reorderGroupTo(String orderGroupId, String direction) {
        if (itemItemBeans != null && itemItemBeans.size() > 0) {
            List<GroupSettingItemItemBean> list = new ArrayList<>();
            int fromIndex = 0;
            int toIndex = 0;
            int endIndex = 0;
            String toGroupId = ""; //  目标groupId
            // One pass collects the block into list and finds the neighbour. For "up", each header
            // seen before the block records itself, so the last one, the group just above, wins;
            // the add-group row ends in "ff" and never qualifies.
            for (int i = 0; i < itemItemBeans.size(); i++) {
                if (TextUtils.equals(itemItemBeans.get(i).getGroupId(), orderGroupId)) {
                    list.add(itemItemBeans.get(i));
                    fromIndex = i;
                    toIndex = fromIndex;
                }
                if (TextUtils.equals(itemItemBeans.get(i).getGroupId(), orderGroupId.replace("pp", ""))) {
                    list.add(itemItemBeans.get(i));
                    toIndex = i;
                }
                if (itemItemBeans.get(i).getGroupId().endsWith("pp") && fromIndex == 0 && TextUtils.equals(direction, "up")) {
                    toGroupId = itemItemBeans.get(i).getGroupId();
                    endIndex = i;
                }

                // For "down", the row right after the block is the next group's header. The i != 1
                // test skips the match that toIndex's starting value of 0 would give at row 1.
                // Later rows of that group push endIndex to its last row.
                if (TextUtils.equals(direction, "down")) {
                    if (i != 1 && i == toIndex + 1) {
                        toGroupId = itemItemBeans.get(i).getGroupId().replace("pp", "");
                        endIndex = i;
                    }
                    if (TextUtils.equals(itemItemBeans.get(i).getGroupId(), toGroupId)) {
                        endIndex = i;
                    }
                }

            }
            DebugLog.logErrorDefault("smack====GroupSettingItemItemBean====" + fromIndex + "---" + toIndex + "---" + endIndex);
            // Up: the block is cut out first, which leaves the header above at the same index,
            // then inserted there. Example: moving hB up in [add, hA, a1, hB, b1] gives endIndex 1
            // and [add, hB, b1, hA, a1].
            if (TextUtils.equals(direction, "up")) {
                for (int i = toIndex; i >= fromIndex; i--) {
                    itemItemBeans.remove(i);
                }

                for (int i = 0; i < list.size(); i++) {
                    itemItemBeans.add(i + endIndex, list.get(i));
                }
            } else {
                // Down: inserting below the lower group before cutting keeps the block's indices
                // valid. Example: moving hB down in [add, hA, a1, hB, b1, hC, c1] gives endIndex
                // 6, inserts at 7 and 8, then removes 4 and 3, leaving [add, hA, a1, hC, c1, hB,
                // b1].
                for (int i = 0; i < list.size(); i++) {
                    itemItemBeans.add(i + endIndex + 1, list.get(i));
                }
                for (int i = toIndex; i >= fromIndex; i--) {
                    itemItemBeans.remove(i);
                }
            }

            // fromM and toM are found by comparing "pp"-stripped ids. Swapping the two entries
            // keeps member in display order, which getGroupPositionType reads for the arrows.
            int fromM = 0, toM = 0;
            for (int i = 0; i < member.size(); i++) {
                if (TextUtils.equals(orderGroupId.replace("pp", ""), member.get(i).getGroupId().replace("pp", ""))) {
                    fromM = i;
                }else if (TextUtils.equals(toGroupId.replace("pp", ""), member.get(i).getGroupId().replace("pp", ""))) {
                    toM = i;
                }
            }

            Collections.swap(member, fromM, toM);

        }
        memberAdapter.notifyDataSetChanged();
        refreshViews();
    }

    /**
     * Sends an encrypted request for the room's groups and members for the current user. The reply
     * is decrypted with AesCipher, parsed by fastjson and passed to applyMembers. A decrypt or
     * parse exception is only printed and the grid stays empty. The result handler toasts the
     * generic server-error string and the error callback toasts the server's text.
     */
    public final void loadMembers() {
        WeakHashMap<String, Object> map = new WeakHashMap<>();

        map.put("Func", "聊天业务-AppRoomGroup-getRoomGroupMembe");
        map.put("EmpNo", AppPrefs.getEmpNo());
        map.put("RoomId", roomId);

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map);
        builder.setTag("YOUR_GET_MEMBERS_API_ID");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String responseString) {
                String result = null;
                try {
                    result = AesCipher.decryptResponse(responseString);

                    GroupSettingFragment.this.members = com.alibaba.fastjson.JSON.parseObject(result, GroupSettingMembers.class);
                    applyMembers(GroupSettingFragment.this.members);

                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(GroupSettingFragment.this.context, AppContexts.getAppContext().getString(R.string.server_error));
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int status, String responseString) {
                ToastUtils.showShort(GroupSettingFragment.this.context, responseString);
            }
        });
        NetworkRequest request = builder.build();
        request.post();

    }

    /**
     * Fills the list only when isOK is "1" and the group list is non-empty; otherwise the screen
     * stays empty.
     */
    public final void applyMembers(GroupSettingMembers members) {
        if (members.getIsOK().equals("1")) {
            List<GroupSettingItemBean> list = members.getList();
            if (list != null && list.size() > 0) {
                populateItems(list);
            }
        }
    }

    /**
     * Builds the flat list: the add-group row first, then for each group a header and its members.
     * Example: groups "10" (type 2, members m1 and m2) and "17" (type 0, member x) give [2ff,
     * 10pp, m1, m2, 17pp, x], with jid "2" on 10pp, m1 and m2 and "0" on 17pp and x.
     */
    public final void populateItems(List<GroupSettingItemBean> list) {
        headfloatingAction = new GroupSettingItemItemBean();
        headfloatingAction.setGroupId("2ff");
        // The add-group row must be at index 0: saveMembers starts at 1, dragging index 0 is
        // disabled, and index 1 is then the first group header.
        itemItemBeans.add(headfloatingAction);
        for (int i = 0; i < list.size(); i++) {
            GroupSettingItemItemBean headItemBean = new GroupSettingItemItemBean();
            headItemBean.setGroupId(list.get(i).getGroupId() + "pp");

            headItemBean.setNickname(list.get(i).getChuDeptName());
            headItemBean.setJid(list.get(i).getGroupType());
            itemItemBeans.add(headItemBean);
            // The server bean goes into member as it is, keeping the plain group id that
            // getGroupPositionType matches.
            member.add(list.get(i));
            for (int j = 0; j < list.get(i).getList().size(); j++) {
                GroupSettingItemItemBean itemItemBean = list.get(i).getList().get(j);
                // Member beans from the reply are reused and given their group's plain id and
                // type, which the view type, swipe and move rules read.
                itemItemBean.setGroupId(list.get(i).getGroupId());
                itemItemBean.setJid(list.get(i).getGroupType());
                itemItemBeans.add(itemItemBean);
            }
        }

        // From here on the adapter and the fragment share one list object.
        memberAdapter.setItems(itemItemBeans);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Click handler for a header's delete icon; it holds the header bean so the confirmation knows
     * which group to delete.
     */
    public class DeleteGroupClickListener implements View.OnClickListener{

        public final GroupMemberAdapter adapter;

        public final GroupSettingItemItemBean data;

        public DeleteGroupClickListener(GroupMemberAdapter adapter, GroupSettingItemItemBean data) {
            this.adapter = adapter;
            this.data = data;
        }

        @Override
        public void onClick(View view) {
            // The popup gets a confirm callback and is shown anchored to the bottom of the parent
            // layout, with the soft input set to resize the window.
            ConfirmPopup popupConfirm = new ConfirmPopup(GroupSettingFragment.this.activity);
            ConfirmPopup.ConfirmCallback callback = new DeleteGroupConfirmListener(this);

            popupConfirm.show(callback);

            popupConfirm.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupConfirm.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupConfirm.showAtLocation(GroupSettingFragment.this.parentLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Callback for the delete confirmation: true removes the group by its header's "pp" id; false
     * does nothing.
     */
    public class DeleteGroupConfirmListener implements ConfirmPopup.ConfirmCallback {

        public final DeleteGroupClickListener clickListener;

        public DeleteGroupConfirmListener(DeleteGroupClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onResult(boolean delete) {
            if (delete) {
                GroupSettingFragment.this.removeGroupItem(clickListener.data.getGroupId());
            }
        }
    }

    /**
     * Maps a group's index in member to the arrows its header shows. Index 0 gets no arrows, and
     * index 1 gets no up arrow. Example: four groups give "no" at 0, "right" (down only) at 1,
     * "all" at 2 and "left" (up only) at 3; two groups give "no" for both.
     */
    public final String getGroupPositionType(String groupId) {
        String type = "";
        // The loop does not stop at a match, so with duplicate ids the last one decides; no match
        // returns an empty string.
        for (int i = 0; i < this.member.size(); i++) {
            if (groupId.replace("pp", "").equals(this.member.get(i).getGroupId())) {
                if (i == 0) {
                    type = "no";
                } else if (i == 1 && i == this.member.size() - 1) {
                    type = "no";
                } else if (i == 1 && i < this.member.size() - 1) {
                    type = "right";
                } else if (i > 1 && i == this.member.size() - 1) {
                    type = "left";
                } else if (i > 1 && i < this.member.size() - 1) {
                    type = "all";
                }
            }
        }
        DebugLog.logErrorDefault("smack====GroupSettingItemItemBean====" + groupId + "---" + type + "---");
        return type;
    }

    // drag flags: 3 = up|down, 12 = left|right, 15 = all directions
    public OnItemMovementListener mItemMovementListener = new OnItemMovementListener() {
        // Position 0, the add-group row, cannot be dragged. GridLayoutManager extends
        // LinearLayoutManager, so the orientation cast is valid. This screen's grid uses the
        // default vertical orientation, so it returns 15 for type 1 members and 12 for every other
        // row.
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder targetViewHolder) {
            if (targetViewHolder.getAdapterPosition() == 0) {
                return 0;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                    return 3;
                }
                // Members may be dragged into another row or group; headers and members of jid
                // "1" groups keep to their row.
                return targetViewHolder.getItemViewType() == 1 ? 15 : 12;
            }
            if (layoutManager instanceof LinearLayoutManager) {
                if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                    return 3;
                }
                return 12;
            }
            return 0;
        }

        // Only member rows may swipe: not headers, not the add-group row, not index 1 and not
        // members of jid "1" groups. With the grid, every direction is allowed.
        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder targetViewHolder) {
            int position = targetViewHolder.getAdapterPosition();
            if (!itemItemBeans.get(position).getGroupId().endsWith("pp")
                    && !itemItemBeans.get(position).getGroupId().endsWith("ff")
                    && position != 1) {
                if (TextUtils.equals(itemItemBeans.get(position).getJid(), "1")) {
                    return 0;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    return 15;
                }
                if (layoutManager instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                        return 12;
                    }
                    return 3;
                }
            }
            return 0;
        }
    };

    /**
     * Adds a single right-hand item, dp40 wide, full height, with white text of size 14 on blue,
     * when the adapter reports type 1 for the value passed in. The menu click handler acts on menu
     * index 0, which is this item.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator(){
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu,int viewType) {
            if (memberAdapter.getItemViewType(viewType) == 1) {
                int width = context.getResources().getDimensionPixelSize(R.dimen.dp40);
                SwipeMenuItem blueItem = new SwipeMenuItem(context);
                blueItem.setBackgroundColorResource(R.color.blue_item_bg);
                blueItem.setTextColor(Color.WHITE);
                blueItem.setText(context.getResources().getString(R.string.others_16));
                blueItem.setTextSize(14);
                blueItem.setWidth(width);
                blueItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(blueItem);
            }
        }
    };

    /**
     * Close asks first: confirming saves, as agree does, and cancelling pops the screen without
     * saving. ly_add_group opens the same add dialog as the add-group row.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.tv_close) {
            GroupCloseDialog groupCloseDialog = new GroupCloseDialog(context);
            groupCloseDialog.setListener(new GroupCloseDialog.CloseListener() {
                @Override
                public void onConfirm() {
                    saveMembers();
                }

                @Override
                public void cancel() {
                    pop();
                }
            });
            groupCloseDialog.show();
        } else if (id == R.id.tv_agree) {
            saveMembers();
        } else if (id == R.id.ly_add_group) {
            GroupAddDialog groupAddDialog = new GroupAddDialog(context,roomId,"0");
            groupAddDialog.setListener(new GroupAddDialog.GroupAddListener() {
                @Override
                public void onConfirm(String empNo) {
                    appendMember(empNo);
                }

                @Override
                public void cancel() {

                }
            });
            groupAddDialog.show();
        }

    }

    /**
     * Flattens the list into three strings and posts them. Group ids and group names are joined by
     * commas; member numbers are joined by commas within a group and by "|" between groups, so
     * each group has one slot in all three strings. Index 0, the add-group row, is skipped, and an
     * empty list sends nothing.
     */
    public final void saveMembers() {
        // 保存成功后回到群聊界面
        if (itemItemBeans != null && itemItemBeans.size() > 0) {
            String groupIds = "";
            String chuDeptNames = "";
            String empNoMember = "";

            for (int i = 1; i < itemItemBeans.size(); i++){
                if (itemItemBeans.get(i).getGroupId().endsWith("pp")) {
                    // Groups created on this screen have local ids starting with "a" and are sent
                    // as id 0.
                    if (itemItemBeans.get(i).getGroupId().startsWith("a")) {
                        groupIds += "0,";
                    } else {
                        groupIds += itemItemBeans.get(i).getGroupId().replace("pp", "") + ",";
                    }

                    // The header text is sent as the group name, including any edit made in its
                    // field.
                    chuDeptNames += itemItemBeans.get(i).getNickname() + ",";
                    // A header closes the previous group's slot: the trailing comma is dropped and
                    // "|" added. If nothing is written yet but this is not the first header, the
                    // earlier groups were empty and "|" still marks their slot. Example: A empty,
                    // B with b1, C with c1 gives "|b1|c1"; A with a1 and a2 and then an empty new
                    // group gives "a1,a2|".
                    if (!TextUtils.isEmpty(empNoMember)) {
                        if (empNoMember.endsWith(",")) {
                            empNoMember = empNoMember.substring(0, empNoMember.length() - 1);
                        }
                        empNoMember += "|";
                    } else {
                        if (i > 1) {
                            empNoMember += "|";
                        }
                    }
                } else {
                    empNoMember += itemItemBeans.get(i).getEmpNo() + ",";
                }
            }
            // The loop leaves trailing commas, which are trimmed here; a trailing "|" from an
            // empty last group is kept.
            if (groupIds.endsWith(",")) {
                groupIds = groupIds.substring(0, groupIds.length() - 1);
            }
            if (chuDeptNames.endsWith(",")) {
                chuDeptNames = chuDeptNames.substring(0,chuDeptNames.length() - 1);
            }
            if (empNoMember.endsWith(",")) {
                empNoMember = empNoMember.substring(0,empNoMember.length() - 1);
            }
            postSaveMembers(groupIds, chuDeptNames, empNoMember);

            DebugLog.logErrorDefault("smack=====groupIds==========" + groupIds);
            DebugLog.logErrorDefault("smack=====groupNames==========" + chuDeptNames);
            DebugLog.logErrorDefault("smack=====empNoMember==========" + empNoMember);
        }
    }

    /**
     * Posts the three strings for this room and user. When the decrypted reply has isOK "1", the
     * parent fragment passed in is refreshed and the screen pops. Any other result, or an
     * exception, leaves the screen open. The completion and error handlers toast the generic
     * server-error string or the server's text.
     */
    public final void postSaveMembers(String groupIds, String chuDeptNames, String empNoMember) {
        WeakHashMap<String, Object> map = new WeakHashMap<>();

        map.put("Func", "聊天业务-AppRoomGroup-saveRoomGroupMember");
        map.put("EmpNo", AppPrefs.getEmpNo());
        map.put("RoomId", roomId);
        map.put("GroupId", groupIds);
        map.put("GroupName", chuDeptNames);
        map.put("EmpNoMember", empNoMember);

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map);
        builder.setTag("YOUR_SAVE_MEMBERS_API_ID");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String responseString) {
                String result = null;
                try {
                    result = AesCipher.decryptResponse(responseString);
                    CommonResult commonResult = com.alibaba.fastjson.JSON.parseObject(result, CommonResult.class);
                    String isOk = commonResult.getIsOK();
                    if (TextUtils.equals(isOk, "1")) {
                        if (GroupSettingFragment.this.resultListener != null) {
                            GroupSettingFragment.this.resultListener.refresh();
                        }
                        if (groupChatFragment != null) {
                            groupChatFragment.refreshAfterChange();
                        }
                        GroupSettingFragment.this.pop();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(GroupSettingFragment.this.context, AppContexts.getAppContext().getString(R.string.server_error));
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int status, String responseString) {
                ToastUtils.showShort(GroupSettingFragment.this.context, responseString);
            }
        });
        NetworkRequest request = builder.build();
        request.post();
    }

}
