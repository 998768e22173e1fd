package com.zentaria.dallas_core.fragments;

import app.config.HorizontalAnimFragment;

/**
 * The screen base under the name the dallas modules import; everything is in HorizontalAnimFragment.
 */
public abstract class DallasFragment extends HorizontalAnimFragment {
}
