/*
 * Base for widget cells. It keeps the widget item and, on each refresh, sets the cell's layout
 * width to the screen width times getViewWidth.
 */
package com.obvizo.v2.core.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * The list cell of a widget, built from its widget item, which is the indicator's data. Each
 * refresh sizes the cell to its share of the screen width (getViewWidth, 1 = the whole width).
 */
public abstract class WidgetBaseIndicator extends GBRecyclerViewIndicator<View, GBWidgetItem, CommonListCellBaseUIParameters> {

    protected GBWidgetItem widgetItem;

    public WidgetBaseIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
        this.widgetItem = widgetItem;
    }

    /**
     * Subclasses override this with a fraction of the screen width; 1 keeps the full width.
     */
    public float getViewWidth() {
        return 1.0f;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void refreshCell(GBRecyclerViewHolder viewHolder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters,
                            int position, int columnPosition) {
        View view = viewHolder.itemView;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params is left at its own size.
        if (params != null) {
            // For example, a 1080-pixel screen and 0.33 give 356.4, which rounds to 356.
            params.width = Math.round(UiUtils.INSTANCE.getScreenWidth(view.getContext()) * getViewWidth());
            view.setLayoutParams(params);
        }
    }
}
