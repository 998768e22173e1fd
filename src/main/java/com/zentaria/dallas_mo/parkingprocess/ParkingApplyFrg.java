/*
 * Runs a parking-slot application screen. It loads the employee's parking summary and cars, draws
 * a map of slots that can be tapped, checks a tapped slot with the server, and then lets the user
 * go on to a details screen carrying that slot. onBindView binds the views, and GetParkingInfo
 * posts an encrypted request. Its success fills the counters, car boxes and tag grid, then chains
 * to GetParkingLayoutPlan, whose reply addTruckSpace turns into slot cells wired by
 * setTruckSpaceLisener to getParkingSlotIsfree. mIsAlready and mClickFlag come from the info reply
 * and steer every later slot tap, so the info request must finish before the map is drawn.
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
import android.view.ViewGroup;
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
 * 停车申请
 */

public class ParkingApplyFrg extends DallasFragment implements View.OnClickListener {
    //返回
    private Button btn_back;
    /**
     * Top bar heading. initView gives it a fixed English title, so no reply ever changes it.
     */
    private TextView title;
    //标题2
    private TextView mTvTitleSecond;
    //审核
    private TextView mTvAudit;
    /**
     * The hosting activity, captured in onBindView. It is the Context for inflating cells, Glide
     * loads, toasts, fragment instantiation and the main-thread Handler in showMyToast.
     */
    private Context context;
    //停车位信息
    private TextView mTvNumLeft,mTvNumMiddle,mTvNumRight;
    //标签recyclerview
    private RecyclerView mRvTag;
    //停车位数组
    private LinearLayout mLlCarArray1,mLlCarArray2,mLlCarArray3,mLlCarArray4,mLlCarArray5,mLlCarArray6,mLlCarArray7,mLlCarArray8,mLlCarArray9
            ,mLlCarArray10,mLlCarArray11,mLlCarArray12,mLlCarArray13,mLlCarArray14,mLlCarArray15,mLlCarArray16,mLlCarArray17,mLlCarArray18
            ,mLlCarArray19,mLlCarArray20,mLlCarArray21,mLlCarArray22,mLlCarArray23,mLlCarArray24,mLlCarArray25,mLlCarArray26,mLlCarArray27
            ,mLlCarArray28,mLlCarArray29,mLlCarArray30;
    //停车申请
    private Button mBtnApplyOrChange;
    //无车界面布局
    private LinearLayout mLlNoCar,mLlHaveCar;
    //车1,2,3 图片
    private ImageView mIvAddCar1,mIvAddCar2,mIvAddCar3;
    //车1,2,3 布局
    private LinearLayout mLlCar1,mLlCar2,mLlCar3;
    //车1,2,3 车牌号
    private TextView mTvCarCode1,mTvCarCode2,mTvCarCode3;
    //车1,2,3 车型号
    private TextView mTvCarBrand1,mTvCarBrand2,mTvCarBrand3;
    //有车布局
    private LinearLayout mLlHasCarlayout;
    //停车位号
    private TextView mTvParkNum,mTvMineParkNum,mTvChooseParkNum;
    //箭头
    private ImageView mIvArrowParkNum;
    //车辆信息标题,提示下
    private TextView mTvCarsTitle,mTvPromptMessage;
    /**
     * Counts the cars in the info reply that are shown as a plate number (IsIcon "0").
     * GetParkingInfo resets it to 0 at the start of every load, so a reload counts afresh instead
     * of adding to the old total. A count of exactly one makes the third car box unclickable.
     */
    private int mHaveCarNum = 0;//车辆数量

    private int mode = 0;

    //选择停车位后显示车位号的布局
    public LinearLayout mLlShowNum;


    //所有车的数量(拍照的除外)
    public static int ALL_CAR_NUM = 0;//所有车数量
    //0点击无车,图片默认空,1点击第一辆车,2点击第二辆车,3点击第三辆车
    public static int CLICK_CAR_INDEX = 0;

    public static String PARK_NUM;
    public static String PARK_ID;
    private int mInNum = 0;
    /**
     * Loading dialog that spans two chained requests. GetParkingInfo shows it, and it is dismissed
     * either by that request's own failure paths or by whichever GetParkingLayoutPlan callback
     * runs. A successful info reply therefore leaves it up until the layout answers.
     */
    private ProgressDialog mPd;

    private ParkingApplyFrg frg;
    private  Activity aty;

    /**
     * The slot-map layer handed to GestureViewBinder. Its touch listener in initView keeps the
     * ScrollView from taking drags that start on it.
     */
    private LinearLayout mLlPackingContent;
    private RelativeLayout mRlPackingRoot;
    /**
     * The page ScrollView. Its touch interception is switched off while a finger is down on the
     * slot map and switched back on when the finger lifts.
     */
    private ScrollView mSv;
    /**
     * Image source for a free slot, read from the first list2 entry of the info reply. When
     * another slot is picked, the previously picked cell is reloaded with this image so it no
     * longer shows the selected icon.
     */
    private String mFreeParUrl;
    //是否已经停车,true: 已停车, false:未停车
    private boolean mIsAlready;
    /**
     * The slot image currently showing the selected icon. It is null until the first successful
     * slot check and replaced on each later pick, so at most one cell carries the selected icon at
     * a time.
     */
    private ImageView mIVTemPark;
    /**
     * Screen mode taken from the info reply's Type: 0 until set, 1 for Type "1", and 2 for Types
     * "2" and "3". getParkingSlotIsfree reads it to decide where the picked slot number appears
     * and what the apply button does.
     */
    private int mClickFlag;

    /**
     * Layout resource returned to the DallasFragment base for this screen. Every id looked up in
     * initView must exist in it.
     */
    @Override
    public Object setLayout() {
        return R.layout.fragment_packing_process;
    }

