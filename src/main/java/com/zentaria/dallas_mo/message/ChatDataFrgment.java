/*
 * Lists chat messages stored in local message databases, one tab per database. When the view is
 * bound, it picks the app databases whose names start with "ichatmsg02" and end in ".db", labels a
 * tab with each name's middle part, and points the application's single-database config at the
 * first one. Choosing a tab switches that config and reloads both the message list and the account
 * list through DBQueryHelper. Messages fill the RecyclerView, and the account list feeds two
 * popups opened from the person and time headers. The popups are built once, reused on each
 * opening, and dim the window while shown.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import com.google.android.material.tabs.TabLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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

import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.app.IDbSingleApplication;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.view.ChatShowMsgDetailsDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Views found in onBindView, lists read from the selected database, and popups and adapters that
 * are created once and then reused.
 */
@SuppressLint("ValidFragment") public class ChatDataFrgment extends DallasFragment implements View.OnClickListener {
    private RecyclerView data_list;
    private TextView title;
    private Button btn_back;
    private ChatDataFrgment frg;
    /**
     * Starts empty so the adapter has a list before any database is read; each initFriendData call
     * replaces it.
     */
    private List<ChatMessage> allDataList = new ArrayList<ChatMessage>();
    private String nameStrs = "";
    private DataAdapter dataAdapter = null;
    private TextView chat_person;
    private LinearLayout ly_chat_person, ly_chat_time;
    private PopupWindow mPopupWindow;
    private PopupWindow mTimePopupWindow;
    private View mPopContentView;
    private View mTimePopContentView;
    /**
     * Static, so all instances share it; it is null until initDatas runs. The popups take the full
     * screen width and half the screen height from these values.
     */
    public static Integer screenWidth, screenHeight;
    private Context mContext;
    private TabLayout tablyt_account_list;
    /**
     * Matching database file names, in the order databaseList returns them; tab i stands for
     * dbList.get(i).
     */
    private List<String> dbList;
    /**
     * Index into dbList of the selected tab; it starts at 0, so the first database is used at
     * startup.
     */
    private int dbPosition = 0;
    private UserAdapter userAdapter = null;
    private TimeAdapter timeAdapter = null;
    /**
     * Accounts read together with the messages; both popups show this list, and it stays null
     * until initFriendData has run.
     */
    private List<ChatMessage> accountList;

    @Override public Object setLayout() {
        return R.layout.chat_data_frg;
    }

