/*
 * Receives the raw OkHttp body of a successful Retrofit request.
 */
package app.net.callback;

import okhttp3.ResponseBody;

public interface BodyCallback {

	/**
	 * 请求成功的回调方法
	 */
	void onBodyReceived(ResponseBody bodyObj);
}
