/*
 * Shows the chat messages stored on the device in local databases, one tab per account database,
 * with a person filter and a date filter opened as popups. initData reads group names from
 * preferences, turns every file matching the chat-database pattern into a tab, points the session
 * at the first one and loads it; selecting another tab repeats that and reloads. loadAllData fills
 * allMessages, the per-date list for the time popup and the list on screen, and resets both
 * filters. Choosing a person or a date in a popup stores it in selectedUsername or selectedDate
 * and calls filterData, which rebuilds the shown list from allMessages. vCard lookups for display
 * names run on an io thread and post their result back to the main thread.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.google.android.material.tabs.TabLayout;

import app.config.HorizontalAnimFragment;
import app.chat.invite.XmppManager;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.log.DebugLog;
import app.ui.dialog.MessageDialog;
import app.core.AppContexts;
import app.core.UserSession;
import app.chat.service.ChatQueries;
import app.common2.AppUtils;
import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

@SuppressLint("ValidFragment")
public class ChatHistoryFragment extends HorizontalAnimFragment implements View.OnClickListener {

    /**
     * Title bar text; loadAllData appends the shown count in brackets, so 42 messages give the
     * others_08 text followed by (42).
     */
    public TextView titleText;
    public Button backButton;
    public RecyclerView dataList;
    /**
     * Every message read for the current account, in the order ChatQueries returns them;
     * filterData always starts again from this list, so filters never narrow an already filtered
     * result.
     */
    public List<ChatMessage> allMessages = new ArrayList<>();
    public MessageAdapter messageAdapter = null;
    /**
     * Source for the person popup; loadAllData replaces this reference on each load, which is why
     * showUserPopup builds a new UserAdapter every time.
     */
    public List<ChatMessage> userMessages = new ArrayList<>();
    /**
     * Source for the date popup, one message per change of date; it is cleared and refilled in
     * place, so the TimeAdapter built once over this same list stays current.
     */
    public List<ChatMessage> timeMessages = new ArrayList<>();
    /**
     * The list on screen; MessageAdapter holds this same object, so it is cleared and refilled in
     * place rather than replaced.
     */
    public List<ChatMessage> filteredMessages = new ArrayList<>();

    public Context context;
    public TabLayout accountTabs;
    /**
     * Index into dbNames and into the tabs, which are added in the same order.
     */
    public int selectedTab = 0;
    /**
     * Full file names of the chat databases, for example ichatmsg02abc.db, whose account part abc
     * becomes the tab text.
     */
    public List<String> dbNames;

    public LinearLayout personLayout;
    public LinearLayout timeLayout;
    public View userPopupView;
    public View timePopupView;
    public PopupWindow userPopup;
    public PopupWindow timePopup;
    /**
     * Static, so shared by every instance and overwritten on each initData; used as the width and,
     * halved, as the height of both popups.
     */
    public static Integer popupWidth;
    public static Integer screenHeight;

    /**
     * Empty means no person filter; otherwise compared for equality with each message's friend
     * username.
     */
    public String selectedUsername = "";

    /**
     * Empty means no date filter; otherwise the first ten characters of a message datetime,
     * matched with contains.
     */
    public String selectedDate = "";

    public TextView personText;
    public TextView timeText;

    /**
     * Group entries from preferences, used by translateName to map a username to a localized
     * display name.
     */
    public List<GroupBean> groups = new ArrayList<>();

    /**
     * Built on the first showTimePopup and kept, because it reads timeMessages by reference.
     */
    public TimeAdapter timeListAdapter = null;

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        // context is captured first because initData, translateName and the adapters all read it.
        this.context = getContext();
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        personLayout = (LinearLayout) findView(R.id.ly_chat_person);
        titleText = (TextView) findView(R.id.title);
        dataList = (RecyclerView) findView(R.id.data_list);

        personText = (TextView) findView(R.id.chat_person);
        timeText = (TextView) findView(R.id.chat_time);
        timeLayout = (LinearLayout) findView(R.id.ly_chat_time);

        accountTabs = (TabLayout) findView(R.id.tablyt_account_list);
        titleText.setText(context.getResources().getString(R.string.others_08));
        personLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        initData();
    }

    /**
     * Order matters: groups and popup sizes are set first, tabs are built from the database list,
     * the tab listener is attached, and only then is the adapter bound and the first account
     * loaded.
     */
    public final void initData() {
        String groupDatas = AppPrefs.getGroupData();

        if (!TextUtils.isEmpty(groupDatas)) {
            // Parses a JSON array of GroupBean with fastjson; null elements are removed so
            // translateName can call getName on every entry, and groups is only replaced when at
            // least one entry remains.
            List<GroupBean> tmpGroups = com.alibaba.fastjson.JSON.parseArray(groupDatas, GroupBean.class);
            tmpGroups.removeAll(Collections.singleton(null));
            if (tmpGroups.size() > 0 && tmpGroups != null) {
                groups.clear();
                groups.addAll(tmpGroups);
            }
        }

        // Both sizes come from the decor view's context and must be set before any popup is
        // created.
        popupWidth = AppUtils.getScreenWidth(this.getActivity().getWindow().getDecorView().getContext());
        screenHeight = AppUtils.getScreenHeight(this.getActivity().getWindow().getDecorView().getContext());

        String[] dbList = getActivity().databaseList();
        dbNames = new ArrayList<>();

        // one tab per local chat database "ichatmsg02<account>.db"
        for (String db : dbList) {

            // Length above 13 means the account part between the 10-character prefix and the
            // 3-character suffix is not empty, so a file named exactly ichatmsg02.db is skipped.
            if (db.startsWith("ichatmsg02") && db.endsWith(".db") && db.length() > 13) {
                dbNames.add(db);
            }
        }
        for (int i = 0; i < dbNames.size(); i++) {
            // All tabs are added before any text is set, so getTabAt(i) below finds each one.
            // Adding to an empty TabLayout selects the first tab, but the listener is not attached
            // yet, so that selection loads nothing and the explicit setup after the listener does
            // it instead.
            accountTabs.addTab(accountTabs.newTab());
        }
        for (int i = 0; i < dbNames.size(); i++) {
            // Tab text strips the prefix and suffix, e.g. ichatmsg02abc.db shows abc.
            accountTabs.getTabAt(i).setText(dbNames.get(i).replace("ichatmsg02", "").replace(".db", ""));
        }
        accountTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                DebugLog.logErrorDefault("smack===allDataList=**=" + tab.getPosition());
                // The session gets the full file name, not the stripped tab text, and is marked
                // logged in before loadAllData, so it already names the chosen database when the
                // queries run.
                selectedTab = tab.getPosition();
                UserSession userSession = (UserSession) AppContexts.getAppContext();
                userSession.setUsername(dbNames.get(selectedTab));
                userSession.setLoggedIn(true);
                loadAllData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        UserSession userSession = (UserSession) AppContexts.getAppContext();
        // Guards the case with no chat database, where dbNames.get(0) would throw.
        if (selectedTab < dbNames.size()) {
            userSession.setUsername(dbNames.get(selectedTab));
            userSession.setLoggedIn(true);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        dataList.setLayoutManager(linearLayoutManager);
        // The adapter is bound to filteredMessages even when nothing is loaded, so an empty list
        // shows instead of a list with no adapter.
        messageAdapter = new MessageAdapter(context, filteredMessages);
        dataList.setAdapter(messageAdapter);
        // With no chat database there is nothing to read, and the list stays empty.
        if (selectedTab < dbNames.size()) {
            loadAllData();
        }
    }

    /**
     * Resets both filters and restores their default labels, re-reads messages for the current
     * session and shows them all, so choices made for one account do not carry over to another.
     */
    public final void loadAllData() {
        selectedUsername = "";
        selectedDate = "";
        personText.setText(context.getResources().getString(R.string.others_09));
        timeText.setText(context.getResources().getString(R.string.others_10));
        allMessages = ChatQueries.listAllMessagesNewestFirst();
        filteredMessages.clear();
        timeMessages.clear();
        // Refilled in place, not replaced, because MessageAdapter refers to this same object.
        filteredMessages.addAll(allMessages);
        // The person popup gets its own query result, not allMessages.
        userMessages = ChatQueries.queryAllMessages();
        if (allMessages != null && allMessages.size() > 0) {

            String tempDate = "";
            // Adds a message whenever its first ten characters, the date part, differ from the
            // last added date; dates only collapse when adjacent, so dates A, A, B, A give three
            // entries A, B, A. Each datetime needs at least ten characters, or substring throws.
            for (int i = 0; i < allMessages.size(); i++) {
                if (!TextUtils.equals(tempDate, allMessages.get(i).getDatetime().substring(0,10))) {
                    tempDate = allMessages.get(i).getDatetime().substring(0,10);
                    timeMessages.add(allMessages.get(i));
                }
            }
            messageAdapter.setMessages(filteredMessages);
            messageAdapter.notifyDataSetChanged();
            titleText.setText(context.getResources().getString(R.string.others_08) + "(" + filteredMessages.size() + ")");

            DebugLog.logErrorDefault("smack===allDataList==" + filteredMessages.size() + "---" + timeMessages.size());
        } else {
            messageAdapter.setMessages(filteredMessages);
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds filteredMessages from allMessages with the active filters: with both set, date and
     * person must both match; with one set, only that one; with none, every message is shown
     * again. The adapter and title are refreshed afterwards; with no messages the list is just
     * emptied.
     */
    public final void filterData() {
        filteredMessages.clear();
        if (allMessages != null && allMessages.size() > 0) {
            if (!TextUtils.isEmpty(selectedDate) && !TextUtils.isEmpty(selectedUsername)) {
                for (int i = 0; i < allMessages.size(); i++) {
                    // contains rather than startsWith, so the ten-character date may match
                    // anywhere in the datetime string.
                    if (allMessages.get(i).getDatetime().contains(selectedDate)
                            && TextUtils.equals(allMessages.get(i).getFriendUsername(), selectedUsername)) {
                        filteredMessages.add(allMessages.get(i));
                    }
                }
            } else if (!TextUtils.isEmpty(selectedDate)) {

                for (int i = 0; i < allMessages.size(); i++) {
                    if (allMessages.get(i).getDatetime().contains(selectedDate)) {
                        filteredMessages.add(allMessages.get(i));
                    }
                }
            }else if (!TextUtils.isEmpty(selectedUsername)) {
                for (int i = 0; i < allMessages.size(); i++) {
                    if (TextUtils.equals(allMessages.get(i).getFriendUsername(), selectedUsername)) {
                        filteredMessages.add(allMessages.get(i));
                    }
                }
            } else {
                filteredMessages.addAll(allMessages);
            }

            messageAdapter.setMessages(filteredMessages);
            messageAdapter.notifyDataSetChanged();
            titleText.setText("本地数据查询" + "(" + filteredMessages.size() + ")");
            DebugLog.logErrorDefault("smack===allDataList==" + allMessages.size());
        } else {
            filteredMessages.clear();
            messageAdapter.setMessages(filteredMessages);
            messageAdapter.notifyDataSetChanged();
        }
    }

    public UserAdapter userAdapter;

    /**
     * Inflates the popup view once and reuses it, but builds a new adapter each time because
     * userMessages may be a new list after loadAllData. The PopupWindow is shown under the person
     * label, and the window behind is dimmed until it is dismissed.
     */
    public final void showUserPopup() {
        if (userPopupView == null) {
            userPopupView = View.inflate(this.getContext(), R.layout.chat_data_user_pop, null);
        }

        MsgRecyclerView userlist = (MsgRecyclerView) userPopupView.findViewById(R.id.recycler_username);
        TextView cancelText = (TextView) userPopupView.findViewById(R.id.tv_all);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        userlist.setLayoutManager(linearLayoutManager);
        userAdapter = new UserAdapter(context,userMessages);
        userlist.setAdapter(userAdapter);

        // The all option clears only the person filter; a chosen date stays in force in
        // filterData.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedUsername = "";
                personText.setText("不限");
                filterData();
                userPopup.dismiss();
            }
        });
        // 获取内容区域的宽度
        int specModeWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int specModeHeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        userPopupView.measure(specModeWidth, specModeHeight);
        userPopupView.getMeasuredWidth();
        userPopupView.getMeasuredHeight();
        if (userPopup == null) {
            // Created only once, so later calls keep the first width and height even if popupWidth
            // or screenHeight change. The true argument makes it focusable, so it takes touches
            // and the back key.
            userPopup = new PopupWindow(userPopupView, popupWidth, screenHeight / 2, true);
        }
        userPopup.setOutsideTouchable(true);
        userPopup.showAsDropDown(personText, 0, 0, Gravity.BOTTOM);
        // Dims the host window while the popup is open; the dismiss listener below restores full
        // alpha.
        setWindowAlpha(0.6f);
        ColorDrawable dw = new ColorDrawable(0);
        userPopup.setBackgroundDrawable(dw);
        userPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }

        });
    }

    /**
     * Same flow as showUserPopup, but the ListView adapter is created once and afterwards only
     * notified, since it reads timeMessages by reference.
     */
    public final void showTimePopup() {
        if (timePopupView == null) {
            timePopupView = View.inflate(this.getContext(), R.layout.chat_data_time_pop, null);
        }
        ListView listView = (ListView) timePopupView.findViewById(R.id.listview_time);
        TextView tvTime = (TextView) timePopupView.findViewById(R.id.tv_all_time);

        // The adapter is set on the ListView only at creation; the reused timePopupView keeps that
        // ListView, so the binding holds on later calls.
        if (timeListAdapter == null) {
            timeListAdapter = new TimeAdapter(timeMessages,context);
            listView.setAdapter(timeListAdapter);
        } else {
            timeListAdapter.notifyDataSetChanged();
        }
        // Clears only the date filter, keeping any chosen person.
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDate = "";
                timeText.setText("对话时间");
                filterData();
                timePopup.dismiss();
            }
        });
        // 获取内容区域的宽度
        int specModeWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int specModeHeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        timePopupView.measure(specModeWidth, specModeHeight);
        timePopupView.getMeasuredWidth();
        timePopupView.getMeasuredHeight();
        if (timePopup == null) {
            timePopup = new PopupWindow(timePopupView, popupWidth, screenHeight / 2, true);
        }
        timePopup.setOutsideTouchable(true);
        timePopup.showAsDropDown(timeLayout, 0, 0, Gravity.BOTTOM);
        setWindowAlpha(0.6f);
        ColorDrawable dw = new ColorDrawable(0);
        timePopup.setBackgroundDrawable(dw);
        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }

        });

    }

    /**
     * 设置窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        // Sets the host activity's window alpha and toggles FLAG_DIM_BEHIND: exactly 1 clears the
        // flag, any other value sets it. The popups call it with 0.6 on show and 1 on dismiss.
        // Needs an attached activity, since getActivity is used without a check.
        WindowManager.LayoutParams params = getActivity().getWindow()
                .getAttributes();
        params.alpha = alpha;
        if (alpha == 1) {
            getActivity().getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getActivity().getWindow().setAttributes(params);
    }

    /**
     * Dispatches by view id: back pops this fragment, while the person and time areas open their
     * popups.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_back) {
            pop();

        } else if (v.getId() == R.id.ly_chat_person) {
            showUserPopup();

        } else if (v.getId() == R.id.ly_chat_time) {
            showTimePopup();

        }
    }

    /**
     * Rows of the person popup; each row shows a display name fetched asynchronously and, when
     * tapped, sets the person filter.
     */
    public class UserAdapter extends HeaderFooterAdapter<ChatMessage> {

        public Context context;

        public UserAdapter(Context contexts,List<ChatMessage> list) {
            super(list);
            context = contexts;
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, ChatMessage item, ChatMessage otherItem) {
            if (holder instanceof UserViewHolder) {
                UserViewHolder userHolder = (UserViewHolder) holder;
                // Tagging the row with its item lets the async callback tell whether the row was
                // rebound to another item in the meantime.
                userHolder.nameView.setTag(item);
                // The vCard lookup runs on an io thread and the result is applied on the main
                // thread, since views may only be changed there.
                rx.Observable.create(new rx.Observable.OnSubscribe<VCard>() {

                            @Override
                            public void call(rx.Subscriber<? super VCard> subscriber) {
                                VCard vCard = XmppManager.getInstance().loadVCard(item.getFriendUsername());
                                subscriber.onNext(vCard);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1<VCard>() {
                            @Override
                            public void call(VCard vCard) {
                                // Reference comparison: if a recycled row now shows another item,
                                // this late result is dropped.
                                if (userHolder.nameView.getTag() != item) {
                                    return;
                                }
                                // With no vCard, or an empty name from SmackExt.getEnname, the row
                                // shows translateName of the raw username; otherwise it shows
                                // SmackExt.getUsername.
                                if (vCard == null || TextUtils.isEmpty(SmackExt.getEnname(vCard))) {
                                    userHolder.nameView.setText(translateName(item.getFriendUsername()));
                                } else {
                                    userHolder.nameView.setText(SmackExt.getUsername(vCard));
                                }
                            }
                        });
                userHolder.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Filters by the raw friend username, and the label shows that raw name
                        // rather than the display name in the row.
                        selectedUsername = item.getFriendUsername();
                        personText.setText(selectedUsername);
                        filterData();
                        userPopup.dismiss();
                    }
                });
            }
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.chat_data_user_item_pop, parent, false);
            return new UserViewHolder(itemView);
        }

        public class UserViewHolder extends FixedViewHolder {
            public TextView nameView;

            public UserViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tx_name);
            }
        }


    }

    /**
     * Returns a group's localized name when username equals that group's name, otherwise username
     * itself. The language preference picks the field; FollowSystem joins the locale's language
     * and country, e.g. zh plus TW gives zhTW. A locale other than the three listed yields the
     * Chinese name, and an unlisted preference yields the group's plain name.
     */
    public final String translateName(String username) {
        DebugLog.logErrorDefault("smack*****************************************------1" + username);

        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                if (TextUtils.equals(groups.get(i).getName(), username)) {
                    DebugLog.logErrorDefault("smack*****************************************------2" + username);
                    if (AppPrefs.getLanguageType().equals("English")) {
                        return groups.get(i).getNaturalname();//英文名
                    } else if (AppPrefs.getLanguageType().equals("TraditionalChinese")) {
                        return groups.get(i).getTraditionalName();//繁体名
                    } else if (AppPrefs.getLanguageType().equals("SimplifiedChinese")) {
                        return groups.get(i).getChineseName();
                    } else if (AppPrefs.getLanguageType().equals("FollowSystem")) {
                        String country = context.getResources().getConfiguration().locale.getLanguage() + context.getResources().getConfiguration().locale.getCountry();
                        if (TextUtils.equals(country, "zhCN")) {
                            return groups.get(i).getChineseName();
                        } else if (TextUtils.equals(country, "zhTW")) {
                            return groups.get(i).getTraditionalName();
                        } else if (TextUtils.equals(country, "enUS")) {
                            return groups.get(i).getNaturalname();
                        }
                        return groups.get(i).getChineseName();
                    }
                    return groups.get(i).getName();
                }
                // On the last group with no match this returns username; with an empty group list
                // the code after the loop does the same.
                if ( i == groups.size() - 1) {
                    DebugLog.logErrorDefault("smack*****************************************3------" + username);
                    return username;
                }
            }
            return username;
        }
        DebugLog.logErrorDefault("smack*****************************************4------" + username);
        return username;
    }

    // 对话时间
    public class TimeAdapter extends BaseAdapter {
        /**
         * Holds the fragment's timeMessages list itself, so notifyDataSetChanged after loadAllData
         * shows the new dates without a new adapter.
         */
        public List<ChatMessage> messages;
        public Context context;

        public TimeAdapter(List<ChatMessage> messages, Context context) {
            this.messages = messages;
            this.context = context;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its TimeViewHolder tag when given; each row shows the date part
         * of one message. The click listener is replaced on every bind, so a recycled row selects
         * the date of the message it now shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatMessage message = messages.get(position);
            TimeViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_data_time_item_pop, null);
                holder = new TimeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TimeViewHolder) convertView.getTag();
            }
            holder.dateText.setText(message.getDatetime().substring(0,10));
            holder.dateText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedDate = message.getDatetime().substring(0,10);
                    timeText.setText(selectedDate);
                    filterData();
                    timePopup.dismiss();
                }
            });
            return convertView;
        }

        public class TimeViewHolder {
            public TextView dateText;

            public TimeViewHolder(View view) {
                dateText = (TextView) view.findViewById(R.id.tx_name);
            }
        }
    }

    /**
     * Main list adapter; it keeps whichever list it is given, filteredMessages in every call here,
     * and re-renders only when the fragment calls notifyDataSetChanged.
     */
    public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;
        public List<ChatMessage> messages;

        public MessageAdapter(Context contexts, List<ChatMessage> lists) {
            context = contexts;
            messages = lists;
        }

        public void setMessages(List<ChatMessage> lists) {
            messages = lists;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return messages == null ?0 :messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MessageViewHolder) {
                ChatMessage message = messages.get(position);
                MessageViewHolder msgHolder = (MessageViewHolder) holder;
                msgHolder.nameView.setText(message.getFriendUsername());
                msgHolder.timeView.setText(message.getDatetime());
                msgHolder.contentView.setText(message.getContent());
                msgHolder.msgView.setText(message.getMsgContent());
                msgHolder.msgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the full-content text opens it in a MessageDialog built with the
                        // fragment's context.
                        new MessageDialog(ChatHistoryFragment.this.context,message.getMsgContent()).show();
                    }
                });
                // Status: empty gives blank text, "0" gives one label, and any other value gives
                // the other label.
                if (TextUtils.isEmpty(message.getMsgLineStatus())) {
                    msgHolder.statusView.setText("");
                } else {
                    if (TextUtils.equals(message.getMsgLineStatus(),"0")) {
                        msgHolder.statusView.setText("离线");
                    } else {
                        msgHolder.statusView.setText("在线");
                    }
                }

                // Server result: "1" shows a label and "0" clears it.
                if (TextUtils.equals(message.getIsServerResult() ,"1")) {
                    msgHolder.serverResultView.setText("已收到服务端结果");
                } else if (TextUtils.equals(message.getIsServerResult() ,"0")) {
                    msgHolder.serverResultView.setText("");
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(context).inflate(R.layout.chat_data_frg_item, parent, false);
            return new MessageViewHolder(itemView);
        }

        public class MessageViewHolder extends RecyclerView.ViewHolder {
            /**
             * Assigned the same view that RecyclerView.ViewHolder already stores in its own
             * itemView.
             */
            public View itemView;
            public TextView nameView;
            public TextView timeView;
            public TextView contentView;
            public TextView msgView;
            public TextView statusView;
            public TextView serverResultView;

            public MessageViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                nameView = itemView.findViewById(R.id.tv_name);
                timeView = itemView.findViewById(R.id.tv_time);
                contentView = itemView.findViewById(R.id.tv_content);
                msgView = itemView.findViewById(R.id.tv_all_data);
                statusView = itemView.findViewById(R.id.tv_status);
                serverResultView = itemView.findViewById(R.id.tv_server_result);
            }
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.chat_data_frg;
    }

}
