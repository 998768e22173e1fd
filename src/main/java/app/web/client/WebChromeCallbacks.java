/*
 * Lists the hooks a WebView host implements to take part in page events: URL overriding and
 * interception, request overriding, back presses, load errors, geolocation prompts, page start,
 * key codes and JavaScript alerts. Each method returns a boolean.
 */
package app.web.client;

import android.graphics.Bitmap;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * 用于处理webView 中的一些事件的接口
 */
public interface WebChromeCallbacks {

    boolean shouldOverrideUrl(WebView view, String url);

    boolean shouldInterceptUrl(String url);

    boolean handleLoadUrl(String url);

    boolean shouldOverrideRequest(WebView webView, WebResourceRequest webResourceRequest);

    boolean onBackPressedIntercept(WebView webView);

    boolean onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    /**
     * The GeolocationPermissions.Callback lets the implementation grant or deny the origin's
     * location request.
     */
    boolean onGeolocationPermissionsPrompt(String origin, GeolocationPermissions.Callback callback);

    boolean onPageStarted(String url, Bitmap favicon);

    boolean handleKeyCode(int keyCode);

    boolean onJsAlert(WebView view, String url, String message, JsResult result);
}
