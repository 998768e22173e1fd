package com.zentaria.dallas_mo.view;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.chat.image.ImageItem2;

/**
 * The chat bubble's long-press popup under its dallas_mo name: the same popup as
 * com.zentaria.dallas_core.ui.view.FunctionTipView, built from FunctionTipItems.
 */
public class FunctionTipView extends com.zentaria.dallas_core.ui.view.FunctionTipView {

    /** Tap on an item (its text and index), and the popup going away. */
    public interface OnItemClickListener extends com.zentaria.dallas_core.ui.view.FunctionTipView.OnItemClickListener {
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

        public Builder addItem(FunctionTipItem item) {
            item.context = context;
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
    }
}
