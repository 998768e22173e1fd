package com.zentaria.dallas_core.fragments;

import app.config.WebFragment;

/**
 * The dallas_core name of the in-app web page (opened by class name from the Me menu); the page
 * is app.config.WebFragment.
 */
public class ChatWebView extends WebFragment {
}
