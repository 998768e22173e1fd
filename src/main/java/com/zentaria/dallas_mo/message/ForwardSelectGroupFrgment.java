/*
 * Lets the user pick a group to forward content to, in one of two modes read from the fragment
 * arguments. In single mode, where isMore is not "1", tapping a group row calls
 * imageFragment.forward with that group's name and pops the fragment. In multi mode, rows toggle a
 * "0"/"1" flag stored in each GroupBean's roomid, and each selection becomes a ChatRecord in
 * selectedRecords, shown in a horizontal strip, capped at nine and confirmed through the OK
 * button, which calls imageFragment.forwardRecord. The group list is parsed from the current
 * user's stored groups JSON, and flags are rebuilt from selectedRecords in setupViews and again in
 * onSupportVisible whenever the fragment is shown again, for example after the search fragment it
 * starts with the same list. Row taps, the strip's close icons and updateSelection all end by
 * recomputing the OK button's label, alpha and clickability from the size of selectedRecords.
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
import androidx.recyclerview.widget.RecyclerView;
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
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.ShareIportalBean;
import app.ui.dialog.ForwardTipsDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***   选择要转发的群组或讨论组
 *
 */
@SuppressLint("ValidFragment")
public class ForwardSelectGroupFrgment extends DallasFragment implements View.OnClickListener {
    private Context context;

    private TextView okView;

    private TextView titleView;
    private Button backButton;  // 返回按钮
    private RecyclerView groupRecyclerView;
    private String filterText = "";
    private String lastText = "";
    private ProgressDialog progressDialog;
    private LinearLayout searchLayout;

    // 多选 选择聊天
    private String moreFlag;
    private MsgRecyclerView checkedRecycler;
    private SelectedChatAdapter selectedAdapter;
    private GroupAdapter groupAdapter;
    private List<ChatRecord> selectedRecords = new ArrayList<>();
    private ForwardSelectGroupFrgment self;

    private List<ChatMessage> messages = new ArrayList<ChatMessage>();

