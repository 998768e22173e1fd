/*
 * Stores one chain entry (chain id, group id and content) under a random local UUID. It maps to
 * the WordChainDBBean table and to the JSON keys ChainId, GroupId and ChainContent through
 * fastjson, and it is Parcelable for passing between Android components.
 */
package com.zentaria.dallas_core.bean.msgbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import f.h.a.f.a.annotation.GeneratedColumn;
import f.h.a.f.a.annotation.Table;

import java.io.Serializable;
import java.util.UUID;

@Table(name = "WordChainDBBean")
public class WordChainDBBean implements Parcelable, Serializable {
    @GeneratedColumn
    private String uuid;
    @JSONField(name = "ChainId")
    private String chainId;
    @JSONField(name = "GroupId")
    private String groupId;
    @JSONField(name = "ChainContent")
    private String chainContent;

    /**
     * A new UUID per instance keeps each bean distinct even when chainId repeats; setUuid or
     * unparceling replaces it.
     */
    public WordChainDBBean(){
        uuid = UUID.randomUUID().toString();
    }

    public String getChainContent() {
        return chainContent;
    }

    public String getChainId() {
        return chainId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setChainContent(String chainContent) {
        this.chainContent = chainContent;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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
        // The write order uuid, chainId, groupId, chainContent must stay the same as the reads in
        // the Parcel constructor.
        dest.writeString(this.uuid);
        dest.writeString(this.chainId);
        dest.writeString(this.groupId);
        dest.writeString(this.chainContent);
    }

    /**
     * Skips the no-arg constructor, so no unused UUID is made and the parceled uuid is used as is.
     */
    public WordChainDBBean(Parcel in) {

        this.uuid = in.readString();
        this.chainId = in.readString();
        this.groupId = in.readString();
        this.chainContent = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances; newArray only allocates,
     * leaving every slot null.
     */
    public static final Creator<WordChainDBBean> CREATOR = new Creator<WordChainDBBean>() {
        @Override
        public WordChainDBBean createFromParcel(Parcel source) {
            return new WordChainDBBean(source);
        }

        @Override
        public WordChainDBBean[] newArray(int size) {
            return new WordChainDBBean[size];
        }
    };
}
