/*
 * Lets the signed-in user change their password after confirming a phone number with a one-time
 * code from the server. Clicks on the submit, back and code views all go through onClick, which
 * checks the form and then starts one of two posted requests. The code request stores the returned
 * code id in codeId and starts a 60-second countdown that keeps the code view from taking taps.
 * The password request then sends that codeId with the typed code, passwords and phone. Both
 * requests share one progressDialog field, which each of their success, complete and error
 * callbacks dismisses.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_mo.R;

import app.config.HorizontalAnimFragment;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.log.DebugLog;
import app.login.LoginCallback;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;

import java.util.WeakHashMap;

public class ChangePwdFragment extends HorizontalAnimFragment implements View.OnClickListener {

    /**
     * Set only when the host activity implements LoginCallback; otherwise it stays null.
     */
    private LoginCallback loginCallback;
    private Activity activity;
    private Context context;
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    private EditText dynamicCodeEdit, phoneEdit;
    private Button submitButton, backButton;
    private TextView titleView;
    /**
     * Trimmed copies of the three password fields, captured in onClick and read later by
     * submitChangePassword, so they hold the form as it was when submit was tapped.
     */
    private String oldPwd, newPwd, confirmPwd;
    /**
     * Replaced by each new request; the callbacks dismiss whichever dialog the field holds when
     * they run.
     */
    private ProgressDialog progressDialog;
    private TextView dynamicCodeView,dynamicCodeErrorView;
    /**
     * Code id from the NextAction field of a successful code request; it stays empty until one
     * succeeds and is sent as CodeId on submit.
     */
    private String codeId = "";
    /**
     * Only one countdown runs at a time: a new one cancels the old, and onDestroyView cancels and
     * clears it.
     */
    private CodeCountDownTimer countDownTimer = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (activity instanceof LoginCallback) {
            loginCallback = (LoginCallback) activity;
        }

    }



    /**
     * Compares with TextUtils.equals, so two nulls also match; on a mismatch it shows the
     * change_pwd_tips_04 toast and returns false. onClick calls it after checkInputs, so both
     * strings are non-empty here.
     */
    private Boolean checkPasswordsMatch(String newPassword, String confirmPassword) {
        if (!TextUtils.equals(newPassword, confirmPassword)) {
            Toast.makeText(context, context.getResources().getString(R.string.change_pwd_tips_04), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private Boolean checkNewPassword(String password) {
        return true;
    }


    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view) {
        // Dispatches by view id; a click from any other view does nothing.
        int id = view.getId();
        if (id == R.id.modifypwd_submit_btn) {
            // Values are trimmed, so a password typed as " abc " is checked and sent as "abc".
            newPwd = newPwdEdit.getText().toString().trim();
            oldPwd = oldPwdEdit.getText().toString().trim();
            confirmPwd = confirmPwdEdit.getText().toString().trim();

            // The checks short-circuit left to right, so only the first failing check shows its
            // toast. For example, with all fields filled but confirm differing from new,
            // checkInputs and checkNewPassword pass and checkPasswordsMatch shows tips_04.
            if (!checkInputs(oldPwd, newPwd, confirmPwd) || !checkNewPassword(newPwd)
                    || !checkPasswordsMatch(newPwd, confirmPwd)) {
                return;
            }
            // Phone and code are checked only after the passwords pass; each empty field stops the
            // submit with its own toast.
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                Toast.makeText(context, context.getResources().getString(R.string.change_pwd_tips_06), Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(dynamicCodeEdit.getText().toString().trim())) {
                Toast.makeText(context, context.getResources().getString(R.string.change_pwd_tips_08), Toast.LENGTH_SHORT).show();
                return;
            }

            submitChangePassword();
        } else if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_dynamic_code) {
            // A code can be requested with no password entered; only the phone must be non-empty.
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                Toast.makeText(context, context.getResources().getString(R.string.change_pwd_tips_06), Toast.LENGTH_SHORT).show();
                return;
            }
            requestDynamicCode();
        }

    }

    /**
     * Posts the change-password request built from the passwords captured in onClick, plus the
     * current phone, codeId and typed code; the account id comes from AppPrefs.getEmpNo().
     */
    private void submitChangePassword() {
        // The dialog belongs to the activity captured in onAttach and stays shown until one of the
        // callbacks below dismisses it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "账号-Account-ChangePasswordXXT");
        params.put("AccountId", AppPrefs.getEmpNo());
        params.put("OldPassword", oldPwd);
        params.put("NewPassword", newPwd);
        params.put("Telephone", phoneEdit.getText().toString().trim());
        // codeId is whatever the last successful code request stored; it is still empty if none
        // has succeeded since the fragment was created.
        params.put("CodeId", codeId);
        params.put("CodeUserIn", dynamicCodeEdit.getText().toString().trim());

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("<SERVICE_KEY_CHANGE_PASSWORD>");
        // The request is marked encrypted; onSuccess runs the reply through
        // AesCipher.decryptResponse before parsing it as CommonResult.
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        try {
                            String json = AesCipher.decryptResponse(s);
                            DebugLog.logErrorDefault("smack=changePwd=======" + json);
                            CommonResult commonResult = JSON.parseObject(json, CommonResult.class);
                            if (commonResult != null) {
                                // IsOK equal to "1" is success: the fragment is popped and the
                                // server's Msg is toasted. Any other value only toasts Msg, and a
                                // null parse result or a logged exception shows nothing.
                                if (TextUtils.equals(commonResult.getIsOK(), "1")) {
                                    pop();
                                    Toast.makeText(context, commonResult.getMsg(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, commonResult.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The dialog is dismissed on success, completion and error alike, so it closes whichever
        // way the request ends.
        builder.setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
        builder.setCallback(new ErrorCallback() {
                    @Override
                    public void onError(int i, String s) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });

        builder.build().post();
    }

    /**
     * Tests old, new and then confirm for emptiness in that order and toasts only the first empty
     * one (tips_01, 02 or 03); TextUtils.isEmpty also treats null as empty.
     */
    private Boolean checkInputs(String oldPassword, String newPassword, String confirmPassword) {
        if (TextUtils.isEmpty(oldPassword)) {
            Toast.makeText(context, context.getResources().getString(R.string.change_pwd_tips_01), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(context, context.getResources().getString(R.string.change_pwd_tips_02), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(context, context.getResources().getString(R.string.change_pwd_tips_03), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    //获取动态验证码
    private void requestDynamicCode() {
        // Posts the phone number alone to request a one-time code; the reply's NextAction becomes
        // codeId for the later password submit.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "Account3rd-GetDynamicPassword");//获取动态密码
        params.put("Telephone", phoneEdit.getText().toString().trim());

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("<SERVICE_KEY_DYNAMIC_CODE>");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        try {
                            String json = AesCipher.decryptResponse(s);
                            DebugLog.logErrorDefault("smack=changePwd=======" + json);
                            CommonResult commonResult = JSON.parseObject(json, CommonResult.class);
                            if (commonResult != null) {
                                if (TextUtils.equals(commonResult.getIsOK(), "1")) {
                                    // A new successful request overwrites the previous code id, so
                                    // only the latest one is submitted.
                                    codeId = commonResult.getNextAction();
                                    // Cancelling the running countdown keeps two timers from
                                    // writing to dynamicCodeView at once.
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    // Counts 60 000 ms in 1 000 ms steps, and onTick shows whole
                                    // seconds left: 45 500 ms remaining shows "45s" by integer
                                    // division.
                                    countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
                                    countDownTimer.start();
                                    // The code view stops handling taps until the countdown's
                                    // onFinish makes it clickable again, which blocks repeat
                                    // requests for 60 seconds.
                                    dynamicCodeView.setClickable(false);
                                    // On success a non-empty Msg is shown in the inline view under
                                    // the code field; failure messages go to a toast instead.
                                    if (!TextUtils.isEmpty(commonResult.getMsg())) {
                                        dynamicCodeErrorView.setText(commonResult.getMsg());
                                        dynamicCodeErrorView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Toast.makeText(context, commonResult.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
        builder.setCallback(new ErrorCallback() {
                    @Override
                    public void onError(int i, String s) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });

        builder.build().post();
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        // context is set here, so the toasts in onClick and in the request callbacks rely on
        // onBindView having run.
        context = getContext();
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.change_pwd));
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.modifypwd_submit_btn);
        submitButton.setOnClickListener(this);
        oldPwdEdit = (EditText) findViewById(R.id.modifypwd_oldpwd_et);
        newPwdEdit = (EditText) findViewById(R.id.modifypwd_newpwd_et);
        confirmPwdEdit = (EditText) findViewById(R.id.modifypwd_confirmnewpwd_et);

        dynamicCodeView = findViewById(R.id.tv_dynamic_code);
        // Setting the listener also makes the code view clickable; the countdown later turns that
        // flag off and back on.
        dynamicCodeView.setOnClickListener(this);
        dynamicCodeEdit = findViewById(R.id.et_dynamic_code);
        phoneEdit = findViewById(R.id.edt_phone);
        dynamicCodeErrorView = findViewById(R.id.tv_dynamic_code_error);
        RelativeLayout rl_code=findViewById(R.id.rl_code);

    }

    @Override
    public Object setLayout() {
        return R.layout.msg_change_pwd_fragment;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here, before super runs, stops onTick and onFinish from touching
        // dynamicCodeView after the view is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * As an inner class, the countdown writes straight to the fragment's dynamicCodeView.
     */
    public class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            dynamicCodeView.setText((millisUntilFinished / 1000) + "s");  //设置倒计时时间
        }

        @Override
        public void onFinish() {
            // Makes the view clickable again and restores its label once the countdown reaches
            // zero.
            dynamicCodeView.setClickable(true);
            dynamicCodeView.setText("获取动态验证码");  //重新获取
        }
    }
}
