/*
 * Wraps a single item view, which callers read through the public field or getView.
 */
package app.chat.image;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

public class ItemHolder {

    public View view;

    public ItemHolder(Context context, View view){
        new SparseArray<View>();
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
