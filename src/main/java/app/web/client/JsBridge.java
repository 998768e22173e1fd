/*
 * Declares the methods page JavaScript may call through a WebView; each carries
 * @JavascriptInterface, and response and request come in no-argument and varargs forms.
 */
package app.web.client;

import android.webkit.JavascriptInterface;

public interface JsBridge {

    @JavascriptInterface
    void feedback();

    @JavascriptInterface
    void openLocalWeb(String url);

    @JavascriptInterface
    void getCall(String num);

    @JavascriptInterface
    void response();

    @JavascriptInterface
    void response(Object... argus);

    @JavascriptInterface
    void request();

    @JavascriptInterface
    void request(Object... argus);
}
