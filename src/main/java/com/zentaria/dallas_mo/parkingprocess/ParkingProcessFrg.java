/*
 * Shows a parking-lot screen that loads the employee's parking state and a map of slots from
 * encrypted server calls, lets the user pick a free slot, and then either opens a car-details page
 * or applies for that slot. GetParkingInfo fills the header counts, the three car rows and the tag
 * grid, then chains to GetParkingLayoutPlan, which redraws the thirty slot rows through
 * addTruckSpace; on success the progress dialog stays up across both requests. Slot images get tap
 * listeners only while mIsApply is set, and a tap first asks the server whether the slot is free
 * before marking it and rewiring the apply button according to mClickFlag. The slot failure toasts
 * go through showMyToast, which later calls showAgain to clear the map and rerun the whole load.
 * Public static fields hold the chosen slot number and id and the car counts outside any single
 * instance.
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
import androidx.appcompat.app.AppCompatActivity;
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
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.parkingprocess.bean.ApplyParkingSlotBean;
import com.zentaria.dallas_mo.parkingprocess.bean.ParkingInfoBean;
import com.zentaria.dallas_mo.parkingprocess.bean.ParkingLayoutPlanBean;
import com.zentaria.dallas_mo.parkingprocess.bean.ParkingSlotIsfreeBean;
import com.zentaria.dallas_mo.parkingprocess.destureviewbinder.GestureViewBinder;

import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * Acts as its own click listener for the back button, the three car rows and the audit label
 * registered in initView; GetParkingInfo can later replace a car row's listener with one of its
 * own.
 */
public class ParkingProcessFrg extends DallasFragment implements View.OnClickListener {

    /**
     * Set to the host activity in onBindView; every request callback, toast, inflation and Glide
     * load here reads it, so it must be set before initData runs.
     */
    private Context context;
    private Button btn_back;
    private TextView title;
    private Activity aty;
    private TextView mTvTitleSecond;
    private TextView mTvNumLeft;
    private TextView mTvNumMiddle;
    private TextView mTvNumRight;
    private RecyclerView mRvTag;
    private TextView mTvCarsTitle;
    private TextView mTvPromptMessage;
    private TextView mTvAudit;
    private LinearLayout mLlNoCar;
    private LinearLayout mLlHaveCar;
    private RelativeLayout mRlPackingRoot;
    private ScrollView mSv;
    private LinearLayout mLlPackingContent;
    private LinearLayout mLlOk;
    /**
     * Slot number and id of the free slot confirmed while mClickFlag is 1; written only when the
     * apply button is tapped, right before CarDetalsFrg is started, and static so they outlive
     * this fragment instance.
     */
    public static String PARK_NUM;
    public static String PARK_ID;
    private LinearLayout mLlCar1;
    private LinearLayout mLlCar2;
    private LinearLayout mLlCar3;
    private TextView mTvCarBrand1;
    private TextView mTvCarBrand2;
    private TextView mTvCarBrand3;
    private TextView mTvCarCode1;
    private TextView mTvCarCode2;
    private TextView mTvCarCode3;
    private LinearLayout mLlCarArray1;
    private LinearLayout mLlCarArray2;
    private LinearLayout mLlCarArray3;
    private LinearLayout mLlCarArray4;
    private LinearLayout mLlCarArray5;
    private LinearLayout mLlCarArray6;
    private LinearLayout mLlCarArray7;
    private LinearLayout mLlCarArray8;
    private LinearLayout mLlCarArray9;
    private LinearLayout mLlCarArray10;
    private LinearLayout mLlCarArray11;
    private LinearLayout mLlCarArray12;
    private LinearLayout mLlCarArray13;
    private LinearLayout mLlCarArray14;
    private LinearLayout mLlCarArray15;
    private LinearLayout mLlCarArray16;
    private LinearLayout mLlCarArray17;
    private LinearLayout mLlCarArray18;
    private LinearLayout mLlCarArray19;
    private LinearLayout mLlCarArray20;
    private LinearLayout mLlCarArray21;
    private LinearLayout mLlCarArray22;
    private LinearLayout mLlCarArray23;
    private LinearLayout mLlCarArray24;
    private LinearLayout mLlCarArray25;
    private LinearLayout mLlCarArray26;
    private LinearLayout mLlCarArray27;
    private LinearLayout mLlCarArray28;
    private LinearLayout mLlCarArray29;
    private LinearLayout mLlCarArray30;
    private ImageView mIvAddCar2;
    private ImageView mIvAddCar1;
    private ImageView mIvAddCar3;
    /**
     * Reference to this fragment for PromptInfoDialogFrg; inside the anonymous callback a bare
     * this would name the callback object instead.
     */
    private ParkingProcessFrg frg;
    private LinearLayout mLlHasCarlayout;
    private TextView mTvMineParkNum;
    private TextView mTvChooseParkNum;
    private ImageView mIvArrowParkNum;
    private LinearLayout mLlShowNum;
    private TextView mTvParkNum;
    /**
     * True once a reply of type 2 or 3 has been seen; setTruckSpaceLisener attaches slot tap
     * listeners only while it is true. It is cleared in onBindView alone, so a reload through
     * showAgain keeps whatever value it had.
     */
    private boolean mIsApply;
    private int mode = 0;
    /**
     * Shown when GetParkingInfo starts and dismissed by whichever step ends the load: an error or
     * non-"1" reply in GetParkingInfo, or any reply to GetParkingLayoutPlan.
     */
    private ProgressDialog mPd;
    private Button mBtnApplyOrChange;
    /**
     * Selects what the apply button does after a free slot is confirmed: 1 leads to CarDetalsFrg,
     * 2 sends applyParkingSlot. Any other value leaves the button as it was after a slot is
     * confirmed.
     */
    private int mClickFlag;
    /**
     * Number of cars with IsIcon "0" among the first three List3 entries; reset at each
     * GetParkingInfo and used to make the third car row unclickable when it is exactly one.
     */
    private int mHaveCarNum = 0;
    /**
     * Which car row, 1 to 3, was last tapped to open EditCarFrg; static so it can be read without
     * a reference to this fragment.
     */
    public static int CLICK_CAR_INDEX;
    private int mInNum = 0;
    /**
     * Counts the same cars as mHaveCarNum but is static; reset at the start of each GetParkingInfo
     * so reloads do not add up.
     */
    public static int ALL_CAR_NUM;
    /**
     * The slot image currently showing the selected icon, or null before any slot has been
     * confirmed free; getParkingSlotIsfree swaps it so at most one slot is highlighted at a time.
     */
    private ImageView mIVTemPark;
    /**
     * Free-slot icon URL taken from the first List2 entry of the info reply; used to repaint the
     * previously selected slot when another one is chosen.
     */
    private String mFreeParUrl;


