/*
 * Shows the saved group list as a screen for choosing where to forward chat content, in a
 * single-pick or a multi-pick mode set by the "isMore" argument. onBindView reads the arguments
 * and views, then setupViews parses the group JSON from AppPrefs, flags each group as selected or
 * not by matching its name against the already-selected ChatRecords, and builds a vertical group
 * list plus a horizontal strip of selected chips. In single mode a row tap passes the group name
 * to the ForwardChatFragment callback and closes the screen. In multi mode taps toggle each
 * group's roomid between "0" and "1" and add or remove chips, up to nine chats. The groups list,
 * checkedRecords and the OK label's count are shared state, kept in step by the row handler,
 * updateSelection with refreshCheckedList, and onSupportVisible.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import androidx.recyclerview.widget.RecyclerView;

import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.common2.BitmapUtils;
import app.config.HorizontalAnimFragment;
import app.image.cache.ImageMemoryCache;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.ui.dialog.ForwardTipsDialog;
import app.util.file.FileUtils2;

import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.ShareIportalBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class ForwardGroupFragment extends HorizontalAnimFragment implements View.OnClickListener {
    public TextView titleView;
    public Button backButton;
    public TextView okButton;
    public LinearLayout searchLayout;
    public Context context;
    public RecyclerView groupRecycler;
    public MsgRecyclerView checkedRecycler;
    /**
     * Selected chats, replaced in onBindView by the "SelectList" argument, so it may already hold
     * records chosen before this screen opened; it backs the chip strip and drives the OK count
     * and the nine-chat cap.
     */
    public List<ChatRecord> checkedRecords = new ArrayList<>();
    public CheckedAdapter checkedAdapter;
    /**
     * Receives the final choice: forwardToContact for a single pick, showForwardDialog for a
     * multi-pick confirmation.
     */
    public ForwardChatFragment callback;
    /**
     * "1" switches on multi-select (check icons, chip strip, OK button); any other value,
     * including null, means a row tap forwards at once.
     */
    public String isMore;
    /**
     * Set to this in onBindView so the anonymous listeners and the search screen can reach this
     * instance.
     */
    public ForwardGroupFragment fragment;
    public GroupAdapter groupAdapter;

    /**
     * Read only in onBindView, where a non-null value is just logged.
     */
    public ShareIportalBean shareBean;

    /**
     * Avatars are center-cropped first, then drawn with a 20 px corner radius.
     */
    public RequestOptions imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    /**
     * Starts empty and stays empty when no group JSON is saved; each bean's roomid is reused here
     * as the selection flag, "0" for unselected and "1" for selected.
     */
    public List<GroupBean> groups = new ArrayList<>();


    /**
     * The callback is passed in directly rather than through the arguments Bundle, so this
     * constructor is the only way it gets set.
     */
    @SuppressLint("ValidFragment")
    public ForwardGroupFragment(ForwardChatFragment callback) {
        this.callback = callback;
    }

    /**
     * Dispatches clicks for the back button, search bar and OK button, all registered in
     * onBindView.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {
            pop();

        } else if (i == R.id.ll_create_multi_chat) {

        } else if (i == R.id.ly_search) {
            // The search screen receives this fragment plus the current selection and mode, so a
            // pick made there can reach back here.
            ForwardSearchGroupFragment searchFragment = new ForwardSearchGroupFragment(fragment);
            Bundle bundle = new Bundle();
            bundle.putSerializable("SelectList", (Serializable) checkedRecords);
            bundle.putString("isMore", isMore);
            searchFragment.setArguments(bundle);
            start(searchFragment);

        } else if (i == R.id.tv_ok) {
            // OK can only be tapped with at least one chip in multi mode, so
            // showForwardDialog(null) runs with a non-empty selection; in single mode OK merely
            // closes.
            if (TextUtils.equals(isMore, "1")) {
                callback.showForwardDialog(null);
                pop();
            } else {
                pop();
            }


        }
    }

    /**
     * Called when a chip's close icon is tapped: clears the first group whose name contains the
     * record's username, then lets refreshCheckedList drop the chip and update the OK button.
     */
    public void updateSelection(ChatRecord record, String flag) {
        for (int i = 0; i < groups.size(); i++) {
            // Substring match, not equality: a record with username "dev" matches a group named
            // "dev-team", and the break stops at the first such group.
            if (groups.get(i).getName().contains(record.getFriendUsername())) {
                if (TextUtils.equals(flag, "add")) {

                } else if (TextUtils.equals(flag, "delete")) {
                groups.get(i).setRoomid("0");
                }
                groupAdapter.notifyItemChanged(i);
                break;
            }
        }
        // Runs even when no group matched, so the chip is still removed.
        refreshCheckedList(record, flag);
    }

    /**
     * Adapter for the horizontal chip strip; it is built over checkedRecords, so the indices it is
     * notified with are indices into that list.
     */
    public class CheckedAdapter extends HeaderFooterAdapter<ChatRecord> {
        public Context context;

        public CheckedAdapter(Context context, List<ChatRecord> items) {
            super(items);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false);
            return new CheckedViewHolder(root);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, ChatRecord prevRecord, ChatRecord currRecord) {
            if(holder instanceof CheckedViewHolder) {
                CheckedViewHolder myHolder = (CheckedViewHolder) holder;
                //加载头像和昵称
                final ChatRecord record = currRecord;
                // A record counts as a group when it has an empty username or isMulti is set, as
                // it is for chips created from group rows.
                if(TextUtils.isEmpty(record.getFriendUsername()) || record.isMulti()) {
                    // 加载群聊头像和昵称
                    myHolder.nicknameView.setText(localizeGroupName(record.getFriendUsername()));
                    // The avatar path is the avatar directory plus "/" plus the lowercased
                    // username, e.g. "Dev" loads ".../dev", while the original-case username is
                    // passed as the last argument.
                    ImageMemoryCache.getInstance(context.getApplicationContext()).
                            display(FileUtils2.getAvatarDir() + "/" + record
                                            .getFriendUsername().toLowerCase(), myHolder.avatarView,
                                    imageOptions, record
                                            .getFriendUsername());

                } else {
                    // 加载好友头像和昵称
                    myHolder.nicknameView.setText((record).getFriendNickname());
                    // A friend avatar is loaded only when the file at the lowercased path decodes
                    // to a bitmap; otherwise the image view is not touched.
                    if (BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + record.getFriendUsername().toLowerCase()) != null) {
                        BitmapUtils.loadImage(record.getFriendUsername(), myHolder.avatarView, imageOptions, getActivity());
                    }

                }

                // The record is captured as final so the close tap removes this exact chip's
                // username even after the holder is rebound.
                myHolder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        updateSelection(record, "delete");
                    }
                });
            }
        }

        public class CheckedViewHolder extends FixedViewHolder {
            public CheckedViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                closeView = (ImageView) itemView.findViewById(R.id.img_close);
                nicknameView = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
            }
            public TextView nicknameView;
            public ImageView closeView;
            public ImageView avatarView;
        }
    }

    /**
     * Lists the groups vertically; it holds the same list object as the outer groups field, so
     * roomid changes made through either reference show up in both.
     */
    public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        public List<GroupBean> groups;

        public GroupAdapter(List<GroupBean> groups) {
            this.groups = groups;
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_group_friends, viewGroup, false);
            return new GroupViewHolder(view);
        }

        /**
         * Binds a row's check icon, localized name and avatar, and installs its tap handler;
         * position is captured for that handler, which is why the lint check is suppressed.
         */
        @Override
        public void onBindViewHolder(final GroupViewHolder groupViewHolder, @SuppressLint("RecyclerView") final int position) {
            final GroupBean bean = groups.get(position);

            // The check icon reflects roomid only in multi mode; a roomid other than "0" or "1"
            // leaves the icon's drawable as it was.
            if (TextUtils.equals(isMore, "1")) {
                groupViewHolder.checkImage.setVisibility(View.VISIBLE);
                //判断是否选择
                if (TextUtils.equals(bean.getRoomid(), "0")) {
                    groupViewHolder.checkImage.setImageResource(R.drawable.circle_check_no);
                } else if (TextUtils.equals(bean.getRoomid(), "1")) {
                    groupViewHolder.checkImage.setImageResource(R.drawable.circle_check_yes);
                }
            } else {
                groupViewHolder.checkImage.setVisibility(View.GONE);

            }

            // Picks the name for the language setting; unlike localizeGroupName, an unknown
            // setting falls back to the Chinese name here rather than the raw name.
            if (AppPrefs.getLanguageType().equals("English")) {
                groupViewHolder.nameText.setText(bean.getNaturalname());
            } else if (AppPrefs.getLanguageType().equals("TraditionalChinese")) {
                groupViewHolder.nameText.setText(bean.getTraditionalName());
            } else if (AppPrefs.getLanguageType().equals("SimplifiedChinese")) {
                groupViewHolder.nameText.setText(bean.getChineseName());
            } else if (AppPrefs.getLanguageType().equals("FollowSystem")) {
                Locale currentLocale = context.getResources().getConfiguration().locale;
                // Language and country are joined with no separator, e.g. "zh" and "TW" give
                // "zhTW"; any other pair, such as "enGB", falls back to the Chinese name.
                String platformLang = currentLocale.getLanguage() + currentLocale.getCountry();
                if (TextUtils.equals(platformLang, "zhCN")) {
                    groupViewHolder.nameText.setText(bean.getChineseName());
                } else if (TextUtils.equals(platformLang, "zhTW")) {
                    groupViewHolder.nameText.setText(bean.getTraditionalName());
                } else if (TextUtils.equals(platformLang, "enUS")) {
                    groupViewHolder.nameText.setText(bean.getNaturalname());
                } else {
                    groupViewHolder.nameText.setText(bean.getChineseName());
                }
            } else {
                groupViewHolder.nameText.setText(bean.getChineseName());
            }
            ImageMemoryCache.getInstance(fragment.context.getApplicationContext()).
                    display(FileUtils2.getAvatarDir() + "/" + bean
                                    .getName().toLowerCase(), groupViewHolder.headImage,
                            imageOptions, bean
                                    .getName());
            groupViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Multi mode toggles the tapped group; single mode forwards straight to it.
                    if (TextUtils.equals(isMore, "1")) {
                        //判断是否选择
                        if (TextUtils.equals(bean.getRoomid(), "0")) {
                            // The cap counts every selected record, including ones passed in from
                            // the previous screen, so with nine already chosen only the tip dialog
                            // appears.
                            if (checkedRecords.size() == 9) {
                                new ForwardTipsDialog(fragment.context, "最多只能选择9个聊天").show();
                            } else {
                                // The flag is set first and the row redrawn, then a chip is built
                                // whose username and nickname are both the group name, with
                                // isMulti set so CheckedAdapter draws it as a group.
                                ForwardGroupFragment.this.groups.get(position).setRoomid("1");
                                groupAdapter.notifyItemChanged(position);


                                ChatRecord user = new ChatRecord();
                                user.setFriendUsername(bean.getName());
                                user.setMulti(true);
                                user.setFriendNickname(bean.getName());


                                checkedAdapter.addItem(user);
                                checkedRecycler.setVisibility(View.VISIBLE);
                                // Scrolls to the newest chip; the count is read from
                                // checkedRecords right after addItem.
                                checkedRecycler.scrollToPosition(checkedRecords.size() - 1);
                                if (checkedRecords.size() > 0) {
                                    okButton.setClickable(true);
                                    okButton.setText(getResources().getString(R.string.group_setting_03) + "(" + checkedRecords.size() + ")");
                                    okButton.setAlpha(1f);
                                } else {
                                    okButton.setText(getResources().getString(R.string.group_setting_03));
                                    okButton.setClickable(false);
                                    okButton.setAlpha(0.5f);
                                }

                            }
                        } else if (TextUtils.equals(bean.getRoomid(), "1")) {

                            // Deselecting clears the flag, then removes every chip whose username
                            // occurs within this group's name, the same substring rule used when
                            // the flags are derived.
                            ForwardGroupFragment.this.groups.get(position).setRoomid("0");

                            groupAdapter.notifyItemChanged(position);

                            // Walks backwards so that removing index j never shifts an index still
                            // to be visited, and each removal is announced at its own position.
                            for (int j = checkedRecords.size() - 1; j >= 0; j--) {
                                if (bean.getName().contains(checkedRecords.get(j).getFriendUsername())) {
                                    checkedRecords.remove(j);
                                    checkedAdapter.notifyItemRemoved(j);
                                }
                            }


                            if (checkedRecords.size() > 0) {
                                okButton.setClickable(true);
                                okButton.setText(getResources().getString(R.string.group_setting_03) + "(" + checkedRecords.size() + ")");
                                okButton.setAlpha(1f);
                            } else {
                                okButton.setText(getResources().getString(R.string.group_setting_03));
                                okButton.setClickable(false);
                                okButton.setAlpha(0.5f);
                            }

                        }


                    } else {
                        // Single mode: forwards to this group by name, then closes the screen.
                        callback.forwardToContact(true, null, bean.getName());
                        pop();
                    }


                }
            });
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            public ImageView headImage, checkImage;
            public TextView nameText;
            public LinearLayout rowLayout;

            public GroupViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_name);
                headImage = itemView.findViewById(R.id.iv_head);
                checkImage = itemView.findViewById(R.id.contact_check);
                rowLayout = itemView.findViewById(R.id.ly_parent);
            }
        }
    }

    /**
     * Applies an "add" or "delete" to the chip strip, then recomputes the OK button from the new
     * count; any other flag only recomputes the button.
     */
    public final void refreshCheckedList(ChatRecord record, String flag) {

        if (TextUtils.equals(flag, "add")) {
            checkedAdapter.addItem(record);
            if (TextUtils.equals(isMore, "1")) {
                checkedRecycler.setVisibility(View.VISIBLE);
            }
            checkedRecycler.scrollToPosition(checkedRecords.size() - 1);
        } else if (TextUtils.equals(flag, "delete")) {

            // Delete uses exact username equality, unlike the substring rule used for group rows,
            // and walks backwards so removals do not skip entries.
            for (int i = checkedRecords.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(checkedRecords.get(i).getFriendUsername(), record.getFriendUsername())) {
                    checkedRecords.remove(i);
                    checkedAdapter.notifyItemRemoved(i);
                }
            }
        }

        // The OK label carries the count: with 3 selected it reads the label followed by "(3)". An
        // empty selection also hides the checked strip, and adding a chip shows that strip again
        // only in multi-select mode.
        if (checkedRecords != null && checkedRecords.size() > 0) {
            okButton.setClickable(true);
            okButton.setText(getResources().getString(R.string.group_setting_03) + "(" + checkedRecords.size() + ")");
            okButton.setAlpha(1f);
        } else {
            okButton.setClickable(false);
            okButton.setText(getResources().getString(R.string.group_setting_03));
            checkedRecycler.setVisibility(View.GONE);
            okButton.setAlpha(0.5f);
        }
    }


    /**
     * Forwards straight to the named group and closes, the same path a single-mode row tap takes.
     */
    public void forwardToGroup(String myGroupName) {
        callback.forwardToContact(true, null, myGroupName);
        pop();
    }


    /**
     * Maps a group's raw name to the display name for the language setting by looking up the first
     * group whose name equals it; an unknown name comes back unchanged.
     */
    public final String localizeGroupName(String name) {
        if (groups != null) {
            if (groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getName().equals(name)) {
                        if (AppPrefs.getLanguageType().equals("English")) {
                            return groups.get(i).getNaturalname();
                        } else if (AppPrefs.getLanguageType().equals("TraditionalChinese")) {
                            return groups.get(i).getTraditionalName();
                        } else if (AppPrefs.getLanguageType().equals("SimplifiedChinese")) {
                            return groups.get(i).getChineseName();
                        } else if (AppPrefs.getLanguageType().equals("FollowSystem")) {
                            String localizedName;
                            Locale currentLocale = getActivity().getResources().getConfiguration().locale;
                            // The locale code is language plus country with no separator, e.g.
                            // "zhCN"; an unrecognised code falls back to the Chinese name.
                            String platformLang = currentLocale.getLanguage() + currentLocale.getCountry();
                            if (TextUtils.equals(platformLang, "zhCN")) {
                                localizedName = groups.get(i).getChineseName();
                            } else if (TextUtils.equals(platformLang, "zhTW")) {
                                localizedName = groups.get(i).getTraditionalName();
                            } else if (TextUtils.equals(platformLang, "enUS")) {
                                localizedName = groups.get(i).getNaturalname();
                            } else {
                                localizedName = groups.get(i).getChineseName();
                            }
                            return localizedName;
                        } else {
                            // A language setting outside the four known values returns the group's
                            // raw name.
                            return groups.get(i).getName();
                        }
                    }
                    // Reaching the last entry without a match returns the input name, the same
                    // result as the final return.
                    if (i == groups.size() - 1) {
                        return name;
                    }
                }
            }
        }
        return name;
    }

    /**
     * Needs the views, isMore and checkedRecords from onBindView to be set first; it creates both
     * adapters, so any handler that uses checkedAdapter only works after it has run.
     */
    public final void setupViews() {

        String groupData = AppPrefs.getGroupData();
        if (!TextUtils.isEmpty(groupData)) {
            // The saved JSON replaces the empty default list; if nothing is saved, groups stays
            // empty and no group adapter is created.
            groups = com.alibaba.fastjson.JSON.parseArray(groupData, GroupBean.class);
            // Removes every null element the JSON array may have produced, since later loops call
            // getName on each entry.
            groups.removeAll(Collections.singleton(null));
        }

        if (groups != null) {
            if (groups.size() > 0) {

                for (int i = 0; i < groups.size(); i++) {
                    groups.get(i).setRoomid("0");

                    if (checkedRecords != null) {
                        if (checkedRecords.size() > 0) {
                            for (int j = 0; j < checkedRecords.size(); j++) {
                                // A group is marked selected if its name contains any selected
                                // record's username, e.g. a record "ops" marks both "ops" and
                                // "ops-night".
                                if (groups.get(i).getName().contains(checkedRecords.get(j).getFriendUsername())) {
                                    groups.get(i).setRoomid("1");
                                }
                            }
                        }
                    }

                }

            }
        }

        if (groups != null) {
            if (groups.size() > 0) {
                LinearLayoutManager ln = new LinearLayoutManager(context);
                ln.setOrientation(RecyclerView.VERTICAL);
                groupRecycler.setLayoutManager(ln);
                groupAdapter = new GroupAdapter(groups);
                groupRecycler.setAdapter(groupAdapter);
            }
        }


        // OK's listener was set in onBindView before this point, so the setClickable(false) calls
        // here are what leave it disabled while nothing is selected.
        if (TextUtils.equals(isMore, "1")) {
            checkedRecycler.setVisibility(View.VISIBLE);
            if (checkedRecords.size() > 0) {
                okButton.setClickable(true);
                okButton.setText(getResources().getString(R.string.group_setting_03) + "(" + checkedRecords.size() + ")");
                okButton.setAlpha(1f);
            } else {
                okButton.setText(getResources().getString(R.string.group_setting_03));
                okButton.setAlpha(0.5f);
                okButton.setClickable(false);
            }
        } else {
            // Single mode keeps OK disabled and hides the chip strip, since row taps forward
            // directly.
            okButton.setText(getResources().getString(R.string.group_setting_03));
            okButton.setAlpha(0.5f);
            okButton.setClickable(false);
            checkedRecycler.setVisibility(View.GONE);
        }


                /*底部选择的聊天列表*/
        LinearLayoutManager ln = new LinearLayoutManager(context);
        // The chip strip scrolls horizontally, with a transparent drawable as the spacer between
        // chips.
        ln.setOrientation(RecyclerView.HORIZONTAL);
        checkedRecycler.setLayoutManager(ln);
        androidx.recyclerview.widget.DividerItemDecoration itemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(context, RecyclerView.HORIZONTAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
        checkedRecycler.addItemDecoration(itemDecoration);
        // Built last; the row and close handlers call checkedAdapter, so they only work once this
        // line has run.
        checkedAdapter = new CheckedAdapter(context, checkedRecords);
        checkedRecycler.setAdapter(checkedAdapter);
    }


    /**
     * Reads the arguments and views in the order setupViews needs, then runs it.
     */
    @Override
    public void onBindView(Bundle savedInst, View root) {


        // The arguments must carry "SelectList", since later code calls size() on this list
        // without a null check.
        checkedRecords = (List<ChatRecord>) getArguments().getSerializable("SelectList");
        isMore = getArguments().getString("isMore");
        fragment = this;
        context = getContext();
        searchLayout = (LinearLayout) findView(R.id.ly_search);
        searchLayout.setOnClickListener(this);
        okButton = (TextView) findView(R.id.tv_ok);
        okButton.setOnClickListener(this);
        checkedRecycler = (MsgRecyclerView) findView(R.id.recycler_checked);
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findView(R.id.title);
        titleView.setText(getResources().getString(R.string.forward_select_group));

        groupRecycler = (RecyclerView) findView(R.id.recycler_view);

        new ProgressDialog(context);

        // Runs after every view and argument field above has been set, because setupViews reads
        // all of them.
        setupViews();

        if (shareBean != null) {
            DebugLog.logErrorDefault("smack========authorizeLogin==55555555555555==" + shareBean.getType());

        }

    }

    @Override
    public Object setLayout() {
        return R.layout.forward_select_group_frg;
    }

    /**
     * False until the first onSupportVisible, so the initial show skips the re-sync already done
     * by setupViews.
     */
    public boolean resumed = false;

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Later visibility changes, such as coming back from the search screen, rebuild the flags
        // from checkedRecords, because the selection may have changed while another screen was on
        // top.
        if (resumed) {

            if (TextUtils.equals(isMore, "1")) {

                // Every flag is reset to "0" and then set to "1" wherever a selected username
                // occurs in the group name, the same rule setupViews uses.
                for (int i = 0; i < groups.size(); i++) {
                    groups.get(i).setRoomid("0");

                    for (int j = 0; j < checkedRecords.size(); j++) {
                        if (groups.get(i).getName().contains(checkedRecords.get(j).getFriendUsername())) {
                            groups.get(i).setRoomid("1");
                        }
                    }

                }

                // Both lists are redrawn in full, since any number of flags and chips may have
                // changed; groupAdapter is null when no groups were loaded.
                checkedAdapter.notifyDataSetChanged();
                if (groupAdapter != null) {
                    groupAdapter.notifyDataSetChanged();
                }

            }
        } else {
            resumed = true;
        }
    }

}
