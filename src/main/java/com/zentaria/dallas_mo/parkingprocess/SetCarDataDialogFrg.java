/*
 * Shows a bottom dialog where one car field is picked and written into the TextView that the
 * caller passed in. The tag given at construction picks the section: a two-pane make or model
 * picker filled from a server list, a wheel of years or car states, or a photo row that hands off
 * to the calling fragment's camera. onCreateView sizes the window, then initView wires the section
 * and initData sends the requests whose callbacks fill the lists. Each confirming handler raises
 * CarDetalsFrg's static fill counter once per newly filled field and may enable the caller's Apply
 * button before dismissing.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.parkingprocess.bean.CarMakeOrModleListBean;
import com.zentaria.dallas_mo.parkingprocess.bean.CarStateListBean;
import com.zentaria.dallas_mo.parkingprocess.cardataswitchview.LeftAdapter;
import com.zentaria.dallas_mo.parkingprocess.cardataswitchview.MyUtils;
import com.zentaria.dallas_mo.parkingprocess.cardataswitchview.RightAdapter;
import com.zentaria.dallas_mo.parkingprocess.cardataswitchview.SimpleRecyclerAdapter;
import com.zentaria.dallas_mo.parkingprocess.cardataswitchview.SortBean;
import com.zentaria.dallas_mo.parkingprocess.cardataswitchview.SortItem;
import com.zentaria.dallas_mo.view.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SetCarDataDialogFrg extends DialogFragment implements View.OnClickListener{
    private EditText mEtOtherinput;
    private RecyclerView mRvIndex, mRvIndexSecond;
    private TextView mTvMake, mTvOther;
    private LinearLayout mLlMake, mLlOther;

    private View mView;
    private Context mContext;
    /**
     * Built only after the make or model list arrives; until then both adapters are null, and the
     * grid has no layout manager.
     */
    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;
    /**
     * Holds one of MAKE to PHOTO; it picks the visible section in initView and the request, and
     * how names are read, in the callbacks.
     */
    private int mTag;
    private WheelView mWheelView;
    /**
     * aty is stored but not read in this class; the mFrgFlag branches decide which of frg and
     * mEditCarFrg is used.
     */
    private Activity aty;
    private CarDetalsFrg frg;
    /**
     * Receives the chosen text; whether it was empty beforehand decides if the shared counter
     * grows.
     */
    private TextView mTvInfo;
    private Button mBtnApply;
    private EditCarFrg mEditCarFrg;
    /**
     * A value of 1 means the caller is frg, and only then can Apply be enabled; a value of 2 sends
     * camera taps to mEditCarFrg instead.
     */
    private int mFrgFlag;

    /**
     * MAKE to PHOTO are the values mTag is compared with in initView, initData and the request
     * callbacks.
     */
    public static int MAKE = 1;//车品牌标签
    public static int MODEL = 2;//车型标签
    public static int YEAR = 3;//年份标签
    public static int STATE = 4;//状态标签

    public static int PHOTO = 5;//照片标签
    public static final int CAMERA_RESULT_CODE = 1;//拍照上传
    public static final int REQUEST_PERMISSIONS = 2;//相机权限申请请求码
    public static final int CROP_RESULT_CODE = 3;//裁剪照片返回码
    public static final int ALBUM_RESULT_CODE = 4;//相册选择图片返回码

    private LinearLayout mLlMakeOrModel;//车品牌&车型控件
    private LinearLayout mLlYearOrState;//年份&状态控件
    private LinearLayout mLlPhoto;//照片控件

    private File file;//拍照保存图片的文件
    private Uri imgUriOri;//拍照后得到的原始uri

    /**
     * Wheel items for either years or car states; yearAndState clears it each time, so the last
     * call decides the wheel's content.
     */
    private ArrayList<String> mYearList = new ArrayList<String>();//用于存放年份


    /**
     * One SortBean per initial group, in server order; an entry's index is its row in the left
     * list and its header's position value.
     */
    private final List<SortBean> mLeftList = new ArrayList<>();
    /**
     * Flattened right grid: each group's header row followed by that group's names, so its rows
     * line up with the grid's adapter positions.
     */
    private final List<SortItem> mRightList = new ArrayList<>();
    /**
     * Maps a left-list index to the grid row of that group's header, so a left tap can scroll the
     * grid there.
     */
    private final Map<Integer, Integer> indexMap = new HashMap<>();

    public SetCarDataDialogFrg() {
    }


    /**
     * Only this constructor sets the tag, target views and callers; the empty one leaves mTag at
     * 0, so none of the visibility branches in initView run and no request is sent.
     */
    @SuppressLint("ValidFragment")
    public SetCarDataDialogFrg(CarDetalsFrg frg, Activity aty, Context context, int tag, TextView tv, Button btn, EditCarFrg editCarFrg, int frgFlag) {
        this.mContext = context;
        this.mTag = tag;
        this.aty = aty;
        this.frg = frg;
        this.mTvInfo = tv;
        this.mBtnApply = btn;
        this.mEditCarFrg = editCarFrg;
        this.mFrgFlag = frgFlag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // getDialog() is already set when onCreateView runs, so the window can be styled before
        // the content is returned.
        Window window = getDialog().getWindow();
        // The content view is passed only for layout parameters; attachToRoot is false because the
        // fragment attaches the returned view itself.
        mView = inflater.inflate(R.layout.dialog_choose_car_data,
                (ViewGroup) window.findViewById(android.R.id.content), false);
        // A fully transparent background removes the default dialog frame so the layout's own
        // shape shows.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The attributes applied last win: the height set here as MATCH_PARENT replaces the
        // WRAP_CONTENT from setLayout, and gravity pins the content to the bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM ;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The keyboard starts hidden, and ADJUST_RESIZE lets the window shrink when the free-text
        // field opens it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setAttributes(lp);

        initView();
        initData();
        return mView;
    }

    private void initView() {
        mEtOtherinput = (EditText) mView.findViewById(R.id.et_other_input);//其他品牌输入框
        mRvIndex = (RecyclerView) mView.findViewById(R.id.rv_index);//品牌首字母索引
        mRvIndexSecond = (RecyclerView) mView.findViewById(R.id.rv_index_second);//品牌索引
        mTvMake = (TextView) mView.findViewById(R.id.tv_make);
        mTvOther = (TextView) mView.findViewById(R.id.tv_other);
        mLlMake = (LinearLayout) mView.findViewById(R.id.ll_make);
        mLlOther = (LinearLayout) mView.findViewById(R.id.ll_other);
        mWheelView = (WheelView) mView.findViewById(R.id.wheel_view);
        mLlMakeOrModel = (LinearLayout) mView.findViewById(R.id.ll_make_model);
        mLlYearOrState = (LinearLayout) mView.findViewById(R.id.ll_year_state);
        mLlPhoto = (LinearLayout) mView.findViewById(R.id.ll_photo);


        // Exactly one of the three sections is shown per tag; YEAR and STATE share the wheel, MAKE
        // and MODEL share the picker.
        if(mTag == MAKE || mTag == MODEL){
            mLlMakeOrModel.setVisibility(View.VISIBLE);
            mLlYearOrState.setVisibility(View.GONE);
            mLlPhoto.setVisibility(View.GONE);
        }else if(mTag == YEAR || mTag == STATE){
            mLlMakeOrModel.setVisibility(View.GONE);
            mLlYearOrState.setVisibility(View.VISIBLE);
            mLlPhoto.setVisibility(View.GONE);
        }else if(mTag == PHOTO){
            mLlMakeOrModel.setVisibility(View.GONE);
            mLlYearOrState.setVisibility(View.GONE);
            mLlPhoto.setVisibility(View.VISIBLE);
        }



        // The two tabs and the confirm button start on the shared onClick; picking a grid item or
        // typing text later swaps the button's listener.
        mTvMake.setOnClickListener(this);
        mTvOther.setOnClickListener(this);
        mView.findViewById(R.id.btn_ok_make_model).setOnClickListener(this);

        // Only afterTextChanged acts; the other two callbacks are required by TextWatcher.
        mEtOtherinput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty trimmed text turns the button into OK bound to the typed text;
                // blanking the field reverts it to Cancel with the plain dismiss handler.
                if (mEtOtherinput.getText().toString().trim() != null && !mEtOtherinput.getText().toString().trim().equals("")) {
                    ((Button) mView.findViewById(R.id.btn_ok_make_model)).setText("OK");
                    ((Button) mView.findViewById(R.id.btn_ok_make_model)).setTextColor(Color.parseColor("#ffffff"));
                    ((Button) mView.findViewById(R.id.btn_ok_make_model)).setBackgroundResource(R.drawable.packing_apply_change_normal_bg);
                    ((Button) mView.findViewById(R.id.btn_ok_make_model)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If four fields are already counted and this one was empty, the
                            // counter moves from 4 to 5 here and Apply becomes clickable;
                            // refilling a filled field leaves it unchanged.
                            final boolean counted = mTvInfo.length() > 0;
                            mTvInfo.setText(mEtOtherinput.getText().toString().trim());
                            if (!counted) CarDetalsFrg.CAR_ONE_INFO_NUM++;
                            if(CarDetalsFrg.CAR_ONE_INFO_NUM == 5 && mFrgFlag == 1){
                                mBtnApply.setText("Apply");
                                mBtnApply.setBackgroundResource(R.drawable.packing_apply_change_normal_bg);
                                mBtnApply.setClickable(true);
                            }
                            dismiss();
                        }
                    });
                }else{
                    ((Button) mView.findViewById(R.id.btn_ok_make_model)).setText("Cancel");
                    ((Button) mView.findViewById(R.id.btn_ok_make_model)).setTextColor(Color.parseColor("#3D7FE7"));
                    ((Button) mView.findViewById(R.id.btn_ok_make_model)).setBackgroundResource(R.drawable.packing_apply_ok_bg);
                    ((Button) mView.findViewById(R.id.btn_ok_make_model)).setOnClickListener(SetCarDataDialogFrg.this);
                }
            }
        });
    }

    private void initData() {

        //初始化汽车品牌或汽车型号列表
        if(mTag == MAKE || mTag == MODEL){
            // The list request's callback builds both panes; nothing is shown in them until it
            // returns.
            GetCarMakeOrModelList(mTag);
        }

        //初始化年份滚轮
        if(mTag == YEAR){
            // Builds the year wheel at once without a server call.
            yearAndState(mTag, null);
        }else if(mTag == STATE){
            GetCarStateList();
        }

        // Runs for every tag; its callback calls yearAndState with mTag, so for STATE the wheel
        // gets the server states, for YEAR the years are rebuilt, and for other tags the hidden
        // wheel is refilled with an empty list.
        GetCarStateList();
    }


    /**
     * 年份 & 状态滚轮
     */
    private void yearAndState(int flag, CarStateListBean carStateListBean) {
        // Clearing first keeps a second call from appending to the items of an earlier one.
        mYearList.clear();
        if (flag == YEAR) {//设置年份
            // With current calendar year Y, j runs from 0 to Y minus 1900 inclusive, giving Y
            // minus 1899 entries from "1900" up to "Y" in ascending order.
            for (int j = 0; j <= Calendar.getInstance().get(Calendar.YEAR) - 1900; j++) {
                mYearList.add(1900 + j + "");
            }
        } else if (flag == STATE) {//设置状态
            // Only reached with a parsed response; each state's text is added in server order.
            for (int i = 0; i < carStateListBean.getList().size(); i++) {
                mYearList.add(carStateListBean.getList().get(i).getCarState());
            }
        }



        mWheelView.setOffset(2);
        // The wheel receives the filled list after offset 2 is set and then selects index 3.
        mWheelView.setItems(mYearList);
        mWheelView.setSeletion(3);

        // Rebinding on each call leaves only the newest handler; it copies whatever the wheel
        // currently shows into mTvInfo.
        mView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean counted = mTvInfo.length() > 0;
                mTvInfo.setText(mWheelView.getSeletedItem());//将滚轮中的数据赋值文本框
                // The counter is static on CarDetalsFrg, so it is shared by every dialog instance.
                // It grows when a field is first filled, not when a filled one is confirmed again,
                // and Apply is enabled only at the moment it equals exactly 5 while mFrgFlag is 1.
                if (!counted) CarDetalsFrg.CAR_ONE_INFO_NUM++;
                if(CarDetalsFrg.CAR_ONE_INFO_NUM == 5 && mFrgFlag == 1){
                    mBtnApply.setText("Apply");
                    mBtnApply.setBackgroundResource(R.drawable.packing_apply_change_normal_bg);
                    mBtnApply.setClickable(true);
                }
                dismiss();

            }
        });

        // The camera row is wired here too, so it exists only after yearAndState has run; the work
        // is done by the calling fragment chosen by mFrgFlag.
        mView.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mFrgFlag == 1){
                    frg.startCameraWithCheck();
                }else if(mFrgFlag == 2){
                    mEditCarFrg.startCameraWithCheck();
                }

            }
        });
    }

    /**
     * 车的状态列表
     */
    private void GetCarStateList() {
        // The Func entry names the server operation; isEncryption(true) asks RestClient to encrypt
        // the request.
        final WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "AppParkingManage-GetCarStateList");

        RestClient.builder()
                .params(map)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The response is decrypted with the default key before parsing, and
                        // CarStateListBean then supplies the list of states.
                        final String resDecode = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        final CarStateListBean carStateListBean = JSON.parseObject(resDecode, CarStateListBean.class);

                        yearAndState(mTag ,carStateListBean);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A failed transport shows the shared server error text; a server-reported
                        // error shows its own message instead.
                        ToastUtils.showShort(mContext, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(mContext, msg);
                    }
                }).build()
                .post();

    }


    /**
     * 获取品牌或车型
     */
    private void GetCarMakeOrModelList(final int flag) {
        // Only the Func entry differs between make and model requests; the response is read the
        // same way except for which name field is taken.
        WeakHashMap<String, Object> map = new WeakHashMap<>();

        if (flag == MAKE) {
            map.put("Func", "AppParkingManage-GetCarMakeList");
        } else if (flag == MODEL) {
            map.put("Func", "AppParkingManage-GetCarModelList");
        }

        RestClient.builder()
                .params(map)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        final String resDecode = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        final CarMakeOrModleListBean carMakeOrModleListBean = JSONObject.parseObject(resDecode, CarMakeOrModleListBean.class);

                        // Each top-level entry becomes a left group named by its initialism, with
                        // bigSortId set to its index.
                        for (int i = 0; i < carMakeOrModleListBean.getList().size(); i++) {

                            SortBean sortBean = new SortBean();
                            sortBean.bigSortId = i;
                            sortBean.bigSortName = carMakeOrModleListBean.getList().get(i).getInitialism();

                            List<SortBean.ListBean> listBeans = new ArrayList<SortBean.ListBean>();

                            for (int j = 0; j < carMakeOrModleListBean.getList().get(i).getList().size(); j++) {
                                SortBean.ListBean listBean = new SortBean.ListBean();
                                listBean.smallSortId = j;

                                // The name is taken from carMake for MAKE and carModel for MODEL;
                                // smallSortId is the index inside its group.
                                if (mTag == MAKE) {
                                    listBean.smallSortName = carMakeOrModleListBean.getList().get(i).getList().get(j).getCarMake();
                                } else if (mTag == MODEL) {
                                    listBean.smallSortName = carMakeOrModleListBean.getList().get(i).getList().get(j).getCarModel();
                                }
                                listBeans.add(listBean);
                            }
                            sortBean.list = listBeans;
                            // mLeftList is appended to, not replaced, so it keeps the groups of
                            // every response this instance has received.
                            mLeftList.add(sortBean);
                        }

                        // Flattening writes a header carrying the group's left index in position,
                        // then one row per name in that group.
                        for(int index = 0; index < mLeftList.size(); index++){
                            SortItem bigItem = new SortItem();
                            bigItem.viewType = 0;
                            bigItem.id = mLeftList.get(index).bigSortId;
                            bigItem.name = mLeftList.get(index).bigSortName;
                            bigItem.position = index;
                            mRightList.add(bigItem);

                            for(int m = 0; m < mLeftList.get(index).list.size(); m++){
                                SortItem smallItem = new SortItem();
                                smallItem.viewType = 1;
                                smallItem.id = mLeftList.get(index).list.get(m).smallSortId;
                                smallItem.name = mLeftList.get(index).list.get(m).smallSortName;
                                mRightList.add(smallItem);
                            }
                        }

                        // Each row whose position is not -1 is recorded; with group A holding two
                        // names and B one, rows are A, a1, a2, B, b1, and B's header at row 3
                        // gives 1 to 3.
                        for (int i = 0; i < mRightList.size(); i++) {
                            if (mRightList.get(i).position != -1) {
                                indexMap.put(mRightList.get(i).position, i);
                            }
                        }
                        // The panes are built only after both lists and indexMap are complete,
                        // because the adapters and the span lookup read them directly.
                        initViewRecyclewview();
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort(mContext, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(mContext, msg);
                    }
                }).build()
                .post();
    }

    private void initViewRecyclewview() {
        mRvIndex.setLayoutManager(new LinearLayoutManager(mContext));
        ((SimpleItemAnimator) mRvIndex.getItemAnimator()).setSupportsChangeAnimations(false);
        leftAdapter = new LeftAdapter();
        leftAdapter.setListData(mLeftList);
        mRvIndex.setAdapter(leftAdapter);
        leftAdapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnItemClickListener<SortBean>() {
            @Override
            public void onItemClick(SortBean item, int position) {
                // A left tap highlights and centres that group, then puts its header at the grid's
                // top through indexMap.
                leftAdapter.setSelectedPosition(position);
                MyUtils.moveToMiddle(mRvIndex, position);
                GridLayoutManager manager = (GridLayoutManager) mRvIndexSecond.getLayoutManager();
                manager.scrollToPositionWithOffset(indexMap.get(position), 0);
            }
        });

        // Three columns: headers (viewType 0) take all three spans as a full-width row, and names
        // take one span, so three names fit per row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mRightList.get(position).viewType == 0 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mRvIndexSecond.setLayoutManager(gridLayoutManager);
        rightAdapter = new RightAdapter();
        rightAdapter.setListData(mRightList);
        mRvIndexSecond.setAdapter(rightAdapter);
        rightAdapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnItemClickListener<SortItem>() {
            @Override
            public void onItemClick(final SortItem item, int position) {

                // The tapped name's first character must equal a group's bigSortName to be
                // matched; an empty name would throw here.
                final String left_position = item.name.substring(0, 1);

                // The first matching group is highlighted and centred; if none matches, nothing
                // changes and the confirm button keeps its old handler.
                for (int i = 0; i < mLeftList.size(); i++) {
                    if (mLeftList.get(i).bigSortName.equals(left_position)) {
                        MyUtils.moveToMiddle(mRvIndex, i);
                        leftAdapter.setSelectedPosition(i);
                        rightAdapter.setSelectedPosition(position);

                        ((Button) mView.findViewById(R.id.btn_ok_make_model)).setText("OK");
                        ((Button) mView.findViewById(R.id.btn_ok_make_model)).setTextColor(Color.parseColor("#ffffff"));
                        ((Button) mView.findViewById(R.id.btn_ok_make_model)).setBackgroundResource(R.drawable.packing_apply_change_normal_bg);
                        // The new handler captures this tapped item, so a later tap replaces it
                        // with a handler for the new item.
                        mView.findViewById(R.id.btn_ok_make_model).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final boolean counted = mTvInfo.length() > 0;
                                // Clearing the free-text field fires its watcher, which turns the
                                // button back to Cancel with the plain dismiss handler; the tapped
                                // item's name is then written.
                                mEtOtherinput.setText("");
                                if(mEtOtherinput.getText().toString().trim() != null && !mEtOtherinput.getText().toString().trim().equals("")){
                                    mTvInfo.setText(mEtOtherinput.getText().toString().trim());
                                }else{
                                    mTvInfo.setText(item.name);
                                }

                                if (!counted) CarDetalsFrg.CAR_ONE_INFO_NUM++;
                                if(CarDetalsFrg.CAR_ONE_INFO_NUM == 5 && mFrgFlag == 1){
                                    mBtnApply.setText("Apply");
                                    mBtnApply.setBackgroundResource(R.drawable.packing_apply_change_normal_bg);
                                    mBtnApply.setClickable(true);
                                }

                                dismiss();
                            }
                        });

                        break;
                    }
                }

            }
        });
        // Keeps the left list in step with scrolling by following the grid's first visible row.
        mRvIndexSecond.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager layoutManager = (GridLayoutManager) mRvIndexSecond.getLayoutManager();
                int topPosition = layoutManager.findFirstVisibleItemPosition();
                // Only a header row at the top moves the left selection, so while names fill the
                // top the last header's group stays highlighted.
                if (topPosition != RecyclerView.NO_POSITION && mRightList.get(topPosition).position != -1) {
                    MyUtils.moveToMiddle(mRvIndex, mRightList.get(topPosition).position);
                    leftAdapter.setSelectedPosition(mRightList.get(topPosition).position);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The two tabs switch between the grid picker and the free-text input and swap the two
        // text colours to mark the active one.
        if (id == R.id.tv_make) {
            mLlMake.setVisibility(View.VISIBLE);
            mLlOther.setVisibility(View.GONE);
            mTvMake.setTextColor(Color.parseColor("#3D7FE7"));
            mTvOther.setTextColor(Color.parseColor("#A9A9A9"));
        } else if (id == R.id.tv_other) {
            mLlMake.setVisibility(View.GONE);
            mLlOther.setVisibility(View.VISIBLE);
            mTvMake.setTextColor(Color.parseColor("#A9A9A9"));
            mTvOther.setTextColor(Color.parseColor("#3D7FE7"));
        } else if (id == R.id.btn_ok_make_model) {
            // This plain dismiss is the button's handler only until a grid item is picked or text
            // is entered, and again once the entered text is cleared.
            dismiss();
        }
    }

}
