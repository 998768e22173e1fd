/*
 * Holds eight string values next to the CommonResult fields: a type, an identity, an Android
 * class, a param, a web url, and Mscanagain, Msoundsuccess and Mmsg. Each setter stores its
 * argument as given; none of the values is turned into a number or flag here.
 */
package com.zentaria.dallas_mo.bean;

import com.zentaria.dallas_core.bean.CommonResult;

public class ScanQrcodeResult extends CommonResult {

    private String Type;
    private String Identity;
    private String AndroidClass;
    private String Param;
    private String Weburl;
    private String Mscanagain;
    private String Msoundsuccess;
    private String Mmsg;

    public String getType() {
        return Type;
    }

    /**
     * Parameters are lowercase while fields are capitalized, so the plain assignment reaches the
     * field without a this qualifier; renaming a parameter to match its field would silently turn
     * these into self-assignments.
     */
    public void setType(String type) {
        Type = type;
    }

    public String getIdentity() {
        return Identity;
    }

    public void setIdentity(String identity) {
        Identity = identity;
    }

    public String getAndroidClass() {
        return AndroidClass;
    }

    public void setAndroidClass(String androidClass) {
        AndroidClass = androidClass;
    }

    public String getParam() {
        return Param;
    }

    public void setParam(String param) {
        Param = param;
    }

    public String getWeburl() {
        return Weburl;
    }

    public void setWeburl(String weburl) {
        Weburl = weburl;
    }

    public String getMmsg() {
        return Mmsg;
    }

    public void setMmsg(String mmsg) {
        Mmsg = mmsg;
    }

    public String getMscanagain() {
        return Mscanagain;
    }

    public void setMscanagain(String mscanagain) {
        Mscanagain = mscanagain;
    }

    public String getMsoundsuccess() {
        return Msoundsuccess;
    }

    public void setMsoundsuccess(String msoundsuccess) {
        Msoundsuccess = msoundsuccess;
    }
}
