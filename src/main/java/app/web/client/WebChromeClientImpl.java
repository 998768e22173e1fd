package app.web.client;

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

import app.config.WebFragment;

/**
 * Each callback is offered to ChromeListener first. A listener returning true takes over
 * geolocation, close and alert handling, and the defaults here are skipped. The return values of
 * onTitleReceived and onProgressChanged2 are ignored.
 */
public class WebChromeClientImpl extends android.webkit.WebChromeClient {

    public Context context;
    public ChromeListener listener;
    public FileChooser fileChooser;
    public WebFragment config;

    /**
     * construct
     *
     * @param context reference of the caller
     */
    public WebChromeClientImpl(Context context, WebFragment configuration) {
        super();
        this.context = context;
        this.config = configuration;
    }

    /**
     * Callback results
     *
     * @param requestCode requested code
     * @param resultCode  returned code
     * @param intent      the Intent returned
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // only the file chooser request (code 4) is handled here
        if (requestCode != 4)
            return;
        // fileChooser is created only in onShowFileChooser, so a result that arrives before any
        // chooser was opened is dropped.
        if (fileChooser != null) {
            fileChooser.onActivityResult(resultCode, intent);
        }
    }

    /**
     * install event listener
     *
     * @param l target listener instance
     */
    public void setListener(ChromeListener l) {
        this.listener = l;
    }

    /**
     * override close window request so we quit the activity
     *
     * @param window the window to close
     */
    @Override
    public void onCloseWindow(WebView window) {
        // A listener returning true keeps the activity open. Otherwise the context must be an
        // Activity, or the cast throws ClassCastException.
        boolean doClose = true;
        if (this.listener != null) {
            doClose = !this.listener.onCloseRequest(window);
        }

        if (doClose) {
            ((Activity) this.context).finish();
        }

        super.onCloseWindow(window);

    }


    /**
     * override onGeolocationPermissionsShowPrompt so we handle the prompt
     *
     * @param origin   origin site
     * @param callback callback for permission change
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // When the listener returns true, it must invoke the callback itself, because no dialog is
        // shown.
        boolean showDefault = true;
        // call listener first
        if (this.listener != null) {
            showDefault = !this.listener.onGeolocationPrompt(origin, callback);
        }
        if (showDefault) {
            final AlertDialog.Builder dialog = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_LIGHT) : new AlertDialog.Builder(this.context);
            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button grants access; the negative button denies it.
                    boolean allow = true;
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        allow = false;
                    }
                    // remember the decision only when it is granted
                    callback.invoke(origin, allow, allow);
                }
            };
            dialog.setMessage("允许访问位置信息").setPositiveButton("允许", dialogListener).setNegativeButton("拒绝", dialogListener).create().show();
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * alert override
     *
     * @param view           web view
     * @param url            url of alert
     * @param message        message to display
     * @param result         holder of the result
     * @return a boolean value
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true tells WebView this alert is handled, so the page waits for the result. A
        // listener that returns true must confirm or cancel the result itself. The default dialog
        // is not cancelable, so OK is the only way out and always confirms.
        boolean showDefault = true;
        if (this.listener != null) {
            showDefault = !this.listener.onJsAlertRequest(view, url, message, result);
        }
        if (showDefault) {
            new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_LIGHT).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setCancelable(false).create().show();
        }
        return true;
    }

    /**
     * handle the Progres change
     *
     * @param view        view
     * @param newProgress new Progress
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress is reported to the listener before the base class sees it; the listener's
        // return value has no effect.
        if (this.listener != null) {
            this.listener.onProgressChanged2(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    /**
     * override onReceivedTitle
     *
     * @param view
     * @param title
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (this.listener != null) {
            this.listener.onTitleReceived(title);
        }
        super.onReceivedTitle(view, title);
    }

    /**
     * handle html input event
     *
     * @param mWebView             web view
     * @param filePathCallback     file result holder
     * @param fileChooserParams    file chooser Parameter
     * @return a boolean value
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Every request replaces any earlier FileChooser, so only the latest request receives
        // onActivityResult. Only the first accept type is passed on, and the array must be
        // non-empty.
        if (config != null) {
            fileChooser = new FileChooser(context, config);
        } else {
            fileChooser = new FileChooser(context);
        }
        fileChooser.startFileChooser(filePathCallback,
                fileChooserParams.getAcceptTypes()[0],
                "filesystem");
        // Returning true means filePathCallback will be answered later; FileChooser now holds it.
        return true;
    }


    /**
     * as listener of ChromeClient
     */
    public interface ChromeListener {
        /**
         * permission prompted
         *
         * @param origin   site origin
         * @param callback callback holder
         * @return a boolean value
         */
        boolean onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback);

        /**
         * window close request prompted
         *
         * @param window target window
         * @return a boolean value
         */
        boolean onCloseRequest(WebView window);

        /**
         * html title received
         *
         * @param title the html title
         * @return a boolean value
         */
        boolean onTitleReceived(String title);


        /**
         * progress changed
         *
         * @param progress new progress
         * @return a boolean value
         */
        boolean onProgressChanged2(int progress);

        /**
         * JS alert prompted
         *
         * @param view           web view
         * @param url            page url
         * @param message        message of the alert
         * @param result         result holder
         * @return a boolean value
         */
        boolean onJsAlertRequest(WebView view, String url, String message, JsResult result);
    }
}
