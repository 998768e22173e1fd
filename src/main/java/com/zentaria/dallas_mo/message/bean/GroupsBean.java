/*
 * Holds a three-level tree of plain data. A top-level object carries status strings and a list of
 * ListBeanXX; each ListBeanXX holds a list of ListBeanX, and each ListBeanX holds a list of
 * ListBean. Every level is a static nested class that implements Serializable, so the whole tree
 * can go through Java serialization together. Values only enter through setters and leave through
 * getters, and no method checks or combines them. getGroupId is the only getter that puts a value
 * in place of null.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;
import java.util.List;

/**
 *  消息账号分组
 */
public class GroupsBean implements Serializable {
    /**
     * Field names start with capitals while the accessors follow bean naming, so reading fields by
     * reflection sees DialogType, but reading bean properties sees dialogType.
     */
    private String DialogType;
    private String IsOK;
    /**
     * Naming this field List does not clash with the java.util.List type, because Java reads a
     * name in a type position as the type and elsewhere as this field; the same pattern repeats at
     * each nested level.
     */
    private List<ListBeanXX> List;
    private String Msg;
    private String ServerIP;

    public String getDialogType() {
        return DialogType;
    }

    public String getIsOK() {
        return IsOK;
    }

    /**
     * Returns the stored list itself, or null if setList was never called, so changes made to the
     * returned list show up in this object.
     */
    public List<ListBeanXX> getList() {
        return List;
    }

    public String getMsg() {
        return Msg;
    }

    /**
     * ServerIP is kept as a plain String with no format check.
     */
    public String getServerIP() {
        return ServerIP;
    }

    public void setDialogType(String DialogType) {
        this.DialogType = DialogType;
    }

    public void setIsOK(String IsOK) {
        this.IsOK = IsOK;
    }

