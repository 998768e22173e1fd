/*
 * Hosts a web view screen that loads a URL taken from the launching Intent, keeps the title and
 * back button in step with navigation, and hands non-web links to other apps. onCreate registers
 * the activity as PasswordCheckFragment's static dataSaver before initViews runs, and onDestroy
 * clears that registration only if it still points here. save() encrypts the credentials into JSON
 * and passes them to the page's callH5 function on the UI thread, but only when the shown page has
 * the same scheme, host and port as the URL the activity opened. Most WebChromeCallbacks hooks
 * here return false.
 */
package com.zentaria.ichat;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentaria.dallas_core.activites.PermissionCheckActivity;
import com.zentaria.dallas_core.web.ExtendedWebView;
import com.zentaria.dallas_mo.bean.GridViewItemInfo;

import app.crypto.AesCipher;
import app.log.DebugLog;
import app.password.PasswordCheckFragment;
import app.web.client.WebChromeCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends PermissionCheckActivity implements View.OnClickListener, WebChromeCallbacks, PasswordCheckFragment.DataSaver {

    public ExtendedWebView webView;
    public ImageView backButton;
    public TextView titleView;
    /**
     * When the Intent supplies it, this replaces webUrl as the URL whose origin save() compares
     * against.
     */
    public GridViewItemInfo itemInfo;
    public String webUrl;

    @Override
    public void save(String password, String type, String empNo) {
        // Each value is encrypted separately with AesCipher's default key, so the page receives
        // three ciphertext strings under the keys password, empNo and type.
        JSONObject json = new JSONObject();
        try {

            //保存password
            json.put("password", AesCipher.encryptWithDefaultKey(password));

            //保存empNo
            json.put("empNo", AesCipher.encryptWithDefaultKey(empNo));

            //保存type
            json.put("type", AesCipher.encryptWithDefaultKey(type));

            // WebView must be used on its UI thread, so the check and the JavaScript call are
            // posted there whatever thread save() is called on.
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //给js方法: only a page of the site (scheme, host, port) that the app opened gets them
                    Uri shown = Uri.parse(String.valueOf(getWebView(WebViewActivity.this).getUrl()));
                    // String.valueOf turns a null URL into the text "null", so Uri.parse never
                    // receives null and an unset URL matches no real page.
                    Uri opened = Uri.parse(String.valueOf(itemInfo != null ? itemInfo.getWebUrl() : webUrl));
                    if (TextUtils.equals(shown.getScheme(), opened.getScheme()) && TextUtils.equals(shown.getHost(), opened.getHost()) && shown.getPort() == opened.getPort()) {
                        getWebView(WebViewActivity.this).loadUrl("javascript:callH5('" + json.toString() + "')");
                    }
                }
            });

        } catch (JSONException e1) {
            // On a JSON failure nothing is posted, so the page is never called.
            e1.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public final void initViews() {
        webView = findViewById(R.id.webView);
        backButton = findViewById(R.id.ivBack);
        // The back button starts hidden; shouldInterceptUrl shows it once there is history or the
        // screen is not the home one.
        backButton.setVisibility(View.GONE);
        ConstraintLayout titleBar = findViewById(R.id.titleBar);
        webView.setObserver(this);

        titleView = findViewById(R.id.title);
        // Title falls back to "WebView" when no TITLE extra is given, and the HOME flag below
        // overrides either with "Home".
        titleView.setText(
                getIntent().getStringExtra("TITLE") == null ?
                        "WebView" :
                        getIntent().getStringExtra("TITLE"));
        if (getIntent().getBooleanExtra("HOME", false)) {
            titleView.setText("Home");
        }

        findViewById(R.id.ivBack).setOnClickListener(this);

        // This runs before itemInfo is read, so when the Intent carries both WEB_URL and itemInfo,
        // the itemInfo page is loaded second and replaces the first.
        loadInitialUrl();


        itemInfo = (GridViewItemInfo) (getIntent().getSerializableExtra("itemInfo")==null?null:getIntent().getSerializableExtra("itemInfo"));
        if (itemInfo!=null){
            webView.setVisibility(View.VISIBLE);
            webView.loadFreshUrl(itemInfo.getWebUrl()+(TextUtils.isEmpty(itemInfo.getParam())?"":itemInfo.getParam()));

            DebugLog.logErrorTagged("itemInfo url ",itemInfo.getWebUrl()+itemInfo.getParam());
        }
    }

    public void loadInitialUrl() {
        webView.setVisibility(View.VISIBLE);
        webUrl = getIntent().getStringExtra("WEB_URL");
        if (!TextUtils.isEmpty(webUrl)) {
            webView.loadFreshUrl(webUrl);
        }
    }

    @Override
    public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DebugLog.logDebugTagged("Sam", "failingUrl = " + failingUrl);
        // The view stays hidden after an error until onPageStarted makes it visible again for the
        // next load.
        webView.setVisibility(View.GONE);
        return false;
    }

    public static ExtendedWebView getWebView(WebViewActivity mainAct) {
        return mainAct.webView;
    }


    /**
     * http and https URLs are loaded in the same view; the payment-scheme prefix and other schemes
     * go to another app through ACTION_VIEW, and tel: opens the dialer. Only a non-web link no app
     * can open returns false; for the payment prefix a missing app is logged and still returns
     * true.
     */
    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        if (url.startsWith("weixin://wap/pay?")) {
            // 判断是否为微信支付，参数，并以weixin://wap/pay?开头
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith("tel:")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
            return true;
        } else if (!(url.startsWith("http:") || url.startsWith("https:"))) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            view.loadUrl(url);
        }
        return true;

    }


    @Override
    public boolean handleLoadUrl(String url) {
        // The title shows each URL passed to this hook, replacing the Intent title.
        titleView.setText(url);
        return false;
    }

    @Override
    public boolean onPageStarted(String url, Bitmap favicon) {
        webView.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean shouldOverrideRequest(WebView view, WebResourceRequest request) {
        return false;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    @Override
    public boolean onBackPressedIntercept(WebView view) {
        return false;
    }

    @Override
    public boolean handleKeyCode(int keyCode) {
        return false;
    }

    @Override
    public boolean shouldInterceptUrl(String url) {
        // Only on the home screen with no history does the title reset to "Home" and the back
        // button hide; every other case shows the back button.
        if (!webView.canGoBack() && getIntent().getBooleanExtra("HOME", false)) {
            titleView.setText("Home");
            backButton.setVisibility(View.GONE);
        }
        else {
            backButton.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public boolean onGeolocationPermissionsPrompt(String origin, GeolocationPermissions.Callback callback) {
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        //Back
        if (webView.canGoBack()) {
            // The back icon is the only view given this listener, so a click steps back in web
            // history, or closes the activity when there is none.
            webView.navigateBack();
        }
        else {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web_view);
        // Set before initViews so that PasswordCheckFragment's save callback reaches this
        // instance; the static field keeps a reference to the activity until onDestroy.
        PasswordCheckFragment.dataSaver = this;

        initViews();
    }

    @Override
    public void onDestroy() {
        // Cleared only while it still points here, so a newer instance that registered itself
        // later keeps its registration.
        if (PasswordCheckFragment.dataSaver == this) {
            PasswordCheckFragment.dataSaver = null;
        }
        super.onDestroy();
    }
}
