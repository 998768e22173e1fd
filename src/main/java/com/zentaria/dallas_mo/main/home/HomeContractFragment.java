/*
 * Builds the contract staff home screen as a column of cards inside home_view. initData asks the
 * server which cards to show for the date in timeForDay. For each entry of type "3" or "4" it
 * starts a second request, initWorkData or initAttendence, and keeps the result in workList or
 * attendenceBean. Each finished sub-request adds to flag, and showView redraws the column only
 * once flag reaches the size of contractList, so all cards appear together after the slowest
 * reply. loadId tags each round, so choosing a new date in the calendar popup or submitting
 * feedback restarts loading and makes late replies from the old round be ignored.
 */
package com.zentaria.dallas_mo.main.home;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.fragments.bottom.BottomItemFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.ui.view.MyGridView;
import com.zentaria.dallas_core.ui.view.MyListView;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.date.DateUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.main.FrgWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 契約社員
 */
public class HomeContractFragment extends BottomItemFragment implements View.OnClickListener {

    /**
     * Selected day as "MM/dd/yyyy". It is sent as WorkDate with every request and shown in the
     * work card's title. The calendar popup replaces it before a reload.
     */
    private String timeForDay;

    /**
     * Rows from the last successful type "3" reply. showView reads only its first element.
     */
    private List<WorkListBean> workList;
    /**
     * Last successful type "4" reply. showView reads its title and rows for the attendance card.
     */
    private AttendenceBean attendenceBean;

    /**
     * Count of finished type "3"/"4" sub-requests, whether they succeeded, failed or errored,
     * plus entries of any other type. showView only builds cards once this equals contractList.size().
     */
    private int flag=0;

    /**
     * Number of the latest load; replies that belong to an earlier load are ignored.
     */
    private int loadId=0;

    /**
     * Card entries from the homepage request. Their order is the order of the cards on screen, and
     * their success flags decide which cards are drawn.
     */
    private List<HomeContractBean.HomeContractItemBean> contractList=new ArrayList<>();
    private Calendar newCalendar = Calendar.getInstance();
    private long curMonth;

    private LinearLayout home_view;
    /**
     * Ordered Sunday first so that Calendar.DAY_OF_WEEK minus 1 indexes it directly.
     */
    private String[] strWeek = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    @Override
    public Object setLayout() {
        return R.layout.fragment_home_contract;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        // Only the first bind reads the calendar. Later date changes come from the popup as
        // strings.
        curMonth = newCalendar.getTimeInMillis();
        timeForDay = DateUtils.toTime(curMonth,"MM/dd/yyyy");
        home_view=$(R.id.home_view);
        initData();
        // Runs before any reply has come in. flag and contractList are both 0 here, so this only
        // empties the container.
        showView();
    }

