package com.zentaria.dallas_mo.main.workstation;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of AppFrame-GetWorkspaceMenuSpv3: first- and second-level menu entries in List, third-level entries in List2 (attached to their parent by ParentId).
 */
public class WorkStationBean implements Serializable {

    private String isOk;
    private String msg;
    private List<WSFirstItemBean> list;
    private List<WSThirdItemBean> list2;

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

    public List<WSFirstItemBean> getList() {
        return list;
    }

    public void setList(List<WSFirstItemBean> list) {
        this.list = list;
    }

    public List<WSThirdItemBean> getList2() {
        return list2;
    }

    public void setList2(List<WSThirdItemBean> list2) {
        this.list2 = list2;
    }

}
