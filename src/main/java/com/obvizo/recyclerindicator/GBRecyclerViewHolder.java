/*
 * Keeps its item view typed as the indicator's view class V, so indicators call getView without
 * casting itemView.
 */
package com.obvizo.recyclerindicator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one cell view, typed with the view class of its indicator.
 */
public class GBRecyclerViewHolder<V extends View> extends RecyclerView.ViewHolder {
    private final V mView;

    public GBRecyclerViewHolder(V view) {
        super(view);
        mView = view;
    }

    public V getView() {
        return mView;
    }
}
