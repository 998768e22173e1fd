/*
 * Lets the user edit or delete one saved car: its licence, make, model, year, state and up to
 * three photos. onBindView reads the CarLicense argument and builds the views in initView.
 * initData then loads the car's current values from the server, unless the argument is one of two
 * marker strings. Photos arrive through the global ON_CROP callback or as server URLs; the shared
 * photos list and the mCar1Num counter together decide which of the three slots shows an image, an
 * active add button or a disabled one. Saving runs from the on-screen back button or the hardware
 * back key, and deleting posts the same photos with empty car fields under a different Func.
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
import android.view.KeyEvent;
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
import com.zentaria.dallas_mo.parkingprocess.bean.CarInfoFromEditSpv2Bean;
import com.zentaria.dallas_mo.parkingprocess.bean.UpdateCarInfoSp2Bean;
import com.zentaria.dallas_mo.parkingprocess.bean.UpdateCarInfoSp3;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Fragment body for the edit screen; it is its own click listener, and onClick dispatches on the
 * clicked view's id.
 */
public class EditCarFrg extends DallasFragment implements View.OnClickListener {
    private EditText mEtLincese1;
    private LinearLayout mLlMake1;
    private TextView mTvMake1;
    private LinearLayout mLlModel1;
    private TextView mTvModel1;
    private LinearLayout mLlYear1;
    private TextView mTvYear1;
    private LinearLayout mLlState1;
    private TextView mTvState1;

    private RelativeLayout mRlAddCarLeft1;
    private ImageView mIvCar1Left;
    private ImageView mIvCar1AddPicLeft;
    private ImageView mIvDelCar1Left;

    private RelativeLayout mRlAddCarMiddle1;
    private ImageView mIvCar1Middle;
    private ImageView mIvCar1AddPicMiddle;
    private ImageView mIvDelCar1Middle;

    private RelativeLayout mRlAddCarRight1;
    private ImageView mIvCar1Right;
    private ImageView mIvCar1AddPicRigth;
    private ImageView mIvDelCar1Right;
    private Button btn_back;
    /**
     * Number of photo slots considered filled. The crop callback increments it,
     * changeAddCarLayoutNormal decrements it, and showUrlPic sets it to the number of server URLs.
     * Its value picks which slot the next photo goes into.
     */
    private int mCar1Num = 0;

