/*
 * Callback receiving the undecoded OkHttp ResponseBody of a successful request.
 */
package com.zentaria.dallas_core.net.callback;

import okhttp3.ResponseBody;

/**
 * 独立请求，用于特殊返回值。如：bytes化图片等
 */

public interface ISuccessByte {
    void onSuccess(ResponseBody body);
}
