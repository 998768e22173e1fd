package app.config;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaria.dallas_core.bean.MenuBean;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.web.ExtendedWebView;
import com.zentaria.dallas_mo.bean.GridViewItemInfo;

/**
 * An in-app web page (also named FrgWebView and ChatWebView). Arguments: "WEB_URL" (the page) or
 * "itemInfo" (a MenuBean whose webUrl, plus a GridViewItemInfo's param, is the page), "TITLE", "HOME" (a home tab:
 * title "Home") and "NEED_BACK" ("false": no back button). Back goes back in the page history
 * first, then closes the screen.
 */
public class WebFragment extends DallasFragment {

    public ExtendedWebView webView;
    public TextView titleView;
    public TextView backButton;

    @Override
    public Object setLayout() {
        final LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        final LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new TextView(getContext());
        backButton.setText("<");
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        backButton.setPadding(barHeight / 3, 0, barHeight / 3, 0);
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        bar.addView(backButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, barHeight));
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        webView = new ExtendedWebView(getContext());
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final String title = args.getString("TITLE");
        titleView.setText(TextUtils.isEmpty(title) ? "WebView" : title);
        if (args.getBoolean("HOME", false)) {
            titleView.setText("Home");
        }
        if ("false".equals(args.getString("NEED_BACK")) || !NEED_BACK) {
            backButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(v -> {
            if (!onBackPressedSupport()) {
                pop();
            }
        });
        webView.setChatWebView(this);
        String url = args.getString("WEB_URL");
        final Object itemInfo = args.getSerializable("itemInfo");
        if (TextUtils.isEmpty(url) && itemInfo instanceof MenuBean) {
            url = ((MenuBean) itemInfo).getWebUrl();
            if (itemInfo instanceof GridViewItemInfo && !TextUtils.isEmpty(((GridViewItemInfo) itemInfo).getParam())) {
                url += ((GridViewItemInfo) itemInfo).getParam();
            }
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadFreshUrl(url);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Files picked for the page's file inputs come back here with request code 4 (FileChooser
     * starts them from this fragment); other results go the usual way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4 && webView != null && webView.chromeClient != null) {
            webView.handleActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }
}
