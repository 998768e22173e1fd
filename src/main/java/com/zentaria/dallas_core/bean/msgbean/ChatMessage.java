/*
 * Stores one chat message as a row of the ChatMessage table and passes it between components as a
 * Parcelable. Each column field is mapped by annotation, some to differently named columns, while
 * isSelect and isWelcome stay out of the table but still travel in the parcel. The parcel carries
 * ChatUser's fields first and this class's after them, and the Parcel constructor reads them back
 * in that same order. The (messageType, isMeSend) constructor stamps a new message with ids and
 * times; the empty one leaves them unset.
 */
package com.zentaria.dallas_core.bean.msgbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import app.util.DateUtils;
import f.h.a.f.a.annotation.ColumnDef;
import f.h.a.f.a.annotation.GeneratedColumn;
import f.h.a.f.a.annotation.IgnoreColumn;
import f.h.a.f.a.annotation.Table;

/**
 * 聊天消息（单聊和群聊共用），表 ChatMessage
 */
@Table(name = "ChatMessage")
public class ChatMessage extends ChatUser {

	/**
	 * ChatMessage declares its own CREATOR so a parcelled message comes back as a ChatMessage; the
	 * one inherited from ChatUser would build a ChatUser and leave the message fields unread.
	 */
	public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
		@Override
		public ChatMessage createFromParcel(Parcel source) {
			return new ChatMessage(source);
		}

