/*
 * Receives the body as a String after a successful request.
 */
package app.net.callback;

public interface StringCallback {

	/**
	 * 请求成功的回调方法
	 */
	void onSuccess(String data);
}
