/*
 * A LinearLayout made vertical at construction, so an option's extra views stack one under
 * another.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * What an option shows under its title once selected, such as the card fields: a vertical layout.
 */
class CommerceCheckoutRadioButtonExtraContainer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }
}
