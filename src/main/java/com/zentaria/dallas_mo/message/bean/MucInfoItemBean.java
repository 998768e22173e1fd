package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * Settings of a group chat in the group-info reply; joinControl 1 means joining needs approval.
 */
public class MucInfoItemBean implements Serializable {
    private String joinControl;

    public String getJoinControl() {
        return joinControl;
    }

    public void setJoinControl(String joinControl) {
        this.joinControl = joinControl;
    }
}
