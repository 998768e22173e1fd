// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, not served by any registry):
// a fade-based animator (the library's own vertical slide resources are not available).
package me.yokeyword.fragmentation.anim;

public class DefaultVerticalAnimator extends FragmentAnimator {
    public DefaultVerticalAnimator() {
        super(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
