/*
 * Wraps a single AppCompat checkbox in a frame and styles it once from UIParams: label text, size
 * and colour, a two-state button tint and the layout direction. Callers read the checked state or
 * set listeners through the exposed checkbox.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.widget.CompoundButton
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.CompoundButtonCompat

import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * A checkbox with its label, such as "save my card": the box in the tint colour, filled with the box colour once
 * checked.
 */
class CommerceCheckoutCheckboxView(context: Context) : FrameLayout(context) {

    /**
     * Exposed so callers can read its checked state or set a listener on it.
     */
    val checkbox: CompoundButton = AppCompatCheckBox(context)

    init {
        addView(checkbox)
    }

    fun initUI(uiParams: UIParams) {
        checkbox.text = uiParams.text
        checkbox.textSize = uiParams.font.size
        checkbox.setTextColor(uiParams.textColor)
        // State sets are matched in order, so the checked set wins first and the empty set catches
        // every other state, which takes the tint colour.
        CompoundButtonCompat.setButtonTintList(checkbox, ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(uiParams.boxBackgroundColor, uiParams.tintColor)))
        // The child checkbox inherits this direction, so in RTL its box sits on the right of the
        // label.
        layoutDirection = if (uiParams.isRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }

    class UIParams(
        val sectionId: String,
        val font: GBSettingsFont,
        val textColor: Int,
        val boxBackgroundColor: Int,
        val tintColor: Int,
        val text: String,
        val isRtl: Boolean
    )
}
