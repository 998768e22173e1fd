package com.zentaria.dallas_mo.login;

import java.io.Serializable;

/**
 * Reply of AppSignupManage-SendMailRandomCode: IsOK, Msg and the id of the mail that carries the code (sent back with CheckForgotPassword).
 */
public class ForgetPwdRandomCode implements Serializable {

    private String isOK;
    private String msg;
    private String emailid;

    public String getIsOK() {
        return isOK;
    }

    public void setIsOK(String isOK) {
        this.isOK = isOK;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

}
