/*
 * Two parameterless hooks, one for each end of a request's lifetime.
 */
package com.zentaria.dallas_core.net.callback;

/**
 * 请求开始时，结束时触发
 */
public interface IRequest {
    void onRequestStart();
    void onRequestEnd();
}
