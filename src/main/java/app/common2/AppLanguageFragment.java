package app.common2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.util.LanguageModel;
import com.zentaria.dallas_mo.R;

import app.prefs.AppPrefs;

/**
 * The UI language setting (Me > Settings > Language): "follow system" or one of the languages of
 * {@link LanguageModel}. A choice is stored as the language type, announced with the
 * "changeLanguage" broadcast (MainApplication applies it), and the screen's activity is started
 * again so every screen shows the new strings.
 */
public class AppLanguageFragment extends DallasFragment implements View.OnClickListener {

    private static final String FOLLOW_SYSTEM = "FollowSystem";
    /** The language types offered, each with its own name as label ("follow system" is translated). */
    private static final String[][] LANGUAGES = {
            {LanguageModel.SimplifiedChinese.getModel(), "简体中文"},
            {LanguageModel.TraditionalChinese.getModel(), "繁體中文"},
            {LanguageModel.English.getModel(), "English"},
            {LanguageModel.Brazil.getModel(), "Português"},
            {LanguageModel.India.getModel(), "தமிழ்"},
            {LanguageModel.Vietnam.getModel(), "Tiếng Việt"},
    };

    @Override
    public Object setLayout() {
        return R.layout.msg_language_setting_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        $(R.id.btn_back).setOnClickListener(this);
        LinearLayout list = $(R.id.ll_languages);
        addRow(list, FOLLOW_SYSTEM, getString(R.string.language_follow_system));
        for (String[] language : LANGUAGES) {
            addRow(list, language[0], language[1]);
        }
    }

    private void addRow(LinearLayout list, String type, String label) {
        TextView row = new TextView(getContext());
        row.setTag(type);
        row.setText(type.equals(AppPrefs.getLanguageType()) ? label + "  ✓" : label);
        row.setTextSize(16);
        row.setTextColor(0xFF222222);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(this);
        list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            pop();
            return;
        }
        String type = (String) v.getTag();
        if (type.equals(AppPrefs.getLanguageType())) {
            return;
        }
        AppPrefs.setLanguageType(type);
        Activity activity = getActivity();
        activity.sendBroadcast(new Intent("changeLanguage").setPackage(activity.getPackageName()));
        activity.startActivity(new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }
}
