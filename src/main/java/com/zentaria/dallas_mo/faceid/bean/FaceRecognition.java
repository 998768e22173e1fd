/*
 * Extends CommonResult with three string fields, DialogType, ServerIP and Code, each stored and
 * returned as given through its setter and getter, with no checks or conversion.
 */
package com.zentaria.dallas_mo.faceid.bean;

import com.zentaria.dallas_core.bean.CommonResult;

public class FaceRecognition extends CommonResult {
    private String DialogType;

    private String ServerIP;

    private String Code;

    public String getDialogType() {
        return DialogType;
    }

    public void setDialogType(String DialogType) {
        this.DialogType = DialogType;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }
}
