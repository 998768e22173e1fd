/*
 * Holds name, flag and quote fields plus a list of MoreChatMessage entries as plain Serializable
 * data. The constructor fills most String fields with empty strings and takes enname from
 * AppPrefs.getEnName(). toString depends on those empty strings when it escapes the two
 * quote-content fields. toString writes the String fields as JSON text by hand and leaves jsonList
 * out, while getJsonList never returns null.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_core.bean.msgbean.MoreChatMessage;

import app.prefs.AppPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MoreValueBean implements Serializable {
    /**
     * Sets ten String fields to empty strings and takes enname from AppPrefs. atAllFlag,
     * confidentialLevel and quoteMsgId are left null, so toString prints them as null inside
     * quotes.
     */
    public MoreValueBean() {

        setNickname("");
        setEnname(AppPrefs.getEnName());
//        设置引用内容
        setQuoteContent("");
        setQuoteType("");
        setQuoteUserName("");
        setQuoteContentStr("");
        setImageWidth("");
        setImageHeight("");
        setFileSize("");
        setQuoteFileUrl("");
        setQuoteFileTime("");
        // Leaves jsonList null, so getJsonList hands back a new empty list instead.
        setJsonList(null);
    }

    private String nickname;
    private String enname;
    /**
     * atAllFlag and confidentialLevel are free Strings with no default and no check.
     */
    private String atAllFlag;
    private String confidentialLevel;
    private String quoteContent;
    private String quoteType;
    private String quoteUserName;
    private String quoteContentStr;

//    图片和文件
    private String fileSize;//		文件大小 （图片和文件
    private String quoteFileUrl;//      文件的下载地址 （图片和文件
    private String quoteFileTime;//      文件时间 （图片和文件
    private String imageWidth;//        图片的长(图片
    private String imageHeight;//       图片的宽(图片


    /**
     * quoteMsgId is not set by the constructor, so it stays null until setQuoteMsgId is called.
     */
    private String quoteMsgId;
//    合并转发
    private List<MoreChatMessage> jsonList;


    public String getAtAllFlag() {
        return atAllFlag;
    }

    public String getConfidentialLevel() {
        return confidentialLevel;
    }

    public String getEnname() {
        return enname;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public List<MoreChatMessage> getJsonList() {
        // While jsonList is null, this returns a fresh empty ArrayList on each call and does not
        // store it, so items added to that list are lost; call setJsonList first to keep them.
        return jsonList==null?new ArrayList<MoreChatMessage>():jsonList;
    }

    public String getNickname() {
        return nickname;
    }

    public String getQuoteContent() {
        return quoteContent;
    }

    public String getQuoteContentStr() {
        return quoteContentStr;
    }

    public String getQuoteFileTime() {
        return quoteFileTime;
    }

    public String getQuoteFileUrl() {
        return quoteFileUrl;
    }

    public String getQuoteMsgId() {
        return quoteMsgId;
    }

    public String getQuoteType() {
        return quoteType;
    }

    public String getQuoteUserName() {
        return quoteUserName;
    }

    public void setAtAllFlag(String atAllFlag) {
        this.atAllFlag = atAllFlag;
    }

    public void setConfidentialLevel(String confidentialLevel) {
        this.confidentialLevel = confidentialLevel;
    }

    public void setEnname(String enname) {
        this.enname = enname;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setJsonList(List<MoreChatMessage> jsonList) {
        this.jsonList = jsonList;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setQuoteContent(String quoteContent) {
        this.quoteContent = quoteContent;
    }

    public void setQuoteContentStr(String quoteContentStr) {
        this.quoteContentStr = quoteContentStr;
    }

    public void setQuoteFileTime(String quoteFileTime) {
        this.quoteFileTime = quoteFileTime;
    }

    public void setQuoteFileUrl(String quoteFileUrl) {
        this.quoteFileUrl = quoteFileUrl;
    }

    public void setQuoteMsgId(String quoteMsgId) {
        this.quoteMsgId = quoteMsgId;
    }

    public void setQuoteType(String quoteType) {
        this.quoteType = quoteType;
    }

    public void setQuoteUserName(String quoteUserName) {
        this.quoteUserName = quoteUserName;
    }


    @Override
    public String toString() {
        // Builds JSON text field by field. Only quoteContent and quoteContentStr have each double
        // quote turned into a backslash and a quote, so he said "hi" becomes he said \"hi\". Other
        // fields go in unchanged, a null field prints as null inside quotes, and jsonList is not
        // included.
        return "{"+"\"nickname\":\""+nickname+"\","+"\"enname\":\""+enname+"\","+"\"atAllFlag\":\""+
                atAllFlag+"\","+"\"confidentialLevel\":\""+confidentialLevel+"\","+"\"quoteContent\":\""+
                quoteContent.replaceAll("\"","\\\\\"")+"\","+"\"quoteType\":\""+quoteType+"\","+"\"quoteUserName\":\""+
                quoteUserName+"\","+"\"quoteContentStr\":\""+quoteContentStr.replaceAll("\"","\\\\\"")+"\","
                +"\"quoteMsgId\":\""+quoteMsgId+"\","+"\"fileSize\":\""+fileSize+"\","+"\"quoteFileUrl\":\""+quoteFileUrl+"\","+"\"quoteFileTime\":\""+quoteFileTime+"\"," +
                "\"imageWidth\":\""+imageWidth+"\","+"\"imageHeight\":\""+imageHeight+"\""+"}";
    }
}
