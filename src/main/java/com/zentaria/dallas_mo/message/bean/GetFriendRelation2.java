/*
 * A CommonResult subtype carrying FriendRelation as raw text beside DialogType and ServerIP; no
 * values of FriendRelation are defined or checked here, so callers compare the string and must
 * allow for null.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

/**
 * 获取好友关系
 */
public class GetFriendRelation2 extends CommonResult {

    private String DialogType;
    private String FriendRelation;
    private String ServerIP;

    public String getDialogType() {
        return DialogType;
    }

    public String getFriendRelation() {
        return FriendRelation;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setDialogType(String DialogType) {
        this.DialogType = DialogType;
    }

    public void setFriendRelation(String FriendRelation) {
        this.FriendRelation = FriendRelation;
    }

    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }
}
