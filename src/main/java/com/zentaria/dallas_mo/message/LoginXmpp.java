/*
 * Registers the user with the XMPP server and logs in through SmackManager. Each blocking call
 * runs on an RxJava io thread, and its result is handled on the Android main thread. register is
 * the public entry: after registration it either reports success right away or calls login with
 * the stored employee number. The outcome reaches an ILogListener, which is taken from the
 * activity when it implements that interface or passed in explicitly; failures are logged and
 * shown as a toast.
 */
package com.zentaria.dallas_mo.message;

import android.app.Activity;

import com.zentaria.dallas_core.bean.msgbean.LoginResult;
import com.zentaria.dallas_core.bean.msgbean.User;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.login.ILogListener;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginXmpp {

    private ILogListener mLoginListener;
    private DallasFragment dallasFragment;

    private Activity activity;
    public LoginXmpp(Activity activity){
        this.activity=activity;

        // When the activity does not implement ILogListener, the listener stays null and success
        // is only logged.
        if(activity instanceof ILogListener){
            mLoginListener = (ILogListener) activity;
        }
        log();

    }
    public LoginXmpp(Activity activity,ILogListener listener){
        this.activity=activity;
        this.mLoginListener=listener;
        log();
    }

    private void log(){
    }
    public void register(String username, String nickname) {
        //添加自定义属性
        final Map<String, String> attribute = new HashMap<>();
        // The server receives the stored employee name as a custom "name" attribute of the new
        // account.
        attribute.put("name", DallasPreference.getEmpName());
        //注册用户放在子线程中，避免阻塞主线程
        Observable.just(attribute).subscribeOn(Schedulers.io())
                .map(new Func1<Map<String, String>, Boolean>() {
                    @Override
                    public Boolean call(Map<String, String> attribute) {
                        // The lowercased username serves as both account name and password, so
                        // login has to lowercase the same way to match.
                        String name = username.toLowerCase();
                        boolean result = SmackManager.getInstance().registerUser(name, name, attribute);
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // This runs whatever registration returned. A non-null connection whose socket is
                // closed reports success to the listener directly; any other state logs in with
                // the employee number from DallasPreference. The boolean only selects the log
                // line.
                if (SmackManager.getInstance().getConnection() != null && SmackManager.getInstance().getConnection().isSocketClosed()) {
                    if (mLoginListener != null) {
                        mLoginListener.onLoginSuccess();
                    }
                } else {
                    login(DallasPreference.getEmpNo(), DallasPreference.getEmpNo());
                }
                if (aBoolean) {
                    LogUtils.e("smack=====registerUser======success");
                } else {
                    LogUtils.e("smack=====registerUser======fail");
                }
            }
        });
    }

    /**
     * 登录xmpp
     *
     * @param username
     * @param password
     */
    private void login(final String username ,final String password) {
        User user = new User(username, password);
        Observable.just(user).subscribeOn(Schedulers.io()).flatMap(new Func1<User, Observable<LoginResult>>() {
            @Override
            public Observable<LoginResult> call(User user) {
                //登录
                String name = username.toLowerCase();
                // SmackManager.login gets the lowercased username as both name and password,
                // matching how register created the account.
                LoginResult loginResult = SmackManager.getInstance().login(name, name);
                return Observable.just(loginResult);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LoginResult>() {
            @Override
            public void call(LoginResult loginResult) {
                // The listener hears only of success; a failure shows its error message as a short
                // toast on the activity.
                if (mLoginListener!=null && loginResult.isSuccess()){
                    mLoginListener.onLoginSuccess();
                }
                if (!loginResult.isSuccess()) {
                    LogUtils.e("smack===Login====fail====" + loginResult.getErrorMsg());
                    LogUtils.e(loginResult.getErrorMsg());
                    ToastUtils.showShort(activity, loginResult.getErrorMsg());
                } else {
                    LogUtils.e("smack====Login=======success");
                }
            }
        });
    }
}
