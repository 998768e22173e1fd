/*
 * Login landing screen that sends the user to a local login or open-account screen, or to an
 * external app that returns an identity. On create it lays out the views and asks the server
 * whether third-party entries are shown and usable; that reply sets thirdLogin and fakeLogin,
 * which onClick reads later. External apps are started with request code 200, and onActivityResult
 * routes their reply one of two ways. Result 201 carries a uid, which goes through fetchUserInfo
 * and then checkRegisterStatus; result 202 carries an employee number and name and goes straight
 * to checkRegisterStatus. A registered user's profile is stored in AppPrefs, the runtime and chat
 * database are prepared, and MainActivity opens.
 */
package com.zentaria.ichat;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.activites.PermissionCheckActivity;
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
import app.util.ActivityUtil;
import app.common2.AppUtils;
import app.crypto.AesCipher;
import app.dialog.LogoutDialog;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.util2.PreKeyUserStore;
import app.toast.ToastUtils;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */

public class LoginHomeActivity extends PermissionCheckActivity implements View.OnClickListener {

    /**
     * Written only by onThirdLoginStatusLoaded, from IsUse, when IsShow is "1"; until then it
     * stays false, so tapping either external entry only shows a toast.
     */
    public boolean thirdLogin = false;
    /**
     * True when the status reply's IsShow is not "1", which sends both buttons to the fake
     * activities; while no reply has arrived it is false, so the real activities open.
     */
    public boolean fakeLogin = false;
    /**
     * Kept as fields because the asynchronous status handler changes their visibility after
     * initView has looked them up.
     */
    public LinearLayout ll_ThreeLogin;
    public LinearLayout llb_ThreeLogin;

