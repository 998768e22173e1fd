/*
 * Shows a web page in a popup sized to part of the screen, with agree and back buttons that report
 * to an AgreementListener. Nothing is built until setUrlProvider gets a non-null provider: it
 * reads the URL, inflates and configures the WebView in initViews, then sizes the popup in
 * setupPopup, which needs the rootView that initViews creates. The button row appears once the
 * page reports full progress, and the page title replaces the header text when loading finishes.
 * Links to other hosts open outside the popup, and showing or dismissing the popup dims or
 * restores the host activity's window.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentaria.dallas_core.ui.view.MaxHeightWebview;
import com.zentaria.dallas_mo.R;

import app.common2.AppUtils;
import app.common2.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class PrivacyAgreementPopup extends PopupWindow implements View.OnClickListener,
        PopupWindow.OnDismissListener{

    public View rootView;
    public TextView agreeView;
    public TextView backView;
    public TextView titleView;
    public MaxHeightWebview webView;
    public Activity activity;
    public AgreementListener agreementListener;
    /**
     * Set by onReceivedTitle and read in onPageFinished; null until the page supplies a title.
     */
    public String pageTitle;
    /**
     * Starts empty and is replaced from the provider; isAgreementHost compares each link's host
     * against this URL.
     */
    public String url = "";
    public LinearLayout buttonLayout;
    public UrlProvider urlProvider;

    public PrivacyAgreementPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        final float scale = activity.getResources().getDisplayMetrics().density;
    }

    @SuppressLint({"InflateParams", "JavascriptInterface"})
    public final void initViews(Activity activity) {
        rootView = activity.getLayoutInflater().inflate(R.layout.privacy_agreement_popup_window, null);
        buttonLayout = rootView.findViewById(R.id.ly_btns);
        webView = rootView.findViewById(R.id.webview);
        agreeView = rootView.findViewById(R.id.tv_agree);
        titleView = rootView.findViewById(R.id.tv_title);
        backView = rootView.findViewById(R.id.tv_back);
        final ImageView lineView = rootView.findViewById(R.id.line);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getWidth();
        int height = display.getHeight();
        // Caps the WebView at two thirds of the display height, dividing first: a 1920-pixel
        // display gives 640 * 2 = 1280.
        webView.setMaxHeight((height / 3) * 2);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        webView.addJavascriptInterface(activity, "android");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        String oldUserAgent = webView.getSettings().getUserAgentString();
        // Any "V" is stripped from the version before one is prefixed, so version names "V3.1" and
        // "3.1" both end the agent with "ichat;ichat=V3.1".
        String newUserAgent = oldUserAgent + "ichat;ichat=V" + AppUtils.getVersionName().replace("V", "");
        webView.getSettings().setUserAgentString(newUserAgent);
        // Mixed-content mode exists only from API 21, hence the version check; compatibility mode
        // lets a secure page load some insecure content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl(url);

        // This client replaces the one above, so it also has to show the buttons once loading completes
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                PrivacyAgreementPopup.this.pageTitle = title;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAgreementHost(url)) {
                    return false;
                }
                try {
                    PrivacyAgreementPopup.this.activity.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no application can open this link
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Keeps the layout's header text when no title has arrived.
                if (!StringUtils2.isEmpty(pageTitle)) {
                    titleView.setText(pageTitle);
                }
            }
        });

        agreeView.setOnClickListener(this);
        backView.setOnClickListener(this);
        setContentView(rootView);
    }

    private boolean isAgreementHost(String target) {
        if (target == null || url == null) {
            return false;
        }
        String baseHost = Uri.parse(url).getHost();
        String targetHost = Uri.parse(target).getHost();
        if (baseHost == null || targetHost == null) {
            return baseHost == null && targetHost == null;
        }
        return baseHost.equalsIgnoreCase(targetHost);
    }

    /**
     * Changes the alpha of the whole activity window; exactly 1 clears the dim flag and any other
     * value adds it, and the attributes are written back so the change applies.
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Calling this again re-reads the URL and re-inflates the views; a null provider only clears
     * the field and leaves any existing views as they are.
     */
    public void setUrlProvider(UrlProvider urlProvider) {
        this.urlProvider = urlProvider;
        if (this.urlProvider != null) {
            this.url = urlProvider.getUrl();
            initViews(activity);
            setupPopup();
        }
    }

    /**
     * Sizes the popup to four fifths of the screen width and two thirds of its height, rounding
     * down at each division: a 1080x1920 screen gives 864x1280. Outside touches do not dismiss it,
     * so only the touch rule below or code calling dismiss closes it.
     */
    public final void setupPopup() {
        setHeight((getScreenSize(activity).get(1) / 3) * 2);
        setWidth((getScreenSize(activity).get(0) / 5) * 4);
        setFocusable(true);
        setOutsideTouchable(false);
        rootView.setOnTouchListener(new View.OnTouchListener() {

            // Dismiss when a touch is released above the share area
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = getRootView(PrivacyAgreementPopup.this).findViewById(R.id.ll_share).getTop();
                float y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch on the root view is consumed, whether or not it dismisses.
                return true;
            }
        });
        setAnimationStyle(R.style.take_photo_anim);
        // Colour 0 is fully transparent, so only the inflated layout's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(this);
    }


    /**
     * Makes the agree text clickable and restyles it; requires initViews to have run, since
     * agreeView is null before that.
     */
    public void enableAgree(String message) {
        agreeView.setText(message);
        agreeView.setClickable(true);
        agreeView.setBackgroundResource(R.drawable.privacy_agreement_bg_right_bottom);
        agreeView.setTextColor(activity.getResources().getColor(R.color.white));
        agreeView.setTextSize(20.0f);
    }

    /**
     * The click listener stays attached, but a non-clickable view gets no clicks, so onAgree is
     * not reported until enableAgree runs.
     */
    public void disableAgree(String message) {
        agreeView.setText(message);
        agreeView.setClickable(false);
        agreeView.setBackgroundResource(R.drawable.privacy30_agreement_bg_left_right);
        agreeView.setTextColor(activity.getResources().getColor(R.color.white));
        agreeView.setTextSize(20.0f);
    }

    /**
     * Only forwards the tap; the popup stays open unless the listener dismisses it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_agree) {
            if (agreementListener != null) {
                agreementListener.onAgree();
            }
        } else if (id == R.id.tv_back) {
            if (agreementListener != null) {
                agreementListener.onBack();
            }
        }
    }

    @Override
    public void onDismiss() {
        // Removes the dimming that showAtLocation applied.
        PrivacyAgreementPopup.this.setWindowAlpha(1f);
    }

    public void setOnAgreementListener(AgreementListener listener) {
        this.agreementListener = listener;
    }

    /**
     * Static accessors expose popup fields to code outside the instance; setPageTitle returns the
     * value it stored.
     */
    public static LinearLayout getButtonLayout(PrivacyAgreementPopup popup) {
        return popup.buttonLayout;
    }

    public static TextView getTitleView(PrivacyAgreementPopup popup) {
        return popup.titleView;
    }

    public static String getPageTitle(PrivacyAgreementPopup popup) {
        return popup.pageTitle;
    }

    public static View getRootView(PrivacyAgreementPopup popup) {
        return popup.rootView;
    }

    public static String setPageTitle(PrivacyAgreementPopup popup, String pageTitle) {
        popup.pageTitle = pageTitle;
        return popup.pageTitle;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims the activity before showing, and onDismiss undoes it; other show methods are not
        // overridden here and do not dim.
        PrivacyAgreementPopup.this.setWindowAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Returns the default display's size in pixels as a two-element list, width at index 0 and
     * height at index 1.
     */
    public static List<Integer> getScreenSize(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        int with = 0;
        int height = 0;
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        with = dm.widthPixels;
        height = dm.heightPixels;
        List<Integer> size = new ArrayList<>();
        size.add(with);
        size.add(height);
        return size;
    }

    /**
     * Asked once for the page URL each time a non-null provider is set.
     */
    public interface UrlProvider {
        String getUrl();
    }

    /**
     * Receives taps on the agree and back buttons.
     */
    public interface AgreementListener {
        void onAgree();

        void onBack();
    }

}
