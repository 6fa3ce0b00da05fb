/*
 * Sets the layout direction, which swaps children's start and end rules, such as alignParentStart,
 * between left and right.
 */
package com.obvizo.v2.core.common.viewgroups

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A RelativeLayout whose start and end sides swap in RTL sections.
 */
open class GBRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    fun setIsRtl(isRtl: Boolean) {
        layoutDirection = if (isRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }
}
