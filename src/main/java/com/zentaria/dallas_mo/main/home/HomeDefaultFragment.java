/*
 * Shows an employee's card for outsourced staff. onBindView records today's date, then calls
 * initView and initData in that order. initView binds the views, registers this fragment as the
 * click handler for the week buttons and the scan icon, and hides the scan icon and the calendar
 * section. initData then posts one request and fills five text fields from the first entry of the
 * reply.
 */
package com.zentaria.dallas_mo.main.home;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.fragments.bottom.BottomItemFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.ui.view.MyGridView;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.date.DateUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;

import java.util.Calendar;

/**
 * 外包员工
 */

public class HomeDefaultFragment extends BottomItemFragment implements View.OnClickListener {

    /**
     * Set in onBindView from getContext().
     */
    private Context context;//mContext

    private TextView tv_month, tv_empid, tv_eeid, tv_dept, tv_position, tv_mail;//当前月份、当前员工工号、当前员工姓名、当前员工组别
    private ImageView iv_scan;//扫一扫
    private MyGridView gv_week, gv_calender;//星期开头行、日历
    private LinearLayout ll_calendar, ll_illustration;//日历布局、说明界面布局
    /**
     * Ordered Monday first, unlike Calendar.DAY_OF_WEEK, which starts on Sunday.
     */
    private String[] weekInfo = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private int pressedPos = -1;// position in GridView

    //日历
    private CalendarBaseSp2 calendarBase;
    private Calendar newCalendar = Calendar.getInstance();
    private long curMonth;
    //其他item
    private String timeForDay;

    @Override
    public Object setLayout() {
        return R.layout.fragment_home_agency;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        context = getContext();
        curMonth = newCalendar.getTimeInMillis();
        // Formatted as "yyyy/MM/dd", which is a different pattern from the "MM/dd/yyyy" used on
        // the contract home screen.
        timeForDay = DateUtils.toTime(curMonth, "yyyy/MM/dd");

        // initView must run first, because the reply handler in initData writes into the text
        // views that initView assigns.
        initView();
        initData();
    }

    private void initView() {
        tv_month = $(R.id.tv_month);
        tv_empid = $(R.id.tv_empid);
        tv_eeid = $(R.id.tv_eeid);
        tv_dept = $(R.id.tv_dept);
        tv_position = $(R.id.tv_position);
        tv_mail = $(R.id.tv_mail);
        gv_week = $(R.id.gv_week);
        gv_calender = $(R.id.gv_calender);
        ll_illustration = $(R.id.ll_illustration);

        $(R.id.last_week).setOnClickListener(this);
        $(R.id.next_week).setOnClickListener(this);
        $(R.id.iv_scan).setOnClickListener(this);
        iv_scan = $(R.id.iv_scan);
        // The scan icon gets a click listener but starts hidden, so it cannot be tapped until
        // something makes it visible.
        iv_scan.setVisibility(View.GONE);

        //隐藏工作日历
        ll_calendar = $(R.id.ll_calendar);
        ll_calendar.setVisibility(View.GONE);
    }

    /**
     * Requests the card for the stored employee number. A reply with isOK "1" fills the fields
     * from the first list entry and is ignored if the list is empty. Any other isOK shows the
     * server's message. Failures and errors show server_error.
     */
    private void initData() {
        RestClient.builder()
                .params("EmpNo", DallasPreference.getEmpNo())
                .params("Func", "AppFulltimeHomepage-GetEmpVistingCard")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is decrypted with the default key before fastjson maps it onto
                        // HomeDeptBean.
                        HomeDeptBean result = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), HomeDeptBean.class);
                        if(TextUtils.equals(result.getIsOK(),"1")){
                            if(result.getList()!=null&&result.getList().size()>0){
                                tv_empid.setText(result.getList().get(0).getEmpId());
                                tv_eeid.setText(result.getList().get(0).getEeid());
                                tv_dept.setText(result.getList().get(0).getDept());
                                tv_position.setText(result.getList().get(0).getPosition());
                                tv_mail.setText(result.getList().get(0).getMail());
                            }
                        }else{
                            ToastUtils.showShort(getContext(),result.getMsg());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort(getContext(),R.string.server_error);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(getContext(),R.string.server_error);
                    }
                })
                .build()
                .post();
    }

    //点击事件
    @Override
    public void onClick(View view) {

    }
}
