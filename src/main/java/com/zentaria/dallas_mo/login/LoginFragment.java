/*
 * Runs the login screen: it checks that the account and password fields are filled in, then posts
 * the account and an uppercase hex MD5 of the password to a remote login function. The response is
 * AES-decrypted and parsed, and an "IsOK" value of "1" counts as success. On success it stores
 * employee data in DallasPreference and saves a User through LoginHelper. Every outcome is
 * reported to the ILogListener that the host activity supplies in onAttach. The "flag" argument,
 * read in onBindView, decides whether a logout dialog appears when the view is bound.
 */
package com.zentaria.dallas_mo.login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.bean.msgbean.User;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.ui.statusbar.StatusBarCompat;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.dialog.LoginOutDialog;
import com.zentaria.dallas_core.util.dialog.ProgressDialogUtil;
import com.zentaria.dallas_core.util.msgutil.LoginHelper;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.LoginRdResult;
import com.zentaria.dallas_mo.main.TabBarBean;
import com.zentaria.dallas_mo.message.MessageBottomFragment;

import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends DallasFragment
        implements View.OnClickListener {
    private EditText etAccount;
    private EditText etPassword;

    /**
     * Set only in onAttach, and only when the host activity implements ILogListener; every login
     * callback calls it directly.
     */
    private ILogListener mLoginListener = null;
    private Context context;

    private ImageView img_app_bg;

    /**
     * Replaced in onBindView by the "flag" argument; false makes the logout dialog appear.
     */
    boolean flag = true;

    /**
     * Filled from the input fields on each login tap and sent by login3rd.
     */
    private String account = "";
    private String password = "";

    //公共变量
    private static final String strSys = "2";
    private static final String strUserID = "CDTFRAME";
    private static final String strP = "YOUR_SYSTEM_PASSWORD";
    public static final String CommonURL = "https://www.api.example/v10/";
    private String login_commonurl2 = "https://www.api.example/v10/appframe/APPAccountAPI/AccountAPIV2.svc/";
    private static final int OK = 1;

    /**
     * Instance initializers run in textual order, so this calls getUidByAESFormat while the object
     * is being constructed, before onAttach or onBindView.
     */
    public String COMMON_PARAM = "s1=" + strSys + "&s2=" + strUserID + "&s3=" + strP + "&Parms=" + getUidByAESFormat();

    /**
     * Built from login_commonurl2, which is declared earlier and so already holds its value; moved
     * below this line it would still be null and the text "null" would be concatenated. The %s
     * slots are meant for String.format.
     */
    public String accountLogin = login_commonurl2 + "AL?" + COMMON_PARAM +
            "&s4=%s&s5=%s&s6=Android&s7=%s&s8=%s&s9=%s&s10=%s" +
            "&s11=%s&s12=%s&s13=%s&s14=%s&s15=%s&s16=%s";

    @Override
    public Object setLayout() {
        return R.layout.fragment_login;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ILogListener) {
            mLoginListener = (ILogListener) activity;
        }
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        context = getContext();

        hideStatusBarToLight();

        etAccount = (EditText) $(R.id.et_account);
        etPassword = (EditText) $(R.id.et_password);
        $(R.id.btn_login).setOnClickListener(this);

        AppUtil.setWindowWH(getActivity());
        // getArguments() must be non-null here; a Bundle without the "flag" key reads as false.
        flag = getArguments().getBoolean("flag");

        $(R.id.tv_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到下一个界面
                getSupportDelegate().start(new ForgetPasswordFragment());
            }
        });

        // When flag is false the user is shown a LoginOutDialog over the login form.
        if (!flag) {
            LoginOutDialog dialog = new LoginOutDialog(context);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The account is checked before the password, so only one empty-field toast shows per tap;
        // login3rd runs only when both are non-empty.
        int id = v.getId();
        if (id == R.id.btn_login) {
            account = etAccount.getText().toString();
            password = etPassword.getText().toString();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(context, "账号不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                login3rd();
            }
        }
    }


    /**
     * Puts Uid and AppVer into a JSON object, AES-encrypts its text, then URL-encodes the result.
     */
    public String getUidByAESFormat() {
        JSONObject object = new JSONObject();
        try {
            object.put("Uid", "YOUR_UID");
            object.put("AppVer", "4.2.4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // URL encoding produces %XX escapes, and each % is doubled so that a later String.format
        // over accountLogin prints it literally instead of reading it as a format specifier; for
        // example "%2B" becomes "%%2B" and formats back to "%2B".
        String Uid = URLEncoder.encode(AES256Cipher.getStrByAESForIportal(object.toString())).replace("%", "%%");

        return Uid;
    }

    private void closeTask(AsyncTask task) {
        // A finished task is left alone; any other task is cancelled with interruption allowed.
        if (task != null && !AsyncTask.Status.FINISHED.equals(task.getStatus())) {
            task.cancel(true);
        }
    }


    /**
     * 3rd login
     */
    private void login3rd() {
        // The password is never sent as typed: it is replaced by the digest from
        // getMd5BigerPostResponseStr, which is "" if hashing throws.
        RestClient.builder()
                .params("Func", "Account3rd-LogIn2")
                .params("SysId", "10")
                .params("Account", account)
                .url("https://www.api.example/AKDAPI/api/N")
                .params("Password", getMd5BigerPostResponseStr(password))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The body is decrypted with the default key before fastjson maps it to
                        // LoginRdResult, so a plain JSON body would not parse.
                        LoginRdResult result = com.alibaba.fastjson.JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), LoginRdResult.class);
                        // Only the exact string "1" counts as success; any other value passes the
                        // server's message to onLoginError.
                        if (result.getIsOK().equals("1")) { //登录成功
                            DallasPreference.setEmpNo(result.getEmpNo());
                            DallasPreference.setEmpName(result.getUserName());
                            DallasPreference.setRoleId(result.getRoleId());
                            DallasPreference.setAccountInfo(result.getAccountId());

                            User user = new User();
                            // The nickname and username are read back from DallasPreference after
                            // the setters above, so they reflect what was just stored; the
                            // username is lowercased.
                            user.setNickname(DallasPreference.getEmpName());
                            user.setUsername(DallasPreference.getEmpNo().toLowerCase());

                            LoginHelper.saveUser(user);

                            mLoginListener.onLoginSuccess();

                        } else {
                            mLoginListener.onLoginError(result.getMsg());
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // Network failure and error responses take the same path through
                // LogHandler.onLoginError, so the listener cannot tell them apart.
                LogHandler.onLoginError(mLoginListener);
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                LogHandler.onLoginError(mLoginListener);
            }
        }).build().post();

    }

    /**
     * Static so it can report an error without a fragment instance; the text comes from the core
     * module's server_error string via the application context.
     */
    public static void onLoginError(ILogListener logListener) {
        logListener.onLoginError(Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
    }

    /**
     * Clears every stored preference before notifying the listener, so the listener sees an empty
     * store; false is passed to onLogoutSuccess.
     */
    public static void onLogoutSuccss(ILogListener logListener) {
        DallasPreference.clearAllDallasPreference();
        logListener.onLogoutSuccess(false);
    }

    /**
     * 登录
     */
    private void login() {
        ProgressDialogUtil.showDialog(context, "Login ... ");

        DallasPreference.setEmpPwd(etPassword.getText().toString());
        RestClient.builder()
                .params("Account", etAccount.getText().toString())
                .params("Password", etPassword.getText().toString())
                .params("OsType", "Android")
                .params("OsVer", AppUtil.getOSVersion())
                .params("DeviceType", "Android")
                .params("AppVersion", AppUtil.getVersionName())
                .params("Func", "CreateAccount-AccountLoginPhoneSpv3")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        ProgressDialogUtil.hideDialog();
                        LogHandler.onLoginSuccess(response, mLoginListener);
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ProgressDialogUtil.hideDialog();
                LogHandler.onLoginError(mLoginListener);
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ProgressDialogUtil.hideDialog();
                LogHandler.onLoginError(mLoginListener);
            }
        }).build().post();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back finishes the whole host activity rather than just popping this fragment, then still
        // defers to the superclass result.
        _mActivity.finish();
        return super.onBackPressedSupport();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    @Override
    public void onDestroy() {
        // Cancels the light status bar styling on the host activity before the fragment is torn
        // down.
        StatusBarCompat.cancelLightStatusBar(getActivity());
        super.onDestroy();
    }

    private void loadMenu() {

        RestClient.builder()
                .params("EmpNo", DallasPreference.getEmpNo())
                .params("AppVersion", AppUtil.getVersionName())
                .params("DeviceType", "Android")
                .params("Func", "AppFrame-GetMainMenu")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        TabBarBean tabBarBean = com.alibaba.fastjson.JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), TabBarBean.class);
                        if (tabBarBean.getIsOK().equals("1")) {
                            DallasPreference.setTabBar(tabBarBean.getList().toString());
                        }
                        getSupportDelegate().startWithPop(new MessageBottomFragment());
                    }
                }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
            }
        }).build().post();


    }

    /**
     * Wraps md5Biger so callers need no try block; on any exception it returns an empty string.
     */
    public static String getMd5BigerPostResponseStr(String response) {
        String s_result_Decode = "";
        try {
            s_result_Decode = md5Biger(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s_result_Decode;
    }

    //MD5 大写
    public static String md5Biger(String encryptStr) throws Exception {
        // Produces a 16-byte digest of the UTF-8 bytes, which the loop turns into 32 hex
        // characters.
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(encryptStr.getBytes("UTF-8"));
        byte[] md5s = md.digest();
        StringBuffer md5 = new StringBuffer();
        for (int i = 0; i < md5s.length; i++) {
            // Masking keeps negative bytes from sign-extending: byte 0xAB is -85, and (0xAB &
            // 0xf0) >> 4 gives 10, or 'a', while 0xAB & 0xF gives 11, or 'b'; forDigit yields
            // lowercase, so "ab" becomes "AB" after the toUpperCase below.
            md5.append(Character.forDigit((md5s[i] & 0xf0) >> 4, 16));
            md5.append(Character.forDigit(md5s[i] & 0xF, 16));
        }
        return md5.toString().toUpperCase();
    }
}
