/*
 * Stores a do-not-disturb setting for one conversation, keyed by the shielded id, with the chat
 * type and mute flag held as strings ("0" and "1" are the values set here). A setting equals
 * another setting with the same shield id, ignoring case. It also equals a ChatRecord whose friend
 * username matches that id, ignoring case.
 */
package com.zentaria.dallas_core.bean.msgbean;

import f.h.a.f.a.annotation.ColumnDef;
import f.h.a.f.a.annotation.GeneratedColumn;
import f.h.a.f.a.annotation.IgnoreColumn;
import f.h.a.f.a.annotation.Table;

/**
 * 双方勿扰
 */
@Table(name = "NoDisturbing")
public class NoDisturbing {

    @GeneratedColumn
    @ColumnDef(columnName = "shieldId")
    private String shieldId;//被屏蔽id
    @ColumnDef(columnName = "typeId")
    private String typeId = "0";//0代表单聊，1代表群聊
    @ColumnDef(columnName = "isMute")
    private String isMute = "0";//0为非消息免打扰，1为消息免打扰
    @ColumnDef(columnName = "jidNode")
    private String jidNode;//群jid

    /** Event flag only (not stored): true when the conversation was just muted, false when unmuted. */
    @IgnoreColumn
    private boolean isAdd;

    public NoDisturbing(){

    }

    public NoDisturbing(String shieldId, String typeId, String isMute) {
        this.shieldId = shieldId;
        this.typeId = typeId;
        this.isMute = isMute;
    }


    /**
     * Mute (isAdd true) or unmute event of a conversation; a muted row has isMute "1".
     */
    public NoDisturbing(String shieldId, String typeId, boolean isAdd) {
        // Maps the flag to the stored form: true becomes isMute "1" and false becomes "0". The
        // flag itself is also kept for event handling.
        this(shieldId, typeId, isAdd ? "1" : "0");
        this.isAdd = isAdd;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public String getIsMute() {
        return isMute;
    }

    public String getJidNode() {
        return jidNode;
    }

    public String getShieldId() {
        return shieldId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setIsMute(String isMute) {
        this.isMute = isMute;
    }

    public void setJidNode(String jidNode) {
        this.jidNode = jidNode;
    }

    public void setShieldId(String shieldId) {
        this.shieldId = shieldId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof NoDisturbing){
            NoDisturbing receiptsMsg = (NoDisturbing) o;
            // The comparison ignores case, so "Abc" and "abc" are the same setting.
            return receiptsMsg.getShieldId().equalsIgnoreCase(getShieldId());
        }
        if(o instanceof ChatRecord){
            ChatRecord receiptsMsg = (ChatRecord) o;
            return getShieldId().equalsIgnoreCase(receiptsMsg.getFriendUsername());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        String uniqueName = getShieldId();
        // Hashes the lower-cased id so that ids equal under equalsIgnoreCase, such as "Abc" and
        // "abc", land in the same hash bucket.
        result = 31 * result + (uniqueName != null ? uniqueName.toLowerCase().hashCode() : 0);
        return result;
    }
}
