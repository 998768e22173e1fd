package com.zentaria.dallas_mo.main.home;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a work-card Func (and of AppContractConfirm-SubmitFeedbackResult): IsOK, Msg and the work entries.
 */
public class WorkBean implements Serializable {

    private String isOK;
    private String msg;
    private List<WorkListBean> list;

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

    public List<WorkListBean> getList() {
        return list;
    }

    public void setList(List<WorkListBean> list) {
        this.list = list;
    }

}
