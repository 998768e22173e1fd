/*
 * Gson fills this tree from a reply, with each @SerializedName giving the exact capitalized JSON
 * key a field reads from. The outer object carries reply status text and a List of ListDTO group
 * entries, and each entry carries its settings plus its own List of MemberDTO members, so callers
 * walk getList() on the outer object and then getList() on each entry. No method checks or
 * converts anything: getters hand back the stored value. A key missing from the JSON leaves its
 * field at the Java default, which is null for strings and lists and 0 for ints.
 */
package com.zentaria.dallas_mo.message.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 输出群组订阅者成功返回的json
 */
public class CooperationGroupBean {

    /**
     * Kept as received text; nothing in this class compares it against expected values.
     */
    @SerializedName("DialogType")
    private String dialogType;
    /**
     * Reply status is text rather than a boolean, so callers compare the string themselves and
     * must allow for null when the key is absent.
     */
    @SerializedName("IsOK")
    private String isOK;
    /**
     * The key List appears again inside each entry. Gson picks the element type from the declared
     * generic type, ListDTO here and MemberDTO there, so the same key yields different classes at
     * each level.
     */
    @SerializedName("List")
    private List<ListDTO> list;
    /**
     * Message text sent beside IsOK; null when the reply omits it.
     */
    @SerializedName("Msg")
    private String msg;
    @SerializedName("ServerIP")
    private String serverIP;
    public String getDialogType() {
        return dialogType;
    }

