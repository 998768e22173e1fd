package app.imgedit.core;

import android.text.TextUtils;

/**
 * A text added to the edited image, with its colour.
 */
public class TextItem {
    private final String text;
    private final int color;

    public TextItem(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(text);
    }
}
