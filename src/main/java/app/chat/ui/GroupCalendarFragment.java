/*
 * Shows a month calendar for one chat user and marks the days that have stored messages, so
 * tapping such a day opens the chat at that date. refreshCalendar makes one entry per day of the
 * month held in currentCalendar. It collects the distinct yyyy/MM/dd dates from
 * ChatQueries.listUserMessages(chatUser) and flags the matching days. buildDayGrid then pads the
 * list with blank cells so it fills a seven-column grid whose first column is Monday. The previous
 * and next buttons replace currentCalendar through DateUtils and rebuild the grid, and other
 * buttons open search or offline-message screens. onViewCreated must run before any refresh,
 * because it sets the views, the adapter and chatUser.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupCalendarBean;

import app.common.BooleanConstants;
import app.chat.service.ChatQueries;
import app.common2.AppUtils;
import app.config.HorizontalAnimFragment;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.json.JsonParser;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.ui.dialog.TipDialog2;
import app.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GroupCalendarFragment extends HorizontalAnimFragment implements View.OnClickListener{
    public Context context;
    public GroupCalendarFragment fragment;

    public TextView tx_last;
    public TextView tv_time;
    public TextView tx_next;
    public LinearLayout ly_search;
    public Button btn_back;
    public TextView title;
    public ImageView img_industry;

    public RecyclerView recyclerView;
    public CalendarAdapter adapter;
    /**
     * The adapter is built on this same list instance, and buildDayGrid clears and refills it in
     * place, so the adapter sees each rebuild before it is notified.
     */
    public List<GroupCalendarBean.CalendarBean> days = new ArrayList<>(); // 包含前后空白占位符

    /**
     * Only the year and month of this calendar matter: the header shows yyyy/MM, and every day
     * entry is derived by setting the day-of-month on a copy.
     */
    public Calendar currentCalendar = Calendar.getInstance();
    public static String seledctDate = "0";//聊天筛选
    public String roomId = "";
    public ChatUser chatUser;
    public List<ChatMessage> chatMessages = null;
    public List<String> list;
    public GroupCalendarBean calendarBean;
    @Override
    public Object setLayout() {
        return R.layout.fragment_group_calendar;
    }
    /**
     * Scratch calendar reused by every refresh, so currentCalendar itself is never moved to
     * another day.
     */
    public Calendar tempCalendar = Calendar.getInstance();
    @Override
    public void onViewCreated(Bundle savedInstanceState, View contentView) {
        getActivity();
        this.fragment=this;
        context = getContext();

        btn_back= (Button) findView(R.id.btn_back);
        btn_back.setOnClickListener(this);
        title = (TextView) findView(R.id.title);
        tx_last = (TextView) findView(R.id.tx_last);

        tv_time = (TextView) findView(R.id.tv_time);

        tx_next = (TextView) findView(R.id.tx_next);

        ly_search = (LinearLayout) findView(R.id.ly_search);

        img_industry = (ImageView) findView(R.id.img_industry);
        img_industry.setOnClickListener(this);

        title.setText(getResources().getString(R.string.search_chat_history));
        tx_last.setOnClickListener(this);
        tx_next.setOnClickListener(this);
        ly_search.setOnClickListener(this);

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        // getArguments() must be non-null here, and it is expected to carry roomId and the
        // ChatUser parcelable; chatUser is later used to query messages.
        roomId=getArguments().getString("roomId");
        getArguments().getString("roomName");
        chatUser= (ChatUser) getArguments().getParcelable("ChatUser");

        new ProgressDialog(context);

        // Seven columns, one per weekday, which is what the leading and trailing padding in
        // buildDayGrid assumes.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 7); // 7列
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CalendarAdapter(days);
        recyclerView.setAdapter(adapter);

        // Must come after the adapter and chatUser are set, since the refresh queries messages for
        // chatUser and pushes the grid into the adapter.
        refreshCalendar();//刷新日历
        // If either flag is set the offline-message icon is hidden. Otherwise the icon is shown,
        // and the tip dialog appears only once, because the preference is cleared before the
        // dialog is shown.
        if (BooleanConstants.showLeaveButton||BooleanConstants.showPunchButton){
            img_industry.setVisibility(View.GONE);
        }else {
            img_industry.setVisibility(View.VISIBLE);
            if (AppPrefs.isUserLoginFirstForChat()){
                AppPrefs.setUserLoginFirstForChat(false);
                TipDialog2 tipDialog2 = new TipDialog2(context);
                tipDialog2.setListener(new TipDialog2.OnCancelListener() {
                    @Override
                    public void cancel() {
                    }
                });
                tipDialog2.show();
            }

        }


        // The start time is taken at the call itself, so the logged ExecutionTime is close to
        // zero.
        logOperation("2", "200", "6", "", System.currentTimeMillis(), "", "");


    }

    /**
     * Rebuilds the header text, the per-day entries and their has-messages flags for the shown
     * month, then hands the list to buildDayGrid.
     */
    public final void refreshCalendar() {
        tv_time.setText(DateUtils.formatMillisWithPattern(currentCalendar.getTimeInMillis(),"yyyy/MM"));
        int maxDaysInMonth =getDaysInMonth();

        calendarBean=new GroupCalendarBean();
        List<GroupCalendarBean.CalendarBean> xlist1= new ArrayList<GroupCalendarBean.CalendarBean>();
        tempCalendar.setTimeInMillis(currentCalendar.getTimeInMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date originalDate = tempCalendar.getTime(); // 保存原始日期

        // Each pass resets to the saved date before setting day i, so the steps never build on
        // each other. For February 2024 this yields 29 entries, "2024/02/01" through "2024/02/29".
        for (int i = 1; i <= maxDaysInMonth; i++) {
            tempCalendar.setTime(originalDate); // 重置为原始日期
            tempCalendar.set(Calendar.DAY_OF_MONTH, i); // 设置为第i天
            Date newDate = tempCalendar.getTime();

            GroupCalendarBean.CalendarBean calendarBean = new GroupCalendarBean.CalendarBean();
            calendarBean.setWorkDate(simpleDateFormat.format(newDate));
            xlist1.add(calendarBean);
        }

        calendarBean.setList(xlist1);
        calendarBean.setIsOK("1");
        // isOK was set to "1" just above, and every month has at least 28 days, so this branch is
        // always taken.
        if (calendarBean.getIsOK().equals("1")&&calendarBean.getList()!=null&&calendarBean.getList().size()>0) {

            //处理那些是有聊天记录的
            chatMessages = ChatQueries.listUserMessages(chatUser);
            list=new ArrayList<>();
            for (int m=0;m<chatMessages.size();m++){
                // Each message datetime is split on its first space. For "2024-03-05 10:00:00",
                // the date part "2024-03-05" becomes "2024/03/05", the same format as workDate.
                // Despite the variable name, it holds a full date, and each date is stored only
                // once.
                String[] datetime=chatMessages.get(m).getDatetime().split(" ");
                String yearMonth = datetime[0].replaceAll("-", "/");
                if (!list.contains(yearMonth)){
                    list.add(yearMonth);
                }
            }

            // Every day is first reset to "0" and then set to "1" if its workDate equals any
            // collected message date.
            for (int n=0;n<calendarBean.getList().size();n++){
                calendarBean.getList().get(n).setIsClick("0");
                for (int nn=0;nn<list.size();nn++){
                    if (calendarBean.getList().get(n).getWorkDate().equals(list.get(nn))){
                        calendarBean.getList().get(n).setIsClick("1");
                    }
                }
            }
            //按当月一号是星期几生成日历网格
            buildDayGrid(calendarBean.getList());
        }
    }

    /**
     * 获取当前显示月份的天数
     */
    public int getDaysInMonth() {
        // Works on a copy so that currentCalendar is not changed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentCalendar.getTimeInMillis()); // 以当前显示的月份为准
        calendar.set(Calendar.DAY_OF_MONTH, 1); // 设置为本月第一天
        // roll changes only the day field and wraps within the month, so rolling back one from day
        // 1 lands on the last day. For February 2023 it goes from 1 to 28.
        calendar.roll(Calendar.DAY_OF_MONTH, -1); // 获取本月最后一天的日期
        int maxDaysInMonth = calendar.get(Calendar.DAY_OF_MONTH); // 最后一天的日期就是当月天数
        return maxDaysInMonth;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            pop();
        } else if (v.getId() == R.id.tx_last) {
            // The result of DateUtils replaces the shown month, and the whole grid is rebuilt from
            // it.
            currentCalendar = DateUtils.subtractCycleDays(currentCalendar);
            Log.d("werwr","----:"+currentCalendar.getTime());
            refreshCalendar();
        } else if (v.getId() == R.id.tx_next) {
            currentCalendar = DateUtils.addCycleDays(currentCalendar);
            Log.d("werwr","----:"+currentCalendar.getTime());
            refreshCalendar();
        } else if (v.getId() == R.id.ly_search) {
            ChatSearchFragment chatSearchFragment=new ChatSearchFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("ChatUser", chatUser);
            chatSearchFragment.setArguments(bundle);
            start(chatSearchFragment);
        }else if (v.getId() == R.id.img_industry) {
            CheckOfflineMsgFragment checkOfflineFragment=new CheckOfflineMsgFragment();
            Bundle bundle = new Bundle();
            // roomId is passed only when it is non-empty; chatUser is always passed.
            if (!TextUtils.isEmpty(roomId)){
                bundle.putString("roomId",roomId);
            }
            bundle.putParcelable("ChatUser", chatUser);
            checkOfflineFragment.setArguments(bundle);
            start(checkOfflineFragment);
        }
    }

    public final void buildDayGrid(List<GroupCalendarBean.CalendarBean> days1) {
        // The first entry is always the 1st of the month; its slashes are removed so the yyyyMMdd
        // parser can read it.
        String date = days1.get(0).getWorkDate();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            calendar.setTime(sdf.parse(date.replace("/","")));
            int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // 星期天是 1，星期一是 2，星期二是 3，以此类推到星期六是 7
            // Calendar numbers Sunday as 1 through Saturday as 7, so this maps the first day to
            // leading blanks for a Monday-first week: Monday gives 0, Wednesday (4) gives 2,
            // Sunday gives 6.
            if (firstDayOfWeek == 1) {
                firstDayOfWeek = 6;
            } else {
                firstDayOfWeek = firstDayOfWeek - 2;
            }
            // 添加前面的空格
            if (days == null) {
                days = new ArrayList<>();
            } else {
                days.clear();
            }

            for (int i = 0; i < firstDayOfWeek; i++) {
                GroupCalendarBean.CalendarBean calendarBean = new GroupCalendarBean.CalendarBean();
                calendarBean.isDay = false;
                days.add(calendarBean);
            }
            days.addAll(days1);

            // 添加后面的空格
            int leftDays = 7 - (days.size() % 7);
            if (leftDays == 7) {
                leftDays = 0;
            }
            for (int i = 0; i < leftDays; i++) {
                GroupCalendarBean.CalendarBean calendarBean = new GroupCalendarBean.CalendarBean();
                calendarBean.isDay = false;
                days.add(calendarBean);
            }
            // Passes the same list back and then redraws every cell.
            adapter.setItems(days);
            adapter.notifyDataSetChanged();

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    /**
     * Binds each grid cell to its entry. Real days show their day number and, when they have
     * messages, a tap target; blank cells show nothing.
     */
    public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.DayViewHolder> {
        public List<GroupCalendarBean.CalendarBean> items;
        public class DayViewHolder extends RecyclerView.ViewHolder {
            public TextView dayText;
            public LinearLayout dayLayout;

            public DayViewHolder(View itemView) {
                super(itemView);
                dayText = itemView.findViewById(R.id.tv_name);
                dayLayout=itemView.findViewById(R.id.ly_parent);
            }
        }
        public CalendarAdapter(List<GroupCalendarBean.CalendarBean> days) {
            this.items = days;
        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_group_calendar, parent, false);
            return new DayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {
            GroupCalendarBean.CalendarBean calendarBean=items.get(position);
            if (calendarBean.isDay) {
                // 当前日期为yyyy/MM/dd格式的字符串
                String daysofMonth[] = calendarBean.getWorkDate().split("/");
                // The day number is the last part of workDate, so "2024/03/05" shows "05" with its
                // leading zero.
                String day = daysofMonth[(daysofMonth.length - 1)];
                holder.dayText.setText(day);
                holder.dayText.setBackgroundResource(R.color.transparent);
                // A day with messages gets the theme color and, when tapped, stores its date in
                // the static HISTORY_DATE of the message package's GroupCalendarFragment before
                // opening the chat.
                if ("1".equals(calendarBean.getIsClick())) {//有聊天记录
                    holder.dayText.setTextColor(getResources().getColor(R.color.theme));
                    holder.dayLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.zentaria.dallas_mo.message.GroupCalendarFragment.HISTORY_DATE = calendarBean.getWorkDate();
                            ChatLauncher.openChat(fragment, chatUser, null);
                        }
                    });
                }else {
                    holder.dayText.setTextColor(getResources().getColor(R.color.calendar_tv_color));
                    // Holders are recycled, so listeners must be cleared here; otherwise a reused
                    // cell would keep an earlier day's click action.
                    holder.dayLayout.setOnClickListener(null);
                }
            } else {
                // Placeholder cells get empty text and no click action.
                holder.dayText.setText("");
                holder.dayLayout.setOnClickListener(null);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
        public void setItems(List<GroupCalendarBean.CalendarBean> items) {
            this.items = items;
        }
    }

    //用户行为监控写入
    public void logOperation(String OperationType, String StatusCode, String OperationTarget, String ResourceId, Long Start_date, String RequestParams, String ResponseData) {
        // Builds a usage-log map, where ExecutionTime is the milliseconds between the given start
        // time and now, and posts it as an encrypted request.
        long End_date = System.currentTimeMillis();
        WeakHashMap<String, Object> log = new WeakHashMap<>();
        JSONArray versionJson=new JSONArray();
        try {
            JSONObject deviceJson = new JSONObject();
            // The app version, with "V" removed, is wrapped in a one-element JSON array and sent
            // under the UserAgent key.
            deviceJson.put("version", AppUtils.getVersionName().replace("V",""));
            versionJson.put(deviceJson);
            log.put("EmpNo", AppPrefs.getEmpNo());
            log.put("OperationType", OperationType);
            log.put("OperationTarget", OperationTarget);
            log.put("ResourceId", ResourceId);
            log.put("ClientIp", "");
            log.put("DeviceType", "android");
            log.put("UserAgent", versionJson);
            log.put("StatusCode", StatusCode);
            log.put("ExecutionTime", End_date - Start_date);
            log.put("RequestParams", RequestParams);
            log.put("ResponseData", ResponseData);
            log.put("ErrorStack", "");
            log.put("Func", "框架-addClientOperationLog");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(log);
        builder.setTag("YOUR_SERVICE_ID");
        builder.setEncrypted(true);
        // The encrypted response is decrypted, logged and parsed into CommonResult, and any
        // failure here is only printed.
        builder.setResponseHandler(response -> {
            try {
                String deResult = AesCipher.decryptResponse(response);
                DebugLog.logErrorDefault("smack=getSensitiveWords====" + deResult);
                CommonResult result = JsonParser.parseObject(deResult, CommonResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The result and callback handlers are left empty, so the request is sent without further
        // handling of its outcome.
        builder.setResultHandler(() -> {

        });
        builder.setCallback((code, result) -> {

        });
        builder.build().post();
    }
}
