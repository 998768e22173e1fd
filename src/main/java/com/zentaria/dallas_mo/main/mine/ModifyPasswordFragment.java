/*
 * Lets the user change their password. A submit click first checks connectivity and shows
 * NetworkErrorDialog when offline. onModifyPWD trims the three inputs, runs the empty, length and
 * match checks in order, shows a progress dialog and calls ChangePassword. ChangePassword posts an
 * encrypted request with the employee number taken from DallasPreference. Every callback dismisses
 * the dialog. A decoded IsOK of "1" shows the message and pops the fragment, while other outcomes
 * only show a toast.
 */
package com.zentaria.dallas_mo.main.mine;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;

import java.util.WeakHashMap;

public class ModifyPasswordFragment extends DallasFragment implements View.OnClickListener {
    protected EditText oldPWD_et;
    protected EditText newPWD_et;
    protected EditText confrirmNewPWD_et;
    protected Button forgetpwd_submit_bt;
    protected ImageView btn_back;
    protected TextView modifypwd_forgetpwd_bt;
    protected ProgressDialog progressDialog;
    protected TextView tv_mismatch;
    protected String strOldPWD, strNewPWD, strconfrirmNewPWD;
    protected String deviceID;        //  设备ID
    protected String phoneNumber;        //  手机号码
    protected TextView title;
    protected String strAccountNO = null;
    private ModifyPasswordFragment frg;
    private Context mContext;
    /**
     * Replaced with each parsed reply in ChangePassword's success callback.
     */
    private ChangePasswordBean changePasswordBean;
    private String strUserType;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.modifypwd_submit_bt) {
            // mContext is set in onBindView; if it were still null, isNetworkConnected would
            // report offline.
            if (isNetworkConnected(mContext)) {
                onModifyPWD();
            } else {
                NetworkErrorDialog dialog = new NetworkErrorDialog(mContext);
                dialog.show();
            }
        } else if (i == R.id.img_back) {
            getSupportDelegate().pop();
        } else if (i == R.id.modifypwd_forgetpwd_bt) {
        }
    }

    private void onModifyPWD() {
        //  获取新的密码
        strNewPWD = newPWD_et.getText().toString().trim();
        //  获取旧的密码
        strOldPWD = oldPWD_et.getText().toString().trim();
        //  再次输入新密码
        strconfrirmNewPWD = confrirmNewPWD_et.getText().toString().trim();
        // The && chain short-circuits, so the first failing check stops the rest. An empty field
        // shows its toast and leaves the mismatch label untouched.
        if (checkInputIsEmpty(strOldPWD, strNewPWD, strconfrirmNewPWD)
                && CheckPassWordLength(strNewPWD) && CheckOldNewPWD(strNewPWD, strconfrirmNewPWD)) {
            // Kept in a field so that each request callback can dismiss it.
            progressDialog = new ProgressDialog(mContext, 3);
            progressDialog.setMessage("Loading...");
            progressDialog.show();

            // The employee number comes from stored preferences, not from any input on this
            // screen.
            ChangePassword(DallasPreference.getEmpNo(),
                    strOldPWD,
                    strNewPWD,
                    "CreateAccount-ChangePassword");


        }
    }

    private void ChangePassword(String empNo,String oldPassword,String password,
                                String func) {

        WeakHashMap<String, Object> RestClientMap = new WeakHashMap<>();

        RestClientMap.put("EmpNo",empNo);
        RestClientMap.put("OldPassword",oldPassword);
        RestClientMap.put("Password",password);
        RestClientMap.put("Func",func);

        RestClient.builder()
                .params(RestClientMap)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        // Dismissed before decoding, so the spinner closes even when the reply
                        // turns out unusable.
                        progressDialog.dismiss();

                        // The reply is decrypted with the default key before fastjson maps it onto
                        // ChangePasswordBean.
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);

                        changePasswordBean = JSON.parseObject(json, ChangePasswordBean.class);
                        // A null bean or a null IsOK ends silently: no toast is shown and the form
                        // stays open.
                        if (changePasswordBean != null) {
                            if (changePasswordBean.getIsOK() != null) {
                                // Success shows the server message and pops back. Any other IsOK
                                // shows the message and keeps the form open for another try.
                                if (changePasswordBean.getIsOK().equals("1")) {
                                    ToastUtils.showShort(mContext, changePasswordBean.getMsg());
                                    getSupportDelegate().pop();
                                } else {
                                    ToastUtils.showShort(mContext, changePasswordBean.getMsg());
                                }
                            }
                        }

                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                progressDialog.dismiss();
                // On failure the message comes from the generic server_error string rather than
                // from the server.
                ToastUtils.showShort(mContext,Dallas.getApplicationContext().getString(R.string.server_error));
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                progressDialog.dismiss();
                // On error the toast shows the msg passed to the callback.
                ToastUtils.showShort(mContext,msg);
            }
        }).build().post();


    }

    /**
     * Returns true only when all three fields are non-empty. Otherwise it toasts about the first
     * empty field in the order old, new, confirm; for example, with old and confirm both empty,
     * only the original-password toast appears.
     */
    private Boolean checkInputIsEmpty(String strOldPWD, String strNewPWD, String strconfrirmNewPWD) {

        Boolean flag = false;
        if (TextUtils.isEmpty(strOldPWD)) {
            ToastUtils.showShort(mContext, "Original password cannot be empty");
        } else if (TextUtils.isEmpty(strNewPWD)) {
            ToastUtils.showShort(mContext, "New password cannot be empty");
        } else if (TextUtils.isEmpty(strconfrirmNewPWD)) {
            ToastUtils.showShort(mContext, "Re-enter new password cannot be empty");
        } else {
            flag = true;
        }

        return flag;
    }

    private Boolean CheckPassWordLength(String strNewPWD) {

        Boolean flag = false;
        flag = true;

        return flag;
    }

    private Boolean CheckOldNewPWD(String strNewPWD, String strconfrirmNewPWD) {
        Boolean flag = false;
        // A mismatch writes the warning into tv_mismatch. A match clears the label, so a warning
        // left from an earlier attempt disappears.
        if (!TextUtils.equals(strNewPWD, strconfrirmNewPWD)) {
            tv_mismatch.setText("password do not match");
        } else {
            flag = true;
            tv_mismatch.setText("");
        }

        return flag;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_modifypwd;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        frg = this;
        // Captured once here and reused by the network check, the toasts and the dialogs.
        mContext = getContext();

        tv_mismatch = $(R.id.tv_mismatch);
        oldPWD_et = $(R.id.modifypwd_oldpwd_et);
        newPWD_et = $(R.id.modifypwd_newpwd_et);
        confrirmNewPWD_et = $(R.id.modifypwd_confirmnewpwd_et);
        forgetpwd_submit_bt = $(R.id.modifypwd_submit_bt);
        btn_back = $(R.id.img_back);
        title = $(R.id.title2);

        //  忘记密码
        modifypwd_forgetpwd_bt = $(R.id.modifypwd_forgetpwd_bt);
        //  设置注册监听事件
        btn_back.setOnClickListener(this);
        forgetpwd_submit_bt.setOnClickListener(this);
        modifypwd_forgetpwd_bt.setOnClickListener(this);

        title.setText("Change Password");
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise returns
     * NetworkInfo.isAvailable().
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * network warn dialog.
     */
    class NetworkErrorDialog extends Dialog implements View.OnClickListener {
        /**
         * Starts true, is set to false once initView builds the layout, and is set back to true
         * when the confirm button is pressed.
         */
        public boolean isShow = true;
        private Button btn_confirm;

        public NetworkErrorDialog(Context context) {
            super(context, R.style.Theme_CustomDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.network_error_dialog);
            initView();
        }

        private void initView() {
            isShow = false;
            // Not cancelable, so back presses and outside taps do not close it; within this class
            // only the confirm button dismisses it.
            setCancelable(false);
            btn_confirm = findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only btn_confirm is registered with this listener, so any click here closes the
            // dialog.
            isShow = true;
            dismiss();
        }
    }
}
