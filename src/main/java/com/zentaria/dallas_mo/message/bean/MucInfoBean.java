package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;
import java.util.List;

/**
 * Reply of the group-info call used by the group QR code: settings (list) and members (list2).
 */
public class MucInfoBean extends CommonResult {
    private List<MucInfoItemBean> list;
    private List<MucInfoMemberItemBean> list2;

    public List<MucInfoItemBean> getList() {
        return list;
    }

    public List<MucInfoMemberItemBean> getList2() {
        return list2;
    }

    public void setList(List<MucInfoItemBean> list) {
        this.list = list;
    }

    public void setList2(List<MucInfoMemberItemBean> list2) {
        this.list2 = list2;
    }
}
