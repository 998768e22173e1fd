// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, not served by any registry):
// what a SupportFragment does: start/pop screens in its container, load child roots, show/hide
// tabs, tell the fragment when it becomes visible, and hand fragment results back.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {
    private final ISupportFragment mSupportF;
    private final Fragment mFragment;
    private FragmentActivity _mActivity;
    private FragmentAnimator mFragmentAnimator;

    private boolean mSupportVisible;
    private boolean mLazyInitDone;
    private Bundle mSavedInstanceState;

    // Set on the started fragment by startForResult
    private int mRequestCode;
    private ISupportFragment mResultTarget;
    private int mResultCode = ISupportFragment.RESULT_CANCELED;
    private Bundle mResultData;

    public SupportFragmentDelegate(ISupportFragment support) {
        if (!(support instanceof Fragment)) {
            throw new RuntimeException("Must extends Fragment");
        }
        this.mSupportF = support;
        this.mFragment = (Fragment) support;
    }

    public void onAttach(Activity activity) {
        if (activity instanceof FragmentActivity) {
            _mActivity = (FragmentActivity) activity;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
    }

    public void onResume() {
        if (!mFragment.isHidden() && isParentVisible()) {
            dispatchSupportVisible(true);
        }
    }

    public void onPause() {
        if (mSupportVisible) {
            dispatchSupportVisible(false);
        }
    }

    public void onHiddenChanged(boolean hidden) {
        if (mFragment.isResumed()) {
            dispatchSupportVisible(!hidden && isParentVisible());
        }
    }

    public void onDestroyView() {
        mSupportVisible = false;
    }

    public void onDestroy() {
        // A fragment started for a result hands it back when it goes away
        if (mResultTarget != null) {
            ISupportFragment target = mResultTarget;
            mResultTarget = null;
            if (((Fragment) target).isAdded()) {
                target.onFragmentResult(mRequestCode, mResultCode, mResultData);
            }
        }
    }

    private boolean isParentVisible() {
        Fragment parent = mFragment.getParentFragment();
        if (parent == null) {
            return true;
        }
        if (parent instanceof ISupportFragment) {
            return ((ISupportFragment) parent).isSupportVisible();
        }
        return parent.isVisible();
    }

    private void dispatchSupportVisible(boolean visible) {
        if (mSupportVisible == visible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                mSupportF.onLazyInitView(mSavedInstanceState);
            }
            mSupportF.onSupportVisible();
        } else {
            mSupportF.onSupportInvisible();
        }
        if (mFragment.isAdded()) {
            for (Fragment child : mFragment.getChildFragmentManager().getFragments()) {
                if (child instanceof ISupportFragment && !child.isHidden() && child.isResumed()) {
                    ((ISupportFragment) child).getSupportDelegate().dispatchSupportVisible(visible);
                }
            }
        }
    }

    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public boolean onBackPressedSupport() {
        return false;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        if (_mActivity instanceof ISupportActivity) {
            return ((ISupportActivity) _mActivity).getFragmentAnimator();
        }
        return null;
    }

    public FragmentAnimator getFragmentAnimator() {
        if (mFragmentAnimator == null) {
            mFragmentAnimator = mSupportF.onCreateFragmentAnimator();
        }
        return mFragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        this.mFragmentAnimator = fragmentAnimator;
    }

    private FragmentAnimator animatorFor(ISupportFragment to) {
        FragmentAnimator animator = to.getSupportDelegate().mFragmentAnimator;
        return animator != null ? animator : getFragmentAnimator();
    }

    private FragmentManager hostManager() {
        return mFragment.getParentFragmentManager();
    }

    /** Loads the first fragment into a container of this fragment's view (child stack). */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        TransactionDelegate.loadRootFragment(mFragment.getChildFragmentManager(), containerId, toFragment, false);
    }

    /** Loads tab pages into a container of this fragment's view; only showPosition is shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        TransactionDelegate.loadMultipleRootFragment(mFragment.getChildFragmentManager(), containerId,
                showPosition, toFragments);
    }

    /** Shows one child page and hides the other (tab switch, no back stack). */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        TransactionDelegate.showHideFragment(mFragment.getChildFragmentManager(), showFragment, hideFragment);
    }

    public void showHideFragment(ISupportFragment showFragment) {
        showHideFragment(showFragment, null);
    }

    /** Opens toFragment over this one, in the same container. */
    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    /** launchMode: STANDARD, SINGLETOP or SINGLETASK (reuse the fragment of that class, see onNewBundle). */
    public void start(ISupportFragment toFragment, int launchMode) {
        if (!TransactionDelegate.startByLaunchMode(hostManager(), mFragment, toFragment, launchMode)) {
            TransactionDelegate.start(hostManager(), mFragment, toFragment, true, animatorFor(toFragment));
        }
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction(this);
    }

    void startDontHideSelf(ISupportFragment toFragment) {
        TransactionDelegate.start(hostManager(), mFragment, toFragment, false, animatorFor(toFragment));
    }

    /** Opens toFragment; when it goes away its setFragmentResult reaches this onFragmentResult. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        SupportFragmentDelegate to = toFragment.getSupportDelegate();
        // The result target and request code are kept only in fields of the started fragment's
        // delegate, so they are lost if that fragment is recreated from saved state. The library
        // stores this record in the fragment's arguments, which survive recreation.
        to.mResultTarget = mSupportF;
        to.mRequestCode = requestCode;
        start(toFragment);
    }

    /** Closes this fragment and opens toFragment in its place. */
    public void startWithPop(ISupportFragment toFragment) {
        TransactionDelegate.startWithPop(hostManager(), mFragment, toFragment, animatorFor(toFragment));
    }

    /** Closes this screen (pops the top step of this fragment's stack). */
    public void pop() {
        TransactionDelegate.pop(hostManager());
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void onNewBundle(Bundle args) {
    }

    public void hideSoftInput() {
        Activity activity = mFragment.getActivity();
        if (activity == null) {
            return;
        }
        View view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public FragmentActivity getActivity() {
        return _mActivity;
    }
}
