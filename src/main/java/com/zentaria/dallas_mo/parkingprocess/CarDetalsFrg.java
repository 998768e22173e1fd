/*
 * Runs a parking-slot application form: it loads the employee's base details from the server,
 * collects up to three car photos through a crop callback, lets make, model, state and year be
 * picked in dialogs, and posts the first car's fields with all photo paths in one encrypted
 * request. The photos list and mCar1Num move together and decide which of the three photo slots
 * shows an image, an enabled add button or a delete button. The static CAR_ONE_INFO_NUM counter
 * gates the apply button. onBindView must run first, because it resets that counter, finds the
 * parent fragment, binds the views, registers the crop callback and starts the timer.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.callback.CallbackManager;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.callback.IGlobalCallback;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.Photo;
import com.zentaria.dallas_mo.parkingprocess.bean.ApplyParkingSlotSpv2Bean;
import com.zentaria.dallas_mo.parkingprocess.bean.EmpBaseInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Handles every click itself through onClick, telling sources apart by view id, except the middle
 * and right add-photo buttons, which get their own listeners once the slot before them holds a
 * photo.
 */
public class CarDetalsFrg extends DallasFragment implements View.OnClickListener {
    private Context context;
    private Activity aty;
    private CarDetalsFrg frg;
    private TextView mTvTimer, mTvParkNum, title;
    private PeterTimeCountRefresh mTimer;
    private Button btn_back, mBtnApplyDetails;
    private ProgressDialog mPd;
    /**
     * Number of photos placed in slots. Each crop callback adds one and each delete takes one
     * away, so it follows photos.size(). Values above 3 change nothing on screen.
     */
    private int mCar1Num = 0;

    private RelativeLayout mRlAddCarLeft1,mRlAddCarMiddle1,mRlAddCarRight1;//添加车照片布局
    private ImageView mIvCar1Left,mIvCar1Middle,mIvCar1Right,
            mIvCar1AddPicLeft,mIvCar1AddPicMiddle,mIvCar1AddPicRigth,mIvDelCar1Left,mIvDelCar1Middle,mIvDelCar1Right;
    private TextView mTvFullNameAndEmpid,mTvDeptcode,mTvpostion;//加載員工基本信息的控件
    private EditText mEtLincese1;
    private TextView mTvMake1,mTvModel1,mTvState1,mTvYear1,
                     mTvMake2,mTvModel2,mTvState2,mTvYear2,
                     mTvMake3,mTvModel3,mTvState3,mTvYear3;

    /**
     * Parent fragment found by tag in onBindView and handed to the timer and the success dialog;
     * it is null if no fragment carries that tag.
     */
    private ParkingApplyFrg mParkingApplyFrg;

    /**
     * Filled-field counter that gates the apply button. The button turns on only when the counter
     * equals 5. It is public and static, so it outlives each instance, which is why onBindView
     * sets it back to 0.
     */
    public static int CAR_ONE_INFO_NUM = 0;
    private LinearLayout mLlMake1, mLlState1, mLlModel1, mLlYear1,
                         mLlMake2, mLlState2, mLlModel2, mLlYear2,
                         mLlMake3, mLlState3, mLlModel3, mLlYear3,
                         mLlAddCar1,mLlAddCar2,mLlCarEdit2,mLlCarEdit3,
                         mLlAddLayout1,mLlAddLayout2;

    /**
     * 待上傳至伺服器的Car Data。
     */
    List<Photo> photos = new ArrayList<>();


    @Override
    public Object setLayout() {
        // Layout resource the base fragment inflates before onBindView is called with the root
        // view.
        return R.layout.fragment_car_details;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        // context and aty both hold the host activity; onClick and the success callback cast it to
        // AppCompatActivity to reach the fragment manager, so the host must be one.
        context = getActivity();
        aty = getActivity();
        frg = this;
        // Cleared here so a new form does not start from the count left by an earlier one.
        CAR_ONE_INFO_NUM = 0;
        // The tag is the parent class's full name; the cast succeeds only if the fragment under
        // that tag is a ParkingApplyFrg.
        mParkingApplyFrg = (ParkingApplyFrg) getFragmentManager().findFragmentByTag("com.zentaria.dallas_mo.parkingprocess.ParkingApplyFrg");
        // initView must come first, since initData writes into title, mTvParkNum and mTvTimer,
        // which initView looks up.
        initView();
        initData();
    }

