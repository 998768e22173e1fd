package com.zentaria.dallas_core.activites.imgcrop.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * The colour picker of the image editor: a RadioGroup whose radio buttons carry their colour as
 * button tint (android:buttonTint); the checked one is the current colour.
 */
public class IMGColorGroup extends RadioGroup {

    public IMGColorGroup(Context context) {
        super(context);
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static int colorOf(View child) {
        if (child instanceof RadioButton) {
            ColorStateList tint = ((RadioButton) child).getButtonTintList();
            if (tint != null) {
                return tint.getDefaultColor();
            }
        }
        Object tag = child.getTag();
        if (tag instanceof String) {
            try {
                return android.graphics.Color.parseColor((String) tag);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return android.graphics.Color.WHITE;
    }

    /** Colour of the checked button (white when none). */
    public int getCheckColor() {
        View checked = findViewById(getCheckedRadioButtonId());
        return checked == null ? android.graphics.Color.WHITE : colorOf(checked);
    }

    /** Checks the button of that colour, if there is one. */
    public void setCheckColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton && colorOf(child) == color) {
                check(child.getId());
                return;
            }
        }
    }
}
