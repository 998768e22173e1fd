package app.net.callback;

import l.e0;

public interface BodyCallback {

	/**
	 * 请求成功的回调方法
	 */
	void onBodyReceived(e0 bodyObj);
}
