package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.chat.image.ImageItem2;

/**
 * The long-press action popup over a list row (arrow pointing at x, y of the parent; icon + text
 * items): a FunctionTipViewFor5 built with a Builder. A tap on an item reports its text and index,
 * and the popup removes itself (dismiss()).
 */
public class FunctionTipView extends FunctionTipViewFor5 {

    /** Tap on an item (its text and index), and the popup going away. */
    public interface OnItemClickListener extends OnTipItemClickListener {
    }

    public FunctionTipView(Context context, ViewGroup parent, int x, int y, List<ImageItem2> items) {
        super(context, parent, x, y, items);
    }

    public static class Builder {
        private final Context context;
        private final ViewGroup parent;
        private final int x;
        private final int y;
        private final List<ImageItem2> items = new ArrayList<>();
        private OnItemClickListener listener;

        public Builder(Context context, ViewGroup parent, int x, int y) {
            this.context = context;
            this.parent = parent;
            this.x = x;
            this.y = y;
        }

        public Builder setItems(List<ImageItem2> items) {
            this.items.clear();
            this.items.addAll(items);
            return this;
        }

        public Builder addItem(ImageItem2 item) {
            items.add(item);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** Adds the popup to the parent and shows it. */
        public FunctionTipView create() {
            FunctionTipView view = new FunctionTipView(context, parent, x, y, items);
            view.listener = listener;
            return view;
        }

        public FunctionTipView show() {
            return create();
        }
    }
}
