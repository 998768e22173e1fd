/*
 * Carries the login reply as a plain serializable bean: the status text, the account rows as
 * nested item beans, and the tab-bar array as fastjson parsed it. Nothing here validates or
 * converts values; callers read the fields through getters.
 */
package com.zentaria.dallas_mo.login;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the Dallas login (Account3rd-LogIn2): the account rows and, in List3, the tab bar as a JSON array (stored as text and read back as BottomTabBean entries).
 */
public class AccountLoginBean implements Serializable {

    /**
     * The status is kept as text as the server sends it, not as a boolean, so callers compare
     * strings.
     */
    private String isOK;
    private String msg;
    private List<AccountLoginItemBean> list;
    /**
     * Kept as fastjson's JSONArray, so its entries are untyped until a caller converts them.
     */
    private JSONArray list3;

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

    public List<AccountLoginItemBean> getList() {
        return list;
    }

    public void setList(List<AccountLoginItemBean> list) {
        this.list = list;
    }

    public JSONArray getList3() {
        return list3;
    }

    public void setList3(JSONArray list3) {
        this.list3 = list3;
    }

    /**
     * One account row of the reply, serializable like its parent.
     */
    public static class AccountLoginItemBean implements Serializable {

        private String empNo;
        private String userName;
        /**
         * Nested JSON kept as raw text; callers must parse it themselves.
         */
        private String datajson;

        public String getEmpNo() {
            return empNo;
        }

        public void setEmpNo(String empNo) {
            this.empNo = empNo;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getDatajson() {
            return datajson;
        }

        public void setDatajson(String datajson) {
            this.datajson = datajson;
        }

    }

}
