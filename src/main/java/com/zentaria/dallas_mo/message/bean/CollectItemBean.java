/*
 * Serializable record for one collected item: who collected it and when, where it came from, and
 * its content as a JSON message, two URLs, a name, a type, a body and a send time, plus a download
 * state and an item type. Every field is a String stored as given, with plain getters and setters.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class CollectItemBean implements Serializable {

    private String collectId;
    private String empNo;
    /**
     * addDt and sendTime are kept as text, and no date parsing or ordering happens here.
     */
    private String addDt;
    private String fromJid;
    private String contentJsonmsg;
    /**
     * contentUrl1 and contentUrl2 are independent values, and nothing requires either one to be
     * set.
     */
    private String contentUrl1;
    private String contentUrl2;
    private String contentName;
    private String contentType;
    private String contentBody;
    private String sendTime;
    /**
     * imgDownState is declared with the content fields, and its accessors come before the
     * declaration of itemType.
     */
    private String imgDownState;

    public String getImgDownState() {
        return imgDownState;
    }

    public void setImgDownState(String imgDownState) {
        this.imgDownState = imgDownState;
    }

    /**
     * This is the only field with a default: a new instance reports "content" until setItemType
     * changes it, and setting null replaces the default with null.
     */
    private String itemType = "content";

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getAddDt() {
        return addDt;
    }

    public void setAddDt(String addDt) {
        this.addDt = addDt;
    }

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public String getContentJsonmsg() {
        return contentJsonmsg;
    }

    public void setContentJsonmsg(String contentJsonmsg) {
        this.contentJsonmsg = contentJsonmsg;
    }

    public String getContentUrl1() {
        return contentUrl1;
    }

    public void setContentUrl1(String contentUrl1) {
        this.contentUrl1 = contentUrl1;
    }

    public String getContentUrl2() {
        return contentUrl2;
    }

    public void setContentUrl2(String contentUrl2) {
        this.contentUrl2 = contentUrl2;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentBody() {
        return contentBody;
    }

    public void setContentBody(String contentBody) {
        this.contentBody = contentBody;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
}
