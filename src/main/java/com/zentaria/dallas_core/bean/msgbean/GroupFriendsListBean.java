/*
 * Holds one group chat room's record as a flat set of String fields: room and service ids, several
 * forms of the room's name, dates, and room settings such as member limits and permissions. There
 * is no logic beyond accessors; each value is stored exactly as given, with no validation,
 * defaulting or conversion, so counts and on/off settings stay text and dates keep whatever format
 * the caller supplied. Being Serializable with only String fields, the whole record can be
 * serialized as one object.
 */
package com.zentaria.dallas_core.bean.msgbean;

import java.io.Serializable;

public class GroupFriendsListBean implements Serializable{

    /**
     * roomid and serviceid are kept as separate values; nothing in this class joins them into one
     * address.
     */
    private String roomid;
    private String serviceid;
    private String name;
    private String naturalname;
    private String description;
    private String subject;
    private String allowpm;
    /**
     * Dates are plain strings and are never parsed here, so comparing or sorting them depends on
     * the format the caller stored.
     */
    private String emptydate;
    private String modificationdate;
    /**
     * Capitalized unlike the other fields, so setStanza can assign it without this. because its
     * parameter name differs only in case.
     */
    private String Stanza;
    private String inMucDate;
    private String chineseName;
    private String traditionalName;
    /**
     * PTalkHomeBean.ListBean carries every other field of this class, but it has no isFromOut.
     */
    private String isFromOut;
    private String usereservednick;
    private String lockeddate;
    private String roompassword;
    private String creationdate;
    /**
     * maxusers, memberCount and the on/off settings below are text, so any arithmetic or boolean
     * test must parse them first. It must also handle null, because every field starts as null
     * until it is set.
     */
    private String maxusers;
    private String membersonly;
    private String rolestobroadcast;
    private String canchangesubject;
    private String canchangenick;
    private String candiscoverjid;
    private String moderated;
    private String logenabled;
    private String caninvite;
    private String memberCount;
    private String publicroom;
    private String canregister;

    public String getChineseName() {
        return chineseName;
    }

    public String getDescription() {
        return description;
    }

    public String getInMucDate() {
        return inMucDate;
    }

    public String getIsFromOut() {
        return isFromOut;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public String getName() {
        return name;
    }

    public String getNaturalname() {
        return naturalname;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getServiceid() {
        return serviceid;
    }

    public String getStanza() {
        return Stanza;
    }

    public String getTraditionalName() {
        return traditionalName;
    }

    public void setAllowpm(String allowpm) {
        this.allowpm = allowpm;
    }

    public void setCanchangenick(String canchangenick) {
        this.canchangenick = canchangenick;
    }

    public void setCanchangesubject(String canchangesubject) {
        this.canchangesubject = canchangesubject;
    }

    public void setCandiscoverjid(String candiscoverjid) {
        this.candiscoverjid = candiscoverjid;
    }

    public void setCaninvite(String caninvite) {
        this.caninvite = caninvite;
    }

    public void setCanregister(String canregister) {
        this.canregister = canregister;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public void setCreationdate(String creationdate) {
        this.creationdate = creationdate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmptydate(String emptydate) {
        this.emptydate = emptydate;
    }

    public void setInMucDate(String inMucDate) {
        this.inMucDate = inMucDate;
    }

    public void setIsFromOut(String isFromOut) {
        this.isFromOut = isFromOut;
    }

    public void setLockeddate(String lockeddate) {
        this.lockeddate = lockeddate;
    }

    public void setLogenabled(String logenabled) {
        this.logenabled = logenabled;
    }

    public void setMaxusers(String maxusers) {
        this.maxusers = maxusers;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public void setMembersonly(String membersonly) {
        this.membersonly = membersonly;
    }

    public void setModerated(String moderated) {
        this.moderated = moderated;
    }

    public void setModificationdate(String modificationdate) {
        this.modificationdate = modificationdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNaturalname(String naturalname) {
        this.naturalname = naturalname;
    }

    public void setPublicroom(String publicroom) {
        this.publicroom = publicroom;
    }

    public void setRolestobroadcast(String rolestobroadcast) {
        this.rolestobroadcast = rolestobroadcast;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setRoompassword(String roompassword) {
        this.roompassword = roompassword;
    }

    public void setServiceid(String serviceid) {
        this.serviceid = serviceid;
    }

    /**
     * Stanza here is the field and stanza is the parameter; Java names are case-sensitive, so this
     * is a real assignment.
     */
    public void setStanza(String stanza) {
        Stanza = stanza;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTraditionalName(String traditionalName) {
        this.traditionalName = traditionalName;
    }

    public void setUsereservednick(String usereservednick) {
        this.usereservednick = usereservednick;
    }
}
