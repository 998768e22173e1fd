/*
 * Signs a user into the chat app by one of three routes: a password login, a registration check
 * that can instead file an account application or show that application's approval steps, and a
 * hand-off to an external app whose returned account id is looked up as an employee. Each request
 * is built with RequestBuilder and given three callbacks: a response handler, an error-code
 * callback and a failure handler. Each response handler decrypts the reply with AesCipher and
 * reads IsOK and Msg from it. Both successful paths store the employee in AppPrefs, start
 * AppRuntime, reset ChatServices, set result 11 and open MainActivity. The text on bt_login tells
 * the handlers whether the screen is in login or register mode.
 */
package com.zentaria.ichat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.zentaria.dallas_core.activites.PermissionCheckActivity;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.User;
import com.zentaria.dallas_mo.bean.GetUserInfoByUidBean;
import com.zentaria.dallas_mo.message.bean.GetSignLogBean;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.core.AppContexts;
import app.core.AppRuntime;
import app.crypto.AesCipher;
import app.device.DeviceInfo;
import app.dialog.LogoutDialog;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.image.ImageLoader;
import app.json.JsonParser;
import app.log.DebugLog;
import app.login.LoginCallback;
import com.zentaria.dallas_mo.login.LoginFragment;
import app.prefs.AppPrefs;
import app.util2.PreKeyUserStore;
import app.toast.AppToast;
import app.util.ActivityUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;

/**
 * Of the LoginCallback methods, only onLoginSuccess does any work here; the login flow itself is
 * driven by the request callbacks below.
 */
public class LoginActivity extends PermissionCheckActivity implements View.OnClickListener, LoginCallback {
    // The login module's keys are blanked in the tree ("YOUR_..."): a setting of the run gives them (iportal.loginKey / iportal.userInfoKey).
    private static final String LOGIN_KEY = System.getProperty("iportal.loginKey", "YOUR_LOGIN_KEY");
    /**
     * USER_INFO_KEY decrypts only the UserInfo string nested in a successful login reply;
     * LOGIN_KEY encrypts the request, wraps the k digest and decrypts the outer reply.
     */
    private static final String USER_INFO_KEY = System.getProperty("iportal.userInfoKey", "YOUR_USER_INFO_KEY");
    /**
     * Every request here reads the account as typed and upper-cases it, so "ab12" is sent as
     * "AB12".
     */
    public EditText accountInput;
    public EditText passwordInput;
    /**
     * Created in onCreate and shared by every flow: login, getSignLog and insertFormApply show it,
     * and their handlers dismiss it; getUserInfoByUid and checkRegister never show it.
     */
    public ProgressDialog progressDialog;
    public ImageView backgroundImage;

    /**
     * Decrypts the reply with LOGIN_KEY into a map; if IsOK is absent, the equals call throws, and
     * the catch shows "error".
     */
    private void handleLoginResult(String data) {
        try {
            Map<String, String> map = (Map) JsonParser.parse(AesCipher.decrypt(data, LOGIN_KEY));
            if (map.get("IsOK").equals("1")) {
                // The employee record is a second encrypted layer inside the reply, opened with
                // USER_INFO_KEY.
                JSONObject parseObject = JsonParser.parseObject(AesCipher.decrypt(map.get("UserInfo"), USER_INFO_KEY));
                AppPrefs.setEmpNo(parseObject.getString("EmpNo"));
                AppPrefs.setEmpName(parseObject.getString("EmpName"));
                AppPrefs.setAccountInfo(parseObject.getString("AccountId"));
                User user = new User();
                user.setNickname(AppPrefs.getEmpName());
                // The chat username is the employee number in lower case, for example "E1001"
                // becomes "e1001".
                user.setUsername(AppPrefs.getEmpNo().toLowerCase());
                PreKeyUserStore.setPreKeyUser(user);
                ((AppRuntime) AppContexts.getAppContext()).start();
                ChatServices.getInstance().reset();
                List<ChatRecord> query = ChatQueries.listChatRecords();
                // The logout time is taken from the first chat record; when there are no records,
                // or the query returns null, the stored value is left as it was.
                if (query != null && query.size() > 0) {
                    AppPrefs.setLogoutAppTime(query.get(0).getChatTime());
                }
                this.progressDialog.dismiss();
                setResult(11); // LoginHomeActivity closes itself on 11
                startActivity(new Intent(this, MainActivity.class));
                onBackPressed();
                return;
            }
            // A reply whose IsOK is not "1" shows the server's own Msg.
            this.progressDialog.dismiss();
            AppToast.showShort(this, map.get("Msg"));
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
            this.progressDialog.dismiss();
            AppToast.showShort(this, "error");
        }
    }

