/*
 * Keeps a stack of visited page urls built from WebView load events, and forwards page start,
 * finish and error events to optional listeners. onPageStarted and onPageFinished cooperate
 * through pendingRedirect and pendingUrl, so a load that starts again before finishing still keeps
 * the page that was on top. The two shouldOverrideUrlLoading overloads decide, by url scheme and
 * API level, whether the WebView, the listener or this class loads a link.
 */
package app.web.client;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log.DebugLog;

import java.util.Stack;

public class WebViewClientImpl extends WebViewClient {

    /**
     * The top of the stack is the current page; a url equal to the top, ignoring case, is not
     * pushed again.
     */
    public final Stack<String> history = new Stack<>();
    public WebViewClientImpl.NavigationListener navigationListener;
    /**
     * Saved when a new load starts before the previous one finished; recordUrl pushes it only when
     * the finished url itself is not pushed.
     */
    public String pendingUrl;
    public boolean pendingRedirect;
    public WebViewClientImpl.PageListener pageListener = null;

    public WebViewClientImpl() {
    }

    public synchronized String currentUrl() {
        return this.history.size() > 0 ? this.history.peek() : null;
    }

    public String popPreviousUrl() {
        // Drops the current url and returns the one below it, so [a, b] yields a and leaves the
        // stack empty, and a is pushed again when its load finishes. With fewer than two entries
        // it returns null and leaves the stack unchanged.
        if (this.history.size() >= 2) {
            this.history.pop();
            return this.history.pop();
        } else {
            return null;
        }
    }

    public void recordUrl(String pageUrl) {
        String cur = this.currentUrl();
        // When the url is empty or equals the top, a pending url, if there is one, is pushed
        // instead and then cleared.
        if (!TextUtils.isEmpty(pageUrl) && !pageUrl.equalsIgnoreCase(cur)) {
            this.history.push(pageUrl);
        } else if (!TextUtils.isEmpty(this.pendingUrl)) {
            this.history.push(this.pendingUrl);
            this.pendingUrl = null;
        }

    }

    public void setPageListener(WebViewClientImpl.PageListener listener) {
        this.pageListener = listener;
    }

    public void setNavigationListener(WebViewClientImpl.NavigationListener l) {
        this.navigationListener = l;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.navigationListener != null) {
            this.navigationListener.onPageEnd(url);
            // pageListener is only notified when navigationListener is also set.
            if (this.pageListener != null) {
                this.pageListener.onUrlFinished(url);
                // Titles containing "www" are replaced with a fixed title string; a null title is
                // passed on as null.
                if (view.getTitle() != null && view.getTitle().contains("www")) {
                    this.pageListener.onTitleReady("爱口袋");
                } else {
                    this.pageListener.onTitleReady(view.getTitle());
                }
            }
        }


        if (!TextUtils.isEmpty(url) && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        this.recordUrl(url);
        if (this.pendingRedirect) {
            this.pendingRedirect = false;
        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (this.navigationListener != null) {
            this.navigationListener.onPageStart(url, favicon);
        }
        // If pendingRedirect is still true, the earlier load never finished, so the page on top is
        // kept as pending before the flag is set again.
        if (this.pendingRedirect && this.history.size() > 0) {
            this.pendingUrl = this.currentUrl();
        }
        this.pendingRedirect = true;
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (this.navigationListener != null) {
            // The error is logged only when a listener is set.
            this.navigationListener.onPageError(view, errorCode, description, failingUrl);
            DebugLog.logErrorDefault("执行了onReceivedError" + System.currentTimeMillis());
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        DebugLog.logErrorTagged("ExtendedWebViewClient", "错误码---StatusCode" + errorResponse.getStatusCode() + "---ReasonPhrase" + errorResponse.getReasonPhrase());
        super.onReceivedHttpError(view, request, errorResponse);
    }

    // on API 26+ http(s) urls go through the listener; below that they are loaded only when there is no hit test result
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The prefix check also matches https; urls with other schemes return false and are left
        // to the WebView.
        if (url.startsWith("http")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The listener claims the url by returning true; with no listener or a false
                // answer, the url is loaded here, and true is returned in both cases.
                if (this.navigationListener == null || !this.navigationListener.shouldOverrideUrl(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }
            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                view.loadUrl(url);
                return true;
            }
        }
        return false;
    }

    //新API中shouldOverrideUrlLoading，不再直接返回String url,而是request.getUrl().toString()
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The reverse of the String overload: non-http schemes go to the listener and are left
        // to the WebView if it declines. http(s) urls return false on API 26+, so the WebView loads them
        // itself.
        if (request.getUrl().toString().startsWith("http")) {
            // Below API 26 this applies the same hit-test rule as the String overload.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                String url = request.getUrl().toString();
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                    view.loadUrl(url);
                    return true;
                }
            }
            return false;
        } else {
            // Without a listener, non-http requests return false and the WebView handles them.
            return this.navigationListener != null && this.navigationListener.shouldOverrideRequest(view, request);
        }
    }


    /**
     * This class does not use the return values of onPageStart, onPageEnd or onPageError.
     */
    public interface NavigationListener {
        boolean shouldOverrideUrl(WebView view, String url);

        boolean shouldOverrideRequest(WebView view, WebResourceRequest request);

        boolean onPageStart(String url, Bitmap favicon);

        boolean onPageEnd(String url);

        boolean onPageError(WebView view, int errorCode, String description, String failingUrl);
    }

    public interface PageListener {
        void onUrlFinished(String url);

        void onTitleReady(String title);
    }

}
