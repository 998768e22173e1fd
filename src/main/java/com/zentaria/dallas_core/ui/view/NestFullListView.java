/*
 * LinearLayout that shows every item of an ItemSource as a child view, so the list is fully
 * expanded instead of scrolling. refreshViews brings the children in line with the adapter's
 * items: it removes surplus trailing rows, reuses and rebinds the existing ItemHolders, inflates
 * new ones, inserts them ahead of the last getFooterCount children, and attaches a click handler
 * for each position. The items list and the non-footer children are kept in the same order by
 * index. setAdapter triggers a refresh, and refreshViews must be called again whenever the data
 * changes.
 */
package com.zentaria.dallas_core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.chat.image.ItemHolder;
import app.chat.image.ItemSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 可嵌套在ScrollView中 完全展开的 ListView
 */
public class NestFullListView extends LinearLayout {

    public LayoutInflater inflater;

    public List<View>footerViews;

    /**
     * The holders, one per shown row at the same index, reused across refreshes so that views are
     * not inflated again.
     */
    public List<ItemHolder>items;

    public OnItemClickListener itemClickListener;

    public ItemSource adapter;

    public NestFullListView(Context context) {
        this(context,null);
    }

    public NestFullListView(Context context, AttributeSet attributeSet) {
        this(context,attributeSet , 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NestFullListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    public final void init(Context context){
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<ItemHolder>();
    }

    public void refreshViews() {
        if (this.adapter != null) {
            if (this.adapter.getItems() == null || this.adapter.getItems().isEmpty()) {
                // Treats the last getFooterCount children as footers and removes every child
                // before them. The holders in items are kept.
                removeViews(0, getChildCount() - getFooterCount());
            } else {
                if (this.adapter.getItems().size() <= (getChildCount() - getFooterCount())) {
                    // For example, with 5 rows, no footers and 3 items, this removes the children
                    // at indexes 3 and 4 and trims items down to 3 holders.
                    if (this.adapter.getItems().size() < getChildCount() - getFooterCount()) {
                        this.removeViews(this.adapter.getItems().size(), getChildCount() - this.adapter.getItems().size() - getFooterCount());
                        while (items.size() > this.adapter.getItems().size()) {
                            items.remove(items.size() - 1);
                        }
                    }
                }
                for (int i = 0; i < this.adapter.getItems().size(); i++) {
                    ItemHolder itemHolder;

                    // An existing holder at this index is reused and only rebound.
                    if (items.size() - 1 >= i) {
                        itemHolder = items.get(i);
                    } else {
                        // The value from getItemCount is passed as the layout resource.
                        // attachToRoot is false so the view can be wrapped in an ItemHolder and
                        // added at a chosen index below.
                        itemHolder = new ItemHolder(getContext(), inflater.inflate(this.adapter.getItemCount(), this, false));
                        items.add(itemHolder);
                    }

                    this.adapter.bindItem(i, itemHolder);

                    // New views, and reused views that an empty refresh detached, have no parent
                    // and are inserted just before the footers. Views already shown keep their
                    // place.
                    if (itemHolder.getView().getParent() == null) {
                        addView(itemHolder.getView(),getChildCount()-getFooterCount());
                    }

                    // The index is copied into a final local so each listener reports its own row.
                    // The handler fires only if both the click listener and the adapter are
                    // non-null at click time.
                    final int position = i;
                    itemHolder.getView().setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(itemClickListener!=null && adapter !=null) {
                                itemClickListener.onItemClick(NestFullListView.this, v, position);
                            }
                        }
                    });
                }
            }
        }else{
            // With no adapter, every child before the footers is removed.
            removeViews(0, getChildCount() - getFooterCount());
        }
    }

    public int getFooterCount(){
        // 0 while footerViews is null.
        return footerViews!=null? footerViews.size():0;
    }

    public void setAdapter(ItemSource adapter) {
        this.adapter = adapter;
        this.refreshViews();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(NestFullListView parent, View view,int position);
    }
}
