package com.zentaria.dallas_core.ui.view.whellview;

import app.ui.wheel.listener.WheelScrollListener;

/**
 * Scroll start / finish of a WheelView (the dallas_core name of app.ui.wheel.listener.WheelScrollListener).
 */
public interface OnWheelScrollListener extends WheelScrollListener {
}
