/*
 * A WebView subclass that draws a thin progress bar along its top edge, sets up its settings and
 * clients on demand, and relays the navigation and chrome events its clients report to one
 * optional observer. The clients are built only in configureSettings, which loadFreshUrl calls,
 * and they take the chat config and JS bridge held at that moment, so setChatWebView and
 * setJsBridge must come first. Each relay returns false when no observer is set. Back navigation
 * pops URLs from the view client's own stack before falling back to the hosting activity.
 */
package com.zentaria.dallas_core.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.common2.AppUtils;
import app.config.WebFragment;
import app.web.client.DownloadHandler;
import app.web.client.JsBridge;
import app.web.client.WebChromeCallbacks;
import app.web.client.WebChromeClientImpl;
import app.web.client.WebViewClientImpl;

@SuppressWarnings("all")
public class ExtendedWebView extends WebView implements WebViewClientImpl.NavigationListener,
                                                        WebChromeClientImpl.ChromeListener {

  /**
   * Child bar added in initialize; its height is fixed there from indicatorHeightDp.
   */
  public IndicatorView progressIndicator;
  public float density;
  public Context context;
  /**
   * Read only in initialize, so changing it after construction does not resize the bar.
   */
  public int indicatorHeightDp = 2;
  public WebChromeClientImpl chromeClient;
  public WebViewClientImpl webViewClient;
  public DownloadHandler downloadListener;
  /**
   * Must be set before configureSettings to be exposed to page scripts.
   */
  public JsBridge jsBridge;
  /**
   * Optional receiver of the relayed events; may be null.
   */
  public WebChromeCallbacks observer;
  public WebFragment chatConfig;

  public ExtendedWebView(Context context) {
    super(context);
    initialize(context);
  }

  public ExtendedWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public ExtendedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  /**
   * Called by every constructor. The bar spans the full width at the top, and its height is dp
   * times density: 2 at density 3.0 gives 6 pixels.
   */
  public final void initialize(Context context) {
    this.context = context;
    this.density = context.getResources().getDisplayMetrics().density;

    progressIndicator = new IndicatorView(context);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (indicatorHeightDp * density));
    params.gravity = Gravity.TOP;
    addView(progressIndicator, params);
  }

  /**
   * Needs configureSettings to have run, because webViewClient is created there. When the client's
   * URL stack returns null, handling passes to the activity, and the cast requires context to be
   * an Activity.
   */
  public void navigateBack() {
    String url = webViewClient.popPreviousUrl();
    if (url != null) {
      loadUrl(url);
    } else {
      ((Activity) context).onBackPressed();
    }
  }

  /**
   * The relays below share one pattern: forward to the matching observer method and return its
   * answer, or false when no observer is set.
   */
  @Override
  public boolean onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
    return observer == null ? false : observer.onGeolocationPermissionsPrompt(origin, callback);
  }

  @Override
  public boolean shouldOverrideRequest(WebView view, WebResourceRequest request) {
    return observer == null ? false : observer.shouldOverrideRequest(view, request);
  }

  @Override
  public boolean onPageError(WebView view, int errorCode, String description, String failingUrl) {
    return observer == null ? false : observer.onReceivedError(view, errorCode, description, failingUrl);
  }

  @Override
  public boolean shouldOverrideUrl(WebView view, String url) {
    return observer == null ? false : observer.shouldOverrideUrl(view, url);
  }

  @Override
  public boolean onPageStart(String url, Bitmap favicon) {
    return observer == null ? false : observer.onPageStarted(url, favicon);
  }

  public JsBridge getJsBridge() {
    return jsBridge;
  }

  public WebChromeCallbacks getObserver() {
    return observer;
  }

  @Override
  public boolean onCloseRequest(WebView window) {
    return observer == null ? false : observer.onBackPressedIntercept(window);
  }

  /**
   * Rebuilds settings and clients on each call, then clears the cache, including disk files, and
   * the back/forward history before loading, so the page starts with no earlier navigation.
   */
  public void loadFreshUrl(String url) {
    configureSettings();
    clearCache(true);
    clearHistory();
    loadUrl(url);
  }

  @Override
  public boolean onTitleReceived(String title) {
    return observer == null ? false : observer.handleLoadUrl(title);
  }

  /**
   * Moves the bar only while it is visible, then forwards the progress value to the observer.
   */
  @Override
  public boolean onProgressChanged2(int progress) {
    isLocationAvailable(true);
    if (progressIndicator.getVisibility() == VISIBLE) progressIndicator.setProgress(progress);
    return observer == null ? false : observer.handleKeyCode(progress);
  }

  @Override
  public boolean onJsAlertRequest(WebView view, String url, String message, JsResult result) {
    return observer == null ? false : observer.onJsAlert(view, url, message, result);
  }

  @Override
  public boolean onPageEnd(String view) {
    return observer == null ? false : observer.shouldInterceptUrl(view);
  }

  /**
   * Requires configureSettings to have run first, since chromeClient is created there; passes the
   * activity result on to the chrome client.
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
    chromeClient.onActivityResult(requestCode, resultCode, intent);
  }

  /**
   * Applies the settings and installs new chrome, view and download clients; each call replaces
   * the ones set before.
   */
  @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
  public final void configureSettings() {
    WebSettings webSettings = getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setAllowFileAccess(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      webSettings.setAllowFileAccessFromFileURLs(false);

    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
      webSettings.setMediaPlaybackRequiresUserGesture(false);

    // Appends app tokens to the stock user agent. The version has every V removed before a single
    // V is prefixed, so V2.1 and 2.1 both yield V2.1.
    String ua = webSettings.getUserAgentString();
    ua = ua + "ichat;language=" + AppUtils.getLanguageCode() + ";ichat=V" + AppUtils.getVersionName().replace("V", "");
    webSettings.setUserAgentString(ua);

    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    // Online: normal caching; offline: serve only from cache
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // A null active network counts as offline here.
    if (activeNetwork != null && activeNetwork.isAvailable()) {
      webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    } else {
      webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
    }

    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      webSettings.setDisplayZoomControls(false);

    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

    webSettings.setDatabaseEnabled(true);
    // The app-private database directory also serves as the geolocation database path.
    String databasePath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
    webSettings.setGeolocationEnabled(true);
    webSettings.setGeolocationDatabasePath(databasePath);
    webSettings.setDomStorageEnabled(true);

    // The chrome client receives the chatConfig reference held now; a later setChatWebView does
    // not reach it.
    chromeClient = new WebChromeClientImpl(context, chatConfig);
    chromeClient.setListener(this);
    setWebChromeClient(chromeClient);

    webViewClient = new WebViewClientImpl();
    webViewClient.setNavigationListener(this);
    setWebViewClient(webViewClient);

    downloadListener = new DownloadHandler(context);
    setDownloadListener(downloadListener);

    // Page scripts see the bridge under the name android; without a bridge, nothing is added.
    if (null != jsBridge) addJavascriptInterface(jsBridge, "android");

    setVerticalScrollBarEnabled(false);
    setHorizontalScrollBarEnabled(false);

    // Removes these names from the page's JavaScript objects in case the platform registered them.
    removeJavascriptInterface("searchBoxJavaBridge_");
    removeJavascriptInterface("accessibility");
    removeJavascriptInterface("accessibilityTraversal");
  }

  /**
   * Returns true only when the argument is true and both the GPS and network providers are
   * enabled.
   */
  public boolean isLocationAvailable(boolean isAvailable) {
    if (!isAvailable) return false;
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    boolean gpsProviderState = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean networkProviderState = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    return gpsProviderState && networkProviderState;
  }

  public void setChatWebView(WebFragment chatConfig) {
    this.chatConfig = chatConfig;
  }

  public void setJsBridge(JsBridge jsBridge) {
    this.jsBridge = jsBridge;
  }

  public void setObserver(WebChromeCallbacks observer) {
    this.observer = observer;
  }

  /**
   * Needs configureSettings to have run first, since the page listener is set on webViewClient.
   */
  public void setWebViewTitle(WebViewClientImpl.PageListener pageListener) {
    webViewClient.setPageListener(pageListener);
  }
}
