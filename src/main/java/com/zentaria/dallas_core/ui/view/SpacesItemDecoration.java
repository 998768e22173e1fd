package com.zentaria.dallas_core.ui.view;

import app.chat.image.SpacingDecoration;

/**
 * Space of the given pixels above every row but the first (the dallas_core name of
 * app.chat.image.SpacingDecoration).
 */
public class SpacesItemDecoration extends SpacingDecoration {
    public SpacesItemDecoration(int space) {
        super(space);
    }
}