    private void initView() {
        mRlAddCarLeft1 = $(R.id.rl_add_car_left_1);
        mRlAddCarMiddle1 = $(R.id.rl_add_car_middle_1);
        mRlAddCarRight1 = $(R.id.rl_add_car_right_1);
        mIvDelCar1Left = $(R.id.iv_delete_car1_left);
        mIvDelCar1Middle = $(R.id.iv_delete_car1_middle);
        mIvDelCar1Right = $(R.id.iv_delete_car1_right);
        mIvCar1Left = $(R.id.iv_car_one);
        mIvCar1Middle = $(R.id.iv_car_two);
        mIvCar1Right = $(R.id.iv_car_three);
        mIvCar1AddPicLeft = $(R.id.iv_car1_add_pic_left);
        mIvCar1AddPicMiddle = $(R.id.iv_car1_add_pic_middle);
        mIvCar1AddPicRigth = $(R.id.iv_car1_add_pic_right);
        mEtLincese1 = $(R.id.et_license1);

        mBtnApplyDetails = $(R.id.btn_apply_details);

        mTvMake1 = $(R.id.tv_make1);
        mTvModel1 = $(R.id.tv_model1);
        mTvMake2 = $(R.id.tv_make2);
        mTvModel2 = $(R.id.tv_model2);
        mTvMake3 = $(R.id.tv_make3);
        mTvModel3 = $(R.id.tv_model3);

        mTvYear2 = $(R.id.tv_year2);
        mTvState2 = $(R.id.tv_state2);
        mTvYear3 = $(R.id.tv_year3);
        mTvState3 = $(R.id.tv_state3);

        mTvYear1 = $(R.id.tv_year1);
        mTvState1 = $(R.id.tv_state1);

        mLlMake1 = $(R.id.ll_make);
        mLlModel1 = $(R.id.ll_modle);
        mLlState1 = $(R.id.ll_state);
        mLlYear1 = $(R.id.ll_year);

        mLlMake2 = $(R.id.ll_make2);
        mLlModel2 = $(R.id.ll_modle2);
        mLlState2 = $(R.id.ll_state2);
        mLlYear2 = $(R.id.ll_year2);

        mLlMake3 = $(R.id.ll_make3);
        mLlModel3 = $(R.id.ll_modle3);
        mLlState3 = $(R.id.ll_state3);
        mLlYear3 = $(R.id.ll_year3);

        mLlAddLayout1 = $(R.id.ll_add_layout_1);
        mLlAddLayout2 = $(R.id.ll_add_layout_2);

        mLlCarEdit2 = $(R.id.ll_car_edit2);
        mLlCarEdit3 = $(R.id.ll_car_edit3);

        mLlAddCar1 = $(R.id.ll_add_car);
        mLlAddCar2 = $(R.id.ll_add_car2);

        mTvParkNum = $(R.id.tv_park_num);
        mTvpostion = $(R.id.tv_position);
        mTvDeptcode = $(R.id.tv_deptcode);
        mTvFullNameAndEmpid = $(R.id.tv_fullname_empid);


        mTvTimer = $(R.id.tv_time);
        btn_back = $(R.id.btn_back);
        title = $(R.id.title);
        btn_back.setOnClickListener(this);
        mLlAddCar1.setOnClickListener(this);
        mLlAddCar2.setOnClickListener(this);
        mLlMake1.setOnClickListener(this);
        mLlModel1.setOnClickListener(this);
        mLlState1.setOnClickListener(this);
        mLlYear1.setOnClickListener(this);

        mLlMake2.setOnClickListener(this);
        mLlModel2.setOnClickListener(this);
        mLlState2.setOnClickListener(this);
        mLlYear2.setOnClickListener(this);

        mLlMake3.setOnClickListener(this);
        mLlModel3.setOnClickListener(this);
        mLlState3.setOnClickListener(this);
        mLlYear3.setOnClickListener(this);

        mBtnApplyDetails.setOnClickListener(this);
        // Placed after setOnClickListener, which on Android makes a view clickable; the button
        // stays unclickable until the license watcher sees the counter reach 5.
        mBtnApplyDetails.setClickable(false);

        // Only the left add-photo button is wired here. The middle and right ones get listeners in
        // the crop callback once the slot before them is filled.
        mIvCar1AddPicLeft.setOnClickListener(this);
        mIvDelCar1Left.setOnClickListener(this);
        mIvDelCar1Middle.setOnClickListener(this);
        mIvDelCar1Right.setOnClickListener(this);

        //waiting dialog,初始化
        mPd = new ProgressDialog(context);
        // Shown when an application is sent and dismissed in each of that request's success,
        // failure and error callbacks.
        mPd.setTitle("");
        mPd.setMessage("loading...");
        // The back key can close the dialog, but a touch outside it cannot.
        mPd.setCancelable(true);
        mPd.setCanceledOnTouchOutside(false);

        mEtLincese1.addTextChangedListener(new TextWatcher() {
            // Records, before each edit, whether the field was empty, so afterTextChanged can tell
            // if emptiness flipped. Example: typing "A" into an empty field flips it and adds 1,
            // typing "B" next changes nothing, and clearing both letters takes 1 back.
            private boolean wasEmpty;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                wasEmpty = s.length() == 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The license field counts as one field: it adds one when it gets text and takes
                // it back when emptied. The check uses ==, so the button is switched on only on
                // the change that brings the count to exactly 5, and nothing here switches it off
                // again.
                if (wasEmpty != (s.length() == 0)) CAR_ONE_INFO_NUM += wasEmpty ? 1 : -1;
                if (CAR_ONE_INFO_NUM==5){
                    mBtnApplyDetails.setText("Apply");
                    mBtnApplyDetails.setBackgroundResource(R.drawable.packing_apply_change_normal_bg);
                    mBtnApplyDetails.setClickable(true);
                }
            }
        });

