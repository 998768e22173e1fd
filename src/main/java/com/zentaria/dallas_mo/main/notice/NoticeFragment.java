/*
 * Shows the user's pushed notices as a list that loads page by page, with pull-down to reload from
 * the start and pull-up to fetch the next window of rows. Each request posts the employee number
 * and a StartPage/EndPage window to the server, decodes the AES-encrypted reply into a NoticeBean
 * and merges its rows into one shared list. The paging cursor startPage is moved by the refresh
 * listener before each request and moved back by the error and failure callbacks. The unread count
 * from each successful reply is passed up to the parent bottom-bar fragment.
 */
package com.zentaria.dallas_mo.main.notice;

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
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.main.MoBottomFragment;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.footer.ClassicFooter;
import me.dkzwm.widget.srl.extra.header.ClassicHeader;

public class NoticeFragment extends BottomItemFragment {

    private ListView lvNotice;
    private List<NoticeItemBean> noticeItemBeans=new ArrayList<>();
    private NoticeListAdapter noticeListAdapter=null;
    /**
     * startPage is the first row of the requested window and pageCount is the window width, so the
     * first request asks for rows 1 to 21 and one load-more asks for 21 to 41.
     */
    private int startPage=1;
    private int pageCount=20;

    private SmoothRefreshLayout mRefreshLayout;
    private ClassicHeader mClassicHeader;
    private ClassicFooter mClassicFooter;

    @Override
    public Object setLayout() {
        return R.layout.fragment_notice;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        lvNotice=$(R.id.lv_notice);

        // Header and footer text and colors are set here, before any pull gesture can show them.
        mRefreshLayout = $(R.id.smoothRefreshLayout_with_listView);
        mClassicHeader = $(R.id.classicHeader_with_listView);
        mClassicFooter = $(R.id.classicFooter_with_listView);
        mClassicHeader.setPullDownRes(R.string.sr_pull_down_dallas);
        mClassicHeader.setPullDownToRefreshRes(R.string.sr_pull_down_to_refresh_dallas);
        mClassicHeader.setRefreshingRes(R.string.sr_refreshing_dallas);
        mClassicHeader.setReleaseToRefreshRes(R.string.sr_release_to_refresh_dallas);
        mClassicHeader.setRefreshSuccessfulRes(R.string.sr_refresh_complete_dallas);
        mClassicFooter.setPullUpRes(R.string.sr_pull_up_dallas);
        mClassicFooter.setPullUpToLoadRes(R.string.sr_pull_up_to_load_dallas);
        mClassicFooter.setLoadingRes(R.string.sr_loading_dallas);
        mClassicFooter.setLoadFailRes(R.string.sr_load_failed_dallas);
        mClassicFooter.setLoadSuccessfulRes(R.string.sr_load_complete_dallas);
        mClassicHeader.setTitleTextColor(Color.BLACK);
        mClassicHeader.setLastUpdateTextColor(Color.GRAY);

        mRefreshLayout.setEnableKeepRefreshView(true);
        mRefreshLayout.setDisableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A refresh resets the cursor so the success path below clears the list instead of
                // appending to it.
                startPage=1;
                loaddata();
            }

            @Override
            public void onLoadingMore() {
                // Advanced before the request and rolled back if it fails, so the next load-more
                // asks for the same page again.
                startPage+=pageCount;
                loaddata();
            }
        });
        // Ratios of 1.0 mean the header or footer must be pulled its full height to trigger, and
        // it stays at that height while loading.
        mRefreshLayout.setRatioToKeep(1.0F);
        mRefreshLayout.setRatioToRefresh(1.0F);
        mRefreshLayout.setMaxMoveRatioOfFooter(1.0f);
        mRefreshLayout.setEnableNoSpringBackWhenNoMoreData(true);
        mRefreshLayout.setEnableSmoothRollbackWhenCompleted(true);
        // Load-more stays off while the rows do not fill the screen, so a short first page cannot
        // start a second request by itself.
        mRefreshLayout.setDisableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableAutoRefresh(false);

        // Auto-refresh is off, so this call is the only load made when the view is first bound.
        loaddata();
    }

    private void loaddata(){
        RestClient.builder()
                .params("EmpNo", DallasPreference.getEmpNo())
                .params("StartPage",startPage)
                .params("EndPage",startPage+pageCount)
                .params("Func", "AppMessageManage-GetPushListSpv2")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Each of the three callbacks stops the header or footer animation first,
                        // so the spinner ends whichever way the request ends.
                        mRefreshLayout.refreshComplete();
                        if (response!=null){
                            NoticeBean noticeBean=JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response),NoticeBean.class);
                            if(noticeBean.getIsOK().equals("1")){
                                ((MoBottomFragment) getParentFragment()).setNoticeCount(2,noticeBean.getUnReadNum());

                                // Page 1 replaces the rows; any later page is appended after the
                                // rows already shown.
                                if(startPage==1){
                                    noticeItemBeans.clear();
                                }
                                noticeItemBeans.addAll(noticeBean.getList());
                                // The adapter is built once around this same list object, so later
                                // pages only need a change notification, not a new adapter.
                                if(noticeListAdapter==null){
                                    noticeListAdapter=new NoticeListAdapter(getContext(),noticeItemBeans,NoticeFragment.this);
                                    lvNotice.setAdapter(noticeListAdapter);
                                }else {
                                    noticeListAdapter.notifyDataSetChanged();
                                }
                            }else {
                                ToastUtils.showShort(getContext(),noticeBean.getMsg());
                            }
                        }else {
                            ToastUtils.showShort(getContext(),R.string.server_error);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mRefreshLayout.refreshComplete();
                        // The guard keeps a failed first-page refresh at 1; after a failed
                        // load-more, for example from 21, the cursor goes back to 1.
                        if(startPage>1) startPage-=pageCount;
                        ToastUtils.showShort(getContext(),R.string.server_error);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        mRefreshLayout.refreshComplete();
                        if(startPage>1) startPage-=pageCount;
                        ToastUtils.showShort(getContext(),R.string.server_error);
                    }
                })
                .build()
                .post();
    }

}
