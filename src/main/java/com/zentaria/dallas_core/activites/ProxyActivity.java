package com.zentaria.dallas_core.activites;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zentaria.dallas_core.R;

import app.config.HorizontalAnimFragment;
import app.core.StatusHolder;

import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.SupportActivityDelegate;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Single-activity host for Fragmentation screens. It builds a FrameLayout container and, on a
 * fresh start only, loads the subclass's first fragment as the root. ISupportActivity calls and
 * back presses are forwarded to one SupportActivityDelegate. Each onResume reads the shared
 * StatusHolder status and can restart the app at the launcher. getResources resets the
 * configuration to defaults on every call.
 */
public abstract class ProxyActivity extends PermissionCheckActivity implements ISupportActivity {

    public abstract HorizontalAnimFragment createFirstFragment();

    /**
     * Created with this activity at construction. Every ISupportActivity method here returns or
     * forwards to it.
     */
    public final SupportActivityDelegate fragmentDelegate = new SupportActivityDelegate(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is set up before initContainer so it is ready when the root fragment is
        // loaded.
        fragmentDelegate.onCreate(savedInstanceState);
        initContainer(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        System.runFinalization();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLoginState();
    }

    // A status of -1 sends the user back to the launcher
    public final void checkLoginState() {
        if (StatusHolder.getInstance().getStatus() == -1) {
            launchLauncherActivity();
        }
    }

    public final void initContainer(Bundle savedInstanceState) {
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.delegate_container);
        setContentView(container);

        // After recreation the fragment manager restores fragments itself, so loading the root
        // again would duplicate it.
        if (savedInstanceState == null) {
            fragmentDelegate.loadRootFragment(R.id.delegate_container, createFirstFragment());
        }

    }

    public void launchLauncherActivity() {
        try {
            // The target is resolved by name at runtime. If it is absent, the exception is only
            // printed and the status stays -1, so the check fires again on the next resume.
            Intent i = new Intent(this, Class.forName("com.zentaria.ichat.LauncherActivity"));
            // NEW_TASK with CLEAR_TASK discards the task's current activities before the launcher
            // starts.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The status is set to 1 before starting, so the next onResume does not relaunch
            // again.
            StatusHolder.getInstance().setStatus(1);
            startActivity(i);
            onBackPressed();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return fragmentDelegate.onCreateFragmentAnimator();
    }

    @Override
    public FragmentAnimator getFragmentAnimator() {
        return fragmentDelegate.getFragmentAnimator();
    }

    /**
     * Back presses go to the delegate instead of the Activity default, letting fragments handle
     * them first. launchLauncherActivity also goes through this path.
     */
    @Override
    public void onBackPressed() {
        fragmentDelegate.onBackPressed();
    }

    @Override
    public void onBackPressedSupport() {
        fragmentDelegate.onBackPressedSupport();
    }

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        return fragmentDelegate;
    }

    /**
     * Each call overwrites the resource configuration with Configuration defaults, for example
     * fontScale 1.0 regardless of the system setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }
}
