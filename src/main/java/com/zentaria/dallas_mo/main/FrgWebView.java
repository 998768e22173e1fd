package com.zentaria.dallas_mo.main;

import app.config.WebFragment;

/**
 * The legacy (dallas_mo) name of the in-app web page fragment. Callers pass the page in the
 * arguments "WEB_URL" (or "itemInfo", a MenuBean whose webUrl is the page), with "TITLE", "HOME"
 * and "NEED_BACK"; the page itself is app.config.WebFragment.
 */
public class FrgWebView extends WebFragment {
}
