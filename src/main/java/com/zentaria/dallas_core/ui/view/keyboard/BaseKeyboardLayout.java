package com.zentaria.dallas_core.ui.view.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat input bar that switches between the soft keyboard and its own panels (emotions, more
 * functions...). Panels are registered and bound to toggle buttons with an id; a click on a bound
 * button shows its panel (in the content container, at the soft keyboard's height) and reports
 * onCheckedChange(button, id); a click on another view this layout listens to reports id 0.
 */
public abstract class BaseKeyboardLayout extends LinearLayout implements View.OnClickListener {

    public boolean moreFunShowing = false;
    protected View rootView;
    private final List<View> panels = new ArrayList<>();
    private final Map<View, Integer> buttonIds = new HashMap<>();
    private final Map<View, View> buttonPanels = new HashMap<>();
    private int softKeyboardHeight;
    private boolean softKeyboardShowing;

    public BaseKeyboardLayout(Context context) {
        this(context, null);
    }

    public BaseKeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseKeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        softKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, getResources().getDisplayMetrics());
        initView(context);
    }

    /** Inflates the layout and finds the views. */
    public abstract void initView(Context context);

    /** The view whose touch brings up the soft keyboard (null: the input box). */
    public abstract View getEvokeKeyBoardView();

    public abstract EditText getInputEditText();

    /** The container the panels are shown in. */
    public abstract View getKeyboradContentContainer();

    /** Attaches the keyboard to the screen's root view. */
    public void init(Context context, View rootView) {
        initKeyboard(context, rootView);
    }

    public void initKeyboard(Context context, View rootView) {
        this.rootView = rootView != null ? rootView : getRootView();
        if (getKeyboradContentContainer() != null) {
            getKeyboradContentContainer().setVisibility(GONE);
        }
        final View root = this.rootView;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                int covered = screenHeight - visible.bottom;
                softKeyboardShowing = covered > screenHeight / 5;
                if (softKeyboardShowing) {
                    softKeyboardHeight = covered;
                }
            }
        });
        View evoke = getEvokeKeyBoardView() != null ? getEvokeKeyBoardView() : getInputEditText();
        if (evoke != null) {
            evoke.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSoftKeyboard();
                }
            });
        }
    }

    /** Adds a panel that is shown by its bound toggle button. */
    public void registerPanel(View panel) {
        if (!panels.contains(panel)) {
            panels.add(panel);
        }
        panel.setVisibility(GONE);
    }

    public void bindToggleButton(View button, int buttonId, View panel) {
        buttonIds.put(button, buttonId);
        buttonPanels.put(button, panel);
    }

    @Override
    public void onClick(View v) {
        Integer id = buttonIds.get(v);
        onCheckedChange(v, id == null ? 0 : id);
    }

    /**
     * A toggle button changed: a checked button shows its panel instead of the soft keyboard, an
     * unchecked one hides it.
     */
    public void onCheckedChange(View view, int buttonId) {
        View panel = buttonPanels.get(view);
        if (panel == null) {
            return;
        }
        boolean checked = !(view instanceof CheckBox) || ((CheckBox) view).isChecked();
        View container = getKeyboradContentContainer();
        if (checked) {
            hideSoftInput();
            for (View p : panels) {
                p.setVisibility(p == panel ? VISIBLE : GONE);
            }
            panel.setVisibility(VISIBLE);
            if (container != null) {
                container.setVisibility(VISIBLE);
            }
        } else {
            panel.setVisibility(GONE);
            if (container != null && panel != container) {
                container.setVisibility(GONE);
            }
        }
    }

    public int getSoftKeyboardHeight() {
        return softKeyboardHeight;
    }

    /** True while the soft keyboard or one of the panels is shown. */
    public boolean isKeyboardShowing() {
        View container = getKeyboradContentContainer();
        return softKeyboardShowing || (container != null && container.getVisibility() == VISIBLE);
    }

    public void showSoftKeyboard() {
        View container = getKeyboradContentContainer();
        if (container != null) {
            container.setVisibility(GONE);
        }
        EditText input = getInputEditText();
        if (input == null) {
            return;
        }
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        softKeyboardShowing = false;
    }

    /** Hides the soft keyboard and every panel. */
    public void hideKeyboard() {
        hideSoftInput();
        for (View p : panels) {
            p.setVisibility(GONE);
        }
        View container = getKeyboradContentContainer();
        if (container != null) {
            container.setVisibility(GONE);
        }
        moreFunShowing = false;
    }
}
