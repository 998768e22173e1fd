/*
 * Shows the signed-in employee's name and number, a menu list supplied by the server, and buttons
 * for logout, the user's own business card and scanning. onBindView fills the header, wires the
 * listeners and calls loaddata. loaddata posts the menu request, decrypts the reply and stores the
 * menu list both as the ListView tag and in its adapter. onItemClick reads the list back from that
 * tag, logs the tap to the server and opens the item's fragment class by name. The logout listener
 * comes from the host activity in onAttach, and the status bar style changes while the tab is
 * visible.
 */
package com.zentaria.dallas_mo.main.mine;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.bean.MenuBean;
import com.zentaria.dallas_core.fragments.bottom.BottomItemFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.ui.statusbar.StatusBarCompat;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.login.ILogListener;
import com.zentaria.dallas_mo.login.LogHandler;
import com.zentaria.dallas_mo.main.GeneralScanFrg;
import com.zentaria.dallas_mo.main.OwnBusinessCardFrg;

import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

public class MineFragment extends BottomItemFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    private ListView lvMine;

    /**
     * Stays null when the host activity does not implement ILogListener, and is handed to
     * LogHandler as it is on logout.
     */
    private ILogListener mLoginListener=null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ILogListener){
            mLoginListener = (ILogListener) activity;
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {

        ((TextView)$(R.id.tv_emp_name)).setText(DallasPreference.getEmpName());
        ((TextView)$(R.id.tv_emp_no)).setText(DallasPreference.getEmpNo());

        lvMine = $(R.id.lv_mine_menu);
        lvMine.setOnItemClickListener(this);

        $(R.id.btn_log_out).setOnClickListener(this);
        $(R.id.iv_qr).setOnClickListener(this);
        $(R.id.iv_scan).setOnClickListener(this);

        // The menu is requested again each time the view is bound.
        loaddata();
    }

    private void loaddata(){
        RestClient.builder()
                .params("EmpNo",DallasPreference.getEmpNo())
                .params("DeviceType","Android")
                .params("AppVersion", AppUtil.getVersionName())
                .params("Func","AppFrame-GetMineMenu")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        // A null reply shows the generic server error. Otherwise the body is
                        // decrypted with the default key and then parsed into MineBean.
                        if (response != null){
                            MineBean mineBean = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response),MineBean.class);
                            // Only "1" counts as success; any other value shows the server's own
                            // message instead of a list.
                            if (mineBean.getIsOk().equals("1")){

                                // The tag keeps the same list the adapter shows, so onItemClick
                                // can map a row position to its MenuBean without a separate field.
                                lvMine.setTag(mineBean.getList());
                                lvMine.setAdapter(new MineAdapter(getContext(),mineBean.getList()));

                            }else{

                                ToastUtils.showShort(getContext(),mineBean.getMsg());

                            }
                        }else{
                            ToastUtils.showShort(getContext(),R.string.server_error);
                        }

                    }
                }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                // HTTP-level errors and transport failures both end in the same generic toast, and
                // no list is shown.
                ToastUtils.showShort(getContext(),R.string.server_error);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastUtils.showShort(getContext(),R.string.server_error);
            }
        }).build().post();

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Dispatches by view id; the three ids match the three views given this listener in
        // onBindView.
        if (i == R.id.btn_log_out) {
            LogHandler.onLogoutSuccss(mLoginListener,true);
        } else if (i == R.id.iv_qr) {
            // The new screen is started through getParentFragments() rather than through this
            // fragment.
            getParentFragments().start(new OwnBusinessCardFrg());
        } else if (i == R.id.iv_scan) {
            getParentFragments().start(new GeneralScanFrg());
        }
    }

    @Override
    public void onSupportVisible() {
        // The light status bar style is applied while this tab is visible and undone in
        // onSupportInvisible, in each case before the superclass call.
        hideStatusBarToLight();
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        StatusBarCompat.cancelLightStatusBar(getActivity());
        showStatusBar();
        super.onSupportInvisible();
    }

    /**
     * Reports a menu tap to the server without waiting for the outcome. All three callbacks are
     * empty, so success, error and failure are all ignored. The EmpId parameter is filled with the
     * employee number.
     */
    private void insertLog(MenuBean menuBean){
        RestClient.builder()
                .params("EmpId",DallasPreference.getEmpNo())
                .params("MenuId",menuBean.getMenuId())
                .params("MenuName",menuBean.getMenuName())
                .params("AppVersion",AppUtil.getVersionName())
                .params("AppType","Android")
                .params("Func","AppOptLog-InsertMenuOptLog")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                    }
                }).error(new IError() {
            @Override
            public void onError(int code, String msg) {

            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {

            }
        }).build().post();


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads back the list that loaddata stored on the ListView; position indexes it directly.
        List<MenuBean> list = (List<MenuBean>) parent.getTag();

        MenuBean menuBean = list.get(position);

        // The tap is logged before the navigation check, so items that open nothing are still
        // reported.
        insertLog(menuBean);
        // A screen opens only when LinkType is "1" and AndroidClass is non-empty. The class name
        // is then instantiated through Fragment.instantiate, cast to ISupportFragment and started
        // from the parent. For example, LinkType "2" only logs the tap.
        if (menuBean.getLinkType().equals("1")&&!menuBean.getAndroidClass().isEmpty()){

            getParentFragments().getSupportDelegate().start(
                    (ISupportFragment) Fragment.instantiate(getContext(),menuBean.getAndroidClass()));
        }
    }
}