        // Every crop result arrives here as a Uri. It becomes a file path, is added to photos and
        // is drawn into the next free slot, so list order matches slot order left, middle, right.
        CallbackManager
                .getInstance()
                .addCallback(CallbackType.ON_CROP, new IGlobalCallback<Uri>() {
                    @Override
                    public void executeCallback(@NonNull Uri args) {

                        // Turns the content Uri into a file path so Glide and the upload can both
                        // use the same string.
                        final String path = FileUtil.getRealFilePath(context, args);
                        Photo photo = new Photo();
                        photo.setLocalPicUrl(path);
                        // Added before the count moves, so photos.size() equals mCar1Num once this
                        // callback returns.
                        photos.add(photo);
                        mCar1Num++;
                        // Example: the first crop makes mCar1Num 1, which fills the left slot,
                        // hides its add button, shows its delete icon, and gives the middle add
                        // button the normal icon plus a camera listener.
                        if(mCar1Num==1){
                            Glide.with(context).load(path).into(mIvCar1Left);//显示图片
                            mRlAddCarLeft1.setVisibility(View.GONE);
                            mIvCar1AddPicLeft.setVisibility(View.GONE);
                            mIvDelCar1Left.setVisibility(View.VISIBLE); //删除图片显示

                            mIvCar1AddPicMiddle.setBackgroundResource(R.mipmap.cps_icon_addcar_information_normal);
                            mIvCar1AddPicMiddle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    frg.startCameraWithCheck();
                                }
                            });
                        }else if(mCar1Num==2){
                            Glide.with(context).load(path).into(mIvCar1Middle);//显示图片
                            mRlAddCarMiddle1.setVisibility(View.GONE);
                            mIvCar1AddPicMiddle.setVisibility(View.GONE);
                            mIvDelCar1Middle.setVisibility(View.VISIBLE); //删除图片显示

                            mIvCar1AddPicRigth.setBackgroundResource(R.mipmap.cps_icon_addcar_information_normal);
                            mIvCar1AddPicRigth.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    frg.startCameraWithCheck();
                                }
                            });
                        }else if(mCar1Num==3){
                            Glide.with(context).load(path).into(mIvCar1Right);//显示图片
                            mRlAddCarRight1.setVisibility(View.GONE);
                            mIvCar1AddPicRigth.setVisibility(View.GONE);
                            mIvDelCar1Right.setVisibility(View.VISIBLE); //删除图片显示

                        }
                    }
                });


    }

    private void initData() {
        title.setText("Apply parking slot");
        mTvParkNum.setText("Park No." + ParkingProcessFrg.PARK_NUM);
        // The timer gets the timer text view, this fragment and the parent fragment; onDestroy
        // cancels it.
        mTimer = new PeterTimeCountRefresh(1800000, 1000, mTvTimer, context, frg, 1,null,mParkingApplyFrg);
        mTimer.start();
        //获取员工基本信息
        GetEmpBaseInfo();
    }


    /**
     * Posts the stored employee number and name under a fixed Func name with encryption on. On
     * success it decrypts the reply with the default AES key, parses it, and fills name,
     * department and position from the first list entry, so the reply must hold at least one
     * entry.
     */
    private void GetEmpBaseInfo() {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpId", DallasPreference.getEmpNo());
        map.put("User", DallasPreference.getEmpName());
        map.put("Func", "AppCommonInfo-GetEmpBaseInfo");
        RestClient.builder()
                .params(map)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply body is encrypted, so it is decoded before fastjson parses it.
                        String s = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        EmpBaseInfoBean empBaseInfoBean = JSON.parseObject(s, EmpBaseInfoBean.class);
                        mTvFullNameAndEmpid.setText(empBaseInfoBean.getList().get(0).getFullName()+" ("+empBaseInfoBean.getList().get(0).getEmpId()+")");
                        // Appending "" turns whatever the getter returns into a String for
                        // setText; a null value shows as the text "null".
                        mTvDeptcode.setText(empBaseInfoBean.getList().get(0).getDeptCode()+"");
                        mTvpostion.setText(empBaseInfoBean.getList().get(0).getPositionCode()+"");
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failure carries no message, so the shared server-error string from the
                        // core module is shown.
                        ToastUtils.showShort(context,Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Error passes the server's message, which is shown as given.
                        ToastUtils.showShort(context,msg);
                    }
                })
                .build()
                .post();
    }

    /*
    * 提交停车位申请，连同车辆照片一起上传
    *
    * */
    private void ApplyParkingSlotSpv2(String empNo , String parkingId ,final String carMake ,
                                      final String carModel, final String carYear ,
                                      final String carLicense , final String carState) {
        // Shown before the request; each of the three callbacks below dismisses it, so the dialog
        // stays up until the call ends.
        mPd.show();
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpNo", empNo);
        map.put("ParkingId", parkingId);
        map.put("CarMake", carMake);
        map.put("CarModel", carModel);
        map.put("CarYear", carYear);
        map.put("CarLicense", carLicense);
        map.put("CarState", carState);
        map.put("Func", "AppParkingManage-ApplyParkingSlotSpv2");

        // Paths are taken in list order, which is slot order, and handed to the builder next to
        // the form fields.
        List<String> paths = new ArrayList<>();
        for (Photo photo : photos) {
            paths.add(photo.getLocalPicUrl());
        }

        RestClient.builder()
                .params(map)
                .bitmap(paths)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        mPd.dismiss();
                        String s = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        ApplyParkingSlotSpv2Bean applyParkingSlotSpv2Bean = JSON.parseObject(
                                s, ApplyParkingSlotSpv2Bean.class);
                        PromptInfoDialogFrg promptInfoDialogFrg;
                        // "1".equals(...) also treats a null isOK as a failure. Example: isOK "0"
                        // shows the server message as a toast, and "1" opens the prompt dialog
                        // with type 2.
                        if (!"1".equals(applyParkingSlotSpv2Bean.getIsOK())) {
                            // Prefixing "" keeps a null message from reaching makeText as a null
                            // CharSequence; it shows as "null".
                            Toast.makeText(context, "" + applyParkingSlotSpv2Bean.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog gets this fragment and the parent fragment, so whatever
                            // follows a successful application is left to it.
                            promptInfoDialogFrg = new PromptInfoDialogFrg(context, frg, 2, applyParkingSlotSpv2Bean.getMsg(), null, mParkingApplyFrg);
                            promptInfoDialogFrg.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        mPd.dismiss();
                        ToastUtils.showShort(context,Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mPd.dismiss();
                        ToastUtils.showShort(context,msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * 在销毁fragment的时候结束计时器
     */
    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before initData made the timer.
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // Goes back one screen by popping this fragment.
            pop();

        } else if (id == R.id.ll_add_car) {
            // Opens the second car's input rows and hides the row that offered to add it;
            // ll_add_car2 does the same for the third car.
            mLlCarEdit2.setVisibility(View.VISIBLE);
            mLlAddLayout1.setVisibility(View.GONE);

        } else if (id == R.id.ll_add_car2) {
            mLlCarEdit3.setVisibility(View.VISIBLE);
            mLlAddLayout2.setVisibility(View.GONE);

        } else if (id == R.id.ll_make) {
            // Each field row opens the same dialog class with a field type, the target text view
            // and the apply button; every call in this method passes the final argument 1,
            // whichever car row it serves.
            new SetCarDataDialogFrg(frg,aty,context,SetCarDataDialogFrg.MAKE,mTvMake1,mBtnApplyDetails,null,1)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");

        } else if (id == R.id.ll_modle) {
            new SetCarDataDialogFrg(frg,aty,context,SetCarDataDialogFrg.MODEL,mTvModel1,mBtnApplyDetails,null,1)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");

        } else if (id == R.id.ll_state) {
            new SetCarDataDialogFrg(frg,aty,context,SetCarDataDialogFrg.STATE,mTvState1,mBtnApplyDetails,null,1)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");

        } else if (id == R.id.ll_year) {
            new SetCarDataDialogFrg(frg,aty,context,SetCarDataDialogFrg.YEAR,mTvYear1,mBtnApplyDetails,null,1)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");

        } else if (id == R.id.ll_make2) {
            new SetCarDataDialogFrg(frg,aty,context,SetCarDataDialogFrg.MAKE,mTvMake2,mBtnApplyDetails,null,1)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");

        } else if (id == R.id.ll_modle2) {
            new SetCarDataDialogFrg(frg,aty,context,SetCarDataDialogFrg.MODEL,mTvModel2,mBtnApplyDetails,null,1)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");

        } else if (id == R.id.ll_state2) {
            new SetCarDataDialogFrg(frg,aty,context,SetCarDataDialogFrg.STATE,mTvState2,mBtnApplyDetails,null,1)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");

        } else if (id == R.id.ll_year2) {
            new SetCarDataDialogFrg(frg,aty,context,SetCarDataDialogFrg.YEAR,mTvYear2,mBtnApplyDetails,null,1)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");

        } else if (id == R.id.ll_make3) {
            new SetCarDataDialogFrg(frg,aty,context,SetCarDataDialogFrg.MAKE,mTvMake3,mBtnApplyDetails,null,1)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");

        } else if (id == R.id.ll_modle3) {
            new SetCarDataDialogFrg(frg,aty,context,SetCarDataDialogFrg.MODEL,mTvModel3,mBtnApplyDetails,null,1)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");

        } else if (id == R.id.ll_state3) {
            new SetCarDataDialogFrg(frg,aty,context,SetCarDataDialogFrg.STATE,mTvState3,mBtnApplyDetails,null,1)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");

        } else if (id == R.id.ll_year3) {
            new SetCarDataDialogFrg(frg,aty,context,SetCarDataDialogFrg.YEAR,mTvYear3,mBtnApplyDetails,null,1)
                    .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");

        //提交申请
        } else if (id == R.id.btn_apply_details) {
            // Only the first car's make, model, year, license and state are sent; the second and
            // third car rows are never read. The park id comes from a static field on
            // ParkingProcessFrg.
            ApplyParkingSlotSpv2(DallasPreference.getEmpNo(), ParkingProcessFrg.PARK_ID,
                                 mTvMake1.getText().toString(), mTvModel1.getText().toString(),
                                 mTvYear1.getText().toString(),mEtLincese1.getText().toString(),
                                 mTvState1.getText().toString());

        } else if (id == R.id.iv_car1_add_pic_left) {
            // Opens the camera; the chosen image comes back through the crop callback registered
            // in initView.
            frg.startCameraWithCheck();

        } else if (id == R.id.iv_delete_car1_left) {
            // Removing index 0 moves later photos one place left; changeAddCarLayoutNormal then
            // redraws from the list, so the screen follows the new order.
            photos.remove(0);
            changeAddCarLayoutNormal();

        } else if (id == R.id.iv_delete_car1_middle) {
            photos.remove(1);
            changeAddCarLayoutNormal();

        } else if (id == R.id.iv_delete_car1_right) {
            photos.remove(2);
            changeAddCarLayoutNormal();
        }
    }

    /**
     * 改变布局为默认态
     */
    private void changeAddCarLayoutNormal() {
        mCar1Num--;

        //add right pic
        mRlAddCarRight1.setVisibility(View.VISIBLE);
        mIvCar1AddPicRigth.setVisibility(View.VISIBLE);
        mIvDelCar1Right.setVisibility(View.GONE);
        mIvCar1AddPicRigth.setBackgroundResource(R.mipmap.cps_icon_addcar_information_disabled);
        mIvCar1AddPicRigth.setClickable(false);


        //add middle
        mRlAddCarMiddle1.setVisibility(View.VISIBLE);
        mIvCar1AddPicMiddle.setVisibility(View.VISIBLE);
        mIvDelCar1Middle.setVisibility(View.GONE);
        mIvCar1AddPicMiddle.setBackgroundResource(R.mipmap.cps_icon_addcar_information_disabled);
        mIvCar1AddPicMiddle.setClickable(false);


        //add left
        mRlAddCarLeft1.setVisibility(View.VISIBLE);
        mIvCar1AddPicLeft.setVisibility(View.VISIBLE);
        mIvDelCar1Left.setVisibility(View.GONE);

        // Only the add button right after the last filled slot gets the normal icon and is
        // clickable again. At 0 neither changes, and the left add button keeps its listener from
        // initView.
        if (mCar1Num == 2) {
            mIvCar1AddPicRigth.setBackgroundResource(R.mipmap.cps_icon_addcar_information_normal);
            mIvCar1AddPicRigth.setClickable(true);
        } else if (mCar1Num == 1) {
            mIvCar1AddPicMiddle.setBackgroundResource(R.mipmap.cps_icon_addcar_information_normal);
            mIvCar1AddPicMiddle.setClickable(true);
        }
        // With no photos left every slot is already empty, so nothing needs redrawing.
        if (mCar1Num != 0) {
            restartShowAddCarLayout();
        }
    }

    /**
     * 当之前添加的数据不是3个的时候调用此方法来显示剩余的数据
     */
    private void restartShowAddCarLayout() {
        if (photos.size() == 2) {
            //show middle
            Glide.with(context).load(photos.get(1).getLocalPicUrl()).into(mIvCar1Middle);
            mRlAddCarMiddle1.setVisibility(View.GONE);
            mIvCar1AddPicMiddle.setVisibility(View.GONE);
            mIvDelCar1Middle.setVisibility(View.VISIBLE);

            //show left
            Glide.with(context).load(photos.get(0).getLocalPicUrl()).into(mIvCar1Left);
            mRlAddCarLeft1.setVisibility(View.GONE);
            mIvCar1AddPicLeft.setVisibility(View.GONE);
            mIvDelCar1Left.setVisibility(View.VISIBLE);
        } else if (photos.size() == 1) {

            //show left
            Glide.with(context).load(photos.get(0).getLocalPicUrl()).into(mIvCar1Left);
            mRlAddCarLeft1.setVisibility(View.GONE);
            mIvCar1AddPicLeft.setVisibility(View.GONE);
            mIvDelCar1Left.setVisibility(View.VISIBLE);
        }
    }
}
