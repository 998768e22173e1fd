/*
 * Shows the settings screen, whose rows open the permission and language screens, and whose
 * log-out button hands off to LogHandler along with the host activity's listener.
 */
package com.zentaria.dallas_mo.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.login.ILogListener;
import com.zentaria.dallas_mo.login.LogHandler;

/**
 * 设置 (Me tab): personal information and permissions, and log out.
 */
public class MsgSettingFragment extends DallasFragment implements View.OnClickListener {

    /**
     * Stays null when the host activity doesn't implement ILogListener; the logout call receives
     * it either way.
     */
    private ILogListener mLoginListener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // MainActivity implements ILogListener and disconnects the chat on logout
        if (activity instanceof ILogListener) {
            mLoginListener = (ILogListener) activity;
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.msg_setting_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        ((TextView) $(R.id.title)).setText(getResources().getString(R.string.mine_settings));
        // All four controls share this fragment as their click listener and are told apart by view
        // id in onClick.
        $(R.id.btn_back).setOnClickListener(this);
        $(R.id.ll_permission).setOnClickListener(this);
        $(R.id.ll_language).setOnClickListener(this);
        $(R.id.btn_log_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.ll_permission) {
            start(new MsgPersonalInfoPermissionFragment());
        } else if (id == R.id.ll_language) {
            start(new app.common2.AppLanguageFragment());
        } else if (id == R.id.btn_log_out) {
            // Logout is handed over entirely; this screen neither pops nor clears anything itself.
            LogHandler.onLogoutSuccss(mLoginListener, true);
        }
    }
}
