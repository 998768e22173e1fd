package com.zentaria.dallas_core.bean;

import java.io.Serializable;

/**
 * Common part of every gateway reply (decrypted JSON {"IsOK":"1"|"0","Msg":..., "NextAction":...});
 * "1" in IsOK means the call succeeded. Reply beans extend it and add their own List fields.
 */
public class CommonResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String IsOK;
    private String Msg;
    private String NextAction;

    public String getIsOK() {
        return IsOK;
    }

    public void setIsOK(String isOK) {
        IsOK = isOK;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getNextAction() {
        return NextAction;
    }

    public void setNextAction(String nextAction) {
        NextAction = nextAction;
    }
}
