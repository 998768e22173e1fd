/*
 * Shows the pending QR records kept in DallasPreference as one ";"-separated string and uploads
 * them on request. initRV splits the stored string into rows for CodeAdapter. The upload button
 * passes the current stored string to doResult. doResult posts it to the server, then either
 * clears it and closes the screen on success, or writes it back on an error.
 */
package com.zentaria.dallas_mo.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

public class NoUpLoadFrg extends DallasFragment implements View.OnClickListener {
    private Context context;
    private Activity aty;
    private Button btn_back;
    private RecyclerView rv_code;
    private TextView tv_upload;
    private NoUpLoadFrg frg;

    @Override
    public Object setLayout() {
        return R.layout.no_up_load_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        context = getContext();
        frg = this;
        aty = getActivity();
        initView();
        initRV();
    }

    private void initView() {
        btn_back = $(R.id.btn_back);
        rv_code = $(R.id.rv_code);
        tv_upload = $(R.id.tv_upload);
        btn_back.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
    }

    /**
     * The adapter is attached only when stored data exists, so an empty store leaves the list
     * without an adapter.
     */
    private void initRV() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        rv_code.setLayoutManager(linearLayoutManager);
        CodeAdapter codeAdapter = new CodeAdapter(context);
        String needSendQracode = DallasPreference.getNeedSendQrcode(context);
        if (!TextUtils.isEmpty(needSendQracode)) {
            // "t1,E1,N1;t2,E2,N2" becomes two rows; Arrays.asList gives a fixed-size list backed
            // by the split array.
            codeAdapter.setData(Arrays.asList(needSendQracode.split(";")));
            rv_code.setAdapter(codeAdapter);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_upload) {
            doResult(DallasPreference.getNeedSendQrcode(context));
        }
    }

    /**
     * Keeps the first two comma fields of each entry and ends every pair with ";", so
     * "a,b,c;d,e,f" becomes "a,b;d,e;". An entry with no comma makes the [1] index throw.
     */
    private String getNeedSendValue(String[] needSendQracodes) {
        StringBuilder needSendValues = new StringBuilder();
        for (String needSendQracode : needSendQracodes) {
            needSendValues.append(needSendQracode.split(",")[0])
                    .append(",").append(needSendQracode.split(",")[1]).append(";");
        }
        return needSendValues.toString();
    }

    /**
     * Sends the employee number, the condensed value and Func "AppQrCode-QrCodeScanning".
     */
    public void doResult(String needSendQracode) {
        // nothing pending to upload
        if (TextUtils.isEmpty(needSendQracode)) {
            return;
        }
        String needSendValue = getNeedSendValue(needSendQracode.split(";"));
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("EmpNo", DallasPreference.getEmpNo());
        params.put("Value", needSendValue);
        params.put("Func", "AppQrCode-QrCodeScanning");
        RestClient.builder()
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // On success the screen closes and the stored queue is emptied.
                        pop();
                        DallasPreference.setNeedSendQrcode(context, "");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // On a server error, the same string that was sent is stored again.
                        DallasPreference.setNeedSendQrcode(context, needSendQracode);
                    }
                })
                .failure(new IFailure() {
                    // On a failure, the stored queue is left as it was, so a later upload resends
                    // it.
                    @Override
                    public void onFailure() {
                    }
                })
                .build()
                .post();
    }

    /**
     * Each list item is one stored entry.
     */
    private class CodeAdapter extends RecyclerView.Adapter<CodeAdapter.ViewHolder> {

        private final Context context;
        private List<String> list;

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_emp_no;
            private TextView tv_name;
            private TextView tv_time;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_emp_no = itemView.findViewById(R.id.tv_emp_no);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_time = itemView.findViewById(R.id.tv_time);
            }
        }

        public CodeAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
        }

        /**
         * Replaces the list reference instead of copying, then redraws every row.
         */
        public void setData(List<String> codes) {

            this.list = codes;

            notifyDataSetChanged();

        }

        @Override
        public CodeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(context).inflate(R.layout.qrcode_item_view, parent, false);

            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CodeAdapter.ViewHolder holder, final int position) {
            // Fields are read as time, employee number and name in that order; an entry with fewer
            // than three comma fields throws here.
            String[] values = list.get(position).split(",");
            holder.tv_time.setText(values[0]);
            holder.tv_emp_no.setText(values[1]);
            holder.tv_name.setText(values[2]);
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows.
            return list == null ? 0 : list.size();
        }
    }
}
