/*
 * Carries the parsed reply of the profile-tab menu request as three plain fields: a status string,
 * a message and the MenuBean entries, each read and written only through its getter and setter.
 */
package com.zentaria.dallas_mo.main.mine;

import com.zentaria.dallas_core.bean.MenuBean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of AppFrame-GetMineMenu: the profile-tab menu entries.
 */
public class MineBean implements Serializable {

    private String isOk;
    private String msg;
    private List<MenuBean> list;

    public String getIsOk() {
        return isOk;
    }

    public void setIsOk(String isOk) {
        this.isOk = isOk;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<MenuBean> getList() {
        return list;
    }

    public void setList(List<MenuBean> list) {
        this.list = list;
    }

}
