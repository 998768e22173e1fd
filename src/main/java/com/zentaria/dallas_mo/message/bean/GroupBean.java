/*
 * Represents a chat group with a name, alternative name forms, an out-of-group flag and a room id,
 * and can be sent as an Android Parcel or through Java serialization. JSONField maps JSON keys
 * such as Name and RoomId onto the lowercase fields. Identity rests on name alone: equals and
 * hashCode both use only name, so two beans with the same name but different room ids are equal in
 * sets and maps.
 */
package com.zentaria.dallas_mo.message.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import f.h.a.f.a.annotation.GeneratedColumn;
import f.h.a.f.a.annotation.Table;

import java.io.Serializable;

@Table(name = "GroupBean")
public class GroupBean implements Parcelable, Serializable {
    @JSONField(name = "Name")
    private String name;
    @JSONField(name = "Naturalname")
    private String naturalname;
    @JSONField(name = "TraditionalName")
    private String traditionalName;
    @JSONField(name = "ChineseName")
    private String chineseName;
    @JSONField(name = "IsFromOut")
    private String isFromOut;

    @JSONField(name = "RoomId")
    @GeneratedColumn
    private String roomid;

    /**
     * Any failure, such as obj being null or not a GroupBean, or this name being null, is caught
     * and returns false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            return this.name.equals(((GroupBean) obj).name);
        } catch (Exception e) {
            return false;
        }
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getIsFromOut() {
        return isFromOut;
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

    public String getTraditionalName() {
        return traditionalName;
    }

    /**
     * Hashes name only, so that it agrees with equals; name must be set first, because a null name
     * makes this call throw.
     */
    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public void setIsFromOut(String isFromOut) {
        this.isFromOut = isFromOut;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNaturalname(String naturalname) {
        this.naturalname = naturalname;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setTraditionalName(String traditionalName) {
        this.traditionalName = traditionalName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six fields, and the Parcel constructor must read them back in this same order.
     * roomid is written last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(naturalname);
        dest.writeString(traditionalName);
        dest.writeString(chineseName);
        dest.writeString(isFromOut);
        dest.writeString(roomid);
    }

    public GroupBean() {}

    /**
     * Takes roomid first, unlike the parcel order where roomid comes last; with arguments ("r1",
     * "g1", ...) roomid becomes r1 and name becomes g1.
     */
    public GroupBean(String roomid, String name, String naturalname, String traditionalName, String chineseName, String isFromOut) {
        setRoomid(roomid);
        setName(name);
        setNaturalname(naturalname);
        setTraditionalName(traditionalName);
        setChineseName(chineseName);
        setIsFromOut(isFromOut);
    }

    /**
     * Reads the strings in the same order writeToParcel wrote them; swapping two reads would put
     * values in the wrong fields without any error.
     */
    public GroupBean(Parcel dest) {
        name = dest.readString();
        naturalname = dest.readString();
        traditionalName = dest.readString();
        chineseName = dest.readString();
        isFromOut = dest.readString();
        roomid = dest.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild GroupBean objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<GroupBean> CREATOR = new Parcelable.Creator<GroupBean>() {

        @Override
        public GroupBean createFromParcel(Parcel dest) {
            return new GroupBean(dest);
        }

        @Override
        public GroupBean[] newArray(int size) {
            return new GroupBean[size];
        }

    };
}
