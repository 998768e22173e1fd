/*
 * Stores one room history entry (a room id, an employee number and a time) under a random local
 * UUID. It maps to the HistoryMsgBean table and to the JSON keys RoomId, EmpNo and MultiTime
 * through fastjson, and it is Parcelable for passing between Android components.
 */
package com.zentaria.dallas_core.bean.msgbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import f.h.a.f.a.annotation.GeneratedColumn;
import f.h.a.f.a.annotation.Table;

import java.io.Serializable;
import java.util.UUID;

@Table(name = "HistoryMsgBean")
public class HistoryMsgBean implements Parcelable, Serializable {
    @GeneratedColumn
    private String uuid;
    @JSONField(name = "RoomId")
    private String roomid;
    @JSONField(name = "EmpNo")
    private String empNo;
    @JSONField(name = "MultiTime")
    private String multiTime;

    /**
     * Each new instance gets a fresh random UUID, so two beans built from the same JSON still
     * differ in uuid unless setUuid overwrites it.
     */
    public HistoryMsgBean(){
        uuid = UUID.randomUUID().toString();
    }

    public String getEmpNo() {
        return empNo;
    }

    public String getMultiTime() {
        return multiTime;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public void setMultiTime(String multiTime) {
        this.multiTime = multiTime;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the fixed order uuid, roomid, empNo, multiTime; the Parcel
        // constructor must read them in exactly this order or values land in the wrong fields.
        dest.writeString(this.uuid);
        dest.writeString(this.roomid);
        dest.writeString(this.empNo);
        dest.writeString(this.multiTime);
    }

    /**
     * Does not call the no-arg constructor, so no new UUID is generated and the uuid sent through
     * the parcel is kept.
     */
    public HistoryMsgBean(Parcel in) {

        this.uuid = in.readString();
        this.roomid = in.readString();
        this.empNo = in.readString();
        this.multiTime = in.readString();
    }

    public static final Creator<HistoryMsgBean> CREATOR = new Creator<HistoryMsgBean>() {
        @Override
        public HistoryMsgBean createFromParcel(Parcel source) {
            return new HistoryMsgBean(source);
        }

        @Override
        public HistoryMsgBean[] newArray(int size) {
            return new HistoryMsgBean[size];
        }
    };
}
