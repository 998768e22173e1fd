/*
 * Serializable description of one group: several forms of its name, a room id, member count,
 * description, service id and join date, all stored as strings with plain accessors.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class CommonGroupItemBean  implements Serializable {

    /**
     * The field names are capitalized and each setter parameter has exactly the field's name, so
     * the this. prefix is required; without it the parameter would be assigned to itself and the
     * field would stay null.
     */
    private String Naturalname;
    private String ChineseName;
    private String TraditionalName;
    private String Name;
    private String Roomid;
    /**
     * MemberCount is text, so counting or sorting by size needs a parse, and a null or non-numeric
     * value would make Integer.parseInt throw.
     */
    private String MemberCount;
    private String Description;
    private String Serviceid;
    /**
     * InMucDate is kept as the string it was given, with no date handling.
     */
    private String InMucDate;

    public String getNaturalname() {
        return Naturalname;
    }

    public void setNaturalname(String Naturalname) {
        this.Naturalname = Naturalname;
    }

    public String getChineseName() {
        return ChineseName;
    }

    public void setChineseName(String ChineseName) {
        this.ChineseName = ChineseName;
    }

    public String getTraditionalName() {
        return TraditionalName;
    }

    public void setTraditionalName(String TraditionalName) {
        this.TraditionalName = TraditionalName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getRoomid() {
        return Roomid;
    }

    public void setRoomid(String Roomid) {
        this.Roomid = Roomid;
    }

    public String getMemberCount() {
        return MemberCount;
    }

    public void setMemberCount(String MemberCount) {
        this.MemberCount = MemberCount;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getServiceid() {
        return Serviceid;
    }

    public void setServiceid(String Serviceid) {
        this.Serviceid = Serviceid;
    }

    public String getInMucDate() {
        return InMucDate;
    }

    public void setInMucDate(String InMucDate) {
        this.InMucDate = InMucDate;
    }
}
