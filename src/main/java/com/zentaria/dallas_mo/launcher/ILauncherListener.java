/*
 * Callback run when startup ends, given an OnLauncherFinishTag for the outcome.
 */
package com.zentaria.dallas_mo.launcher;

/**
 * 启动结束后的回调接口
 */
public interface ILauncherListener {
    void onLauncherFinish(OnLauncherFinishTag tag);
}
