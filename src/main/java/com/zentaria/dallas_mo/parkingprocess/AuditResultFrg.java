/*
 * Shows the audit details of one car found by plate or slot and sends the auditor's verdict back
 * to the server. The fragment posts a search with the plate and type from its arguments,
 * AES-decodes and parses the reply into a CarSlotSearch, and renders its car cards through
 * CarAdapter. Each card nests a KvAdapter, whose row kind comes from the IsImg code of each
 * key/value entry. Editable rows write their text into the fragment fields correctSlot,
 * remarkContent and correctLicense, and the photo row adds to the shared photos list.
 * parkingAuditRecord reads all of these, with the chosen reason, when PASS or VIOLATION is tapped.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.fragments.PermissionCheckFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.ui.view.CompleteEmergeGridView;
import com.zentaria.dallas_core.ui.view.CompleteRecyclerView;
import com.zentaria.dallas_core.ui.view.FKCannotInterceptGridView;
import com.zentaria.dallas_core.ui.view.MiddleDividerItemDecoration;
import com.zentaria.dallas_core.ui.view.MyGridView;
import com.zentaria.dallas_core.util.callback.CallbackManager;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.callback.IGlobalCallback;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.display.DisplayUtil;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.Photo;
import com.zentaria.dallas_mo.parkingprocess.bean.CarSlotSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Each search reply replaces carSlotSearch and reasons, and rebuilds the card list. Typed
 * corrections, remark text and photos stay in fields until a successful submit pops back to the
 * scan screen.
 */
public class AuditResultFrg extends DallasFragment implements View.OnClickListener {
    private Context context;
    private EditText et_search;
    private ImageView iv_cancel;
    /**
     * Holds this fragment for the nested adapters. PhotosPickAdapter and SlotAdapter take a
     * PermissionCheckFragment, which this fragment is assignable to.
     */
    private AuditResultFrg frg;
    private CompleteRecyclerView rv_car;
    private TextView tv_search;
    private TextView tv_title;
    private TextView tv_warning;
    private TextView tv_ok;
    private TextView tv_slot;
    private ImageView iv_back;
    DividerItemDecoration decoration;
    /**
     * Photos taken for the audit. The same list instance is passed to PhotosPickAdapter, so
     * additions and removals there are what parkingAuditRecord uploads.
     */
    private List<Photo> photos = new ArrayList<>();
    /**
     * Reason options from the last successful search (getList2). The select rows filter them by
     * group, and the OK button falls back to the first one.
     */
    private List<CarSlotSearch.Reason> reasons = new ArrayList<>();
    /**
     * Last parsed search reply, or null before the first reply arrives. parkingAuditRecord sends
     * nothing while this is null or its IsOK is not "1".
     */
    CarSlotSearch carSlotSearch;
    /**
     * Reason text sent as AuditResult. An empty value on OK is replaced by the first reason's
     * CodeDesc1.
     */
    private String auditResult = "";
    /**
     * Slot typed in the editable row (IsImg "2"). When empty, the slot from the search reply is
     * sent instead.
     */
    private String correctSlot = "";
    /**
     * Remark typed in the remark row (IsImg "3"). It is written back into that row's field on each
     * bind.
     */
    private String remarkContent = "";
    /**
     * Plate typed in the license row (IsImg "7"). When empty, the plate taken from the search
     * reply is sent instead.
     */
    private String correctLicense = "";
    RecyclerView.RecycledViewPool mPool;

    @Override
    public Object setLayout() {
        return R.layout.audit_result_frg;
    }

