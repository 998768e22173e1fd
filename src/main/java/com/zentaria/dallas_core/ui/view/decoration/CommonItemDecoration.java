package com.zentaria.dallas_core.ui.view.decoration;

import app.ui.recycler.decor.DividerDecoration;

/**
 * The plain one-line divider under each row of a list (the dallas_core name of
 * app.ui.recycler.decor.DividerDecoration).
 */
public class CommonItemDecoration extends DividerDecoration {
}
