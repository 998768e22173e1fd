/*
 * Shows a login screen whose button checks the trimmed account and password, then posts a login
 * request carrying the upper-cased account and the upper-case MD5 of the password. When the
 * decrypted reply has IsOK "1" and a non-empty list, the first entry's employee number, name and
 * account id go into AppPrefs. A User built from those values goes to PreKeyUserStore, after which
 * the app runtime starts and the chat service is reset. The chat database tables are then prepared
 * and committed before MainActivity opens. initViews must run before any click, because it creates
 * the progress dialog that login shows and that every callback dismisses. The language icon
 * follows the stored language preference or, when that is "FollowSystem", the device locale.
 */
package com.zentaria.ichat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.bean.msgbean.MultiChatRoom;
import com.zentaria.dallas_core.bean.msgbean.NoDisturbing;
import com.zentaria.dallas_core.bean.msgbean.User;
import com.zentaria.dallas_mo.bean.GetUserInfoByUidBean;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import app.chat.service.ChatServices;
import app.core.AppContexts;
import app.core.AppRuntime;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.util.ActivityUtil;
import app.common2.AppContextUtils;
import app.common2.AppUtils;
import app.util2.PreKeyUserStore;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;

import java.util.WeakHashMap;

public class FakeLoginActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView loginText;
    public EditText accountEdit;
    public EditText passwordEdit;
    public ImageView peekImage;
    public boolean passwordVisible = false;
    public ProgressDialog progressDialog;

    /**
     * Static accessor the anonymous callbacks use to reach the dialog; it returns the field as is,
     * so it is null until initViews has run.
     */
    public static ProgressDialog getProgressDialog(FakeLoginActivity fakeLoginActivity) {
        return fakeLoginActivity.progressDialog;
    }


    /**
     * Shows the dialog, then builds and posts the request; the outcome arrives later in one of the
     * handlers below, and each of them dismisses the dialog.
     */
    public final void login(String account, String password) {
        this.progressDialog.show();
        WeakHashMap<String, Object> weakHashMap = new WeakHashMap<>();
        weakHashMap.put("Func", "框架-Account-AppleLogin");
        // The account is upper-cased before sending, so "ab12" is sent as "AB12".
        weakHashMap.put("EmpNo", account.toUpperCase());
        weakHashMap.put("AppStore", "Other");
        try {
            // If hashing throws, the error is only logged and the request still goes out with no
            // "Pwd" entry.
            weakHashMap.put("Pwd", AppContextUtils.md5(password).toUpperCase());
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
        }

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(weakHashMap);
        builder.setTag("APP_ID_PLACEHOLDER");
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String json) {
                FakeLoginActivity.getProgressDialog(FakeLoginActivity.this).dismiss();
                try {
                    // The body is decrypted before parsing; any exception here or in the setup
                    // steps below falls into the catch and shows "error" instead of opening
                    // MainActivity.
                    GetUserInfoByUidBean userInfoByUidBean = JSON.parseObject(AesCipher.decryptResponse(json), GetUserInfoByUidBean.class);
                    // A reply counts as a failure when IsOK is not "1" or the list is null or
                    // empty; the server's message is toasted and nothing is stored.
                    if (!"1".equals(userInfoByUidBean.getIsOK()) || userInfoByUidBean.getList() == null || userInfoByUidBean.getList().size() == 0) {
                        ToastUtils.showShort(FakeLoginActivity.this, userInfoByUidBean.getMsg());
                        return;
                    }
                    // Only the first list entry is used, even if the reply holds more.
                    GetUserInfoByUidBean.ListBean listBean = userInfoByUidBean.getList().get(0);
                    AppPrefs.setEmpNo(listBean.getEmpNo());
                    AppPrefs.setEmpName(listBean.getEmpName());
                    AppPrefs.setAccountInfo(listBean.getAccountId());
                    User user = new User();
                    user.setNickname(AppPrefs.getEmpName());
                    // The username is read back from AppPrefs and lower-cased, so it depends on
                    // setEmpNo above; for example "AB12" becomes "ab12".
                    user.setUsername(AppPrefs.getEmpNo().toLowerCase());
                    PreKeyUserStore.setPreKeyUser(user);
                    ((AppRuntime) AppContexts.getAppContext()).start();
                    ChatServices.getInstance().reset();
                    // Each chat entity class is registered with prepareTable, and commitTables is
                    // called once after all of them.
                    ChatServices.getInstance().getChatDatabase().prepareTable(NoDisturbing.class);
                    ChatServices.getInstance().getChatDatabase().prepareTable(ChatRecord.class);
                    ChatServices.getInstance().getChatDatabase().prepareTable(GroupBean.class);
                    ChatServices.getInstance().getChatDatabase().prepareTable(ChatUser.class);
                    ChatServices.getInstance().getChatDatabase().prepareTable(MultiChatRoom.class);
                    ChatServices.getInstance().getChatDatabase().prepareTable(ChatMessage.class);
                    ChatServices.getInstance().getChatDatabase().prepareTable(ContactEntityAddress.class);
                    ChatServices.getInstance().getChatDatabase().commitTables();
                    startActivity(new Intent(FakeLoginActivity.this, MainActivity.class));
                    // Leaves this screen after launching MainActivity, so going back from there
                    // does not return to the login form.
                    onBackPressed();
                } catch (Exception e) {
                    DebugLog.logErrorDefault(e.getMessage());
                    ToastUtils.showShort(FakeLoginActivity.this, "error");
                }
            }
        });
        // Transport failures dismiss the dialog and toast the message supplied by the request
        // layer.
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int statusCode, String errorMessage) {
                FakeLoginActivity.getProgressDialog(FakeLoginActivity.this).dismiss();
                ToastUtils.showShort(FakeLoginActivity.this, errorMessage);
            }
        });
        // The complete handler also dismisses the dialog and toasts "error".
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                FakeLoginActivity.getProgressDialog(FakeLoginActivity.this).dismiss();
                ToastUtils.showShort(FakeLoginActivity.this, "error");
            }
        });
        builder.build().post();
    }

    /**
     * Must be called after setContentView, since every view is looked up in that layout; it also
     * creates the dialog the login flow relies on.
     */
    public final void initViews() {
        this.progressDialog = new ProgressDialog(this);
        LinearLayout linearLayout = findViewById(R.id.ll_parent);
        ImageView imageView = findViewById(R.id.iv_language);
        this.accountEdit = findViewById(R.id.et_account);
        this.passwordEdit = findViewById(R.id.et_password);
        this.peekImage = findViewById(R.id.iv_peek);
        this.loginText = findViewById(R.id.tv_login);
        this.peekImage.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        this.loginText.setOnClickListener(this);
        // Under "FollowSystem" the locale language and country are joined, e.g. "zh" + "TW" gives
        // "zhTW" and the traditional icon; any other locale, such as "frFR", falls back to the
        // simplified icon. A stored value matching none of the four branches leaves the layout's
        // own image.
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            String languageCountry = this.getResources().getConfiguration().locale.getLanguage() + this.getResources().getConfiguration().locale.getCountry();
            if (TextUtils.equals(languageCountry, "zhCN")) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.language_zhcn_icon));
            } else if (TextUtils.equals(languageCountry, "zhTW")) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.language_zhtw_icon));
            } else if (TextUtils.equals(languageCountry, "enUS")) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.language_en_icon));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.language_zhcn_icon));
            }
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.language_zhcn_icon));
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.language_zhtw_icon));
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.language_en_icon));
        }
        // Header height is 11/15 of the screen width
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        // Multiplication happens before integer division, so a 1080 px wide screen gives 1080 * 11
        // / 15 = 792 px.
        layoutParams.height = AppUtils.getScreenWidth(this) * 11 / 15;
        linearLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_peek:
                // 129: hidden text password, 144: visible password
                if (this.passwordVisible) {
                    this.passwordVisible = false;
                    this.peekImage.setImageDrawable(getResources().getDrawable(R.drawable.close_icon));
                    this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    this.passwordVisible = true;
                    this.peekImage.setImageDrawable(getResources().getDrawable(R.drawable.open_eye_icon));
                    this.passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Moves the cursor back to the end of the text after the input type changes.
                this.passwordEdit.setSelection(this.passwordEdit.getText().toString().length());
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_login:
                // Both fields are trimmed, so whitespace-only input counts as empty and
                // surrounding spaces never reach login.
                String account = this.accountEdit.getText().toString().trim();
                String password = this.passwordEdit.getText().toString().trim();
                // Checks stop at the first empty field and show its prompt; login is called only
                // when both are filled.
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(this, getResources().getString(R.string.error_msg_please_enter_username), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, getResources().getString(R.string.error_msg_please_enter_password), Toast.LENGTH_SHORT).show();
                } else {
                    login(account, password);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before initViews, because initViews finds its views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActivityUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.light_transparent));
        initViews();
    }
}
