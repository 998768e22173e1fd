/*
 * Shows a secondary screen with the version label, its own title and the same description text as
 * the About screen, with only a back button to pop it off the stack.
 */
package app.about;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

import app.common2.AppUtils;
import app.config.HorizontalAnimFragment;
import app.date.DateUtils;

public class ScanDownloadFragment extends HorizontalAnimFragment implements View.OnClickListener {
    public TextView tvVersionDesc;
    public Button btnBack;
    @Override
    public Object getLayoutId() {
        return R.layout.fragment_scan_download;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        ((TextView) $(R.id.tv_version_name)).setText("V" + AppUtils.getVersionName());
        ((TextView)$(R.id.title)).setText(getResources().getString(R.string.mine_scan_download));
        tvVersionDesc = $(R.id.tv_version_desc);
        btnBack = $(R.id.btn_back);
        btnBack.setOnClickListener(this);
        String contentStr = getResources().getString(R.string.about_desc_s);
        // Every 2020 in the description becomes 2020- followed by the current year, matching the
        // About screen.
        tvVersionDesc.setText(contentStr.replace("2020","2020-"+ DateUtils.getCurrentYear()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button is registered, so no other view reaches this method.
        if (id == R.id.btn_back){
            getSupportDelegate().pop();
        }
    }
}
