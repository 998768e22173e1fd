package com.zentaria.dallas_mo.main.mine;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_mo.R;

/**
 * Screen showing the app version; its back button pops this fragment. The same screen of the newer
 * layer (app.about.AboutFragment: update check, agreements, scan-to-download) is joined under it:
 * the other rows go to that one's click handler.
 */
public class AboutFragment extends app.about.AboutFragment implements View.OnClickListener {
    @Override
    public Object setLayout() {
        return R.layout.fragment_about;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        super.onBindView(savedInstanceState, root);
        $(R.id.btn_back).setOnClickListener(this);
        ((TextView)$(R.id.tv_version_name)).setText("V"+ AppUtil.getVersionName());
        ((TextView)$(R.id.title)).setText(getResources().getString(R.string.mine_about));
    }

    @Override
    public void onClick(View v) {
        // Every click lands here, so any new clickable view must check the id first or it will
        // also pop the fragment.
        if (v.getId() != R.id.btn_back) {
            super.onClick(v);
            return;
        }
        getSupportDelegate().pop();
    }
}
