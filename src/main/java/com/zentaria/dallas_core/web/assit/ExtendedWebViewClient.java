/*
 * WebViewClient that keeps a stack of finished page URLs for custom back navigation. It forwards
 * load events to an optional WebViewClientObserver and a GetTitle listener. onPageStarted marks a
 * load as running. A second start before the finish is treated as a redirect and remembers the
 * current top URL. onPageFinished reports URL and title, trims a trailing "/" and records the URL
 * through recordUrl. popLastPageUrl drops the current page and returns the previous one. How an
 * http(s) link is handled depends on the API level; other schemes are left to the WebView or given
 * to the observer.
 */
package com.zentaria.dallas_core.web.assit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentaria.dallas_core.util.log.LogUtils;

import java.util.Stack;

public class ExtendedWebViewClient  extends WebViewClient{

    /**
     * The top is the most recently finished page. A URL equal to the top, ignoring case, is not
     * pushed again.
     */
    private final Stack<String> mUrls = new Stack<String>();
    private String mUrlBeforeRedirect;
    private boolean mIsLoading;
    private GetTitle getTitle = null;

    @SuppressLint("NewApi")
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        LogUtils.e("ExtendedWebViewClient","错误码---StatusCode"+errorResponse.getStatusCode()+"---ReasonPhrase"
                +errorResponse.getReasonPhrase());
        super.onReceivedHttpError(view, request, errorResponse);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // "http" also matches "https". On API 26 and above the observer may claim the link;
        // otherwise the view loads it itself and true is returned. Below 26, only a null hit-test
        // result leads to loadUrl.
        if (url.startsWith("http")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean ret = true;
                if (null != observer)
                    ret = !observer.shouldOverrideUrlLoading(view, url);
                if(ret)
                    view.loadUrl(url);
            } else {
                WebView.HitTestResult result = view.getHitTestResult();
                //如果是重定向的时候result等于null，如果是点击超链接时result不等于null
                if (!TextUtils.isEmpty(url) && result == null) {
                    view.loadUrl(url);
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Below API 26, http urls are handled as in the other overload. From 26 they return false.
        // Other schemes go to the observer, or else are left to the WebView.
        if (request.getUrl().toString().startsWith("http")) {
            // Below API 26, a redirect (null hit-test result) is loaded by the view itself. A
            // clicked link returns false, so WebView loads it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                String url = request.getUrl().toString();
                WebView.HitTestResult result = view.getHitTestResult();
                //如果是重定向的时候result等于null，如果是点击超链接时result不等于null
                if(!TextUtils.isEmpty(url)&&result==null){
                    view.loadUrl(url);
                    return true;
                }
            }
            return false;
        }else{
            return null != observer && observer.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (null != observer)
            observer.onPageStarted(url, favicon);
        // Example: top is "a", page "b" starts, then a redirect starts "c" before "b" finishes, so
        // "a" is kept in mUrlBeforeRedirect.
        if (mIsLoading && mUrls.size() > 0) {
            mUrlBeforeRedirect = getLastPageUrl();
        }
        mIsLoading = true;
    }

    public void recordUrl(String url) {
        String lastPageUrl = getLastPageUrl();
        // A new non-empty URL is pushed. Otherwise a saved pre-redirect URL, if any, is pushed
        // once and cleared.
        if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase(lastPageUrl)) {
            mUrls.push(url);
        } else if (!TextUtils.isEmpty(mUrlBeforeRedirect)) {
            mUrls.push(mUrlBeforeRedirect);
            mUrlBeforeRedirect = null;
        }
    }

    public synchronized String getLastPageUrl() {
        return mUrls.size() > 0 ? mUrls.peek() : null;
    }

    /**
     * Needs at least two entries, and removes both. For [a, b, c] it returns "b" and leaves [a];
     * "b" is pushed again when it finishes loading.
     */
    public String popLastPageUrl() {
        String ret = null;
        if (mUrls.size() >= 2) {
            mUrls.pop();
            ret = mUrls.pop();
        }
        return ret;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (null != observer) {
            observer.onPageFinished(url);
            // GetTitle is only notified when an observer is also set. A title containing "www" is
            // replaced with a fixed string.
            if (getTitle != null) {
                getTitle.getUrl(url);
                if (view.getTitle() != null && view.getTitle().contains("www")) {
                    getTitle.getTitle("爱口袋");
                } else {
                    getTitle.getTitle(view.getTitle());
                }
            }
        }
        if (!TextUtils.isEmpty(url) && url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        recordUrl(url);
        if (mIsLoading) {
            mIsLoading = false;
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        //H5页面的错误都会在这里
        if (null != observer) {
            // Only this older error overload is forwarded. Without an observer, errors are
            // ignored.
            observer.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.e("执行了onReceivedError" + System.currentTimeMillis());
        }
    }

    private WebViewClientObserver observer;
    public WebViewClientObserver getObserver() {
        return observer;
    }

    public void setObserver(WebViewClientObserver observer) {
        this.observer = observer;
    }

    public interface GetTitle {
        void getTitle(String title);

        void getUrl(String url);
    }

    public void setGetTitle(GetTitle getTitle) {
        this.getTitle = getTitle;
    }

    /**
     * Returning true from a shouldOverrideUrlLoading method claims the link. The results of the
     * other three methods are not read.
     */
    public interface WebViewClientObserver {
        boolean shouldOverrideUrlLoading(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

        boolean onPageStarted(String url, Bitmap favicon);

        boolean onPageFinished(String url);

        boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }
}
