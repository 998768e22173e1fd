/*
 * Shows a screen with the personal-information permission title, a back button that pops it, and a
 * permission label that opens MsgPermissionSettingFragment on top of it.
 */
package com.zentaria.dallas_mo.message;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_mo.R;

public class MsgPersonalInfoPermissionFragment extends DallasFragment implements View.OnClickListener {

    private Context context;
    private Button backButton;
    private TextView titleView;
    private TextView permissionText;

    @Override
    public Object getLayoutId() {
        return R.layout.msg_person_all_info_permission_fragment;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {

        context = getContext();
        titleView = findView(R.id.title);
        titleView.setText(getResources().getString(R.string.permission_03));
        backButton = findView(R.id.btn_back);
        permissionText = findView(R.id.tv_permission);

        permissionText.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_permission) {
            // Pushes the per-permission status screen; this fragment stays on the stack beneath
            // it.
            start(new MsgPermissionSettingFragment());
        }

    }

}
