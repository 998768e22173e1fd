/*
 * Shows the about screen: a back button, the app's version name prefixed with "V" and the about
 * title. Pressing back pops this fragment off the support stack.
 */
package com.zentaria.dallas_mo.main.mine;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_mo.R;

public class AboutFragment extends DallasFragment implements View.OnClickListener {
    @Override
    public Object setLayout() {
        return R.layout.fragment_about;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        $(R.id.btn_back).setOnClickListener(this);
        ((TextView)$(R.id.tv_version_name)).setText("V"+ AppUtil.getVersionName());
        ((TextView)$(R.id.title)).setText(getResources().getString(R.string.mine_about));
    }

    @Override
    public void onClick(View v) {
        getSupportDelegate().pop();
    }
}
