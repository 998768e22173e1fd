/*
 * A CommonResult subtype adding DialogType, ServerIP and a Num count held as a string, so callers
 * parse Num themselves and must handle null or non-numeric text.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

public class GetFriendApplyNum extends CommonResult {
    private String DialogType;
    private String Num;
    private String ServerIP;

    public String getDialogType() {
        return DialogType;
    }

    public String getNum() {
        return Num;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setDialogType(String dialogType) {
        DialogType = dialogType;
    }

    public void setNum(String Num) {
        this.Num = Num;
    }

    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }
}
