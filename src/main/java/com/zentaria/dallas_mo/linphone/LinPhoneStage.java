/*
 * Lists the registration and call states published as events. In the code shown, LinPhoneActivity
 * reacts to only ON_LINE, OFF_LINE and LOGGING_IN and ignores the rest.
 */
package com.zentaria.dallas_mo.linphone;

public enum LinPhoneStage {
    /**
     * online
     */
    ON_LINE,
    /**
     * 离线
     */
    OFF_LINE,

    /**
     * 登入中
     */
    LOGGING_IN,

    /**
     * 未登入
     */
    NOT_LOGGED_IN,

    /**
     * 被清空
     */
    Cleared,

    /**
     * 拨号中
     */
    OUT_GOING_PROGRESS,

    /**
     * 播出铃声中
     */
    OUT_GOING_RINGING,

    /**
     * 打進電話
     */
    INCOMING_CALL,

    /**
     * 播出铃声超时
     */
    OUT_GOING_RINGING_TIME_OUT,

    /**
     * 服务拒绝功能
     */
    DENIAL_OF_SERVICE,

    /**
     * 自己取消通话
     */
    CANCEL_CALL,

    /**
     * 别人取消通话
     */
    OTHER_CANCEL_CALL,

    /**
     * 通话结束
     */
    OUT_IN_OVER,

    /**
     * 通话中
     */
    STAY_ON_THE_LINE,

    /**
     * 通话连线成功
     */
    CONNECTED,

    /**
     * 自己的通话被对方暂停
     */
    SUSPEND_TALK_TO_ME,

    /**
     * 别人暂停自己的通話
     */
    OTHER_SUSPEND_TALK_TO_ME,

    /**
     * 对方开始响铃
     */
    OutgoingEarlyMedia,

    /**
     * 恢复初始化话机
     */
    OnNetworkReachable;

    /**
     * Enum constructors are implicitly private. This one takes no arguments and does nothing, so
     * constants carry no data beyond their name and ordinal.
     */
    LinPhoneStage() {}
}