    /**
     * Each call pushes a newly constructed Configuration into the resources before returning them,
     * so every string and drawable lookup in this activity goes through that update.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_home_layout);
        ActivityUtil.setWindowFlag(LoginHomeActivity.this, true);
        ActivityUtil.initWindow(this);
        // initView must run before the status request, because the reply handler writes to
        // ll_ThreeLogin and llb_ThreeLogin, which initView assigns.
        initView();
        requestThirdLoginStatus();
        // The extra defaults to true, so the logout dialog appears only when the caller explicitly
        // passes REMOVE=false; LOGOUTTIME is handed to the dialog as is.
        boolean removeUser = getIntent().getBooleanExtra("REMOVE",true);
        if(!removeUser){
            new LogoutDialog(this, getIntent().getStringExtra("LOGOUTTIME")).show();
        }

    }
    private void onUserInfoLoaded(String accountId, String data) {
        // The reply is decrypted and then parsed with fastjson; a null bean gives the generic
        // "error" toast, and IsOK other than "1" shows the server's Msg.
        String userInfo = AesCipher.decryptResponse(data);
        GetUserInfoByUidBean userInfoByUidBean = JSON.parseObject(userInfo, GetUserInfoByUidBean.class);
        if (userInfoByUidBean != null) {
            if ("1".equals(userInfoByUidBean.getIsOK())) {
                // The account id is taken from the request, not the reply, so that
                // onRegisterStatusLoaded can store it later.
                userInfoByUidBean.setAccountId(accountId);
                checkRegisterStatus(userInfoByUidBean);
            } else {
                ToastUtils.showShort(LoginHomeActivity.this, userInfoByUidBean.getMsg());
            }
        } else {
            ToastUtils.showShort(LoginHomeActivity.this, "error");
        }
    }

    private void onUserInfoError(int errorCode, String msg) {
        ToastUtils.showShort(this, msg);
    }

    private void onUserInfoFailure() {
        ToastUtils.showShort(LoginHomeActivity.this, "error");
    }

    /**
     * 通过uid获取工号 姓名 uid
     */
    public final void fetchUserInfo(String accountId) {
        // Request parameters for the uid lookup: the function name, the account id from the
        // external app, and the device model and OS version.
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "账号-Account-GetUserInfoByUid");
        map.put("AccountId", accountId);
        map.put("ModelNo", AppUtils.getDeviceModel());
        map.put("OsVer", AppUtils.getOsVersion());
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map);
        // The lambda captures accountId so the success path can attach it to the parsed bean.
        builder.setResponseHandler(data -> onUserInfoLoaded(accountId, data));
        builder.setCallback((errorCode, msg) -> onUserInfoError(errorCode, msg));
        builder.setResultHandler(() -> onUserInfoFailure());
        builder.build().post();
    }

    /**
     * getLaunchIntentForPackage is used only as an install check; the intent actually started is
     * an explicit component with action "login" and Key=iChat, sent with request code 200 so that
     * onActivityResult can read the reply. Any exception, such as a missing component, is only
     * logged.
     */
    public final void launchDallasApp() {
        try {
            PackageManager manager = this.getPackageManager();
            Intent launchIntent = manager.getLaunchIntentForPackage("com.zentaria.dallas");
            if (launchIntent != null) {
                ComponentName cn = new ComponentName("com.zentaria.dallas", "com.zentaria.dallas.MainActivity");
                Intent intent = new Intent("login");
                Bundle bundle = new Bundle();
                bundle.putString("Key", "iChat");
                intent.putExtras(bundle);
                intent.setComponent(cn);
                startActivityForResult(intent, 200);
            } else {
                ToastUtils.showShort(LoginHomeActivity.this, getResources().getString(com.zentaria.dallas_core.R.string.is_install_app));
            }
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
        }

    }

    /**
     * Same flow as launchDallasApp, with a different package, target activity and not-installed
     * message; it also uses request code 200, so both apps share the same result handling.
     */
    public final void launchIportalApp() {
        try {
            PackageManager manager = this.getPackageManager();
            Intent launchIntent = manager.getLaunchIntentForPackage("com.zentaria.iportalandroid");
            if (launchIntent != null) {
                ComponentName cn = new ComponentName("com.zentaria.iportalandroid", "com.zentaria.iportal.aty.AtyLogin");
                Intent intent = new Intent("login");
                Bundle bundle = new Bundle();
                bundle.putString("Key", "iChat");
                intent.putExtras(bundle);
                intent.setComponent(cn);
                startActivityForResult(intent, 200);
            } else {
                ToastUtils.showShort(LoginHomeActivity.this, getResources().getString(com.zentaria.dallas_core.R.string.is_install_iportal));
            }
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
        }

    }

    /**
     * Handles the register check reply in three ways. IsOK other than "1" toasts Msg. IsRegister
     * other than "1" opens LoginErrorActivity and leaves this screen open. Otherwise the user is
     * stored and the app moves on. Because getString throws JSONException for a missing key, an
     * absent field stops the flow at that point and is only logged.
     */
    private void onRegisterStatusLoaded(GetUserInfoByUidBean userInfoBean, String data) {
        try {
            String json = AesCipher.decryptResponse(data);
            JSONObject jsonObject = new JSONObject(json);
            String success = jsonObject.getString("IsOK");
            if ("1".equals(success)) {
                String isRegister = jsonObject.getString("IsRegister");
                if ("1".equals(isRegister)) {
                    // A value other than "0" or "1" leaves the stored flag unchanged.
                    if ("0".equals(jsonObject.getString("IsOpenfire"))) {
                        AppPrefs.setIsOpenFire(false);
                    } else if ("1".equals(jsonObject.getString("IsOpenfire"))) {
                        AppPrefs.setIsOpenFire(true);
                    }
                    String chineseName = jsonObject.getString("ChineseName");
                    String enName = jsonObject.getString("EnName");
                    AppPrefs.setChineseName(chineseName);
                    AppPrefs.setEnName(enName);
                    // The employee number and name come from the bean, which holds either the uid
                    // lookup result (code 201) or the two extras (code 202).
                    AppPrefs.setEmpNo(userInfoBean.getEmpNo());
                    AppPrefs.setEmpName(userInfoBean.getEmpName());
                    // On the 202 path the bean has no account id, so any account info stored
                    // earlier is left as it was.
                    if (!TextUtils.isEmpty(userInfoBean.getAccountId())) {
                        AppPrefs.setAccountInfo(userInfoBean.getAccountId());
                    }
                    // The pre-key user is built from the values just saved; the username is the
                    // employee number in lower case, e.g. "AB123" becomes "ab123".
                    User preKey = new User();
                    preKey.setNickname(AppPrefs.getEmpName());
                    preKey.setUsername(AppPrefs.getEmpNo().toLowerCase());
                    PreKeyUserStore.setPreKeyUser(preKey);

                    ((AppRuntime)AppContexts.getAppContext()).start();
                    ChatServices.getInstance().reset();
                    ChatServices.getInstance().getChatDatabase().addTable(NoDisturbing.class);
                    ChatServices.getInstance().getChatDatabase().addTable(ChatRecord.class);
                    ChatServices.getInstance().getChatDatabase().addTable(GroupBean.class);
                    ChatServices.getInstance().getChatDatabase().addTable(ChatUser.class);
                    ChatServices.getInstance().getChatDatabase().addTable(MultiChatRoom.class);
                    ChatServices.getInstance().getChatDatabase().addTable(ChatMessage.class);
                    ChatServices.getInstance().getChatDatabase().addTable(ContactEntityAddress.class);
                    ChatServices.getInstance().getChatDatabase().createTables();
                    startActivity(new Intent(LoginHomeActivity.this, MainActivity.class));
                    // Leaves this screen once MainActivity is started, so back from MainActivity
                    // does not return here.
                    onBackPressed();
                } else {
                    Intent intent = new Intent(LoginHomeActivity.this, LoginErrorActivity.class);
                    startActivity(intent);
                }
            } else {
                ToastUtils.showShort(LoginHomeActivity.this, jsonObject.getString("Msg"));
            }
        } catch (JSONException e) {
            DebugLog.logErrorDefault(e.getMessage());
        }

    }

    private void onRegisterError(int errorCode, String msg) {
        ToastUtils.showShort(this, msg);
    }

    private void onRegisterFailure() {
        ToastUtils.showShort(LoginHomeActivity.this, "error");
    }

    /**
     * 查询是否注册
     */
    public final void checkRegisterStatus(GetUserInfoByUidBean userInfoBean) {
        // The language setting maps to Type: English gives "E", TraditionalChinese "F",
        // SimplifiedChinese "J"; anything else, e.g. Vietnam, falls back to "E".
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "账号-Account-getIsRegisterXxt");
        map.put("EmpNo", userInfoBean.getEmpNo());
        if (TextUtils.equals(AppUtils.getAppLanguage(LoginHomeActivity.this), "English")) {
            map.put("Type", "E");
        } else if (TextUtils.equals(AppUtils.getAppLanguage(LoginHomeActivity.this), "TraditionalChinese")) {
            map.put("Type", "F");
        } else if (TextUtils.equals(AppUtils.getAppLanguage(LoginHomeActivity.this), "SimplifiedChinese")) {
            map.put("Type", "J");
        } else {
            map.put("Type", "E");
        }
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map);
        // The bean is captured so the success handler can store its employee number, name and
        // account id.
        builder.setResponseHandler(data -> onRegisterStatusLoaded(userInfoBean, data));
        builder.setCallback((errorCode, msg) -> onRegisterError(errorCode, msg));
        builder.setResultHandler(() -> onRegisterFailure());
        builder.build().post();
    }


    /**
     * Looks up the views and picks the language icon. Under FollowSystem the icon comes from
     * locale language plus country: "zh"+"TW" gives "zhTW" and the ft icon, "viVN" uses the en
     * icon, and an unlisted locale such as "jaJP" falls back to zh. An explicit setting that is
     * not listed falls back to en instead. All four clickable views share this activity as
     * listener.
     */
    public final void initView() {
        LinearLayout new_login = findViewById(R.id.new_login);
        ImageView iv_language = findViewById(R.id.iv_language);
        ll_ThreeLogin = findViewById(R.id.ll_ThreeLogin);
        llb_ThreeLogin = findViewById(R.id.llb_ThreeLogin);
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            String language = getResources().getConfiguration().locale.getLanguage() + getResources().getConfiguration().locale.getCountry();
            if (TextUtils.equals(language, "zhCN")) {
                iv_language.setImageDrawable(getResources().getDrawable(R.drawable.account_login_language_selector_zh));
            } else if (TextUtils.equals(language, "zhTW")) {
                iv_language.setImageDrawable(getResources().getDrawable(R.drawable.account_login_language_selector_ft));
            } else if (TextUtils.equals(language, "enUS")) {
                iv_language.setImageDrawable(getResources().getDrawable(R.drawable.account_login_language_selector_en));
            } else if (TextUtils.equals(language, "viVN")) {
                iv_language.setImageDrawable(getResources().getDrawable(R.drawable.account_login_language_selector_en));
            } else {
                iv_language.setImageDrawable(getResources().getDrawable(R.drawable.account_login_language_selector_zh));
            }
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
            iv_language.setImageDrawable(getResources().getDrawable(R.drawable.account_login_language_selector_zh));
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
            iv_language.setImageDrawable(getResources().getDrawable(R.drawable.account_login_language_selector_ft));
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
            iv_language.setImageDrawable(getResources().getDrawable(R.drawable.account_login_language_selector_en));
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "Vietnam")) {
            iv_language.setImageDrawable(getResources().getDrawable(R.drawable.account_login_language_selector_en));
        } else {
            iv_language.setImageDrawable(getResources().getDrawable(R.drawable.account_login_language_selector_en));
        }

        View btn_login = findViewById(R.id.btn_login);
        View btn_openAccount = findViewById(R.id.btn_openAccount);
        View aboveDallas = findViewById(R.id.aboveDallas);
        View aboveiPortal = findViewById(R.id.aboveiPortal);
        aboveDallas.setOnClickListener(this);
        aboveiPortal.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_openAccount.setOnClickListener(this);
        // The login panel height is derived from screen width with integer math: a width of 1080
        // gives 1080*19/15 = 1368.
        ViewGroup.LayoutParams newLp = new_login.getLayoutParams();
        int width = AppUtils.getScreenWidth(this);
        int height = width * 19 / 15;
        newLp.height = height;

        new_login.setLayoutParams(newLp);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 replies come from either external app: 201 carries a uid to look up, and 202
        // carries an employee number and name, which are used only if both keys are present.
        if (requestCode == 200 && resultCode == 201) {
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey("Uid")) {
                String uid = bundle.getString("Uid");
                fetchUserInfo(uid);
            }
        } else if (requestCode == 200 && resultCode == 202) {
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey("EMP_NO") && bundle.containsKey("EMP_NAME")) {
                String EMP_NO = bundle.getString("EMP_NO");
                String EMP_NAME = bundle.getString("EMP_NAME");
                GetUserInfoByUidBean userInfoByUidBean = new GetUserInfoByUidBean();
                userInfoByUidBean.setEmpNo(EMP_NO);
                userInfoByUidBean.setEmpName(EMP_NAME);
                checkRegisterStatus(userInfoByUidBean);
            }
        } else if (requestCode == 10 && resultCode == 11) {
            onBackPressed();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                Intent loginIntent;
                // Only the real LoginActivity is started for a result, so only it can close this
                // screen through result 11; the fake one is started without a request code.
                if (fakeLogin) {
                    loginIntent = new Intent(this, FakeLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    loginIntent = new Intent(this, LoginActivity.class);
                    startActivityForResult(loginIntent, 10);
                }
                break;
            case R.id.btn_openAccount:
                Intent openAccountIntent;
                if (fakeLogin) {
                    openAccountIntent = new Intent(this, FakeOpenAccountActivity.class);
                    startActivity(openAccountIntent);
                } else {
                    openAccountIntent = new Intent(this, OpenAccountActivity.class);
                    startActivity(openAccountIntent);
                }
                break;
            case R.id.aboveDallas:
                // Until the status reply has set thirdLogin from IsUse, both external entries show
                // the same "not available" toast instead of launching.
                if (thirdLogin) {
                    launchDallasApp();
                } else {
                    ToastUtils.showShort(LoginHomeActivity.this, getResources().getString(R.string.dallas_area_view_none));
                }
                break;
            case R.id.aboveiPortal:
                if (thirdLogin) {
                    launchIportalApp();
                } else {
                    ToastUtils.showShort(LoginHomeActivity.this, getResources().getString(R.string.dallas_area_view_none));
                }
                break;
            default:
                break;
        }
    }
    /**
     * Applies the status reply only when IsOK is "1". IsShow "1" stores setFake(true) while
     * setting fakeLogin false, shows both containers and reads IsUse. Any other IsShow stores
     * false and sets fakeLogin true. Decryption or parsing failures, including a missing key, are
     * only logged.
     */
    private void onThirdLoginStatusLoaded(String data) {
        try {
            String json = AesCipher.decryptResponse(data);
            JSONObject jsonObject = new JSONObject(json);
            String success = jsonObject.getString("IsOK");
            if ("1".equals(success)) {
                String status = jsonObject.getString("IsShow");
                if ("1".equals(status)) {
                    AppPrefs.setFake(true);
                    fakeLogin = false;
                    ll_ThreeLogin.setVisibility(View.VISIBLE);
                    llb_ThreeLogin.setVisibility(View.VISIBLE);
                    thirdLogin = "1".equals(jsonObject.getString("IsUse"));
                } else {
                    AppPrefs.setFake(false);
                    fakeLogin = true;
                }
                // Runs after the IsShow branch, so IsThirdShow "0" hides the containers even when
                // IsShow showed them; any value other than "0" or "1" leaves their visibility as
                // it was.
                if("1".equals(jsonObject.getString("IsThirdShow"))){
                    ll_ThreeLogin.setVisibility(View.VISIBLE);
                    llb_ThreeLogin.setVisibility(View.VISIBLE);
                }else if("0".equals(jsonObject.getString("IsThirdShow"))){
                    ll_ThreeLogin.setVisibility(View.INVISIBLE);
                    llb_ThreeLogin.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());        }
    }
    /**
     * The status request is marked encrypted, and its error and result callbacks do nothing. A
     * failed request therefore leaves fakeLogin and thirdLogin false and the containers as the
     * layout defines them.
     */
    public final void requestThirdLoginStatus() {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppMessegeAddressBook-getThirdLoginStatus");
        map.put("OsType", "Android");
        map.put("AppVersion", AppUtils.getVersionName());
        map.put("AppStore", "Other");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map);
        builder.setTag("ffff-1599300557554-10195227226-0485");
        builder.setEncrypted(true);
        builder.setResponseHandler(data -> onThirdLoginStatusLoaded(data));
        builder.setCallback((errorCode, msg) -> {
        });
        builder.setResultHandler(() -> {
        });
        builder.build().post();
    }
}
