/*
 * Serializable holder for eight user and room strings. Getters for ipocketLoginEmp, roomid,
 * roomname, sharemenu and type turn null into an empty string, while getEmpno, getEmpname and
 * getValue return the raw field, which may be null.
 */
package com.zentaria.dallas_core.bean;

import java.io.Serializable;

public class IportalUser implements Serializable {
    private String empno;

    private String empname;

    private String type;

    private String value;

    private String roomid;

    private String roomname;

    private String sharemenu;
    private String ipocketLoginEmp;

    public String getEmpname() {
        return empname;
    }

    public String getEmpno() {
        return empno;
    }

    public String getIpocketLoginEmp() {
        // Null maps to "" so callers can use the result without a null check; the setters still
        // store null as given, so the field itself can be null.
        if (this.ipocketLoginEmp == null) return "";
        return ipocketLoginEmp;
    }

    public String getRoomid() {
        if (this.roomid == null) return "";
        return roomid;
    }

    public String getRoomname() {
        if (this.roomname == null) return "";
        return roomname;
    }

    public String getSharemenu() {
        if (this.sharemenu == null) return "";
        return sharemenu;
    }

    public String getType() {
        if (this.type == null) return "";
        return type;
    }

    /**
     * Unlike the room and type getters, this one passes null through, so callers must check for
     * it.
     */
    public String getValue() {
        return value;
    }

    public void setEmpname(String empname) {
        this.empname = empname;
    }

    public void setEmpno(String empno) {
        this.empno = empno;
    }

    public void setIpocketLoginEmp(String ipocketLoginEmp) {
        this.ipocketLoginEmp = ipocketLoginEmp;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public void setSharemenu(String sharemenu) {
        this.sharemenu = sharemenu;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
