/*
 * Builds the About screen: it fills in the version label, title and description text, shows
 * whether an update is pending, and wires five clickable views to one onClick dispatcher.
 * onViewCreated also turns the stored language preference into the language field. onClick later
 * appends that field to the privacy and agreement page addresses, and openWebPage pushes a
 * WebFragment for them. The field is computed once per view creation, so a preference change takes
 * effect only when the view is built again.
 */
package app.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import com.zentaria.dallas_mo.R;

import app.common.BooleanConstants;
import app.common2.AppUtils;
import app.config.HorizontalAnimFragment;
import app.config.WebFragment;
import app.date.DateUtils;
import app.prefs.AppPrefs;
import app.update.UpdateChecker;

/**
 * 关于界面
 */
public class AboutFragment extends HorizontalAnimFragment implements View.OnClickListener {
    /**
     * Views bound in onViewCreated; they are null until it runs.
     */
    public TextView tvScanDownload, tvPerson, tvUserC, tvIsNeedupdate, tvVersionDesc;
    public LinearLayout lyIsNeedupdate;
    public Button btnBack;
    /**
     * Language query value for the web pages; it stays empty until onViewCreated sets it, and
     * onClick reads it.
     */
    public String language = "";
    @Override
    public Object getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        ((TextView) $(R.id.tv_version_name)).setText("V" + AppUtils.getVersionName());
        ((TextView)$(R.id.title)).setText(getResources().getString(R.string.mine_about));

        tvScanDownload = $(R.id.tv_scan_download);
        lyIsNeedupdate = $(R.id.ly_is_needupdate);
        tvPerson = $(R.id.tv_person);
        tvUserC = $(R.id.tv_user_c);
        tvIsNeedupdate = $(R.id.tv_is_needupdate);
        btnBack = $(R.id.btn_back);
        tvVersionDesc = $(R.id.tv_version_desc);

        btnBack.setOnClickListener(this);
        tvScanDownload.setOnClickListener(this);
        lyIsNeedupdate.setOnClickListener(this);
        tvPerson.setOnClickListener(this);
        tvUserC.setOnClickListener(this);

        String contentStr = getResources().getString(R.string.about_desc_s);
        // String.replace swaps every occurrence of 2020 for a range ending in the current year, so
        // with year Y the text shows 2020-Y; a resource without 2020 is shown unchanged.
        tvVersionDesc.setText(contentStr.replace("2020","2020-"+ DateUtils.getCurrentYear()));
        // A pending update shows the literal new in the red point colour; otherwise the up-to-date
        // string appears in the hint colour.
        if (AppPrefs.isAppNeedUpdate()){
            tvIsNeedupdate.setText("new");
            tvIsNeedupdate.setTextColor(getResources().getColor(R.color.red_point));
        }else {
            tvIsNeedupdate.setText(getResources().getString(R.string.mine_is_new));
            tvIsNeedupdate.setTextColor(getResources().getColor(R.color.packing_apply_hint_text));
        }

        // The scan-download entry is shown or removed entirely (GONE takes no layout space)
        // according to this constant.
        if (BooleanConstants.TRUE_BOXED){
            tvScanDownload.setVisibility(View.VISIBLE);
        }else {
            tvScanDownload.setVisibility(View.GONE);
        }
        // Turns the stored preference into the Language query value for the privacy and agreement
        // pages. Any unrecognised value falls back to Simplified. The FollowSystem branch compares
        // the device locale.
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            // Language and country are joined without a separator, so a zh language with TW
            // country gives zhTW; this branch can only yield Simplified, Traditional or English.
            language = Locale.getDefault().getLanguage() + Locale.getDefault().getCountry();
            if (TextUtils.equals(language, "zhCN")) {
                language = "Simplified";
            }else if (TextUtils.equals(language, "zhTW")) {
                language = "Traditional";
            }else if (TextUtils.equals(language, "enUS")) {
                language = "English";
            }else {
                language = "Simplified";
            }

        }else {
            // An explicit choice maps five stored names to page values, e.g. Brazil to Portuguese;
            // only this branch can produce Portuguese or Tamil.
            if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
                language = "Simplified";
            }else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
                language = "Traditional";
            }else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
                language = "English";
            }else if (TextUtils.equals(AppPrefs.getLanguageType(), "Brazil")) {
                language = "Portuguese";
            }else if (TextUtils.equals(AppPrefs.getLanguageType(), "India")) {
                language = "Tamil";
            }else {
                language = "Simplified";
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back){
            getSupportDelegate().pop();
        }else if (id == R.id.tv_scan_download){
            ScanDownloadFragment aboutFragment = new ScanDownloadFragment();
            start(aboutFragment);
        }else if (id == R.id.ly_is_needupdate){
            // Update checks run only on tap, and each tap builds a new UpdateChecker.
            UpdateChecker checker = new UpdateChecker(getContext(), true);
            checker.checkVersion("MY");
        }else if (id == R.id.tv_person) {
            // The address carries the language computed in onViewCreated as its Language query
            // parameter.
            String info = "https://www.company.example/h5page/assets/statichtml/xxt/xxtPersonalPrivacy.html?Language=" + language;
            openWebPage(info);
        }else if (id == R.id.tv_user_c) {
            String info = "https://www.company.example/h5page/assets/statichtml/xxt/xxtUserAgreemens.html?Language=" + language;
            openWebPage(info);
        }
    }

    /**
     * Pushes a WebFragment whose arguments carry the address under WEB_URL and a fixed Chinese
     * title under TITLE, so both web links share that title.
     */
    public final void openWebPage(String target) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("WEB_URL", target);
        args.putString("TITLE", "帮助与反馈");
        fragment.setArguments(args);
        start(fragment);
    }
}
