// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, not served by any registry):
// extra kinds of start from a fragment (here: start without hiding the current fragment).
package me.yokeyword.fragmentation;

public class ExtraTransaction {
    private final SupportFragmentDelegate mDelegate;

    ExtraTransaction(SupportFragmentDelegate delegate) {
        this.mDelegate = delegate;
    }

    /** Opens toFragment over the current one, leaving the current one shown underneath. */
    public void startDontHideSelf(ISupportFragment toFragment) {
        mDelegate.startDontHideSelf(toFragment);
    }
}
