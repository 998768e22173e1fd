/*
 * Shows a password prompt for the employee stored in DallasPreference and checks the typed
 * password with the server before handing it on. Tapping submit runs submitData, which posts the
 * employee number, the password and a Func value through RestClient. The success callback decrypts
 * the reply, parses it into PwdValidationBean and, only when both status fields equal "1", passes
 * the password to the static iPwdListener and pops this fragment. The static mIsOut flag is set to
 * true when the fragment leaves through a successful check or the back key.
 */
package com.zentaria.dallas_mo.face;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.login.ForgetPasswordFragment;

import java.util.WeakHashMap;

public class FrgCheckFacePwd extends DallasFragment implements View.OnClickListener {
    private ImageView img_close;
    private EditText edit_content;
    private Button btn_submit;
    private TextView tv_account, tv_name, tv_forget_pwd;
    /**
     * Static, so every instance shares whichever listener was last assigned; the caller must set
     * it before a check can succeed, because the success path calls it without a null check.
     */
    public static IPwdListener iPwdListener;
    private String password = "";
    private int heightFull = 0;
    /**
     * Only ever set to true in this class, and being static it keeps that value across instances
     * until code elsewhere clears it.
     */
    public static boolean mIsOut = false;

    public interface IPwdListener {
        void onPwdSuccess(String content);
    }

    @Override
    public Object setLayout() {
        // FrgOnlyPwd inflates the same layout, so both screens rely on the same view ids.
        return R.layout.aty_check_face_pwd;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        initView(root);
    }

    /**
     * Finds the views, fills the account and name labels from the stored employee number and name,
     * and sends clicks on the close icon, submit button and forget-password text to onClick.
     */
    private void initView(View view) {
        img_close = view.findViewById(R.id.img_close);
        edit_content = view.findViewById(R.id.edit_content);
        btn_submit = view.findViewById(R.id.btn_submit);
        tv_forget_pwd = view.findViewById(R.id.tv_forget_pwd);
        tv_account = view.findViewById(R.id.tv_account);
        tv_name = view.findViewById(R.id.tv_name);
        tv_account.setText(DallasPreference.getEmpNo());
        tv_name.setText(DallasPreference.getEmpName());
        img_close.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
    }

    //submit data
    private void submitData() {
        // Stored in a field because the asynchronous success callback reads it later; a second
        // submit before the first reply arrives overwrites it, so the callback passes on the most
        // recently typed text.
        password = edit_content.getText().toString();
        // Empty input never reaches the server and only produces a toast; whitespace-only text is
        // not empty and is sent as typed.
        if (!TextUtils.isEmpty(password)) {
            try {
                WeakHashMap<String, Object> myParams = new WeakHashMap<>();
                myParams.put("EmpNo", DallasPreference.getEmpNo());
                myParams.put("Password",
                        password);
                // FrgOnlyPwd sends this same Func value, so both screens run the same server
                // check.
                myParams.put("Func", "AppCommonPwd-Validation");

                RestClient.builder()
                        .params(myParams)
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                // The reply arrives encrypted and is decoded with the default key
                                // before it is logged and parsed.
                                String data = AES256Cipher.AES_Decode_Post_Default_Key(response);
                                LogUtils.e("CheckIsValidQrcode", data);
                                PwdValidationBean result = JSONObject.parseObject(data, PwdValidationBean.class);
                                // Comparing from the literal side makes a missing field count as
                                // failure instead of throwing; for example IsOK "1" with IsSuccess
                                // "0" shows the server message, and IsOK "0" shows it without
                                // looking at IsSuccess.
                                if ("1".equals(result.getIsOK())) {
                                    if ("1".equals(result.getIsSuccess())) {
                                        // The listener runs before pop(), while this fragment is
                                        // still on the stack, and receives the plain typed
                                        // password.
                                        iPwdListener.onPwdSuccess(password);
                                        mIsOut = true;
                                        pop();
                                    } else {
                                        ToastUtils.showShort(getContext(), result.getMsg());
                                    }

                                } else {
                                    ToastUtils.showShort(getContext(), result.getMsg());
                                }


                            }


                        })
                        .error(new IError() {
                            @Override
                            public void onError(int code, String msg) {
                                ToastUtils.showShort(getContext(), msg);
                            }
                        })
                        .failure(new IFailure() {
                            @Override
                            public void onFailure() {
                                // Checks that the fragment is still attached, since getString
                                // needs a context and the failure can arrive after the screen is
                                // gone.
                                if (getContext() != null) {
                                    ToastUtils.showShort(getContext(), getString(R.string.server_error));
                                }
                            }
                        })
                        .build()
                        .post();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showShort(getContext(), "Please enter password");
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back records the exit in mIsOut, and returning true reports the key as handled so only
        // this pop runs.
        mIsOut = true;
        pop();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close) {
            // The close icon pops without touching mIsOut, unlike back and a successful check.
            pop();
        } else if (id == R.id.btn_submit) {
            submitData();
        } else if (id == R.id.tv_forget_pwd) {
            // Opens the reset screen on top; this fragment stays underneath and is shown again
            // when that screen is popped.
            getSupportDelegate().start(new ForgetPasswordFragment());
        }
    }

    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAIL = 2;
    private static final int RESULT_SUCCESS_CODE = 17;
    private static final int SERVER_ERROR = 3;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SERVER_ERROR:
                    ToastUtils.showShort(getContext(), getString(R.string.server_error));
                    break;
                case RESULT_SUCCESS:
                    pop();
                    break;
                case RESULT_FAIL:
                    String errorMsg = (String) msg.obj;
                    ToastUtils.showShort(getContext(), errorMsg);
                    break;
            }

        }
    };

}
