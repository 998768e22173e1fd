package com.zentaria.dallas_core.bean.msgbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentaria.dallas_core.util.msgutil.MessageType;

import app.chat.invite.XmppManager;
import app.prefs.AppPrefs;
import app.util.DateUtils;
import f.h.a.f.a.annotation.ColumnDef;
import f.h.a.f.a.annotation.IgnoreColumn;
import f.h.a.f.a.annotation.Table;

import java.util.UUID;

/**
 * 聊天记录通用model(可用于单聊，以及群聊)
 * 
 * 
 */
@Table(name = "ChatRecord")
public class ChatRecord extends ChatUser implements Comparable<ChatRecord> {

	/**
	 * Needed for Parcelable; it rebuilds a record through ChatRecord(Parcel), so that constructor
	 * and writeToParcel must stay in step.
	 */
	public static final Parcelable.Creator<ChatRecord> CREATOR = new Parcelable.Creator<ChatRecord>() {

		@Override
		public ChatRecord createFromParcel(Parcel source) {
			return new ChatRecord(source);
		}

		@Override
		public ChatRecord[] newArray(int size) {
			return new ChatRecord[size];
		}

	};

	/**
	 * Not stored in the table; every constructor takes a new value from the static count, so it is
	 * unique only within one process run.
	 */
	@IgnoreColumn
	private Long id;

	@ColumnDef(columnName = "chatTime")
	private String mChatTime;

	@ColumnDef(columnName = "sendTime")
	private String mSendTime;