    /**
     * Wires the views and runs the first search from the fragment arguments. It then lets the
     * keyboard's search action re-run the search with type "0" for whatever the user typed.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        context = getActivity();
        frg = this;

        et_search = (EditText) $(R.id.et_search);
        iv_back = (ImageView) $(R.id.iv_back);
        tv_title = (TextView) $(R.id.tv_title);
        rv_car = (CompleteRecyclerView) $(R.id.rv_car);
        // Recycling children on detach lets the rows of the outer list return to the pool when the
        // list is detached.
        LinearLayoutManager layout = new LinearLayoutManager(context);
        layout.setRecycleChildrenOnDetach(true);
        rv_car.setLayoutManager(layout);
        // The same decoration object is later removed and re-added by display, so it is kept in a
        // field.
        decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.gray_decoration));
        rv_car.addItemDecoration(decoration);

        tv_warning = (TextView) $(R.id.tv_warning);
        tv_ok = (TextView) $(R.id.tv_ok);
        iv_back.setOnClickListener(this);
        tv_warning.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        mPool = new RecyclerView.RecycledViewPool();
        // Must run after the views above are bound, because search writes into et_search and
        // display fills rv_car.
        initData();
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                // Only the IME search action is consumed. Returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(et_search.getText().toString(), "0");
                    isHandled = true;
                }
                return isHandled;
            }
        });
        KeyboardUtils.hideSoftInput(et_search);
    }

    /**
     * Reads the required "plate" and "Type" arguments. A missing plate reaches search as null, and
     * search needs a non-null string for plate.length().
     */
    private void initData() {
        String plate = (String) getArguments().get("plate");
        String Type = (String) getArguments().get("Type");
        search(plate, Type);
    }

