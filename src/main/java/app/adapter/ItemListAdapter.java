package app.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * <pre>
 *     desc  : 列表Adapter
 * </pre>
 */
public abstract class ItemListAdapter<T>
        extends BaseQuickAdapter<T, BaseViewHolder> {
    /**
     * @param layoutResId The layout resource id of each item.
     * @param data        The item data.
     */
    public ItemListAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * 创建ViewHolder
     *
     * @param baseView 布局
     */
    @Override
    public BaseViewHolder createBaseViewHolder(View baseView) {
        // Every holder this adapter creates is an ItemViewHolder, so subclasses always receive
        // that type.
        return new ItemViewHolder(baseView);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter instance.
     */
    public class ItemViewHolder extends BaseViewHolder {

        public ItemViewHolder(View baseView) {
            super(baseView);

        }
    }
}
