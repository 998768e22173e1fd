package com.zentaria.dallas_core.util.dialog;

import app.ui.dialog.PhotoPreviewFragment;

/**
 * Pager over the pictures of a chat (arguments "Photos", "Position"); see {@link PhotoPreviewFragment}.
 */
public class PhotoListFragment extends PhotoPreviewFragment {
}
