/*
 * Called by the callbacks here when a request fails with no HTTP response.
 */
package app.net.callback;

public interface CompleteCallback {

	/**
	 * 请求失败的回调方法
	 */
	void onComplete();
}
