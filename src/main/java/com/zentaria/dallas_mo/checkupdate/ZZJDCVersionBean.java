/*
 * Holds the app-store version-check reply as a plain serializable bean, with one getter and setter
 * per field and no checks or conversions.
 */
package com.zentaria.dallas_mo.checkupdate;

import java.io.Serializable;

/**
 * Reply of the app-store version check: {"code": "0", "msg": ..., "data": {versionName, versionNum, appUrl}}.
 */
public class ZZJDCVersionBean implements Serializable {

    private String code;
    private String msg;
    /**
     * The nested versionName/versionNum/appUrl object; it stays null until setData is called, so
     * callers must check it before reading.
     */
    private ZZJDCVersionDataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ZZJDCVersionDataBean getData() {
        return data;
    }

    public void setData(ZZJDCVersionDataBean data) {
        this.data = data;
    }
}
