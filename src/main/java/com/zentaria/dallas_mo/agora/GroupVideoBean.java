/*
 * Data holder for one group video call message, which MoApplication.handleGroupCallMsg parses from
 * JSON with fastjson and writes back with it. RoomId is that cache's key, CallType decides how the
 * message is applied, and FriendsList is the member list that add and remove messages merge into
 * the cached copy. The class and its member type are Serializable, so instances can be put into a
 * Bundle or Intent extra.
 */
package com.zentaria.dallas_mo.agora;

import java.io.Serializable;
import java.util.List;

/**
 * 群视频接口bean类
 */
public class GroupVideoBean implements Serializable {

    private String RoomId;
    private String RoomJid;
    private String SendDate;
    /**
     * Kept as a string; handleGroupCallMsg compares it by string equality to values such as "3"
     * and "11".
     */
    private String CallType;
    /**
     * Null when the message lists no members; the code in MoApplication checks for null and empty
     * before using it.
     */
    private List<FriendsListBean> FriendsList;

    public String getRoomId() {
        return RoomId;
    }

    public String getRoomJid() {
        return RoomJid;
    }

    public String getSendDate() {
        return SendDate;
    }

    public String getCallType() {
        return CallType;
    }

    public List<FriendsListBean> getFriendsList() {
        return FriendsList;
    }

    public void setRoomId(String RoomId) {
        this.RoomId = RoomId;
    }

    public void setRoomJid(String RoomJid) {
        this.RoomJid = RoomJid;
    }

    public void setSendDate(String SendDate) {
        this.SendDate = SendDate;
    }

    public void setCallType(String CallType) {
        this.CallType = CallType;
    }

    public void setFriendsList(List<FriendsListBean> FriendsList) {
        this.FriendsList = FriendsList;
    }

    /**
     * One call member; EmpNo is the field matched when members are removed from a cached room.
     */
    public static class FriendsListBean implements Serializable{

        /**
         * Both flags start false, and this class changes them only through setCalling and
         * setOpenCamera.
         */
        private boolean isCalling=false;
        private boolean isOpenCamera=false;


        private String EmpNo;
        private String EmpName;
        private String CallId;
        private String ChineseName;
        private String EnName;

        public boolean isOpenCamera() {
            return isOpenCamera;
        }

        public void setOpenCamera(boolean openCamera) {
            isOpenCamera = openCamera;
        }

        public String getEmpNo() {
            return EmpNo;
        }

        public String getEmpName() {
            return EmpName;
        }

        public String getCallId() {
            return CallId;
        }

        public String getChineseName() {
            return ChineseName;
        }

        public String getEnName() {
            return EnName;
        }

        public void setEmpNo(String EmpNo) {
            this.EmpNo = EmpNo;
        }

        public void setEmpName(String EmpName) {
            this.EmpName = EmpName;
        }

        public void setCallId(String CallId) {
            this.CallId = CallId;
        }

        public void setChineseName(String ChineseName) {
            this.ChineseName = ChineseName;
        }

        public void setEnName(String EnName) {
            this.EnName = EnName;
        }

        public boolean isCalling() {
            return isCalling;
        }

        public void setCalling(boolean calling) {
            isCalling = calling;
        }

    }
}
