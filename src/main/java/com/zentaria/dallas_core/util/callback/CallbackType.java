package com.zentaria.dallas_core.util.callback;

/**
 * The constants carry no data of their own, so callers tell them apart by identity alone.
 */
public enum CallbackType {
    //拍照
    ON_CROP,
    //选择文件
    CHECK_STORAGE,
    //聊天界面
    TAG_OPEN_PUSH,
    //其他界面
    TAG_STOP_PUSH,
    //二维码
    ON_SCAN,
    //电话权限
    PHONE_STATE,
    //录音权限
    RECORD_AUDIO,
    //GPS权限
    ACCESS_FINE_LOCATION,
    //阅读消息允许
    STATE_ALLOW,
    //阅读消息拒绝
    STATE_REFUSE,
    // 相机权限
    CHECK_CAMREA,
    READ_MEDIA_IMAGES
}
