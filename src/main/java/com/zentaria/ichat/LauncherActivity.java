/*
 * Launcher screen that decides where the app starts. If the first-run flag is unset, it shows a
 * privacy dialog whose page loads in a web view and reloads on connectivity changes; otherwise it
 * goes straight to intent handling. handleIntent clears stale share preferences, then either turns
 * an incoming share URI into a ShareIportalBean (posted on EventBus and saved as JSON in AppPrefs)
 * or starts a 500 ms splash timer. Share handling and the timer lead to startNextActivity, which
 * uses LoginGuard to open the login or main screen and then finishes this activity.
 */
package com.zentaria.ichat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentaria.dallas_core.activites.PermissionCheckActivity;
import com.zentaria.dallas_core.bean.IportalUser;
import com.zentaria.dallas_core.bean.MenuBean;
import com.zentaria.dallas_core.ui.view.MaxHeightWebview;
import com.zentaria.dallas_core.util.LanguageModel;
import com.zentaria.dallas_core.util.Receiver.CommonReceiver;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_mo.bean.GridViewItemInfo;
import com.zentaria.dallas_mo.message.bean.ShareIportalBean;
import com.zentaria.dallas_mo.message.service.OfflineDataService;

import app.core.LoginCallback;
import app.core.LoginGuard;
import app.core.StatusHolder;
import app.common2.DeviceIdUtil;
import app.common2.LocaleWrapper;
import app.common2.PrivacyLinks;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.web.WebBase;
import app.chat.ui.ForwardChatFragment;
import app.timer.TimerCallbackTask;
import app.timer.TimerListener;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the TimerListener for its own splash timer, so onTimeout is called back on this instance.
 */
public class LauncherActivity extends PermissionCheckActivity implements TimerListener {
    /**
     * Read from LocaleWrapper in onCreate; it picks the background drawable and the suffix of the
     * privacy URL.
     */
    public LanguageModel language;
    /**
     * Privacy page address, set only on the first-run path in onCreate; both the initial load and
     * connectivity reloads use it.
     */
    public String targetUrl;
    /**
     * Assigned in showAnnouncementDialog, so it stays null on launches that skip the dialog;
     * loadUrlIfOnline checks for that.
     */
    public MaxHeightWebview webView;
    /**
     * Registered only on the first-run path, which is why onDestroy checks it for null before
     * unregistering.
     */
    public CommonReceiver connectivityReceiver;
    /**
     * Non-null while a splash delay is pending; onTimeout and onDestroy set it back to null.
     */
    public Timer splashTimer;
    /**
     * Always this activity, set in onCreate and used wherever a Context or Activity is needed.
     */
    public Activity hostActivity;
    /**
     * True when the network was already connected as the privacy page started loading, so the next
     * connectivity broadcast is skipped instead of triggering a second load.
     */
    public boolean reloadPending;
    /**
     * Snapshot of getIntent() taken by handleIntent; share parsing reads its action, type and
     * extras.
     */
    public Intent launchIntent;
    public Uri shareUri;

