/*
 * Holds the change-password reply that ModifyPasswordFragment parses with fastjson. It overrides
 * the CommonResult accessors for IsOK and Msg so that those values live in this class's own
 * fields. It also carries DialogType and ServerIP.
 */
package com.zentaria.dallas_mo.main.mine;

import com.zentaria.dallas_core.bean.CommonResult;

public class ChangePasswordBean extends CommonResult {
    /**
     * ModifyPasswordFragment treats only the value "1" here as success.
     */
    private String IsOK;
    private String Msg;
    private String DialogType;
    private String ServerIP;


    @Override
    public String getIsOK() {
        return IsOK;
    }

    @Override
    public void setIsOK(String isOK) {
        IsOK = isOK;
    }

    @Override
    public String getMsg() {
        return Msg;
    }

    @Override
    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getDialogType() {
        return DialogType;
    }

    public void setDialogType(String dialogType) {
        DialogType = dialogType;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setServerIP(String serverIP) {
        ServerIP = serverIP;
    }
}
