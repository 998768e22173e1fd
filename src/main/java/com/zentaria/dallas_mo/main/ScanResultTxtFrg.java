/*
 * Shows the scan outcome chosen by the FLAG string in the arguments bundle, which the caller must
 * set. OK shows the SCAN_RESULT text and the directions. ERROR and INVALID hide both and show a
 * fixed message. ERROR_NETWORK hides all three views and shows a toast. Any other flag leaves the
 * visibility the layout sets.
 */
package com.zentaria.dallas_mo.main;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;

public class ScanResultTxtFrg extends DallasFragment implements View.OnClickListener {

    private Button btn_back;
    private TextView title;
    private TextView tv_directions;
    private TextView scan_results;
    /**
     * Argument keys, FLAG and SCAN_RESULT, plus the FLAG values matched in initData; matching is
     * exact and case-sensitive.
     */
    public static final String FLAG = "FLAG";
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String OK = "OK";
    public static final String ERROR = "ERROR";
    public static final String ERROR_NETWORK = "ERROR_NETWORK";
    public static final String INVALID = "Invalid";

    private Context context;
    private TextView show_message;

    @Override
    public Object setLayout() {
        return R.layout.frg_scan_result;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        context = getContext();
        title = $(R.id.title);
        scan_results = $(R.id.scan_result);
        tv_directions = $(R.id.tv_directions);
        show_message = $(R.id.show_message);
        btn_back = $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        initData();
    }

    private void initData() {
        title.setText("Scanning Result");
        String flag = getArguments().getString(FLAG);
        // Constants come first in each equals call, so a missing FLAG gives null and matches no
        // branch instead of throwing.
        if (OK.equals(flag)) {
            scan_results.setVisibility(View.VISIBLE);
            tv_directions.setVisibility(View.VISIBLE);
            show_message.setVisibility(View.GONE);
            String scan_result = getArguments().getString(SCAN_RESULT);
            scan_results.setText(scan_result);
        } else if (ERROR.equals(flag)) {
            scan_results.setVisibility(View.GONE);
            tv_directions.setVisibility(View.GONE);
            show_message.setVisibility(View.VISIBLE);
            show_message.setText("Unrecognized QR code\uff01");
        } else if (INVALID.equals(flag)) {
            scan_results.setVisibility(View.GONE);
            tv_directions.setVisibility(View.GONE);
            show_message.setVisibility(View.VISIBLE);
            show_message.setText("This QR code has expired \uff01");
        } else if (ERROR_NETWORK.equals(flag)) {
            scan_results.setVisibility(View.GONE);
            tv_directions.setVisibility(View.GONE);
            show_message.setVisibility(View.GONE);
            // Only a toast is shown; the screen stays blank apart from the title and the back
            // button.
            ToastUtils.showShort(context, getResources().getString(R.string.network_error));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            pop();
        }
    }
}
