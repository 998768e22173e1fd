/*
 * Prompts the stored employee for a password, validates it with the server and reports the result
 * to a static listener, using the same layout and request as FrgCheckFacePwd. submitData posts the
 * employee number, the password and the validation Func through RestClient. It then decrypts and
 * parses the reply into PwdValidationBean. When both IsOK and IsSuccess equal "1", it calls
 * iOnlyPwdListener with the password, the literal type "password" and the employee number, sets
 * mIsOut and pops. Back also sets mIsOut before popping; the close icon only pops.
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

public class FrgOnlyPwd extends DallasFragment implements View.OnClickListener {
    private ImageView img_close;
    private EditText edit_content;
    private Button btn_submit;
    private TextView tv_account, tv_name, tv_forget_pwd;
    /**
     * Static and shared by all instances; it has to be assigned before a successful check, because
     * it is invoked without a null check.
     */
    public static IOnlyPwdListener iOnlyPwdListener;
    private String password = "";
    private int heightFull = 0;
    /**
     * Only assigned true here and never reset in this class, so a true value persists into later
     * instances.
     */
    public static boolean mIsOut = false;

    public interface IOnlyPwdListener {
        void onOnlyPwdSuccess(String psw, String type, String EmployeeID);
    }

    @Override
    public Object setLayout() {
        return R.layout.aty_check_face_pwd;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        initView(root);
    }

    /**
     * Binds the views, shows the stored employee number and name, and routes all three clickable
     * views to onClick.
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
        // Kept in a field for the later success callback; a repeat submit before the reply
        // replaces it, and the callback then reports the newer text.
        password = edit_content.getText().toString();
        // Blank input stops here with a toast; text made only of spaces is still sent.
        if (!TextUtils.isEmpty(password)) {
            try {
                WeakHashMap<String, Object> myParams = new WeakHashMap<>();
                myParams.put("EmpNo", DallasPreference.getEmpNo());
                myParams.put("Password",
                        password);
                // Same Func value as FrgCheckFacePwd, so the server performs the same password
                // check for both screens.
                myParams.put("Func", "AppCommonPwd-Validation");

                RestClient.builder()
                        .params(myParams)
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                // The response body is encrypted and is decoded with the default
                                // key before parsing.
                                String data = AES256Cipher.AES_Decode_Post_Default_Key(response);
                                LogUtils.e("CheckIsValidQrcode", data);
                                PwdValidationBean result = JSONObject.parseObject(data, PwdValidationBean.class);
                                // Literal-first comparison turns a null field into a failure
                                // rather than an exception; with IsOK "1" and IsSuccess "0", or
                                // with IsOK "0", the server's message is toasted and the fragment
                                // stays open.
                                if ("1".equals(result.getIsOK())) {
                                    if ("1".equals(result.getIsSuccess())) {
                                        // The second argument is always the fixed string
                                        // "password", and the third is the stored employee number,
                                        // read again at this moment rather than when the request
                                        // was sent.
                                        iOnlyPwdListener.onOnlyPwdSuccess(password, "password", DallasPreference.getEmpNo());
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
                                // Skips the toast if the fragment has detached, because getString
                                // would need a context.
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
        // Marks the exit before popping; returning true tells the caller the back key was
        // consumed.
        mIsOut = true;
        pop();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close) {
            // Leaves without setting mIsOut, unlike back and a successful check.
            pop();
        } else if (id == R.id.btn_submit) {
            submitData();
        } else if (id == R.id.tv_forget_pwd) {
            // Starts the reset flow on top of this fragment, which remains on the stack beneath
            // it.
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
