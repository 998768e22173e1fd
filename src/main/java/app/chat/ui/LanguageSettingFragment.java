/*
 * Lets the user pick the translation language from eight labelled rows, each paired with a
 * checkmark image. bindViews looks up the views, sends every row and the back button to onClick,
 * and draws the first checkmark. onClick stores the chosen code through AppPrefs and then redraws.
 * updateCheckmarks reads the saved preference back rather than tracking the tapped view, so the
 * marks always follow what AppPrefs returns.
 */
package app.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

import app.config.HorizontalAnimFragment;
import app.prefs.AppPrefs;

/**
 * The fields are filled by bindViews and stay null until it runs, so updateCheckmarks must not be
 * called before then.
 */
public class LanguageSettingFragment extends HorizontalAnimFragment implements View.OnClickListener {
    public Button     backButton;
    public TextView   cnLabel;
    public TextView   tcLabel;
    public TextView   enLabel;
    public TextView   tamilLabel;
    public TextView   portugueseLabel;
    public TextView   vietnameseLabel;
    public TextView   kannadaLabel;
    public TextView   hindiLabel;
    public ImageView  cnCheck;
    public ImageView  tcCheck;
    public ImageView  enCheck;
    public ImageView  tamilCheck;
    public ImageView  portugueseCheck;
    public ImageView  vietnameseCheck;
    public ImageView  kannadaCheck;
    public ImageView  hindiCheck;

    /**
     * Must run after the layout from setLayout is inflated, because findView resolves ids inside
     * it. The final updateCheckmarks call makes the screen open with the saved language already
     * marked.
     */
    public final void bindViews() {
        backButton = (Button) findView(R.id.btn_back);
        cnLabel = (TextView) findView(R.id.tv_cn);
        tcLabel = (TextView) findView(R.id.tv_tc);
        enLabel = (TextView) findView(R.id.tv_en);
        tamilLabel = (TextView) findView(R.id.tv_tamil);
        portugueseLabel = (TextView) findView(R.id.tv_pr);
        vietnameseLabel = (TextView) findView(R.id.tv_vi);
        kannadaLabel = (TextView) findView(R.id.tv_kan);
        hindiLabel = (TextView) findView(R.id.tv_hin);
        cnCheck = (ImageView) findView(R.id.img_cn);
        tcCheck = (ImageView) findView(R.id.img_tc);
        enCheck = (ImageView) findView(R.id.img_en);
        tamilCheck = (ImageView) findView(R.id.img_tamil);
        portugueseCheck = (ImageView) findView(R.id.img_pr);
        vietnameseCheck = (ImageView) findView(R.id.img_vi);
        kannadaCheck = (ImageView) findView(R.id.img_kan);
        hindiCheck = (ImageView) findView(R.id.img_hin);
        backButton.setOnClickListener(this);
        cnLabel.setOnClickListener(this);
        tcLabel.setOnClickListener(this);
        enLabel.setOnClickListener(this);
        tamilLabel.setOnClickListener(this);
        portugueseLabel.setOnClickListener(this);
        vietnameseLabel.setOnClickListener(this);
        kannadaLabel.setOnClickListener(this);
        hindiLabel.setOnClickListener(this);
        updateCheckmarks();
    }

    /**
     * Hides all eight marks first so that at most one is visible, then shows the one whose code
     * matches the saved value. An unrecognised code leaves every mark hidden. A switch on a String
     * throws NullPointerException on null, so getTranslateLanguage must return a non-null value.
     */
    public final void updateCheckmarks() {
        cnCheck.setVisibility(View.GONE);
        tcCheck.setVisibility(View.GONE);
        enCheck.setVisibility(View.GONE);
        tamilCheck.setVisibility(View.GONE);
        portugueseCheck.setVisibility(View.GONE);
        vietnameseCheck.setVisibility(View.GONE);
        kannadaCheck.setVisibility(View.GONE);
        hindiCheck.setVisibility(View.GONE);
        // The codes here must match those written in onClick: tapping tv_cn stores "cmn", and this
        // case maps it back to cnCheck.
        switch (AppPrefs.getTranslateLanguage()) {
            case "tc":
                tcCheck.setVisibility(View.VISIBLE);
                break;
            case "cmn":
                cnCheck.setVisibility(View.VISIBLE);
                break;
            case "eng":
                enCheck.setVisibility(View.VISIBLE);
                break;
            case "hin":
                hindiCheck.setVisibility(View.VISIBLE);
                break;
            case "kan":
                kannadaCheck.setVisibility(View.VISIBLE);
                break;
            case "por":
                portugueseCheck.setVisibility(View.VISIBLE);
                break;
            case "tam":
                tamilCheck.setVisibility(View.VISIBLE);
                break;
            case "vie":
                vietnameseCheck.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen without changing the saved language.
        if (view.getId() == R.id.btn_back) {
            pop();

        } else if (view.getId() == R.id.tv_cn) {
            AppPrefs.setTranslateLanguage("cmn");
        } else if (view.getId() == R.id.tv_tc) {
            AppPrefs.setTranslateLanguage("tc");
        } else if (view.getId() == R.id.tv_en) {
            AppPrefs.setTranslateLanguage("eng");
        } else if (view.getId() == R.id.tv_tamil) {
            AppPrefs.setTranslateLanguage("tam");
        } else if (view.getId() == R.id.tv_pr) {
            AppPrefs.setTranslateLanguage("por");
        } else if (view.getId() == R.id.tv_vi) {
            AppPrefs.setTranslateLanguage("vie");
        } else if (view.getId() == R.id.tv_kan) {
            AppPrefs.setTranslateLanguage("kan");
        } else if (view.getId() == R.id.tv_hin) {
            AppPrefs.setTranslateLanguage("hin");
        }
        // Runs after every click, back included, so the mark follows the newly stored code. For
        // example, a tap on tv_hin saves "hin" and reveals only hindiCheck.
        updateCheckmarks();


    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        // All view setup lives in bindViews, so each bind also refreshes the marks.
        bindViews();
    }

    @Override
    public Object setLayout() {
        getContext();
        getActivity();
        return R.layout.msg_translate_setting_frg;
    }

}