    /**
     * Shared by every avatar load in both adapters: centre-crop first, then round the corners with
     * a radius of 20 pixels.
     */
    RequestOptions requestOptions = new RequestOptions()
            .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});

    private List<ContactEntityAddress> contacts = new ArrayList<>();   // 通讯录的数据
    private List<GroupBean> groups = new ArrayList<>();  // 群组和讨论组的数据

    /**
     * Stays false until the first onSupportVisible call, so that call, which comes right after
     * setup, does not rebuild flags that setupViews has just built.
     */
    private boolean hasResumed = false;
    private ShareIportalBean shareBean;

    private ForwardImageFragment imageFragment;
    @SuppressLint("ValidFragment")
    public ForwardSelectGroupFrgment(ForwardImageFragment imageFragment) {
        this.imageFragment = imageFragment;
    }


    @Override
    public Object getLayoutId() {
        return R.layout.forward_select_group_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // Arguments must carry "SelectList" and "isMore". This replaces the empty list created at
        // field initialisation, and in multi mode the list must be non-null because setupViews
        // calls size() on it without a check.
        selectedRecords = (List<ChatRecord>) getArguments().getSerializable("SelectList");
        moreFlag = getArguments().getString("isMore");

        self = this;
        context = getContext();
        searchLayout = (LinearLayout) findView(R.id.ly_search);
        searchLayout.setOnClickListener(this);
        okView = (TextView) findView(R.id.tv_ok);

        okView.setOnClickListener(this);
        checkedRecycler = (MsgRecyclerView) findView(R.id.recycler_checked);
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findView(R.id.title);
        titleView.setText(getResources().getString(R.string.forward_select_group));
        groupRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        progressDialog = new ProgressDialog(context);
        setupViews();

        // 分享数据不为空时打印日志
        if(shareBean != null){
            LogUtil.debug("smack========authorizeLogin==55555555555555==" + shareBean.getType());

        }
    }

    /**
     * Loads groups, marks those already selected, builds both lists and sets the OK button to
     * match the current selection count. It must run after the views are looked up in onBindView,
     * because it writes to okView, checkedRecycler and groupRecyclerView.
     */
    private void setupViews() {
        String groupSTR = CurrentUser.getGroupsJson();
        if (!TextUtils.isEmpty(groupSTR)) {
            // With an empty JSON string, groups keeps its empty initial list, so the flag loop and
            // the group adapter are both skipped.
            groups = JSONObject.parseArray(groupSTR, GroupBean.class);
        }
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                // The roomid field is used here as a selection flag: "0" means unselected, "1"
                // means selected. Every group is reset to "0" first, then set to "1" if its name
                // equals any selected record's username.
                groups.get(i).setRoomid("0");
                // Matching is by exact name against the record's friend username, so a group
                // counts as selected when any record carries its name.
                if(selectedRecords != null && selectedRecords.size() > 0){
                    for (int j = 0; j < selectedRecords.size(); j++) {
                        // 如果列表中的数据 和 所选中的数据名字 一样 设置为选中
                        if(TextUtils.equals(groups.get(i).getName(), selectedRecords.get(j).getFriendUsername())){
                            groups.get(i).setRoomid("1");
                        }
                    }
                }
            }
        }
        // The group adapter is only created when there is at least one group, so groupAdapter can
        // stay null on an empty list.
        if (groups != null && groups.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            groupRecyclerView.setLayoutManager(layoutManager);
            groupAdapter = new GroupAdapter(groups);
            groupRecyclerView.setAdapter(groupAdapter);
        }

        // In multi mode with two records already passed in, the button reads the confirm text
        // followed by "(2)" at full opacity. With none, or in single mode, it is half transparent
        // and not clickable.
        if(TextUtils.equals(moreFlag, "1")){
            checkedRecycler.setVisibility(View.VISIBLE);
            if(selectedRecords.size() > 0){
                okView.setClickable(true);
                okView.setText(getResources().getString(R.string.group_setting_03)+"("+selectedRecords.size()+")");
                okView.setAlpha(1);
            }else{
                okView.setText(getResources().getString(R.string.group_setting_03));
                okView.setAlpha((float) 0.5);
                okView.setClickable(false);
            }
        }else{
            okView.setText(getResources().getString(R.string.group_setting_03));
            okView.setAlpha((float) 0.5);
            okView.setClickable(false);
            checkedRecycler.setVisibility(View.GONE);
        }

        // The selected strip is configured in both modes, but in single mode it stays GONE.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkedRecycler.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
        checkedRecycler.addItemDecoration(dividerItemDecoration);

        selectedAdapter = new SelectedChatAdapter(context, selectedRecords);
        checkedRecycler.setAdapter(selectedAdapter);
    }

    /**
     * Only "delete" clears a group flag here, and only on the first group whose name equals the
     * username. An "add" leaves flags alone and relies on onVisible to set them. The selected
     * strip and the confirm button are updated afterwards in either case.
     */
    public void updateSelection(ChatRecord chatRecord, String type) {
        for (int i = 0; i < groups.size(); i++) {
            if (TextUtils.equals(groups.get(i).getName(), chatRecord.getFriendUsername())) {
                if(TextUtils.equals(type,"delete")){
                    // 删除数据
                    groups.get(i).setRoomid("0");
                }
                // Reaching this line means groups had a match and so was non-empty, which is
                // exactly the case where setupViews created groupAdapter.
                groupAdapter.notifyItemChanged(i);
                break;
            }
        }
        applySelection(chatRecord,type);
    }
    // 选中数据后的操作
    private void applySelection(ChatRecord chatRecord, String type){
        // An "add" appends through the strip adapter and scrolls to the new last item. A "delete"
        // removes records whose username matches. Any other type string changes neither list and
        // only refreshes the button.
        if(TextUtils.equals(type,"add")){
            // 添加数据
            selectedAdapter.addItem(chatRecord);
            // The scroll target is read from selectedRecords after the add, so one record gives
            // position 0 and three give position 2.
            checkedRecycler.scrollToPosition(selectedRecords.size()-1);
        } else if(TextUtils.equals(type,"delete")){
            // 删除数据
            for (int i = 0; i < selectedRecords.size(); i++) {
                if(TextUtils.equals(selectedRecords.get(i).getFriendUsername(),chatRecord.getFriendUsername())){
                    selectedRecords.remove(i);
                    selectedAdapter.notifyItemRemoved(i);
                }
            }
        }
        // 根据选中数量更新确定按钮
        if(selectedRecords != null && selectedRecords.size() > 0){

            okView.setClickable(true);
            okView.setText(getResources().getString(R.string.group_setting_03)+"("+selectedRecords.size()+")");
            okView.setAlpha(1);
        }else{

            okView.setClickable(false);
            okView.setText(getResources().getString(R.string.group_setting_03));
            // An empty selection also hides the strip. A later row tap in the group list makes it
            // visible again.
            checkedRecycler.setVisibility(View.GONE);
            okView.setAlpha((float) 0.5);
        }
    }

    // 再次显示时按已选数据刷新选中状态
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The refresh only runs in multi mode and from the second visible call on. In single mode
        // every call simply leaves hasResumed true.
        if(hasResumed && TextUtils.equals(moreFlag, "1")){
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).setRoomid("0");
                for (int j = 0; j < selectedRecords.size(); j++) {
                    if(TextUtils.equals(groups.get(i).getName(), selectedRecords.get(j).getFriendUsername())){
                        groups.get(i).setRoomid("1");
                    }
                }
            }
            selectedAdapter.notifyDataSetChanged();
            if (groupAdapter != null) {
                groupAdapter.notifyDataSetChanged();
            }
        }else{
            hasResumed = true;
        }
    }

    /**
     * Maps a group's raw name to its localised name, using the same language rules as the group
     * rows. A name that matches no group, or an empty group list, returns the argument unchanged.
     */
    private String getDisplayName(String name) {
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getName().equals(name)) {
                    // 国际化显示数据
                    if (CurrentUser.getLanguage().equals("English")) {
                        name = groups.get(i).getNaturalname();
                    } else if (CurrentUser.getLanguage().equals("TraditionalChinese")) {
                        name = groups.get(i).getTraditionalName();
                    } else if (CurrentUser.getLanguage().equals("SimplifiedChinese")) {
                        name = groups.get(i).getChineseName();
                    } else if (CurrentUser.getLanguage().equals("FollowSystem")) {
                        // The locale's language and country are joined without a separator, so a
                        // Taiwan Chinese locale gives "zh"+"TW" = "zhTW" and the traditional name.
                        // A locale such as "frFR" matches no case and falls back to the simplified
                        // Chinese name.
                        String string = getActivity().getResources().getConfiguration().locale.getLanguage()+getActivity().getResources().getConfiguration().locale.getCountry();
                        if(TextUtils.equals(string,"zhCN")){
                            name = groups.get(i).getChineseName();
                        }else if(TextUtils.equals(string,"zhTW")){
                            name = groups.get(i).getTraditionalName();
                        }else if(TextUtils.equals(string,"enUS")){
                            name = groups.get(i).getNaturalname();
                        }else {
                            name = groups.get(i).getChineseName();
                        }
                    } else {
                        // For any other language setting this returns the raw group name, whereas
                        // the group rows fall back to the Chinese name.
                        name = groups.get(i).getName();
                    }
                    break;
                } else {
                    if (i == groups.size() - 1) {
                        break;
                    }
                }
            }
        }
        // The loop stops at the first group whose name matches, so if names repeat the first group
        // in list order decides the label.
        return name;
    }

    /**
     * 已选聊天列表
     */
    private class SelectedChatAdapter extends HeaderAndFooterAdapter<ChatRecord> {
        private Context adapterContext;

        /**
         * The records list given here is the same selectedRecords object that the fragment later
         * adds to, removes from and counts.
         */
        public SelectedChatAdapter(Context c, List<ChatRecord> records) {
            super(records);
            this.adapterContext = c;
        }

        @Override
        public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View rootLayout = LayoutInflater.from(adapterContext).inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false);
            return new SelectedChatHolder(rootLayout);
        }

        @Override
        public void onBindItemViewHolder(final ViewHolder holder, int realPosition, final ChatRecord data, ChatRecord data2) {
            if (holder instanceof SelectedChatHolder) {
                // Records with a username that are not marked multi are shown by nickname. Group
                // records, which row taps create with multi set to true, go to the else branch and
                // get a localised group label.
                if (!TextUtils.isEmpty(data.getFriendUsername()) && !data.isMulti()) {
                    ((SelectedChatHolder) holder).tvName.setText(data.getFriendNickname());
                    // The avatar file, looked up under the lowercased username, is decoded only to
                    // test that it exists. The actual image is loaded by AvatarLoader, and when no
                    // file exists the image view is left as it is.
                    Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + data.getFriendUsername().toLowerCase());
                    if (bitmap != null) {
                        AvatarLoader.loadAvatar(data.getFriendUsername(), ((SelectedChatHolder) holder).imgPhoto, requestOptions, getActivity());
                    }
                } else {
                    ((SelectedChatHolder) holder).tvName.setText(getDisplayName(data.getFriendUsername()));
                    // Group avatars are looked up under the name as given, with no lowercasing,
                    // and the decoded bitmap itself is handed to Glide.
                    Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + data.getFriendUsername());
                    if (bitmap != null) {
                        Glide.with(getActivity())
                                .load(bitmap)
                                .apply(requestOptions)
                                .into(((SelectedChatHolder) holder).imgPhoto);
                    }
                }
                ((SelectedChatHolder) holder).layoutClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close icon runs the same path as an external "delete": the group's
                        // flag is cleared, the record is removed and the button is updated.
                        updateSelection(data,"delete");
                    }
                });
            }
        }

        private class SelectedChatHolder extends ViewHolder {
            // 初始化组件
            private ImageView imgPhoto;
            private ImageView layoutClose;
            private TextView tvName;

            /**
             * 初始化组件
             *
             * @param itemView 条目视图
             */
            public SelectedChatHolder(View itemView) {
                super(itemView);
                imgPhoto = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                layoutClose = (ImageView) itemView.findViewById(R.id.img_close);
                tvName = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
            }
        }

    }

    /**
     * 群组列表
     */
    class GroupAdapter extends RecyclerView.Adapter {

        /**
         * This is the fragment's groups list, passed in from setupViews, so flag changes made
         * through groups.get(position) in click handlers change the same beans that are bound
         * here.
         */
        private List<GroupBean> groupList;

        public GroupAdapter(List<GroupBean> groups) {
            groupList = groups;
        }

        // 创建视图和视图缓存器
        public GroupViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View rootLayout = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_select_group_friends, parent, false);
            return new GroupViewHolder(rootLayout);
        }

        // 数据绑定
        public void bindItem(GroupViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // The row's check icon reflects roomid, "0" for unselected and "1" for selected. Any
            // other value leaves the icon from the recycled view in place.
            GroupBean bean = groupList.get(position);

            if(TextUtils.equals(moreFlag, "1")){    // 为1 多选
                holder.contact_check.setVisibility(View.VISIBLE);
                if(TextUtils.equals(bean.getRoomid(),"0")){
                    holder.contact_check.setImageResource(R.drawable.circle_check_no);
                }else if(TextUtils.equals(bean.getRoomid(),"1")){
                    holder.contact_check.setImageResource(R.drawable.circle_check_yes);
                }
            }else{
                holder.contact_check.setVisibility(View.GONE);
            }

            // 国际化显示数据
            if (CurrentUser.getLanguage().equals("English")) {
                holder.tvName.setText(bean.getNaturalname());
            } else if (CurrentUser.getLanguage().equals("TraditionalChinese")) {
                holder.tvName.setText(bean.getTraditionalName());
            } else if (CurrentUser.getLanguage().equals("SimplifiedChinese")) {
                holder.tvName.setText(bean.getChineseName());
            } else if (CurrentUser.getLanguage().equals("FollowSystem")) {
                // The same locale join as in getDisplayName: "enUS" gives the natural name, and
                // unmatched locales fall back to the Chinese name.
                String string = context.getResources().getConfiguration().locale.getLanguage()+context.getResources().getConfiguration().locale.getCountry();
                if(TextUtils.equals(string,"zhCN")){
                    holder.tvName.setText(bean.getChineseName());
                }else if(TextUtils.equals(string,"zhTW")){
                    holder.tvName.setText(bean.getTraditionalName());
                }else if(TextUtils.equals(string,"enUS")){
                    holder.tvName.setText(bean.getNaturalname());
                }else {
                    holder.tvName.setText(bean.getChineseName());
                }
            } else {
                holder.tvName.setText(bean.getChineseName());
            }
            // The avatar file is named after the group's raw name. Without one, the default group
            // drawable is shown through the same rounded options.
            Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + bean.getName());
            if (bitmap != null) {
                Glide.with(context)
                        .load(bitmap)
                        .apply(requestOptions)
                        .into(holder.imgPhoto);
            } else {
                Glide.with(context)
                        .load(Integer.valueOf(R.drawable.friends_group_list))
                        .apply(requestOptions)
                        .into(holder.imgPhoto);
            }

            holder.layoutParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TextUtils.equals(moreFlag, "1")){
                        if(TextUtils.equals(bean.getRoomid(),"0")){
                            // Selecting is blocked once nine records are held, so a tenth tap
                            // shows a tips dialog and leaves the flag at "0". Unselecting is never
                            // limited.
                            if(selectedRecords.size() == 9){

                                ForwardTipsDialog dialog = new ForwardTipsDialog(context, "最多只能选择9个聊天");
                                dialog.show();
                            }else{
                                // 选中
                                groups.get(position).setRoomid("1");
                                groupAdapter.notifyItemChanged(position);
                                // 数据放入集合
                                ChatRecord chatRecord = new ChatRecord();
                                // The new record uses the group name as both username and nickname
                                // and is marked multi, which routes it to the group branch when
                                // the strip binds it.
                                chatRecord.setFriendUsername(bean.getName());
                                chatRecord.setMulti(true);
                                chatRecord.setFriendNickname(bean.getName());
                                selectedAdapter.addItem(chatRecord);
                                checkedRecycler.scrollToPosition(selectedRecords.size()-1);
                                checkedRecycler.setVisibility(View.VISIBLE);
                                // 根据选中数量更新确定按钮
                                if(selectedRecords.size() > 0){

                                    okView.setClickable(true);
                                    okView.setText(getResources().getString(R.string.group_setting_03)+"("+selectedRecords.size()+")");
                                    okView.setAlpha(1);
                                }else{

                                    okView.setText(getResources().getString(R.string.group_setting_03));
                                    okView.setClickable(false);
                                    okView.setAlpha((float) 0.5);
                                }
                            }
                        }else if(TextUtils.equals(bean.getRoomid(),"1")){
                            groups.get(position).setRoomid("0");
                            groupAdapter.notifyItemChanged(position);

                            // Records are matched back to the group by exact name, the same rule
                            // used when building the flags.
                            for (int i = 0; i < selectedRecords.size(); i++) {
                                if(TextUtils.equals(bean.getName(), selectedRecords.get(i).getFriendUsername())){
                                    selectedRecords.remove(i);
                                    selectedAdapter.notifyItemRemoved(i);
                                    // Stepping back after a removal keeps the next record, which
                                    // shifts into index i, from being skipped, so every record
                                    // with this name is removed.
                                    i--;
                                }
                            }

                            // 根据选中数量更新确定按钮
                            if(selectedRecords.size() > 0){

                                okView.setClickable(true);
                                okView.setText(getResources().getString(R.string.group_setting_03)+"("+selectedRecords.size()+")");
                                okView.setAlpha(1);
                            }else{

                                okView.setText(getResources().getString(R.string.group_setting_03));
                                okView.setClickable(false);
                                okView.setAlpha((float) 0.5);
                            }
                        }
                    }else{
                        // In single mode one tap forwards straight to this group and closes the
                        // screen, with no selection state involved.
                        imageFragment.forward(true,null,bean.getName());
                        pop();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows groupList directly, so rows only change when the adapter is
            // notified after groups changes.
            return groupList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Binding and creation are delegated to typed helpers so the rest of the adapter works
            // with GroupViewHolder instead of the base holder type.
            bindItem((GroupViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            ImageView imgPhoto;
            ImageView contact_check;
            LinearLayout layoutParent;

            public GroupViewHolder(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                imgPhoto = (ImageView) itemView.findViewById(R.id.iv_head);
                contact_check = (ImageView) itemView.findViewById(R.id.contact_check);
                layoutParent = (LinearLayout) itemView.findViewById(R.id.ly_parent);
            }
        }
    }


    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_ok) {
            // Confirm in multi mode passes no record to forwardRecord. Only the call itself
            // signals that the selection is done.
            if(TextUtils.equals(moreFlag, "1")){// 1 多选
                imageFragment.forwardRecord((ChatRecord) null);
                pop();
            }else{
                // In single mode setupViews leaves the OK button unclickable, so this branch only
                // closes the screen.
                pop();
            }
        } else if (id == R.id.ll_create_multi_chat) {
            // 不处理
        } else if (id == R.id.ly_search) {
            // 搜索功能：
            ForwardSearchGroupFragment f = new ForwardSearchGroupFragment(self);
            Bundle b = new Bundle();
            // The search fragment gets this fragment and the same selection list and mode, so its
            // changes are visible here when onSupportVisible rebuilds the flags.
            b.putSerializable("SelectList", (Serializable) selectedRecords);
            b.putString("isMore", moreFlag);
            f.setArguments(b);
            start(f);
        }
    }

    /**
     * Forwards to the named chat through imageFragment and pops this fragment, the same two steps
     * as a row tap in single mode.
     */
    public void forwardToChat(String userNmae) {
        imageFragment.forward(true,null,userNmae);
        pop();


    }

}
