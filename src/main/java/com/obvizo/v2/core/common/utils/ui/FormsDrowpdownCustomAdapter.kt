/*
 * Lets ArrayAdapter inflate or recycle each row, then restyles it: the closed spinner's view may
 * get an arrow, and the open list's rows never do.
 */
package com.obvizo.v2.core.common.utils.ui

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Spinner adapter of a form dropdown: its rows take the given text colour, size (sp), typeface and
 * direction; the selected value shows a dropdown arrow when showArrow is set.
 */
open class FormsDrowpdownCustomAdapter(
    c: Context,
    itemLayoutResourceId: Int,
    objects: List<String>,
    private val textColor: Int,
    private val textSize: Int,
    private val typeface: Typeface?,
    private val showArrow: Boolean,
    private val isRTL: Boolean
) : ArrayAdapter<String>(c, itemLayoutResourceId, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        style(super.getView(position, convertView, parent), showArrow)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        style(super.getDropDownView(position, convertView, parent), false)

    /**
     * Every property is set on each call, including clearing the arrow with 0, because a recycled
     * convertView keeps what an earlier position gave it. Views that are not TextViews come back
     * untouched.
     */
    private fun style(view: View, withArrow: Boolean): View {
        (view as? TextView)?.let { textView ->
            textView.setTextColor(textColor)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            // A null typeface leaves whatever the row layout set.
            typeface?.let { textView.typeface = it }
            textView.gravity = Gravity.CENTER_VERTICAL or if (isRTL) Gravity.END else Gravity.START
            val arrow = if (withArrow) android.R.drawable.arrow_down_float else 0
            // These are the left and right slots, not start and end, so the arrow goes right in
            // LTR and left in RTL, at the drawable's own size.
            textView.setCompoundDrawablesWithIntrinsicBounds(if (isRTL) arrow else 0, 0, if (isRTL) 0 else arrow, 0)
        }
        return view
    }
}
