/*
 * Serializable holder for six strings: postlevelorder, postlevelid, empSexId, headShipId,
 * headShipOrder and empGroupEmail, each with a getter and setter.
 */
package com.zentaria.dallas_core.bean;

import java.io.Serializable;

public class RegisterXxtInfoItem implements Serializable {
    /**
     * The order values postlevelorder and headShipOrder are strings, so sorting on them compares
     * text: "10" sorts before "9" unless the values are parsed first.
     */
    private String postlevelorder;
    private String postlevelid;
    private String empSexId;
    private String headShipId;
    private String headShipOrder;
    /**
     * No email format is checked; any string, or null, is stored as given.
     */
    private String empGroupEmail;

    public String getEmpGroupEmail() {
        return empGroupEmail;
    }

    public String getEmpSexId() {
        return empSexId;
    }

    public String getHeadShipId() {
        return headShipId;
    }

    public String getHeadShipOrder() {
        return headShipOrder;
    }

    public String getPostlevelid() {
        return postlevelid;
    }

    public String getPostlevelorder() {
        return postlevelorder;
    }

    public void setEmpGroupEmail(String empGroupEmail) {
        this.empGroupEmail = empGroupEmail;
    }

    public void setEmpSexId(String empSexId) {
        this.empSexId = empSexId;
    }

    public void setHeadShipId(String headShipId) {
        this.headShipId = headShipId;
    }

    public void setHeadShipOrder(String headShipOrder) {
        this.headShipOrder = headShipOrder;
    }

    public void setPostlevelid(String postlevelid) {
        this.postlevelid = postlevelid;
    }

    public void setPostlevelorder(String postlevelorder) {
        this.postlevelorder = postlevelorder;
    }
}
