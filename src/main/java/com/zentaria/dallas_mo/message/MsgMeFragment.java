/*
 * Builds the "me" tab of the messaging screen: a header with the stored user's names and a round
 * avatar, plus a list of four menu entries that open other screens when tapped. onBindView
 * registers the fragment as MessageBottomFragment's XMPP login listener, then initView prepares
 * the list before initData fills the header and adapter and draws the avatar. onDestroyView
 * removes that registration only if it still points at this instance. The avatar is first drawn
 * from a cached file named by the lower-cased employee number, then requested again through
 * ImageViewUtil. XMPP login callbacks only update the isConnected flag.
 */
package com.zentaria.dallas_mo.message;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.fragments.bottom.BottomItemFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.main.workstation.WSThirdItemBean;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import me.yokeyword.fragmentation.ISupportFragment;

import okhttp3.ResponseBody;

/**
 * 描述: 我的
 */

public class MsgMeFragment extends BottomItemFragment implements View.OnClickListener, ILoginXmppListener {
    RoundedCorners corners = new RoundedCorners(100);
    /**
     * Circle-crop options shared by every avatar load in this class, so the picture is always
     * drawn round.
     */
    RequestOptions options = RequestOptions.circleCropTransform();
    private MsgMeFragment frg;
    private Activity aty;
    private Context context;
    private TextView tv_emp_name;
    private TextView tv_emp_enname;
    private ImageView msg_iv_avatar;
    private MsgRecyclerView recycler_me;
    private MeItemAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Starts false and changes only through the XMPP login callbacks below.
     */
    private boolean isConnected = false;

    @Override
    public Object setLayout() {
        return R.layout.msg_me_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        aty = getActivity();
        frg = this;
        context = getContext();
        // A static field on MessageBottomFragment, so the login callbacks reach this instance from
        // there; onDestroyView clears it again.
        MessageBottomFragment.meXmppListener = this;
        // Must run before initData, because freshData sets the adapter on recycler_me, which is
        // only looked up here; in the other order recycler_me would still be null.
        initView();
        initData();
    }

    private void initView() {
        recycler_me = (MsgRecyclerView) $(R.id.recycler_me);
        mLayoutManager = new LinearLayoutManager(context);
        recycler_me.setLayoutManager(mLayoutManager);
        // The listener is a field initialised when the fragment is constructed, so it is already
        // non-null here.
        recycler_me.setOnItemClickListener(itemClickListener);
    }