    /**
     * Layout resource inflated by the base fragment; onBindView receives its root.
     */
    @Override
    public Object setLayout() {
        return R.layout.fragment_packing_process;
    }

    /**
     * Order matters: initView must run before initData, because GetParkingInfo shows mPd and
     * writes to the views that initView looks up.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        context = getActivity();
        aty = getActivity();
        frg = this;
        mIsApply = false;
        initView();
        initData();
    }

    /**
     * Looks up every view by id, registers the fragment as click listener, prepares the progress
     * dialog and wires the slot map for touch and gesture handling.
     */
    private void initView() {
        mLlOk = (LinearLayout) $(R.id.ll_ok);
        mTvMineParkNum = (TextView) $(R.id.tv_mine_park_num);
        mTvChooseParkNum = (TextView) $(R.id.tv_choose_park_num);
        mIvArrowParkNum = (ImageView) $(R.id.iv_arrow_park_num);
        mLlHasCarlayout = (LinearLayout) $(R.id.ll_show_have_car_info);
        mIvAddCar1 = (ImageView) $(R.id.iv_car_pic_1);
        mIvAddCar2 = (ImageView) $(R.id.iv_car_pic_2);
        mIvAddCar3 = (ImageView) $(R.id.iv_car_pic_3);
        //展示已选车位号
        mTvParkNum = (TextView) $(R.id.tv_park_num);
        mLlShowNum = (LinearLayout) $(R.id.ll_show_choose_space_num);

        mLlCar1 = (LinearLayout) $(R.id.ll_car_1);
        mLlCar2 = (LinearLayout) $(R.id.ll_car_2);
        mLlCar3 = (LinearLayout) $(R.id.ll_car_3);
        mTvCarBrand1 = (TextView) $(R.id.tv_car_brand_1);
        mTvCarBrand2 = (TextView) $(R.id.tv_car_brand_2);
        mTvCarBrand3 = (TextView) $(R.id.tv_car_brand_3);
        mTvCarCode1 = (TextView) $(R.id.tv_car_code_1);
        mTvCarCode2 = (TextView) $(R.id.tv_car_code_2);
        mTvCarCode3 = (TextView) $(R.id.tv_car_code_3);
        mTvCarsTitle = (TextView) $(R.id.tv_cars_title);
        mTvPromptMessage = (TextView) $(R.id.tv_prompt_message);

        mLlNoCar = (LinearLayout) $(R.id.ll_no_car);
        mLlHaveCar = (LinearLayout) $(R.id.ll_have_car);


        mTvAudit = (TextView) $(R.id.tv_audit);
        btn_back = (Button) $(R.id.btn_back);
        title = (TextView) $(R.id.title);
        mTvTitleSecond = (TextView) $(R.id.tv_title_second);
        mTvNumLeft = (TextView) $(R.id.tv_num_left);
        mTvNumMiddle = (TextView) $(R.id.tv_num_middle);
        mTvNumRight = (TextView) $(R.id.tv_num_right);
        mRvTag = (RecyclerView) $(R.id.rv_tag);
        mRlPackingRoot = (RelativeLayout) $(R.id.rl_packing_root);
        mLlPackingContent = (LinearLayout) $(R.id.ll_packing_content);
        mSv = (ScrollView) $(R.id.sv);
        mBtnApplyOrChange = (Button) $(R.id.btn_apply_change);
        mLlCarArray1 = (LinearLayout) $(R.id.ll_car_arrya_1);
        mLlCarArray2 = (LinearLayout) $(R.id.ll_car_array_2);
        mLlCarArray3 = (LinearLayout) $(R.id.ll_car_array_3);
        mLlCarArray4 = (LinearLayout) $(R.id.ll_car_array_4);
        mLlCarArray5 = (LinearLayout) $(R.id.ll_car_array_5);
        mLlCarArray6 = (LinearLayout) $(R.id.ll_car_array_6);
        mLlCarArray7 = (LinearLayout) $(R.id.ll_car_array_7);
        mLlCarArray8 = (LinearLayout) $(R.id.ll_car_array_8);
        mLlCarArray9 = (LinearLayout) $(R.id.ll_car_array_9);
        mLlCarArray10 = (LinearLayout) $(R.id.ll_car_array_10);
        mLlCarArray11 = (LinearLayout) $(R.id.ll_car_array_11);
        mLlCarArray12 = (LinearLayout) $(R.id.ll_car_array_12);
        mLlCarArray13 = (LinearLayout) $(R.id.ll_car_array_13);
        mLlCarArray14 = (LinearLayout) $(R.id.ll_car_array_14);
        mLlCarArray15 = (LinearLayout) $(R.id.ll_car_array_15);
        mLlCarArray16 = (LinearLayout) $(R.id.ll_car_array_16);
        mLlCarArray17 = (LinearLayout) $(R.id.ll_car_array_17);
        mLlCarArray18 = (LinearLayout) $(R.id.ll_car_array_18);
        mLlCarArray19 = (LinearLayout) $(R.id.ll_car_array_19);
        mLlCarArray20 = (LinearLayout) $(R.id.ll_car_array_20);
        mLlCarArray21 = (LinearLayout) $(R.id.ll_car_array_21);
        mLlCarArray22 = (LinearLayout) $(R.id.ll_car_array_22);
        mLlCarArray23 = (LinearLayout) $(R.id.ll_car_array_23);
        mLlCarArray24 = (LinearLayout) $(R.id.ll_car_array_24);
        mLlCarArray25 = (LinearLayout) $(R.id.ll_car_array_25);
        mLlCarArray26 = (LinearLayout) $(R.id.ll_car_array_26);
        mLlCarArray27 = (LinearLayout) $(R.id.ll_car_array_27);
        mLlCarArray28 = (LinearLayout) $(R.id.ll_car_array_28);
        mLlCarArray29 = (LinearLayout) $(R.id.ll_car_array_29);
        mLlCarArray30 = (LinearLayout) $(R.id.ll_car_array_30);

        btn_back.setOnClickListener(this);
        // setOnClickListener replaces any earlier listener, so the per-row listeners installed
        // later in GetParkingInfo take over from these.
        mLlCar1.setOnClickListener(this);
        mLlCar2.setOnClickListener(this);
        mLlCar3.setOnClickListener(this);

        mTvAudit.setOnClickListener(this);
        // Cancelable with the back key but not by touches outside, so a stray tap on the dimmed
        // area does not hide it while the requests run.
        mPd = new ProgressDialog(context);
        mPd.setTitle("");
        mPd.setMessage("loading...");
        mPd.setCancelable(true);
        mPd.setCanceledOnTouchOutside(false);
        title.setText("Change parking slot");
        mLlPackingContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 手指抬起时恢复ScrollView拦截，其余时候交给车位图处理手势
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mSv.requestDisallowInterceptTouchEvent(false);
                } else {
                    mSv.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event unconsumed, so the content and the gesture
                // handling bound below still receive it; this listener only toggles the
                // ScrollView's interception.
                return false;
            }
        });


        //监听手势
        GestureViewBinder.bind(context, mRlPackingRoot, mLlPackingContent).setFullGroup(true);
    }

    /**
     * Starts the load chain with the employee number stored in preferences.
     */
    private void initData() {
        GetParkingInfo(DallasPreference.getEmpNo());
    }


    /**
     * Requests the employee's parking info, fills the header, page mode, car rows and tag grid
     * from it, and on success chains to GetParkingLayoutPlan. The reply must carry at least one
     * List2 entry and three List entries, or the get calls below throw inside the callback.
     */
    public void GetParkingInfo(String empNo) {
        // Both counters are rebuilt from the reply below, so they are zeroed first; otherwise each
        // reload through showAgain would add onto the last totals.
        mHaveCarNum = 0;
        ALL_CAR_NUM = 0;
        // The dialog stays up across this request and the layout request that follows on success.
        mPd.show();
        // Parameters for the encrypted post: the employee number and the Func name that selects
        // the server operation.
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpNo", empNo);
        map.put("Func", "AppParkingManage-GetParkingInfo");
        // Built with isEncryption(true), matching the AES decode that each success callback
        // applies to the body.
        RestClient.builder()
                .params(map)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The body is decrypted with the default AES key before fastjson maps it
                        // onto ParkingInfoBean.
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        final ParkingInfoBean parkingInfoBean = JSONObject.parseObject(json, ParkingInfoBean.class);
                        // IsOK "1" means success for this call; any other value dismisses the
                        // dialog and shows Msg, and no layout request is made.
                        if ("1".equals(parkingInfoBean.getIsOK())) {
                            // An empty List2 throws here, before any view has been updated.
                            mFreeParUrl = parkingInfoBean.getList2().get(0).getIcon();
                            mTvTitleSecond.setText(parkingInfoBean.getInfo() + "");
                            // Each count label is split into three coloured runs. NumIdex holds
                            // "start,length" of the part drawn in NumColor, and the text before
                            // and after it uses Color. For example SurplusTotal "Left 12 slots"
                            // with NumIdex "5,2" gives "Left " and " slots" in Color and "12" in
                            // NumColor. An index past the end of the text, or a NumIdex without a
                            // comma, throws.
                            String left = parkingInfoBean.getList().get(0).getSurplusTotal();
                            String[] strings = parkingInfoBean.getList().get(0).getNumIdex().split(",");
                            mTvNumLeft.setText(Html.fromHtml("<font color='" + parkingInfoBean.getList().get(0).getColor() + "'>" + left.substring(0, Integer.parseInt(strings[0])) + "</font>" + "<font color='" + parkingInfoBean.getList().get(0).getNumColor() + "'>" + left.substring(Integer.parseInt(strings[0]), Integer.parseInt(strings[0]) + Integer.parseInt(strings[1])) + "</font>" + "<font color='" + parkingInfoBean.getList().get(0).getColor() + "'>" + left.substring(Integer.parseInt(strings[0]) + Integer.parseInt(strings[1])) + "</font>"));
                            // Same three-run split for the second List entry.
                            String middle = parkingInfoBean.getList().get(1).getSurplusTotal();
                            strings = parkingInfoBean.getList().get(1).getNumIdex().split(",");
                            mTvNumMiddle.setText(Html.fromHtml("<font color='" + parkingInfoBean.getList().get(1).getColor() + "'>" + middle.substring(0, Integer.parseInt(strings[0])) + "</font>" + "<font color='" + parkingInfoBean.getList().get(1).getNumColor() + "'>" + middle.substring(Integer.parseInt(strings[0]), Integer.parseInt(strings[0]) + Integer.parseInt(strings[1])) + "</font>" + "<font color='" + parkingInfoBean.getList().get(1).getColor() + "'>" + middle.substring(Integer.parseInt(strings[0]) + Integer.parseInt(strings[1])) + "</font>"));
                            // Same three-run split for the third List entry.
                            String right = parkingInfoBean.getList().get(2).getSurplusTotal();
                            strings = parkingInfoBean.getList().get(2).getNumIdex().split(",");
                            mTvNumRight.setText(Html.fromHtml("<font color='" + parkingInfoBean.getList().get(2).getColor() + "'>" + right.substring(0, Integer.parseInt(strings[0])) + "</font>" + "<font color='" + parkingInfoBean.getList().get(2).getNumColor() + "'>" + right.substring(Integer.parseInt(strings[0]), Integer.parseInt(strings[0]) + Integer.parseInt(strings[1])) + "</font>" + "<font color='" + parkingInfoBean.getList().get(2).getColor() + "'>" + right.substring(Integer.parseInt(strings[0]) + Integer.parseInt(strings[1])) + "</font>"));
                            // An admin role hides the audit label and sets its text.
                            if ("Y".equals(parkingInfoBean.getIsAdminRole())) {
                                mTvAudit.setVisibility(View.GONE);
                                mTvAudit.setText("Audit");
                            }
                            // Type picks the page mode. Type 1 hides the OK, no-car and have-car
                            // sections and sets mClickFlag to 1 so a chosen slot leads to
                            // CarDetalsFrg; it leaves mIsApply as it was.
                            if ("1".equals(parkingInfoBean.getType())) {
                                mLlOk.setVisibility(View.GONE);
                                mLlNoCar.setVisibility(View.GONE);
                                mLlHaveCar.setVisibility(View.GONE);
                                mBtnApplyOrChange.setText("Confirm");
                                mClickFlag = 1;
                            } else if ("2".equals(parkingInfoBean.getType())) {
                                mLlNoCar.setVisibility(View.GONE);
                                mLlHaveCar.setVisibility(View.VISIBLE);
                                mBtnApplyOrChange.setText("Confirm");
                                mClickFlag = 2;
                                mIsApply = true;
                            } else if ("3".equals(parkingInfoBean.getType())) {
                                mLlNoCar.setVisibility(View.GONE);
                                mLlHasCarlayout.setVisibility(View.VISIBLE);
                                mLlHaveCar.setVisibility(View.VISIBLE);
                                mBtnApplyOrChange.setText("Change");
                                mTvMineParkNum.setText(parkingInfoBean.getPromptMessage() + "");
                                mClickFlag = 2;
                                mIsApply = true;
                            }

                            // Only the first three List3 entries are shown, one per car row; more
                            // are ignored. IsIcon "0" is a registered car: its licence text is
                            // shown, both counters grow and tapping the row opens EditCarFrg with
                            // that licence. IsIcon "1" is a placeholder: CarLicense then holds an
                            // image URL loaded into the add icon.
                            for (int i = 0; i < parkingInfoBean.getList3().size(); i++) {
                                if (i == 0) {
                                    mTvCarBrand1.setText(parkingInfoBean.getList3().get(i).getCarMake() + "");
                                    if ("0".equals(parkingInfoBean.getList3().get(i).getIsIcon())) {
                                        mTvCarCode1.setVisibility(View.VISIBLE);
                                        mIvAddCar1.setVisibility(View.GONE);
                                        mTvCarCode1.setText(parkingInfoBean.getList3().get(i).getCarLicense() + "");
                                        mHaveCarNum++;
                                        // The loop index is copied into a final local so the
                                        // anonymous listener can capture it; the licence is read
                                        // again from the same bean when the row is tapped.
                                        final int finalI = i;
                                        // Replaces this row's listener from initView, so the tap
                                        // goes to EditCarFrg instead of the fragment's onClick.
                                        mLlCar1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //跳到编辑车辆fragment

                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense", parkingInfoBean.getList3().get(finalI).getCarLicense() + "");
                                                start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.EditCarFrg", bundle));
                                                // Recorded right after start is called, within the
                                                // same click.
                                                CLICK_CAR_INDEX = 1;
                                            }
                                        });
                                        ALL_CAR_NUM++;
                                    } else if ("1".equals(parkingInfoBean.getList3().get(i).getIsIcon())) {
                                        mIvAddCar1.setVisibility(View.VISIBLE);
                                        mTvCarCode1.setVisibility(View.GONE);
                                        // CarLicense is used as an image source here; Glide
                                        // fetches it asynchronously into the add icon.
                                        Glide.with(context).load(parkingInfoBean.getList3().get(i).getCarLicense()).into(mIvAddCar1);
                                    }

                                } else if (i == 1) {
                                    mTvCarBrand2.setText(parkingInfoBean.getList3().get(i).getCarMake() + "");
                                    if ("0".equals(parkingInfoBean.getList3().get(i).getIsIcon())) {
                                        mTvCarCode2.setVisibility(View.VISIBLE);
                                        mIvAddCar2.setVisibility(View.GONE);
                                        mTvCarCode2.setText(parkingInfoBean.getList3().get(i).getCarLicense() + "");
                                        mHaveCarNum++;
                                        final int finalI1 = i;
                                        mLlCar2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //跳到编辑车辆fragment

                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense", parkingInfoBean.getList3().get(finalI1).getCarLicense() + "");
                                                start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.EditCarFrg", bundle));
                                                CLICK_CAR_INDEX = 2;
                                            }
                                        });
                                        ALL_CAR_NUM++;
                                    } else if ("1".equals(parkingInfoBean.getList3().get(i).getIsIcon())) {
                                        mIvAddCar2.setVisibility(View.VISIBLE);
                                        mTvCarCode2.setVisibility(View.GONE);
                                        Glide.with(context).load(parkingInfoBean.getList3().get(i).getCarLicense()).into(mIvAddCar2);
                                        // For the second row a placeholder opens EditCarFrg with
                                        // the fixed string below as CarLicense instead of a
                                        // licence, along with the row index; the third row does
                                        // the same with its own string.
                                        mLlCar2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //跳到编辑车辆fragment

                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense", "havanot2");
                                                start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.EditCarFrg", bundle));
                                                CLICK_CAR_INDEX = 2;
                                            }
                                        });
                                    }

                                } else if (i == 2) {
                                    mTvCarBrand3.setText(parkingInfoBean.getList3().get(i).getCarMake() + "");
                                    if ("0".equals(parkingInfoBean.getList3().get(i).getIsIcon())) {
                                        mTvCarCode3.setVisibility(View.VISIBLE);
                                        mIvAddCar3.setVisibility(View.GONE);
                                        mTvCarCode3.setText(parkingInfoBean.getList3().get(i).getCarLicense() + "");
                                        mHaveCarNum++;
                                        final int finalI3 = i;
                                        mLlCar3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //跳到编辑车辆fragment

                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense", parkingInfoBean.getList3().get(finalI3).getCarLicense() + "");
                                                start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.EditCarFrg", bundle));
                                                CLICK_CAR_INDEX = 3;
                                            }
                                        });
                                        ALL_CAR_NUM++;
                                    } else if ("1".equals(parkingInfoBean.getList3().get(i).getIsIcon())) {
                                        mIvAddCar3.setVisibility(View.VISIBLE);
                                        mTvCarCode3.setVisibility(View.GONE);

                                        Glide.with(context).load(parkingInfoBean.getList3().get(i).getCarLicense()).into(mIvAddCar3);
                                        mLlCar3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //跳到编辑车辆fragment

                                                Bundle bundle = new Bundle();
                                                bundle.putString("CarLicense", "havanot3");
                                                start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.EditCarFrg", bundle));
                                                CLICK_CAR_INDEX = 3;
                                            }
                                        });
                                    }
                                }
                            }
                            // With exactly one registered car the third row is made unclickable.
                            // This runs after the loop because setOnClickListener in the loop
                            // makes a view clickable again.
                            if (mHaveCarNum == 1) {
                                mLlCar3.setClickable(false);
                            }
                            mTvPromptMessage.setText(parkingInfoBean.getPromptMessage() + "");
                            // The tags are laid out five per row.
                            mRvTag.setLayoutManager(new GridLayoutManager(context, 5));
                            // A new adapter is created on each load, so a reload replaces the tag
                            // grid rather than appending to it; the adapter reads the whole info
                            // bean.
                            mRvTag.setAdapter(new PackingTagAdapter(context, parkingInfoBean));
                            //获取车位布局信息
                            GetParkingLayoutPlan(DallasPreference.getEmpNo());
                        } else {
                            // Dismissed here because the layout request, which would otherwise
                            // dismiss it, is not sent.
                            mPd.dismiss();
                            Toast.makeText(context, parkingInfoBean.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // Transport failure: the dialog is closed and a generic server-error string from
                // the core module is shown.
                mPd.dismiss();
                ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                // Error callback with a code: the server's own message is shown and the code is
                // not used.
                mPd.dismiss();
                ToastUtils.showShort(context, msg);
            }
        }).build().post();
    }

    /**
     * Fetches the slot map and redraws every slot row from it. It is the second step of the chain
     * started by GetParkingInfo, and each of its callbacks dismisses the progress dialog that call
     * showed.
     */
    public void GetParkingLayoutPlan(String empNo) {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpNo", empNo);
        map.put("Func", "AppParkingManage-GetParkingLayoutPlan");
        RestClient.builder()
                .params(map)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Dismissed before parsing, so a reply that fails to parse still ends the
                        // loading state.
                        mPd.dismiss();
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        // No IsOK check is made here; the bean's lists drive the drawing directly.
                        ParkingLayoutPlanBean parkingLayoutPlanBean = JSONObject.parseObject(json, ParkingLayoutPlanBean.class);
                        // Overlapping reloads: a reply drawn since the last removeAllPark is cleared first.
                        if (mLlCarArray1.getChildCount() > 0) {
                            removeAllPark();
                        }
                        // Draws all thirty rows; each call adds a full set of cells, which is why
                        // any existing set is cleared first. Row one receives 39 cells on each
                        // addTruckSpace run, so its child count stands for all rows.
                        addTruckSpace(parkingLayoutPlanBean);
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                mPd.dismiss();
                ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                mPd.dismiss();
                ToastUtils.showShort(context, msg);
            }
        }).build().post();
    }

    /**
     * Attaches the tap behaviour for one slot image. Nothing is attached unless mIsApply is set.
     * IsSelect "N" makes a tap show the failure toast, which later reloads the page; any other
     * value, null included, makes a tap ask the server whether the slot is free.
     */
    private void setTruckSpaceLisener(String isSelect, final ImageView iv, final String parkingSlot, final String id) {
        if (mIsApply) {
            if ("N".equals(isSelect)) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //提示车位不可选
                        Toast toast = new Toast(context);
                        View layout1 = View.inflate(context, R.layout.dialog_parking_choose_fail, null);
                        toast.setView(layout1);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        showMyToast(toast, 3 * 1000);
                    }
                });
            } else {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查询车位是否空闲，空闲则更换选中图标
                        getParkingSlotIsfree(id, iv, parkingSlot);
                    }
                });
            }
        }
    }

    /**
     * Asks the server whether slot id is free for this employee. On "Y" the slot becomes the
     * single selected one and the apply button is rewired for the current mClickFlag; otherwise
     * the failure toast runs and the page reloads afterwards. No progress dialog is shown for this
     * request.
     */
    private void getParkingSlotIsfree(final String id, final ImageView iv, final String parkingSlot) {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Id", id);
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("Func", "AppParkingManage-GetParkingSlotIsfree");
        RestClient.builder()
                .params(map)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        // JSON.parseObject and JSONObject.parseObject are the same static fastjson
                        // parse; the bean class decides which fields are read.
                        ParkingSlotIsfreeBean parkingSlotIsfreeBean = JSON.parseObject(json, ParkingSlotIsfreeBean.class);
                        // Unlike the other calls here, success is signalled by IsOK "Y", not "1".
                        if ("Y".equals(parkingSlotIsfreeBean.getIsOK())) {
                            // The previous selection is repainted with the free-slot icon from the
                            // info reply before this slot takes the selected icon.
                            if (mIVTemPark != null) {
                                Glide.with(context).load(mFreeParUrl).into(mIVTemPark);
                            }
                            mIVTemPark = iv;
                            iv.setImageResource(R.mipmap.parking_select_icon);
                            if (mClickFlag == 1) {
                                mLlShowNum.setVisibility(View.VISIBLE);
                                mTvParkNum.setText("Park NO." + parkingSlot);
                                mBtnApplyOrChange.setBackgroundResource(R.drawable.packing_apply_change_normal_bg);
                                // Each confirmed slot installs a new listener, replacing the one
                                // from the previous pick, so the button acts on the most recent
                                // free slot. Setting a listener also makes the button clickable
                                // again after removeAllPark disabled it.
                                mBtnApplyOrChange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The slot is copied to the static fields only at the tap,
                                        // since the next page is started without arguments.
                                        PARK_NUM = parkingSlot;
                                        PARK_ID = id;
                                        start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.CarDetalsFrg"));
                                    }
                                });
                            } else if (mClickFlag == 2) {
                                mIvArrowParkNum.setVisibility(View.VISIBLE);
                                mTvChooseParkNum.setVisibility(View.VISIBLE);
                                mTvChooseParkNum.setText("Park NO." + parkingSlot);
                                mBtnApplyOrChange.setBackgroundResource(R.drawable.packing_apply_change_normal_bg);
                                mBtnApplyOrChange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //申请这个车位
                                        applyParkingSlot(id, DallasPreference.getEmpNo());
                                    }
                                });
                            }

                        } else {
                            // A slot that is no longer free shows the same failure toast as an
                            // unselectable one, followed by a reload.
                            Toast toast = new Toast(context);
                            View layout1 = View.inflate(context, R.layout.dialog_parking_choose_fail, null);
                            toast.setView(layout1);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            showMyToast(toast, 3 * 1000);
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // Errors here only show a toast; this request opened no dialog to close.
                ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(context, msg);
            }
        }).build().post();
    }

    /**
     * Submits the application for the chosen slot. Success opens PromptInfoDialogFrg with mode 3
     * and the server message; anything else shows the failure toast and, through showMyToast,
     * reloads the page.
     */
    private void applyParkingSlot(String parkingId, String empNo) {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("ParkingId", parkingId);
        map.put("EmpNo", empNo);
        map.put("Func", "AppParkingManage-ApplyParkingSlot");
        RestClient.builder()
                .params(map)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        ApplyParkingSlotBean applyParkingSlotBean = JSON.parseObject(json, ApplyParkingSlotBean.class);
                        // Success is IsOK "1" for this call.
                        if ("1".equals(applyParkingSlotBean.getIsOK())) {
                            PromptInfoDialogFrg promptInfoDialogFrg = new PromptInfoDialogFrg(context, null, 3, applyParkingSlotBean.getMsg(), frg, null);
                            // The cast needs the host activity to be an AppCompatActivity; the
                            // dialog is added to its support fragment manager under the tag
                            // dialog.
                            promptInfoDialogFrg.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
                        } else {
                            Toast toast = new Toast(context);
                            View layout1 = View.inflate(context, R.layout.dialog_parking_choose_fail, null);
                            toast.setView(layout1);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            showMyToast(toast, 3 * 1000);
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(context, msg);
            }
        }).build().post();
    }

    /*
    * 动态添加停车位
    * */
    private void addTruckSpace(final ParkingLayoutPlanBean parkingLayoutPlanBean) {
        // Fills the thirty slot rows in one pass of i from 0 to 51. Each block adds a cell to its
        // row while i is below that row's fixed cell count, so a row gets the same number of cells
        // whatever the reply holds; a cell whose list entry is missing stays blank with no
        // listener. Each filled cell loads SlotRemark into iv_mine and SlotStatus into iv_truck,
        // and wires iv_truck through setTruckSpaceLisener. Cells hidden with INVISIBLE still take
        // their share of space, which keeps the spacing of a row fixed.
        for (int i = 0; i < 52; i++) {
            if (i < 39) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                // Zero height with weight 1 shares the container's height equally, so in row one
                // each of the 39 cells gets 1/39 of it.
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i < parkingLayoutPlanBean.getList12().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList12().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList12().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList12().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList12().get(i).getParkingSlot(), parkingLayoutPlanBean.getList12().get(i).getId() + "");
                }
                // Added even when blank, so the row's cell count, and with it each cell's share,
                // does not depend on how many entries came back.
                mLlCarArray1.addView(view);
            }
            // i is below 52 on each pass of the loop, so row two gets a cell every time, 52 in
            // all, filled from List13.
            if (i < 52) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i < parkingLayoutPlanBean.getList13().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList13().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList13().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList13().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList13().get(i).getParkingSlot(), parkingLayoutPlanBean.getList13().get(i).getId() + "");
                }
                mLlCarArray2.addView(view);
            }
            // Row three: 24 cells from List14; zero width with weight 1 shares the row's width
            // instead of its height.
            if (i < 24) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                if (i < parkingLayoutPlanBean.getList14().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList14().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList14().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList14().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList14().get(i).getParkingSlot(), parkingLayoutPlanBean.getList14().get(i).getId() + "");
                }
                mLlCarArray3.addView(view);
            }
            // Row four: 29 cells from List15.
            if (i < 29) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                if (i < parkingLayoutPlanBean.getList15().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList15().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList15().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList15().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList15().get(i).getParkingSlot(), parkingLayoutPlanBean.getList15().get(i).getId() + "");
                }
                mLlCarArray4.addView(view);
            }
            // Row five has 29 cells but only cells 1 to 23 can show data, from List16 shifted by
            // one: cell 1 shows entry 0, cell 23 entry 22. Cell 0 and cells 24 to 28 are invisible
            // spacers, and List16 entries past 22 are not drawn.
            if (i < 29) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                if (i == 0 || i == 24 || i == 25 || i == 26 || i == 27 || i == 28) {
                    view.setVisibility(View.INVISIBLE);
                }
                if (i > 0 && i <= 23) {
                    if (i - 1 < parkingLayoutPlanBean.getList16().size()) {
                        ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                        ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList16().get(i - 1).getSlotRemark()).into(ivMine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList16().get(i - 1).getSlotStatus()).into(ivTruck);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList16().get(i - 1).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList16().get(i - 1).getParkingSlot(), parkingLayoutPlanBean.getList16().get(i - 1).getId() + "");
                    }
                }
                mLlCarArray5.addView(view);
            }
            // List18 is split over rows six and seven. Row six shows entries 0 to 3 in its first
            // four cells and hides cells 4 to 8.
            if (i < 9) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i == 8 || i == 7 || i == 6 || i == 5 || i == 4) {
                    view.setVisibility(View.INVISIBLE);
                }
                if (i < 4) {
                    if (i < parkingLayoutPlanBean.getList18().size()) {
                        ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                        ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList18().get(i).getSlotRemark()).into(ivMine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList18().get(i).getSlotStatus()).into(ivTruck);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList18().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList18().get(i).getParkingSlot(), parkingLayoutPlanBean.getList18().get(i).getId() + "");
                    }
                }
                mLlCarArray6.addView(view);
            }
            // Row seven continues List18 at entry 4: cell i shows entry i + 4, so its nine cells
            // cover entries 4 to 12.
            if (i < 9) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                // The offset read is guarded by i + 4 against the size; with eight List18 entries
                // row seven fills cells 0 to 3 and leaves 4 to 8 blank.
                if (i + 4 < parkingLayoutPlanBean.getList18().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList18().get(i + 4).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList18().get(i + 4).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList18().get(i + 4).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList18().get(i + 4).getParkingSlot(), parkingLayoutPlanBean.getList18().get(i + 4).getId() + "");
                }
                mLlCarArray7.addView(view);
            }
            // List19 fills row eight with entries 0 to 9 and row nine with entries 10 to 19.
            if (i < 10) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i < parkingLayoutPlanBean.getList19().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList19().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList19().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList19().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList19().get(i).getParkingSlot(), parkingLayoutPlanBean.getList19().get(i).getId() + "");
                }
                mLlCarArray8.addView(view);
            }
            // Second half of List19 at offset 10; a list of 15 entries fills cells 0 to 4 here and
            // leaves 5 to 9 blank.
            if (i < 10) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i + 10 < parkingLayoutPlanBean.getList19().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList19().get(i + 10).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList19().get(i + 10).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList19().get(i + 10).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList19().get(i + 10).getParkingSlot(), parkingLayoutPlanBean.getList19().get(i + 10).getId() + "");
                }
                mLlCarArray9.addView(view);
            }
            // Row ten: nine cells from List20.
            if (i < 9) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i < parkingLayoutPlanBean.getList20().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList20().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList20().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList20().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList20().get(i).getParkingSlot(), parkingLayoutPlanBean.getList20().get(i).getId() + "");
                }
                mLlCarArray10.addView(view);
            }
            // List21: row eleven shows entries 0 to 6 and hides cells 7 and 8.
            if (i < 9) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i == 8 || i == 7) {
                    view.setVisibility(View.INVISIBLE);
                }
                if (i < 7) {
                    if (i < parkingLayoutPlanBean.getList21().size()) {
                        ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                        ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList21().get(i).getSlotRemark()).into(ivMine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList21().get(i).getSlotStatus()).into(ivTruck);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList21().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList21().get(i).getParkingSlot(), parkingLayoutPlanBean.getList21().get(i).getId() + "");
                    }
                }
                mLlCarArray11.addView(view);
            }
            // Row twelve continues List21 at entry 7, so its nine cells cover entries 7 to 15.
            if (i < 9) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                // With twelve List21 entries, row eleven shows 0 to 6 and row twelve shows 7 to 11
                // in cells 0 to 4.
                if (i + 7 < parkingLayoutPlanBean.getList21().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList21().get(i + 7).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList21().get(i + 7).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList21().get(i + 7).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList21().get(i + 7).getParkingSlot(), parkingLayoutPlanBean.getList21().get(i + 7).getId() + "");
                }
                mLlCarArray12.addView(view);
            }
            // List22: row thirteen shows entries 0 to 7 and hides cells 8 and 9.
            if (i < 10) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i == 9 || i == 8) {
                    view.setVisibility(View.INVISIBLE);
                }
                if (i < 8) {
                    if (i < parkingLayoutPlanBean.getList22().size()) {
                        ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                        ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList22().get(i).getSlotRemark()).into(ivMine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList22().get(i).getSlotStatus()).into(ivTruck);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList22().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList22().get(i).getParkingSlot(), parkingLayoutPlanBean.getList22().get(i).getId() + "");
                    }
                }
                mLlCarArray13.addView(view);
            }
            // Row fourteen continues List22 at entry 8, covering entries 8 to 17.
            if (i < 10) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i + 8 < parkingLayoutPlanBean.getList22().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList22().get(i + 8).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList22().get(i + 8).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList22().get(i + 8).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList22().get(i + 8).getParkingSlot(), parkingLayoutPlanBean.getList22().get(i + 8).getId() + "");
                }
                mLlCarArray14.addView(view);
            }
            // List23: row fifteen shows entries 0 to 9.
            if (i < 10) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i < parkingLayoutPlanBean.getList23().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList23().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList23().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList23().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList23().get(i).getParkingSlot(), parkingLayoutPlanBean.getList23().get(i).getId() + "");
                }
                mLlCarArray15.addView(view);
            }
            // Row sixteen continues List23 at entry 10 in cells 0 to 8, entries 10 to 18; cell 9
            // is an invisible spacer, so a List23 entry 19 is not drawn.
            if (i < 10) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i == 9) {
                    view.setVisibility(View.INVISIBLE);
                } else if (i + 10 < parkingLayoutPlanBean.getList23().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList23().get(i + 10).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList23().get(i + 10).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList23().get(i + 10).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList23().get(i + 10).getParkingSlot(), parkingLayoutPlanBean.getList23().get(i + 10).getId() + "");
                }
                mLlCarArray16.addView(view);
            }
            // List24: row seventeen shows entries 0 to 4 in cells 0 to 4; cells 5 to 9 are
            // invisible.
            if (i < 10) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i == 9 || i == 8 || i == 7 ||i==6 || i==5) {
                    view.setVisibility(View.INVISIBLE);
                }else{
                    if (i < parkingLayoutPlanBean.getList24().size()) {
                        ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                        ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList24().get(i).getSlotRemark()).into(ivMine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList24().get(i).getSlotStatus()).into(ivTruck);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList24().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList24().get(i).getParkingSlot(), parkingLayoutPlanBean.getList24().get(i).getId() + "");
                    }
                }
                mLlCarArray17.addView(view);
            }
            // Row eighteen continues List24 at entry 5 in cells 0 to 3, entries 5 to 8; cells 4 to
            // 9 are invisible. With nine entries both rows are exactly full.
            if (i < 10) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i == 9 || i == 8 || i == 7 || i == 6 || i == 5 || i == 4) {
                    view.setVisibility(View.INVISIBLE);
                }else{
                    if (i + 5 < parkingLayoutPlanBean.getList24().size()) {
                        ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                        ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList24().get(i + 5).getSlotRemark()).into(ivMine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList24().get(i + 5).getSlotStatus()).into(ivTruck);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList24().get(i + 5).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList24().get(i + 5).getParkingSlot(), parkingLayoutPlanBean.getList24().get(i + 5).getId() + "");
                    }
                }
                mLlCarArray18.addView(view);
            }
            // Row nineteen: three cells from List17.
            if (i < 3) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i < parkingLayoutPlanBean.getList17().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList17().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList17().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList17().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList17().get(i).getParkingSlot(), parkingLayoutPlanBean.getList17().get(i).getId() + "");
                }
                mLlCarArray19.addView(view);
            }
            // Row twenty: 37 cells from List with two leading invisible spacers, so cell i shows
            // entry i - 2 and at most entries 0 to 34 appear.
            if (i < 37) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_left, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i == 0 || i == 1) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    // With 20 entries, cells 2 to 21 are filled and 22 to 36 stay blank.
                    if (i - 2 < parkingLayoutPlanBean.getList().size()) {
                        ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                        ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList().get(i - 2).getSlotRemark()).into(ivMine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList().get(i - 2).getSlotStatus()).into(ivTruck);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList().get(i - 2).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList().get(i - 2).getParkingSlot(), parkingLayoutPlanBean.getList().get(i - 2).getId() + "");
                    }
                }
                mLlCarArray20.addView(view);
            }
            // Row twenty-one: 37 cells from List2, of which only the first 26 can show entries.
            if (i < 37) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_right, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                // Cells from 26 on are hidden before any data check, so List2 entries 26 and later
                // are not drawn.
                if (i >= 26) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    if (i < parkingLayoutPlanBean.getList2().size()) {
                        ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                        ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                        Glide.with(context).load(parkingLayoutPlanBean.getList2().get(i).getSlotRemark()).into(ivMine);
                        Glide.with(context).load(parkingLayoutPlanBean.getList2().get(i).getSlotStatus()).into(ivTruck);
                        setTruckSpaceLisener(parkingLayoutPlanBean.getList2().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList2().get(i).getParkingSlot(), parkingLayoutPlanBean.getList2().get(i).getId() + "");
                    }
                }
                mLlCarArray21.addView(view);
            }

            // The remaining horizontal rows map one list each with no offsets: List7 to 30 cells,
            // List11 to 34, List4 to 24, List8 to 27, and List5, List6, List9 and List10 to 29
            // each.
            if (i < 30) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                if (i < parkingLayoutPlanBean.getList7().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList7().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList7().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList7().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList7().get(i).getParkingSlot(), parkingLayoutPlanBean.getList7().get(i).getId() + "");
                }
                mLlCarArray22.addView(view);
            }
            if (i < 34) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                if (i < parkingLayoutPlanBean.getList11().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList11().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList11().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList11().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList11().get(i).getParkingSlot(), parkingLayoutPlanBean.getList11().get(i).getId() + "");
                }

                mLlCarArray23.addView(view);
            }
            if (i < 24) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                if (i < parkingLayoutPlanBean.getList4().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList4().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList4().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList4().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList4().get(i).getParkingSlot(), parkingLayoutPlanBean.getList4().get(i).getId() + "");
                }

                mLlCarArray24.addView(view);
            }
            if (i < 27) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                if (i < parkingLayoutPlanBean.getList8().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList8().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList8().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList8().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList8().get(i).getParkingSlot(), parkingLayoutPlanBean.getList8().get(i).getId() + "");
                }

                mLlCarArray25.addView(view);
            }
            if (i < 29) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                if (i < parkingLayoutPlanBean.getList5().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList5().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList5().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList5().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList5().get(i).getParkingSlot(), parkingLayoutPlanBean.getList5().get(i).getId() + "");
                }

                mLlCarArray26.addView(view);
            }
            // Row twenty-seven, and likewise row twenty-nine, uses the bottom-facing cell layout;
            // the data mapping is the same as for the top-facing cells.
            if (i < 29) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_bottom, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                if (i < parkingLayoutPlanBean.getList6().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList6().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList6().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList6().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList6().get(i).getParkingSlot(), parkingLayoutPlanBean.getList6().get(i).getId() + "");
                }

                mLlCarArray27.addView(view);
            }

            if (i < 29) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_top, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                if (i < parkingLayoutPlanBean.getList9().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList9().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList9().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList9().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList9().get(i).getParkingSlot(), parkingLayoutPlanBean.getList9().get(i).getId() + "");
                }

                mLlCarArray28.addView(view);
            }
            if (i < 29) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_bottom, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                if (i < parkingLayoutPlanBean.getList10().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList10().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList10().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList10().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList10().get(i).getParkingSlot(), parkingLayoutPlanBean.getList10().get(i).getId() + "");
                }

                mLlCarArray29.addView(view);
            }

            // Row thirty: seven cells in the diagonal layout from List3, sharing the row's height
            // like the left and right rows.
            if (i < 7) {
                View view = LayoutInflater.from(context).inflate(R.layout.truck_space_diagonal, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
                if (i < parkingLayoutPlanBean.getList3().size()) {
                    ImageView ivMine = (ImageView) view.findViewById(R.id.iv_mine);
                    ImageView ivTruck = (ImageView) view.findViewById(R.id.iv_truck);
                    Glide.with(context).load(parkingLayoutPlanBean.getList3().get(i).getSlotRemark()).into(ivMine);
                    Glide.with(context).load(parkingLayoutPlanBean.getList3().get(i).getSlotStatus()).into(ivTruck);
                    setTruckSpaceLisener(parkingLayoutPlanBean.getList3().get(i).getIsSelect(), ivTruck, parkingLayoutPlanBean.getList3().get(i).getParkingSlot(), parkingLayoutPlanBean.getList3().get(i).getId() + "");
                }

                mLlCarArray30.addView(view);
            }
        }
    }

    /*
    * 移除停车位
    * */
    public void removeAllPark() {
        // Empties all thirty rows and resets the selection display: the chosen-slot text and arrow
        // are hidden, and the apply button is disabled and drawn with its inactive background. It
        // runs before each reload and whenever a layout reply finds a map already drawn.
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
        mIvArrowParkNum.setVisibility(View.GONE);
        mTvChooseParkNum.setVisibility(View.GONE);
        mBtnApplyOrChange.setClickable(false);
        mBtnApplyOrChange.setBackgroundResource(R.drawable.packing_apply_change_bg);
    }

    /*
    * 重新加载页面
    * */
    public void showAgain() {
        // Reloads the page: the map is cleared first, then the load chain runs again with the
        // stored employee number. mIsApply is not cleared, so once set it stays set across
        // reloads.
        removeAllPark();
        GetParkingInfo(DallasPreference.getEmpNo());
    }

    /**
     * Handles the views registered with this fragment as listener. The back button pops the
     * fragment, a car row whose listener was not replaced matches no branch, and the audit branch
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.btn_apply_change) {
            //跳转车辆详情页面
            start((ISupportFragment) Fragment.instantiate(context, "com.zentaria.dallas_mo.parkingprocess.CarDetalsFrg"));
        } else if (id == R.id.tv_audit) {
            //审核
        }
    }

    /*
     * 重复弹出显示toast
     * @param toast 你自定义的toast
     * @param cnt 显示时长，单位毫秒
     * */
    public void showMyToast(final Toast toast, final int cnt) {
        // Repeats the toast every 3000 ms from a Timer thread, starting at once, and stops it
        // after cnt ms. The period is fixed, so with the cnt of 3000 that the callers here pass,
        // the toast is shown at 0 ms and the stop task runs at about 3000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);

        // After cnt milliseconds the toast and the repeating timer are both stopped. The page is
        // then reloaded on the main looper, because showAgain touches views and this callback runs
        // on a Timer thread. So every slot-choose failure toast also redraws the whole map and
        // refetches the parking info, unless the page has been left by then.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        //重新进入页面，重新初始化停车位
                        if (isAdded()) {
                            showAgain();
                        }

                    }
                });
            }
        }, cnt);
    }
}
