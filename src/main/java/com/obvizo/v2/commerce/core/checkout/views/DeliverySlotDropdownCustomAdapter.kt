/*
 * Delivery-slot dropdown adapter that marks chosen positions as not selectable and draws them
 * dimmed.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter

class DeliverySlotDropdownCustomAdapter(
    c: Context,
    itemLayoutResourceId: Int,
    objects: List<String>,
    textColor: Int,
    textSize: Int,
    typeface: Typeface,
    showArrow: Boolean,
    isRTL: Boolean
) : FormsDrowpdownCustomAdapter(c, itemLayoutResourceId, objects, textColor, textSize, typeface, showArrow, isRTL) {

    private var mDisabledIndexList : java.util.ArrayList<Int> = ArrayList()

    /**
     * Replaces the whole disabled set rather than adding to it; apply returns this adapter so
     * calls can be chained.
     */
    fun setDisabledIndexList(disabledIndexes: List<Int>) = apply{
        mDisabledIndexList.clear()
        mDisabledIndexList.addAll(disabledIndexes)
    }

    /**
     * A position is enabled unless it is listed, and listing it twice has no extra effect.
     */
    override fun isEnabled(position: Int): Boolean {
        return !mDisabledIndexList.contains(position)
    }

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // Both alpha branches are needed because the parent may reuse convertView, so a row dimmed
        // earlier must be set back to full opacity.
        val view = super.getDropDownView(position, convertView, parent)

        if (isEnabled(position)) {
            view.alpha = 1f
        } else {
            // Dim disabled items
            view.alpha = 0.4f
        }

        return view
    }
}