    /**
     * 获取头像
     */
    private void loadHeadImg() {
        // Both parameters are AES-encrypted with getStrByAESForIportal and then URL-encoded, which
        // is why the request itself is sent with encryption turned off.
        WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        tempParamsMap.put("role", URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
        tempParamsMap.put("userno", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(DallasPreference.getEmpNo())));
        RestClient.builder().paramsIWX(tempParamsMap).isEncryption(false).apiid("ffff-1599118312178-10195227226-0103").successByte(new ISuccessByte() {
            @Override
            public void onSuccess(ResponseBody response) {
                // The body is the raw image; decodeStream returns null for anything it cannot
                // decode, and then nothing is drawn or saved.
                Bitmap bitmap = BitmapFactory.decodeStream(response.byteStream());
                if (bitmap != null) {
                    Glide.with(context).load(bitmap).apply(options).into(msg_iv_avatar);
                    // Writes to the same path that freshAvatar reads, so the next bind can show
                    // this picture straight from the cache.
                    ImageViewUtil.saveToLocal(bitmap, FileUtil.getAppChatHead() + "/" + DallasPreference.getEmpNo().toLowerCase());
                }
            }
        }).failure(new IFailure() {
            // Failures and errors are ignored, leaving whatever avatar is already shown.
            @Override
            public void onFailure() {
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
            }
        }).build().getByte();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    private void initData() {
        // freshData has to come first because it looks up msg_iv_avatar, which freshAvatar draws
        // into.
        freshData();
        freshAvatar();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // The guard keeps a newer instance that has already registered itself from being unset by
        // this one.
        if (MessageBottomFragment.meXmppListener == this) {
            MessageBottomFragment.meXmppListener = null;
        }
        super.onDestroyView();
    }

    private void freshData() {
        // A new adapter is built from getItemData on every call and replaces the previous one.
        mAdapter = new MeItemAdapter(context, getItemData());
        tv_emp_name = $(R.id.tv_emp_name);
        tv_emp_name.setText(DallasPreference.getEmpName());
        tv_emp_enname = $(R.id.tv_emp_enname);
        tv_emp_enname.setText(DallasPreference.getEnName());
        msg_iv_avatar = $(R.id.msg_iv_avatar);
        msg_iv_avatar.setOnClickListener(this);
        recycler_me.setAdapter(mAdapter);
    }

    private void freshAvatar(){
        // decodeFile returns null when the file is missing or unreadable; for an employee number
        // "AB12" the file read is "ab12" inside the chat-head folder.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + DallasPreference.getEmpNo().toLowerCase());
        // getHeadPic is called in both branches; the cached bitmap only provides a picture
        // immediately, before that call.
        if (bitmap == null) {
            ImageViewUtil.getHeadPic(DallasPreference.getEmpNo(), msg_iv_avatar, options, context);
        } else {
            Glide.with(context).load(bitmap).apply(options).into(msg_iv_avatar);
            ImageViewUtil.getHeadPic(DallasPreference.getEmpNo(), msg_iv_avatar, options, context);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_iv_avatar:
                // Tapping the avatar requests the head picture again into the same view.
                ImageViewUtil.getHeadPic(DallasPreference.getEmpNo(), msg_iv_avatar, options, context);
                break;
        }
    }

    /**
     * 查询第三方登录状态
     */
    private void deleteMultiMuc(){
        // The body is encrypted (isEncryption true), and the reply is decrypted with the default
        // key before being parsed into CommonResult.
        WeakHashMap<String,Object> map = new WeakHashMap<>();
        map.put("Func","聊天业务-AppMessegeAddressBook-getThirdLoginStatus");
        map.put("OsType","Android");
        RestClient.builder()
                .params(map)
                .apiid("ffff-1599300557554-10195227226-0485")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Exceptions from decryption or JSON parsing are caught and only printed,
                        // so a bad reply never reaches the caller.
                        try {
                            String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                            LogUtils.d("smack===multichat=====listener1===" + json);
                            CommonResult commonResult = JSON.parseObject(json, CommonResult.class);
                            String ISOK = commonResult.getIsOK();
                            if (TextUtils.equals(ISOK, "1")) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    // Failure and error callbacks do nothing.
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


    MsgRecyclerView.OnItemClickListener itemClickListener = new MsgRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(app.chat.paging.HeaderFooterAdapter adapter, int i, View view) {
            // Position 4 starts an Activity whose class is resolved from the item's androidClass
            // string; every other position instantiates that class name as a fragment and pushes
            // it on the parent's stack, so those names must be ISupportFragment types or the cast
            // throws ClassCastException.
            if (i == 4) {
                startActivity(new Intent(context, AppUtil.classNameToClass(((WSThirdItemBean) adapter.getItems().get(i)).getAndroidClass())));
            } else {
                getParentFragments().getSupportDelegate().
                        start((ISupportFragment) Fragment.instantiate(context,
                                ((WSThirdItemBean) adapter.getItems().get(i)).getAndroidClass()));
            }
        }
    };

    /**
     * Inflates one msg_me_item row per entry and binds its menu name and icon.
     */
    private class MeItemAdapter extends HeaderAndFooterAdapter<WSThirdItemBean> {
        private final Context mContext;

        public MeItemAdapter(Context context, List<WSThirdItemBean> data) {
            super(data);
            mContext = context;
        }

        @Override
        public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.msg_me_item, parent, false);
            return new MeItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(ViewHolder viewHolder, int position, WSThirdItemBean item, WSThirdItemBean preItem) {
            MeItemAdapter.MeItemViewHolder holder = (MeItemAdapter.MeItemViewHolder) viewHolder;
            holder.text.setText(item.getMenuName());
            // The icon is the android.resource URI string built by imageTranslateUri, which Glide
            // loads as a local resource.
            Glide.with(mContext).load(item.getIcon()).into(holder.iv);
        }

        private class MeItemViewHolder extends ViewHolder {
            private TextView text;
            private ImageView iv;

            public MeItemViewHolder(View view) {
                super(view);
                iv = view.findViewById(R.id.iv);
                text = view.findViewById(R.id.text);
            }
        }
    }

    @Override
    public void onLoginXmppSuccess() {
        LogUtils.d("smack===MsgMe===onLoginXmppSuccess");
        // Only this flag changes; no UI is refreshed on login.
        isConnected = true;
    }

    @Override
    public void onLoginXmppError() {
        isConnected = false;
    }

    /**
     * 初始化RecyclerView数据源
     *
     * @return
     */
    private List<WSThirdItemBean> getItemData() {
        // The order of the adds sets the positions seen by the click listener: profile 0, scan 1,
        // about 2, settings 3.
        List<WSThirdItemBean> list = new ArrayList<>();
        //我的信息
        WSThirdItemBean myMsg = new WSThirdItemBean();
        myMsg.setMenuName(getResources().getString(R.string.other_my_profile));
        myMsg.setIcon(imageTranslateUri(R.drawable.msg_myqrode_icon));
        myMsg.setAndroidClass("com.zentaria.dallas_mo.main.OwnBusinessCardFrg");
        list.add(myMsg);
        //扫一扫
        WSThirdItemBean qrcode = new WSThirdItemBean();
        qrcode.setMenuName(getResources().getString(R.string.mine_scan));
        qrcode.setIcon(imageTranslateUri(R.drawable.msg_scan_icon));
        qrcode.setAndroidClass("com.zentaria.dallas_mo.message.qrcode.MsgScanFragment");
        list.add(qrcode);
        //关于大大联
        WSThirdItemBean about = new WSThirdItemBean();
        about.setMenuName(getResources().getString(R.string.mine_about));
        about.setIcon(imageTranslateUri(R.drawable.msg_about_icon_s));
        about.setAndroidClass("app.about.AboutFragment");
        list.add(about);
        //设置
        WSThirdItemBean settings = new WSThirdItemBean();
        settings.setMenuName(getResources().getString(R.string.mine_settings));
        settings.setIcon(imageTranslateUri(R.drawable.msg_setting_icon));
        settings.setAndroidClass("com.zentaria.dallas_mo.message.MsgSettingFragment");
        list.add(settings);

        return list;
    }

    /**
     * 将图片uri类型转为String类型
     *
     * @param icon
     * @return
     */
    private String imageTranslateUri(int icon) {
        Uri uri;
        Resources resources = getResources();
        uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + resources.getResourcePackageName(icon)
                + "/" + resources.getResourceTypeName(icon)
                + "/" + resources.getResourceEntryName(icon));
        return uri.toString();
    }
}