    /**
     * Stores the activity as Context and clears the parked flag, then binds views before loading
     * data. The order matters: the request callbacks started by initData write into the views that
     * initView looks up.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        this.context = getActivity();
        this.aty = getActivity();
        this.frg = this;
        this.mIsAlready = false;
        initView();
        initData();
    }

    /**
     * Looks up every view by id and wires the back button, the three car boxes and the audit label
     * to this fragment's onClick. It also builds the loading dialog and sets up touch handling so
     * the slot map can be dragged inside the ScrollView. The thirty slot containers found here
     * stay empty until addTruckSpace fills them after the layout reply.
     */
    private void initView() {
        mTvTitleSecond = $(R.id.tv_title_second);
        mTvNumLeft = $(R.id.tv_num_left);
        mTvNumMiddle = $(R.id.tv_num_middle);
        mTvNumRight = $(R.id.tv_num_right);
        mRvTag = $(R.id.rv_tag);
        mRlPackingRoot = $(R.id.rl_packing_root);
        mLlPackingContent = $(R.id.ll_packing_content);
        mSv =  $(R.id.sv);
        mBtnApplyOrChange =  $(R.id.btn_apply_change);
        mLlCarArray1 =  $(R.id.ll_car_arrya_1);
        mLlCarArray2 =  $(R.id.ll_car_array_2);
        mLlCarArray3 =  $(R.id.ll_car_array_3);
        mLlCarArray4 =  $(R.id.ll_car_array_4);
        mLlCarArray5 =  $(R.id.ll_car_array_5);
        mLlCarArray6 =  $(R.id.ll_car_array_6);
        mLlCarArray7 =  $(R.id.ll_car_array_7);
        mLlCarArray8 =  $(R.id.ll_car_array_8);
        mLlCarArray9 =  $(R.id.ll_car_array_9);
        mLlCarArray10 =  $(R.id.ll_car_array_10);
        mLlCarArray11 =  $(R.id.ll_car_array_11);
        mLlCarArray12 =  $(R.id.ll_car_array_12);
        mLlCarArray13 =  $(R.id.ll_car_array_13);
        mLlCarArray14 =  $(R.id.ll_car_array_14);
        mLlCarArray15 =  $(R.id.ll_car_array_15);
        mLlCarArray16 =  $(R.id.ll_car_array_16);
        mLlCarArray17 =  $(R.id.ll_car_array_17);
        mLlCarArray18 =  $(R.id.ll_car_array_18);
        mLlCarArray19 =  $(R.id.ll_car_array_19);
        mLlCarArray20 =  $(R.id.ll_car_array_20);
        mLlCarArray21 =  $(R.id.ll_car_array_21);
        mLlCarArray22 =  $(R.id.ll_car_array_22);
        mLlCarArray23 =  $(R.id.ll_car_array_23);
        mLlCarArray24 =  $(R.id.ll_car_array_24);
        mLlCarArray25 =  $(R.id.ll_car_array_25);
        mLlCarArray26 =  $(R.id.ll_car_array_26);
        mLlCarArray27 =  $(R.id.ll_car_array_27);
        mLlCarArray28 =  $(R.id.ll_car_array_28);
        mLlCarArray29 =  $(R.id.ll_car_array_29);
        mLlCarArray30 =  $(R.id.ll_car_array_30);
        btn_back =  $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        mLlCar1 =  $(R.id.ll_car_1);
        mLlCar2 =  $(R.id.ll_car_2);
        mLlCar3 =  $(R.id.ll_car_3);
        mTvCarCode1 =  $(R.id.tv_car_code_1);
        mTvCarCode2 =  $(R.id.tv_car_code_2);
        mTvCarCode3 =  $(R.id.tv_car_code_3);
        // The car boxes start out routed to this fragment's onClick. GetParkingInfo later replaces
        // these listeners for the boxes that receive a car entry in the reply.
        mLlCar1.setOnClickListener(this);
        mLlCar2.setOnClickListener(this);
        mLlCar3.setOnClickListener(this);
        mTvAudit =  $(R.id.tv_audit);
        mTvAudit.setOnClickListener(this);
        mIvAddCar1 =  $(R.id.iv_car_pic_1);
        mIvAddCar2 =  $(R.id.iv_car_pic_2);
        mIvAddCar3 =  $(R.id.iv_car_pic_3);
        mTvCarBrand1 =  $(R.id.tv_car_brand_1);
        mTvCarBrand2 =  $(R.id.tv_car_brand_2);
        mTvCarBrand3 =  $(R.id.tv_car_brand_3);
        mTvCarsTitle =  $(R.id.tv_cars_title);
        mTvPromptMessage =  $(R.id.tv_prompt_message);
        mLlHasCarlayout =  $(R.id.ll_show_have_car_info);
        mTvParkNum =  $(R.id.tv_park_num);
        mTvMineParkNum =  $(R.id.tv_mine_park_num);
        mTvChooseParkNum =  $(R.id.tv_choose_park_num);//选择的车位
        mIvArrowParkNum =  $(R.id.iv_arrow_park_num);//车位号箭头
        mLlNoCar =  $(R.id.ll_no_car);//无车布局
        mLlHaveCar = $(R.id.ll_have_car);//有车布局
        mLlOK =  $(R.id.ll_ok);
        mLlShowNum = $(R.id.ll_show_choose_space_num);//选择停车位后显示车位号的布局
        // The dialog can be closed with back but not by touching outside it, so a stray tap on the
        // map while the requests run does not hide it.
        mPd = new ProgressDialog(context);
        mPd.setTitle("");
        mPd.setMessage("loading...");
        mPd.setCancelable(true);
        mPd.setCanceledOnTouchOutside(false);
        title = $(R.id.title);
        title.setText("Apply parking slot");
        // While a finger is down or moving on the map, the ScrollView is told not to intercept, so
        // drags move the map instead of scrolling the page. On ACTION_UP it gets interception
        // back, so the page scrolls again on the next touch outside the map. Returning false
        // leaves each event unconsumed, so it still reaches the gesture handling bound below.
        mLlPackingContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mSv.requestDisallowInterceptTouchEvent(false);
                }else{
                    mSv.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Binds gesture handling between the root layout and the map content. It depends on the
        // touch listener above to keep the ScrollView from taking the same events.
        GestureViewBinder.bind(context,mRlPackingRoot,mLlPackingContent).setFullGroup(true);
    }

    /**
     * Starts the load chain for the logged-in employee, whose number is read from
     * DallasPreference. The slot layout is requested only from inside GetParkingInfo's success
     * path.
     */
    private void initData() {
        GetParkingInfo(DallasPreference.getEmpNo());
    }

    /**
     * Confirmation area. It is hidden only when the info reply marks the user as already parked
     * (Type "3").
     */
    private LinearLayout mLlOK;

