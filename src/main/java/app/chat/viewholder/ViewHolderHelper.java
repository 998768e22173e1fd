/*
 * Caches child-view lookups on a row view. findView stores an id-to-view SparseArray in the row's
 * tag, and setImage and setText go through it. Both return the helper so calls can be chained, and
 * one shared instance serves every caller.
 */
package app.chat.viewholder;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderHelper {

    public static ViewHolderHelper getInstance() {
        return ViewHolderHelper.SingletonHolder.getInstance();
    }

    public static class SingletonHolder {
        public static final ViewHolderHelper instance = new ViewHolderHelper();

        public static ViewHolderHelper getInstance() {
            return instance;
        }
    }

    /**
     * The row's tag must be empty or already hold this cache, since it is cast to SparseArray. A
     * null lookup is stored as null, so an id the row lacks is searched again on each call.
     */
    public <T extends View> T findView(View view, int viewId) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View cachedView = viewHolder.get(viewId);
        if (cachedView == null) {
            cachedView = view.findViewById(viewId);
            viewHolder.put(viewId, cachedView);
        }
        return (T) cachedView;
    }

    public ViewHolderHelper setImage(View view, int viewId, Drawable drawable) {
        ImageView imageView = this.findView(view, viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public ViewHolderHelper setText(View view, int viewId, String value) {
        TextView textView = this.findView(view, viewId);
        textView.setText(value);
        return this;
    }
}
