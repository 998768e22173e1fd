/*
 * Shows a permission information screen under a fixed title from the permission_03 string. The
 * back button calls pop(), and tapping the permission text starts a PermissionSettingFragment.
 */
package app.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentaria.dallas_mo.R;

import app.config.HorizontalAnimFragment;

public class PermissionInfoFragment extends HorizontalAnimFragment implements View.OnClickListener{
    private Button backButton;
    private TextView permissionView;
    private TextView titleView;

    @Override
    public void onClick(View view) {
        // Clicks are routed by view id, since onViewCreated registers this fragment as the
        // listener of both views.
        int id = view.getId();
        if(id == R.id.btn_back){
            pop();
        }else if(id == R.id.tv_permission){
            start(new PermissionSettingFragment());
        }
    }

    @Override
    public Object setLayout() {
        // This layout must contain title, btn_back and tv_permission, because onViewCreated looks
        // all three up.
        return R.layout.msg_person_all_info_permission_fragment;
    }

    @Override
    public void onViewCreated(@Nullable Bundle arguments, View v) {
        getContext();
        titleView = findView(R.id.title);
        titleView.setText(getResources().getString(R.string.permission_03));
        backButton = (Button)findView(R.id.btn_back);
        permissionView = findView(R.id.tv_permission);
        permissionView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
}
