/*
 * Stores a set of chat settings as plain strings under names such as xmppServerIp, maxRoom,
 * isWalkie, feedbackUrl and loginOutDesc. Every value is kept as a String with no parsing,
 * defaults or validation, including values that look numeric or yes/no, so an absent value is null
 * and callers must convert it themselves. Each field's getter and setter only read or assign it.
 * Several fields are declared among the methods rather than at the top, but they are ordinary
 * instance fields like the rest.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class ChatSettingItemBean implements Serializable {

    /**
     * The address and port are both strings. A caller that needs an int port must parse it, and
     * Integer.parseInt throws on null or an empty string.
     */
    private String xmppServerIp;
    private String xmppServerPort;
    private String headUrl;
    /**
     * maxRoom and roomNum are also text, so comparing them needs both converted first.
     */
    private String maxRoom;
    private String roomNum;
    private String sipId;
    private String callId;
    /**
     * These values are kept as text too; nothing here reads them as booleans, so each caller
     * decides what counts as on.
     */
    private String isWalkie;
    private String landline;
    private String feedbackUrl;
    private String switchLine;
    private String timeOutAndroid;
    private String isSendFile;
    private String isAppShare;
    /**
     * Each field that starts with a capital letter differs from its setter parameter only by case,
     * which lets those setters assign it without this.
     */
    private String IsAddFriend;
    private String isCooperation;
    private String IsMessageSummary;
    private String IsSendFile2;
    private String IsAiAssistant;
    private String IsOneClickBeautify;
    private String IsWriteAndTranslate;
    private String IsZxtAi;
    private String WriteAndTranslateApiFlag;
    private String WriteAndTranslateApiId;
    private String XiaoxinAssistant;
    private String isLoginOut;
    private String loginOutDesc;

    public String getIsAiAssistant() {
        return IsAiAssistant;
    }

    /**
     * IsAiAssistant = isAiAssistant writes the field because Java names are case-sensitive; if the
     * parameter were renamed to IsAiAssistant, this line would assign the parameter to itself and
     * the field would never change.
     */
    public void setIsAiAssistant(String isAiAssistant) {
        IsAiAssistant = isAiAssistant;
    }

    /**
     * This field is declared between methods but is a normal instance field, with its getter and
     * setter further down.
     */
    private String IsPrivacyAgreement;

    private String PrivacyAgreementUrl;
    private String isLocalMessage;
    public String getIsSendFile2() {
        return IsSendFile2;
    }

    public void setIsSendFile2(String isSendFile2) {
        // The same case-difference rule applies here and in the other setters for capitalized
        // fields.
        IsSendFile2 = isSendFile2;
    }
    public String getMaxRoom() {
        return maxRoom;
    }

    public String getLandline() {
        return landline;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public String getSipId() {
        return sipId;
    }

    public String getCallId() {
        return callId;
    }

    public String getIsWalkie() {
        return isWalkie;
    }

    public String getXmppServerIp() {
        return xmppServerIp;
    }

    public String getXmppServerPort() {
        return xmppServerPort;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public String getSwitchLine() {
        return switchLine;
    }

    public String getTimeOutAndroid() {
        return timeOutAndroid;
    }

    public String getIsSendFile() {
        return isSendFile;
    }

    public void setIsSendFile(String isSendFile) {
        this.isSendFile = isSendFile;
    }

    public String getIsAppShare() {
        return isAppShare;
    }

    public void setIsAppShare(String isAppShare) {
        this.isAppShare = isAppShare;
    }

    public String getIsLocalMessage() {
        return isLocalMessage;
    }

    public void setIsLocalMessage(String isLocalMessage) {
        this.isLocalMessage = isLocalMessage;
    }

    public String getIsAddFriend() {
        return IsAddFriend;
    }

    /**
     * The parameter is named addFriend, so the bare IsAddFriend can only mean the field.
     */
    public void setIsAddFriend(String addFriend) {
        IsAddFriend = addFriend;
    }

    public String getIsCooperation() {
        return isCooperation;
    }

    public void setIsCooperation(String cooperation) {
        // The bare isCooperation is the lowercase field; the parameter cooperation has a different
        // name and cannot hide it.
        isCooperation = cooperation;
    }

    public void setMaxRoom(String maxRoom) {
        this.maxRoom = maxRoom;
    }

    public void setLandline(String landline) {
        this.landline = landline;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public void setSipId(String sipId) {
        this.sipId = sipId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setIsWalkie(String isWalkie) {
        this.isWalkie = isWalkie;
    }

    public void setXmppServerIp(String xmppServerIp) {
        this.xmppServerIp = xmppServerIp;
    }

    public void setXmppServerPort(String xmppServerPort) {
        this.xmppServerPort = xmppServerPort;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setFeedbackUrl(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    public void setSwitchLine(String switchLine) {
        this.switchLine = switchLine;
    }

    public void setTimeOutAndroid(String timeOutAndroid) {
        this.timeOutAndroid = timeOutAndroid;
    }
    public String getIsOneClickBeautify() {
        return IsOneClickBeautify;
    }

    public void setIsOneClickBeautify(String isOneClickBeautify) {
        IsOneClickBeautify = isOneClickBeautify;
    }


    public String getIsMessageSummary() {
        return IsMessageSummary;
    }

    public void setIsMessageSummary(String isMessageSummary) {
        IsMessageSummary = isMessageSummary;
    }

    /**
     * findEmpUrl is declared late in the class but is included like every other field.
     */
    private String findEmpUrl;

    public String getFindEmpUrl() {
        return findEmpUrl;
    }

    public void setFindEmpUrl(String findEmpUrl) {
        this.findEmpUrl = findEmpUrl;
    }

    public String getIsWriteAndTranslate() {
        return IsWriteAndTranslate;
    }

    public void setIsWriteAndTranslate(String isWriteAndTranslate) {
        IsWriteAndTranslate = isWriteAndTranslate;
    }

    public String getIsZxtAi() {
        return IsZxtAi;
    }

    public void setIsZxtAi(String isZxtAi) {
        IsZxtAi = isZxtAi;
    }

    public String getWriteAndTranslateApiFlag() {
        return WriteAndTranslateApiFlag;
    }

    public void setWriteAndTranslateApiFlag(String writeAndTranslateApiFlag) {
        WriteAndTranslateApiFlag = writeAndTranslateApiFlag;
    }

    public String getWriteAndTranslateApiId() {
        return WriteAndTranslateApiId;
    }

    public void setWriteAndTranslateApiId(String writeAndTranslateApiId) {
        WriteAndTranslateApiId = writeAndTranslateApiId;
    }

    public String getXiaoxinAssistant() {
        return XiaoxinAssistant;
    }

    public void setXiaoxinAssistant(String xiaoxinAssistant) {
        XiaoxinAssistant = xiaoxinAssistant;
    }

    public String getIsPrivacyAgreement() {
        return IsPrivacyAgreement;
    }

    public void setIsPrivacyAgreement(String isPrivacyAgreement) {
        IsPrivacyAgreement = isPrivacyAgreement;
    }

    public String getPrivacyAgreementUrl() {
        return PrivacyAgreementUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        PrivacyAgreementUrl = privacyAgreementUrl;
    }

    /**
     * SensitiveWordVersion is a string as well, so any version comparison has to be done by the
     * caller.
     */
    private String SensitiveWordVersion;
    private String ShowChangeAkdPwd;

    public String getSensitiveWordVersion() {
        return SensitiveWordVersion;
    }

    public void setSensitiveWordVersion(String sensitiveWordVersion) {
        SensitiveWordVersion = sensitiveWordVersion;
    }

    public String getShowChangeAkdPwd() {
        return ShowChangeAkdPwd;
    }

    public void setShowChangeAkdPwd(String showChangeAkdPwd) {
        ShowChangeAkdPwd = showChangeAkdPwd;
    }

    /**
     * isLoginOut and loginOutDesc are independent strings, and nothing here requires one when the
     * other is set.
     */
    public String getIsLoginOut() {
        return isLoginOut;
    }

    public void setIsLoginOut(String isLoginOut) {
        this.isLoginOut = isLoginOut;
    }

    public String getLoginOutDesc() {
        return loginOutDesc;
    }

    public void setLoginOutDesc(String loginOutDesc) {
        this.loginOutDesc = loginOutDesc;
    }
}
