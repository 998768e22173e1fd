/*
 * Shows one month of a chat's history as a seven-column calendar grid and highlights the days that
 * have stored messages. onBindView reads roomId, roomName and the ChatUser from the arguments,
 * sets up the grid and builds the current month, while the previous and next buttons shift the
 * shared newCalendar by one month and rebuild. getAddFriendApply creates one "yyyy/MM/dd" bean per
 * day, marks the days found among the user's local messages, and hands them to loadCalendar, which
 * pads blank cells so rows start on Monday and end full. Tapping a highlighted day leaves its date
 * in the static HISTORY_DATE and opens the chat.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupCalendarBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class GroupCalendarFragment extends DallasFragment implements View.OnClickListener {

    private Context mContext;
    private Activity aty;
    private GroupCalendarFragment frg;
    private RecyclerView recyclerView;
    private GroupCalendarAdapter groupCalendarAdapter;
    private List<GroupCalendarBean.CalendarBean> calenderList = new ArrayList<>();
    private TextView title;
    private TextView tx_last, tv_time;
    private TextView tx_next;
    private ProgressDialog progressDialog;
    private GroupCalendarBean groupCalendarBean;
    private Button btn_back;
    private String roomName = "";
    private List<ChatMessage> messages = null;
    private List<String> listHistroyDate;
    private ChatUser mChatUser;
    /**
     * Month currently shown; only its year and month matter, since each rebuild derives every day
     * cell from it.
     */
    private Calendar newCalendar = Calendar.getInstance();
    private String roomId = "";


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_back) {
            pop();
        } else if (vId == R.id.tx_last) {
            // Both month buttons replace newCalendar with the shifted value and then rebuild the
            // whole grid, including a fresh message query.
            newCalendar = DateUtil.minusMonth(newCalendar);
            Log.d("werwr", "----:" + newCalendar.getTime());
            this.getAddFriendApply();


        } else if (vId == R.id.tx_next) {
            newCalendar = DateUtil.addMonth(newCalendar);
            Log.d("werwr", "----:" + newCalendar.getTime());
            this.getAddFriendApply();
        }


    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_group_calendar;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View
            root) {


        aty = getActivity();
        frg = this;
        mContext = this.getContext();
        btn_back = $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        title = $(R.id.title);
        tx_last = $(R.id.tx_last);
        tv_time = $(R.id.tv_time);
        tx_next = $(R.id.tx_next);
        title.setText(getResources().getString(R.string.search_chat_history));
        tx_last.setOnClickListener(this);
        tx_next.setOnClickListener(this);


        recyclerView = $(R.id.recycler_view);
        roomId = getArguments().getString("roomId");
        roomName = getArguments().getString("roomName");
        mChatUser = getArguments().getParcelable("ChatUser");

        progressDialog = new ProgressDialog(mContext);


        // Seven spans make each grid row one week, matching the Monday-first padding done in
        // loadCalendar.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext,
                7);// SpanCount: 列数;
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts on calenderList itself; loadCalendar later clears and refills that
        // same list.
        groupCalendarAdapter = new GroupCalendarAdapter(calenderList);
        recyclerView.setAdapter(groupCalendarAdapter);
        getAddFriendApply();
    }

    /**
     * 生成所选月份的每一天，并标记有聊天记录的日期
     */
    private void getAddFriendApply() {
        // The header shows the selected month as "yyyy/MM".
        tv_time.setText(DateUtil.toTime(newCalendar.getTimeInMillis(), "yyyy/MM"));

        // The loop bound is the month's day count from getCurrentMonthLastDay, e.g. 30 for a
        // 30-day month.
        int monthNum = getCurrentMonthLastDay();

        groupCalendarBean = new GroupCalendarBean();
        List<GroupCalendarBean.CalendarBean> calendarBeanList = new ArrayList<>();
        // dayCalendar is a shared field; copying newCalendar's time into it leaves newCalendar
        // untouched while the days are set.
        dayCalendar.setTimeInMillis(newCalendar.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date now = dayCalendar.getTime();

        for (int i = 1; i <= monthNum; i++) {
            // Resetting to the base time on each pass sets every day on the same month base before
            // it is formatted.
            dayCalendar.setTime(now);
            dayCalendar.set(Calendar.DAY_OF_MONTH, i);
            Date date = dayCalendar.getTime();

            GroupCalendarBean.CalendarBean calendarBean = new GroupCalendarBean.CalendarBean();
            // Cell dates use "yyyy/MM/dd", the same form the message dates are converted to below,
            // so the two can be compared as plain strings.
            calendarBean.setWorkDate(sdf.format(date));
            calendarBeanList.add(calendarBean);
        }

        groupCalendarBean.setList(calendarBeanList);
        groupCalendarBean.setIsOK("1");

        if (groupCalendarBean.getIsOK().equals("1")) {
            if (groupCalendarBean.getList() != null && groupCalendarBean.getList().size() > 0) {
                // Loads every stored message for this ChatUser, not only the shown month's; the
                // month is narrowed by the day matching below.
                messages = DBQueryHelper.queryChatMessage(mChatUser);
                listHistroyDate = new ArrayList<>();
                for (int i = 0; i < messages.size(); i++) {
                    // Keeps the part before the first space and turns dashes into slashes, so a
                    // value shaped "yyyy-MM-dd ..." becomes "yyyy/MM/dd"; a match then needs the
                    // same zero padding as the cell dates.
                    String str = messages.get(i).getDatetime().split(" ")[0].replaceAll("-", "/");
                    // Keeps distinct dates only, so each day is compared against each history date
                    // once.
                    if (!listHistroyDate.contains(str)) {
                        listHistroyDate.add(str);
                    }
                }

                for (int i = 0; i < groupCalendarBean.getList().size(); i++) {
                    // Each day defaults to "0" and becomes "1" if its string equals any history
                    // date; "1" is what the adapter highlights and makes clickable.
                    groupCalendarBean.getList().get(i).setIsClick("0");
                    for (int j = 0; j < listHistroyDate.size(); j++) {
                        if (groupCalendarBean.getList().get(i).getWorkDate().equals(listHistroyDate.get(j))) {
                            groupCalendarBean.getList().get(i).setIsClick("1");
                        }
                    }
                }
                loadCalendar(groupCalendarBean.getList());
            }


        }
    }

    private void loadCalendar(List<GroupCalendarBean.CalendarBean> calender) {

        // The first bean is day 1, whose weekday decides how many blank cells lead the grid.
        String date = calender.get(0).getWorkDate();

        Calendar rightNow = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date dates = sdf.parse(date.replace("/", ""));
            rightNow.setTime(dates);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the mapping below turns it
            // into the count of days since Monday.
            int weekDay = rightNow.get(Calendar.DAY_OF_WEEK);    // 2 （周一）: 1 （周日）

            // Sunday (1) needs 6 leading blanks and any other day needs weekday minus 2, e.g.
            // Wednesday (4) gives 2 and Monday (2) gives 0.
            if (weekDay == 1) {
                weekDay = 6;
            } else {
                weekDay = weekDay - 2;
            }
            if (calenderList == null) {
                calenderList = new ArrayList<>();
            } else {
                // Clearing in place keeps the list the adapter already holds in step with the new
                // month.
                calenderList.clear();
            }
            for (int i = 0; i < weekDay; i++) {
                GroupCalendarBean.CalendarBean info = new GroupCalendarBean.CalendarBean();
                // Padding cells have isDay false, so the adapter shows them empty and without a
                // click action.
                info.isDay = false;
                calenderList.add(info);
            }
            calenderList.addAll(calender);

            int res = 0;
            // Adds trailing blanks to complete the last week: 2 leading blanks plus 31 days is 33
            // cells, 33 % 7 = 5, so 2 are added for 35; when the size is already a multiple of 7
            // the expression gives 7, which is skipped, and nothing is added.
            if (7 - (calenderList.size() % 7) != 7) {
                res = 7 - (calenderList.size() % 7);
            }
            for (int i = 0; i < res; i++) {
                GroupCalendarBean.CalendarBean info = new GroupCalendarBean.CalendarBean();
                info.isDay = false;
                calenderList.add(info);
            }

            groupCalendarAdapter.setCalenderList(calenderList);
            groupCalendarAdapter.notifyDataSetChanged();
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Binds day cells; its list is swapped through setCalenderList, and callers must call
     * notifyDataSetChanged afterwards for the grid to redraw.
     */
    class GroupCalendarAdapter extends RecyclerView.Adapter<GroupCalendarAdapter.ViewHolder> {
        private List<GroupCalendarBean.CalendarBean> calenderList;

        public GroupCalendarAdapter(List<GroupCalendarBean.CalendarBean> calenderList) {
            this.calenderList = calenderList;
        }

        public void setCalenderList(List<GroupCalendarBean.CalendarBean> calenderList) {
            this.calenderList = calenderList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_group_calendar, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            final GroupCalendarBean.CalendarBean info = calenderList.get(position);

            if(info.isDay)
            {
                //获取每一天
                String[] today_date = info.getWorkDate().split("/");
                String day = today_date[today_date.length - 1];
                holder.tv_name.setText(day);
                holder.tv_name.setBackgroundResource(R.color.transparent);


                //highlight
                if("1".equals(info.getIsClick()))
                {
                    holder.tv_name.setTextColor(getResources().getColor(R.color.calendar_day_color));
                    // Only highlighted days get a listener; the tap stores the cell's date and
                    // opens the chat with the same ChatUser.
                    holder.ly_parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HISTORY_DATE = info.getWorkDate();
                            IMUtil.startChatFragment(frg, mChatUser, null);

                        }
                    });
                }else{
                    holder.tv_name.setTextColor(getResources().getColor(R.color.calendar_tv_color));
                    // Clearing the listener matters because views are recycled; a cell that last
                    // held a highlighted day would otherwise keep its old click action.
                    holder.ly_parent.setOnClickListener(null);
                }


            }else{
                // Blank cells also drop the text and listener left over from a recycled day cell.
                holder.tv_name.setText("");
                holder.ly_parent.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return calenderList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;
            LinearLayout ly_parent;

            public ViewHolder(View view) {
                super(view);
                tv_name = view.findViewById(R.id.tv_name);
                ly_parent = view.findViewById(R.id.ly_parent);
            }
        }
    }

    /**
     * Static and public; holds "0" until a highlighted day is tapped, then that day's "yyyy/MM/dd"
     * string.
     */
    public static String HISTORY_DATE = "0";

    /**
     * Scratch calendar reused by getAddFriendApply while building each day of the month.
     */
    Calendar dayCalendar = Calendar.getInstance();
    /**
     * Counts the days in newCalendar's month on a clone, so the shown month itself is not changed.
     */
    public int getCurrentMonthLastDay() {
        Calendar calendar = (Calendar) newCalendar.clone();
        calendar.set(Calendar.DATE, 1);//把日期设置为当月第一天
        // roll changes the day without carrying into the month, so stepping back one from day 1
        // wraps to the month's last day, e.g. 29 for February in a leap year.
        calendar.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }
}
