/*
 * setGBSettingsFont applies a settings font in one call; a null font changes nothing.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * A TextView styled by a settings font: its typeface (the default one when the font names none),
 * size and colours (the selected colour while the view is selected).
 */
open class GBTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun setGBSettingsFont(font: GBSettingsFont?) {
        if (font == null) return
        font.getTypeface(context)?.let { typeface = it }
        // Kotlin's textSize setter calls setTextSize(float), which reads the value as sp.
        textSize = font.size
        // State lists match in order, so the selected colour wins while the view is selected; the
        // empty state list matches every other state.
        setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(font.selectedColor, font.color)))
    }
}
