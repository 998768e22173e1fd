/*
 * Holds a flat set of String fields that describe one item and where it leads, read and written
 * only through plain getters and setters. The fields fall into two groups declared apart, but both
 * live in one object with no link between them. No method checks, defaults or converts any value.
 * toString lists every field in declaration order.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * ////type: UrlWeb(Portal直接跳转)： 跳转到加载webView的公共类    WebView
 * ////type: Method(Portal直接跳转)： 跳转该应用程序的Android跳转界面
 * ////type: PocketWeb(跳转到h5)： 跳转到加载webView的公共类     WebView
 * ////type: PocketItem(跳转到item界面)： 跳转到服务消息的子界面
 * ////type: PocketWebView(跳转到加载表单的webView)： 跳转到加载webView的公共类     WebView
 *
 */

public class IportalBean implements Serializable {

    /**
     * None of these fields has a default, so each getter returns null until its setter has been
     * called.
     */
    private String xxtUserNO;
    /**
     * type is a free String; this class does not check it against the values listed above the
     * class.
     */
    private String type;
    private String menuID;
    /**
     * webURL and urlWeb are two separate fields; setting one never changes the other, so callers
     * must read the one that was filled.
     */
    private String webURL;
    /**
     * contents and content are likewise separate fields with no link between them.
     */
    private String contents;
    private String value;
    /**
     * androidClassName is kept as a plain String; nothing here checks that it names an existing
     * class.
     */
    private String androidClassName;
    private String pocketCategory;
    private String pocketModule;

    /**
     * The fields from here on form a second group declared after a blank line; they have their own
     * accessors and come after the first group in toString.
     */
    private String contentType;
    private String receiveNo;
    private String serveNo;
    private String title;
    private String urlBgi;
    private String urlWeb;
    private String content;
    private String btnTitle;
    private String iconUrl;
    private String formCode;

    public String getAndroidClassName() {
        return androidClassName;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContents() {
        return contents;
    }

    public String getFormCode() {
        return formCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMenuID() {
        return menuID;
    }

    public String getPocketCategory() {
        return pocketCategory;
    }

    public String getPocketModule() {
        return pocketModule;
    }

    public String getReceiveNo() {
        return receiveNo;
    }

    public String getServeNo() {
        return serveNo;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrlBgi() {
        return urlBgi;
    }

    public String getUrlWeb() {
        return urlWeb;
    }

    public String getValue() {
        return value;
    }

    public String getWebURL() {
        return webURL;
    }

    public String getXxtUserNO() {
        return xxtUserNO;
    }

    public void setAndroidClassName(String androidClassName) {
        this.androidClassName = androidClassName;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMenuID(String menuID) {
        this.menuID = menuID;
    }

    public void setPocketCategory(String pocketCategory) {
        this.pocketCategory = pocketCategory;
    }

    public void setPocketModule(String pocketModule) {
        this.pocketModule = pocketModule;
    }

    public void setReceiveNo(String receiveNo) {
        this.receiveNo = receiveNo;
    }

    public void setServeNo(String serveNo) {
        this.serveNo = serveNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrlBgi(String urlBgi) {
        this.urlBgi = urlBgi;
    }

    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public void setXxtUserNO(String xxtUserNO) {
        this.xxtUserNO = xxtUserNO;
    }

    @Override
    public String toString() {
        // Builds a brace-wrapped list of name='value' pairs in declaration order. Values are
        // inserted as they are, with no escaping, and a null field prints as 'null', for example
        // type='null' when setType was never called. The result is not JSON.
        return "{" +
                "xxtUserNO='" + xxtUserNO + '\'' +
                ", type='" + type + '\'' +
                ", menuID='" + menuID + '\'' +
                ", webURL='" + webURL + '\'' +
                ", contents='" + contents + '\'' +
                ", value='" + value + '\'' +
                ", androidClassName='" + androidClassName + '\'' +
                ", pocketCategory='" + pocketCategory + '\'' +
                ", pocketModule='" + pocketModule + '\'' +
                ", contentType='" + contentType + '\'' +
                ", receiveNo='" + receiveNo + '\'' +
                ", serveNo='" + serveNo + '\'' +
                ", title='" + title + '\'' +
                ", urlBgi='" + urlBgi + '\'' +
                ", urlWeb='" + urlWeb + '\'' +
                ", content='" + content + '\'' +
                ", btnTitle='" + btnTitle + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", formCode='" + formCode + '\'' +
                '}';
    }
}
