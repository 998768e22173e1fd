/*
 * Callback to handle an opening or closing HTML tag, writing into output.
 */
package app.ui.dialog;

import android.text.Editable;

import org.xml.sax.Attributes;

public interface TagHandlerCallback {
    boolean handleTag(boolean opening, String tag, Editable output, Attributes att);
}
