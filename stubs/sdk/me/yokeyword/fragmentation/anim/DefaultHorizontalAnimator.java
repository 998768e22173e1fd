// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, not served by any registry):
// the default animator. The library's own slide resources are not available, so the platform's
// slide/fade animations are used.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(android.R.anim.slide_in_left, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
