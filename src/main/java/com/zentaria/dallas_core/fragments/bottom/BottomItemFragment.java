package com.zentaria.dallas_core.fragments.bottom;

import com.zentaria.dallas_core.fragments.DallasFragment;

/**
 * A page of a bottom/top tab host (BaseBottomFragment, BaseTopFragment); getParentFragments() is
 * that host, whose stack the page opens screens on.
 */
public abstract class BottomItemFragment extends DallasFragment {
}
