/*
 * Standalone result for forwarded-person details. It carries its own status fields (IsOK and Msg
 * as strings, plus DialogType and ServerIP) rather than extending CommonResult, and a list of
 * entries, each holding a Stanza group id and a CreateDt creation time, both kept as strings.
 */
package com.zentaria.dallas_mo.bean;

import java.util.List;

/**
 *
 * 事故 转发人员信息
 */
public class ForwardDetailsBean {

    private String DialogType;
    private String IsOK;
    private String ServerIP;
    private String Msg;
    /**
     * A field named List does not clash with the type, because Java keeps variable and type names
     * apart, so List<ListBean> still means java.util.List.
     */
    private List<ListBean> List;

    public String getDialogType() {
        return DialogType;
    }

    public String getIsOK() {
        return IsOK;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public String getMsg() {
        return Msg;
    }

    public List<ListBean> getList() {
        return List;
    }

    public void setDialogType(String DialogType) {
        this.DialogType = DialogType;
    }

    public void setIsOK(String IsOK) {
        this.IsOK = IsOK;
    }

    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    public static class ListBean {
        /**
         *  Stanza : 组id
         *  CreateDt : 创建时间
         */
        private String Stanza;
        private String CreateDt;

        public String getStanza() {
            return Stanza;
        }

        public String getCreateDt() {
            return CreateDt;
        }

        public void setStanza(String Stanza) {
            this.Stanza = Stanza;
        }

        public void setCreateDt(String CreateDt) {
            this.CreateDt = CreateDt;
        }
    }
}
