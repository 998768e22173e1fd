/*
 * WebChromeClient that lets an optional ChromeClientObserver claim title, progress, close-window,
 * JS alert and geolocation events. For the claimable events, the client falls back to its own
 * behaviour when no observer is set or the observer returns false. Its own behaviour finishes the
 * host Activity on window close, shows a blocking alert dialog, and shows an allow/deny location
 * dialog. Page file pickers come in through the openFileChooser overloads or onShowFileChooser.
 * Each call builds a fresh UploadHandler, bound to chatWebView when one was given. The host must
 * forward activity results to onResult so that the handler can answer the page's callback.
 */
package com.zentaria.dallas_core.web.assit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zentaria.dallas_core.fragments.ChatWebView;

public class ExtendedWebChromeClient extends WebChromeClient {

    private Context mContext;

    private UploadHandler mUploadHandler;

    private ChatWebView chatWebView;

    /**
     * chatWebView may be null; upload handlers are then built with only the context.
     */
    public ExtendedWebChromeClient(Context context, ChatWebView chatWebView) {
        this.mContext = context;
        this.chatWebView =chatWebView;
    }


    @Override
    public void onCloseWindow(WebView window) {
        // An observer returning true claims the close, so the Activity is not finished. With no
        // observer, mContext is always cast to Activity and finished, so it must be an Activity.
        boolean ret = true;
        if(null != observer)
            ret = !observer.onCloseWindow(window);
        if(ret) ((Activity)mContext).finish();
        super.onCloseWindow(window);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        boolean ret = true;
        if(null != observer)
            ret = !observer.onJsAlert(view, url, message, result);
        if(ret) {
            // The dialog cannot be cancelled, so the only way out is OK, which confirms the
            // JsResult. An unanswered result would leave the page's alert blocked.
            new  AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();

                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
        // Always reports the alert as handled. When the observer claims it, the observer must
        // confirm or cancel the result itself.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The observer's boolean result is ignored here, and super always runs.
        if(null != observer)
            observer.onProgressChanged(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if(null != observer)
            observer.onReceivedTitle(title);
        super.onReceivedTitle(view, title);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onGeolocationPermissionsShowPrompt(
            final String origin, final GeolocationPermissions.Callback callback) {
        boolean ret = true;
        if(null != observer)
            ret = !observer.onGeolocationPermissionsShowPrompt(origin, callback);
        if(ret) {
            // The positive button grants access and asks WebView to retain the decision. Any other
            // button denies it without retaining.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            callback.invoke(origin, true, true);
                            break;
                        default:
                            callback.invoke(origin, false, false);
                            break;
                    }
                }
            };
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    ? new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                    : new AlertDialog.Builder(mContext))
                    .setMessage("允许访问位置信息")
                    .setPositiveButton("允许", listener)
                    .setNegativeButton("拒绝", listener)
                    .create()
                    .show();
        }

        // super is called whether or not the dialog was shown.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * The one-argument form passes an empty accept type. The two-argument form passes capture
     * "filesystem". All of them end in the three-argument form.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser( uploadMsg,"");
    }
    public void openFileChooser(ValueCallback<Uri> uploadMsg
            , String acceptType) {
        openFileChooser( uploadMsg,acceptType,"filesystem");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg
            , String acceptType, String capture) {
        if(chatWebView!=null){
            // A new handler replaces any earlier one, so only the most recent chooser receives
            // results in onResult.
            mUploadHandler = new UploadHandler(mContext,chatWebView);
        }else{
            mUploadHandler = new UploadHandler(mContext);
        }
        mUploadHandler.openFileChooser(uploadMsg,acceptType,capture);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if(chatWebView!=null){
            mUploadHandler = new UploadHandler(mContext,chatWebView);
        }else{
            mUploadHandler = new UploadHandler(mContext);
        }
        // Only the first accept type is passed on. Returning true tells WebView that
        // filePathCallback will be answered later by the handler.
        mUploadHandler.openFileChooser2(filePathCallback,fileChooserParams.getAcceptTypes()[0],"filesystem");
        return true;
    }

    /**
     * Passes the file chooser result on to the upload handler.
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void onResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 4 is forwarded, and only after a chooser has created a handler. Other
        // results are dropped.
        if (requestCode == 4 && mUploadHandler != null) {
            mUploadHandler.onResult(resultCode, intent);
        }
    };

    /**
     * Builds the same allow/deny location dialog as onGeolocationPermissionsShowPrompt, choosing
     * the holo light theme on API 11 and above.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getLocationDialog(final String origin, final GeolocationPermissions.Callback callback) {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setMessage("允许访问位置信息 ?");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        callback.invoke(origin, true, true);
                        break;
                    default:
                        callback.invoke(origin, false, false);
                        break;
                }
            }
        };
        builder.setPositiveButton("允许", listener);
        builder.setNegativeButton("拒绝", listener);
        builder.create().show();
    }

    private ChromeClientObserver observer;
    public ChromeClientObserver getObserver() {
        return observer;
    }

    public void setObserver(ChromeClientObserver observer) {
        this.observer = observer;
    }

    /**
     * Returning true claims the event and suppresses the client's own handling. For title and
     * progress, the return value is not read.
     */
    public interface ChromeClientObserver {
        boolean onReceivedTitle(String title);

        boolean onProgressChanged(int newProgress);

        boolean onCloseWindow(WebView window);

        boolean onJsAlert(WebView view, String url, String message,
                          final JsResult result);

        boolean onGeolocationPermissionsShowPrompt(
                String origin, GeolocationPermissions.Callback callback);
    }
}
