/*
 * Shows a registration screen that checks the account, name, password and confirmation fields,
 * then posts a register request with the account and name as entered and the upper-case MD5 of the
 * password. Whatever the outcome, the decrypted reply's Msg is toasted. When IsOK is "1", the
 * screen opens FakeLoginActivity and finishes itself. As on the login screen, initViews creates
 * the progress dialog that register shows and that each response handler dismisses, so it must run
 * before any click.
 */
package com.zentaria.ichat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.util.ActivityUtil;
import app.common2.AppContextUtils;
import app.common2.AppUtils;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FakeOpenAccountActivity extends AppCompatActivity implements View.OnClickListener {

    public LinearLayout parentLayout;
    public ImageView languageImage;
    public EditText accountEdit;
    public EditText nameEdit;
    public EditText passwordEdit;
    public EditText confirmPasswordEdit;
    public TextView registerText;
    public ProgressDialog progressDialog;

    /**
     * Static accessor the anonymous callbacks use to reach the dialog; it is null until initViews
     * has run.
     */
    public static ProgressDialog getProgressDialog(FakeOpenAccountActivity fakeOpenAccountActivity) {
        return fakeOpenAccountActivity.progressDialog;
    }


    /**
     * Shows the dialog and posts the request; the result arrives later in one of the three
     * handlers below, each of which dismisses the dialog.
     */
    public final void register(final String account, String name, final String password) {
        this.progressDialog.show();
        WeakHashMap<String, Object> weakHashMap = new WeakHashMap<>();
        weakHashMap.put("Func", "框架-Account-AppleRegister");
        // The account is sent exactly as trimmed in onClick, with no change of case.
        weakHashMap.put("EmpNo", account);
        weakHashMap.put("EmpName", name);
        try {
            // If hashing throws, the error is logged and the request still goes out with no "Pwd"
            // entry.
            weakHashMap.put("Pwd", AppContextUtils.md5(password).toUpperCase());
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
        }

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(weakHashMap);
        builder.setTag("APP_ID_PLACEHOLDER");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String jsonElements) {
                FakeOpenAccountActivity.getProgressDialog(FakeOpenAccountActivity.this).dismiss();
                try {
                    // getString throws JSONException when "Msg" or "IsOK" is missing, which lands
                    // in the catch and shows "error".
                    JSONObject jsonObject = new JSONObject(AesCipher.decryptResponse(jsonElements));
                    // The message is toasted before IsOK is checked, so the server's text appears
                    // on both success and failure.
                    Toast.makeText(FakeOpenAccountActivity.this, jsonObject.getString("Msg"), Toast.LENGTH_SHORT).show();
                    if ("1".equals(jsonObject.getString("IsOK"))) {
                        // On success the login screen opens and this one finishes, so going back
                        // does not return to the filled-in form.
                        startActivity(new Intent(FakeOpenAccountActivity.this, FakeLoginActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    DebugLog.logErrorDefault(e.getMessage());
                    ToastUtils.showShort(FakeOpenAccountActivity.this, "error");
                }
            }
        });
        // Transport failures dismiss the dialog and toast the supplied message.
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int statusCode, String errorMessage) {
                FakeOpenAccountActivity.getProgressDialog(FakeOpenAccountActivity.this).dismiss();
                ToastUtils.showShort(FakeOpenAccountActivity.this, errorMessage);
            }
        });
        // The complete handler dismisses the dialog and toasts "error".
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                FakeOpenAccountActivity.getProgressDialog(FakeOpenAccountActivity.this).dismiss();
                ToastUtils.showShort(FakeOpenAccountActivity.this, "error");
            }
        });
        builder.build().post();
    }

    /**
     * Must run after setContentView, since all views are looked up in that layout; unlike the
     * login screen there is no password visibility toggle.
     */
    public final void initViews() {
        this.progressDialog = new ProgressDialog(this);
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        languageImage = (ImageView) findViewById(R.id.iv_language);
        accountEdit = (EditText) findViewById(R.id.et_register_account);
        nameEdit = (EditText) findViewById(R.id.et_register_name);
        passwordEdit = (EditText) findViewById(R.id.et_register_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_register_confirm);
        registerText = (TextView) findViewById(R.id.tv_register);
        registerText.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        // Under "FollowSystem" the locale language and country are joined, e.g. "en" + "US" gives
        // "enUS" and the English icon; any unmatched locale gets the simplified icon. A stored
        // value matching no branch leaves the layout's image unchanged.
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            String languageCountry = getResources().getConfiguration().locale.getLanguage() + getResources().getConfiguration().locale.getCountry();
            if (TextUtils.equals(languageCountry, "zhCN")) {
                languageImage.setImageDrawable(getResources().getDrawable(R.drawable.language_zhcn_icon));
            } else if (TextUtils.equals(languageCountry, "zhTW")) {
                languageImage.setImageDrawable(getResources().getDrawable(R.drawable.language_zhtw_icon));
            } else if (TextUtils.equals(languageCountry, "enUS")) {
                languageImage.setImageDrawable(getResources().getDrawable(R.drawable.language_en_icon));
            } else {
                languageImage.setImageDrawable(getResources().getDrawable(R.drawable.language_zhcn_icon));
            }
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
            languageImage.setImageDrawable(getResources().getDrawable(R.drawable.language_zhcn_icon));
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
            languageImage.setImageDrawable(getResources().getDrawable(R.drawable.language_zhtw_icon));
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
            languageImage.setImageDrawable(getResources().getDrawable(R.drawable.language_en_icon));
        }
        // Header height is 11/15 of the screen width
        ViewGroup.LayoutParams layoutParams = parentLayout.getLayoutParams();
        // Integer arithmetic, so a 720 px wide screen gives 720 * 11 / 15 = 528 px.
        layoutParams.height = AppUtils.getScreenWidth(this) * 11 / 15;
        parentLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_register:
                // Account and name are trimmed but both passwords are not, so spaces count as part
                // of the password and "abc " does not match "abc".
                String account = accountEdit.getText().toString().trim();
                String name = nameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                String confirmPassword = confirmPasswordEdit.getText().toString();
                // Checks run in order and stop at the first failure, showing that field's prompt;
                // register is reached only when all pass.
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(this, "请输入账号/手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    register(account, name, password);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, which looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account);
        ActivityUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.light_transparent));
        initViews();
    }
}
