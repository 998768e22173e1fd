/*
 * Turns login and logout outcomes into stored session state and listener calls. A login reply is
 * decrypted and parsed, and on IsOK "1" the user's identity, tab bar and time zone are written to
 * DallasPreference and a User is saved before the listener is told. A logout wipes the stored
 * preferences except the language, notifies the listener and then signs out of LinphoneManager.
 */
package com.zentaria.dallas_mo.login;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.bean.msgbean.User;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.msgutil.LoginHelper;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.linphone.LinphoneManager;

public class LogHandler {

    /**
     * A null response is treated as a server error. Any IsOK other than "1" passes the server's
     * message to onLoginError.
     */
    public static void onLoginSuccess(String response, ILogListener logListener) {
        if (response != null) {
            AccountLoginBean accountLoginBean = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), AccountLoginBean.class);
            if (accountLoginBean.getIsOK().equals("1")) {
                // Must run before setEmpNo below, so the previous employee number is kept as
                // PreEmpNo before it is overwritten.
                DallasPreference.setPreEmpNo(DallasPreference.getEmpNo());
                DallasPreference.setAccountInfo(AES256Cipher.AES_Decode_Post_Default_Key(response));
                // Identity, name and time zone all come from the first element of the list.
                DallasPreference.setEmpNo(accountLoginBean.getList().get(0).getEmpNo());
                DallasPreference.setEmpName(accountLoginBean.getList().get(0).getUserName());
                DallasPreference.setTabBar(accountLoginBean.getList3().toString());
                DallasPreference.setTimeZone(accountLoginBean.getList().get(0).getDatajson());
                User user = new User();
                user.setNickname(DallasPreference.getEmpName());
                // The saved username is the stored employee number in lower case. The nickname is
                // the stored employee name.
                user.setUsername(DallasPreference.getEmpNo().toLowerCase());
                LoginHelper.saveUser(user);
                logListener.onLoginSuccess();
            } else {
                logListener.onLoginError(accountLoginBean.getMsg());
            }
        } else {
            onLoginError(logListener);
        }
    }

    /**
     * Reports the application's server_error string to the listener.
     */
    public static void onLoginError(ILogListener logListener) {
        logListener.onLoginError(Dallas.getApplicationContext().getString(R.string.server_error));
    }

    public static void onLogoutSuccss(ILogListener logListener, boolean flag) {
        String languageType = DallasPreference.getLanguageType();
        // The language type is read before the clear and written back afterwards, so it survives
        // logout while everything else is reset.
        DallasPreference.clearAllDallasPreference();
        DallasPreference.setLanguageType(languageType);
        logListener.onLogoutSuccess(flag);
        LinphoneManager.loginOut();
    }
}