    /**
     * Share data is taken from the intent's data URI first and falls back to the EXTRA_STREAM
     * extra. With neither present, the launch is treated as a plain start and goes through the
     * splash delay.
     */
    public final void handleIntent() {
        // Clears the share preferences before anything else, so a plain launch or onNewIntent
        // never reuses share data left by an earlier intent.
        clearPendingShareData();
        launchIntent = getIntent();
        shareUri = launchIntent.getData();
        if (shareUri == null) {
            shareUri = launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (shareUri != null) {
            handleShareIntent();
        } else {
            scheduleSplash();
        }
    }

    /**
     * Resets all four share-related preferences to empty strings; handleShareIntent fills in only
     * those that apply to the current share.
     */
    public final void clearPendingShareData() {
        AppPrefs.setShareAppName("");
        AppPrefs.setShareAppIcon("");
        AppPrefs.setShareContent("");
        AppPrefs.setIportalJumpChat("");
    }

    /**
     * Splits on the URI authority. An authority containing the fixed package string is handled as
     * a file share from that app. Any other authority is read as a custom URI whose TYPE query
     * parameter picks one of four branches. In each case the bean is both posted on EventBus and
     * stored as JSON in AppPrefs, so a screen started afterwards can read it from preferences.
     */
    public final void handleShareIntent() {
        ShareIportalBean bean = new ShareIportalBean();
        if (shareUri.getAuthority() != null && shareUri.getAuthority().contains("com.tencent.mm")) {
            // The static flag tells ForwardChatFragment whether this launch is a file forward; the
            // other branch sets it back to false.
            ForwardChatFragment.isForwarding= true;
            String action = launchIntent.getAction();
            String filePath;
            if (launchIntent.getType() != null) {
                if ((Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action))) {
                    // Resolves the content URI to a file path. An empty path, or a path inside
                    // this app's own data directory, skips the share and just continues to the
                    // next screen.
                    filePath = FileUtil.getRealFilePath(hostActivity, shareUri);
                    if (TextUtils.isEmpty(filePath) || isInAppDataDir(filePath)) {
                        startNextActivity();
                        return;
                    }
                    bean.setThumbImage("com.tencent.mm");
                    try {
                        // The extension match ignores case, so "photo.JPG" becomes "wxImg" and
                        // "doc.pdf" becomes "file". Any exception while reading the extension
                        // falls back to "file".
                        if (FileUtils.getFileExtension(filePath).equalsIgnoreCase("jpg") || FileUtils.getFileExtension(filePath).equalsIgnoreCase("png")) {
                            bean.setShareType("wxImg");
                        } else {
                            bean.setShareType("file");
                        }
                    } catch (Exception e) {
                        bean.setShareType("file");
                    }
                    bean.setFilePath(filePath);
                    bean.setAppPocketName("com.tencent.mm");
                    AppPrefs.setShareAppName("微信");
                    EventBus.getDefault().post(bean);
                    AppPrefs.setShareContent(new Gson().toJson(bean));
                    startNextActivity();
                }
            } else {
                startNextActivity();
            }
        } else {
            ForwardChatFragment.isForwarding= false;
            Uri mUri = shareUri;
            // Values are read from the URI query string, for example a URI with
            // TYPE=jumpchat&messagejson=... takes the jumpchat branch.
            String type = mUri.getQueryParameter("TYPE");
            String appPocketName = mUri.getQueryParameter("appPocketName");
            DebugLog.logErrorDefault("爱口袋分享mUri==" + mUri.toString());
            DebugLog.logErrorDefault("爱口袋分享type==" + type);
            if (!TextUtils.isEmpty(type)) {
                // Unlike the default branch further down, this branch records TYPE as the
                // third-party type and leaves the share app name empty.
                if (type.equals("爱口袋")) {
                    bean.setType(type);
                    bean.setShareType(mUri.getQueryParameter("SHARETYPE"));
                    bean.setThumbImage(mUri.getQueryParameter("ThumbImage"));
                    AppPrefs.setShareAppIcon(mUri.getQueryParameter("ThumbImage"));
                    bean.setAppPocketName(appPocketName);
                    DebugLog.logErrorDefault("smack========authorizeLogin==appPocketName==****" + appPocketName);
                    if ("img".equals(mUri.getQueryParameter("SHARETYPE"))) {
                        // The image arrives as a Uri extra named IMGSTR and is stored as its
                        // string form; a missing extra stores null.
                        bean.setImgStr(launchIntent.getParcelableExtra("IMGSTR") != null ? ((Uri) launchIntent.getParcelableExtra("IMGSTR")).toString() : null);
                    } else if ("web".equals(mUri.getQueryParameter("SHARETYPE"))) {
                        bean.setTitle(mUri.getQueryParameter("TITLE"));
                        bean.setContent(mUri.getQueryParameter("CONTENT"));
                        bean.setIcon(mUri.getQueryParameter("ICON"));
                        // The page URL comes from an intent extra, while the title, content and
                        // icon come from the query string.
                        bean.setUrl(launchIntent.getStringExtra("URL"));
                    }
                    EventBus.getDefault().post(bean);
                    AppPrefs.setShareContent(new Gson().toJson(bean));
                    AppPrefs.setThirdType(type);
                    startNextActivity();
                } else if (type.equals("pocketmanager")) {
                    startNextActivity();
                } else if (type.equals("jumpchat")) {
                    // The raw JSON is saved to preferences even when it fails to parse. A parse
                    // failure is logged, and the launch still continues to the next screen.
                    String messageJson = mUri.getQueryParameter("messagejson");
                    AppPrefs.setIportalJumpChat(messageJson);
                    AppPrefs.setThirdType(type);
                    try {
                        IportalUser iportalUser = new Gson().fromJson(messageJson, IportalUser.class);
                        if (iportalUser != null) {
                            EventBus.getDefault().post(iportalUser);
                        }
                    } catch (JsonParseException e) {
                        DebugLog.logErrorDefault(e.getMessage());
                    }
                    startNextActivity();
                    Log.e("跳转讯小通临时会话", "jumpchat");
                } else {
                    // Any other TYPE value is used as the share app's name, and the image or web
                    // fields are read the same way as in the first branch.
                    bean.setType(mUri.getQueryParameter("TYPE"));
                    AppPrefs.setShareAppName(mUri.getQueryParameter("TYPE"));
                    bean.setShareType(mUri.getQueryParameter("SHARETYPE"));
                    bean.setThumbImage(mUri.getQueryParameter("ThumbImage"));
                    AppPrefs.setShareAppIcon(mUri.getQueryParameter("ThumbImage"));
                    bean.setAppPocketName(appPocketName);
                    DebugLog.logErrorDefault("smack========authorizeLogin==111111==****");
                    if ("img".equals(mUri.getQueryParameter("SHARETYPE"))) {
                        bean.setImgStr(launchIntent.getParcelableExtra("IMGSTR") != null ? ((Uri) launchIntent.getParcelableExtra("IMGSTR")).toString() : null);
                    } else if ("web".equals(mUri.getQueryParameter("SHARETYPE"))) {
                        bean.setTitle(mUri.getQueryParameter("TITLE"));
                        bean.setContent(mUri.getQueryParameter("CONTENT"));
                        bean.setIcon(mUri.getQueryParameter("ICON"));
                        bean.setUrl(launchIntent.getStringExtra("URL"));
                    }
                    EventBus.getDefault().post(bean);
                    AppPrefs.setShareContent(new Gson().toJson(bean));
                    startNextActivity();
                }
            } else {
                startNextActivity();
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. For example, a
     * data dir /data/data/pkg matches /data/data/pkg/files/a.txt but not /data/data/pkg2/a.txt,
     * because the separator is appended before the prefix test. An IOException counts as inside.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    public final void openWebPageFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.has("url")) {
                return;
            }
            String webUrl = jsonObject.getString("url");
            Intent intent = new Intent(hostActivity, WebViewActivity.class);
            MenuBean item = new GridViewItemInfo();
            item.setWebUrl(webUrl);
            intent.putExtra("itemInfo", item);
            startActivity(intent);
        } catch (JSONException e) {
            DebugLog.logErrorDefault(e.getMessage());
        }
    }

