package app.config;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zentaria.dallas_core.activites.ProxyActivity;
import com.zentaria.dallas_core.fragments.PermissionCheckFragment;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * The base of every screen (com.zentaria.dallas_core.fragments.DallasFragment is the same class
 * under its other name). A screen gives its layout (setLayout, or getLayoutId: a layout id or a
 * View) and binds it in onBindView (or onViewCreated(Bundle, View)); it opens screens with start,
 * startWithPop, closes itself with pop, and slides in horizontally.
 */
public abstract class HorizontalAnimFragment extends PermissionCheckFragment {

    /** false when the screen is a root page (a tab), which then shows no back button. */
    public boolean NEED_BACK = true;

    private View mRootView = null;

    /** The layout: an Integer layout id or a View. Defaults to getLayoutId(). */
    public Object setLayout() {
        return getLayoutId();
    }

    public Object getLayoutId() {
        throw new IllegalStateException(getClass().getName() + " gives no layout (setLayout/getLayoutId)");
    }

    /** Binds the inflated layout. Defaults to onViewCreated(Bundle, View). */
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        onViewCreated(savedInstanceState, rootView);
    }

    public void onViewCreated(@Nullable Bundle savedInstanceState, View rootView) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Object layout = setLayout();
        final View rootView;
        if (layout instanceof Integer) {
            rootView = inflater.inflate((Integer) layout, container, false);
        } else if (layout instanceof View) {
            rootView = (View) layout;
        } else {
            throw new ClassCastException("type of setLayout() must be int or View!");
        }
        mRootView = rootView;
        onBindView(savedInstanceState, rootView);
        return rootView;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int viewId) {
        if (mRootView != null) {
            return (T) mRootView.findViewById(viewId);
        }
        throw new NullPointerException("rootView is null");
    }

    public <T extends View> T findView(int viewId) {
        return $(viewId);
    }

    public <T extends View> T findViewById(int viewId) {
        return $(viewId);
    }

    /** The enclosing fragment (e.g. the bottom-tab host whose stack a tab page pushes onto), or null. */
    @SuppressWarnings("unchecked")
    public <T extends HorizontalAnimFragment> T getParentFragments() {
        final Fragment parent = getParentFragment();
        return parent instanceof HorizontalAnimFragment ? (T) parent : null;
    }

    public <T extends HorizontalAnimFragment> T getParentDelegate() {
        return getParentFragments();
    }

    public ProxyActivity getProxyActivity() {
        return (ProxyActivity) _mActivity;
    }

    /** Lays the page under a transparent status bar with dark icons. */
    public void hideStatusBarToLight() {
        final Window window = _mActivity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Undoes hideStatusBarToLight. */
    public void showStatusBar() {
        _mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
