/*
 * Models one message inside a merged message: sender name, content, type, send time, room id,
 * merge title and id, all as strings. It is passed between Android components as a Parcelable, and
 * its getters turn any missing value into an empty string.
 */
package com.zentaria.dallas_core.bean.msgbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 合并消息Model
 */
public class MoreChatMessage implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order name, content, msgType, sendTime, roomID, merageTitle, id must match the
        // reads in the Parcel constructor.
        dest.writeString(this.name);
        dest.writeString(this.content);
        dest.writeString(this.msgType);
        dest.writeString(this.sendTime);
        dest.writeString(this.roomID);
        dest.writeString(this.merageTitle);
        dest.writeString(this.id);
    }

    private String name;
    private String content;
    private String msgType;
    private String sendTime;
    private String roomID;
    private String merageTitle;
    private String id;

    public String getName() {
        // Returns "" instead of null, so callers can use the value without a null check. Every
        // getter here follows the same rule, including after unparceling a field that was null.
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgType() {
        return msgType == null ? "" : msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getSendTime() {
        return sendTime == null ? "" : sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getRoomId() {
        return roomID == null ? "" : roomID;
    }

    public void setRoomId(String roomID) {
        this.roomID = roomID;
    }

    public String getMerageTitle() {
        return merageTitle == null ? "" : merageTitle;
    }

    public void setMerageTitle(String merageTitle) {
        this.merageTitle = merageTitle;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public static final Creator<MoreChatMessage> CREATOR = new Creator<MoreChatMessage>() {
        public MoreChatMessage createFromParcel(Parcel source) {
            return new MoreChatMessage(source);
        }

        public MoreChatMessage[] newArray(int size) {
            return new MoreChatMessage[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them. A null written for a field comes
     * back as null and becomes "" only through the getters.
     */
    public MoreChatMessage(Parcel in) {
        this.name = in.readString();
        this.content = in.readString();
        this.msgType = in.readString();
        this.sendTime = in.readString();
        this.roomID = in.readString();
        this.merageTitle = in.readString();
        this.id = in.readString();
    }

    /**
     * Lets instances be built empty and filled through setters, alongside the Parcel constructor.
     */
    public MoreChatMessage() {
    }
}
