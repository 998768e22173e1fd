/*
 * Message kinds, each tied to an int code. The codes have gaps, such as 5, 11 and 19 with no
 * constant, and one code is 630. getMessageType turns a code back into a constant, but only a few
 * codes get their own constant back.
 */
package com.zentaria.dallas_core.util.msgutil;

public enum MessageType {


    /**
     * 文本消息
     */
    MESSAGE_TYPE_TEXT(0),

    /**
     * 图片消息
     */
    MESSAGE_TYPE_IMAGE(1),

    /**
     * 语音消息
     */
    MESSAGE_TYPE_VOICE(2),

    /**
     * 文件消息
     */
    MESSAGE_TYPE_FILE(3),

    /**
     * 群通知类型消息
     */
    MESSAGE_TYPE_MULTI_NOTICE(4),

    /**
     * 个人签名消息
     */
    MESSAGE_TYPE_PERSON(6),

    MESSAGE_TYPE_DELETE_MUC(7),

    MESSAGE_TYPE_AGREE_ADD(8),

    MESSAGE_TYPE_BACK(9),

    /**
     * 服务提示
     */
    MESSAGE_TYPE_SERVICE_TIPS(10),

    MESSAGE_TYPE_CALL_OFFLINE(12),

    MESSAGE_TYPE_FORWARD_WEB(13),
    MESSAGE_TYPE_MORE(14),
    /**
     * 标签信息,如表情
     */
    MESSAGE_TYPE_EMOTION(15),
    /**
     * 通话状态
     */
    MESSAGE_TYPE_CALL_STATE(16),
    /**
     * 通话记录,带回呼按钮
     */
    MESSAGE_TYPE_CALL_RECORD(17),
    /**
     * 投诉消息
     */
    MESSAGE_TYPE_COMPLAINT(18),

    /**
     * 政务通的消息类型
     */
    MESSAGE_TYPE_IPORTAL(20),

    /**
     * 加入职聊汇聊的消息类型
     */
    MESSAGE_TYPE_WORD_CHAIN(21),

    MESSAGE_TYPE_GIF(22),
    MESSAGE_TYPE_APPLY(23),

    MESSAGE_TYPE_ZXT(630),
    ;
    /**
     * Read through value(), which getMessageType uses for each comparison.
     */
    public int value;

    MessageType(int value) {
        this.value = value;
    }

    /**
     * Checks codes in order: 1 gives IMAGE, 0 gives TEXT, 15 (EMOTION) also gives TEXT, 18 gives
     * COMPLAINT, and every other code, known or unknown, falls to VOICE; for example
     * getMessageType(3) returns MESSAGE_TYPE_VOICE rather than MESSAGE_TYPE_FILE.
     */
    public static MessageType getMessageType(int value) {
        if (value == MESSAGE_TYPE_IMAGE.value()) {
            return MESSAGE_TYPE_IMAGE;
        } else if (value == MESSAGE_TYPE_TEXT.value()) {
            return MESSAGE_TYPE_TEXT;
        } else if (value == MESSAGE_TYPE_EMOTION.value()) {
            return MESSAGE_TYPE_TEXT;
        } else if (value == MESSAGE_TYPE_COMPLAINT.value()) {
            return MESSAGE_TYPE_COMPLAINT;
        } else {
            return MESSAGE_TYPE_VOICE;
        }
    }

    public int value() {
        return value;
    }
}
