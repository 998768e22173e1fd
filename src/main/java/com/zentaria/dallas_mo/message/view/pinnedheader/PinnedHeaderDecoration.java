package com.zentaria.dallas_mo.message.view.pinnedheader;

import android.graphics.Rect;

/**
 * A decoration that pins a header over the list: where the pinned header is drawn and which
 * adapter position it shows, for PinnedHeaderRecyclerView's touch handling.
 */
public interface PinnedHeaderDecoration {
    Rect getPinnedRect();

    int getPinnedPosition();

    PinnedHeaderItemDecoration getDecoration();
}
