package com.zentaria.dallas_core.ui.view.msgrecyclerview;

import android.view.View;

import app.chat.paging.FixedViewHolder;

/**
 * Row holder of HeaderAndFooterAdapter lists; subclasses find their own child views.
 */
public class ViewHolder extends FixedViewHolder {
    public ViewHolder(View itemView) {
        super(itemView);
    }
}
