package app.ui;

import app.config.WebFragment;

/**
 * The in-app web page screen (the app.ui name of app.config.WebFragment; args "itemInfo" MenuBean,
 * or "WEB_URL"/"TITLE").
 */
public class WebViewFragment extends WebFragment {
}
