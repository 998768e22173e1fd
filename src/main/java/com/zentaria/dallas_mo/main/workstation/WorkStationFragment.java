/*
 * Shows the workstation menu screen. On bind it sets up a pull-to-refresh layout and loads the
 * menu once, and each later pull loads it again. A load posts the employee number and app version,
 * decrypts the response and parses it into a WorkStationBean. On success the flat third-level list
 * is regrouped under its parent entries, and the first-level list goes to a new
 * WorkStationAdapter. Every outcome first ends the refresh state, and each failure path shows a
 * short toast.
 */
package com.zentaria.dallas_mo.main.workstation;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.fragments.bottom.BottomItemFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;

import java.util.List;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.header.ClassicHeader;

public class WorkStationFragment extends BottomItemFragment {
    private SmoothRefreshLayout mRefreshLayout;
    private ClassicHeader mClassicHeader;

    @Override
    public Object setLayout() {
        return R.layout.fragment_workstation;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        mRefreshLayout = (SmoothRefreshLayout) $(R.id.smoothRefreshLayout_with_listView);
        mClassicHeader = (ClassicHeader) $(R.id.classicHeader_with_listView);
        // Replaces the header's status texts with the app's own strings for each pull stage.
        mClassicHeader.setPullDownRes(R.string.sr_pull_down_dallas);
        mClassicHeader.setPullDownToRefreshRes(R.string.sr_pull_down_to_refresh_dallas);
        mClassicHeader.setRefreshingRes(R.string.sr_refreshing_dallas);
        mClassicHeader.setReleaseToRefreshRes(R.string.sr_release_to_refresh_dallas);
        mClassicHeader.setRefreshSuccessfulRes(R.string.sr_refresh_complete_dallas);
        mClassicHeader.setTitleTextColor(Color.BLACK);
        mClassicHeader.setLastUpdateTextColor(Color.GRAY);
        // Load-more is disabled because the menu arrives whole in one response; only pull-down
        // refresh reloads it.
        mRefreshLayout.setEnableKeepRefreshView(true);
        mRefreshLayout.setDisableLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                loaddata();
            }
        });
        // With both ratios at 1, the header must be pulled its full height to trigger a refresh
        // and stays at that height while loading.
        mRefreshLayout.setRatioToKeep(1f);
        mRefreshLayout.setRatioToRefresh(1f);
        mRefreshLayout.setEnableNoSpringBackWhenNoMoreData(true);
        mRefreshLayout.setEnableSmoothRollbackWhenCompleted(true);
        mRefreshLayout.setDisableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableAutoRefresh(false);

        // Auto refresh is off, so the first load runs without the refresh header; refreshComplete
        // is still called when it returns.
        loaddata();
    }


    /**
     * Attaches each entry of list2 to the menu item whose id matches its parent id:
     * to second-level items when the first-level item has any, otherwise to the first-level item.
     */
    private void regroupList(WorkStationBean workStationBean) {
        List<WSFirstItemBean> list = workStationBean.getList();
        List<WSThirdItemBean> list2 = workStationBean.getList2();
        // An entry is added to every parent whose id matches, and an entry that matches no parent
        // is dropped.
        for (WSThirdItemBean wsThirdItemBean : list2) {
            for (WSFirstItemBean wsFirstItemBean : list) {
                // The branch is chosen per first-level entry. For example, a third-level entry
                // with parent id 7 is attached nowhere when first-level entry 7 has second-level
                // entries 8 and 9, while one with parent id 8 goes into entry 8's list.
                if (wsFirstItemBean.getList().size() > 0) {
                    for (WSSecondItemBean wsSecondItemBean : wsFirstItemBean.getList()) {
                        // getParentId() must be non-null, since equals is called on it.
                        if (wsThirdItemBean.getParentId().equals(wsSecondItemBean.getMenuId())) {
                            // Unlike the adapter, this code reads the second-level child list
                            // without a null check, so that list must already exist.
                            wsSecondItemBean.getList().add(wsThirdItemBean);
                        }
                    }
                }else {
                    if (wsThirdItemBean.getParentId().equals(wsFirstItemBean.getMenuId())) {
                        wsFirstItemBean.getWsThirdItemBeans().add(wsThirdItemBean);
                    }
                }
            }
        }
    }

    private void loaddata() {
        RestClient.builder()
                .params("EmpNo", DallasPreference.getEmpNo())
                .params("DeviceType", "ANDROID")
                .params("AppVersion", AppUtil.getVersionName())
                .params("Func", "AppFrame-GetWorkspaceMenuSpv3")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Called before anything else, so the header stops on every success path,
                        // including the toast-only ones.
                        mRefreshLayout.refreshComplete();
                        if (null != response) {
                            // The response body is encrypted; decoding it with the default key
                            // yields JSON that fastjson maps onto WorkStationBean.
                            WorkStationBean workStationBean = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), WorkStationBean.class);
                            // Only "1" counts as success; any other value shows the server's
                            // message instead of updating the list.
                            if (workStationBean.getIsOk().equals("1")) {
                                // Regrouping must come before the adapter is created, because the
                                // adapter reads only the nested lists. Each load parses a new
                                // bean, so entries are not added twice.
                                regroupList(workStationBean);
                                ListView listView = (ListView) $(R.id.lv_workstation);
                                // A new adapter replaces the previous one on each successful load.
                                listView.setAdapter(new WorkStationAdapter(getContext(), workStationBean.getList(), WorkStationFragment.this));
                            } else {
                                ToastUtils.showShort(getContext(), workStationBean.getMsg());
                            }
                        } else {
                            ToastUtils.showShort(getContext(), R.string.server_error);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Error and failure are handled alike: the header stops and a generic
                        // server-error toast is shown.
                        mRefreshLayout.refreshComplete();
                        ToastUtils.showShort(getContext(), R.string.server_error);

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        mRefreshLayout.refreshComplete();
                        ToastUtils.showShort(getContext(), R.string.server_error);
                    }
                })
                .build()
                .post();
    }
}