    private Activity aty;
    private Context context;
    private TextView title;
    private ParkingProcessFrg mParkingProcessFrg;
    /**
     * Holds this fragment so anonymous listeners can call startCameraWithCheck and so dialogs can
     * receive the fragment.
     */
    private EditCarFrg frg;
    private TextView mTvDelete;
    /**
     * Licence read from the fragment arguments. It is sent as OldCarLicense, so the request still
     * carries the stored licence even after the user types a new one.
     */
    private String carLicense;
    private TextView mTvCarName;
    private ProgressDialog mPd;
    /**
     * Photo URLs from the server, split on ';' in getCarInfoFromEditSpv2 and read by showUrlPic.
     */
    private String[] mPhotoUrls;


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the left add button is wired here. The middle and right add buttons get their own
        // listeners once the slot before them is filled.
        if (id == R.id.iv_car1_add_pic_left) {
            frg.startCameraWithCheck();
        } else if (id == R.id.btn_back) {
            String make = mTvMake1.getText().toString().trim();
            String model = mTvModel1.getText().toString().trim();
            String year = mTvYear1.getText().toString().trim();
            String state = mTvState1.getText().toString().trim();
            String license = mEtLincese1.getText().toString().trim();
            // Saving needs all five fields to be non-empty after trimming. If any one is blank,
            // EditInfoDialog is shown and nothing is sent.
            if (make == null || make.equals("") || model == null || model.equals("") || year == null || year.equals("")
                    || state == null || state.equals("") || license == null || license.equals("")){
                EditInfoDialog editInfoDialog = new EditInfoDialog(context,frg);
                editInfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
            } else {
                // The stored licence goes in as the old licence and the typed licence as the new
                // one, so a changed plate can still be matched on the server.
                updateCarInfoSp2(DallasPreference.getEmpNo(),carLicense,make,model,year,license,state);
            }
        } else if (id == R.id.ll_make) {
            // Each picker dialog gets a field constant and the TextView that displays that field;
            // the four branches differ only in these two arguments.
            SetCarDataDialogFrg dialog1 = new SetCarDataDialogFrg(null, aty, context, SetCarDataDialogFrg.MAKE, mTvMake1,null,frg,2);
            dialog1.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
        } else if (id == R.id.ll_modle) {
            SetCarDataDialogFrg dialog2 = new SetCarDataDialogFrg(null, aty, context, SetCarDataDialogFrg.MODEL, mTvModel1,null,frg,2);
            dialog2.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
        } else if (id == R.id.ll_state) {
            SetCarDataDialogFrg dialog3 = new SetCarDataDialogFrg(null, aty, context, SetCarDataDialogFrg.STATE, mTvState1,null,frg,2);
            dialog3.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
        } else if (id == R.id.ll_year) {
            SetCarDataDialogFrg dialog4 = new SetCarDataDialogFrg(null, aty, context, SetCarDataDialogFrg.YEAR, mTvYear1,null,frg,2);
            dialog4.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
        } else if (id == R.id.iv_delete_car1_left) {
            // Deleting removes the photo at that slot's index, and changeAddCarLayoutNormal then
            // redraws every slot from the list. For example, with three photos, deleting index 0
            // shifts the other two to indices 0 and 1, and they reappear in the left and middle
            // slots.
            photos.remove(0);
            changeAddCarLayoutNormal();
        } else if (id == R.id.iv_delete_car1_middle) {
            photos.remove(1);
            changeAddCarLayoutNormal();
        } else if (id == R.id.iv_delete_car1_right) {
            photos.remove(2);
            changeAddCarLayoutNormal();
        } else if (id == R.id.tv_delete) {
            // Delete uses the licence from the arguments, not the edited text.
            delCar(DallasPreference.getEmpNo(),carLicense);
        }
    }

    /**
     * Posts an UpdateCarInfoSp3 request for the stored licence. Only the success path pops the
     * screen; this request does not show mPd.
     */
    private void delCar(String empNo, String oldCarLicense) {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpNo", empNo);//员工编号、EmpNo
        map.put("OldCarLicense", oldCarLicense);//原有车牌号
        // Car fields are sent as empty strings; only EmpNo, OldCarLicense, Func and the photo
        // paths carry values.
        map.put("CarMake", "");//车品牌
        map.put("CarModel", "");//车型
        map.put("CarYear", "");//车年份
        map.put("CarLicense", "");//车牌号
        map.put("CarState", "");//车牌所在州
        map.put("Func", "AppParkingManage-UpdateCarInfoSp3");//接口
        //车辆图片集合
        List<String> paths = new ArrayList<>();
        // Collects the local path of each photo in list order, so upload order matches slot order.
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
                        // The response body is decrypted with the default key before it is parsed
                        // as JSON.
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        UpdateCarInfoSp3 updateCarInfoSp3 = JSON.parseObject(json, UpdateCarInfoSp3.class);
                        // IsOK equal to "1" means success. Comparing from the constant sends a
                        // missing IsOK to the message branch instead of throwing.
                        if ("1".equals(updateCarInfoSp3.getIsOK())) {
                            // Leaves this screen, then tells the parking screen to redraw if it
                            // was found in onBindView.
                            pop();
                            if (mParkingProcessFrg != null) {
                                mParkingProcessFrg.showAgain();
                            }
                        } else {
                            Toast.makeText(context, "" + updateCarInfoSp3.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).failure(new IFailure() {//数据请求失败
            @Override
            public void onFailure() {
                // Transport failures show a generic server error string; server-reported errors
                // below show the returned message.
                ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
            }

        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(context, msg);
            }
        }).build()
                .post();
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_edit_car;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        // context and aty hold the same host activity; later code casts context to
        // AppCompatActivity to reach its fragment manager.
        context = getActivity();
        aty = getActivity();
        frg = this;
        // Finds the parent screen by its fully qualified class name used as the tag. It may be
        // null, so every use checks it first.
        mParkingProcessFrg = (ParkingProcessFrg) getFragmentManager().findFragmentByTag("com.zentaria.dallas_mo.parkingprocess.ParkingProcessFrg");
        // Reads the CarLicense argument, which tells initData whether to fetch an existing car.
        carLicense = (String) getArguments().get("CarLicense");
        initView();
        initData();
    }

    private void initData() {
        title.setText("Car Information");
        // The heading number comes from the static CLICK_CAR_INDEX on ParkingProcessFrg, not from
        // this fragment's arguments.
        mTvCarName.setText("Car " + ParkingProcessFrg.CLICK_CAR_INDEX);
        // When carLicense equals either marker string, no server fetch happens and the form starts
        // empty.
        if (!"havanot2".equals(carLicense) && !"havanot3".equals(carLicense)) {
            getCarInfoFromEditSpv2(carLicense);
        }
    }

    /**
     * Photos in slot order: index 0 is left, 1 middle and 2 right. Both the update and the delete
     * requests upload from this list.
     */
    List<Photo> photos = new ArrayList<>();

    private void initView() {
        btn_back = $(R.id.btn_back);
        title = $(R.id.title);
        mTvDelete = $(R.id.tv_delete);
        mTvCarName = $(R.id.tv_car_name);
        mEtLincese1 = $(R.id.et_license1);
        mLlMake1 = $(R.id.ll_make);
        mTvMake1 = $(R.id.tv_make1);
        mLlModel1 = $(R.id.ll_modle);
        mTvModel1 = $(R.id.tv_model1);
        mLlYear1 = $(R.id.ll_year);
        mTvYear1 = $(R.id.tv_year1);
        mLlState1 = $(R.id.ll_state);
        mTvState1 = $(R.id.tv_state1);
        mIvCar1Left = $(R.id.iv_car_one);
        mIvDelCar1Left = $(R.id.iv_delete_car1_left);
        mRlAddCarLeft1 = $(R.id.rl_add_car_left_1);
        mIvCar1AddPicLeft = $(R.id.iv_car1_add_pic_left);
        mIvCar1Middle = $(R.id.iv_car_two);
        mIvDelCar1Middle = $(R.id.iv_delete_car1_middle);
        mRlAddCarMiddle1 = $(R.id.rl_add_car_middle_1);
        mIvCar1AddPicMiddle = $(R.id.iv_car1_add_pic_middle);
        mIvCar1Right = $(R.id.iv_car_three);
        mIvDelCar1Right = $(R.id.iv_delete_car1_right);
        mRlAddCarRight1 = $(R.id.rl_add_car_right_1);
        mIvCar1AddPicRigth = $(R.id.iv_car1_add_pic_right);


        btn_back.setOnClickListener(this);
        mLlMake1.setOnClickListener(this);
        mLlModel1.setOnClickListener(this);
        mLlState1.setOnClickListener(this);
        mLlYear1.setOnClickListener(this);
        mIvCar1AddPicLeft.setOnClickListener(this);
        mIvDelCar1Left.setOnClickListener(this);
        mIvDelCar1Middle.setOnClickListener(this);
        mIvDelCar1Right.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);

        // One progress dialog is reused by the fetch and update calls; every callback of those
        // calls dismisses it.
        mPd = new ProgressDialog(context);
        mPd.setTitle("");
        mPd.setMessage("loading...");
        mPd.setCancelable(true);
        mPd.setCanceledOnTouchOutside(false);

        // Delete is shown only when more than one car exists and the clicked index is not past the
        // total. For example, total 2 with index 2 shows it, total 2 with index 3 hides it, and
        // total 1 always hides it.
        if (ParkingProcessFrg.ALL_CAR_NUM > 1) {
            mTvDelete.setVisibility(View.VISIBLE);
            if (ParkingProcessFrg.ALL_CAR_NUM < ParkingProcessFrg.CLICK_CAR_INDEX) {
                mTvDelete.setVisibility(View.GONE);
            }
        } else {
            mTvDelete.setVisibility(View.GONE);
        }

        // Registers the ON_CROP handler each time initView runs. The cropped image Uri is turned
        // into a file path and appended to photos.
        CallbackManager.getInstance().addCallback(CallbackType.ON_CROP, new IGlobalCallback<Uri>() {
            @Override
            public void executeCallback(@NonNull Uri args) {
                final String path = FileUtil.getRealFilePath(context, args);
                Photo photo = new Photo();
                photo.setLocalPicUrl(path);
                photos.add(photo);
                // The counter is raised before the branch. The first crop gives 1 and fills the
                // left slot; the second gives 2 and fills the middle slot.
                mCar1Num++;
                if (mCar1Num == 1) {
                    Glide.with(context).load(path).into(mIvCar1Left);
                    mRlAddCarLeft1.setVisibility(View.GONE);
                    mIvCar1AddPicLeft.setVisibility(View.GONE);
                    mIvDelCar1Left.setVisibility(View.VISIBLE);
                    // Filling the left slot turns the middle add button on and wires it to the
                    // camera.
                    mIvCar1AddPicMiddle.setBackgroundResource(R.mipmap.cps_icon_addcar_information_normal);
                    mIvCar1AddPicMiddle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            frg.startCameraWithCheck();
                        }
                    });
                } else if (mCar1Num == 2) {
                    Glide.with(context).load(path).into(mIvCar1Middle);
                    mRlAddCarMiddle1.setVisibility(View.GONE);
                    mIvCar1AddPicMiddle.setVisibility(View.GONE);
                    mIvDelCar1Middle.setVisibility(View.VISIBLE);
                    mIvCar1AddPicRigth.setBackgroundResource(R.mipmap.cps_icon_addcar_information_normal);
                    mIvCar1AddPicRigth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            frg.startCameraWithCheck();
                        }
                    });
                } else if (mCar1Num == 3) {
                    // The third photo fills the right slot, which has no further add button to
                    // enable. Counts above three match no branch, so no view changes.
                    Glide.with(context).load(path).into(mIvCar1Right);
                    mRlAddCarRight1.setVisibility(View.GONE);
                    mIvCar1AddPicRigth.setVisibility(View.GONE);
                    mIvDelCar1Right.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Rebuilds the three slots after one photo is removed. It lowers the counter, resets every
     * slot to its empty look with both later add buttons disabled, then turns one add button back
     * on and repaints the remaining photos.
     */
    private void changeAddCarLayoutNormal() {
        mCar1Num--;
        mRlAddCarRight1.setVisibility(View.VISIBLE);
        mIvCar1AddPicRigth.setVisibility(View.VISIBLE);
        mIvDelCar1Right.setVisibility(View.GONE);
        mIvCar1AddPicRigth.setBackgroundResource(R.mipmap.cps_icon_addcar_information_disabled);
        // Setting clickable to false keeps a disabled add button from starting the camera through
        // the listener it got earlier.
        mIvCar1AddPicRigth.setClickable(false);

        mRlAddCarMiddle1.setVisibility(View.VISIBLE);
        mIvCar1AddPicMiddle.setVisibility(View.VISIBLE);
        mIvDelCar1Middle.setVisibility(View.GONE);
        mIvCar1AddPicMiddle.setBackgroundResource(R.mipmap.cps_icon_addcar_information_disabled);
        mIvCar1AddPicMiddle.setClickable(false);

        // The left slot is reset too, but its add button stays active, since its listener from
        // initView is never disabled.
        mRlAddCarLeft1.setVisibility(View.VISIBLE);
        mIvCar1AddPicLeft.setVisibility(View.VISIBLE);
        mIvDelCar1Left.setVisibility(View.GONE);

        // The new count decides the next free slot. For example, deleting one of three photos
        // leaves 2, so the right add button is re-enabled; leaving 1 re-enables the middle one.
        if (mCar1Num == 2) {
            mIvCar1AddPicRigth.setBackgroundResource(R.mipmap.cps_icon_addcar_information_normal);
            mIvCar1AddPicRigth.setClickable(true);
        } else if (mCar1Num == 1) {
            mIvCar1AddPicMiddle.setBackgroundResource(R.mipmap.cps_icon_addcar_information_normal);
            mIvCar1AddPicMiddle.setClickable(true);
        }
        // With no photos left, every slot stays empty and only the left add button works.
        if (mCar1Num != 0) {
            restartShowAddCarLayout();
        }
    }

    /**
     * Repaints the filled slots from the photos list by size. A size of three is not handled here,
     * because this runs only after one of at most three photos has been removed.
     */
    private void restartShowAddCarLayout() {
        if (photos.size() == 2) {
            Glide.with(context).load(photos.get(1).getLocalPicUrl()).into(mIvCar1Middle);
            mRlAddCarMiddle1.setVisibility(View.GONE);
            mIvCar1AddPicMiddle.setVisibility(View.GONE);
            mIvDelCar1Middle.setVisibility(View.VISIBLE);

            Glide.with(context).load(photos.get(0).getLocalPicUrl()).into(mIvCar1Left);
            mRlAddCarLeft1.setVisibility(View.GONE);
            mIvCar1AddPicLeft.setVisibility(View.GONE);
            mIvDelCar1Left.setVisibility(View.VISIBLE);
        } else if (photos.size() == 1) {
            Glide.with(context).load(photos.get(0).getLocalPicUrl()).into(mIvCar1Left);
            mRlAddCarLeft1.setVisibility(View.GONE);
            mIvCar1AddPicLeft.setVisibility(View.GONE);
            mIvDelCar1Left.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the stored values for one licence into the form. The progress dialog stays up until a
     * callback fires.
     */
    private void getCarInfoFromEditSpv2(String carLicense) {
        mPd.show();
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpNo", DallasPreference.getEmpNo());//员工编号、EmpNo
        map.put("CarLicense", carLicense);//车牌号
        map.put("Func", "AppParkingManage-GetCarInfoFromEditSpv2");//接口

        RestClient.builder()
                .params(map)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        mPd.dismiss();
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        CarInfoFromEditSpv2Bean carInfoFromEditSpv2Bean = JSON.parseObject(json, CarInfoFromEditSpv2Bean.class);
                        // Here IsOK is compared from the response side, unlike the update and
                        // delete callbacks.
                        if (carInfoFromEditSpv2Bean.getIsOK().equals("1")) {

                            // The nested value list is read by position: 0 licence, 1 make, 2
                            // model, 3 year, 4 state, 5 photo URLs joined with ';'.
                            mEtLincese1.setText(carInfoFromEditSpv2Bean.getList().get(0).getList().get(0).getValue());
                            mTvMake1.setText(carInfoFromEditSpv2Bean.getList().get(0).getList().get(1).getValue());
                            mTvModel1.setText(carInfoFromEditSpv2Bean.getList().get(0).getList().get(2).getValue());
                            mTvYear1.setText(carInfoFromEditSpv2Bean.getList().get(0).getList().get(3).getValue());
                            mTvState1.setText(carInfoFromEditSpv2Bean.getList().get(0).getList().get(4).getValue());
                            mPhotoUrls = carInfoFromEditSpv2Bean.getList().get(0).getList().get(5).getValue().split(";");
                            // Splitting an empty string gives one empty element, so an empty first
                            // entry means the car has no photos and showUrlPic is skipped.
                            if (mPhotoUrls[0].length() > 0) {
                                showUrlPic();
                            }
                        } else {
                            Toast.makeText(context, "" + carInfoFromEditSpv2Bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).failure(new IFailure() {//数据请求失败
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
        }).build()
                .post();
    }

    /**
     * Posts the edited fields and every photo path as UpdateCarInfoSp2. On success it shows the
     * server message, pops this screen and refreshes the parent; otherwise it only shows the
     * message.
     */
    private void updateCarInfoSp2(String empNo, String oldCarLicense,
                                  String carMake, String carModel, String carYear, String carLicense, String carState) {
        mPd.show();
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpNo", empNo);//员工编号、EmpNo
        map.put("OldCarLicense", oldCarLicense);//原有车牌号
        map.put("CarMake", carMake);//车品牌
        map.put("CarModel", carModel);//车型
        map.put("CarYear", carYear);//车年份
        map.put("CarLicense", carLicense);//车牌号
        map.put("CarState", carState);//车牌所在州
        map.put("Func", "AppParkingManage-UpdateCarInfoSp2");//接口
        //车辆图片集合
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
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        UpdateCarInfoSp2Bean updateCarInfoSp2Bean = JSON.parseObject(json, UpdateCarInfoSp2Bean.class);
                        if ("1".equals(updateCarInfoSp2Bean.getIsOK())) {
                            Toast.makeText(context, "" + updateCarInfoSp2Bean.getMsg(), Toast.LENGTH_SHORT).show();
                            pop();
                            if (mParkingProcessFrg != null) {
                                mParkingProcessFrg.showAgain();
                            }
                        } else {
                            Toast.makeText(context, "" + updateCarInfoSp2Bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).failure(new IFailure() {//数据请求失败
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
        }).build()
                .post();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or the key listener below receives no
        // back-key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        //监听回退键
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Acting only on ACTION_UP handles each press once. Returning true consumes the
                // back key, so the screen is left only through pop after a successful save.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    String make = mTvMake1.getText().toString().trim();
                    String model = mTvModel1.getText().toString().trim();
                    String year = mTvYear1.getText().toString().trim();
                    String state = mTvState1.getText().toString().trim();
                    String license = mEtLincese1.getText().toString().trim();
                    if (make == null || make.equals("") || model == null || model.equals("") || year == null || year.equals("")
                            || state == null || state.equals("") || license == null || license.equals("")){
                        EditInfoDialog editInfoDialog = new EditInfoDialog(context,frg);
                        editInfoDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
                    } else {
                        updateCarInfoSp2(DallasPreference.getEmpNo(),carLicense,make,model,year,license,state);
                    }
                    // The flag is set even when validation fails, so a back press with blank
                    // fields opens the dialog instead of leaving.
                    flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * Fills the slots from the server URLs. The counter becomes the URL count, each slot loads its
     * URL with Glide, and the Photo returned by DonwloadSaveImg for that URL is appended to photos
     * so later requests include it.
     */
    private void showUrlPic(){
        mCar1Num = mPhotoUrls.length;
        if (mCar1Num >= 1) {
            Glide.with(context).load(mPhotoUrls[0]).into(mIvCar1Left);
            photos.add(new DonwloadSaveImg().donwloadImg(context,mPhotoUrls[0]));
            mRlAddCarLeft1.setVisibility(View.GONE);
            mIvCar1AddPicLeft.setVisibility(View.GONE);
            mIvDelCar1Left.setVisibility(View.VISIBLE);
            // As in the crop callback, filling the left slot enables the middle add button.
            mIvCar1AddPicMiddle.setBackgroundResource(R.mipmap.cps_icon_addcar_information_normal);
            mIvCar1AddPicMiddle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frg.startCameraWithCheck();
                }
            });
        }
        // Two or more URLs also fill the middle slot and enable the right add button.
        if (mCar1Num >= 2) {
            Glide.with(context).load(mPhotoUrls[1]).into(mIvCar1Middle);
            photos.add(new DonwloadSaveImg().donwloadImg(context,mPhotoUrls[1]));
            mRlAddCarMiddle1.setVisibility(View.GONE);
            mIvCar1AddPicMiddle.setVisibility(View.GONE);
            mIvDelCar1Middle.setVisibility(View.VISIBLE);
            mIvCar1AddPicRigth.setBackgroundResource(R.mipmap.cps_icon_addcar_information_normal);
            mIvCar1AddPicRigth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frg.startCameraWithCheck();
                }
            });
        }
        // A third URL fills the right slot; URLs past the third are counted in mCar1Num but never
        // shown.
        if (mCar1Num >= 3) {
            Glide.with(context).load(mPhotoUrls[2]).into(mIvCar1Right);
            photos.add(new DonwloadSaveImg().donwloadImg(context,mPhotoUrls[2]));
            mRlAddCarRight1.setVisibility(View.GONE);
            mIvCar1AddPicRigth.setVisibility(View.GONE);
            mIvDelCar1Right.setVisibility(View.VISIBLE);
        }
    }
}
