/*
 * Builds an employee's parking page and fills it in two chained requests. onBindView calls
 * initView and then initData, which sends the parking-info request; the success callback of that
 * request sends the layout-plan request, and its success callback draws the slot map through
 * addTruckSpace. The info request fills the header counts, up to three car rows and a tag grid,
 * and it sets mClickFlag. The layout request fills thirty row containers with slot cells, which
 * the user can pan, zoom and tap. showAgain empties every container before it fetches again,
 * because addTruckSpace only appends. The static fields carry values that other classes can read.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.parkingprocess.bean.ParkingInfoBean;
import com.zentaria.dallas_mo.parkingprocess.bean.ParkingLayoutPlanBean;
import com.zentaria.dallas_mo.parkingprocess.bean.ParkingSlotIsfreeBean;
import com.zentaria.dallas_mo.parkingprocess.destureviewbinder.GestureViewBinder;

import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * Serves as the page and as the click listener for the back button, the three car rows and the
 * audit text. The Fragmentation start and pop calls push and pop the other parking screens.
 */
public class ParkingManagerFrg extends DallasFragment implements View.OnClickListener {
    /**
     * Holds the hosting activity, set in onBindView. Inflation, Glide loads, toasts and the
     * ProgressDialog all use it, so it must be set before initView runs.
     */
    private Context context;
    /* 驻车轧钢功能首页 页面 */
    public static String PARK_ID;
    public static String PARK_NUM;
    /**
     * The back button. It is hidden when NEED_BACK is false, and in that case the title reads
     * "Home".
     */
    private Button btn_back;
    private TextView title;
    private Activity aty;
    //  头像下面的布局
    private TextView mTvMineParkNum, mTvAudit, mTvTitleSecond, mTvNumLeft, mTvNumMiddle, mTvNumRight, mTvChooseParkNum;
    private ImageView mIvArrowParkNum;
    private LinearLayout mLlHasCarlayout;
    private ImageView mIvAddCar1, mIvAddCar2, mIvAddCar3;
    private TextView mTvParkNum;
    /**
     * Public row that shows the chosen slot number when mClickFlag is 1. The delayed task in
     * showMyToast hides it again.
     */
    public LinearLayout mLlShowNum;
    private LinearLayout mLlCar1, mLlCar2, mLlCar3, mLlOK;
    private TextView mTvCarBrand1, mTvCarBrand2, mTvCarBrand3, mTvCarCode1, mTvCarCode2, mTvCarCode3, mTvCarsTitle, mTvPromptMessage;
    private LinearLayout mLlNoCar, mLlHaveCar;
    private LinearLayout ll_now_slot;
    private TextView tv_now_slot;
    private LinearLayout back_title_bar;
    /**
     * One-based index (1 to 3) of the car row tapped last. A tap sets it right after it pushes the
     * edit fragment, and it is static, so other classes can read it after this instance is gone.
     */
    public static int CLICK_CAR_INDEX;


    private RecyclerView mRvTag;
    private LinearLayout mLlPackingContent;
    private RelativeLayout mRlPackingRoot;
    private ScrollView mSv;
    private Button mBtnApplyOrChange;
    private ImageView oldImg;
    /**
     * The thirty containers that make up the slot map. addTruckSpace fills each one from one block
     * with its own cell count, and removeAllPark empties all thirty.
     */
    private LinearLayout mLlCarArray1, mLlCarArray2, mLlCarArray3, mLlCarArray4, mLlCarArray5, mLlCarArray6, mLlCarArray7,
            mLlCarArray8, mLlCarArray9, mLlCarArray10, mLlCarArray11, mLlCarArray12, mLlCarArray13, mLlCarArray14,
            mLlCarArray15, mLlCarArray16, mLlCarArray17, mLlCarArray18, mLlCarArray19, mLlCarArray20, mLlCarArray21,
            mLlCarArray22, mLlCarArray23, mLlCarArray24, mLlCarArray25, mLlCarArray26, mLlCarArray27, mLlCarArray28,
            mLlCarArray29, mLlCarArray30;
    private int mode = 0;
    /**
     * Icon URL taken from the first list2 entry of the info response. getParkingSlotIsfree loads
     * it back into the previously selected slot image when the selection moves.
     */
    private String mFreeParUrl;//车位为可用的图标
    /**
     * Counts the car rows whose IsIcon is "0", meaning they show a license text. It is reset at
     * the start of each GetParkingInfo call and is read after the loop to lock the third row when
     * the count is exactly 1.
     */
    private int mHaveCarNum = 0;

    private int mInNum = 0;
    /**
     * Static twin of mHaveCarNum. It is reset and incremented at the same points, so after a load
     * it equals the number of license rows, from 0 to 3.
     */
    public static int ALL_CAR_NUM;
    /**
     * Becomes true only when the info response has Type "3". onBindView sets it false, and the
     * shown code never sets it back to false later.
     */
    private boolean mIsAlready;
    /**
     * Selects what an available slot does in getParkingSlotIsfree. Type "1" sets it to 1, types
     * "2" and "3" set it to 2, and any other type leaves the old value (0 at first), so the slot
     * only changes its icon.
     */
    private int mClickFlag;//记录点击的是哪一种情况，方便获取
    private ParkingManagerFrg frg;
    /**
     * The image last marked as selected by an availability check. It gets the free icon back
     * before a new slot takes its place.
     */
    private ImageView mIVTemPark;
    /**
     * One loading dialog, built in initView and reused for every info and layout fetch.
     */
    private ProgressDialog mPd;

    @Override
    public Object setLayout() {
        return R.layout.fragment_packing_process;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        context = getActivity();
        aty = getActivity();
        frg = this;
        mIsAlready = false;
        initView();
        initData();


    }

