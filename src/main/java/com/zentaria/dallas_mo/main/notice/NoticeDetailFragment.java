/*
 * Shows the notice detail screen: it posts the KEY and VALUE arguments to the server, then
 * decrypts the reply and parses it into NoticeDetailBean. On an IsOk of "1" it refills one list
 * shared with NoticeDetailAdapter. The adapter is created on the first successful load and only
 * notified afterwards. The fragment registers itself as the adapter's RecFinTaskSuccess listener,
 * so a successful receive or finish calls loadData again. The back image pops the fragment.
 */
package com.zentaria.dallas_mo.main.notice;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeDetailFragment extends DallasFragment implements View.OnClickListener ,NoticeDetailAdapter.RecFinTaskSuccess {

    /**
     * The same list object is handed to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private List<NoticeDetailItemBean> list = new ArrayList<>();
    private NoticeDetailAdapter noticeDetailAdapter;
    private ListView lvNoticeDetail;

    @Override
    public Object setLayout() {
        return R.layout.fragment_notice_detail;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        lvNoticeDetail = (ListView) $(R.id.lv_notice_detail);
        $(R.id.img_back).setOnClickListener(this);
        loadData();
    }

    /**
     * Needs arguments holding "KEY" and "VALUE"; getArguments() is dereferenced directly.
     */
    private void loadData() {
        RestClient.builder()
                .params("Key", getArguments().getString("KEY"))
                .params("Value", getArguments().getString("VALUE"))
                .params("Func", "AppMessageManage-GetStationDetails")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (response != null) {
                            NoticeDetailBean result = JSONObject.parseObject(
                                    AES256Cipher.AES_Decode_Post_Default_Key(response),
                                    NoticeDetailBean.class);
                            if (result.getIsOk().equals("1")) {
                                // clear then addAll keeps the adapter's reference to this list
                                // valid across reloads.
                                list.clear();
                                list.addAll(result.getList());
                                // The adapter and its listener are set up only once; later loads
                                // just notify it of the new contents.
                                if (noticeDetailAdapter == null) {
                                    noticeDetailAdapter = new NoticeDetailAdapter(getContext(), list);
                                    lvNoticeDetail.setAdapter(noticeDetailAdapter);
                                    noticeDetailAdapter.setRecFinTaskSuccess(NoticeDetailFragment.this);
                                } else {
                                    noticeDetailAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtils.showShort(getContext(), result.getMsg());
                            }
                        } else {
                            ToastUtils.showShort(getContext(), R.string.server_error);
                        }
                    }
                }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(getContext(), R.string.server_error);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastUtils.showShort(getContext(), R.string.server_error);
            }
        }).build().post();
    }


    @Override
    public void onClick(View v) {
        // The only view given this listener is the back image, so any click here leaves the
        // screen.
        getSupportDelegate().pop();
    }

    @Override
    public void onSuccess() {
        loadData();
    }
}
