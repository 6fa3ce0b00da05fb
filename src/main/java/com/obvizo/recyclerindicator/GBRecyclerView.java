/*
 * Sets its own layout manager from the adapter just before attaching it, so the adapter alone
 * decides between a list and a grid.
 */
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that takes its layout manager from the {@link GBBaseRecyclerAdapter} it is given.
 */
public class GBRecyclerView extends RecyclerView {

    public GBRecyclerView(Context context) {
        super(context);
    }

    public GBRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGBAdapter(GBBaseRecyclerAdapter<?> adapter) {
        if (adapter != null) {
            // The grid's span count is read only here; a changed column count takes effect only
            // after setGBAdapter is called again.
            if (adapter.getLayoutManagerType() == GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.GRID_LAYOUT) {
                setLayoutManager(new GridLayoutManager(getContext(), adapter.getGBColumnsCount()));
            } else {
                setLayoutManager(new LinearLayoutManager(getContext()));
            }
        }
        // A null adapter keeps the current layout manager and detaches the old adapter.
        setAdapter(adapter);
    }
}