    /**
     * Looks up every view once, wires the fixed click listeners, prepares the loading dialog and
     * sets up how the slot map takes touches.
     */
    private void initView() {
        mLlOK = $(R.id.ll_ok);
        mTvMineParkNum = $(R.id.tv_mine_park_num);
        mTvChooseParkNum = $(R.id.tv_choose_park_num);
        mIvArrowParkNum = $(R.id.iv_arrow_park_num);


        mLlHasCarlayout = $(R.id.ll_show_have_car_info);
        mIvAddCar1 = $(R.id.iv_car_pic_1);
        mIvAddCar2 = $(R.id.iv_car_pic_2);
        mIvAddCar3 = $(R.id.iv_car_pic_3);
        mTvParkNum = $(R.id.tv_park_num);
        mLlShowNum = $(R.id.ll_show_choose_space_num);
        mLlCar1 = $(R.id.ll_car_1);
        mLlCar2 = $(R.id.ll_car_2);
        mLlCar3 = $(R.id.ll_car_3);
        mTvCarBrand1 = $(R.id.tv_car_brand_1);
        mTvCarBrand2 = $(R.id.tv_car_brand_2);
        mTvCarBrand3 = $(R.id.tv_car_brand_3);
        mTvCarCode1 = $(R.id.tv_car_code_1);
        mTvCarCode2 = $(R.id.tv_car_code_2);
        mTvCarCode3 = $(R.id.tv_car_code_3);
        mTvCarsTitle = $(R.id.tv_cars_title);
        mTvPromptMessage = $(R.id.tv_prompt_message);
        mLlNoCar = $(R.id.ll_no_car);
        mLlHaveCar = $(R.id.ll_have_car);
        mTvAudit = $(R.id.tv_audit);
        btn_back = $(R.id.btn_back);
        title = $(R.id.title);
        mTvTitleSecond = $(R.id.tv_title_second);
        mTvNumLeft = $(R.id.tv_num_left);
        mTvNumMiddle = $(R.id.tv_num_middle);
        mTvNumRight = $(R.id.tv_num_right);
        mRvTag = $(R.id.rv_tag);
        mRlPackingRoot = $(R.id.rl_packing_root);
        mLlPackingContent = $(R.id.ll_packing_content);
        mSv = $(R.id.sv);
        mBtnApplyOrChange = $(R.id.btn_apply_change);
        // The first container's id is spelled "arrya", unlike the other twenty-nine. It must match
        // the layout resource exactly.
        mLlCarArray1 = $(R.id.ll_car_arrya_1);
        mLlCarArray2 = $(R.id.ll_car_array_2);
        mLlCarArray3 = $(R.id.ll_car_array_3);
        mLlCarArray4 = $(R.id.ll_car_array_4);
        mLlCarArray5 = $(R.id.ll_car_array_5);
        mLlCarArray6 = $(R.id.ll_car_array_6);
        mLlCarArray7 = $(R.id.ll_car_array_7);
        mLlCarArray8 = $(R.id.ll_car_array_8);
        mLlCarArray9 = $(R.id.ll_car_array_9);
        mLlCarArray10 = $(R.id.ll_car_array_10);
        mLlCarArray11 = $(R.id.ll_car_array_11);
        mLlCarArray12 = $(R.id.ll_car_array_12);
        mLlCarArray13 = $(R.id.ll_car_array_13);
        mLlCarArray14 = $(R.id.ll_car_array_14);
        mLlCarArray15 = $(R.id.ll_car_array_15);
        mLlCarArray16 = $(R.id.ll_car_array_16);
        mLlCarArray17 = $(R.id.ll_car_array_17);
        mLlCarArray18 = $(R.id.ll_car_array_18);
        mLlCarArray19 = $(R.id.ll_car_array_19);
        mLlCarArray20 = $(R.id.ll_car_array_20);
        mLlCarArray21 = $(R.id.ll_car_array_21);
        mLlCarArray22 = $(R.id.ll_car_array_22);
        mLlCarArray23 = $(R.id.ll_car_array_23);
        mLlCarArray24 = $(R.id.ll_car_array_24);
        mLlCarArray25 = $(R.id.ll_car_array_25);
        mLlCarArray26 = $(R.id.ll_car_array_26);
        mLlCarArray27 = $(R.id.ll_car_array_27);
        mLlCarArray28 = $(R.id.ll_car_array_28);
        mLlCarArray29 = $(R.id.ll_car_array_29);
        mLlCarArray30 = $(R.id.ll_car_array_30);
        ll_now_slot = $(R.id.ll_now_slot);
        tv_now_slot = $(R.id.tv_now_slot);
        back_title_bar = $(R.id.back_title_bar);

        // These registrations send clicks to onClick. The car row listeners are replaced with
        // per-car listeners when the info response has license or icon entries for them, and the
        // apply button gets its listener later, in getParkingSlotIsfree.
        btn_back.setOnClickListener(this);
        mLlCar1.setOnClickListener(this);
        mLlCar2.setOnClickListener(this);
        mLlCar3.setOnClickListener(this);
        mTvAudit.setOnClickListener(this);


        title.setText("Layout");
        // NEED_BACK comes from the base fragment. When it is false the page acts as a root screen:
        // there is no back button and the title reads "Home".
        if (!NEED_BACK) {
            btn_back.setVisibility(View.GONE);
            title.setText("Home");
        }
        //按钮默认不显示
        mBtnApplyOrChange.setVisibility(View.GONE);

        // Built once with the activity context. GetParkingInfo shows it, and the callbacks of the
        // layout request, or of a failed info request, dismiss it.
        mPd = new ProgressDialog(context);

        mPd.setTitle("");
        mPd.setMessage("loading...");
        // The back key can cancel the dialog, but a tap outside cannot, so a stray touch on the
        // map does not close it while loading.
        mPd.setCancelable(true);
        mPd.setCanceledOnTouchOutside(false);

        // While a finger is down or moving on the map, the ScrollView is told not to intercept, so
        // the drag goes to the map gesture and does not scroll the page. ACTION_UP allows
        // interception again. Every other action, ACTION_CANCEL included, keeps it blocked.
        // Returning false does not consume the event, so it still reaches the gesture binding
        // below.
        mLlPackingContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mSv.requestDisallowInterceptTouchEvent(false);
                } else {
                    mSv.requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }
        });

        //绑定车位图的手势操作
        GestureViewBinder.bind(context, mRlPackingRoot, mLlPackingContent).setFullGroup(true);
    }

    /**
     * Starts the chain with the stored employee number: info first, then the layout plan from the
     * info success path.
     */
    private void initData() {
        GetParkingInfo(DallasPreference.getEmpNo());

    }


    /**
     * 车位信息
     *
     * @param EmpNo 工号
     */
    public void GetParkingInfo(final String EmpNo) {
        // Func names the server operation. It is sent with the employee number as the request
        // parameters.
        final String Func = "AppParkingManage-GetParkingInfo";
        // Both counters must start at zero because the car loop below increments them. Without the
        // reset, every showAgain reload would add to the previous totals.
        mHaveCarNum = 0;//车牌号数量重置0
        ALL_CAR_NUM = 0;
        // The dialog stays up over both requests when the info succeeds. It is dismissed here only
        // on failure, error or a non-"1" IsOK; otherwise GetParkingLayoutPlan's callbacks close
        // it.
        mPd.show();
        final WeakHashMap<String, Object> maps = new WeakHashMap<>();
        maps.put("EmpNo", EmpNo);
        maps.put("Func", Func);
        // The request is marked for encryption, and its response arrives encrypted, which is why
        // onSuccess decrypts before parsing.
        RestClient.builder()
                .params(maps)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        // Decrypts the body with the default key, then fastjson maps the JSON onto
                        // ParkingInfoBean.
                        String result = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        final ParkingInfoBean parkingInfoBean = JSONObject.parseObject(result, ParkingInfoBean.class);
                        // IsOK "1" means success for this operation. The slot availability request
                        // uses "Y" instead.
                        if ("1".equals(parkingInfoBean.getIsOK())) {
                            //请求成功接着去处理数据，更改界面
                            //将可用停车位的图标的URL存起来
                            mFreeParUrl = parkingInfoBean.getList2().get(0).getIcon();
                            //展示标题
                            mTvTitleSecond.setText("" + parkingInfoBean.getInfo());

                            //展示data
                            String numLeft = parkingInfoBean.getList().get(0).getSurplusTotal();
                            // NumIdex holds two numbers "a,b" that split SurplusTotal into three
                            // parts: the first a characters in Color, the next b in NumColor, and
                            // the rest in Color again. For example, "Left 12 slots" with "5,2"
                            // becomes "Left ", "12" and " slots", so only the number stands out.
                            String[] numLeftArr = parkingInfoBean.getList().get(0).getNumIdex().split(",");
                            // Html.fromHtml turns the three font-tagged parts into one styled
                            // text. The split needs a+b to be no larger than the text length, or
                            // substring throws.
                            mTvNumLeft.setText(Html.fromHtml("<font color='"  +parkingInfoBean.getList().get(0).getColor() + "'>"+numLeft.substring(0, Integer.parseInt(numLeftArr[0])) + "</font>"
                                    + "<font color='" + parkingInfoBean.getList().get(0).getNumColor() + "'>" + numLeft.substring(Integer.parseInt(numLeftArr[0]), Integer.parseInt(numLeftArr[0]) + Integer.parseInt(numLeftArr[1])) + "</font>"
                                    + "<font color='" +parkingInfoBean.getList().get(0).getColor() + "'>" + numLeft.substring(Integer.parseInt(numLeftArr[0]) + Integer.parseInt(numLeftArr[1])) + "</font>"));

                            //中间
                            String numMiddle = parkingInfoBean.getList().get(1).getSurplusTotal();
                            // Same three-part split for the second list entry, the middle count.
                            String[] numMiddleArr = parkingInfoBean.getList().get(1).getNumIdex().split(",");
                            mTvNumMiddle.setText(Html.fromHtml("<font color='" +parkingInfoBean.getList().get(1).getColor() + "'>"+ numMiddle.substring(0, Integer.parseInt(numMiddleArr[0])) + "</font>"
                                    + "<font color='" + parkingInfoBean.getList().get(1).getNumColor() + "'>" + numMiddle.substring(Integer.parseInt(numMiddleArr[0]), Integer.parseInt(numMiddleArr[0]) + Integer.parseInt(numMiddleArr[1])) + "</font>"
                                    + "<font color='" + parkingInfoBean.getList().get(1).getColor() + "'>" + numMiddle.substring(Integer.parseInt(numMiddleArr[0]) + Integer.parseInt(numMiddleArr[1])) + "</font>"));


                            // The right count reads the third entry, so this success path needs at
                            // least three entries in the list.
                            String numRight = parkingInfoBean.getList().get(2).getSurplusTotal();
                            String[] numRightArr = parkingInfoBean.getList().get(2).getNumIdex().split(",");
                            mTvNumRight.setText(Html.fromHtml("<font color='" + parkingInfoBean.getList().get(2).getColor() +"'>"+ numRight.substring(0, Integer.parseInt(numRightArr[0])) + "</font>"
                                    + "<font color='" +parkingInfoBean.getList().get(2).getNumColor() + "'>" + numRight.substring(Integer.parseInt(numRightArr[0]), Integer.parseInt(numRightArr[0]) + Integer.parseInt(numRightArr[1])) + "</font>"
                                    + "<font color='" +parkingInfoBean.getList().get(2).getColor() + "'>" + numRight.substring(Integer.parseInt(numRightArr[0]) + Integer.parseInt(numRightArr[1])) + "</font>"));


                            //判断员工角色
                            if ("Y".equals(parkingInfoBean.getIsAdminRole())) {//管理员身份时隐藏audit的文字按钮
                                // Admin role "Y" hides the audit text. The label is still set to
                                // "Audit" for any code that shows it again.
                                mTvAudit.setVisibility(View.GONE);
                                mTvAudit.setText("Audit");
                            }

                            // Type sets up the lower panel. Types "1" and "2" give the button the
                            // label "Confirm" with flags 1 and 2. Type "2" also shows the have-car
                            // panel.
                            if ("1".equals(parkingInfoBean.getType())) {
                                mLlNoCar.setVisibility(View.GONE);
                                mLlHaveCar.setVisibility(View.GONE);
                                mBtnApplyOrChange.setText("Confirm");
                                mClickFlag = 1;
                            } else if ("2".equals(parkingInfoBean.getType())) {
                                mLlNoCar.setVisibility(View.GONE);
                                mLlHaveCar.setVisibility(View.VISIBLE);
                                mBtnApplyOrChange.setText("Confirm");
                                mClickFlag = 2;
                            } else if ("3".equals(parkingInfoBean.getType())) {
                                // Type "3" hides the whole lower panel and the button, and shows
                                // PromptMessage where the own slot number goes. It still uses flag
                                // 2, so a later pick only shows the chosen number.
                                mIsAlready = true;
                                /* 已经有过车位的情况直接更改界面*/
                                mLlNoCar.setVisibility(View.GONE);
                                mLlHaveCar.setVisibility(View.GONE);
                                mLlOK.setVisibility(View.GONE);
                                mBtnApplyOrChange.setVisibility(View.GONE);
                                mBtnApplyOrChange.setText("Change");
                                mTvMineParkNum.setText("" + parkingInfoBean.getPromptMessage());
                                mClickFlag = 2;

                            }
                            // Each of the first three list3 entries maps to a fixed row (index 0,
                            // 1, 2). Further entries do not match any branch and are not shown.
                            for (int i = 0; i < parkingInfoBean.getList3().size(); i++) {
                                if (i == 0) {
                                    mTvCarBrand1.setText("" + parkingInfoBean.getList3().get(i).getCarMake());
                                    // IsIcon "0" means CarLicense holds a license text, which is
                                    // shown and counted. "1" means CarLicense holds an image
                                    // source, which Glide loads into the row's picture, and that
                                    // entry is not counted.
                                    if ("0".equals(parkingInfoBean.getList3().get(i).getIsIcon())) {//车牌号
                                        mTvCarCode1.setVisibility(View.VISIBLE);
                                        mIvAddCar1.setVisibility(View.GONE);
                                        mTvCarCode1.setText("" + parkingInfoBean.getList3().get(i).getCarLicense());
                                        mHaveCarNum++;
                                        //给第一个车牌号加上可以跳转的点击事件
                                        final int carIndex1 = i;
                                        // Replaces the listener registered in initView, so a tap
                                        // on this row opens the editor with this license. In the
                                        // icon case row 1 gets no new listener and keeps the
                                        // initView one, which onClick does not branch on.
                                        mLlCar1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //传递第一个車牌號數據進來
                                                Bundle bundle = new Bundle();
                                                // Reads from the bean captured when this response
                                                // arrived. A later reload builds a new bean and new
                                                // listeners.
                                                bundle.putString("CarLicense", "" + parkingInfoBean.getList3().get(carIndex1).getCarLicense());

                                                // Instantiates the editor fragment by class name
                                                // with the bundle as its arguments, then pushes it
                                                // with the Fragmentation start call.
                                                start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.EditCarFrg", bundle));

                                                CLICK_CAR_INDEX = 1;
                                            }
                                        });

                                        // Counted next to mHaveCarNum, so ALL_CAR_NUM also ends up
                                        // as the number of license rows.
                                        ALL_CAR_NUM++;

                                    } else if ("1".equals(parkingInfoBean.getList3().get(i).getIsIcon())) {//图标
                                        mIvAddCar1.setVisibility(View.VISIBLE);
                                        mTvCarCode1.setVisibility(View.GONE);
                                        // In icon rows CarLicense is passed to Glide as the image
                                        // source and is never shown as text.
                                        Glide.with(context).load(parkingInfoBean.getList3().get(i).getCarLicense()).into(mIvAddCar1);//加载图片

                                    }
                                } else if (i == 1) {
                                    // Second row, index 1. Same license-or-icon rule as the first
                                    // row.
                                    mTvCarBrand2.setText("" + parkingInfoBean.getList3().get(i).getCarMake());
                                    if ("0".equals(parkingInfoBean.getList3().get(i).getIsIcon())) {//车牌号
                                        mTvCarCode2.setVisibility(View.VISIBLE);
                                        mIvAddCar2.setVisibility(View.GONE);
                                        mTvCarCode2.setText("" + parkingInfoBean.getList3().get(i).getCarLicense());
                                        // Counts the second license row. The lock check after the
                                        // loop needs this total.
                                        mHaveCarNum++;

                                        final int carIndex2 = i;
                                        // Opens the editor with this row's license and records
                                        // index 2.
                                        mLlCar2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense", "" + parkingInfoBean.getList3().get(carIndex2).getCarLicense());

                                                start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.EditCarFrg", bundle));

                                                CLICK_CAR_INDEX = 2;
                                            }
                                        });
                                        // Mirrors mHaveCarNum for the second license row.
                                        ALL_CAR_NUM++;
                                    } else if ("1".equals(parkingInfoBean.getList3().get(i).getIsIcon())) {  //图标


                                        // The icon case shows the picture and hides the license
                                        // text.
                                        mIvAddCar2.setVisibility(View.VISIBLE);

                                        mTvCarCode2.setVisibility(View.GONE);
                                        Glide.with(context).load(parkingInfoBean.getList3().get(i).getCarLicense()).into(mIvAddCar2);//加载图片

                                        // Unlike row 1, an icon row 2 also gets a listener. It
                                        // opens the editor with the fixed literal value below in
                                        // place of a license, so the editor gets a known value for
                                        // this case.
                                        mLlCar2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Bundle bundle = new Bundle();
                                                // Fixed CarLicense value for an icon row in the
                                                // second position. The third row uses its own
                                                // literal.
                                                bundle.putString("CarLicense", "havanot2");

                                                start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.EditCarFrg", bundle));

                                                CLICK_CAR_INDEX = 2;
                                            }
                                        });

                                    }
                                } else if (i == 2) {
                                    // Third row, index 2. Same structure as the second row.
                                    mTvCarBrand3.setText("" + parkingInfoBean.getList3().get(i).getCarMake());
                                    if ("0".equals(parkingInfoBean.getList3().get(i).getIsIcon())) {//车牌号
                                        mTvCarCode3.setVisibility(View.VISIBLE);
                                        mIvAddCar3.setVisibility(View.GONE);
                                        mTvCarCode3.setText("" + parkingInfoBean.getList3().get(i).getCarLicense());
                                        // Counts the third license row.
                                        mHaveCarNum++;
                                        final int carIndex3 = i;
                                        // Opens the editor with the third license and records
                                        // index 3.
                                        mLlCar3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //传递第三个車牌號數據進來

                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense", "" + parkingInfoBean.getList3().get(carIndex3).getCarLicense());

                                                start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.EditCarFrg", bundle));

                                                CLICK_CAR_INDEX = 3;

                                            }
                                        });
                                        // Mirrors mHaveCarNum for the third license row.
                                        ALL_CAR_NUM++;
                                    } else if ("1".equals(parkingInfoBean.getList3().get(i).getIsIcon())) {//图标


                                        // Icon case for the third row.
                                        mIvAddCar3.setVisibility(View.VISIBLE);

                                        mTvCarCode3.setVisibility(View.GONE);
                                        Glide.with(context).load(parkingInfoBean.getList3().get(i).getCarLicense()).into(mIvAddCar3);//加载图片
                                        // Like row 2, an icon third row opens the editor with its
                                        // own fixed literal.
                                        mLlCar3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense", "havanot3");

                                                start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.EditCarFrg", bundle));

                                                CLICK_CAR_INDEX = 3;
                                            }
                                        });

                                    }
                                }
                            }

                            // Exactly one license row makes the third row non-clickable. This runs
                            // after the loop has set its listeners, so it overrides the clickable
                            // state those listeners set. On the next load the loop sets listeners
                            // again before this check runs again.
                            if (mHaveCarNum == 1) {
                                mLlCar3.setClickable(false);

                            }
                            //车牌下面的图标（左 右）的布局
                            mTvPromptMessage.setText("" + parkingInfoBean.getPromptMessage());
                            // The tag grid has five columns. PackingTagAdapter gets the whole bean
                            // and picks its own data from it.
                            mRvTag.setLayoutManager(new GridLayoutManager(context, 5));
                            mRvTag.setAdapter(new PackingTagAdapter(context, parkingInfoBean));
                            /*做完上面的工作后进行中间层页面数据的加载以及处理*/
                            GetParkingLayoutPlan(DallasPreference.getEmpNo());

                        } else {
                            //请求失败，弹出提示框
                            mPd.dismiss();

                            // A non-"1" IsOK closes the dialog here, because the layout request is
                            // never sent on this path, and shows the server message.
                            Toast.makeText(context, "" + parkingInfoBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .failure(new IFailure() {
                    // Network-level failure of the info request. The dialog closes and the shared
                    // server error string is shown.
                    @Override
                    public void onFailure() {
                        mPd.dismiss();

                        // The message comes from the core module's resources through the
                        // application context, not from this module's R.
                        ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
                    // Error callback with a code and message. Only the message is shown; the code
                    // is not used.
                    @Override
                    public void onError(int code, String msg) {
                        mPd.dismiss();

                        ToastUtils.showShort(context, msg);
                    }
                })
                .build()
                .post();
    }


    /**
     * Second step of the chain, called only from the info success path. It fetches the slot layout
     * for the same employee and then draws it.
     */
    public void GetParkingLayoutPlan(final String EmpNo) {
        // Operation name for the layout plan. It is sent the same way as in GetParkingInfo.
        final String Func = "AppParkingManage-GetParkingLayoutPlan";
        final WeakHashMap<String, Object> maps = new WeakHashMap<>();
        maps.put("EmpNo", EmpNo);
        maps.put("Func", Func);
        RestClient.builder()
                .params(maps)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Dismissed before decoding, which ends the loading state that
                        // GetParkingInfo started, whatever the body turns out to contain.
                        mPd.dismiss();
                        String result = AES256Cipher.AES_Decode_Post_Default_Key(response);

                        // Kept in a field, which is the only copy of the layout plan on this page.
                        parkingLayoutPlanBean = JSONObject.parseObject(result, ParkingLayoutPlanBean.class);

                        // Appends cells to all thirty containers. This only draws a clean map if
                        // the containers were empty before; showAgain makes sure of that through
                        // removeAllPark.
                        addTruckSpace(parkingLayoutPlanBean);

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failure of the layout request closes the dialog left open by the info
                        // step.
                        mPd.dismiss();
                        ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Error path of the layout request. The dialog closes and the message is
                        // shown.
                        mPd.dismiss();

                        ToastUtils.showShort(context, msg);
                    }
                })
                .build()
                .post();
    }


    /**
     * The latest parsed layout plan, assigned in GetParkingLayoutPlan's success callback.
     */
    ParkingLayoutPlanBean parkingLayoutPlanBean;

    /**
     * Attaches tap handling to one slot image: show its label, move the highlight overlay to it
     * and scroll the map so the tap point comes to the middle of the screen.
     */
    private void setTruckSpaceLisener(final ImageView img, final String parkingLabel) {
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//车位的点击事件
                // The current-slot row becomes visible on the first tap and stays visible after
                // that.
                ll_now_slot.setVisibility(View.VISIBLE);
                //当前车位
                tv_now_slot.setText("Now Slot : " + parkingLabel);

                // Only one slot has the overlay at a time: the old image's foreground is cleared
                // before the new one gets it.
                if (oldImg != null) {
                    oldImg.setForeground(null);
                }
                //old -- new
                oldImg = img;
                // The overlay goes into the foreground, so the slot's own loaded image stays
                // underneath.
                img.setForeground(getResources().getDrawable(R.mipmap.parking_select_icon));

                // Writes the tapped view's window coordinates into the shared position array,
                // overwriting the values from the previous tap.
                v.getLocationInWindow(position);
                //记录点击的位置的
                System.out.println("(" + position[0] + "," + position[1] + ")");

                // Uses the first and second values of AppUtil.getWindowWH() as half-width and
                // half-height against x and y. For example, a 1080 by 1920 window with a tap at
                // (900,400) gives scrollBy(360,-560), which moves that point to (540,960).
                mRlPackingRoot.scrollBy(
                        -(AppUtil.getWindowWH().get(0) / 2 - position[0]),
                        -(AppUtil.getWindowWH().get(1) / 2 - position[1])

                );
                // Requests a redraw after the scroll change.
                mRlPackingRoot.invalidate();


            }
        });
    }

    /**
     * Reused buffer for getLocationInWindow, so each tap does not allocate a new array.
     */
    int[] position = new int[2];

    //根据Id获取车位是否可用

    private void getParkingSlotIsfree(String Id, final ImageView iv, final String parkingSlot) {
        // Asks the server whether one slot, by its Id, can be chosen, then updates the selection
        // and the apply button from the answer. url holds the operation name, not an address.
        String url = "AppParkingManage-GetParkingSlotIsfree";
        final WeakHashMap<String, Object> maps = new WeakHashMap<>();
        // The slot's Id, the stored employee number and the operation name make up the request.
        maps.put("Id", Id);//车位ID
        maps.put("EmpNo", DallasPreference.getEmpNo());
        maps.put("Func", url);
        // Encrypted like the other two requests. This request never shows the loading dialog, so
        // none of its callbacks dismiss it.
        RestClient.builder()
                .params(maps)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String result = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        // Decrypted with the same default key and parsed into
                        // ParkingSlotIsfreeBean.
                        ParkingSlotIsfreeBean parkingSlotIsfreeBean = JSON.parseObject(result, ParkingSlotIsfreeBean.class);
                        // "Y" means the slot can be chosen. Any other value, null included, goes
                        // to the failure toast branch.
                        if ("Y".equals(parkingSlotIsfreeBean.getIsOK())) {//车位为有效车位
                            //如果不为空就换回原来的车位图标
                            if (mIVTemPark != null) {
                                // Loads the free icon URL back into the old selection. If
                                // mFreeParUrl was never set, this loads from a null source.
                                Glide.with(context).load(mFreeParUrl).into(mIVTemPark);
                            }
                            // Recorded before the new icon is applied, so the next successful
                            // check restores this image.
                            mIVTemPark = iv;

                            //车位可用，记录当前的车位并换上选中的车位图
                            iv.setImageResource(R.mipmap.parking_select_icon);

                            //此时先判断点击后进行是什么处理
                            if (mClickFlag == 1) {
                                //展示车位号布局
                                mLlShowNum.setVisibility(View.VISIBLE);
                                //车位号
                                mTvParkNum.setText("Park NO." + parkingSlot);
                                //车位展示出来之后给按钮添加点击事件进行跳转界面
                                //车位可用，也成为了按钮的点击条件
                                mBtnApplyOrChange.setBackgroundResource(R.drawable.packing_apply_change_normal_bg);
                                //添加点击事件，方便跳转页面
                                mBtnApplyOrChange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Pressing the button writes the slot number and Id into
                                        // ParkingProcessFrg's static fields and then opens
                                        // CarDetalsFrg, which takes no arguments bundle.
                                        ParkingProcessFrg.PARK_NUM = parkingSlot;
                                        ParkingProcessFrg.PARK_ID = Id;
                                        // Each successful check replaces the button listener, so
                                        // only the last checked slot is carried forward.
                                        start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.CarDetalsFrg"));
                                    }
                                });

                            } else if (mClickFlag == 2) {
                                // Flag 2 shows the arrow and the chosen number in the header and
                                // does not use the number row.
                                mIvArrowParkNum.setVisibility(View.VISIBLE);
                                mTvChooseParkNum.setVisibility(View.VISIBLE);
                                mTvChooseParkNum.setText("Park NO." + parkingSlot);
                                // The active background marks the button as ready, and
                                // removeAllPark sets the grey background again on reload.
                                mBtnApplyOrChange.setBackgroundResource(R.drawable.packing_apply_change_normal_bg);
                                mBtnApplyOrChange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });

                            }
                        } else {
                            //车位不可用，无法申请


                            final Toast toast = new Toast(context);
                            // The unavailable message is a custom view inflated from a layout with
                            // no parent and shown centered.
                            final View failLayout = View.inflate(context, R.layout.dialog_parking_choose_fail, null);

                            toast.setView(failLayout);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setDuration(Toast.LENGTH_LONG);


                            // Shows the toast for 3000 ms. showMyToast then hides the number row
                            // and reloads the whole page.
                            showMyToast(toast, 3000);


                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                        // Failure of the availability request only shows the server error.
                        // Selection state and the button stay as they were.
                        ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                        // Error path. Only the message is shown.
                        ToastUtils.showShort(context, msg);
                    }
                })
                .build()
                .post();
    }




    /**
     * Every numbered list in the plan feeds one or two containers. Each pass of the loop appends
     * at most one cell to each container whose bound is above i. A cell gets images and a tap
     * listener only when its list has an entry at the mapped index. Otherwise it stays as an empty
     * placeholder, or it is made INVISIBLE, and in both cases it keeps the row spacing.
     */
    private void addTruckSpace(ParkingLayoutPlanBean parkingLayoutPlanBean) {
        // 57 is the largest cell count of any container, so one loop covers all of them. Each
        // block limits itself with its own bound.
        for (int i = 0; i < 57; i++) {
            /*左翼加载*/
            if (i < 39) {
                // Inflated with a null parent, so the layout's own root params are dropped and the
                // params are set explicitly on the next line.
                View viewTruckSpaceLeft = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                // Vertical columns use height 0 with weight 1, so the cells split the container
                // height equally, up to 39 cells here.
                viewTruckSpaceLeft.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                //如果有车位
                if (i < parkingLayoutPlanBean.getList12().size()) {
                    ImageView iv_mine = viewTruckSpaceLeft.findViewById(R.id.iv_mine);
                    ImageView iv_truck = viewTruckSpaceLeft.findViewById(R.id.iv_truck);
                    // SlotRemark and SlotStatus are both passed to Glide as image sources: the
                    // first for the marker image, the second for the slot image.
                    Glide.with(context).load(parkingLayoutPlanBean.getList12().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList12().get(i).getSlotStatus()).into(iv_truck);
                    // Only the slot image gets the tap listener, and it carries this entry's
                    // ParkingLabel.
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList12().get(i).getParkingLabel());

                }
                mLlCarArray1.addView(viewTruckSpaceLeft);
            }

            /*右翼加载*/
            if (i < 57) {
                View view_truck_space_right = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view_truck_space_right.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                if (i < parkingLayoutPlanBean.getList13().size()) {
                    ImageView iv_mine = view_truck_space_right.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_right.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList13().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList13().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList13().get(i).getParkingLabel());

                }
                mLlCarArray2.addView(view_truck_space_right);
            }

            /*上一*/
            if (i < 24) {
                View view_truck_space_top = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                // Horizontal rows use width 0 with weight 1, so the cells share the row width
                // equally. 24 cells are filled from list14.
                view_truck_space_top.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                if (i < parkingLayoutPlanBean.getList14().size()) {
                    ImageView iv_mine = view_truck_space_top.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_top.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList14().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList14().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList14().get(i).getParkingLabel());

                }
                mLlCarArray3.addView(view_truck_space_top);

            }
            /*上二*/
            if (i < 29) {
                View view_truck_space_top_2 = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view_truck_space_top_2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                if (i < parkingLayoutPlanBean.getList15().size()) {
                    ImageView iv_mine = view_truck_space_top_2.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_top_2.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList15().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList15().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList15().get(i).getParkingLabel());

                }
                mLlCarArray4.addView(view_truck_space_top_2);

            }
            // Container 5 has 29 cells. Cell 0 and cells 24 to 28 are invisible spacers, and cells
            // 1 to 23 show list16 shifted by one.
            if (i < 29) {
                View view_truck_space_top_3 = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view_truck_space_top_3.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                if (i == 0 || i == 24 || i == 25 || i == 26 || i == 27 || i == 28) {
                    view_truck_space_top_3.setVisibility(View.INVISIBLE);
                }

                // Cell i shows list16 entry i-1, so cell 1 shows entry 0 and cell 23 shows entry
                // 22. At most 23 entries appear, and any after index 22 are not drawn.
                if (i > 0 && i <= 23) {
                    if (i - 1 < parkingLayoutPlanBean.getList16().size()) {
                        ImageView iv_mine = view_truck_space_top_3.findViewById(R.id.iv_mine);
                        ImageView iv_truck = view_truck_space_top_3.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList16().get(i - 1).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList16().get(i - 1).getSlotStatus()).into(iv_truck);
                        setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList16().get(i - 1).getParkingLabel());

                    }
                }
                mLlCarArray5.addView(view_truck_space_top_3);
            }
            /*左一*/
            if (i < 9) {
                View view_truck_space_left_2 = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view_truck_space_left_2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                if (i == 8 || i == 7 || i == 6 || i == 5 || i == 4) {
                    view_truck_space_left_2.setVisibility(View.INVISIBLE);
                }
                if (i < 4) {
                    if (i < parkingLayoutPlanBean.getList18().size()) {
                        ImageView iv_mine = view_truck_space_left_2.findViewById(R.id.iv_mine);
                        ImageView iv_truck = view_truck_space_left_2.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList18().get(i).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList18().get(i).getSlotStatus()).into(iv_truck);
                        setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList18().get(i).getParkingLabel());

                    }
                }
                mLlCarArray6.addView(view_truck_space_left_2);
            }

            /*右一*/
            if (i < 9) {
                View view_truck_space_right_2 = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view_truck_space_right_2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                if (i + 4 < parkingLayoutPlanBean.getList18().size()) {
                    ImageView iv_mine = view_truck_space_right_2.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_right_2.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList18().get(i + 4).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList18().get(i + 4).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList18().get(i + 4).getParkingLabel());

                }
                mLlCarArray7.addView(view_truck_space_right_2);
            }

            /*左二*/
            if (i < 10) {
                View view_truck_space_left_3 = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view_truck_space_left_3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                if (i < parkingLayoutPlanBean.getList19().size()) {
                    ImageView iv_mine = view_truck_space_left_3.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_left_3.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList19().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList19().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList19().get(i).getParkingLabel());

                }
                mLlCarArray8.addView(view_truck_space_left_3);

            }

            /*右二*/
            if (i < 10) {
                View view_truck_space_right_3 = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view_truck_space_right_3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                // Container 9 takes list19 from offset 10, so cell 0 shows entry 10 and cell 9
                // shows entry 19.
                if (i + 10 < parkingLayoutPlanBean.getList19().size()) {
                    ImageView iv_mine = view_truck_space_right_3.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_right_3.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList19().get(i + 10).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList19().get(i + 10).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList19().get(i + 10).getParkingLabel());

                }
                mLlCarArray9.addView(view_truck_space_right_3);

            }

            /*左三*/
            if (i < 9) {
                View view_truck_space_left_4 = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view_truck_space_left_4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                if (i < parkingLayoutPlanBean.getList20().size()) {
                    ImageView iv_mine = view_truck_space_left_4.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_left_4.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList20().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList20().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList20().get(i).getParkingLabel());

                }
                mLlCarArray10.addView(view_truck_space_left_4);
            }

            // Container 11 shows list21 entries 0 to 6. Cells 7 and 8 are invisible.
            if (i < 9) {
                View view_truck_space_right_4 = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view_truck_space_right_4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                if (i == 8 || i == 7) {
                    view_truck_space_right_4.setVisibility(View.INVISIBLE);

                }
                if (i < 7) {
                    if (i < parkingLayoutPlanBean.getList21().size()) {
                        ImageView iv_mine = view_truck_space_right_4.findViewById(R.id.iv_mine);
                        ImageView iv_truck = view_truck_space_right_4.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList21().get(i).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList21().get(i).getSlotStatus()).into(iv_truck);
                        setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList21().get(i).getParkingLabel());

                    }
                }
                mLlCarArray11.addView(view_truck_space_right_4);
            }

            if (i < 9) {
                View view_truck_space_left_5 = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view_truck_space_left_5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                // Container 12 continues list21 at offset 7: cell i shows entry i+7, covering
                // entries 7 to 15.
                if (i + 7 < parkingLayoutPlanBean.getList21().size()) {
                    ImageView iv_mine = view_truck_space_left_5.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_left_5.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList21().get(i + 7).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList21().get(i + 7).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList21().get(i + 7).getParkingLabel());

                }
                mLlCarArray12.addView(view_truck_space_left_5);
            }

            // Container 13 shows list22 entries 0 to 7. Cells 8 and 9 are invisible.
            if (i < 10) {
                View view_truck_space_right_5 = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view_truck_space_right_5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                if (i == 9 || i == 8) {
                    view_truck_space_right_5.setVisibility(View.INVISIBLE);
                }
                if (i < 8) {
                    if (i < parkingLayoutPlanBean.getList22().size()) {
                        ImageView iv_mine = view_truck_space_right_5.findViewById(R.id.iv_mine);
                        ImageView iv_truck = view_truck_space_right_5.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList22().get(i).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList22().get(i).getSlotStatus()).into(iv_truck);
                        setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList22().get(i).getParkingLabel());

                    }
                }
                mLlCarArray13.addView(view_truck_space_right_5);

            }

            if (i < 10) {
                View view_truck_space_left_6 = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view_truck_space_left_6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                // Container 14 continues list22 at offset 8, covering entries 8 to 17 in its ten
                // cells.
                if (i + 8 < parkingLayoutPlanBean.getList22().size()) {
                    ImageView iv_mine = view_truck_space_left_6.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_left_6.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList22().get(i + 8).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList22().get(i + 8).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList22().get(i + 8).getParkingLabel());

                }
                mLlCarArray14.addView(view_truck_space_left_6);
            }

            // Container 15 shows list23 entries 0 to 9, one per cell.
            if (i < 10) {
                View view_truck_space_right_6 = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view_truck_space_right_6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                if (i < parkingLayoutPlanBean.getList23().size()) {
                    ImageView iv_mine = view_truck_space_right_6.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_right_6.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList23().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList23().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList23().get(i).getParkingLabel());

                }
                mLlCarArray15.addView(view_truck_space_right_6);
            }

            if (i < 10) {
                View view_truck_space_right = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view_truck_space_right.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                // Container 16's last cell is invisible. Cells 0 to 8 show list23 from offset 10,
                // entries 10 to 18.
                if (i == 9) {
                    view_truck_space_right.setVisibility(View.INVISIBLE);
                } else {
                    if (i + 10 < parkingLayoutPlanBean.getList23().size()) {
                        ImageView iv_mine = view_truck_space_right.findViewById(R.id.iv_mine);
                        ImageView iv_truck = view_truck_space_right.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList23().get(i + 10).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList23().get(i + 10).getSlotStatus()).into(iv_truck);
                        setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList23().get(i + 10).getParkingLabel());

                    }
                }
                mLlCarArray16.addView(view_truck_space_right);
            }

            if (i < 10) {
                View view_truck_space_left_7 = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view_truck_space_left_7.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                // Container 17 shows list24 entries 0 to 4 in cells 0 to 4. Cells 5 to 9 are
                // invisible.
                if (i == 9 || i == 8 || i == 7 || i == 6 || i == 5) {
                    view_truck_space_left_7.setVisibility(View.INVISIBLE);
                } else {
                    if (i < parkingLayoutPlanBean.getList24().size()) {
                        ImageView iv_mine = view_truck_space_left_7.findViewById(R.id.iv_mine);
                        ImageView iv_truck = view_truck_space_left_7.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList24().get(i).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList24().get(i).getSlotStatus()).into(iv_truck);
                        setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList24().get(i).getParkingLabel());

                    }

                }
                mLlCarArray17.addView(view_truck_space_left_7);
            }

            if (i < 10) {
                View view_truck_space_right_7 = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view_truck_space_right_7.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                // Container 18 shows list24 from offset 5 in cells 0 to 3, entries 5 to 8. Cells 4
                // to 9 are invisible.
                if (i == 9 || i == 8 || i == 7 || i == 6 || i == 5 || i == 4) {
                    view_truck_space_right_7.setVisibility(View.INVISIBLE);
                } else {
                    if (i + 5 < parkingLayoutPlanBean.getList24().size()) {
                        ImageView iv_mine = view_truck_space_right_7.findViewById(R.id.iv_mine);
                        ImageView iv_truck = view_truck_space_right_7.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList24().get(i + 5).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList24().get(i + 5).getSlotStatus()).into(iv_truck);
                        setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList24().get(i + 5).getParkingLabel());

                    }
                }
                mLlCarArray18.addView(view_truck_space_right_7);
            }

            // Three cells filled one to one from list17.
            if (i < 3) {
                View view_truck_space_left_8 = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view_truck_space_left_8.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                if (i < parkingLayoutPlanBean.getList17().size()) {
                    ImageView iv_mine = view_truck_space_left_8.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_left_8.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList17().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList17().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList17().get(i).getParkingLabel());

                }
                mLlCarArray19.addView(view_truck_space_left_8);
            }

            /*左八*/
            if (i < 37) {
                View view_truck_space_right_8 = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view_truck_space_right_8.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                // Container 20 keeps cells 0 and 1 as invisible spacers. Cell i shows entry i-2 of
                // getList(), so cells 2 to 36 cover entries 0 to 34.
                if (i == 0 || i == 1) {
                    view_truck_space_right_8.setVisibility(View.INVISIBLE);
                } else {
                    if (i - 2 < parkingLayoutPlanBean.getList().size()) {
                        ImageView iv_mine = view_truck_space_right_8.findViewById(R.id.iv_mine);
                        ImageView iv_truck = view_truck_space_right_8.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList().get(i - 2).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList().get(i - 2).getSlotStatus()).into(iv_truck);
                        setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList().get(i - 2).getParkingLabel());

                    }
                }

                mLlCarArray20.addView(view_truck_space_right_8);
            }

            /*右九*/
            if (i < 37) {
                View view_truck_space_left_9 = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view_truck_space_left_9.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                // Container 21 shows list2 entries 0 to 25. Cells 26 to 36 stay invisible, so it
                // lines up with container 20's 37 cells.
                if (i >= 26) {
                    view_truck_space_left_9.setVisibility(View.INVISIBLE);
                } else if (i < parkingLayoutPlanBean.getList2().size()) {
                    ImageView iv_mine = view_truck_space_left_9.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_left_9.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList2().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList2().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList2().get(i).getParkingLabel());

                }
                mLlCarArray21.addView(view_truck_space_left_9);
            }

            /*上一*/
            if (i < 30) {
                View view_truck_space_top_4 = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view_truck_space_top_4.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                if (i < parkingLayoutPlanBean.getList7().size()) {
                    ImageView iv_mine = view_truck_space_top_4.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_top_4.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList7().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList7().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList7().get(i).getParkingLabel());

                }
                mLlCarArray22.addView(view_truck_space_top_4);
            }


            //上二
            if (i < 34) {
                View viewTopSpace = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                viewTopSpace.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                if (i < parkingLayoutPlanBean.getList11().size()) {
                    ImageView ivMine = viewTopSpace.findViewById(R.id.iv_mine);
                    ImageView ivTruck = viewTopSpace.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList11().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList11().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(ivTruck, parkingLayoutPlanBean.getList11().get(i).getParkingLabel());

                }
                mLlCarArray23.addView(viewTopSpace);
            }

            //上三
            if (i < 24) {
                View view_truck_space_top_6 = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view_truck_space_top_6.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                if (i < parkingLayoutPlanBean.getList4().size()) {
                    ImageView iv_mine = view_truck_space_top_6.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_top_6.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList4().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList4().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList4().get(i).getParkingLabel());

                }
                mLlCarArray24.addView(view_truck_space_top_6);
            }

            //上四
            if (i < 27) {
                View view_truck_space_top_7 = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view_truck_space_top_7.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                if (i < parkingLayoutPlanBean.getList8().size()) {
                    ImageView iv_mine = view_truck_space_top_7.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_top_7.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList8().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList8().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList8().get(i).getParkingLabel());

                }
                mLlCarArray25.addView(view_truck_space_top_7);
            }
            // Twenty-nine horizontal cells filled one to one from list5.
            if (i < 29) {
                //上五
                View view_truck_space_top_8 = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view_truck_space_top_8.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                if (i < parkingLayoutPlanBean.getList5().size()) {
                    ImageView iv_mine = view_truck_space_top_8.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_top_8.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList5().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList5().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList5().get(i).getParkingLabel());

                }
                mLlCarArray26.addView(view_truck_space_top_8);
            }

            // Twenty-nine cells from list6, drawn with the bottom layout instead of the top one.
            if (i < 29) {
                //下一
                View view_truck_space_bottom = LayoutInflater.from(context).inflate(R.layout.truck_space_bottom, null);
                view_truck_space_bottom.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                if (i < parkingLayoutPlanBean.getList6().size()) {
                    ImageView iv_mine = view_truck_space_bottom.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_bottom.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList6().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList6().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList6().get(i).getParkingLabel());

                }
                mLlCarArray27.addView(view_truck_space_bottom);

            }

            // Twenty-nine cells from list9, with the top layout.
            if (i < 29) {
                View view_truck_space_right_9 = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view_truck_space_right_9.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                if (i < parkingLayoutPlanBean.getList9().size()) {
                    ImageView iv_mine = view_truck_space_right_9.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_right_9.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList9().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList9().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList9().get(i).getParkingLabel());

                }
                mLlCarArray28.addView(view_truck_space_right_9);
            }

            // Twenty-nine cells from list10, with the bottom layout.
            if (i < 29) {
                View view_truck_space_right_01 = LayoutInflater.from(context).inflate(R.layout.truck_space_bottom, null);
                view_truck_space_right_01.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                if (i < parkingLayoutPlanBean.getList10().size()) {


                    ImageView iv_mine = view_truck_space_right_01.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_right_01.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList10().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList10().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList10().get(i).getParkingLabel());

                }
                mLlCarArray29.addView(view_truck_space_right_01);

            }

            //右斜
            if (i < 7) {
                View view_truck_space_left_10 = LayoutInflater.from(context).inflate(R.layout.truck_space_diagonal, null);
                view_truck_space_left_10.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                if (i < parkingLayoutPlanBean.getList3().size()) {

                    ImageView iv_mine = view_truck_space_left_10.findViewById(R.id.iv_mine);
                    ImageView iv_truck = view_truck_space_left_10.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList3().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList3().get(i).getSlotStatus()).into(iv_truck);
                    setTruckSpaceLisener(iv_truck, parkingLayoutPlanBean.getList3().get(i).getParkingLabel());

                }
                mLlCarArray30.addView(view_truck_space_left_10);

            }
        }

    }

    /*移除所有车位及选中的状态*/
    public void removeAllPark() {
        // Clears the slot map and the chosen-slot state before a reload, because addTruckSpace
        // appends and would otherwise add a second set of cells. The highlight overlay and
        // mIVTemPark are not reset here; they keep pointing at the removed views.
        mLlCarArray1.removeAllViews();
        mLlCarArray2.removeAllViews();
        mLlCarArray3.removeAllViews();
        mLlCarArray4.removeAllViews();
        mLlCarArray5.removeAllViews();
        mLlCarArray6.removeAllViews();
        mLlCarArray7.removeAllViews();
        mLlCarArray8.removeAllViews();
        mLlCarArray9.removeAllViews();
        mLlCarArray10.removeAllViews();
        mLlCarArray11.removeAllViews();
        mLlCarArray12.removeAllViews();
        mLlCarArray13.removeAllViews();
        mLlCarArray14.removeAllViews();
        mLlCarArray15.removeAllViews();
        mLlCarArray16.removeAllViews();
        mLlCarArray17.removeAllViews();
        mLlCarArray18.removeAllViews();
        mLlCarArray19.removeAllViews();
        mLlCarArray20.removeAllViews();
        mLlCarArray21.removeAllViews();
        mLlCarArray22.removeAllViews();
        mLlCarArray23.removeAllViews();
        mLlCarArray24.removeAllViews();
        mLlCarArray25.removeAllViews();
        mLlCarArray26.removeAllViews();
        mLlCarArray27.removeAllViews();
        mLlCarArray28.removeAllViews();
        mLlCarArray29.removeAllViews();
        mLlCarArray30.removeAllViews();
        // Hides the header pick shown by flag 2.
        mIvArrowParkNum.setVisibility(View.GONE);
        mTvChooseParkNum.setVisibility(View.GONE);
        //申请按钮不可点击
        mBtnApplyOrChange.setClickable(false);
        //才开的时候应该是灰色
        mBtnApplyOrChange.setBackgroundResource(R.drawable.packing_apply_change_bg);

    }

    /**
     * Reloads the whole page: it clears the map and then restarts the info-then-layout chain.
     * showMyToast calls it after a rejected slot.
     */
    public void showAgain() {
        removeAllPark();//移除所有点击和选中状态
        GetParkingInfo(DallasPreference.getEmpNo());
    }


    @Override
    public void onClick(View view) {
        // Dispatches the clicks routed here by initView. The ll_car ids and the audit text match
        // no branch that does anything.
        int id = view.getId();
        if (id == R.id.btn_back) {//返回
            // Pops this fragment off the Fragmentation stack.
            pop();


        } else if (id == R.id.btn_apply_change) {//申请按钮或者Confirm
            // Opens the car details fragment with no arguments. This branch runs only if the apply
            // button has been registered with this listener.
            start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.CarDetalsFrg"));

        } else if (id == R.id.tv_audit) {

        }
    }


    /**
     * Keeps a custom toast on screen for cnt ms and then reloads the page. One timer re-shows the
     * toast, and a second one stops it and starts the reload.
     */
    public void showMyToast(final Toast toast, final int cnt) {

        // Shows the toast at once and every 3000 ms after that. Re-showing keeps it up past
        // LENGTH_LONG, for up to cnt ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        // A second timer fires once after cnt ms. It cancels both the toast and the repeating
        // timer, so with cnt 3000 the toast is up for about three seconds.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
                // Timer tasks run on a background thread. View changes and the reload are posted
                // to the main looper, unless the page has been left by then.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            // Hides the number row from flag 1, then showAgain clears the map and
                            // refetches, so the rejected pick leaves no state behind.
                            mLlShowNum.setVisibility(View.GONE);//隐藏图标
                            showAgain();
                        }

                    }
                });

            }
        }, cnt);
    }


}
