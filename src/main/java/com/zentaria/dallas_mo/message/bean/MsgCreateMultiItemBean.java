/*
 * Holds four Strings as plain Serializable data, each reached through a getter and setter with no
 * checks or defaults.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class MsgCreateMultiItemBean implements Serializable {

    private String empName;
    private String empNo;
    /**
     * maxRoom and roomNum are Strings, so comparing them needs parsing first; nothing here checks
     * that they hold numbers.
     */
    private String maxRoom;
    private String roomNum;

    public String getEmpName() {
        return empName;
    }

    public String getEmpNo() {
        return empNo;
    }

    public String getMaxRoom() {
        return maxRoom;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public void setMaxRoom(String maxRoom) {
        this.maxRoom = maxRoom;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }
}
