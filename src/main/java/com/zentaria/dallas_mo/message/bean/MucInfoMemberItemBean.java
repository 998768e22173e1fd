package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * A member of a group chat in the group-info reply.
 */
public class MucInfoMemberItemBean implements Serializable {
    private String empNo;

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }
}
