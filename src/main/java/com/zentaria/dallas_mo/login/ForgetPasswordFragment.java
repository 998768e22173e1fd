/*
 * Runs a two-step password reset screen. In step one the user asks for an email code: sendCode
 * stores the email id the server returns and starts a 60-second resend lockout, and checkCode
 * submits the code, switching step to 2 and swapping the visible layout when it passes. In step
 * two, onClick checks that the password is non-empty and that both fields match before
 * applyForgotPassword posts it and, on success, replaces this screen with the login screen. Each
 * request posts a parameter map through RestClient and decrypts the reply with AES256Cipher before
 * parsing it as JSON with an IsOK flag of "0" or "1". A short timer, restarted on each keystroke,
 * rechecks the password match once typing pauses.
 */
package com.zentaria.dallas_mo.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.KeyboardUtils;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;

import java.util.WeakHashMap;

public class ForgetPasswordFragment extends DallasFragment implements View.OnClickListener {
    private Button btn_back;
    private TextView title;
    private LinearLayout ll_info;
    private EditText et_email;
    private TextView tv_count_down;
    private TextView tv_email_hint;
    private EditText et_verification_code;
    private TextView tv_code_hint;
    private LinearLayout ll_pwd;
    private EditText et_pwd;
    private CheckBox cb_pwd;
    private EditText et_confirm_pwd;
    private CheckBox cb_confirm_pwd;
    private TextView tv_next;
    private TextView tv_pwd_hint;
    private Context context;
    private Activity aty;
    private ForgetPasswordFragment frg;
    /**
     * Resend lockout that runs for 60 seconds and ticks once a second. sendCode starts it after
     * the server accepts the request, and onFinish makes the send button clickable again.
     */
    private CountDownTimer codeTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds, so 59999 ms shows as 59s.
            long sec = millisUntilFinished / 1000;
            if (sec == 0) {
                tv_count_down.setText(sec + "s");
                onFinish();
            }
            tv_count_down.setText(sec + "s");
        }

        @Override
        public void onFinish() {
            tv_count_down.setClickable(true);
            tv_count_down.setText("Send Email Verification Code");
            tv_count_down.setBackgroundResource(R.drawable.bg_blue_solid_5_rect);
        }
    };
    /**
     * 1 while the email code is being verified, 2 once checkCode has passed and the password
     * fields are shown. onClick uses it to decide what the next button does.
     */
    int step = 1;
    /**
     * Starts empty and is filled only by a successful sendCode. checkCode sends it back so the
     * server can match the code to that email.
     */
    private String emailId = "";

    @Override
    public Object setLayout() {
        return R.layout.forget_password_fragment;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        context = getActivity();
        aty = getActivity();
        frg = this;
        initView();
        initOnclick();
    }

    private void initView() {

        btn_back = $(R.id.btn_back);
        title = $(R.id.title);
        title.setText("Forget Password");
        ll_info = $(R.id.ll_info);
        et_email = $(R.id.et_email);
        tv_count_down = $(R.id.tv_count_down);
        tv_email_hint = $(R.id.tv_email_hint);
        et_verification_code = $(R.id.et_verification_code);
        tv_code_hint = $(R.id.tv_code_hint);
        ll_pwd = $(R.id.ll_pwd);
        et_pwd = $(R.id.et_pwd);
        cb_pwd = $(R.id.cb_pwd);
        et_confirm_pwd = $(R.id.et_confirm_pwd);
        cb_confirm_pwd = $(R.id.cb_confirm_pwd);
        tv_pwd_hint = $(R.id.tv_pwd_hint);
        tv_next = $(R.id.tv_next);
        // A 1-second timer with a 2-second interval, so it finishes before it ticks. It is started
        // once here so the match hint is evaluated on first display.
        passwordCTO = new ConnectTimeOut(1000, 2000);
        passwordCTO.start();
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_email_hint.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancel then start acts as a debounce: the match check runs only 1 second after
                // the last change to either password field.
                passwordCTO.cancel();
                passwordCTO.start();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_confirm_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordCTO.cancel();
                passwordCTO.start();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initOnclick() {
        btn_back.setOnClickListener(this);
        tv_count_down.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        initCheckedChange(cb_pwd, et_pwd);
        initCheckedChange(cb_confirm_pwd, et_confirm_pwd);
    }

    /**
     * Shared by both password rows. The checkbox switches its field between visible and masked
     * text.
     */
    private void initCheckedChange(CheckBox cb_pwd, EditText et_pwd) {
        cb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Editable etext = et_pwd.getText();
                // Moves the cursor back to the end of the text after the input type changes, so
                // further typing appends.
                Selection.setSelection(etext, etext.length());
            }
        });
    }

    ConnectTimeOut passwordCTO;

    // True when both password fields hold the same text.
    private boolean passwordsMatch() {
        return et_pwd.getText().toString().equals(et_confirm_pwd.getText().toString());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_count_down) {
            sendCode();
        } else if (id == R.id.tv_next) {
            // In step 1 the next button verifies the code. In step 2 it submits the new password,
            // but only if the password is non-empty and both fields match.
            if (step == 1) {
                checkCode();
            } else if (step == 2) {
                if (TextUtils.isEmpty(et_pwd.getText().toString()) || !passwordsMatch()) {
                    tv_pwd_hint.setText("The password entered twice does not match !");
                    return;
                }
                applyForgotPassword();
            }
        }
    }

    /**
     * Sends the typed email and code together with the stored emailId. IsOK "0" shows the server
     * message under the code field, and "1" moves to step 2 and reveals the password layout.
     */
    private void checkCode() {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Email", et_email.getText().toString());
        map.put("VerCode", et_verification_code.getText().toString());
        map.put("EmailId", emailId);
        map.put("Func", "AppSignupManage-CheckForgotPassword");
        RestClient.builder()
                .params(map)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CommonResult result = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), CommonResult.class);
                        if (result.getIsOK().equals("0")) {
                            tv_code_hint.setText(result.getMsg());
                        } else if (result.getIsOK().equals("1")) {
                            if (step == 1) {
                                step = 2;
                            }
                            ll_info.setVisibility(View.GONE);
                            ll_pwd.setVisibility(View.VISIBLE);
                            tv_next.setText("To Login");
                        }
                    }
                }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                // Error replies show the server's message as a toast. Transport failures show the
                // generic server_error string instead.
                ToastUtils.showShort(context.getApplicationContext(), msg);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastUtils.showShort(context, getResources().getString(R.string.server_error));
            }
        }).build().post();
    }

    /**
     * Asks the server to email a code. On IsOK "1" it keeps the returned email id, greys out and
     * disables the send button, and starts the 60-second timer. On "0" it shows the server message
     * under the email field.
     */
    private void sendCode() {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Email", et_email.getText().toString());
        map.put("AppType", "ANDROID");
        map.put("Func", "AppSignupManage-SendMailRandomCode");
        RestClient.builder()
                .params(map)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        ForgetPwdRandomCode forgetPwdRandomCode = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), ForgetPwdRandomCode.class);
                        if (forgetPwdRandomCode.getIsOK().equals("0")) {
                            tv_email_hint.setText(forgetPwdRandomCode.getMsg());
                        } else if (forgetPwdRandomCode.getIsOK().equals("1")) {
                            emailId = forgetPwdRandomCode.getEmailid();
                            tv_count_down.setBackgroundResource(R.drawable.bg_light_blue_solid_5_rect);
                            tv_count_down.setClickable(false);
                            codeTimer.start();
                            tv_code_hint.setText("Verification Code has been sent to your mailbox");
                        }
                    }
                }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(context.getApplicationContext(), msg);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastUtils.showShort(context, getResources().getString(R.string.server_error));
            }
        }).build().post();
    }

    /**
     * Posts the email and new password. Any IsOK other than "1" leaves the user here and shows the
     * message. Success hides the keyboard and starts LoginFragment in place of this fragment.
     */
    private void applyForgotPassword() {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Email", et_email.getText().toString());
        map.put("Password", et_pwd.getText().toString());
        map.put("Func", "AppSignupManage-ApplyForgotPassword");
        RestClient.builder()
                .params(map)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CommonResult result = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), CommonResult.class);
                        if (!"1".equals(result.getIsOK())) {
                            tv_pwd_hint.setText(result.getMsg());
                            return;
                        }
                        KeyboardUtils.hideSoftInput(et_pwd);
                        getSupportDelegate().startWithPop(new LoginFragment());
                    }
                }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(context.getApplicationContext(), msg);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastUtils.showShort(context, getResources().getString(R.string.server_error));
            }
        }).build().post();
    }

    @Override
    public void onDestroyView() {
        // Both timers deliver callbacks that write to this fragment's views. Cancelling them here
        // keeps those callbacks from running after the views are destroyed.
        codeTimer.cancel();
        if (passwordCTO != null) {
            passwordCTO.cancel();
        }
        super.onDestroyView();
    }

    class ConnectTimeOut extends CountDownTimer {

        public ConnectTimeOut(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Logs the remaining time in tenths of a second.
            LogUtils.d(getClass(), "left time : " + (millisUntilFinished / 100));
        }

        @Override
        public void onFinish() {
            // Two empty fields clear the hint rather than count as a match error. For example,
            // "abc" against "" shows the mismatch hint, while "abc" against "abc" clears it.
            if (TextUtils.isEmpty(et_pwd.getText().toString()) && TextUtils.isEmpty(et_confirm_pwd.getText().toString())) {
                tv_pwd_hint.setText("");
            } else if (!passwordsMatch()) {
                tv_pwd_hint.setText("The password entered twice does not match !");
            } else {
                tv_pwd_hint.setText("");
            }
        }

    }
}