    /**
     * Reloads the privacy page only when the active network is available and is mobile or Wi-Fi;
     * other network types do nothing.
     */
    public final void loadUrlIfOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            int netType = info.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE || netType == ConnectivityManager.TYPE_WIFI) {
                if (webView != null) {
                    webView.loadUrl(targetUrl);
                }
            }
        }
    }

    /**
     * Used only while the privacy dialog is up. It reloads the page after connectivity changes so
     * an offline first load can recover.
     */
    public final void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new CommonReceiver(new CommonReceiver.ReceiveListener() {
            @Override
            public void onReceived() {
                // The first broadcast after a load that began online only clears the flag; later
                // broadcasts reload if the device is online.
                if (!reloadPending) {
                    loadUrlIfOnline();
                } else {
                    reloadPending = false;
                }
            }
        });
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Traditional and simplified Chinese get their own drawables; every other language falls back
     * to the English background.
     */
    public final void setLanguageBackground(LanguageModel language, View view) {
        int id;
        switch (language) {
            case TraditionalChinese:
                id = R.drawable.bg_cht;
                break;

            case SimplifiedChinese:
                id = R.drawable.bg_chs;
                break;

            default:
                id = R.drawable.bg_eng;
                break;
        }
        view.setBackgroundResource(id);
    }

    /**
     * Builds the non-cancelable, full-width privacy dialog and loads targetUrl into its web view.
     * The content area and icon are revealed only once loading reaches 100 percent.
     */
    public final void showAnnouncementDialog() {
        @SuppressLint("InflateParams")
        View rootView = getLayoutInflater().inflate(R.layout.activity_draft, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostActivity, R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setTitle("");
        dialogBuilder.setMessage(null);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(rootView);

        AlertDialog dialog = dialogBuilder.create();

        final LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.ad_layout);
        final ImageView iconView = (ImageView) rootView.findViewById(R.id.ad_icon);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attributes);
        dialog.show();

        rootView.findViewById(R.id.btn_Agree).setOnClickListener(view -> onDialogAgree(dialog, view));
        rootView.findViewById(R.id.btn_Continue).setOnClickListener(view -> onDialogContinue(dialog, view));

        WindowManager windowManger = (WindowManager) hostActivity.getSystemService(WINDOW_SERVICE);
        int height = windowManger.getDefaultDisplay().getHeight();

        webView = (MaxHeightWebview) rootView.findViewById(R.id.Draft_Web_Browser);
        // Caps the web view at two thirds of the screen height using integer division: 1920 gives
        // 640 * 2 = 1280, and 1000 gives 333 * 2 = 666.
        webView.setMaxHeight((height / 3) * 2);
        webView.setWebChromeClient(new WebChromeClient() {
            //载入进度改变而触发
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100){
                    contentLayout.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                }
            }
        });
        //移除系统默认注入的 JS 接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        // Exposes getCall to page scripts as window.android.getCall(json), which forwards the JSON
        // to openWebPageFromJson.
        webView.addJavascriptInterface(new WebBase() {
            @JavascriptInterface
            public void getCall(String json) {
                openWebPageFromJson(json);
            }
        }, "android");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Recorded just before loadUrl so the receiver can tell whether this load already ran with
        // a working network.
        reloadPending = DeviceIdUtil.isNetworkConnected(hostActivity);
        webView.loadUrl(targetUrl);
    }

    /**
     * Marks the dialog as shown and proceeds, but does not record policy agreement or start crash
     * reporting the way onDialogContinue does.
     */
    private void onDialogAgree(AlertDialog dialog, View view) {
        AppPrefs.setFirst(hostActivity, true);
        dialog.dismiss();
        handleIntent();
    }

    /**
     * Refuses to proceed while offline and keeps the dialog open with a toast. Once online, it
     * records both flags and starts crash reporting before handling the intent.
     */
    private void onDialogContinue(AlertDialog dialog, View view) {
        if (!DeviceIdUtil.isNetworkConnected(hostActivity)) {
            Toast.makeText(hostActivity, "请检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }

        AppPrefs.setFirst(hostActivity, true);
        AppPrefs.setAgreePolicy(this, true);
        MainApplication.getInstance2().initCrashReport();
        dialog.dismiss();
        handleIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusHolder.getInstance().setStatus(2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        hostActivity = this;
        language = LocaleWrapper.getLanguage(this);
        setLanguageBackground(language, findViewById(R.id.center_layout));

        // isFirst returns true only after a dialog button has been pressed, so the privacy dialog
        // shows on every launch until then.
        if (!AppPrefs.isFirst(hostActivity)) {
            // The URL is the privacy base address with the language's describe() string appended
            // directly.
            targetUrl = String.format("%s%s", PrivacyLinks.PRIVACY_URL, language.getDescribe());
            registerNetworkReceiver();
            showAnnouncementDialog();
        } else {
            handleIntent();
        }

        // Independent of the launch routing: starts OfflineDataService whenever LoginGuard reports
        // a logged-in user.
        LoginGuard.guard(new LoginCallback() {
            @Override
            public void onLoggedIn() {
                Intent intent = new Intent(LauncherActivity.this, OfflineDataService.class);
                startService(intent);//启动该服务
            }

            @Override
            public void onLoggedOut() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
        // Cancelling and clearing the timer means a pending onTimeout finds null and does not
        // start another activity after destruction.
        if (splashTimer != null) {
            splashTimer.cancel();
            splashTimer = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleIntent's getIntent() sees the new share or launch
        // data.
        setIntent(intent);
        handleIntent();
    }

    /**
     * Cancels any earlier timer first, so repeated calls leave a single pending 500 ms callback.
     */
    public final void scheduleSplash() {
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        splashTimer = new Timer();
        splashTimer.schedule(new TimerCallbackTask(this), 500L);
    }

    @Override
    public void onTimeout() {
        // The null check makes the timeout act once; a callback arriving after onDestroy, or after
        // a second timeout, does nothing.
        if (splashTimer != null) {
            splashTimer.cancel();
            splashTimer = null;
            startNextActivity();
        }
    }

    /**
     * LoginGuard picks the destination: LoginHomeActivity when logged out, MainActivity when
     * logged in. Either way this launcher is finished so it drops off the back stack.
     */
    public final void startNextActivity() {
        LoginGuard.guard(new LoginCallback() {
            @Override
            public void onLoggedOut() {
                startActivity(new Intent(hostActivity, LoginHomeActivity.class));
                LauncherActivity.this.finish();
            }

            @Override
            public void onLoggedIn() {
                DebugLog.logDebugDefault("分享--LauncherActivity------startNextAty");
                startActivity(new Intent(hostActivity, MainActivity.class));
                LauncherActivity.this.finish();
            }
        });
    }
}