    /**
     * The views must be looked up before initDatas runs, because it fills tablyt_account_list and
     * data_list.
     */
    @Override public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        frg = this;
        mContext = getContext();
        btn_back = $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        ly_chat_person = $(R.id.ly_chat_person);
        title = $(R.id.title);
        data_list = $(R.id.data_list);
        chat_person = $(R.id.chat_person);
        ly_chat_time = $(R.id.ly_chat_time);
        tablyt_account_list = $(R.id.tablyt_account_list);
        title.setText("本地数据查询");
        ly_chat_person.setOnClickListener(this);
        ly_chat_time.setOnClickListener(this);
        initDatas();
    }

    private void initDatas() {
        screenWidth = AppUtil.getScreenWidth(getActivity().getWindow().getDecorView().getContext());
        screenHeight = AppUtil.getScreenHeight(getActivity().getWindow().getDecorView().getContext());
        // Names of the private databases in this app's context.
        String[] strings = getActivity().databaseList();
        System.out.println("=====FilePath strings=" + strings.length);
        if (strings.length > 0) System.out.println("=====FilePath strings=" + strings[0]);
        dbList = new ArrayList<String>();
        for (String st : strings) {
            // The prefix is 10 characters and ".db" is 3, so a length above 13 leaves at least one
            // character for the tab label. For example, "ichatmsg02abc.db" (16 characters) passes
            // and is labelled "abc".
            if (st.startsWith("ichatmsg02") && st.endsWith(".db") && st.length() > 13) {
                dbList.add(st);
            }
        }
        // Tabs are added in dbList order, so tab index and list index match when the labels are
        // set in the next loop.
        for (int i = 0; i < dbList.size(); i++) {
            tablyt_account_list.addTab(tablyt_account_list.newTab());
        }
        for (int i = 0; i < dbList.size(); i++) {
            tablyt_account_list.getTabAt(i).setText(dbList.get(i).replace("ichatmsg02", "").replace(".db", ""));
        }
        // The listener is added after the tabs exist. TabLayout selects the first tab added to an
        // empty layout, and that selection gives no callback here, which is why the first database
        // is configured by hand below.
        tablyt_account_list.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.e("smack===allDataList=**=" + tab.getPosition());
                // The config is switched before initFriendData so that the reload queries run
                // after the switch. Reselecting the current tab does nothing.
                dbPosition = tab.getPosition();
                IDbSingleApplication mSingleDbApplication = (IDbSingleApplication) Dallas.getApplicationContext();
                mSingleDbApplication.setSingleDbConfig(dbList.get(dbPosition));
                mSingleDbApplication.setUserChange(true);
                initFriendData();
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first database in dbList is selected up front, when a matching database file exists.
        IDbSingleApplication mSingleDbApplication = (IDbSingleApplication) Dallas.getApplicationContext();
        if (dbPosition < dbList.size()) {
            mSingleDbApplication.setSingleDbConfig(dbList.get(dbPosition));
            mSingleDbApplication.setUserChange(true);
        }
        // The adapter is attached even when there is no database, so the list shows empty rather
        // than unset.
        LinearLayoutManager mManager = new LinearLayoutManager(mContext);
        data_list.setLayoutManager(mManager);
        dataAdapter = new DataAdapter(mContext, allDataList);
        data_list.setAdapter(dataAdapter);
        // With no chat database there is nothing to read, and the list stays empty.
        if (dbPosition < dbList.size()) {
            initFriendData();
        }
    }

    private void initFriendData() {
        // Both lists are replaced with fresh query results on each call, including after a tab
        // switch.
        allDataList = DBQueryHelper.queryChatMessageForAll();
        accountList = DBQueryHelper.queryChatAccountForAll();
        if (allDataList != null && allDataList.size() > 0) {
            dataAdapter.setmList(allDataList);
            dataAdapter.notifyDataSetChanged();
            LogUtils.e("smack===allDataList==" + allDataList.size());
        } else {
            // A null or empty result still hands the adapter an empty list, so rows from the
            // previously selected database disappear.
            if (allDataList == null) {
                allDataList = new ArrayList<ChatMessage>();
            }
            allDataList.clear();
            dataAdapter.setmList(allDataList);
            dataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The work is posted so it runs after layout, when the tab views exist and may have widths.
     * Reflection reads the first child of the TabLayout and each tab's private "mTextView" field.
     * If that field is missing, the exception ends the loop and the remaining tabs keep their
     * size.
     */
    public void setIndicatorWidth(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int dp40 = AppUtil.dip2px(mContext, 40);
                    int dp10 = AppUtil.dip2px(mContext, (AppUtil.px2dip(mContext, screenWidth) - 55.0f - 184.0f) / 6.0f);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        //测量mTextView的宽度
                        int width = mTextView.getWidth();
                        // A width of 0 means the text has not been laid out yet; measuring with
                        // spec 0 (UNSPECIFIED) gives its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        System.out.println("smack===========" + width);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab shrinks to its text width, with 40dp on each side.
                        params.width = width;
                        params.leftMargin =dp40;
                        params.rightMargin = dp40;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The content view and PopupWindow are created on the first call only; each call refreshes the
     * adapter data and shows the popup again.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT) private void initPopWindow() {
        if (mPopContentView == null) {
            mPopContentView = View.inflate(getContext(), R.layout.chat_data_user_pop, null);
        }
        ListView listview_username = mPopContentView.findViewById(R.id.listview_username);
        if (userAdapter == null) {
            // The adapter is created on the first opening; later openings hand it the current
            // accountList, which is a new list after a tab switch.
            userAdapter = new UserAdapter(accountList, mContext);
            listview_username.setAdapter(userAdapter);
        } else {
            userAdapter.itemBeans = accountList;
            userAdapter.notifyDataSetChanged();
        }
        //计算PopupWindow的width / height
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mPopContentView.measure(w, h);
        int measuredWidth = mPopContentView.getMeasuredWidth();
        int measuredHeight = mPopContentView.getMeasuredHeight();
        if (mPopupWindow == null) {
            // Full screen width, half screen height, and focusable (true).
            mPopupWindow = new PopupWindow(mPopContentView, screenWidth, screenHeight / 2, true);
            //设置PopupWindow的大小
        }
        mPopupWindow.setOutsideTouchable(true);
        // This showAsDropDown overload, which takes a gravity, needs API 19, hence the KITKAT
        // requirement.
        mPopupWindow.showAsDropDown(chat_person, 0, 0, Gravity.BOTTOM);
        // Dims the window while the popup is open; the dismiss listener below restores full
        // opacity.
        setBackgroundAlpha(0.6f);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        // Each call replaces the previous listener, so only one restore runs per dismiss.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * Same caching, sizing and dimming as initPopWindow, but anchored below ly_chat_time.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT) private void initTimePopWindow() {
        if (mTimePopContentView == null) {
            mTimePopContentView = View.inflate(getContext(), R.layout.chat_data_time_pop, null);
        }
        ListView listview_time = mTimePopContentView.findViewById(R.id.listview_time);
        TextView allTimeView = (TextView) mTimePopContentView.findViewById(R.id.tv_all_time);
        if (timeAdapter == null) {
            // Like the user list, this list is built from accountList, not from time values, and
            // is given the current list on later openings.
            timeAdapter = new TimeAdapter(accountList, mContext);
            listview_time.setAdapter(timeAdapter);
        } else {
            timeAdapter.itemBeans = accountList;
            timeAdapter.notifyDataSetChanged();
        }
        //计算PopupWindow的width / height
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mTimePopContentView.measure(w, h);
        int measuredWidth = mTimePopContentView.getMeasuredWidth();
        int measuredHeight = mTimePopContentView.getMeasuredHeight();
        if (mTimePopupWindow == null) {
            mTimePopupWindow = new PopupWindow(mTimePopContentView, screenWidth, screenHeight / 2, true);
            //设置PopupWindow的大小
        }
        mTimePopupWindow.setOutsideTouchable(true);
        mTimePopupWindow.showAsDropDown(ly_chat_time, 0, 0, Gravity.BOTTOM);
        setBackgroundAlpha(0.6f);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mTimePopupWindow.setBackgroundDrawable(dw);
        mTimePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * Sets the activity window's alpha and turns FLAG_DIM_BEHIND on for any value other than 1 and
     * off for 1. For example, 0.6 draws the window at 60% opacity with the dim flag set. The exact
     * float comparison works because callers pass the literal 1f.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Dispatches on view id: the back button calls pop, and each header row opens its popup, which
     * is why the API 19 requirement carries up to here.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT) @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.ly_chat_person) {
            initPopWindow();
        } else if (id == R.id.ly_chat_time) {
            initTimePopWindow();
        }
    }

    /**
     * Single-view-type adapter of ChatHolder rows. setmList only swaps the reference, so callers
     * must call notifyDataSetChanged afterwards, as initFriendData does.
     */
    public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<ChatMessage> mList;

        public void setmList(List<ChatMessage> chatMessageList) {
            mList = chatMessageList;
        }

        public DataAdapter(Context context, List<ChatMessage> mList) {
            this.context = context;
            this.mList = mList;
        }

        @Override public int getItemViewType(int position) {
            return 0;
        }

        @Override public int getItemCount() {
            // A null list counts as zero rows.
            return mList == null ? 0 : mList.size();
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChatHolder(LayoutInflater.from(context).inflate(R.layout.chat_data_frg_item, parent, false));
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ChatHolder) {
                // Declared final so the click listener below keeps this row's message.
                final ChatMessage itemBean = mList.get(position);
                ChatHolder chatHolder = (ChatHolder) holder;
                chatHolder.tv_name.setText(itemBean.getFriendUsername());
                chatHolder.tv_time.setText(itemBean.getDatetime());
                chatHolder.tv_content.setText(itemBean.getContent());
                chatHolder.tv_all_data.setText(itemBean.getMsgContent());
                // The listener is set again on each bind because recycled holders move to other
                // positions.
                chatHolder.tv_all_data.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        ChatShowMsgDetailsDialog chatShowMsgDetailsDialog = new ChatShowMsgDetailsDialog(mContext, itemBean.getMsgContent());
                        chatShowMsgDetailsDialog.show();
                    }
                });
                // TextUtils.isEmpty covers both null and "". "0" maps to the first label and any
                // other non-empty value, such as "1", maps to the second.
                if (TextUtils.isEmpty(itemBean.getMsgLineStatus())) {
                    chatHolder.tv_status.setText("");
                } else if (TextUtils.equals(itemBean.getMsgLineStatus(), "0")) {
                    chatHolder.tv_status.setText("离线");
                } else {
                    chatHolder.tv_status.setText("在线");
                }
            }
        }

        /**
         * Caches the five text views so binding does not search for them again.
         */
        public class ChatHolder extends RecyclerView.ViewHolder {
            View view;
            TextView tv_name, tv_time, tv_content, tv_all_data, tv_status;

            public ChatHolder(View itemView) {
                super(itemView);
                view = itemView;
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_content = itemView.findViewById(R.id.tv_content);
                tv_all_data = itemView.findViewById(R.id.tv_all_data);
                tv_status = itemView.findViewById(R.id.tv_status);
            }
        }
    }

    /**
     * BaseAdapter over accountList whose item id is the position; rows are recycled through the
     * convertView tag.
     */
    class TimeAdapter extends BaseAdapter {
        List<ChatMessage> itemBeans;
        private Context context;

        public TimeAdapter(List<ChatMessage> itemBeans, Context mContext) {
            this.itemBeans = itemBeans;
            this.context = mContext;
        }

        @Override public int getCount() {
            // itemBeans must be non-null when the popup list asks for its count.
            return itemBeans.size();
        }

        @Override public Object getItem(int position) {
            return itemBeans.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            ChatMessage bean = itemBeans.get(position);
            // A fresh row is inflated and its holder stored in the tag; a recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_data_time_item_pop, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tx_name.setText(bean.getFriendUsername());
            viewHolder.tx_name.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Dismissing fires the listener set in initTimePopWindow, which restores the
                    // window alpha.
                    mTimePopupWindow.dismiss();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tx_name;

            public ViewHolder(View view) {
                tx_name = (TextView) view.findViewById(R.id.tx_name);
            }
        }
    }

    /**
     * Same as TimeAdapter, but with the user item layout; tapping a name closes the user popup.
     */
    class UserAdapter extends BaseAdapter {
        List<ChatMessage> itemBeans;
        private Context context;

        public UserAdapter(List<ChatMessage> itemBeans, Context mContext) {
            this.itemBeans = itemBeans;
            this.context = mContext;
        }

        @Override public int getCount() {
            return itemBeans.size();
        }

        @Override public Object getItem(int position) {
            return itemBeans.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            ChatMessage bean = itemBeans.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_data_user_item_pop, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tx_name.setText(bean.getFriendUsername());
            viewHolder.tx_name.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Dismissing fires the listener set in initPopWindow, which restores the
                    // window alpha.
                    mPopupWindow.dismiss();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tx_name;

            public ViewHolder(View view) {
                tx_name = (TextView) view.findViewById(R.id.tx_name);
            }
        }
    }

}
