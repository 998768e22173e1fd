/*
 * One Serializable row of the GetGroupNickName list, holding only String fields: empName and
 * empNo, a nickname and room id, plus flag and notice strings, all stored and returned unchanged.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class GetGroupNickNameItem implements Serializable {
    private String empName;
    private String empNo;
    private String nickName;
    /**
     * roomId is text here while CooperationGroupBean.ListDTO keeps roomid as an int, so matching
     * the two needs a conversion.
     */
    private String roomId;

    /**
     * IsCompleteNotice, IsMucMute and IsNotifyAll are strings, not booleans, and this class fixes
     * no spelling for true or false, so callers compare text and treat null as unset.
     */
    private String IsCompleteNotice;

    private String IsMucMute;

    private String IsNotifyAll;

    private String NoticeId;

    private String updateImg;

    public String getEmpName() {
        return empName;
    }

    public String getEmpNo() {
        return empNo;
    }

    public String getIsCompleteNotice() {
        return IsCompleteNotice;
    }

    public String getIsMucMute() {
        return IsMucMute;
    }

    public String getIsNotifyAll() {
        return IsNotifyAll;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNoticeId() {
        return NoticeId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUpdateImg() {
        return updateImg;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public void setIsCompleteNotice(String isCompleteNotice) {
        IsCompleteNotice = isCompleteNotice;
    }

    public void setIsMucMute(String isMucMute) {
        IsMucMute = isMucMute;
    }

    public void setIsNotifyAll(String isNotifyAll) {
        IsNotifyAll = isNotifyAll;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNoticeId(String noticeId) {
        NoticeId = noticeId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUpdateImg(String updateImg) {
        this.updateImg = updateImg;
    }
}
