/*
 * Three load states, each with a fixed int code (0 start, 1 success, 2 error) readable through
 * value() or the public field.
 */
package com.zentaria.dallas_core.util.msgutil;

public enum FileLoadState {

    /**
     * 开始下载
     */
    STATE_LOAD_START(0),
    /**
     * 下载成功
     */
    STATE_LOAD_SUCCESS(1),
    /**
     * 下载失败
     */
    STATE_LOAD_ERROR(2);
    FileLoadState(int value) {
        this.value = value;
    }

    public int value;

    public int value() {
        return value;
    }
}