    public String getIsOK() {
        return isOK;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's edits change this object;
     * it is null when the reply had no List key, so check before iterating.
     */
    public List<ListDTO> getList() {
        return list;
    }

    public String getMsg() {
        return msg;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public void setIsOK(String isOK) {
        this.isOK = isOK;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show through getList().
     */
    public void setList(List<ListDTO> list) {
        this.list = list;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    /**
     * One group entry from the outer List. Flags and numeric settings arrive as ints and
     * timestamps as strings, each copied straight from the JSON, so a caller needing a boolean or
     * a date converts it. An absent int key reads as 0 and cannot be told apart from an explicit
     * 0.
     */
    public static class ListDTO {
        /**
         * For each int field from here to usereservednick, Gson fails the whole parse with an
         * exception if the JSON value cannot be read as a number, so one bad value loses the
         * entire reply.
         */
        @SerializedName("Allowpm")
        private int allowpm;
        @SerializedName("Canchangenick")
        private int canchangenick;
        @SerializedName("Canchangesubject")
        private int canchangesubject;
        @SerializedName("Candiscoverjid")
        private int candiscoverjid;
        @SerializedName("Caninvite")
        private int caninvite;
        @SerializedName("Canregister")
        private int canregister;
        /**
         * ChineseName, Name, Naturalname and TraditionalName are separate keys held side by side;
         * nothing here chooses one of them for display.
         */
        @SerializedName("ChineseName")
        private String chineseName;
        /**
         * This field and emptydate, inMucDate, lockeddate and modificationdate stay as the
         * server's text; the class assumes no date format and parses nothing.
         */
        @SerializedName("Creationdate")
        private String creationdate;
        @SerializedName("Description")
        private String description;
        @SerializedName("Emptydate")
        private String emptydate;
        @SerializedName("InMucDate")
        private String inMucDate;
        /**
         * Members of this entry, read from the entry's own List key into MemberDTO objects; null
         * when the entry has no such key.
         */
        @SerializedName("List")
        private List<MemberDTO> list;
        @SerializedName("Lockeddate")
        private String lockeddate;
        @SerializedName("Logenabled")
        private int logenabled;
        @SerializedName("Maxusers")
        private int maxusers;
        /**
         * A count held as a string, so arithmetic needs the caller to parse it and to handle null
         * or non-numeric text; it is never checked against the size of list.
         */
        @SerializedName("MemberCount")
        private String memberCount;
        @SerializedName("Membersonly")
        private int membersonly;
        @SerializedName("Moderated")
        private int moderated;
        @SerializedName("Modificationdate")
        private String modificationdate;
        @SerializedName("Name")
        private String name;
        @SerializedName("Naturalname")
        private String naturalname;
        @SerializedName("Publicroom")
        private int publicroom;
        @SerializedName("Rolestobroadcast")
        private int rolestobroadcast;
        /**
         * roomid and serviceid are ints, so an entry without these keys reports 0, which cannot be
         * told apart from an id that really is 0.
         */
        @SerializedName("Roomid")
        private int roomid;
        @SerializedName("Roompassword")
        private String roompassword;
        @SerializedName("Serviceid")
        private int serviceid;
        /**
         * Raw text; its contents are not parsed or validated here.
         */
        @SerializedName("Stanza")
        private String stanza;
        @SerializedName("Subject")
        private String subject;
        @SerializedName("TraditionalName")
        private String traditionalName;
        @SerializedName("Usereservednick")
        private int usereservednick;

        public int getAllowpm() {
            return allowpm;
        }

        public int getCanchangenick() {
            return canchangenick;
        }

        public int getCanchangesubject() {
            return canchangesubject;
        }

        public int getCandiscoverjid() {
            return candiscoverjid;
        }

        public int getCaninvite() {
            return caninvite;
        }

        public int getCanregister() {
            return canregister;
        }

        public String getChineseName() {
            return chineseName;
        }

        public String getCreationdate() {
            return creationdate;
        }

        public String getDescription() {
            return description;
        }

        public String getEmptydate() {
            return emptydate;
        }

        public String getInMucDate() {
            return inMucDate;
        }

        /**
         * Like the outer getList, this returns the stored member list itself, possibly null.
         */
        public List<MemberDTO> getList() {
            return list;
        }

        public String getLockeddate() {
            return lockeddate;
        }

        public int getLogenabled() {
            return logenabled;
        }

        public int getMaxusers() {
            return maxusers;
        }

        public String getMemberCount() {
            return memberCount;
        }

        public int getMembersonly() {
            return membersonly;
        }

        public int getModerated() {
            return moderated;
        }

        public String getModificationdate() {
            return modificationdate;
        }

        public String getName() {
            return name;
        }

        public String getNaturalname() {
            return naturalname;
        }

        public int getPublicroom() {
            return publicroom;
        }

        public int getRolestobroadcast() {
            return rolestobroadcast;
        }

        public int getRoomid() {
            return roomid;
        }

        public String getRoompassword() {
            return roompassword;
        }

        public int getServiceid() {
            return serviceid;
        }

        public String getStanza() {
            return stanza;
        }

        public String getSubject() {
            return subject;
        }

        public String getTraditionalName() {
            return traditionalName;
        }

        public int getUsereservednick() {
            return usereservednick;
        }

        public void setAllowpm(int allowpm) {
            this.allowpm = allowpm;
        }

        public void setCanchangenick(int canchangenick) {
            this.canchangenick = canchangenick;
        }

        public void setCanchangesubject(int canchangesubject) {
            this.canchangesubject = canchangesubject;
        }

        public void setCandiscoverjid(int candiscoverjid) {
            this.candiscoverjid = candiscoverjid;
        }

        public void setCaninvite(int caninvite) {
            this.caninvite = caninvite;
        }

        public void setCanregister(int canregister) {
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

        public void setList(List<MemberDTO> list) {
            this.list = list;
        }

        public void setLockeddate(String lockeddate) {
            this.lockeddate = lockeddate;
        }

        public void setLogenabled(int logenabled) {
            this.logenabled = logenabled;
        }

        public void setMaxusers(int maxusers) {
            this.maxusers = maxusers;
        }

        /**
         * Sets only the string and does not look at list, so the count and the member list can
         * disagree after either setter runs.
         */
        public void setMemberCount(String memberCount) {
            this.memberCount = memberCount;
        }

        public void setMembersonly(int membersonly) {
            this.membersonly = membersonly;
        }

        public void setModerated(int moderated) {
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

        public void setPublicroom(int publicroom) {
            this.publicroom = publicroom;
        }

        public void setRolestobroadcast(int rolestobroadcast) {
            this.rolestobroadcast = rolestobroadcast;
        }

        public void setRoomid(int roomid) {
            this.roomid = roomid;
        }

        public void setRoompassword(String roompassword) {
            this.roompassword = roompassword;
        }

        public void setServiceid(int serviceid) {
            this.serviceid = serviceid;
        }

        public void setStanza(String stanza) {
            this.stanza = stanza;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setTraditionalName(String traditionalName) {
            this.traditionalName = traditionalName;
        }

        public void setUsereservednick(int usereservednick) {
            this.usereservednick = usereservednick;
        }

        /**
         * One member of a group entry. Identifiers such as AccountId, EmpNo and Jid are separate
         * string fields with no check that they agree. The class has no equals or hashCode, so
         * members compare by identity and duplicates in a list stay separate objects.
         */
        public static class MemberDTO {
            @SerializedName("AccountId")
            private String accountId;
            @SerializedName("ChineseName")
            private String chineseName;
            @SerializedName("Cooperation")
            private String cooperation;
            @SerializedName("EmpName")
            private String empName;
            @SerializedName("EmpNo")
            private String empNo;
            @SerializedName("EmpRole")
            private String empRole;
            /**
             * An int code copied as sent; its possible values are not defined in this class, and a
             * missing key reads as 0.
             */
            @SerializedName("EmpSexId")
            private int empSexId;
            @SerializedName("EnName")
            private String enName;
            /**
             * HeadShipId with HeadShipOrder, and Postlevelid with Postlevelorder, pair up by name
             * only; each half is an independent int that defaults to 0 when absent.
             */
            @SerializedName("HeadShipId")
            private int headShipId;
            @SerializedName("HeadShipOrder")
            private int headShipOrder;
            /**
             * Kept as text with no format check.
             */
            @SerializedName("Jid")
            private String jid;
            @SerializedName("Nickname")
            private String nickname;
            @SerializedName("Postlevelid")
            private int postlevelid;
            @SerializedName("Postlevelorder")
            private int postlevelorder;

            public String getAccountId() {
                return accountId;
            }

            public String getChineseName() {
                return chineseName;
            }

            public String getCooperation() {
                return cooperation;
            }

            public String getEmpName() {
                return empName;
            }

            public String getEmpNo() {
                return empNo;
            }

            public String getEmpRole() {
                return empRole;
            }

            public int getEmpSexId() {
                return empSexId;
            }

            public String getEnName() {
                return enName;
            }

            public int getHeadShipId() {
                return headShipId;
            }

            public int getHeadShipOrder() {
                return headShipOrder;
            }

            public String getJid() {
                return jid;
            }

            public String getNickname() {
                return nickname;
            }

            public int getPostlevelid() {
                return postlevelid;
            }

            public int getPostlevelorder() {
                return postlevelorder;
            }

            public void setAccountId(String accountId) {
                this.accountId = accountId;
            }

            public void setChineseName(String chineseName) {
                this.chineseName = chineseName;
            }

            public void setCooperation(String cooperation) {
                this.cooperation = cooperation;
            }

            public void setEmpName(String empName) {
                this.empName = empName;
            }

            public void setEmpNo(String empNo) {
                this.empNo = empNo;
            }

            public void setEmpRole(String empRole) {
                this.empRole = empRole;
            }

            public void setEmpSexId(int empSexId) {
                this.empSexId = empSexId;
            }

            public void setEnName(String enName) {
                this.enName = enName;
            }

            public void setHeadShipId(int headShipId) {
                this.headShipId = headShipId;
            }

            public void setHeadShipOrder(int headShipOrder) {
                this.headShipOrder = headShipOrder;
            }

            public void setJid(String jid) {
                this.jid = jid;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setPostlevelid(int postlevelid) {
                this.postlevelid = postlevelid;
            }

            public void setPostlevelorder(int postlevelorder) {
                this.postlevelorder = postlevelorder;
            }
        }
    }
}
