/*
 * Single no-argument callback, onTimer, for timer code to call.
 */
package com.zentaria.dallas_mo.launcher;

/**
 * 计时回调接口
 */
public interface ITimerListener {
     void onTimer();
}
