/*
 * Holds a response made of a status, a message, a server IP, a dialog type and a list of rooms.
 * Each room is a ListBean with the same string room fields as GroupFriendsListBean except
 * isFromOut. Every value is a String stored as given, with no validation or conversion. The outer
 * bean and each ListBean are Serializable, so the whole response and its room list can be
 * serialized together when the list implementation supports it.
 */
package com.zentaria.dallas_core.bean.msgbean;

import java.io.Serializable;
import java.util.List;

public class PTalkHomeBean implements Serializable{

    /**
     * IsOK is text, not a boolean, so tests on it must compare strings and handle null.
     */
    private String IsOK;
    private String Msg;
    /**
     * ServerIP is kept as given; nothing here checks that it is a valid address.
     */
    private String ServerIP;
    private String DialogType;
    /**
     * The field shares its name with java.util.List. In a type position the name means the
     * interface and in an expression it means this field, so both uses compile.
     */
    private List<ListBean> List;

    public String getIsOK() {
        return IsOK;
    }

    public String getMsg() {
        return Msg;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public String getDialogType() {
        return DialogType;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this bean; it
     * is null until setList is called.
     */
    public List<ListBean> getList() {
        return List;
    }

    public void setIsOK(String IsOK) {
        this.IsOK = IsOK;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }

    public void setDialogType(String DialogType) {
        this.DialogType = DialogType;
    }

    /**
     * The parameter List hides the field, so this. is what makes the assignment reach the field.
     */
    public void setList(List<ListBean> List) {
        this.List = List;
    }

    /**
     * Static, so instances hold no reference to an enclosing PTalkHomeBean and can be created and
     * serialized alone; Serializable so they serialize along with the outer list.
     */
    public static class ListBean implements Serializable{

        /**
         * Same room fields as GroupFriendsListBean, but capitalized and without isFromOut. Every
         * field here has both a getter and a setter.
         */
        private String Roomid;
        private String Serviceid;
        private String Name;
        private String Naturalname;
        private String Description;
        private String Subject;
        private String Allowpm;
        private String Emptydate;
        private String Modificationdate;
        /**
         * Stanza, Maxusers, MemberCount and the permission settings are text like everything else,
         * so numeric or on/off use needs parsing first.
         */
        private String Stanza;
        private String InMucDate;
        private String ChineseName;
        private String TraditionalName;
        private String Usereservednick;
        private String Lockeddate;
        private String Roompassword;
        /**
         * Dates are stored as strings in whatever format the caller provides.
         */
        private String Creationdate;
        private String Maxusers;
        private String Membersonly;
        private String Rolestobroadcast;
        private String Canchangesubject;
        private String Canchangenick;
        private String Candiscoverjid;
        private String Moderated;
        private String Logenabled;
        private String Caninvite;
        private String MemberCount;
        private String Publicroom;
        private String Canregister;


        public String getAllowpm() {
            return Allowpm;
        }

        public String getCanchangenick() {
            return Canchangenick;
        }

        public String getCanchangesubject() {
            return Canchangesubject;
        }

        public String getCandiscoverjid() {
            return Candiscoverjid;
        }

        public String getCaninvite() {
            return Caninvite;
        }

        public String getCanregister() {
            return Canregister;
        }

        public String getChineseName() {
            return ChineseName;
        }

        public String getCreationdate() {
            return Creationdate;
        }

        public String getDescription() {
            return Description;
        }

        public String getEmptydate() {
            return Emptydate;
        }

        public String getInMucDate() {
            return InMucDate;
        }

        public String getLockeddate() {
            return Lockeddate;
        }

        public String getLogenabled() {
            return Logenabled;
        }

        public String getMaxusers() {
            return Maxusers;
        }

        public String getMemberCount() {
            return MemberCount;
        }

        public String getMembersonly() {
            return Membersonly;
        }

        public String getModerated() {
            return Moderated;
        }

        public String getModificationdate() {
            return Modificationdate;
        }

        public String getName() {
            return Name;
        }

        public String getNaturalname() {
            return Naturalname;
        }

        public String getPublicroom() {
            return Publicroom;
        }

        public String getRolestobroadcast() {
            return Rolestobroadcast;
        }

        public String getRoomid() {
            return Roomid;
        }

        public String getRoompassword() {
            return Roompassword;
        }

        public String getServiceid() {
            return Serviceid;
        }

        public String getStanza() {
            return Stanza;
        }

        public String getSubject() {
            return Subject;
        }

        public String getTraditionalName() {
            return TraditionalName;
        }

        public String getUsereservednick() {
            return Usereservednick;
        }

        public void setAllowpm(String allowpm) {
            // No this. is needed, because the field Allowpm and the parameter allowpm differ in
            // case and so are separate names.
            Allowpm = allowpm;
        }

        public void setCanchangenick(String canchangenick) {
            this.Canchangenick = canchangenick;
        }

        public void setCanchangesubject(String canchangesubject) {
            this.Canchangesubject = canchangesubject;
        }

        public void setCandiscoverjid(String candiscoverjid) {
            this.Candiscoverjid = candiscoverjid;
        }

        public void setCaninvite(String caninvite) {
            this.Caninvite = caninvite;
        }

        public void setCanregister(String canregister) {
            this.Canregister = canregister;
        }

        /**
         * The parameter is spelled exactly like the field, so this. is required. Without it the
         * line would assign the parameter to itself and leave the field null.
         */
        public void setChineseName(String ChineseName) {
            this.ChineseName = ChineseName;
        }

        public void setCreationdate(String creationdate) {
            this.Creationdate = creationdate;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public void setEmptydate(String emptydate) {
            this.Emptydate = emptydate;
        }

        public void setInMucDate(String InMucDate) {
            this.InMucDate = InMucDate;
        }

        public void setLockeddate(String lockeddate) {
            this.Lockeddate = lockeddate;
        }

        public void setLogenabled(String logenabled) {
            this.Logenabled = logenabled;
        }

        public void setMaxusers(String maxusers) {
            this.Maxusers = maxusers;
        }

        public void setMemberCount(String memberCount) {
            this.MemberCount = memberCount;
        }

        public void setMembersonly(String membersonly) {
            this.Membersonly = membersonly;
        }

        public void setModerated(String moderated) {
            this.Moderated = moderated;
        }

        public void setModificationdate(String modificationdate) {
            this.Modificationdate = modificationdate;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setNaturalname(String naturalname) {
            this.Naturalname = naturalname;
        }

        public void setPublicroom(String publicroom) {
            this.Publicroom = publicroom;
        }

        public void setRolestobroadcast(String rolestobroadcast) {
            this.Rolestobroadcast = rolestobroadcast;
        }

        /**
         * The parameter Roomid shadows the field of the same name, and this. keeps the assignment
         * on the field.
         */
        public void setRoomid(String Roomid) {
            this.Roomid = Roomid;
        }

        public void setRoompassword(String roompassword) {
            this.Roompassword = roompassword;
        }

        public void setServiceid(String Serviceid) {
            this.Serviceid = Serviceid;
        }

        /**
         * Same shadowing as in setChineseName: Stanza names both the parameter and the field, so
         * this. is needed.
         */
        public void setStanza(String Stanza) {
            this.Stanza = Stanza;
        }

        public void setSubject(String Subject) {
            this.Subject = Subject;
        }

        public void setTraditionalName(String TraditionalName) {
            this.TraditionalName = TraditionalName;
        }

        public void setUsereservednick(String usereservednick) {
            this.Usereservednick = usereservednick;
        }
    }
}
