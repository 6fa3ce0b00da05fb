/*
 * Holds a flat list of indicators and lets each indicator create, style and bind its own cell, so
 * one adapter can show cells of many kinds. getItemViewType turns each indicator into a view type
 * and remembers an indicator for that type. onCreateViewHolder asks that indicator for the view
 * and initialises it, and onBindViewHolder lets the indicator at the bound position refresh it.
 * Subclasses turn their data into indicators in addListData and may switch to a grid by overriding
 * the layout type and column count, which GBRecyclerView reads.
 */
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over a list of indicators. Indicators that allow reuse share one view type per class;
 * the others get a view type of their own. The UI parameters are built once per view type.
 */
public abstract class GBBaseRecyclerAdapter<T> extends RecyclerView.Adapter<GBRecyclerViewHolder<?>> {

    public enum GBRecyclerLayoutManagerType {
        LINEAR_LAYOUT, GRID_LAYOUT
    }

    public interface OnClickRecyclerAdapterViewListener {
        void onItemClick(View view, GBRecyclerViewIndicator<?, ?, ?> viewIndicator, int listIndicatorPosition);
    }

    protected Context mContext;
    protected String mSectionId;

    private final List<GBRecyclerViewIndicator<?, ?, ?>> mIndicators = new ArrayList<>();
    /**
     * Key is the indicator class for reusable cells, or the indicator object otherwise; the value
     * is its view type. Never cleared, so a type number keeps its meaning for the adapter's life.
     */
    private final Map<Object, Integer> mViewTypes = new HashMap<>();
    /**
     * The last indicator seen for each view type, which creates and initialises new views of that
     * type.
     */
    private final SparseArray<GBRecyclerViewIndicator<?, ?, ?>> mTypeIndicators = new SparseArray<>();
    /**
     * UI parameters per view type, filled by getUIParameters.
     */
    private final SparseArray<Object> mTypeParameters = new SparseArray<>();
    private OnClickRecyclerAdapterViewListener mClickListener;

    public GBBaseRecyclerAdapter(Context context, String sectionId) {
        mContext = context;
        mSectionId = sectionId;
    }

    /** Turns the data into indicators and hands them to addGBListIndicators. */
    public abstract void addListData(List<T> listData, boolean clearListFirst);

    public void addGBListIndicators(List<? extends GBRecyclerViewIndicator<?, ?, ?>> listIndicators, boolean clearListFirst) {
        if (clearListFirst) {
            mIndicators.clear();
        }
        mIndicators.addAll(listIndicators);
        // Whole-list refresh, so every visible cell is bound again.
        notifyDataSetChanged();
    }

    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    public int getGBColumnsCount() {
        return 1;
    }

    public void setOnClickRecyclerAdapterViewListener(OnClickRecyclerAdapterViewListener listener) {
        mClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mIndicators.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the indicator's shared counter, so each indicator object has a distinct
        // id.
        return mIndicators.get(position).mItemId;
    }

    @Override
    public int getItemViewType(int position) {
        GBRecyclerViewIndicator<?, ?, ?> indicator = mIndicators.get(position);
        Object key = indicator.isViewAllowedReuse() ? indicator.getClass() : indicator;
        Integer type = mViewTypes.get(key);
        if (type == null) {
            // Types are numbered in order of first sight, since the new number is the map's size
            // before insertion: first key 0, second key 1, and so on.
            type = mViewTypes.size();
            mViewTypes.put(key, type);
        }
        // Updated on every call, so onCreateViewHolder, which gets only the type, has an indicator
        // to build from.
        mTypeIndicators.put(type, indicator);
        return type;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public GBRecyclerViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        GBRecyclerViewIndicator indicator = mTypeIndicators.get(viewType);
        View view = indicator.getViewCell(parent.getContext(), parent);
        // A view built without layout params gets full width and wrapped height.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        GBRecyclerViewHolder holder = new GBRecyclerViewHolder<>(view);
        // initCell runs once per created holder, with the type's shared parameters.
        indicator.initCell(holder, getUIParameters(indicator, viewType));
        return holder;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onBindViewHolder(GBRecyclerViewHolder<?> holder, int position) {
        GBRecyclerViewIndicator indicator = mIndicators.get(position);
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time, not captured at bind, because items can move
                // after binding; NO_POSITION means the holder was removed or its position is not
                // known yet, so the click is dropped.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    mClickListener.onItemClick(v, mIndicators.get(current), current);
                }
            });
        }
        // columnPosition is the position modulo the column count: with 3 columns, position 7 is in
        // column 1; with the default single column it is always 0.
        indicator.refreshCell(holder, this, getUIParameters(indicator, holder.getItemViewType()), position,
                position % getGBColumnsCount());
    }

    private Object getUIParameters(GBRecyclerViewIndicator<?, ?, ?> indicator, int viewType) {
        // indexOfKey instead of a null check, so a type whose parameters are null is still built
        // only once.
        if (mTypeParameters.indexOfKey(viewType) < 0) {
            // A null section id is passed on as "".
            mTypeParameters.put(viewType, indicator.getUIParameters(mSectionId != null ? mSectionId : ""));
        }
        return mTypeParameters.get(viewType);
    }
}
