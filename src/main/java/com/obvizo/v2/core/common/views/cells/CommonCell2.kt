/*
 * A vertical cell: subclasses put their views into mContent, and the divider under it can be
 * hidden or restyled through initUI.
 */
package com.obvizo.v2.core.common.views.cells

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters

/**
 * A list cell: a content container over a bottom divider.
 */
open class CommonCell2 : LinearLayout {
    /**
     * Property initializers run after the superclass constructor and before the secondary
     * constructor bodies, so both views exist when they are added.
     */
    protected val mContent: ViewGroup = FrameLayout(context)
    private val mDivider = View(context)

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        addView(mContent, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // At least one pixel: density 0.75 truncates to 0 and becomes 1px, and 2.625 gives 2px.
        addView(mDivider, LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, resources.displayMetrics.density.toInt())))
    }

    /** White background, light grey divider, laid out for the section's direction. */
    open fun initUI(params: CommonListCellBaseUIParameters?) {
        setBackgroundColor(Color.WHITE)
        mDivider.setBackgroundColor(Color.parseColor("#E0E0E0"))
        // A null params counts as LTR.
        layoutDirection = if (params?.mIsRtl == true) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }

    fun showDivider(show: Boolean) {
        // GONE also removes the divider's height from the cell.
        mDivider.visibility = if (show) VISIBLE else GONE
    }
}
