package com.zentaria.dallas_mo.launcher;

/**
 * 启动结束后的响应类型
 */
public enum OnLauncherFinishTag {
    /**
     * Launcher result when a signed-in state exists.
     */
    SIGNED,        // 已登录
    NOT_SIGNED     // 未登录
}
