/*
 * Shows a password prompt with the employee number and name read from AppPrefs, then posts the
 * typed password with EmpNo and a fixed Func value through NetworkRequest. On success the response
 * is decrypted with AesCipher and parsed into PwdValidationBean. Only when both IsOK and IsSuccess
 * are "1" is the password handed to the static dataSaver, the static passwordVerified flag set and
 * the fragment popped. Otherwise the server message is toasted. The close icon and the back key
 * pop the fragment; the forget-password link opens ForgetPasswordFragment.
 */
package app.password;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.face.PwdValidationBean;

import app.config.HorizontalAnimFragment;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.json.JsonParser;
import app.log.DebugLog;
import com.zentaria.dallas_mo.login.ForgetPasswordFragment;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;

import java.util.WeakHashMap;

public class PasswordCheckFragment extends HorizontalAnimFragment implements View.OnClickListener {
    public ImageView closeImage;
    public EditText passwordInput;
    public Button submitButton;
    public TextView forgetPwdText;
    public TextView accountText;
    public TextView nameText;

    /**
     * Holds the last submitted text, and the success callback reads it when saving, so a second
     * submit before a response arrives changes what gets saved.
     */
    public String password="";
    public interface DataSaver {
        void save(String data, String key, String flag);
    }

    /**
     * Static and not assigned in this class; it must be set before a successful validation,
     * because the success path calls save on it directly. save gets the password, the literal key
     * "password", and the employee number.
     */
    public static DataSaver dataSaver;

    /**
     * Shared across instances; it is set to true only after a successful validation and is never
     * reset here.
     */
    public static boolean passwordVerified=false;

    public PasswordCheckFragment() {
        // The handler is created but no reference to it is kept
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Code 1 pops the fragment, 2 toasts the String carried in obj, 3 toasts the
                // server_error string; any other code is ignored.
                switch (msg.what){
                    case 1:
                        pop();
                        break;
                    case 2:
                        String errorMsg = (String) msg.obj;
                        ToastUtils.showShort(getContext(), errorMsg);
                        break;
                    case 3:
                        ToastUtils.showShort(getContext(), getString(R.string.server_error));
                        break;
                }
            }
        };
    }

    @Override
    public boolean onBackPressedSupport() {
        pop();
        // Returning true marks the back press as consumed after the pop.
        return true;
    }

    @Override
    public Object setLayout() {
        return R.layout.aty_check_face_pwd;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        bindViews(rootView);
    }

    /**
     * Must run before submitPassword because it assigns passwordInput; the fragment registers
     * itself as the one click listener for all three clickable views.
     */
    public final void bindViews(View rootView) {
        closeImage = rootView.findViewById(R.id.img_close);
        passwordInput = rootView.findViewById(R.id.edit_content);
        submitButton = rootView.findViewById(R.id.btn_submit);
        forgetPwdText = rootView.findViewById(R.id.tv_forget_pwd);
        accountText = rootView.findViewById(R.id.tv_account);
        nameText = rootView.findViewById(R.id.tv_name);

        // Read once at bind time; later changes in AppPrefs are not reflected.
        accountText.setText(AppPrefs.getEmpNo());
        nameText.setText(AppPrefs.getEmpName());

        closeImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
    }

    public final void submitPassword() {
        password=passwordInput.getText().toString();
        // TextUtils.isEmpty is false for whitespace, so a password of only spaces is still sent.
        if(!TextUtils.isEmpty(password)) {
            try {
                WeakHashMap<String, Object> map = new WeakHashMap<>();
                map.put("EmpNo", AppPrefs.getEmpNo());
                map.put("Password", password);
                map.put("Func", "AppCommonPwd-Validation");
                RequestBuilder request = NetworkRequest.newBuilder();
                request.setParams(map);
                request.setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The body is decrypted before parsing, and the plain result is logged
                        // under the CheckIsValidQrcode tag.
                        String result= AesCipher.decryptResponse(response);
                        DebugLog.logErrorTagged("CheckIsValidQrcode",result);
                        PwdValidationBean pwdValidationBean =JsonParser.parseObject(result, PwdValidationBean.class);
                        // Example: IsOK "1" with IsSuccess "0" shows Msg and keeps the prompt
                        // open; IsOK "0" shows Msg whatever IsSuccess holds.
                        if("1".equals(pwdValidationBean.getIsOK())){
                            if("1".equals(pwdValidationBean.getIsSuccess())){
                                dataSaver.save(password, "password", AppPrefs.getEmpNo());
                                passwordVerified = true;
                                pop();
                            }
                            else {
                                ToastUtils.showShort(getContext(), pwdValidationBean.getMsg());
                            }
                        }
                        else {
                            ToastUtils.showShort(getContext(), pwdValidationBean.getMsg());
                        }

                    }
                });
                request.setCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        // The numeric code is dropped; only the message text is shown.
                        ToastUtils.showShort(getContext(), msg);

                    }
                });
                request.setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        // Shows the generic server_error text whenever this handler is invoked.
                        ToastUtils.showShort(getContext(), getString(R.string.server_error));

                    }
                });
                request.build().post();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            ToastUtils.showShort(getContext(), "Please enter password");
        }
    }

    @Override
    public void onClick(View v) {
        // Ids that match none of the three branches are ignored.
        int viewId = v.getId();
        if(viewId==R.id.img_close){
            pop();
        }
        else if(viewId==R.id.btn_submit){
            submitPassword();

        }
        else  if(viewId==R.id.tv_forget_pwd){
            // Opens ForgetPasswordFragment through the support delegate; this fragment is not
            // popped here.
            getSupportDelegate().start(new ForgetPasswordFragment());
        }
    }
}