    /**
     * Mirrors the queried plate into the search box, with the cursor at its end. It then posts
     * EmpNo, Str, Type and Func, and on a reply with IsOK "1" redraws the cards and replaces the
     * reason list.
     */
    private void search(String plate, String Type) {
        et_search.setText(plate);
        et_search.setSelection(plate.length());
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("Str", plate);
        map.put("Type", Type);
        map.put("Func", "AppParkingManage-GetParkidOrCarnoInfoSp4");
        RestClient.builder()
                .params(map)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply body is AES-decoded with the default key before fastjson maps
                        // it to CarSlotSearch. The field is overwritten even when IsOK is not "1",
                        // so a failed search also blocks later submits.
                        carSlotSearch = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), CarSlotSearch.class);
                        if ("1".equals(carSlotSearch.getIsOK())) {//查询到车辆
                            display(carSlotSearch.getList());
                            // Replaced only on a found car. Otherwise the previous reasons and the
                            // cards already shown are kept.
                            reasons = carSlotSearch.getList2();
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(context, msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort(context, context.getResources().getString(R.string.network_error));
                    }
                })
                .build()
                .post();
    }

    /**
     * Replaces the whole card list with a fresh CarAdapter, so every nested row is rebuilt from
     * the new data.
     */
    private void display(List<CarSlotSearch.Car> list) {
        // Removing the decoration before adding it again keeps rv_car at exactly one copy of this
        // divider across repeated searches.
        rv_car.removeItemDecoration(decoration);
        rv_car.removeAllViews();
        CarAdapter carAdapter = new CarAdapter(context);
        carAdapter.setData(list);
        rv_car.addItemDecoration(decoration);
        rv_car.setAdapter(carAdapter);
    }

    /**
     * Back goes to the scan screen. Warning submits the current reason as VIOLATION. OK submits as
     * PASS, falling back to the first reason when none is set, which needs reasons to hold at
     * least one entry.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            getSupportDelegate().startWithPop(new AuditScanFrg());
        } else if (id == R.id.tv_warning) {
            parkingAuditRecord(auditResult, "VIOLATION");
        } else if (id == R.id.tv_ok) {
            auditResult = TextUtils.isEmpty(auditResult) ? reasons.get(0).getCodeDesc1() : auditResult;
            parkingAuditRecord(auditResult, "PASS");
        }
    }

    /**
     * Collects the local path of each photo and posts the audit with those files. It sends only
     * when the last search succeeded, and otherwise returns without any message.
     */
    private void parkingAuditRecord(String auditResult, String auditStatus) {
        List<String> paths = new ArrayList<>();
        for (Photo photo : photos) {
            paths.add(photo.getLocalPicUrl());
        }
        if (null != carSlotSearch && "1".equals(carSlotSearch.getIsOK())) {
            WeakHashMap<String, Object> map = new WeakHashMap<>();
            map.put("EmpNo", DallasPreference.getEmpNo());
            // Example: correctSlot "" and reply slot "B12" sends "B12". Typing "B14" into the slot
            // row sends "B14".
            map.put("Slot", TextUtils.isEmpty(correctSlot) ? carSlotSearch.getSlot() : correctSlot);
            // The fallback plate is the first entry of the second car card. That needs the reply
            // list to hold at least two cards and the second to hold at least one entry.
            map.put("CarNo",TextUtils.isEmpty(correctLicense)?carSlotSearch.getList().get(1).getList().get(0).getValue():correctLicense);
            map.put("AuditResult", auditResult);
            map.put("AuditStatus", auditStatus);
            map.put("Remark", remarkContent);
            map.put("Func", "AppParkingManage-ParkingAuditRecordSp2");
            RestClient.builder()
                    .params(map)
                    .bitmap(paths)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            // The reply is decoded like the search reply. The screen returns to
                            // scanning only on IsOK "1", and the server message is shown as a
                            // toast in both cases.
                            CommonResult result = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), CommonResult.class);
                            if (result.getIsOK().equals("1")) {
                                getSupportDelegate().startWithPop(new AuditScanFrg());
                            }
                            ToastUtils.showShort(context, result.getMsg());
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            ToastUtils.showShort(context, msg);
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            ToastUtils.showShort(context, context.getResources().getString(R.string.network_error));
                        }
                    })
                    .build()
                    .post();
        }
    }

    /**
     * Outer list adapter. Each car becomes a card with an icon, a partly coloured title and its
     * own vertical KvAdapter list.
     */
    private class CarAdapter extends RecyclerView.Adapter<CarAdapter.ViewHolder> {

        private final Context context;
        private List<CarSlotSearch.Car> list;

        public CarAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        /**
         * Replaces the list reference without copying. A null list shows zero cards because
         * getItemCount checks for null.
         */
        public void setData(List<CarSlotSearch.Car> cars) {
            list = cars;
            notifyDataSetChanged();
        }

        @Override
        public CarAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.car_item_view, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        /**
         * A new LinearLayoutManager, KvAdapter and divider are set on the card's inner list at
         * each bind, so a recycled card shows only the new car's entries.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CarSlotSearch.Car car = list.get(position);

            LinearLayoutManager layout = new LinearLayoutManager(context);
            layout.setRecycleChildrenOnDetach(true);
            holder.rv_normal.setLayoutManager(layout);

            Glide.with(context).load(car.getIcon()).into(holder.iv_title);

            KvAdapter kvAdapter = new KvAdapter(context);
            kvAdapter.setData(car.getList());
            MiddleDividerItemDecoration decoration = new MiddleDividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            decoration.setDrawable(getResources().getDrawable(R.drawable.text_gray_decoration));
            holder.rv_normal.addItemDecoration(decoration);
            holder.rv_normal.setAdapter(kvAdapter);

            holder.tv_title.setVisibility(View.VISIBLE);
            // The car title is coloured through ColorIndex given as "start,count", unlike the
            // "start,end" ValIndex of text rows.
            tvSetParColor(holder.tv_title, car.getName(), car.getColorIndex(), car.getColor());
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_title;
            private CompleteRecyclerView rv_normal;
            private ImageView iv_title;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                rv_normal = (CompleteRecyclerView) itemView.findViewById(R.id.rv_normal);
                iv_title = (ImageView) itemView.findViewById(R.id.iv_title);
            }
        }
    }

    /**
     * Inner adapter that turns each key/value entry into a row kind picked by its IsImg code. In
     * several row kinds the RightImg field holds an image URL, a reason group id or a column
     * count.
     */
    private class KvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * These constants only need to be distinct view types. getItemViewType maps IsImg codes
         * onto them.
         */
        private final int PHOTO_ITEM = 1;
        private final int TXT_ITEM = 11;
        private final int EDIT_ITEM = 111;
        private final int REMARK_ITEM = 1111;
        private final int PHOTO_ITEM_2 = 11111;
        private final int DEFAULT_ITEM = 2;
        private final int SELECT_ITEM = 3;
        private final int ParkingSlot_ITEM = 4;
        private final int License_Write_ITEM = 5;
        private final Context context;
        private List<CarSlotSearch.KV> list;

        public KvAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        public void setData(List<CarSlotSearch.KV> kvs) {
            list = kvs;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Maps IsImg "0" to text, "1" to photos, "2" to editable slot, "3" to remark, "4" to
            // photo picker, "5" to select, "6" to slot grid, "7" to license, and any other code to
            // the empty default row. IsImg must not be null.
            return list.get(position).getIsImg().equals("0") ? TXT_ITEM :
                    list.get(position).getIsImg().equals("1") ? PHOTO_ITEM :
                            list.get(position).getIsImg().equals("2") ? EDIT_ITEM :
                                    list.get(position).getIsImg().equals("3") ? REMARK_ITEM :
                                            list.get(position).getIsImg().equals("4") ? PHOTO_ITEM_2 :
                                                    list.get(position).getIsImg().equals("5") ? SELECT_ITEM :
                                                            list.get(position).getIsImg().equals("6") ? ParkingSlot_ITEM :
                                                                    list.get(position).getIsImg().equals("7") ? License_Write_ITEM :
                                                                            DEFAULT_ITEM;
        }

        /**
         * Every value getItemViewType can return has a branch here, so the holder returned is
         * never null for this adapter's own types.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder holder = null;
            if (viewType == DEFAULT_ITEM) {//默认
                view = LayoutInflater.from(context).inflate(R.layout.default_item_view, parent, false);
                holder = new DefaultHolder(view);
            } else if (viewType == PHOTO_ITEM) {//图片
                view = LayoutInflater.from(context).inflate(R.layout.photo_item_view, parent, false);
                holder = new PhotoHolder(view);
            } else if (viewType == TXT_ITEM) {//文本
                view = LayoutInflater.from(context).inflate(R.layout.txt_item_view, parent, false);
                holder = new ViewHolder(view);
            } else if (viewType == EDIT_ITEM) {//可编辑
                view = LayoutInflater.from(context).inflate(R.layout.edit_item_view, parent, false);
                holder = new EditViewHolder(view);
            } else if (viewType == REMARK_ITEM) {//备注
                view = LayoutInflater.from(context).inflate(R.layout.remark_item_view, parent, false);
                holder = new RemarkViewHolder(view);
            } else if (viewType == PHOTO_ITEM_2) {//照片
                view = LayoutInflater.from(context).inflate(R.layout.photo_item_2_view, parent, false);
                holder = new Photo2Holder(view);
            } else if (viewType == SELECT_ITEM) {//选择
                view = LayoutInflater.from(context).inflate(R.layout.select_item_view, parent, false);
                holder = new SelectHolder(view);
            } else if (viewType == ParkingSlot_ITEM) {//车位
                view = LayoutInflater.from(context).inflate(R.layout.parking_slot_item_view, parent, false);
                holder = new ParkingSlotHolder(view);
            } else if (viewType == License_Write_ITEM) {//汽车牌照
                view = LayoutInflater.from(context).inflate(R.layout.license_write_item_view, parent, false);
                holder = new LicenseWriteHolder(view);
            }
            return holder;
        }

        /**
         * Binds one entry according to the holder kind created for its view type. Editable rows
         * push their text into fragment fields, and the photo picker registers a crop callback
         * that feeds the shared photos list.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CarSlotSearch.KV kv = list.get(position);
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).key.setText(kv.getName());
                // Text row. ValIndex holds "start,end" positions, so "0,4" on "ABCD123" colours
                // characters 0 to 3 in ValColor. The span must lie inside the value text and
                // ValColor must be a colour Color.parseColor accepts.
                SpannableString spanableInfo = new SpannableString(kv.getValue());
                spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor(kv.getValColor())), Integer.valueOf(kv.getValIndex().split(",")[0]), Integer.valueOf(kv.getValIndex().split(",")[1]), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((ViewHolder) holder).value.setText(spanableInfo);
                ((ViewHolder) holder).value.setTextColor(getResources().getColor(R.color.theme));
            } else if (holder instanceof PhotoHolder) {
                // Photo row. The value is a ";"-separated list of image addresses shown three per
                // row. When the first address is empty, the grid's visibility is left as the
                // layout sets it.
                String[] args = kv.getValue().split(";");
                if (args.length > 0 && !args[0].equals("")) {
                    ((PhotoHolder) holder).mgv_photo.setVisibility(View.VISIBLE);
                }
                ((PhotoHolder) holder).mgv_photo.setNumColumns(3);
                ((PhotoHolder) holder).mgv_photo.setAdapter(new PAdapter(args));
            } else if (holder instanceof EditViewHolder) {
                // Editable slot row. RightImg is loaded as the side icon, and each typed change
                // overwrites correctSlot.
                Glide.with(context).load(kv.getRightImg()).into(((EditViewHolder) holder).iv_right);
                ((EditViewHolder) holder).key.setText(kv.getName());
                ((EditViewHolder) holder).value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                        // Stores the full current text on every change, so the last edit is what
                        // parkingAuditRecord sends.
                        correctSlot = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                ((EditViewHolder) holder).value.setTextColor(getResources().getColor(R.color.theme));
            } else if (holder instanceof RemarkViewHolder) {
                ((RemarkViewHolder) holder).key.setText(kv.getName());
                ((RemarkViewHolder) holder).value.setText(remarkContent);
                ((RemarkViewHolder) holder).value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                        // Keeps the remark in the fragment so it survives rebinding and is sent as
                        // Remark.
                        remarkContent = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                ((RemarkViewHolder) holder).value.setTextColor(getResources().getColor(R.color.theme));
            } else if (holder instanceof Photo2Holder) {
                ((Photo2Holder) holder).key.setText(kv.getName());
                ((Photo2Holder) holder).cegv_photo.setNumColumns(3);
                // The value is the maximum number of photos. The adapter gets the fragment's own
                // photos list, so it shows and edits the same data that is uploaded.
                PhotosPickAdapter pickAdapter = new PhotosPickAdapter(frg, photos, Integer.valueOf(kv.getValue()));
                ((Photo2Holder) holder).cegv_photo.setAdapter(pickAdapter);
                // Each bind of this row registers a global ON_CROP callback. When it runs, it
                // resolves the Uri to a file path, appends a Photo to the shared list and
                // refreshes this picker.
                CallbackManager.getInstance()
                        .addCallback(CallbackType.ON_CROP, new IGlobalCallback<Uri>() {
                            @Override
                            public void executeCallback(@NonNull Uri args) {
                                final String path = FileUtil.getRealFilePath(context, args);
                                final Photo photo = new Photo();
                                photo.setLocalPicUrl(path);
                                photos.add(photo);
                                pickAdapter.notifyDataSetChanged();
                            }
                        });
            } else if (holder instanceof DefaultHolder) {
            } else if (holder instanceof SelectHolder) {
                ((SelectHolder) holder).key.setText(kv.getName());
                ((SelectHolder) holder).value.setText("");
                ((SelectHolder) holder).value.setTextColor(getResources().getColor(R.color.theme));

                ((SelectHolder) holder).value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Select row. Only reasons whose GroupId equals this entry's RightImg are
                        // offered, so RightImg acts as the reason group id here.
                        List<CarSlotSearch.Reason> reasonList = new ArrayList<>();
                        for (CarSlotSearch.Reason reason : reasons) {
                            if (reason.getGroupId().equals(kv.getRightImg())) {
                                reasonList.add(reason);
                            }
                        }
                        // The image beside the value offers the same filtered reason list as
                        // tapping the value itself.
                        select((List) reasonList, ((SelectHolder) holder).value);
                    }
                });
                ((SelectHolder) holder).iv_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<CarSlotSearch.Reason> reasonList = new ArrayList<>();
                        for (CarSlotSearch.Reason reason : reasons) {
                            if (reason.getGroupId().equals(kv.getRightImg())) {
                                reasonList.add(reason);
                            }
                        }
                        select((List) reasonList, ((SelectHolder) holder).value);
                    }
                });
            } else if (holder instanceof ParkingSlotHolder) {
                ((ParkingSlotHolder) holder).key.setText(kv.getName());
                ((ParkingSlotHolder) holder).gv_parking_slot.setNumColumns(Integer.parseInt(kv.getRightImg()));
                // Slot grid row. RightImg is the column count and the value is a comma-separated
                // slot list.
                String[] values = kv.getValue().split(",");
                List<String> valuesList = Arrays.asList(values);
                // Hidden only when splitting yields no elements. For example, a value of "," gives
                // none, because split drops trailing empty strings.
                if (valuesList.size() == 0) {
                    ((ParkingSlotHolder) holder).gv_parking_slot.setVisibility(View.GONE);
                } else {
                    ((ParkingSlotHolder) holder).gv_parking_slot.setVisibility(View.VISIBLE);
                    SlotAdapter slotAdapter = new SlotAdapter(frg, valuesList);
                    ((ParkingSlotHolder) holder).gv_parking_slot.setAdapter(slotAdapter);
                    // Rows are the ceiling of slots over columns. Seven slots in three columns
                    // give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, and six slots give 2 rows.
                    int rows = 1;
                    if (valuesList.size() % Integer.parseInt(kv.getRightImg()) > 0) {
                        rows = valuesList.size() / Integer.parseInt(kv.getRightImg()) + 1;
                    } else {
                        rows = valuesList.size() / Integer.parseInt(kv.getRightImg());
                    }
                    // Capped at three rows. Ten slots in three columns compute 4 rows but get 3,
                    // with the rest reachable by scrolling the grid.
                    if (rows > 3) {
                        rows = 3;
                    }
                    // Each row is given 30dp, so three rows set the grid to 90dp converted to
                    // pixels.
                    int height = DisplayUtil.dip2px(context, 30);
                    ViewGroup.LayoutParams lp = ((ParkingSlotHolder) holder).gv_parking_slot.getLayoutParams();
                    lp.height = height * rows;
                    ((ParkingSlotHolder) holder).gv_parking_slot.setLayoutParams(lp);
                }
            } else if (holder instanceof LicenseWriteHolder) {
                // License row. Like the slot row, but each typed change overwrites correctLicense,
                // which replaces the reply plate on submit.
                Glide.with(context).load(kv.getRightImg()).into(((LicenseWriteHolder) holder).iv_right);
                ((LicenseWriteHolder) holder).key.setText(kv.getName());
                ((LicenseWriteHolder) holder).value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                        correctLicense = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                ((LicenseWriteHolder) holder).value.setTextColor(getResources().getColor(R.color.theme));
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class EditViewHolder extends RecyclerView.ViewHolder {
            private TextView key;
            private EditText value;
            private ImageView iv_right;

            public EditViewHolder(View itemView) {
                super(itemView);
                key = (TextView) itemView.findViewById(R.id.key);
                value = (EditText) itemView.findViewById(R.id.value);
                iv_right = (ImageView) itemView.findViewById(R.id.iv_right);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView key;
            private TextView value;

            public ViewHolder(View itemView) {
                super(itemView);
                key = (TextView) itemView.findViewById(R.id.key);
                value = (TextView) itemView.findViewById(R.id.value);
            }
        }

        public class RemarkViewHolder extends RecyclerView.ViewHolder {
            private TextView key;
            private EditText value;

            public RemarkViewHolder(View itemView) {
                super(itemView);
                key = (TextView) itemView.findViewById(R.id.key);
                value = (EditText) itemView.findViewById(R.id.value);
            }
        }

        public class PhotoHolder extends RecyclerView.ViewHolder {
            private MyGridView mgv_photo;

            public PhotoHolder(View itemView) {
                super(itemView);
                mgv_photo = (MyGridView) itemView.findViewById(R.id.mgv_photo);
            }
        }

        public class Photo2Holder extends RecyclerView.ViewHolder {
            private final TextView key;
            private final CompleteEmergeGridView cegv_photo;

            public Photo2Holder(View itemView) {
                super(itemView);
                key = (TextView) itemView.findViewById(R.id.key);
                cegv_photo = (CompleteEmergeGridView) itemView.findViewById(R.id.cegv_photo);
            }
        }

        public class DefaultHolder extends RecyclerView.ViewHolder {
            public DefaultHolder(View itemView) {
                super(itemView);
            }
        }

        public class SelectHolder extends RecyclerView.ViewHolder {
            private TextView key;
            private TextView value;
            private ImageView iv_value;

            public SelectHolder(View itemView) {
                super(itemView);
                key = (TextView) itemView.findViewById(R.id.key);
                value = (TextView) itemView.findViewById(R.id.value);
                iv_value = (ImageView) itemView.findViewById(R.id.iv_value);
            }
        }

        public class ParkingSlotHolder extends RecyclerView.ViewHolder {
            private TextView key;
            private FKCannotInterceptGridView gv_parking_slot;

            public ParkingSlotHolder(View itemView) {
                super(itemView);
                key = (TextView) itemView.findViewById(R.id.key);
                gv_parking_slot = (FKCannotInterceptGridView) itemView.findViewById(R.id.gv_parking_slot);
            }
        }

        public class LicenseWriteHolder extends RecyclerView.ViewHolder {
            private TextView key;
            private EditText value;
            private ImageView iv_right;

            public LicenseWriteHolder(View itemView) {
                super(itemView);
                key = (TextView) itemView.findViewById(R.id.key);
                value = (EditText) itemView.findViewById(R.id.value);
                iv_right = (ImageView) itemView.findViewById(R.id.iv_right);
            }
        }
    }

    /**
     * Read-only grid of image addresses from a photo row. Each cell loads one address with Glide.
     */
    private class PAdapter extends BaseAdapter {
        private String[] paths;

        public PAdapter(String[] paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            // A null array shows no cells. An array from split always has at least one element,
            // which may be an empty address.
            return paths == null ? 0 : paths.length;
        }

        @Override
        public String getItem(int position) {
            return paths[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its tagged holder when available, and inflates a new cell only
         * the first time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.single_photo_item_2, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            initializeViews(getItem(position), (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(String string, ViewHolder holder) {
            Glide.with(context).load(string).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        private class ViewHolder {
            private ImageView imageView;

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.imageView);
            }
        }
    }

    /**
     * Photo picker grid over the shared photos list. It shows one cell per photo and an add tile
     * after them while the total stays within amount.
     */
    public class PhotosPickAdapter extends BaseAdapter {
        private final int amount;
        private Photo payPhoto;
        private Context context;
        private List<Photo> photos;
        /**
         * The fragment whose startCameraWithCheck the add tile calls. New photos are added to the
         * list by the ON_CROP callback registered in KvAdapter.
         */
        private PermissionCheckFragment fragment;

        public PhotosPickAdapter(PermissionCheckFragment fragment, List<Photo> photos, int amount) {
            this.context = fragment.getActivity();
            this.photos = photos;
            this.fragment = fragment;
            this.amount = amount;
        }

        @Override
        public int getCount() {
            // One extra cell is counted for the add tile. With a null list this gives one cell,
            // though other methods here read the list directly.
            int count = (photos == null ? 1 : photos.size() + 1);
            // The add tile is dropped once it would exceed the limit. With amount 3, two photos
            // give 3 cells including the add tile, and three photos give 3 cells with no add tile.
            return (count > amount ? photos.size() : count);
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.photo_pick_2_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Positions below the list size are photos with a remove button. The position equal to
            // the size is the add tile, which hides the remove button and shows the add icon.
            if (position < photos.size()) {
                payPhoto = photos.get(position);
                Glide.with(context).load(payPhoto.getLocalPicUrl()).into(holder.imageView);
                holder.iv_cancel.setVisibility(View.VISIBLE);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                holder.iv_cancel.setVisibility(View.GONE);
                Glide.with(context).load(R.mipmap.add_photo_icon).into(holder.imageView);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the add tile starts the camera. Taps on existing photos do nothing
                    // here.
                    if (position == photos.size()) {
                        fragment.startCameraWithCheck();
                    }
                }
            });
            // The remove button is visible only on photo cells, so position indexes a real photo.
            // Removing it changes the list that parkingAuditRecord uploads.
            holder.iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photos.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            ImageView iv_cancel;

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.imageView);
                iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
            }
        }
    }

    /**
     * Grid of slot strings for the slot row. Each cell shows one string from the split value.
     */
    public class SlotAdapter extends BaseAdapter {
        private Context context;
        private List<String> valuesList;
        private PermissionCheckFragment fragment;

        public SlotAdapter(PermissionCheckFragment fragment, List<String> valuesList) {
            this.context = fragment.getActivity();
            this.valuesList = valuesList;
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            return valuesList == null ? 0 : valuesList.size();
        }

        @Override
        public Object getItem(int position) {
            return valuesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the tagged holder when a cell is recycled. Each cell shows the slot string at its
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.slot_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(valuesList.get(position));

            return convertView;
        }

        class ViewHolder {
            private TextView text;

            public ViewHolder(View view) {
                text = (TextView) view.findViewById(R.id.text);
            }
        }
    }

    /**
     * TextView设置特定颜色 （characterindex=起始位置，characterCount=字符数）
     */
    private void tvSetParColor(TextView textView, String content, String strRule, String strColor) {
        // The plain text is set first, so an empty rule or content still shows the title
        // uncoloured. A non-empty rule must contain a comma, as in "2,3", which colours characters
        // 2 to 4 of "AB123XY".
        textView.setText(content);
        if (content.isEmpty() || strRule.isEmpty()) {
            return;
        }
        int characterindex = 0;
        int characterCount = 0;
        String strStart;
        String strLength;

        strStart = strRule.substring(0, strRule.indexOf(","));
        strLength = strRule.substring(strRule.indexOf(",") + 1, strRule.length());
        // An empty start becomes -1 and an empty count becomes 0. Either value makes the check
        // below skip colouring, so a rule such as ",3" or "2," leaves the text plain.
        characterindex = strStart.isEmpty() ? -1 : Integer.parseInt(strStart);
        characterCount = strLength.isEmpty() ? 0 : Integer.valueOf(strLength);

        if (characterindex < 0 || characterCount == 0) {
            return;
        }

        SpannableString spanableInfo = new SpannableString(content);
        // The flag value 33 is Spannable.SPAN_EXCLUSIVE_EXCLUSIVE. The end is start plus count,
        // and it must not exceed the content length.
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor(strColor)), characterindex,
                characterindex + characterCount, 33);
        textView.setText(spanableInfo);
    }

    private void select(List<Object> reasonList, TextView value) {
    }

    /**
     * Consumes back by replacing this screen with the scan screen, the same way as the back icon,
     * rather than letting the default back handling run.
     */
    @Override
    public boolean onBackPressedSupport() {
        getSupportDelegate().startWithPop(new AuditScanFrg());
        return true;
    }
}
