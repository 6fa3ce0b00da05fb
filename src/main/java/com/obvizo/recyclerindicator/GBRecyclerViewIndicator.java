/*
 * Gives each indicator a process-wide id at construction, which the adapter reads in getItemId,
 * and declares the create, init, refresh and parameter calls the adapter makes on it.
 */
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One item of a {@link GBBaseRecyclerAdapter}: it wraps a data object, creates its cell view (V),
 * styles it once with the section's parameters (P) and binds the data on every refresh.
 */
public abstract class GBRecyclerViewIndicator<V extends View, T, P> {
    /**
     * Shared counter that starts at 0 and only grows, so no two indicators made in the process
     * share an id.
     */
    private static long sNextItemId = 0;

    private final T mDataObject;
    final long mItemId;

    public GBRecyclerViewIndicator(T dataObject) {
        mDataObject = dataObject;
        // Locked on the class so indicators built on different threads still get distinct ids, as
        // ++ on a static field isn't atomic.
        synchronized (GBRecyclerViewIndicator.class) {
            mItemId = sNextItemId++;
        }
    }

    public T getObjectData() {
        return mDataObject;
    }

    public abstract V getViewCell(Context context, ViewGroup parent);

    /** Called once for each view created by getViewCell. */
    public abstract void initCell(GBRecyclerViewHolder<V> viewHolder, P uiParams);

    /** Called on every bind; columnPosition is the column in a grid, 0 in a single column. */
    public abstract void refreshCell(GBRecyclerViewHolder<V> viewHolder, GBBaseRecyclerAdapter<?> adapter, P uiParams,
                                     int position, int columnPosition);

    /**
     * The adapter calls this at most once per view type, caches the result and passes it to
     * initCell and refreshCell.
     */
    public abstract P getUIParameters(String sectionId);

    /** A cell that can't be reused keeps its own view, never bound to another indicator. */
    public boolean isViewAllowedReuse() {
        return true;
    }
}
