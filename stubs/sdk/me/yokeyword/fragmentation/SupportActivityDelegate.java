// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, not served by any registry):
// what an ISupportActivity does: load the root fragment, route back presses through the visible
// fragments, and keep the default fragment animator.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {
    private final ISupportActivity mSupport;
    private final FragmentActivity mActivity;
    private FragmentAnimator mFragmentAnimator;

    public SupportActivityDelegate(ISupportActivity support) {
        if (!(support instanceof FragmentActivity)) {
            throw new RuntimeException("Must extends FragmentActivity/AppCompatActivity");
        }
        this.mSupport = support;
        this.mActivity = (FragmentActivity) support;
    }

    public void onCreate(Bundle savedInstanceState) {
        mFragmentAnimator = mSupport.onCreateFragmentAnimator();
    }

    private FragmentManager getSupportFragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    public FragmentAnimator getFragmentAnimator() {
        return mFragmentAnimator == null ? null : mFragmentAnimator.copy();
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    /** Puts the first fragment into the activity's container (first step of the back stack). */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        TransactionDelegate.loadRootFragment(getSupportFragmentManager(), containerId, toFragment, true);
    }

    public void pop() {
        TransactionDelegate.pop(getSupportFragmentManager());
    }

    /** Back press: the visible fragments first (innermost first), then the activity's onBackPressedSupport. */
    public void onBackPressed() {
        ISupportFragment active = TransactionDelegate.activeFragment(null, getSupportFragmentManager());
        if (TransactionDelegate.dispatchBackPressed(active)) {
            return;
        }
        mSupport.onBackPressedSupport();
    }

    /** Pops the activity's stack while more than the root is on it, else closes the activity. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(mActivity);
        }
    }
}
