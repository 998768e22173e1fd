// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, not served by any registry):
// the fragment transactions behind start/pop/load/show-hide, done with androidx FragmentManager.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

final class TransactionDelegate {
    static final String ARG_CONTAINER = "fragmentation_arg_container";

    private TransactionDelegate() {
    }

    static String tagOf(Object fragment) {
        return fragment.getClass().getName();
    }

    static Fragment asFragment(ISupportFragment fragment) {
        return (Fragment) fragment;
    }

    /** Remembers the container a fragment lives in, so it can start the next one there. */
    static void bindContainer(Fragment fragment, int containerId) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            if (!fragment.isStateSaved()) {
                fragment.setArguments(args);
            }
        }
        args.putInt(ARG_CONTAINER, containerId);
    }

    static int containerOf(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args != null && args.containsKey(ARG_CONTAINER)) {
            return args.getInt(ARG_CONTAINER);
        }
        return fragment.getId();
    }

    private static void commit(FragmentManager fm, FragmentTransaction ft) {
        if (fm.isStateSaved()) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    private static void animate(FragmentTransaction ft, FragmentAnimator animator) {
        if (animator != null) {
            ft.setCustomAnimations(animator.getEnter(), animator.getExit(),
                    animator.getPopEnter(), animator.getPopExit());
        }
    }

    /** The last added, shown fragment of a container (or of the whole manager when containerId is 0). */
    static Fragment topFragment(FragmentManager fm, int containerId) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded() && (containerId == 0 || f.getId() == containerId)) {
                return f;
            }
        }
        return null;
    }

    static void loadRootFragment(FragmentManager fm, int containerId, ISupportFragment to,
                                 boolean addToBackStack) {
        Fragment toFragment = asFragment(to);
        bindContainer(toFragment, containerId);
        String tag = tagOf(to);
        FragmentTransaction ft = fm.beginTransaction().add(containerId, toFragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        commit(fm, ft);
    }

    static void loadMultipleRootFragment(FragmentManager fm, int containerId, int showPosition,
                                         ISupportFragment... tos) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tos.length; i++) {
            Fragment toFragment = asFragment(tos[i]);
            bindContainer(toFragment, containerId);
            ft.add(containerId, toFragment, tagOf(toFragment) + "#" + i);
            if (i != showPosition) {
                ft.hide(toFragment);
            }
        }
        commit(fm, ft);
    }

    static void showHideFragment(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        if (show == hide) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction().show(asFragment(show));
        if (hide != null) {
            ft.hide(asFragment(hide));
        } else {
            for (Fragment f : fm.getFragments()) {
                if (f != null && f != show && f.getId() == asFragment(show).getId()) {
                    ft.hide(f);
                }
            }
        }
        commit(fm, ft);
    }

    /** Adds `to` over `from` in from's container and puts the step on the back stack. */
    static void start(FragmentManager fm, Fragment from, ISupportFragment to, boolean hideFrom,
                      FragmentAnimator animator) {
        int containerId = from != null ? containerOf(from) : 0;
        Fragment toFragment = asFragment(to);
        bindContainer(toFragment, containerId);
        String tag = tagOf(to);
        FragmentTransaction ft = fm.beginTransaction();
        animate(ft, animator);
        ft.add(containerId, toFragment, tag);
        if (from != null && hideFrom) {
            // the screen hidden is the one on top when the step runs: a pop() asked for before takes `from` away first
            ft.hide(POPPING.containsKey(from) ? below(fm, from, containerId) : from);
        }
        ft.addToBackStack(tag);
        commit(fm, ft);
    }

    /** The fragments a pop() has been asked to take away (the pop runs with the next transactions). */
    private static final java.util.Map<Fragment, Boolean> POPPING = new java.util.WeakHashMap<>();

    /** The last added fragment of the container other than `from` and those being popped. */
    private static Fragment below(FragmentManager fm, Fragment from, int containerId) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f != from && f.isAdded() && f.getId() == containerId && !POPPING.containsKey(f)) {
                return f;
            }
        }
        return from;
    }

    /**
     * SINGLETOP: the top fragment of the container is of to's class; SINGLETASK: a fragment of to's
     * class is on the stack. That fragment is brought to the top (the steps above it popped) and
     * gets to's arguments through onNewBundle. Returns false when there is none (start normally).
     */
    static boolean startByLaunchMode(FragmentManager fm, Fragment from, ISupportFragment to, int launchMode) {
        if (launchMode == ISupportFragment.STANDARD || from == null) {
            return false;
        }
        final int containerId = containerOf(from);
        final Fragment top = topFragment(fm, containerId);
        Fragment existing = null;
        if (top != null && top.getClass() == to.getClass()) {
            existing = top;
        } else if (launchMode == ISupportFragment.SINGLETASK) {
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0 && existing == null; i--) {
                if (tagOf(to).equals(fm.getBackStackEntryAt(i).getName())) {
                    existing = fm.findFragmentByTag(tagOf(to));
                }
            }
            if (existing == null) {
                return false;
            }
            fm.popBackStackImmediate(tagOf(to), 0);
        }
        if (!(existing instanceof ISupportFragment)) {
            return false;
        }
        ((ISupportFragment) existing).onNewBundle(asFragment(to).getArguments());
        return true;
    }

    /** Removes `from` (popping its back stack step when it is the top one) and starts `to` in its place. */
    static void startWithPop(FragmentManager fm, Fragment from, ISupportFragment to,
                             FragmentAnimator animator) {
        int containerId = containerOf(from);
        int count = fm.getBackStackEntryCount();
        Fragment toFragment = asFragment(to);
        if (count > 0 && tagOf(from).equals(fm.getBackStackEntryAt(count - 1).getName())
                && topFragment(fm, containerId) == from) {
            fm.popBackStackImmediate();
            Fragment below = topFragment(fm, containerId);
            bindContainer(toFragment, containerId);
            String tag = tagOf(to);
            FragmentTransaction ft = fm.beginTransaction();
            animate(ft, animator);
            ft.add(containerId, toFragment, tag);
            if (below != null) {
                ft.hide(below);
            }
            ft.addToBackStack(tag);
            commit(fm, ft);
        } else {
            bindContainer(toFragment, containerId);
            FragmentTransaction ft = fm.beginTransaction();
            animate(ft, animator);
            ft.remove(from).add(containerId, toFragment, tagOf(to));
            commit(fm, ft);
        }
    }

    static void pop(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
            POPPING.put(fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName()), Boolean.TRUE);
            fm.popBackStack();
        }
    }

    /** The deepest shown, resumed ISupportFragment under fm (the one the user sees). */
    static ISupportFragment activeFragment(ISupportFragment parent, FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isResumed() && !f.isHidden()) {
                return activeFragment((ISupportFragment) f, f.getChildFragmentManager());
            }
        }
        return parent;
    }

    /**
     * Offers the back press to the active fragment and then to its parents; a parent whose child
     * stack has steps pops one of them.
     */
    static boolean dispatchBackPressed(ISupportFragment active) {
        if (active == null) {
            return false;
        }
        if (active.onBackPressedSupport()) {
            return true;
        }
        Fragment fragment = asFragment(active);
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            FragmentManager fm = fragment.getParentFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                return true;
            }
            if (parent instanceof ISupportFragment) {
                return dispatchBackPressed((ISupportFragment) parent);
            }
        }
        return false;
    }
}
