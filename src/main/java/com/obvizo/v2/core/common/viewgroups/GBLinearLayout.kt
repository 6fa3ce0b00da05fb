/*
 * Sets the layout direction, so in RTL a horizontal row starts from the right and start and end
 * gravities mirror.
 */
package com.obvizo.v2.core.common.viewgroups

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout that lays its children out right to left in RTL sections.
 */
open class GBLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun setIsRtl(isRtl: Boolean) {
        layoutDirection = if (isRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }
}
