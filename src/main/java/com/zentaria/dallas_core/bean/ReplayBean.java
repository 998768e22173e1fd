/*
 * Parcelable result object that carries four status strings and a list of ListBean replies between
 * Android components. writeToParcel writes IsOK, Msg, DialogType, ServerIP and then the typed
 * list, and the Parcel constructor reads them back in that same order; ListBean does the same with
 * its int id and three strings. The outer class has only the Parcel constructor, while ListBean
 * also has an empty one for building entries in code.
 */
package com.zentaria.dallas_core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ReplayBean implements Parcelable {
    private String IsOK;
    private String Msg;
    private String DialogType;
    private String ServerIP;
    private List<ListBean> List;

    /**
     * Reads must mirror writeToParcel exactly, because a Parcel stores no field names; swapping
     * two readString calls would silently swap the values.
     */
    public ReplayBean(Parcel in) {
        IsOK = in.readString();
        Msg = in.readString();
        DialogType = in.readString();
        ServerIP = in.readString();
        // ListBean.CREATOR rebuilds each element, and a null list written by writeTypedList comes
        // back as null rather than as an empty list.
        List = in.createTypedArrayList(ListBean.CREATOR);
    }

    /**
     * Android uses this CREATOR when unparceling a ReplayBean, for example from Intent extras;
     * newArray only allocates the array.
     */
    public static final Creator<ReplayBean> CREATOR = new Creator<ReplayBean>() {
        @Override
        public ReplayBean createFromParcel(Parcel in) {
            return new ReplayBean(in);
        }

        @Override
        public ReplayBean[] newArray(int size) {
            return new ReplayBean[size];
        }
    };

    public String getDialogType() {
        return DialogType;
    }

    public String getIsOK() {
        return IsOK;
    }

    public List<ListBean> getList() {
        return List;
    }

    public String getMsg() {
        return Msg;
    }

    public String getServerIP() {
        return ServerIP;
    }

    public void setDialogType(String dialogType) {
        DialogType = dialogType;
    }

    public void setIsOK(String isOK) {
        IsOK = isOK;
    }

    public void setList(List<ListBean> list) {
        List = list;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public void setServerIP(String serverIP) {
        ServerIP = serverIP;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(IsOK);
        dest.writeString(Msg);
        dest.writeString(DialogType);
        dest.writeString(ServerIP);
        dest.writeTypedList(List);
    }

    public static class ListBean implements Parcelable {
        private int ReplyId;
        private String EmpNo;
        private String ReplyOrder;
        private String ReplyContent;

        public ListBean(Parcel in) {
            // ReplyId is read with readInt first to match the writeInt at the start of
            // writeToParcel; reading it any other way would misalign every field after it.
            ReplyId = in.readInt();
            EmpNo = in.readString();
            ReplyOrder = in.readString();
            ReplyContent = in.readString();
        }

        public ListBean() {}

        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        public String getEmpNo() {
            return EmpNo;
        }

        public String getReplyContent() {
            return ReplyContent;
        }

        public int getReplyId() {
            return ReplyId;
        }

        public String getReplyOrder() {
            return ReplyOrder;
        }


        public void setEmpNo(String empNo) {
            EmpNo = empNo;
        }

        public void setReplyContent(String replyContent) {
            ReplyContent = replyContent;
        }

        public void setReplyId(int replyId) {
            ReplyId = replyId;
        }

        public void setReplyOrder(String replyOrder) {
            ReplyOrder = replyOrder;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ReplyId);
            dest.writeString(EmpNo);
            dest.writeString(ReplyOrder);
            dest.writeString(ReplyContent);
        }
    }
}