	@ColumnDef(columnName = "friendAvatar")
	private String mFriendAvatar;
	@ColumnDef(columnName = "lastMessage")
	private String mLastMessage;
	@ColumnDef(columnName = "unReadMessageCount")
	private int mUnReadMessageCount = 0;
	@ColumnDef(columnName = "sendOk")
	private boolean sendOk = true;
	@ColumnDef(columnName = "aiTe")
	private boolean aiTe = false;	//用于群聊-有人@
	@ColumnDef(columnName = "messageType")
	private int mMessageType = 0;
	@ColumnDef(columnName = "isTop")
	private boolean isTop = false;	//是否置顶
	/**
	 * Shared by all constructors and only ever incremented, so ids are never reused within a
	 * process.
	 */
	public static long count;

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean top) {
		isTop = top;
	}

	@IgnoreColumn
	private boolean isNoDisturbing;	//是否为免打扰
	@ColumnDef(columnName = "isMuteMessage")
	private boolean isMuteMessage ;
	@ColumnDef(columnName = "msgOrder")
	private int msgOrder = 0;	//消息排序
	/**
	 * Reads must follow writeToParcel exactly: ChatUser fields first via super, then strings, four
	 * flag bytes, more strings and three ints. walkieTalkie, isMuteMessage, isNoDisturbing and
	 * isAvailable are not in the parcel and come back at their defaults.
	 */
	public ChatRecord(Parcel source) {
		super(source);
		// The id is not parceled, so a copy made from a parcel gets a new id.
		id = count++;
		mChatTime = source.readString();
		mSendTime = source.readString();
		mFriendAvatar = source.readString();
		mLastMessage = source.readString();
		sendOk = source.readByte()!=0;
		aiTe = source.readByte()!=0;
		isTop = source.readByte()!=0;
		mIsMeSend = source.readByte()!=0;
		jsonMsg=source.readString();
		noticeId=source.readString();
		noticeIsShow=source.readString();
		friendEmpNo=source.readString();
		openTranslate=source.readString();
		translateLanguage=source.readString();
		draft=source.readString();
		mUnReadMessageCount = source.readInt();
		mMessageType = source.readInt();
		msgOrder = source.readInt();
	}


	public boolean isNoDisturbing() {
		return isNoDisturbing;
	}

	public void setNoDisturbing(boolean noDisturbing) {
		isNoDisturbing = noDisturbing;
	}

	@IgnoreColumn
	private boolean isAvailable;
	@ColumnDef(columnName = "isMeSend")
	private boolean mIsMeSend;

	@ColumnDef(columnName = "walkieTalkie")
	private String walkieTalkie;

	@ColumnDef(columnName = "jsonMsg")
	private String jsonMsg;

	@ColumnDef(columnName = "noticeId")
	private String noticeId;

	@ColumnDef(columnName = "noticeIsShow")
	private String noticeIsShow = "0";

	@ColumnDef(columnName = "friendEmpNo")
	private String friendEmpNo;

	@ColumnDef(columnName = "openTranslate")
	private String openTranslate = "0";

	@ColumnDef(columnName = "translateLanguage")
	private String translateLanguage = "eng";

	@ColumnDef(columnName = "draft")
	private String draft = "";

	public ChatRecord() {
		super();
		id = count++;
	}

	/**
	 * 根据ChatUser创建ChatRecord
	 * 
	 * @param user
	 */
	public ChatRecord(ChatUser user) {
		super();
		id = count++;
		setFriendUsername(user.getFriendUsername());
		setFriendNickname(user.getFriendNickname());
		setMeNickname(user.getMeNickname());
		setMeUsername(user.getMeUsername());
		setChatJid(user.getChatJid());
		setFileJid(user.getFileJid());
		setUuid(user.getUuid());
		setChatTime(DateUtils.nowMillisDateTime());
		setMulti(user.isMulti());
	}

	public ChatRecord(ChatMessage user) {
		super();
		id = count++;
		setFriendUsername(user.getFriendUsername());
		setMeUsername(user.getMeUsername());
		setMeNickname(user.getMeNickname());
		if (user.isMulti()) {
			// moreMsg is split on commas, and both fields need at least three parts. For example,
			// "E01,Team A,x" gives emp no "E01" and nickname "Team A", while "E01,Team A" leaves
			// both empty.
			String[] split = user.getMoreMsg().split(",");
			setFriendNickname(split.length>2?split[1]:"");
			setFriendEmpNo(split.length>2?split[0]:"");
			// Group records build the chat JID with the multi flag set. fileJid is not touched in
			// this branch.
			setChatJid(XmppManager.getInstance().buildChatJid(user.getFriendUsername(), true));
			setMulti(user.isMulti());
		} else {
			setFriendNickname(user.getFriendNickname());
			setChatJid(XmppManager.getInstance().buildChatJid(user.getFriendUsername(), false));
			setFileJid("");
		}
		setmMessageType(user.getMessageType());
		setWalkieTalkie(user.getWalkieTalkie());
		setmIsMeSend(user.isMeSend());
		setChatTime(user.getDatetime());
		setLastMessage(user.getMessageType(), user.getContent());
		setUuid(user.getUuid());
		setSendOk(user.isSendOk());
		// Only received messages add to the unread count; a message sent from this side leaves it
		// at 0.
		if (!user.isMeSend()) {
			updateUnReadMessageCount();
		}
	}

	/**
	 * Maps a message to its list preview. Text-like types keep the content, media types get a
	 * bracketed placeholder, and any other type gives "".
	 */
	private String contentType(int messageType, String content) {
		if (messageType == MessageType.MESSAGE_TYPE_TEXT.value() || messageType == MessageType.MESSAGE_TYPE_MULTI_NOTICE.value()
				|| messageType == MessageType.MESSAGE_TYPE_FORWARD_WEB.value() || messageType == MessageType.MESSAGE_TYPE_SERVICE_TIPS.value()
				|| messageType == MessageType.MESSAGE_TYPE_CALL_STATE.value() || messageType == MessageType.MESSAGE_TYPE_CALL_RECORD.value()
				|| messageType == MessageType.MESSAGE_TYPE_COMPLAINT.value() || messageType == MessageType.MESSAGE_TYPE_IPORTAL.value()
				|| messageType == MessageType.MESSAGE_TYPE_WORD_CHAIN.value() || messageType == MessageType.MESSAGE_TYPE_ZXT.value()
				|| messageType == MessageType.MESSAGE_TYPE_APPLY.value()) {
			return content;
		} else if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
			return "[图片]";
		} else if (messageType == MessageType.MESSAGE_TYPE_VOICE.value()) {
			return "[语音]";
		} else if (messageType == MessageType.MESSAGE_TYPE_FILE.value()) {
			return "[文件]";
		}else if (messageType == MessageType.MESSAGE_TYPE_MORE.value()) {
			return "[聊天记录]";
		}else if (messageType == MessageType.MESSAGE_TYPE_EMOTION.value()) {
			return "[表情]";
		}else if (messageType == MessageType.MESSAGE_TYPE_GIF.value()) {
			return "[动画表情]";
		}
		return "";
	}

	/** 附加系统助手
	 * @param id 系统助手实体类ID
	 */
	public ChatRecord(String id) {
		super();
		this.id = count++;
		setFriendUsername(id);
		setMeUsername(AppPrefs.getEmpNo().toLowerCase());
		setMeNickname(AppPrefs.getEmpName());
		setFriendNickname("智能助手");
		setFriendChName("智能助手");
		setFriendEnName("AI Assistant");
		setChatJid(id + "@chat.example");
		setFileJid("");
		setmMessageType(630);
		setWalkieTalkie("");
		setmIsMeSend(true);
		setmSendTime(DateUtils.utcNowIso());
		// Chat time is derived from the UTC send time set just above, so the send time must be set
		// first.
		setChatTime(DateUtils.formatIsoToLocal(getmSendTime()));
		setLastMessage(630, "您好，欢迎来到讯小通-智能助手!");
		setUuid(UUID.randomUUID().toString());
		setTop(true);
		setSendOk(true);
		resetUnReadMessageCount();
	}

	/**
	 * Identity is the friend username alone. It is compared case-sensitively with another
	 * ChatRecord and case-insensitively with a NoDisturbing shield id.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (o instanceof ChatRecord) {
			return getFriendUsername()
					.equals(((ChatRecord) o).getFriendUsername());
		}else if(o instanceof NoDisturbing){
			return getFriendUsername().equalsIgnoreCase(((NoDisturbing) o).getShieldId());
		}
		return false;
	}

	/**
	 * A null chat time reads as the current time, which changes on every call. compareTo reads the
	 * field directly and does not go through this getter.
	 */
	public String getChatTime() {
		if (mChatTime == null) {
			return DateUtils.nowMillisDateTime();
		}
		return mChatTime;
	}

	public String getFriendAvatar() {
		return mFriendAvatar;
	}

	public Long getId() {
		return id;
	}


	public String getJsonMsg() {
		return jsonMsg;
	}

	public String getLastMessage() {
		return mLastMessage;
	}

	public int getMsgOrder() {
		return msgOrder;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public String getNoticeIsShow() {
		return noticeIsShow;
	}

	public String getOpenTranslate() {
		return openTranslate;
	}

	public String getTranslateLanguage() {
		return translateLanguage;
	}

	public int getUnReadMessageCount() {
		return mUnReadMessageCount;
	}

	public String getWalkieTalkie() {
		return walkieTalkie;
	}

	public int getmMessageType() {
		return mMessageType;
	}

	public String getmSendTime() {
		return mSendTime;
	}

	@Override
	public int hashCode() {
		// Hashes the friend username only, matching equals between ChatRecords. A null name hashes
		// to 0.
		int result = getFriendUsername() != null ? getFriendUsername()
				.hashCode() : 0;
		result = 31 * result;
		return result;
	}

	public boolean isAiTe() {
		return aiTe;
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public boolean isMuteMessage() {
		return isMuteMessage;
	}

	public boolean isSendOk() {
		return sendOk;
	}

	public boolean ismIsMeSend() {
		return mIsMeSend;
	}

	/**
	 * 离线消息的未读消息数累加
	 *
	 * @param count
	 */
	public void updateUnReadMessageCount2SingleOffLine(int count) {
		// Adds a whole batch at once; for example, 3 unread plus count 5 gives 8.
		mUnReadMessageCount += count;
	}

	/**
	 * 更新未读消息数
	 */
	public void updateUnReadMessageCount() {
		mUnReadMessageCount++;
	}

	/**
	 * 重置未读消息数为0
	 */
	public void resetUnReadMessageCount() {
		mUnReadMessageCount = 0;
	}

	public void setAiTe(boolean aiTe) {
		this.aiTe = aiTe;
	}

	public void setAvailable(boolean is) {
		isAvailable = is;
	}

	public void setChatTime(String chatTime) {
		mChatTime = chatTime;
	}

	public void setFriendAvatar(String friendAvatar) {
		mFriendAvatar = friendAvatar;
	}

	public void setJsonMsg(String jsonMsg) {
		this.jsonMsg = jsonMsg;
	}

	/**
	 * Stores the preview text from contentType, not the raw content.
	 */
	public void setLastMessage(int msgType, String lastMessage) {
		mLastMessage = contentType(msgType, lastMessage);
	}

	public void setMsgOrder(int msgOrder) {
		this.msgOrder = msgOrder;
	}

	public void setMuteMessage(boolean muteMessage) {
		isMuteMessage = muteMessage;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public void setNoticeIsShow(String noticeIsShow) {
		this.noticeIsShow = noticeIsShow;
	}

	public void setOpenTranslate(String openTranslate) {
		this.openTranslate = openTranslate;
	}

	public void setSendOk(boolean sendOk) {
		this.sendOk = sendOk;
	}

	public void setTranslateLanguage(String translateLanguage) {
		this.translateLanguage = translateLanguage;
	}

	public void setWalkieTalkie(String walkieTalkie) {
		this.walkieTalkie = walkieTalkie;
	}

	public void setmIsMeSend(boolean isMeSend) {
		mIsMeSend = isMeSend;
	}

	public void setmMessageType(int mMessageType) {
		this.mMessageType = mMessageType;
	}

	public void setmSendTime(String mSendTime) {
		this.mSendTime = mSendTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The ChatUser part must be written first, because ChatRecord(Parcel) calls super(source)
		// before reading its own fields.
		super.writeToParcel(dest, flags);
		// same order as ChatRecord(Parcel) reads
		dest.writeString(mChatTime);
		dest.writeString(mSendTime);
		dest.writeString(mFriendAvatar);
		dest.writeString(mLastMessage);
		dest.writeByte((byte)(isSendOk() ? 1:0));
		dest.writeByte((byte)(isAiTe() ? 1:0));
		dest.writeByte((byte)(isTop() ? 1:0));
		dest.writeByte((byte)(ismIsMeSend() ? 1:0));
		dest.writeString(jsonMsg);
		dest.writeString(noticeId);
		dest.writeString(noticeIsShow);
		dest.writeString(friendEmpNo);
		dest.writeString(openTranslate);
		dest.writeString(translateLanguage);
		dest.writeString(draft);
		dest.writeInt(mUnReadMessageCount);
		dest.writeInt(mMessageType);
		dest.writeInt(msgOrder);
	}

	@Override
	public int compareTo(ChatRecord other) {
		// Pinned records sort before everything else.
		if (isTop) {return -1;}
		// The arguments are reversed so the list is newest first. Chat times are compared as
		// strings, so this is only chronological when the format sorts lexically.
		return other.mChatTime.compareTo(mChatTime);
	}

	public String getFriendEmpNo() {
		return friendEmpNo;
	}

	public void setFriendEmpNo(String friendEmpNo) {
		this.friendEmpNo = friendEmpNo;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}


}
