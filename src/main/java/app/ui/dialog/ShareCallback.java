/*
 * Callback given a view, a path and a name; returns a boolean.
 */
package app.ui.dialog;

import android.view.View;

public interface ShareCallback {

  boolean handle(View view, String path, String name);
}