    /**
     * errorCode is not used; only the message is shown.
     */
    private void onLoginError(int errorCode, String msg) {
        this.progressDialog.dismiss();
        AppToast.showShort(this, msg);
    }

    private void onLoginFailure() {
        this.progressDialog.dismiss();
        AppToast.showShort(this, "error");
    }

    /**
     * Keeps the drawable's ConstantState so a fresh copy can be made later; returns null when the
     * view has no background.
     */
    private static Drawable.ConstantState backgroundState(View view) {
        Drawable background = view.getBackground();
        return background == null ? null : background.getConstantState();
    }

    /**
     * newDrawable builds a new instance from the saved state, so a recycled row that was painted
     * blue gets its layout background back; a null state clears the background.
     */
    private static void restoreBackground(View view, Drawable.ConstantState state) {
        view.setBackgroundDrawable(state == null ? null : state.newDrawable());
    }

    /**
     * Undoes the 0.5 dimming that showSignLogDialog applies; the dialog argument is not used.
     */
    private void restoreWindowAlpha(DialogInterface dialogInterface) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 1.0f;
        getWindow().setAttributes(attributes);
    }

    /**
     * The progress dialog is dismissed first, so every exit below leaves it closed.
     */
    private void onSignLogResult(String data) {
        this.progressDialog.dismiss();
        try {
            GetSignLogBean getSignLogBean = JsonParser.parseObject(AesCipher.decryptResponse(data), GetSignLogBean.class);
            if (getSignLogBean != null) {
                // IsOK "1" with a null list falls through and toasts Msg instead of opening an
                // empty dialog.
                if ("1".equals(getSignLogBean.getIsOK()) && getSignLogBean.getList() != null) {
                    showSignLogDialog(getSignLogBean.getList());
                    return;
                }
                AppToast.showShort(this, getSignLogBean.getMsg());
                return;
            }
            // A reply that parses to null shows "data error" rather than "error".
            AppToast.showShort(this, "data error");
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
            AppToast.showShort(this, "error");
        }
    }

    /**
     * The failure and error callbacks for the approval-log request only close the progress dialog
     * and show a toast.
     */
    private void onSignLogFailure() {
        this.progressDialog.dismiss();
        AppToast.showShort(this, "error");
    }

    private void onSignLogError(int errorCode, String msg) {
        this.progressDialog.dismiss();
        AppToast.showShort(this, msg);
    }

    /**
     * Msg is shown whatever the value of IsOK; a missing Msg or a failed decrypt shows "error".
     */
    private void onInsertFormResult(String data) {
        this.progressDialog.dismiss();
        try {
            AppToast.showShort(this, new org.json.JSONObject(AesCipher.decryptResponse(data)).getString("Msg"));
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
            AppToast.showShort(this, "error");
        }
    }

    private void onInsertFormFailure() {
        this.progressDialog.dismiss();
        AppToast.showShort(this, "error");
    }

    private void onInsertFormError(int errorCode, String msg) {
        this.progressDialog.dismiss();
        AppToast.showShort(this, msg);
    }

    /**
     * accountId is the Uid returned by the external app. It is copied onto the bean so the direct
     * sign-in branch of onRegisterCheckResult can store it.
     */
    private void onUserInfoResult(String accountId, String data) {
        try {
            GetUserInfoByUidBean getUserInfoByUidBean = JsonParser.parseObject(AesCipher.decryptResponse(data), GetUserInfoByUidBean.class);
            if (getUserInfoByUidBean != null) {
                if ("1".equals(getUserInfoByUidBean.getIsOK())) {
                    getUserInfoByUidBean.setAccountId(accountId);
                    // Passing a non-null bean sends EmpNo from the lookup, and it makes
                    // onRegisterCheckResult sign in without a password.
                    checkRegister(getUserInfoByUidBean);
                    return;
                }
                AppToast.showShort(this, getUserInfoByUidBean.getMsg());
                return;
            }
            AppToast.showShort(this, "error");
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
            AppToast.showShort(this, "error");
        }
    }

    /**
     * There is nothing to dismiss, because getUserInfoByUid never shows the progress dialog.
     */
    private void onUserInfoError(int errorCode, String msg) {
        AppToast.showShort(this, msg);
    }

    private void onUserInfoFailure() {
        AppToast.showShort(this, "error");
    }

    /**
     * A null bean means the button started the check, and a non-null bean means the external app
     * did. For example: in login mode with IsRegister "1", the handler calls login(). In register
     * mode with IsRegister not "1" and an empty FormCode, it calls insertFormApply(). In register
     * mode with a non-empty FormCode, it calls getSignLog(FormCode).
     */
    private void onRegisterCheckResult(GetUserInfoByUidBean getUserInfoByUidBean, String data) {
        try {
            org.json.JSONObject jSONObject = new org.json.JSONObject(AesCipher.decryptResponse(data));
            if ("1".equals(jSONObject.getString("IsOK"))) {
                if (getUserInfoByUidBean == null) {
                    // The mode is read from the button text, which the tv_login and tv_register
                    // cases of onClick swap.
                    if (((Button) findViewById(R.id.bt_login)).getText().equals(getResources().getString(R.string.login))) {
                        if ("1".equals(jSONObject.getString("IsRegister"))) {
                            login();
                            return;
                        }
                        // In login mode, an account that is not registered gets the server's Msg
                        // and no login is attempted.
                        AppToast.showShort(this, jSONObject.getString("Msg"));
                    } else if ("1".equals(jSONObject.getString("IsRegister"))) {
                        // In register mode, an account that is already registered only gets the
                        // server's Msg.
                        AppToast.showShort(this, jSONObject.getString("Msg"));
                    } else if (StringUtils.isEmpty(jSONObject.getString("FormCode"))) {
                        insertFormApply();
                    } else {
                        getSignLog(jSONObject.getString("FormCode"));
                    }
                } else {
                    // This is the same sign-in sequence as in handleLoginResult, but it is fed
                    // from the looked-up bean instead of a decrypted UserInfo.
                    AppPrefs.setEmpNo(getUserInfoByUidBean.getEmpNo());
                    AppPrefs.setEmpName(getUserInfoByUidBean.getEmpName());
                    AppPrefs.setAccountInfo(getUserInfoByUidBean.getAccountId());
                    User user = new User();
                    user.setNickname(AppPrefs.getEmpName());
                    user.setUsername(AppPrefs.getEmpNo().toLowerCase());
                    PreKeyUserStore.setPreKeyUser(user);
                    ((AppRuntime) AppContexts.getAppContext()).start();
                    ChatServices.getInstance().reset();
                    List<ChatRecord> query = ChatQueries.listChatRecords();
                    if (query != null && query.size() > 0) {
                        AppPrefs.setLogoutAppTime(query.get(0).getChatTime());
                    }
                    this.progressDialog.dismiss();
                    setResult(11); // LoginHomeActivity closes itself on 11
                    startActivity(new Intent(this, MainActivity.class));
                    onBackPressed();
                }
            } else {
                // Any IsOK other than "1" stops here with the server's Msg.
                AppToast.showShort(this, jSONObject.getString("Msg"));
            }
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
            AppToast.showShort(this, "error");
        }
    }

    private void onRegisterCheckError(int errorCode, String msg) {
        AppToast.showShort(this, msg);
    }

    /**
     * As with the other failure callbacks, only a generic "error" toast is shown.
     */
    private void onRegisterCheckFailure() {
        AppToast.showShort(this, "error");
    }

    /**
     * The other LoginCallback methods below are left empty.
     */
    @Override
    public void onLoginSuccess() {
        this.progressDialog.dismiss();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onLoginFailed(String msg) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onLogoutResult(boolean reLogin, String msg) {
    }

    /**
     * The body has four fields. c is the encrypted JSON of Account, Func and Password. k is
     * LoginFragment.getMd5BigerPostResponseStr over LOGIN_KEY + c + LOGIN_KEY, upper-cased. t is
     * the time in whole seconds, so 12345678 ms is sent as "12345".
     */
    public final void login() {
        this.progressDialog.show();
        WeakHashMap weakHashMap = new WeakHashMap();
        weakHashMap.put("syscode", "XT");
        weakHashMap.put("apifunc", "Login");
        JSONObject loginInfo = new JSONObject();
        loginInfo.put("Account", this.accountInput.getText().toString().toUpperCase());
        loginInfo.put("Func", "{0}");
        // The password is sent exactly as typed; only the account is upper-cased.
        loginInfo.put("Password", this.passwordInput.getText().toString());
        String strEncrypt = AesCipher.encrypt(loginInfo.toJSONString(), LOGIN_KEY);
        weakHashMap.put("c", strEncrypt);
        weakHashMap.put("k", LoginFragment.getMd5BigerPostResponseStr(LOGIN_KEY + strEncrypt + LOGIN_KEY).toUpperCase());
        weakHashMap.put("t", String.valueOf(System.currentTimeMillis() / 1000));
        org.json.JSONObject requestBody = new org.json.JSONObject();
        // Copies the entries into an org.json object; an entry that fails to insert is logged and
        // left out of the body.
        for (Map.Entry entry : (Set<Map.Entry>) weakHashMap.entrySet()) {
            try {
                requestBody.put((String) entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                DebugLog.logErrorDefault(e.getMessage());
            }
        }
        RequestBuilder builderNewBuilder = NetworkRequest.newBuilder();
        // Encryption on the builder is turned off, because the body already carries its own
        // encrypted c field.
        builderNewBuilder.setEncrypted(false);
        builderNewBuilder.setTag("ffff-1598607417171-10195227226-0031");
        builderNewBuilder.setJsonBody(requestBody.toString());
        builderNewBuilder.setResponseHandler(data -> {
            handleLoginResult(data);
        });
        builderNewBuilder.setCallback((errorCode, msg) -> {
            onLoginError(errorCode, msg);
        });
        builderNewBuilder.setResultHandler(() -> {
            onLoginFailure();
        });
        builderNewBuilder.build().postModule();
    }

    /**
     * The title depends on the second entry: if it has an OptTime, the "signed" title is used. A
     * list with fewer than two entries always gets the "unsigned" title.
     */
    public final void showSignLogDialog(final List<GetSignLogBean.ListBean> list) {
        View viewInflate = getLayoutInflater().inflate(R.layout.dlg_sign_log, null);
        final Dialog dialog = new Dialog(this, R.style.BottomWindowDialog);
        TextView titleView = (TextView) viewInflate.findViewById(R.id.tv_title);
        TextView subtitleView = (TextView) viewInflate.findViewById(R.id.tv_subtitle);
        ListView listView = (ListView) viewInflate.findViewById(R.id.lv_sign_log);
        ImageView closeView = (ImageView) viewInflate.findViewById(R.id.close);
        if (list.size() >= 2) {
            if (StringUtils.isEmpty(list.get(1).getOptTime())) {
                titleView.setText(R.string.dlg_myqrcode_unsign_code);
            } else {
                titleView.setText(R.string.dlg_myqrcode_signed_code);
            }
        } else {
            titleView.setText(R.string.dlg_myqrcode_unsign_code);
        }
        subtitleView.setText(R.string.dlg_myqrcode_sign_code_tips);
        // Each row stands for one approval step. The row part is hidden at index 0. It is blue
        // when that step has an OptTime. The divider below a row is blue when the next step has
        // one.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int i) {
                return list.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            // Holds the child views along with their inflated background, icon and visibility, so
            // a recycled row can be reset to the layout's defaults.
            class ViewHolder {
                View dividerView;
                ImageView iconView;
                View rowView;
                TextView timeView;
                TextView titleView;
                Drawable.ConstantState rowBackground;
                Drawable.ConstantState dividerBackground;
                Drawable iconDrawable;
                int timeVisibility;

                ViewHolder() {
                }
            }

            @Override
            @SuppressLint({"ResourceAsColor"})
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;
                if (view == null) {
                    ViewHolder newHolder = new ViewHolder();
                    view = View.inflate(LoginActivity.this, R.layout.item_sign_log, null);
                    newHolder.rowView = view.findViewById(R.id.item_sign_log);
                    newHolder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                    newHolder.dividerView = view.findViewById(R.id.line);
                    newHolder.titleView = (TextView) view.findViewById(R.id.tv_sign_title);
                    newHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
                    // Captured once, right after inflation and before any colour is applied, so
                    // these reflect the layout and not an earlier position.
                    newHolder.rowBackground = backgroundState(newHolder.rowView);
                    newHolder.dividerBackground = backgroundState(newHolder.dividerView);
                    newHolder.iconDrawable = newHolder.iconView.getDrawable();
                    newHolder.timeVisibility = newHolder.timeView.getVisibility();
                    view.setTag(newHolder);
                    viewHolder = newHolder;
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.titleView.setText(list.get(i).getRouteName());
                if (i == 0) {
                    viewHolder.rowView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.rowView.setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(list.get(i).getOptTime())) {
                        viewHolder.rowView.setBackgroundColor(Color.parseColor("#296AD3"));
                    } else {
                        // The reset is needed because a recycled view may have been painted blue
                        // for another position.
                        restoreBackground(viewHolder.rowView, viewHolder.rowBackground);
                    }
                }
                if (!StringUtils.isEmpty(list.get(i).getOptTime())) {
                    ImageLoader.with(LoginActivity.this).load(R.drawable.select_item).into(viewHolder.iconView);
                    viewHolder.timeView.setText(list.get(i).getOptTime());
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                } else {
                    // Clears the loader on the icon first, so the layout's default drawable can be
                    // put back on it.
                    ImageLoader.with(LoginActivity.this).clear(viewHolder.iconView);
                    viewHolder.iconView.setImageDrawable(viewHolder.iconDrawable);
                    viewHolder.timeView.setVisibility(viewHolder.timeVisibility);
                }
                // The last row hides its divider, which also keeps list.get(i + 1) from going past
                // the end.
                if (i == getCount() - 1) {
                    viewHolder.dividerView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.dividerView.setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(list.get(i + 1).getOptTime())) {
                        viewHolder.dividerView.setBackgroundColor(Color.parseColor("#296AD3"));
                    } else {
                        restoreBackground(viewHolder.dividerView, viewHolder.dividerBackground);
                    }
                }
                return view;
            }
        });
        closeView.setOnClickListener(view -> {
            dialog.cancel();
        });
        // The width is four fifths of the screen, with integer division first: 1080 gives 216 * 4
        // = 864.
        dialog.setContentView(viewInflate, new ViewGroup.LayoutParams((ScreenUtils.getScreenWidth() / 5) * 4, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // Dims the activity window while the dialog is open; the dismiss listener set below
        // restores alpha 1.0, and cancelling from the close icon also triggers it.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        dialog.setOnDismissListener(dialogInterface -> {
            restoreWindowAlpha(dialogInterface);
        });
    }

    /**
     * FormCode comes from the register check; EmpNo is the upper-cased account field.
     */
    public final void getSignLog(String formCode) {
        this.progressDialog.show();
        RequestBuilder builderNewBuilder = NetworkRequest.newBuilder();
        builderNewBuilder.addParam("Func", "账号-Form-GetSignLog");
        builderNewBuilder.addParam("EmpNo", this.accountInput.getText().toString().toUpperCase());
        builderNewBuilder.addParam("FormCode", formCode);
        builderNewBuilder.setTag("ffff-1599185942090-10195227226-0257");
        builderNewBuilder.setResponseHandler(data -> {
            onSignLogResult(data);
        });
        builderNewBuilder.setResultHandler(() -> {
            onSignLogFailure();
        });
        builderNewBuilder.setCallback((errorCode, msg) -> {
            onSignLogError(errorCode, msg);
        });
        builderNewBuilder.build().post();
    }

    /**
     * Files an account application with a fixed FormId and FormInfo for the typed account; the
     * reply's Msg is shown by onInsertFormResult.
     */
    public final void insertFormApply() {
        this.progressDialog.show();
        RequestBuilder builderNewBuilder = NetworkRequest.newBuilder();
        builderNewBuilder.addParam("Func", "账号-Form-InsertFormApply");
        builderNewBuilder.addParam("FormId", "10019");
        builderNewBuilder.addParam("EmpNo", this.accountInput.getText().toString().toUpperCase());
        builderNewBuilder.addParam("FormInfo", "1||讯小通APP申请账号||");
        builderNewBuilder.setTag("ffff-1599186087872-10195227226-0261");
        builderNewBuilder.setResponseHandler(data -> {
            onInsertFormResult(data);
        });
        builderNewBuilder.setResultHandler(() -> {
            onInsertFormFailure();
        });
        builderNewBuilder.setCallback((errorCode, msg) -> {
            onInsertFormError(errorCode, msg);
        });
        builderNewBuilder.build().post();
    }

    /**
     * A launch intent is checked first to confirm the app is installed, and then its login
     * activity is targeted directly. onActivityResult expects request 200 back with result 201.
     * Any exception, such as an activity that cannot be found, is only logged.
     */
    public final void loginWithIportal() {
        try {
            if (getPackageManager().getLaunchIntentForPackage("com.zentaria.iportalandroid") != null) {
                ComponentName componentName = new ComponentName("com.zentaria.iportalandroid", "com.zentaria.iportal.aty.AtyLogin");
                Intent intent = new Intent("login");
                Bundle bundle = new Bundle();
                bundle.putString("Key", "iRecurit");
                intent.putExtras(bundle);
                intent.setComponent(componentName);
                startActivityForResult(intent, 200);
            } else {
                AppToast.showShort(this, "您还未安装爱口袋，无法通过爱口袋登录");
            }
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
        }
    }

    /**
     * Sends the account id together with the device model and OS version; no progress dialog is
     * shown during this lookup.
     */
    public final void getUserInfoByUid(String accountId) {
        WeakHashMap<String, Object> weakHashMap = new WeakHashMap<>();
        weakHashMap.put("Func", "账号-Account-GetUserInfoByUid");
        weakHashMap.put("AccountId", accountId);
        weakHashMap.put("ModelNo", DeviceInfo.getDeviceModel());
        weakHashMap.put("OsVer", DeviceInfo.getOsVersion());
        RequestBuilder builderNewBuilder = NetworkRequest.newBuilder();
        builderNewBuilder.setParams(weakHashMap);
        builderNewBuilder.setTag("ffff-1599180561769-10195227226-0170");
        builderNewBuilder.setResponseHandler(data -> {
            onUserInfoResult(accountId, data);
        });
        builderNewBuilder.setCallback((errorCode, msg) -> {
            onUserInfoError(errorCode, msg);
        });
        builderNewBuilder.setResultHandler(() -> {
            onUserInfoFailure();
        });
        builderNewBuilder.build().post();
    }

    /**
     * EmpNo comes from the typed account when bean is null, and from the lookup otherwise. The
     * lambda captures the bean so the handler knows which path started the check.
     */
    public final void checkRegister(GetUserInfoByUidBean getUserInfoByUidBean) {
        WeakHashMap<String, Object> weakHashMap = new WeakHashMap<>();
        weakHashMap.put("Func", "账号-Account-getIsRegisterXxt2");
        if (getUserInfoByUidBean == null) {
            weakHashMap.put("EmpNo", this.accountInput.getText().toString().toUpperCase());
        } else {
            weakHashMap.put("EmpNo", getUserInfoByUidBean.getEmpNo());
        }
        RequestBuilder builderNewBuilder = NetworkRequest.newBuilder();
        builderNewBuilder.setParams(weakHashMap);
        builderNewBuilder.setTag("ffff-1638513627620-10195227226-1272");
        builderNewBuilder.setResponseHandler(data -> {
            onRegisterCheckResult(getUserInfoByUidBean, data);
        });
        builderNewBuilder.setCallback((errorCode, msg) -> {
            onRegisterCheckError(errorCode, msg);
        });
        builderNewBuilder.setResultHandler(() -> {
            onRegisterCheckFailure();
        });
        builderNewBuilder.build().post();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 200 answered with 201 is handled; without extras, or without a Uid key,
        // nothing happens.
        if (requestCode == 200 && resultCode == 201) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("Uid")) {
                getUserInfoByUid(extras.getString("Uid"));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                // In login mode, both the account and the password must be filled in. In register
                // mode, only the account is checked. Both modes go through checkRegister(null).
                if (((Button) findViewById(R.id.bt_login)).getText().equals(getResources().getString(R.string.login))) {
                    if (TextUtils.isEmpty(this.accountInput.getText().toString())) {
                        Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextUtils.isEmpty(this.passwordInput.getText().toString())) {
                        Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        checkRegister(null);
                        return;
                    }
                }
                if (TextUtils.isEmpty(this.accountInput.getText().toString())) {
                    Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    checkRegister(null);
                    return;
                }
            case R.id.tv_iportal:
                loginWithIportal();
                return;
            // Switches to register mode: the password field is hidden and the button text is
            // swapped, which changes how onRegisterCheckResult branches.
            case R.id.tv_login:
                findViewById(R.id.tv_import).setVisibility(View.GONE);
                this.passwordInput.setVisibility(View.GONE);
                findViewById(R.id.tv_login).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.bt_login)).setText(getResources().getString(R.string.register));
                findViewById(R.id.tv_register).setVisibility(View.VISIBLE);
                return;
            // Switches back to login mode and shows the password field again.
            case R.id.tv_register:
                findViewById(R.id.tv_register).setVisibility(View.GONE);
                findViewById(R.id.tv_import).setVisibility(View.INVISIBLE);
                this.passwordInput.setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.bt_login)).setText(getResources().getString(R.string.login));
                findViewById(R.id.tv_login).setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        this.backgroundImage = (ImageView) findViewById(R.id.iv_background);
        // With "FollowSystem", the locale's language and country are joined, so "zh" and "TW" give
        // "zhTW" and the TW background. Unmatched locales get the default background. An unknown
        // preference value leaves the layout's own background.
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            String languageCountry = getResources().getConfiguration().locale.getLanguage() + getResources().getConfiguration().locale.getCountry();
            if (TextUtils.equals(languageCountry, "zhCN")) {
                this.backgroundImage.setBackgroundResource(R.drawable.login_bg);
            } else if (TextUtils.equals(languageCountry, "zhTW")) {
                this.backgroundImage.setBackgroundResource(R.drawable.login_bg_tw);
            } else if (TextUtils.equals(languageCountry, "enUS")) {
                this.backgroundImage.setBackgroundResource(R.drawable.login_bg_en);
            } else {
                this.backgroundImage.setBackgroundResource(R.drawable.login_bg);
            }
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
            this.backgroundImage.setBackgroundResource(R.drawable.login_bg);
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
            this.backgroundImage.setBackgroundResource(R.drawable.login_bg_tw);
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
            this.backgroundImage.setBackgroundResource(R.drawable.login_bg_en);
        }
        requestPhoneStatePermission();
        ActivityUtil.setStatusBarLight(this, true);
        ActivityUtil.initStatusBar(this);
        // The progress dialog is created before the click listeners are attached, so no handler
        // can reach a null dialog.
        this.progressDialog = new ProgressDialog(this);
        this.accountInput = (EditText) findViewById(R.id.et_account);
        this.passwordInput = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_iportal).setOnClickListener(this);
        // The REMOVE extra defaults to true; only an explicit false shows the LogoutDialog.
        if (!getIntent().getBooleanExtra("REMOVE", true)) {
            new LogoutDialog(this, "").show();
        }
    }
}
