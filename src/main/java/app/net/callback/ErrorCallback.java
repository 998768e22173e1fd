/*
 * Receives the status code and message of an unsuccessful HTTP response.
 */
package app.net.callback;

public interface ErrorCallback {

	/**
	 * 请求错误的回调方法
	 */
	void onError(int code, String msg);
}