		// Array factory that Parcelable needs for typed arrays of messages.
		@Override
		public ChatMessage[] newArray(int size) {
			return new ChatMessage[size];
		}
	};

	/**
	 * The row's own id, separate from the uuid inherited from ChatUser; the two-argument
	 * constructor makes each of them a different random UUID.
	 */
	@GeneratedColumn(columnName = "id")
	private String id;
	@ColumnDef(columnName = "messageType")
	private int messageType;
	/**
	 * The text is stored under the column message, not content.
	 */
	@ColumnDef(columnName = "message")
	private String content;
	@ColumnDef(columnName = "mDatetime")
	private String datetime;
	/**
	 * mSendTime lives in column sendTime and datetime in mDatetime; both are strings.
	 */
	@ColumnDef(columnName = "sendTime")
	private String mSendTime;
	@ColumnDef(columnName = "isMeSend")
	private boolean isMeSend;
	@ColumnDef(columnName = "isRead")
	private boolean isRead;
	/**
	 * True by default, so a message built with the empty constructor counts as sent until set
	 * otherwise; reading from a parcel overwrites it.
	 */
	@ColumnDef(columnName = "sendOk")
	private boolean sendOk = true;
	@ColumnDef(columnName = "msgStatus")
	private String msgStatus;
	@ColumnDef(columnName = "moreMsg")
	private String moreMsg;
	@ColumnDef(columnName = "jsonMsg")
	private String jsonMsg;
	@ColumnDef(columnName = "picCompress")
	private String picCompress;
	@ColumnDef(columnName = "picCompressBase")
	private String picCompressBase;
	@ColumnDef(columnName = "picPath")
	private String picPath;
	@ColumnDef(columnName = "picBase")
	private String picBase;
	@ColumnDef(columnName = "fileBody")
	private String fileBody;
	@ColumnDef(columnName = "filePath")
	private String filePath;
	@ColumnDef(columnName = "voiceTime")
	private String voiceTime;
	@ColumnDef(columnName = "msgContent")
	private String msgContent;
	@ColumnDef(columnName = "msgLineStatus")
	private String msgLineStatus;
	@ColumnDef(columnName = "imgDownState")
	private String imgDownState;
	@ColumnDef(columnName = "walkieTalkie")
	private String walkieTalkie;
	@ColumnDef(columnName = "transResult")
	private String transResult;
	@ColumnDef(columnName = "isServerResult")
	private String isServerResult;
	@ColumnDef(columnName = "notifyStatus")
	private String notifyStatus;
	@ColumnDef(columnName = "voiceToText")
	private String voiceToText;
	@ColumnDef(columnName = "voiceToTextSummary")
	private String voiceToTextSummary;
	@ColumnDef(columnName = "isSummarySelect")
	private String isSummarySelect;
	@ColumnDef(columnName = "typeId")
	private String typeId;
	/**
	 * Not a column, so a row read from the table starts with false here; it is still written to
	 * and read from the parcel.
	 */
	@IgnoreColumn
	private boolean isSelect;
	@IgnoreColumn
	private boolean isWelcome;

	/**
	 * Empty constructor for table reads: the id, the times and the ChatUser fields stay null, and
	 * sendOk stays true.
	 */
	public ChatMessage() {
		super();
	}

	/**
	 * @param messageType 消息类型，见 MessageType
	 * @param isMeSend 是否自己发送
	 */
	public ChatMessage(int messageType, boolean isMeSend) {
		// Leaves every ChatUser field unset, so the chat partner and the own account stay null
		// until set.
		super();
		this.id = UUID.randomUUID().toString();
		this.messageType = messageType;
		this.isMeSend = isMeSend;
		// A message you send yourself starts as read, and a received one starts as unread.
		this.isRead = isMeSend;
		// Two DateUtils timestamps, kept as strings in datetime and sendTime.
		this.datetime = DateUtils.nowMillisDateTime();
		this.mSendTime = DateUtils.utcNowIso();
		// uuid gets a second random UUID, distinct from id.
		setUuid(UUID.randomUUID().toString());
	}

	public ChatMessage(Parcel source) {
		// Reads ChatUser's fields first because writeToParcel writes them first. Each read below
		// must match the write at the same position, or every later field is shifted.
		super(source);
		id = source.readString();
		messageType = source.readInt();
		content = source.readString();
		datetime = source.readString();
		mSendTime = source.readString();
		// Booleans travel as one byte each; any non-zero byte reads as true.
		isMeSend = source.readByte() != 0;
		isRead = source.readByte() != 0;
		sendOk = source.readByte() != 0;
		msgStatus = source.readString();
		moreMsg = source.readString();
		jsonMsg = source.readString();
		picCompress = source.readString();
		picCompressBase = source.readString();
		picPath = source.readString();
		picBase = source.readString();
		fileBody = source.readString();
		filePath = source.readString();
		voiceTime = source.readString();
		msgContent = source.readString();
		msgLineStatus = source.readString();
		imgDownState = source.readString();
		walkieTalkie = source.readString();
		transResult = source.readString();
		isServerResult = source.readString();
		notifyStatus = source.readString();
		voiceToText = source.readString();
		voiceToTextSummary = source.readString();
		isSummarySelect = source.readString();
		typeId = source.readString();
		// These two are parcelled even though they aren't stored, so a selection mark survives
		// when the message is passed along.
		isSelect = source.readByte() != 0;
		isWelcome = source.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the parent's fields first, then this class's in the order the Parcel constructor
		// reads them. A new field needs a write here and a read there at the same position.
		super.writeToParcel(dest, flags);
		dest.writeString(id);
		dest.writeInt(messageType);
		dest.writeString(content);
		dest.writeString(datetime);
		dest.writeString(mSendTime);
		dest.writeByte((byte) (isMeSend ? 1 : 0));
		dest.writeByte((byte) (isRead ? 1 : 0));
		dest.writeByte((byte) (sendOk ? 1 : 0));
		dest.writeString(msgStatus);
		dest.writeString(moreMsg);
		dest.writeString(jsonMsg);
		dest.writeString(picCompress);
		dest.writeString(picCompressBase);
		dest.writeString(picPath);
		dest.writeString(picBase);
		dest.writeString(fileBody);
		dest.writeString(filePath);
		dest.writeString(voiceTime);
		dest.writeString(msgContent);
		dest.writeString(msgLineStatus);
		dest.writeString(imgDownState);
		dest.writeString(walkieTalkie);
		dest.writeString(transResult);
		dest.writeString(isServerResult);
		dest.writeString(notifyStatus);
		dest.writeString(voiceToText);
		dest.writeString(voiceToTextSummary);
		dest.writeString(isSummarySelect);
		dest.writeString(typeId);
		dest.writeByte((byte) (isSelect ? 1 : 0));
		dest.writeByte((byte) (isWelcome ? 1 : 0));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMessageType() {
		return messageType;
	}

	/** Same as getMessageType(). */
	public int getPrimitiveType() {
		return messageType;
	}

	/**
	 * Also changes what getPrimitiveType returns, since both read the same field.
	 */
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getmSendTime() {
		return mSendTime;
	}

	public void setmSendTime(String mSendTime) {
		this.mSendTime = mSendTime;
	}

	public boolean isMeSend() {
		return isMeSend;
	}

	/**
	 * Only changes isMeSend; isRead keeps the value the constructor gave it.
	 */
	public void setMeSend(boolean isMeSend) {
		this.isMeSend = isMeSend;
	}

	public boolean isRead() {
		return isRead;
	}

	/**
	 * Only flips the flag; nothing here saves the row.
	 */
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean isSendOk() {
		return sendOk;
	}

	public void setSendOk(boolean sendOk) {
		this.sendOk = sendOk;
	}

	public String getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(String msgStatus) {
		this.msgStatus = msgStatus;
	}

	public String getMoreMsg() {
		return moreMsg;
	}

	public void setMoreMsg(String moreMsg) {
		this.moreMsg = moreMsg;
	}

	public String getJsonMsg() {
		return jsonMsg;
	}

	public void setJsonMsg(String jsonMsg) {
		this.jsonMsg = jsonMsg;
	}

	public String getPicCompress() {
		return picCompress;
	}

	public void setPicCompress(String picCompress) {
		this.picCompress = picCompress;
	}

	public String getPicCompressBase() {
		return picCompressBase;
	}

	public void setPicCompressBase(String picCompressBase) {
		this.picCompressBase = picCompressBase;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPicBase() {
		return picBase;
	}

	public void setPicBase(String picBase) {
		this.picBase = picBase;
	}

	public String getFileBody() {
		return fileBody;
	}

	public void setFileBody(String fileBody) {
		this.fileBody = fileBody;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgLineStatus() {
		return msgLineStatus;
	}

	public void setMsgLineStatus(String msgLineStatus) {
		this.msgLineStatus = msgLineStatus;
	}

	public String getImgDownState() {
		return imgDownState;
	}

	public void setImgDownState(String imgDownState) {
		this.imgDownState = imgDownState;
	}

	public String getWalkieTalkie() {
		return walkieTalkie;
	}

	public void setWalkieTalkie(String walkieTalkie) {
		this.walkieTalkie = walkieTalkie;
	}

	public String getTransResult() {
		return transResult;
	}

	public void setTransResult(String transResult) {
		this.transResult = transResult;
	}

	public String getIsServerResult() {
		return isServerResult;
	}

	public void setIsServerResult(String isServerResult) {
		this.isServerResult = isServerResult;
	}

	public String getNotifyStatus() {
		return notifyStatus;
	}

	public void setNotifyStatus(String notifyStatus) {
		this.notifyStatus = notifyStatus;
	}

	public String getVoiceToText() {
		return voiceToText;
	}

	public void setVoiceToText(String voiceToText) {
		this.voiceToText = voiceToText;
	}

	public String getVoiceToTextSummary() {
		return voiceToTextSummary;
	}

	public void setVoiceToTextSummary(String voiceToTextSummary) {
		this.voiceToTextSummary = voiceToTextSummary;
	}

	public String getIsSummarySelect() {
		return isSummarySelect;
	}

	public void setIsSummarySelect(String isSummarySelect) {
		this.isSummarySelect = isSummarySelect;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isWelcome() {
		return isWelcome;
	}

	public void setWelcome(boolean isWelcome) {
		this.isWelcome = isWelcome;
	}

}