    /**
     * Posts an encrypted request for the employee's parking info. On success it fills the three
     * counter lines, sets the screen mode, fills up to three car boxes, binds the tag grid, and
     * only then requests the slot layout. Both car counters are zeroed first so a reload recounts.
     * A failure, a server error or a non-"1" IsOK dismisses the dialog and shows a toast, and the
     * layout is then never requested.
     */
    public void GetParkingInfo(String empNo) {
        mHaveCarNum = 0;
        ALL_CAR_NUM = 0;
        mPd.show();
        // Request parameters are the employee number and a Func name that selects the server
        // operation. The same shape is used by the other two requests with a different Func.
        WeakHashMap<String,Object> map = new WeakHashMap<>();
        map.put("EmpNo",empNo);
        map.put("Func", "AppParkingManage-GetParkingInfo");
        RestClient.builder()
                .params(map)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply body is decrypted with the default key and parsed by fastjson
                        // into ParkingInfoBean before any field is read.
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        final ParkingInfoBean parkingInfoBean = JSONObject.parseObject(json, ParkingInfoBean.class);
                        // For this endpoint "1" means success. Any other value shows the server's
                        // Msg and ends the chain with the dialog dismissed.
                        if("1".equals(parkingInfoBean.getIsOK())){
                            // Read before anything is drawn, so the free-slot image is known by
                            // the time any slot cell can be tapped.
                            mFreeParUrl = parkingInfoBean.getList2().get(0).getIcon();
                            mTvTitleSecond.setText(parkingInfoBean.getInfo() + "");
                            // Each counter line is split into three coloured parts using NumIdex
                            // as "start,length". For example, with SurplusTotal "Left 12 slots"
                            // and NumIdex "5,2", "Left " (index 0 to 5) and " slots" (from 7) take
                            // Color, while "12" (5 to 7) takes NumColor. List entries 0, 1 and 2
                            // feed the left, middle and right counters.
                            String nm1 =  parkingInfoBean.getList().get(0).getSurplusTotal();
                            String[] numIndex1 = parkingInfoBean.getList().get(0).getNumIdex().split(",");
                            mTvNumLeft.setText(Html.fromHtml(
                                    "<font color='"+parkingInfoBean.getList().get(0).getColor()+"'>" + nm1.substring(0, Integer.parseInt(numIndex1[0])) +
                                            "</font><font color='"+parkingInfoBean.getList().get(0).getNumColor()+"'>" + nm1.substring(Integer.parseInt(numIndex1[0]), Integer.parseInt(numIndex1[0]) + Integer.parseInt(numIndex1[1])) + "" +
                                            "</font><font color='"+parkingInfoBean.getList().get(0).getColor()+"'>" + nm1.substring(Integer.parseInt(numIndex1[0]) + Integer.parseInt(numIndex1[1])) +
                                            "</font>"
                            ));
                            String nm2 =  parkingInfoBean.getList().get(1).getSurplusTotal();
                            String[] numIndex2 = parkingInfoBean.getList().get(1).getNumIdex().split(",");
                            mTvNumMiddle.setText(Html.fromHtml(
                                    "<font color='"+parkingInfoBean.getList().get(1).getColor()+"'>" + nm2.substring(0, Integer.parseInt(numIndex2[0])) +
                                            "</font><font color='"+parkingInfoBean.getList().get(1).getNumColor()+"'>" + nm2.substring(Integer.parseInt(numIndex2[0]), Integer.parseInt(numIndex2[0]) + Integer.parseInt(numIndex2[1])) + "" +
                                            "</font><font color='"+parkingInfoBean.getList().get(1).getColor()+"'>" + nm2.substring(Integer.parseInt(numIndex2[0]) + Integer.parseInt(numIndex2[1])) +
                                            "</font>"
                            ));
                            String nm3 =  parkingInfoBean.getList().get(2).getSurplusTotal();
                            String[] numIndex3 = parkingInfoBean.getList().get(2).getNumIdex().split(",");
                            mTvNumRight.setText(Html.fromHtml(
                                    "<font color='"+parkingInfoBean.getList().get(2).getColor()+"'>" + nm3.substring(0, Integer.parseInt(numIndex3[0])) +
                                            "</font><font color='"+parkingInfoBean.getList().get(2).getNumColor()+"'>" + nm3.substring(Integer.parseInt(numIndex3[0]), Integer.parseInt(numIndex3[0]) + Integer.parseInt(numIndex3[1])) + "" +
                                            "</font><font color='"+parkingInfoBean.getList().get(2).getColor()+"'>" + nm3.substring(Integer.parseInt(numIndex3[0]) + Integer.parseInt(numIndex3[1])) +
                                            "</font>"
                            ));
                            //管理员
                            if ("Y".equals(parkingInfoBean.getIsAdminRole())){
                                mTvAudit.setVisibility(View.GONE);
                                mTvAudit.setText("Audit");
                            }
                            // Type selects the mode. "1" hides both the no-car and the have-car
                            // layouts, and "2" shows the have-car layout; both label the button
                            // Confirm. Any other Type leaves visibility and mClickFlag as they
                            // were, so mClickFlag stays 0 on a first load and slot picks then only
                            // move the highlight.
                            if("1".equals(parkingInfoBean.getType())){
                                mLlNoCar.setVisibility(View.GONE);
                                mLlHaveCar.setVisibility(View.GONE);
                                mBtnApplyOrChange.setText("Confirm");
                                mClickFlag = 1;
                            }
                            else if ("2".equals(parkingInfoBean.getType())){
                                mLlNoCar.setVisibility(View.GONE);
                                mLlHaveCar.setVisibility(View.VISIBLE);
                                mBtnApplyOrChange.setText("Confirm");
                                mClickFlag = 2;
                            }
                            //已停车用户
                            else if ("3".equals(parkingInfoBean.getType())){
                                // Set before GetParkingLayoutPlan is requested further down. As a
                                // result, setTruckSpaceLisener sees it while the map is built and
                                // attaches no tap listener to any slot cell.
                                mIsAlready = true;
                                mLlNoCar.setVisibility(View.GONE);
                                mLlHasCarlayout.setVisibility(View.VISIBLE);
                                mLlHaveCar.setVisibility(View.GONE);
                                mLlOK.setVisibility(View.GONE);
                                mBtnApplyOrChange.setVisibility(View.GONE);
                                mBtnApplyOrChange.setText("Change");
                                // For a parked user, the prompt message from the reply is shown in
                                // the own-slot field, and the apply button and confirmation area
                                // are hidden.
                                mTvMineParkNum.setText(parkingInfoBean.getPromptMessage() + "");
                                mClickFlag = 2;
                            }
                            //车辆数量 数据处理
                            for(int i = 0;i<parkingInfoBean.getList3().size();i++){
                                // Only list3 entries 0 to 2 are used, one per car box. A longer
                                // list is ignored past index 2, and a shorter one leaves the
                                // remaining boxes as the layout defines them.
                                if (i==0){
                                    mTvCarBrand1.setText(parkingInfoBean.getList3().get(i).getCarMake() + "");
                                    // IsIcon "0" marks a real car: its license is shown, it counts
                                    // toward both car counters, and tapping the box opens
                                    // EditCarFrg with that license. IsIcon "1" marks a placeholder
                                    // whose CarLicense field holds an image source, which Glide
                                    // loads into the box. Any other value only sets the brand
                                    // text.
                                    if("0".equals(parkingInfoBean.getList3().get(i).getIsIcon())){
                                        mTvCarCode1.setVisibility(View.VISIBLE);
                                        mIvAddCar1.setVisibility(View.GONE);
                                        mTvCarCode1.setText(parkingInfoBean.getList3().get(i).getCarLicense() + "");
                                        mHaveCarNum ++;
                                        // A final copy of i, so the click listener reads the same
                                        // list entry after the loop has moved on.
                                        final int index = i;
                                        mLlCar1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense","" + parkingInfoBean.getList3().get(index).getCarLicense());
                                                start((ISupportFragment) Fragment.instantiate(context,"com.zentaria.dallas_mo.parkingprocess.EditCarFrg",bundle));
                                                // A static field readable by other classes,
                                                // recording which box (1 to 3) opened the editor. It
                                                // is set right after start() on the same tap.
                                                CLICK_CAR_INDEX = 1;
                                            }
                                        });
                                        // ALL_CAR_NUM counts license cars only; placeholder
                                        // entries never add to it.
                                        ALL_CAR_NUM ++;
                                    }else if ("1".equals(parkingInfoBean.getList3().get(i).getIsIcon())){//加图
                                        // For box 1, a placeholder gets no new listener here,
                                        // unlike boxes 2 and 3, so the box keeps the listener set
                                        // in initView.
                                        mIvAddCar1.setVisibility(View.VISIBLE);
                                        mTvCarCode1.setVisibility(View.GONE);
                                        Glide.with(context)
                                                .load(parkingInfoBean.getList3().get(i).getCarLicense())
                                                .into(mIvAddCar1);
                                    }
                                }else if (i == 1){
                                    mTvCarBrand2.setText(parkingInfoBean.getList3().get(i).getCarMake() + "");
                                    if("0".equals(parkingInfoBean.getList3().get(i).getIsIcon())){
                                        mTvCarCode2.setVisibility(View.VISIBLE);
                                        mIvAddCar2.setVisibility(View.GONE);
                                        mTvCarCode2.setText(parkingInfoBean.getList3().get(i).getCarLicense() + "");
                                        mHaveCarNum ++;
                                        final int index = i;
                                        mLlCar2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense","" + parkingInfoBean.getList3().get(index).getCarLicense());
                                                start((ISupportFragment) Fragment.instantiate(context,"com.zentaria.dallas_mo.parkingprocess.EditCarFrg",bundle));
                                                CLICK_CAR_INDEX = 2;
                                            }
                                        });
                                        ALL_CAR_NUM ++;
                                    }else if ("1".equals(parkingInfoBean.getList3().get(i).getIsIcon())){//加图
                                        mIvAddCar2.setVisibility(View.VISIBLE);
                                        mTvCarCode2.setVisibility(View.GONE);
                                        Glide.with(context)
                                                .load(parkingInfoBean.getList3().get(i).getCarLicense())
                                                .into(mIvAddCar2);
                                        // A placeholder in box 2 opens EditCarFrg with a fixed
                                        // marker string in place of a license, while
                                        // CLICK_CAR_INDEX still records box 2.
                                        mLlCar2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense","havanot2");
                                                start((ISupportFragment) Fragment.instantiate(context,"com.zentaria.dallas_mo.parkingprocess.EditCarFrg",bundle));
                                                CLICK_CAR_INDEX = 2;
                                            }
                                        });
                                    }
                                }else if (i == 2){
                                    mTvCarBrand3.setText(parkingInfoBean.getList3().get(i).getCarMake() + "");
                                    if("0".equals(parkingInfoBean.getList3().get(i).getIsIcon())){
                                        mTvCarCode3.setVisibility(View.VISIBLE);
                                        mIvAddCar3.setVisibility(View.GONE);
                                        mTvCarCode3.setText(parkingInfoBean.getList3().get(i).getCarLicense() + "");
                                        mHaveCarNum ++;
                                        final int index = i;
                                        mLlCar3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense","" + parkingInfoBean.getList3().get(index).getCarLicense());
                                                start((ISupportFragment) Fragment.instantiate(context,"com.zentaria.dallas_mo.parkingprocess.EditCarFrg",bundle));
                                                CLICK_CAR_INDEX = 3;
                                            }
                                        });
                                        ALL_CAR_NUM ++;
                                    }else if ("1".equals(parkingInfoBean.getList3().get(i).getIsIcon())){//加图
                                        mIvAddCar3.setVisibility(View.VISIBLE);
                                        mTvCarCode3.setVisibility(View.GONE);
                                        Glide.with(context)
                                                .load(parkingInfoBean.getList3().get(i).getCarLicense())
                                                .into(mIvAddCar3);
                                        // Same as box 2: the placeholder opens EditCarFrg with its
                                        // own fixed marker and records box 3.
                                        mLlCar3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense","havanot3");
                                                start((ISupportFragment) Fragment.instantiate(context,"com.zentaria.dallas_mo.parkingprocess.EditCarFrg",bundle));
                                                CLICK_CAR_INDEX = 3;
                                            }
                                        });
                                    }
                                }
                            }
                            // With exactly one license car, box 3 stops reacting to taps. This
                            // call comes after the listeners above, so those setOnClickListener
                            // calls cannot make it clickable again.
                            if (mHaveCarNum == 1){
                                mLlCar3.setClickable(false);
                            }
                            // The server's prompt text is shown for every Type, including the
                            // already-parked case.
                            mTvPromptMessage.setText(parkingInfoBean.getPromptMessage() + "");

                            // The tag grid has five columns, and PackingTagAdapter builds its
                            // items from the whole info bean.
                            mRvTag.setLayoutManager(new GridLayoutManager(context,5));
                            // The layout request follows only after mIsAlready, mClickFlag and
                            // mFreeParUrl are all set from this reply, because the slot listeners
                            // built from the layout depend on them.
                            mRvTag.setAdapter(new PackingTagAdapter(context,parkingInfoBean));//标签recyclerview

                            //请请求入位图
                            GetParkingLayoutPlan(DallasPreference.getEmpNo());
                        }else{
                            // The dialog is closed here because the layout request, which would
                            // otherwise close it, is not sent.
                            mPd.dismiss();
                            Toast.makeText(context,parkingInfoBean.getMsg() + "",Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Transport failure: the dialog is dismissed and a generic server-error
                        // string from the core module is shown. The layout is not requested, so
                        // the map stays as it was.
                        mPd.dismiss();
                        ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Server-side error: its message is shown as received, and the chain stops
                        // as in the failure case.
                        mPd.dismiss();
                        ToastUtils.showShort(context, msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * 请求停车场布局图
     * @param empNo
     */
    public void GetParkingLayoutPlan(String empNo) {
        // Same encrypted POST shape as GetParkingInfo with a different Func. It does not show the
        // dialog itself and relies on the one GetParkingInfo left open.
        WeakHashMap<String,Object> map = new WeakHashMap<>();
        map.put("EmpNo",empNo);
        map.put("Func","AppParkingManage-GetParkingLayoutPlan");
        RestClient.builder()
                .params(map)
                .isEncryption(true)//加密
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Dismissed first, so the dialog closes even if drawing the reply below
                        // throws.
                        mPd.dismiss();
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        // Parsed into ParkingLayoutPlanBean, whose many lists each feed one or two
                        // slot containers in addTruckSpace.
                        final ParkingLayoutPlanBean parkingLayoutPlanBean = JSONObject.parseObject(json,ParkingLayoutPlanBean.class);
                        // Overlapping reloads: a reply drawn since the last removeAllPark is cleared first.
                        if(mLlCarArray1.getChildCount()>0){
                            removeAllPark();
                        }
                        // Draws every container from the reply. The slot tap listeners attached
                        // here use mIsAlready and mClickFlag as they stand now.
                        addTruckSpace(parkingLayoutPlanBean);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // On failure the dialog closes and the map stays as it was: empty on a
                        // first load or after showAgain, since both clear or start from empty
                        // containers.
                        mPd.dismiss();
                        ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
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
     * 根据车位是否可选设置点击监听, 已停车时不设置
     * @param isSelect
     * @param iv
     */
    private void setTruckSpaceLisener (final String isSelect, final ImageView iv, final String parkingSlot, final String id) {
        // No listener is set once the user is parked, so cells stay inert. Otherwise IsSelect "N"
        // shows the fail toast without asking the server. Any other value, including null, asks
        // the server on each tap.
        if(!mIsAlready){
            if("N".equals(isSelect)){
                //设置点击监听
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The custom fail view is shown centred through showMyToast. After 3000
                        // ms, that call hides the shown slot number and reloads the whole screen,
                        // so tapping a blocked slot also discards the current pick.
                        final Toast toast=new Toast(context);
                        View layout = View.inflate(context, R.layout.dialog_parking_choose_fail, null);
                        toast.setView(layout);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        showMyToast(toast, 3000);
                    }
                });
            }else {
                //设置点击监听
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // id, iv and parkingSlot are captured per cell, so the server check and
                        // the highlight refer to the cell that was tapped.
                        getParkingSlotIsfree(id,iv,parkingSlot);
                    }
                });
            }
        }
    }
    /**
     * 点击停车位车位是否可用
     * @param id
     */
    private void getParkingSlotIsfree(final String id, final ImageView iv, final String parkingSlot) {
        // Asks the server whether slot id is free for this employee. On "Y" it moves the selected
        // icon to iv and, depending on mClickFlag, shows the slot number and arms the apply
        // button. On anything else it shows the fail toast, which leads to a full reload. This
        // request shows no loading dialog, so each tap sends its own check.
        WeakHashMap<String,Object> map = new WeakHashMap<>();
        map.put("Id",id);
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("Func", "AppParkingManage-GetParkingSlotIsfree");
        RestClient.builder()
                .params(map)
                .isEncryption(true)//加密
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        // This endpoint signals success with "Y", not the "1" used by the info
                        // reply.
                        ParkingSlotIsfreeBean slotIsfreeBean = JSON.parseObject(json,ParkingSlotIsfreeBean.class);
                        if ("Y".equals(slotIsfreeBean.getIsOK())){
                            //判断是否已经点击过车位,并将图片切换为原来的图片
                            if(mIVTemPark!=null){
                                // The previously picked cell is reloaded with the free-slot image,
                                // so only the new pick carries the selected icon.
                                Glide.with(context)
                                        .load(mFreeParUrl)
                                        .into(mIVTemPark);
                            }
                            //保存当前选择的车位
                            mIVTemPark = iv;
                            // The selected icon is a local resource, so it appears at once, while
                            // the Glide restore of the old cell loads on its own.
                            iv.setImageResource(R.mipmap.parking_select_icon);
                            //车位号
                            if(mClickFlag == 1){
                                // Mode 1: the number appears in the layout under the map as "Park
                                // NO." followed by the slot, and the button gets its active
                                // background.
                                mLlShowNum.setVisibility(View.VISIBLE);
                                mTvParkNum.setText("Park NO." + parkingSlot);
                                //设置停车按钮
                                mBtnApplyOrChange.setBackgroundResource(R.drawable.packing_apply_change_normal_bg);
                                // Each successful pick replaces this listener, so the button
                                // always sends the most recent slot. Setting a listener also makes
                                // the button clickable again after removeAllPark turned clicking
                                // off.
                                mBtnApplyOrChange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The slot travels through static fields of
                                        // ParkingProcessFrg rather than arguments, since
                                        // CarDetalsFrg is created without a Bundle.
                                        ParkingProcessFrg.PARK_NUM = parkingSlot;
                                        ParkingProcessFrg.PARK_ID = id;
                                        start((ISupportFragment) Fragment.instantiate(context,"com.zentaria.dallas_mo.parkingprocess.CarDetalsFrg"));
                                    }
                                });
                            }else if(mClickFlag == 2){
                                // Mode 2: the number appears next to an arrow in the have-car
                                // area, and the button gets its active background.
                                mIvArrowParkNum.setVisibility(View.VISIBLE);
                                mTvChooseParkNum.setVisibility(View.VISIBLE);
                                mTvChooseParkNum.setText("Park NO." + parkingSlot);
                                mBtnApplyOrChange.setBackgroundResource(R.drawable.packing_apply_change_normal_bg);
                                mBtnApplyOrChange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                            }

                        }else{
                            // A server refusal goes through the same toast and reload path as a
                            // cell marked "N".
                            final Toast toast=new Toast(context);
                            View layout = View.inflate(context, R.layout.dialog_parking_choose_fail, null);
                            toast.setView(layout);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            showMyToast(toast, 3000); //显示3秒后,提示消失并且刷新数据
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failure or server error leaves the current selection unchanged and
                        // triggers no reload.
                        ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(context, msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * 添加停车位布局
     */
    private void addTruckSpace(ParkingLayoutPlanBean parkingLayoutPlanBean){
        // Builds all thirty slot containers in one loop of 57 passes, 57 being the largest
        // container size; each container adds a cell only while i is below its own bound. Cells
        // get weight 1 and zero length along their container's axis, so they share its length
        // evenly. Cells without data are still added as empty slots, so the map keeps its shape
        // whatever the list lengths.
        for(int i = 0;i<57;i++){
            //1 左边的列
            if(i<39) {
                // Container 1 is a vertical column: height 0 with weight 1, width filling the
                // column. It holds 39 cells, filled from list12.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                // A filled cell loads SlotRemark into iv_mine and SlotStatus into iv, both as
                // Glide sources. It then gets its tap behaviour from setTruckSpaceLisener.
                if (i < parkingLayoutPlanBean.getList12().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList12().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList12().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList12().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList12().get(i).getParkingSlot(),String.valueOf(parkingLayoutPlanBean.getList12().get(i).getId()));
                }
                mLlCarArray1.addView(view);
            }
            //2 右边的列
            if(i<57) {
                // Container 2 gets a cell on every pass, 57 in all, filled from list13 with the
                // right-facing cell layout.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                if (i < parkingLayoutPlanBean.getList13().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList13().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList13().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList13().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList13().get(i).getParkingSlot(),String.valueOf(parkingLayoutPlanBean.getList13().get(i).getId()));
                }
                mLlCarArray2.addView(view);
            }
            //3 上边的一排
            if(i<24) {
                // Top rows are horizontal: width 0 with weight 1 and wrapped height. Row 1 holds
                // 24 cells from list14.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                if (i < parkingLayoutPlanBean.getList14().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList14().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList14().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList14().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList14().get(i).getParkingSlot(),String.valueOf(parkingLayoutPlanBean.getList14().get(i).getId()));
                }
                mLlCarArray3.addView(view);
            }
            //4 上边的二排
            if(i<29) {
                // Row 2 holds 29 cells from list15.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                if (i < parkingLayoutPlanBean.getList15().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList15().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList15().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList15().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList15().get(i).getParkingSlot(),parkingLayoutPlanBean.getList15().get(i).getId()+"");
                }
                mLlCarArray4.addView(view);
            }
            //5 上边的三排
            if(i<29) {
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                // Row 3 has 29 positions, but cell 0 and cells 24 to 28 are INVISIBLE. INVISIBLE
                // keeps their space, so the visible cells stay aligned with the 29-cell row above;
                // GONE would close the gaps.
                if(i==0 ||i==24 ||i==25 ||i==26 ||i==27 ||i==28){
                    view.setVisibility(View.INVISIBLE);
                }
                if(i>0 && i<=23){
                    // Offset by one: cell 1 shows list16 entry 0 and cell 23 shows entry 22, so at
                    // most 23 entries are drawn.
                    if (i-1 < parkingLayoutPlanBean.getList16().size()){
                        final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                        final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList16().get(i-1).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList16().get(i-1).getSlotStatus()).into(iv);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList16().get(i-1).getIsSelect(),iv,parkingLayoutPlanBean.getList16().get(i-1).getParkingSlot(),parkingLayoutPlanBean.getList16().get(i-1).getId()+"");
                    }
                }
                mLlCarArray5.addView(view);
            }
            //6 左四列的一列
            if(i<9) {
                // Containers 6 and 7 share list18. Container 6 shows entries 0 to 3 in cells 0 to
                // 3 and hides cells 4 to 8.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                if(i==8 ||i==7 ||i==6 ||i==5 || i==4){
                    view.setVisibility(View.INVISIBLE);
                }
                if(i<4){
                    if (i < parkingLayoutPlanBean.getList18().size()){
                        final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                        final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList18().get(i).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList18().get(i).getSlotStatus()).into(iv);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList18().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList18().get(i).getParkingSlot(),parkingLayoutPlanBean.getList18().get(i).getId()+"");
                    }
                }
                mLlCarArray6.addView(view);
            }
            //7 左四列的二列
            if(i<9) {
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                // Container 7 continues list18: cell i shows entry i+4, so its nine cells cover
                // entries 4 to 12.
                if ((i+4) < parkingLayoutPlanBean.getList18().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList18().get(i+4).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList18().get(i+4).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList18().get(i+4).getIsSelect(),iv,parkingLayoutPlanBean.getList18().get(i+4).getParkingSlot(),parkingLayoutPlanBean.getList18().get(i+4).getId()+"");
                }
                mLlCarArray7.addView(view);
            }
            //8 左五列的一列
            if(i<10) {
                // Containers 8 and 9 split list19 into halves of ten. Here cell i shows entry i,
                // and container 9 shows entry i+10, up to entry 19.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                if (i < parkingLayoutPlanBean.getList19().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList19().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList19().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList19().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList19().get(i).getParkingSlot(),parkingLayoutPlanBean.getList19().get(i).getId()+"");
                }
                mLlCarArray8.addView(view);
            }
            //9 左五列的二列
            if(i<10) {
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                if ((i+10) < parkingLayoutPlanBean.getList19().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList19().get(i+10).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList19().get(i+10).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList19().get(i+10).getIsSelect(),iv,parkingLayoutPlanBean.getList19().get(i+10).getParkingSlot(),parkingLayoutPlanBean.getList19().get(i+10).getId()+"");
                }
                mLlCarArray9.addView(view);
            }
            //10 左六列的一列
            if(i<9) {
                // Container 10 holds nine cells filled from list20 in order.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                if (i < parkingLayoutPlanBean.getList20().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList20().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList20().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList20().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList20().get(i).getParkingSlot(),parkingLayoutPlanBean.getList20().get(i).getId()+"");
                }
                mLlCarArray10.addView(view);
            }
            //11 左六列的二列
            if(i<9) {
                // Containers 11 and 12 share list21. Container 11 shows entries 0 to 6 and hides
                // cells 7 and 8.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                if(i==8 ||i==7 ){
                    view.setVisibility(View.INVISIBLE);
                }
                if(i<7){
                    if (i < parkingLayoutPlanBean.getList21().size()){
                        final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                        final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList21().get(i).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList21().get(i).getSlotStatus()).into(iv);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList21().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList21().get(i).getParkingSlot(),parkingLayoutPlanBean.getList21().get(i).getId()+"");
                    }
                }

                mLlCarArray11.addView(view);
            }
            //12 左七列的一列
            if(i<9) {
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                // Container 12 maps cell i to list21 entry i+7, covering entries 7 to 15.
                if ((i+7) < parkingLayoutPlanBean.getList21().size()){
                        final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                        final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList21().get(i+7).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList21().get(i+7).getSlotStatus()).into(iv);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList21().get(i+7).getIsSelect(),iv,parkingLayoutPlanBean.getList21().get(i+7).getParkingSlot(),parkingLayoutPlanBean.getList21().get(i+7).getId()+"");
                }
                mLlCarArray12.addView(view);
            }
            //13 左八列的一列
            if(i<10) {
                // Containers 13 and 14 share list22. Container 13 shows entries 0 to 7 and hides
                // cells 8 and 9.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                if(i==9 ||i==8 ){
                    view.setVisibility(View.INVISIBLE);
                }
                if(i<8){
                    if (i < parkingLayoutPlanBean.getList22().size()){
                        final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                        final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList22().get(i).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList22().get(i).getSlotStatus()).into(iv);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList22().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList22().get(i).getParkingSlot(),parkingLayoutPlanBean.getList22().get(i).getId()+"");
                    }
                }
                mLlCarArray13.addView(view);
            }
            //14 左八列的二列
            if(i<10) {
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                // Container 14 maps cell i to list22 entry i+8, covering entries 8 to 17.
                if ((i+8) < parkingLayoutPlanBean.getList22().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList22().get(i+8).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList22().get(i+8).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList22().get(i+8).getIsSelect(),iv,parkingLayoutPlanBean.getList22().get(i+8).getParkingSlot(),parkingLayoutPlanBean.getList22().get(i+8).getId()+"");
                }
                mLlCarArray14.addView(view);
            }
            //15 左九列的一列
            if(i<10) {
                // Containers 15 and 16 share list23. Container 15 shows entries 0 to 9 in its ten
                // cells.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                if (i < parkingLayoutPlanBean.getList23().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList23().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList23().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList23().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList23().get(i).getParkingSlot(),parkingLayoutPlanBean.getList23().get(i).getId()+"");
                }
                mLlCarArray15.addView(view);
            }
            //16 左九列的二列
            if(i<10) {
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                // Container 16 hides cell 9 and maps cells 0 to 8 to list23 entries 10 to 18.
                if(i==9){
                    view.setVisibility(View.INVISIBLE);
                }else {
                    if ((i + 10) < parkingLayoutPlanBean.getList23().size()) {
                        final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                        final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList23().get(i + 10).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList23().get(i + 10).getSlotStatus()).into(iv);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList23().get(i + 10).getIsSelect(), iv, parkingLayoutPlanBean.getList23().get(i + 10).getParkingSlot(), parkingLayoutPlanBean.getList23().get(i + 10).getId() + "");
                    }
                }
                mLlCarArray16.addView(view);
            }
            //17 左十列的一列
            if(i<10) {
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                // Containers 17 and 18 share list24. Container 17 shows entries 0 to 4 and hides
                // cells 5 to 9.
                if(i==9 ||i==8 ||i==7 ||i==6 || i==5){
                    view.setVisibility(View.INVISIBLE);
                }else {
                    if (i < parkingLayoutPlanBean.getList24().size()){
                        final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                        final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList24().get(i).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList24().get(i).getSlotStatus()).into(iv);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList24().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList24().get(i).getParkingSlot(),parkingLayoutPlanBean.getList24().get(i).getId()+"");
                    }
                }
                mLlCarArray17.addView(view);
            }
            //18 左十列的二列
            if(i<10) {
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                // Container 18 shows list24 entries 5 to 8 in cells 0 to 3 and hides cells 4 to 9,
                // so at most nine list24 entries are drawn.
                if(i==9 ||i==8 ||i==7 ||i==6 || i==5 ||i==4){
                    view.setVisibility(View.INVISIBLE);
                }else {
                    if ((i + 5) < parkingLayoutPlanBean.getList24().size()) {
                        final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                        final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList24().get(i + 5).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList24().get(i + 5).getSlotStatus()).into(iv);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList24().get(i + 5).getIsSelect(), iv, parkingLayoutPlanBean.getList24().get(i + 5).getParkingSlot(), parkingLayoutPlanBean.getList24().get(i + 5).getId() + "");
                    }
                }
                mLlCarArray18.addView(view);
            }
            //19
            if(i<3) {
                // Container 19 is a short column of three cells filled from list17.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                if (i<parkingLayoutPlanBean.getList17().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList17().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList17().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList17().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList17().get(i).getParkingSlot(),parkingLayoutPlanBean.getList17().get(i).getId()+"");
                }
                mLlCarArray19.addView(view);
            }
            //20 最大列中的左边列
            if(i<37) {
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                // Container 20 hides cells 0 and 1 and maps cell i to list entry i-2. For example,
                // cell 2 shows entry 0 and cell 36 shows entry 34.
                if(i==0 ||i==1 ){
                    view.setVisibility(View.INVISIBLE);
                }else {
                    if (i - 2 < parkingLayoutPlanBean.getList().size()) {
                        final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                        final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList().get(i - 2).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList().get(i - 2).getSlotStatus()).into(iv);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList().get(i-2).getIsSelect(), iv, parkingLayoutPlanBean.getList().get(i-2).getParkingSlot(), parkingLayoutPlanBean.getList().get(i-2).getId() + "");
                    }
                }
                mLlCarArray20.addView(view);
            }
            //21 最大列中的右边列
            if(i<37) {
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                // Container 21 shows list2 entries 0 to 25 and hides cells 26 to 36, so it keeps
                // the same 37 positions as container 20.
                if(i>=26 ){
                    view.setVisibility(View.INVISIBLE);
                }else {
                    if (i<parkingLayoutPlanBean.getList2().size()) {
                        final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                        final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList2().get(i).getSlotRemark()).into(iv_mine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList2().get(i).getSlotStatus()).into(iv);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList2().get(i).getIsSelect(), iv, parkingLayoutPlanBean.getList2().get(i).getParkingSlot(), parkingLayoutPlanBean.getList2().get(i).getId() + "");
                    }
                }
                mLlCarArray21.addView(view);
            }
            //22 二级车道列
            if(i<30) {
                // Rows 22 to 29 are horizontal like the top rows. Row 22 holds 30 cells from
                // list7.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                if (i<parkingLayoutPlanBean.getList7().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList7().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList7().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList7().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList7().get(i).getParkingSlot(),parkingLayoutPlanBean.getList7().get(i).getId()+"");
                }

                mLlCarArray22.addView(view);
            }
            //23 二级车道列
            if(i<34) {
                // Row 23 holds 34 cells from list11.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                if (i<parkingLayoutPlanBean.getList11().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList11().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList11().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList11().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList11().get(i).getParkingSlot(),parkingLayoutPlanBean.getList11().get(i).getId()+"");
                }
                mLlCarArray23.addView(view);
            }
            //24 二级车道列
            if(i<24) {
                // Row 24 holds 24 cells from list4.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                if (i<parkingLayoutPlanBean.getList4().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList4().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList4().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList4().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList4().get(i).getParkingSlot(),parkingLayoutPlanBean.getList4().get(i).getId()+"");
                }

                mLlCarArray24.addView(view);
            }
            //25 二级车道列
            if(i<27) {
                // Row 25 holds 27 cells from list8.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                if (i<parkingLayoutPlanBean.getList8().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList8().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList8().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList8().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList8().get(i).getParkingSlot(),parkingLayoutPlanBean.getList8().get(i).getId()+"");
                }
                mLlCarArray25.addView(view);
            }
            //26 二级车道列
            if(i<29) {
                // Row 26 holds 29 cells from list5.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                if (i<parkingLayoutPlanBean.getList5().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList5().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList5().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList5().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList5().get(i).getParkingSlot(),parkingLayoutPlanBean.getList5().get(i).getId()+"");
                }
                mLlCarArray26.addView(view);
            }
            //27 二级车道列
            if(i<29) {
                // Row 27 uses the bottom-facing cell layout and holds 29 cells from list6.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_bottom, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                if (i<parkingLayoutPlanBean.getList6().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList6().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList6().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList6().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList6().get(i).getParkingSlot(),parkingLayoutPlanBean.getList6().get(i).getId()+"");
                }
                mLlCarArray27.addView(view);
            }
            //28 二级车道列
            if(i<29) {
                // Row 28 holds 29 top-facing cells from list9.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                if (i<parkingLayoutPlanBean.getList9().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList9().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList9().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList9().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList9().get(i).getParkingSlot(),parkingLayoutPlanBean.getList9().get(i).getId()+"");
                }
                mLlCarArray28.addView(view);
            }
            //29 二级车道列
            if(i<29) {
                // Row 29 uses the bottom-facing layout and holds 29 cells from list10.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_bottom, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                if (i<parkingLayoutPlanBean.getList10().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList10().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList10().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList10().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList10().get(i).getParkingSlot(),parkingLayoutPlanBean.getList10().get(i).getId()+"");
                }
                mLlCarArray29.addView(view);
            }
            //30 斜向车位
            if(i<7) {
                // Container 30 is a vertical column of seven cells using the diagonal cell layout,
                // filled from list3.
                View  view = LayoutInflater.from(context).inflate(R.layout.truck_space_diagonal, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0, 1.0f));
                if( i<parkingLayoutPlanBean.getList3().size()){
                    final ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
                    final ImageView iv = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList3().get(i).getSlotRemark()).into(iv_mine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList3().get(i).getSlotStatus()).into(iv);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList3().get(i).getIsSelect(),iv,parkingLayoutPlanBean.getList3().get(i).getParkingSlot(),parkingLayoutPlanBean.getList3().get(i).getId()+"");
                }

                mLlCarArray30.addView(view);
            }

        }
    }

    /**
     * 移除所有子View
     */
    public void removeAllPark(){
        // Empties every slot container so addTruckSpace can redraw from zero. Without this, a
        // second draw would append a second set of cells to each container.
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
        // Clears the mode-2 selection display and disables the apply button with its inactive
        // background, until a new successful pick arms it again.
        mIvArrowParkNum.setVisibility(View.GONE);
        mTvChooseParkNum.setVisibility(View.GONE);
        mBtnApplyOrChange.setClickable(false);
        mBtnApplyOrChange.setBackgroundResource(R.drawable.packing_apply_change_bg);
    }

    /**
     * 在请求一次数据,填充车位
     */
    public void showAgain(){
        // Clears the map first, so it stays empty while the reload runs. GetParkingInfo then
        // chains to the layout request, which draws into the emptied containers.
        removeAllPark();
        GetParkingInfo(DallasPreference.getEmpNo());
    }
    /**
     * Handles the views registered in initView. Back pops this fragment, and the apply button id
     * opens CarDetalsFrg without setting a slot.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back){//返回
            pop();
        } else if (id == R.id.btn_apply_change){//请求申请或者变更
            start((ISupportFragment) Fragment.instantiate(context,"com.zentaria.dallas_mo.parkingprocess.CarDetalsFrg"));
        } else if (id == R.id.tv_audit){//审核
        }
    }

    /**
     * 选择停车位失败后的提示 显示时长,取消显示
     */
    public void showMyToast(final Toast toast, final int cnt) {
        // Shows the toast at once and again every 3000 ms on a background timer thread until
        // timer2 fires after cnt ms. For example, with cnt 9000 it shows at 0, 3000 and 6000 ms.
        // The callers here pass 3000.
        final Timer timer =new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        },0,3000);
        // The second timer runs once after cnt ms. It stops the repeat and the toast and then
        // hands the reset and reload to the main thread.
        Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                // Cancelling the repeat timer keeps the toast from reappearing after the reload
                // has started.
                timer.cancel();
                // Timer tasks run off the UI thread, so the view changes and showAgain are posted
                // to the main looper of the stored Context.
                new Handler(context.getMainLooper()).post(new Runnable(){
                    public void run() {
                        // The shown slot number is hidden, and then the info and layout are
                        // requested again from scratch, unless the page has been left by then.
                        if (isAdded()) {
                            mLlShowNum.setVisibility(View.GONE);
                            showAgain();
                        }

                    }
                });
            }
        }, cnt );
    }


}