    /**
     * Keeps the given list reference, so later changes the caller makes to that list are seen
     * through getList.
     */
    public void setList(List<ListBeanXX> List) {
        this.List = List;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setServerIP(String ServerIP) {
        this.ServerIP = ServerIP;
    }

    /**
     * One entry of the top-level list, forming the middle level of the tree: naming and id strings
     * plus its own list of ListBeanX.
     */
    public static class ListBeanXX implements Serializable{
        private String ChineseName;
        private String DivideId;
        /**
         * Each ListBeanXX owns a separate list; if it was never set, getList returns null rather
         * than an empty list.
         */
        private List<ListBeanX> List;
        private String NatureName;
        /**
         * PackUp is kept as a String, and no getter here parses it or gives it a default, so an
         * unset value comes back as null.
         */
        private String PackUp;
        private String SimpleName;

        public String getChineseName() {
            return ChineseName;
        }

        public String getDivideId() {
            return DivideId;
        }

        public List<ListBeanX> getList() {
            return List;
        }

        public String getNatureName() {
            return NatureName;
        }

        public String getPackUp() {
            return PackUp;
        }

        public String getSimpleName() {
            return SimpleName;
        }

        public void setChineseName(String ChineseName) {
            this.ChineseName = ChineseName;
        }

        public void setDivideId(String DivideId) {
            this.DivideId = DivideId;
        }

        public void setList(List<ListBeanX> List) {
            this.List = List;
        }

        public void setNatureName(String NatureName) {
            this.NatureName = NatureName;
        }

        public void setPackUp(String PackUp) {
            this.PackUp = PackUp;
        }

        public void setSimpleName(String SimpleName) {
            this.SimpleName = SimpleName;
        }

        /**
         * The third level of the tree: one record that mixes int fields with String fields,
         * including the ones whose names end in date, and holds its own list of ListBean entries.
         */
        public static class ListBeanX implements Serializable{
            /**
             * The int fields default to 0 when no value is set, so an unset field can't be told
             * apart from an explicit 0, unlike the String fields, which stay null.
             */
            private int Allowpm;
            private int Canchangenick;
            private int Canchangesubject;
		    private int Candiscoverjid;
            private int Caninvite;
            private int Canregister;
            /**
             * ChineseName also appears at the other two levels; each is a separate field with no
             * link between them.
             */
            private String ChineseName;
            private String Creationdate;
            private String Description;
            private String Emptydate;
            private String InMucDate;
            private String IsFromOut;
            /**
             * The leaf level: a list of ListBean, stored and returned by reference with no null
             * default.
             */
            private List<ListBean> List;
            private String Lockeddate;
            private int Logenabled;
            private int Maxusers;
            /**
             * MemberCount is a String while Maxusers is an int, so comparing the two needs
             * MemberCount parsed first.
             */
            private String MemberCount;
            private int Membersonly;
            private int Moderated;
            private String Modificationdate;
            private String Name;
            private String Naturalname;
            private int Publicroom;
            private int Rolestobroadcast;
            /**
             * Roomid is an int while groupId is a String, so the two ids can't be compared
             * directly.
             */
            private int Roomid;
            private String Roompassword;
            private int Serviceid;
            private String Subject;
            private String TraditionalName;
            private int Usereservednick;
            /**
             * groupId is the only field at this level whose name starts with a lowercase letter,
             * and its getter never returns null.
             */
            private String groupId;

            public int getAllowpm() {
                return Allowpm;
            }

            public int getCanchangenick() {
                return Canchangenick;
            }

            public int getCanchangesubject() {
                return Canchangesubject;
            }

            public int getCandiscoverjid() {
                return Candiscoverjid;
            }

            public int getCaninvite() {
                return Caninvite;
            }

            public int getCanregister() {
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

            public String getGroupId() {
                // Turns a null groupId into an empty string so callers can compare or concatenate
                // without a null check; after setGroupId(null) this returns "" instead of null,
                // while a stored value such as g1 comes back unchanged.
                return groupId==null?"":groupId;
            }

            public String getInMucDate() {
                return InMucDate;
            }

            public String getIsFromOut() {
                return IsFromOut;
            }

            public List<ListBean> getList() {
                return List;
            }

            public String getLockeddate() {
                return Lockeddate;
            }

            public int getLogenabled() {
                return Logenabled;
            }

            public int getMaxusers() {
                return Maxusers;
            }

            public String getMemberCount() {
                return MemberCount;
            }

            public int getMembersonly() {
                return Membersonly;
            }

            public int getModerated() {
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

            public int getPublicroom() {
                return Publicroom;
            }

            public int getRolestobroadcast() {
                return Rolestobroadcast;
            }

            public int getRoomid() {
                return Roomid;
            }

            public String getRoompassword() {
                return Roompassword;
            }

            public int getServiceid() {
                return Serviceid;
            }

            public String getSubject() {
                return Subject;
            }

            public String getTraditionalName() {
                return TraditionalName;
            }

            public int getUsereservednick() {
                return Usereservednick;
            }

            public void setAllowpm(int Allowpm) {
                this.Allowpm = Allowpm;
            }

            public void setCanchangenick(int Canchangenick) {
                this.Canchangenick = Canchangenick;
            }

            public void setCanchangesubject(int Canchangesubject) {
                this.Canchangesubject = Canchangesubject;
            }

            public void setCandiscoverjid(int Candiscoverjid) {
                this.Candiscoverjid = Candiscoverjid;
            }

            public void setCaninvite(int Caninvite) {
                this.Caninvite = Caninvite;
            }

            public void setCanregister(int Canregister) {
                this.Canregister = Canregister;
            }

            public void setChineseName(String ChineseName) {
                this.ChineseName = ChineseName;
            }

            public void setCreationdate(String Creationdate) {
                this.Creationdate = Creationdate;
            }

            public void setDescription(String Description) {
                this.Description = Description;
            }

            public void setEmptydate(String Emptydate) {
                this.Emptydate = Emptydate;
            }

            public void setGroupId(String groupId) {
                // Stores the value as given, null included; only the getter swaps null for an
                // empty string.
                this.groupId = groupId;
            }

            public void setInMucDate(String InMucDate) {
                this.InMucDate = InMucDate;
            }

            public void setIsFromOut(String IsFromOut) {
                this.IsFromOut = IsFromOut;
            }

            public void setList(List<ListBean> List) {
                this.List = List;
            }

            public void setLockeddate(String Lockeddate) {
                this.Lockeddate = Lockeddate;
            }

            public void setLogenabled(int Logenabled) {
                this.Logenabled = Logenabled;
            }

            public void setMaxusers(int Maxusers) {
                this.Maxusers = Maxusers;
            }

            public void setMemberCount(String MemberCount) {
                this.MemberCount = MemberCount;
            }

            public void setMembersonly(int Membersonly) {
                this.Membersonly = Membersonly;
            }

            public void setModerated(int Moderated) {
                this.Moderated = Moderated;
            }

            public void setModificationdate(String Modificationdate) {
                this.Modificationdate = Modificationdate;
            }

            public void setName(String Name) {
                this.Name = Name;
            }

            public void setNaturalname(String Naturalname) {
                this.Naturalname = Naturalname;
            }

            public void setPublicroom(int Publicroom) {
                this.Publicroom = Publicroom;
            }

            public void setRolestobroadcast(int Rolestobroadcast) {
                this.Rolestobroadcast = Rolestobroadcast;
            }

            public void setRoomid(int Roomid) {
                this.Roomid = Roomid;
            }

            public void setRoompassword(String Roompassword) {
                this.Roompassword = Roompassword;
            }

            public void setServiceid(int Serviceid) {
                this.Serviceid = Serviceid;
            }

            public void setSubject(String Subject) {
                this.Subject = Subject;
            }

            public void setTraditionalName(String TraditionalName) {
                this.TraditionalName = TraditionalName;
            }

            public void setUsereservednick(int Usereservednick) {
                this.Usereservednick = Usereservednick;
            }

            /**
             * The innermost level: eight String fields and no nested list, so the tree ends here;
             * every getter returns null for a field that was never set.
             */
            public static class ListBean implements Serializable{
                private String AccountId;
                private String ChineseName;
                private String EmpName;
                private String EmpNo;
                private String EmpRole;
                private String EnName;
                private String Jid;
                private String Nickname;

                public String getAccountId() {
                    return AccountId;
                }

                public String getChineseName() {
                    return ChineseName;
                }

                public String getEmpName() {
                    return EmpName;
                }

                public String getEmpNo() {
                    return EmpNo;
                }

                public String getEmpRole() {
                    return EmpRole;
                }

                public String getEnName() {
                    return EnName;
                }

                public String getJid() {
                    return Jid;
                }

                public String getNickname() {
                    return Nickname;
                }

                public void setAccountId(String AccountId) {
                    this.AccountId = AccountId;
                }

                public void setChineseName(String ChineseName) {
                    this.ChineseName = ChineseName;
                }

                public void setEmpName(String EmpName) {
                    this.EmpName = EmpName;
                }

                public void setEmpNo(String EmpNo) {
                    this.EmpNo = EmpNo;
                }

                public void setEmpRole(String EmpRole) {
                    this.EmpRole = EmpRole;
                }

                public void setEnName(String EnName) {
                    this.EnName = EnName;
                }

                public void setJid(String Jid) {
                    this.Jid = Jid;
                }

                public void setNickname(String Nickname) {
                    this.Nickname = Nickname;
                }

            }
        }
    }
}