    /**
     * Turns a "MM/dd/yyyy" string into that string plus a short weekday name. It returns "" when
     * parsing fails, so the work card then shows an empty title.
     */
    private String getTitle(String times) {
        String title = "";
        String dateStr = times;
        Calendar rightNow = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy");//固定格式的日期
        Date dt;
        try {
            // Removing the slashes lets the fixed "MMddyyyy" pattern parse the value held in
            // timeForDay.
            dt = sdf.parse(dateStr.replace("/",""));
            rightNow.setTime(dt);
            int wek = rightNow.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. A Monday gives 2, which picks
            // strWeek[1], "Mon".
            title = times + " " + strWeek[wek - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Starts a new loading round. The homepage reply lists the cards, and type "3" and "4" entries
     * each trigger their own request, which must report back through flag before anything is
     * drawn.
     */
    private void initData(){
        // Both are reset before the request goes out. The loadId guards in this round's callbacks
        // then reject any reply from an earlier round, so the earlier round cannot add to the new
        // count.
        flag=0;
        final int load=++loadId;
        RestClient.builder()
                .params("Func", "AppFrame-GetPhoneHomepageSpv2")
                .params("WorkDate", timeForDay)
                .params("User",DallasPreference.getEmpNo())
                .params("AppVersion", AppUtil.getVersionName())
                .params("AppType", "Android")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if(load!=loadId){
                            return;
                        }
                        // Replies come back encrypted and are decrypted with the default key
                        // before fastjson maps them onto the bean.
                        HomeContractBean result = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), HomeContractBean.class);
                        if(TextUtils.equals(result.getIsOK(),"1")){
                            // The old entries are replaced only when the new list has items. An
                            // empty or missing list leaves contractList as it was.
                            if(result.getList()!=null&&result.getList().size()>0){
                                contractList.clear();
                                contractList.addAll(result.getList());
                                // Any type other than "3" or "4" starts no sub-request and is
                                // counted as finished at once.
                                for(int i=0;i<contractList.size();i++){
                                    if(TextUtils.equals(contractList.get(i).getType(),"3")){
                                        initWorkData(contractList.get(i));
                                    }else if(TextUtils.equals(contractList.get(i).getType(),"4")){
                                        initAttendence(contractList.get(i));
                                    }else{
                                        flag++;
                                    }
                                }
                                // Covers a list with no "3" or "4" entries. No sub-request will
                                // call showView, so the cards are drawn here.
                                if(flag==contractList.size()){
                                    showView();
                                }
                            }
                        }else if(TextUtils.equals(result.getIsOK(),"0")){

                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }

    /**
     * Loads the work card data for one type "3" entry, using the Func name the homepage reply gave
     * for that entry.
     */
    private void initWorkData(final HomeContractBean.HomeContractItemBean bean) {
        // Read when the request is made from the homepage callback, so it holds that round's
        // number. Every callback below compares it with the current loadId.
        final int load=loadId;
        RestClient.builder()
                .params("Func", bean.getFunc())
                .params("WorkDate", timeForDay)
                .params("User",DallasPreference.getEmpNo())
                .params("AppVersion", AppUtil.getVersionName())
                .params("AppType", "Android")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if(load!=loadId){
                            return;
                        }
                        // Counted before the reply is checked. A reply whose isOK is not "1" still
                        // counts as finished, but the entry stays unmarked and no redraw happens
                        // from this path.
                        flag++;
                        WorkBean result = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), WorkBean.class);
                        if(TextUtils.equals(result.getIsOK(),"1")){
                            workList=result.getList();
                            for(int j=0;j<contractList.size();j++){
                                // Marks every entry that has the same type, not only this bean.
                                // Two type "3" entries would therefore both be drawn from the same
                                // workList.
                                if(TextUtils.equals(contractList.get(j).getType(),bean.getType())){
                                    contractList.get(j).setSuccess(true);
                                }
                            }
                            // This path, the matching one for attendance, and every failure or
                            // error redraw once counted.
                            showView();
                        }else if(TextUtils.equals(result.getIsOK(),"0")){

                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if(load!=loadId){
                            return;
                        }
                        flag++;
                        showView();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if(load!=loadId){
                            return;
                        }
                        flag++;
                        showView();
                    }
                })
                .build()
                .post();
    }

    /**
     * Loads the attendance card data for one type "4" entry. It follows the same counting and
     * stale-reply rules as initWorkData.
     */
    private void initAttendence(final HomeContractBean.HomeContractItemBean bean) {
        final int load=loadId;
        RestClient.builder()
                .params("Func", bean.getFunc())
                .params("WorkDate", timeForDay)
                .params("User",DallasPreference.getEmpNo())
                .params("AppVersion", AppUtil.getVersionName())
                .params("AppType", "Android")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if(load!=loadId){
                            return;
                        }
                        flag++;
                        AttendenceBean result = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), AttendenceBean.class);
                        if(TextUtils.equals(result.getIsOK(),"1")){
                            attendenceBean=result;
                            for(int j=0;j<contractList.size();j++){
                                if(TextUtils.equals(contractList.get(j).getType(),bean.getType())){
                                    contractList.get(j).setSuccess(true);
                                }
                            }
                            showView();
                        }else if(TextUtils.equals(result.getIsOK(),"0")){

                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if(load!=loadId){
                            return;
                        }
                        flag++;
                        showView();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if(load!=loadId){
                            return;
                        }
                        flag++;
                        showView();
                    }
                })
                .build()
                .post();
    }

    /**
     * Rebuilds all cards from contractList, workList and attendenceBean. It is called after every
     * counted reply but does nothing until all are counted.
     */
    private void showView(){
        // Clears the container first, so repeated calls within a round and reloads never stack
        // duplicate cards.
        home_view.removeAllViews();
        // Example: two entries of types "3" and "4" need two finished sub-requests. After the
        // first one flag is 1 of 2, so the container stays empty. After the second one both cards
        // are built.
        if(flag==contractList.size()){
            for(int i=0;i<contractList.size();i++){
                // Entries whose sub-request failed or returned a non-"1" isOK stay unmarked and
                // get no card.
                if(contractList.get(i).isSuccess()){
                    View convertView = null;
                    if(TextUtils.equals(contractList.get(i).getType(),"3")){
                        convertView= LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_work,home_view,false);
                        TextView tv_calender=convertView.findViewById(R.id.tv_calender);
                        ImageView img_calender=convertView.findViewById(R.id.img_calender);
                        TextView tv_key=convertView.findViewById(R.id.tv_key);
                        TextView tv_value=convertView.findViewById(R.id.tv_value);
                        MyGridView gridview_work=convertView.findViewById(R.id.gridview_work);
                        MyGridView gridview_work_item=convertView.findViewById(R.id.gridview_work_item);
                        //日历
                        img_calender.setOnClickListener( new WorkListener());
                        // Each redraw shows the date currently in timeForDay, so the title follows
                        // the date picked in the popup.
                        tv_calender.setText( getTitle(timeForDay));
                        if(workList!=null&&workList.size()>0){
                            tv_key.setText(workList.get(0).getTitle());
                            tv_value.setText(workList.get(0).getTitleValue());
                            if(workList.get(0).getList()!=null&&workList.get(0).getList().size()>0){
                                //其他item
                                gridview_work.setNumColumns(workList.get(0).getList().size());
                                gridview_work_item.setNumColumns(workList.get(0).getList().size());
                                WorkAdapter workAdapter=new WorkAdapter(getContext(),workList.get(0).getList());
                                gridview_work.setAdapter(workAdapter);
                                //item
                                WorkItemAdapter workItemAdapter=new WorkItemAdapter(getContext(),workList.get(0).getList());
                                gridview_work_item.setAdapter(workItemAdapter);
                            }
                        }
                    }else if(TextUtils.equals(contractList.get(i).getType(),"4")){
                        convertView= LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_attendence,home_view,false);
                        TextView tv_name=convertView.findViewById(R.id.tv_name);
                        ImageView icon=convertView.findViewById(R.id.icon);
                        MyListView listview_item=convertView.findViewById(R.id.listview_item);
                        // attendenceBean is non-null here because a type "4" entry is only marked
                        // successful after attendenceBean has been set.
                        tv_name.setText(attendenceBean.getTitle());
                        // The header icon collapses and expands the row list under it.
                        icon.setOnClickListener(new Attendence(listview_item,icon));
                        //item
                        if(attendenceBean.getList()!=null&&attendenceBean.getList().size()>0){
                            AttendenceAdapter adapter=new AttendenceAdapter(getContext(),attendenceBean.getList());
                            listview_item.setAdapter(adapter);
                        }
                    }
                    home_view.addView(convertView);
                }
            }
        }
    }

    /**
     * Toggles one attendance card's row list between shown and hidden, swapping the arrow icon to
     * right when hidden and down when shown.
     */
    private class Attendence implements View.OnClickListener{
        private MyListView listview_item;
        private ImageView icon;

        public Attendence(MyListView listview_item, ImageView icon) {
            this.listview_item = listview_item;
            this.icon = icon;
        }

        @Override
        public void onClick(View view) {
            if(listview_item.getVisibility()== View.VISIBLE){
                listview_item.setVisibility(View.GONE);
                icon.setImageResource(R.mipmap.home_btn_arrow_right);
            }else{
                listview_item.setVisibility(View.VISIBLE);
                icon.setImageResource(R.mipmap.home_btn_arrow_down);
            }
        }
    }

    /**
     * Opens the calendar popup over the whole window. The popup reads the current date through
     * UpOrDown and hands back a picked date through toCalendar.
     */
    private class WorkListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CalendarPopupWindow popupWindow = new CalendarPopupWindow( getActivity());
            popupWindow.setOnData( new CalendarPopupWindow.OnGetData() {
                @Override
                public String UpOrDown() {
                    return timeForDay;
                }

                @Override
                public void toCalendar(String time) {
                    // The new date is stored before initData runs, because the homepage request
                    // and every sub-request read timeForDay when they are built.
                    timeForDay = time;
                    initData();
                }
            } );
            popupWindow.showAtLocation( getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0 );
        }
    }

    /**
     * Fills the upper work grid with one key and value pair per item.
     */
    class WorkAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<WorkItemBean> list;

        public WorkAdapter(Context context,List<WorkItemBean> list) {
            this.inflater = LayoutInflater.from(context);
            this.list=list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder;
            // Inflates and caches the text views only for new cells. Recycled cells get their
            // holder back from the tag.
            if(view==null){
                view=inflater.inflate(R.layout.fragment_home_work_s,null);
                mHolder=new ViewHolder();
                mHolder.tv_key=view.findViewById(R.id.tv_key);
                mHolder.tv_value=view.findViewById(R.id.tv_value);
                view.setTag(mHolder);
            }else{
                mHolder=(ViewHolder)view.getTag();
            }

            //获取项目对象
            WorkItemBean info = list.get(i);
            //设置控件的数据
            mHolder.tv_key.setText( info.getKey());
            mHolder.tv_value.setText(info.getVal());
            return view;
        }

        class ViewHolder {
            TextView tv_key;
            TextView tv_value;
        }
    }

    /**
     * Fills the lower work grid with one icon and button label per item. It uses the same list as
     * WorkAdapter.
     */
    class WorkItemAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<WorkItemBean> list;

        public WorkItemAdapter(Context context,List<WorkItemBean> list) {
            this.inflater = LayoutInflater.from(context);
            this.list=list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder;
            if(view==null){
                view=inflater.inflate(R.layout.fragment_home_work_item_s,null);
                mHolder=new ViewHolder();
                mHolder.img_icon=view.findViewById(R.id.img_icon);
                mHolder.tv_value=view.findViewById(R.id.tv_value);
                mHolder.ly_parent=view.findViewById(R.id.ly_parent);
                view.setTag(mHolder);
            }else{
                mHolder=(ViewHolder)view.getTag();
            }

            //获取项目对象
            WorkItemBean info = list.get(i);

            //设置控件的数据
            Glide.with(getContext()).load(info.getIcon()).into(mHolder.img_icon);
            mHolder.tv_value.setText(info.getBtnName());

            // A fresh listener is set on every bind, so a recycled cell always acts on the item it
            // now shows.
            mHolder.ly_parent.setOnClickListener(new ItemListener(info,i));
            return view;
        }

        class ViewHolder {
            ImageView img_icon;
            TextView tv_value;
            LinearLayout ly_parent;
        }

        /**
         * Runs the action given by an item's click flag.
         */
        class ItemListener implements View.OnClickListener{
            private int position;
            private WorkItemBean info;
            public ItemListener(WorkItemBean info,int position) {
                this.position=position;
                this.info=info;
            }
            @Override
            public void onClick(View view) {
                // "N" and "C" do nothing. "R" sends a feedback result. "W" opens a web page.
                if(TextUtils.equals(info.getClickFlag(),"N")){

                }else if(TextUtils.equals(info.getClickFlag(),"R")){
                    submitFeed(info.getBtnType());
                }else if(TextUtils.equals(info.getClickFlag(),"C")){

                }else if(TextUtils.equals(info.getClickFlag(),"W")){
                    FrgWebView frg=new FrgWebView();
                    Bundle bundle=new Bundle();
                    bundle.putString("WEB_URL",info.getWebUrl());
                    frg.setArguments(bundle);
                    // The web view is pushed through the parent fragment's support delegate, so it
                    // opens in that parent's stack.
                    getParentFragments().getSupportDelegate().start(frg);
                }
            }
        }
    }

    /**
     * Posts a feedback result of the given button type for the selected day. The description is
     * always empty.
     */
    private void submitFeed(String type){
        RestClient.builder()
                .params("Func", "AppContractConfirm-SubmitFeedbackResult")
                .params("WorkDate", timeForDay)
                .params("Eeid",DallasPreference.getEmpNo())
                .params("ResultType",type)
                .params("ResultDesc","")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        WorkBean result = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), WorkBean.class);
                        if(TextUtils.equals(result.getIsOK(),"1")){
                            // A successful submit reloads the whole screen, so the cards show the
                            // server's state after the feedback.
                            initData();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }

    /**
     * Fills an attendance card's list with one title and value row per entry. It uses the same
     * holder pattern as the work adapters.
     */
    class AttendenceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<AttendenceListBean> list;

        public AttendenceAdapter(Context context,List<AttendenceListBean> list) {
            this.inflater = LayoutInflater.from(context);
            this.list=list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder;
            if(view==null){
                view=inflater.inflate(R.layout.fragment_home_attendence_item,null);
                mHolder=new ViewHolder();
                mHolder.tv_title=view.findViewById(R.id.tv_title);
                mHolder.tv_value=view.findViewById(R.id.tv_value);
                view.setTag(mHolder);
            }else{
                mHolder=(ViewHolder)view.getTag();
            }

            //获取项目对象
            AttendenceListBean info = list.get(i);
            //设置控件的数据
            mHolder.tv_title.setText( info.getKey());
            mHolder.tv_value.setText(info.getVal());
            return view;
        }

        class ViewHolder {
            TextView tv_title;
            TextView tv_value;
        }
    }

    @Override
    public void onClick(View v) {

    }
}
