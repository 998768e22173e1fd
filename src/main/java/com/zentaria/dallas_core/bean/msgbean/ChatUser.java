/*
 * Identifies a chat partner, either a friend or a room, for the ChatUser table and for passing as
 * a Parcelable or Serializable. The three-argument constructor fills the own account from
 * AppPrefs, derives chatJid from the partner name and gives a random uuid; the empty one leaves
 * everything unset. writeToParcel and the Parcel constructor move the ten fields in one fixed
 * order, and ChatMessage appends its own fields after them.
 */
package com.zentaria.dallas_core.bean.msgbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.UUID;

import app.chat.invite.XmppManager;
import app.prefs.AppPrefs;
import f.h.a.f.a.annotation.ColumnDef;
import f.h.a.f.a.annotation.GeneratedColumn;
import f.h.a.f.a.annotation.Table;

/**
 * 聊天对象（单聊好友或群聊房间），聊天记录和消息的公共部分
 */
@Table(name = "ChatUser")
public class ChatUser implements Parcelable, Serializable {

	/**
	 * Rebuilds a plain ChatUser; ChatMessage declares its own CREATOR.
	 */
	public static final Parcelable.Creator<ChatUser> CREATOR = new Parcelable.Creator<ChatUser>() {
		@Override
		public ChatUser createFromParcel(Parcel source) {
			return new ChatUser(source);
		}

		@Override
		public ChatUser[] newArray(int size) {
			return new ChatUser[size];
		}
	};

	@ColumnDef(columnName = "meUserName")
	private String meUsername;
	@ColumnDef(columnName = "meNickName")
	private String meNickname;
	@GeneratedColumn(columnName = "friendUserName")
	private String friendUsername;
	@ColumnDef(columnName = "friendNickName")
	private String friendNickname;
	@ColumnDef(columnName = "friendChName")
	private String friendChName;
	@ColumnDef(columnName = "friendEnName")
	private String friendEnName;
	@ColumnDef(columnName = "chatJid")
	private String chatJid;
	@ColumnDef(columnName = "fileJid")
	private String fileJid;
	@ColumnDef(columnName = "uuid")
	private String uuid;
	@ColumnDef(columnName = "isMulti")
	private boolean isMulti;

	/**
	 * Leaves every field null and isMulti false.
	 */
	public ChatUser() {
	}

	public ChatUser(String friendUsername, String friendNickname) {
		// Two names alone mean a one-to-one chat.
		this(friendUsername, friendNickname, false);
	}

	/**
	 * @param friendUsername 好友账号（群聊时为房间名或房间jid）
	 * @param friendNickname 好友昵称（群聊时为群名称）
	 * @param isMulti 是否群聊
	 */
	public ChatUser(String friendUsername, String friendNickname, boolean isMulti) {
		// The own account comes from AppPrefs, with the employee number lowercased.
		this.meUsername = AppPrefs.getEmpNo().toLowerCase();
		this.meNickname = AppPrefs.getEmpName();
		this.friendUsername = friendUsername;
		this.friendNickname = friendNickname;
		this.isMulti = isMulti;
		// A null name is treated as empty. A name that already holds @ is taken as a full jid, so
		// user1@srv stays as it is, while user1 is passed with isMulti to XmppManager to build
		// one.
		String name = friendUsername == null ? "" : friendUsername;
		this.chatJid = name.contains("@") ? name : XmppManager.getInstance().buildChatJid(name, isMulti);
		// fileJid starts empty, and each call gets a new random uuid.
		this.fileJid = "";
		this.uuid = UUID.randomUUID().toString();
	}

	public ChatUser(Parcel source) {
		// Reads in the order writeToParcel writes; a subclass's own fields follow these ten in the
		// parcel.
		meUsername = source.readString();
		meNickname = source.readString();
		friendUsername = source.readString();
		friendNickname = source.readString();
		friendChName = source.readString();
		friendEnName = source.readString();
		chatJid = source.readString();
		fileJid = source.readString();
		uuid = source.readString();
		isMulti = source.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// same order as ChatUser(Parcel) reads
		dest.writeString(meUsername);
		dest.writeString(meNickname);
		dest.writeString(friendUsername);
		dest.writeString(friendNickname);
		dest.writeString(friendChName);
		dest.writeString(friendEnName);
		dest.writeString(chatJid);
		dest.writeString(fileJid);
		dest.writeString(uuid);
		// isMulti goes as one byte, 1 or 0, and any non-zero byte reads back as true.
		dest.writeByte((byte) (isMulti ? 1 : 0));
	}

	@Override
	public int describeContents() {
		// 0 means no file descriptors are among the written values.
		return 0;
	}

	public String getMeUsername() {
		return meUsername;
	}

	public void setMeUsername(String meUsername) {
		this.meUsername = meUsername;
	}

	public String getMeNickname() {
		return meNickname;
	}

	public void setMeNickname(String meNickname) {
		this.meNickname = meNickname;
	}

	public String getFriendUsername() {
		return friendUsername;
	}

	public void setFriendUsername(String friendUsername) {
		this.friendUsername = friendUsername;
	}

	public String getFriendNickname() {
		return friendNickname;
	}

	public void setFriendNickname(String friendNickname) {
		this.friendNickname = friendNickname;
	}

	public String getFriendChName() {
		return friendChName;
	}

	public void setFriendChName(String friendChName) {
		this.friendChName = friendChName;
	}

	public String getFriendEnName() {
		return friendEnName;
	}

	public void setFriendEnName(String friendEnName) {
		this.friendEnName = friendEnName;
	}

	public String getChatJid() {
		return chatJid;
	}

	public void setChatJid(String chatJid) {
		this.chatJid = chatJid;
	}

	public String getFileJid() {
		return fileJid;
	}

	public void setFileJid(String fileJid) {
		this.fileJid = fileJid;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Replaces the random uuid from the constructor; ChatMessage uses this to set a fresh one.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isMulti() {
		return isMulti;
	}

	public void setMulti(boolean multi) {
		isMulti = multi;
	}
}
