package com.zentaria.dallas_core.web.assit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.zentaria.dallas_core.fragments.ChatWebView;

import app.web.client.FileChooser;

/**
 * Handles a page's <input type="file">: opens the gallery / camera / file chooser (request code 4)
 * from the web screen and hands the chosen file back to the page. The dallas_core name of
 * app.web.client.FileChooser.
 */
public class UploadHandler extends FileChooser {

    public UploadHandler(Context context) {
        super(context);
    }

    public UploadHandler(Context context, ChatWebView chatWebView) {
        super(context, chatWebView);
    }

    /** Chooser of the old single-file callback. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (uploadCallback != null) {
            return;
        }
        uploadCallback = uploadMsg;
        openFileChooser(acceptType, capture);
    }

    /** Chooser of WebChromeClient.onShowFileChooser. */
    public void openFileChooser2(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture) {
        startFileChooser(filePathCallback, acceptType, capture);
    }

    public void onResult(int resultCode, Intent intent) {
        onActivityResult(resultCode, intent);
    }
}
