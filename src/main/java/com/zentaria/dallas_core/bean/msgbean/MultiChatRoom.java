/*
 * Records a multi-user chat room by its JID, together with the last date tied to it, in the
 * MultiChatRoom table. Equality is by room JID, and a room also equals a service discovery item
 * that has the same entity ID.
 */
package com.zentaria.dallas_core.bean.msgbean;

import android.text.TextUtils;

import f.h.a.f.a.annotation.ColumnDef;
import f.h.a.f.a.annotation.GeneratedColumn;
import f.h.a.f.a.annotation.Table;
import app.util.DateUtils;

import java.util.Date;

import org.jivesoftware.smackx.disco.packet.DiscoverItems;

@Table(name = "MultiChatRoom")
public class MultiChatRoom {

    @GeneratedColumn
    @ColumnDef(columnName = "roomJid")
    private String mRoomJid;
    @ColumnDef(columnName = "lastDate")
    private String mLastDate;

    public MultiChatRoom(){}

    public MultiChatRoom(String jid) {
        mRoomJid = jid;
        // The date is stamped at construction from the current time, formatted by
        // DateUtils.formatMillis.
        String now = DateUtils.formatMillis(new Date());
        mLastDate = now;
    }

    public String getLastDate() {
        // When no date is stored, the current time is returned but not saved, so repeated calls on
        // such a row can give different values.
        return (!TextUtils.isEmpty(mLastDate)) ? mLastDate : DateUtils.formatMillis(new Date());
    }

    public String getRoomJid() {
        return mRoomJid;
    }

    public void setLastDate(String lastDate) {
        mLastDate = lastDate;
    }

    public void setRoomJid(String roomJid) {
        mRoomJid = roomJid;
    }

    /**
     * 重写equals方法，如果是DiscoverItems.Item,对比EntityID, 如果是MultiChatRoom，对比roomJid是否相同
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DiscoverItems.Item) {
            DiscoverItems.Item item = (DiscoverItems.Item) o;
            return item.getEntityID().equals(mRoomJid);
        } else if (o instanceof MultiChatRoom) {
            MultiChatRoom room = (MultiChatRoom) o;
            return room.mRoomJid.equals(getRoomJid());
        }
        return false;
    }

    /**
     * 重写hashCode方法
     */
    @Override
    public int hashCode() {
        // The hash uses only mRoomJid, matching equals between two MultiChatRoom objects; a null
        // JID hashes to 0.
        int result = mRoomJid != null ? mRoomJid.hashCode() : 0;
        result = 31 * result + (mRoomJid != null ? mRoomJid.hashCode() : 0);
        return result;
    }
}
