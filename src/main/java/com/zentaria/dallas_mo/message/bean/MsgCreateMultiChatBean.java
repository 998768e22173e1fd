package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.CommonResult;

/**
 * Reply of Account-addNewGroupForApp: the id of the new group.
 */
public class MsgCreateMultiChatBean extends CommonResult {
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
