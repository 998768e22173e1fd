package app.net.callback;

/**
 * Request lifecycle hooks; the callbacks here call only onRequestFinished, on failure.
 */
public interface RequestCallback {

	/**
	 * 请求失败的回调方法
	 */
	void onRequestError();

	/**
	 * 请求结束的回调方法
	 */
	void onRequestFinished();
}
