/*
 * A centred, clickable and focusable text button whose background and font come from a settings
 * button through styleButtonWithLevel.
 */
package com.obvizo.v2.core.common.views.buttons

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity

import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsButton

/**
 * The app's button, styled from a settings button: level 1 is the primary button, filled with the
 * background colour; level 2 the secondary one, only outlined.
 */
class GBButtonIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GBTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        isClickable = true
        isFocusable = true
    }

    fun styleButtonWithLevel(level: Int, style: GBSettingsButton?) {
        if (style == null) return
        // Any level other than 1 gets a transparent fill. Every level gets the border and the
        // corner radius in dp.
        background = UiUtils.createRectangleBackground(if (level == 1) style.backgroundColor else Color.TRANSPARENT, style.cornerRadius).apply {
            // A 1dp stroke truncated to whole pixels, e.g. density 2.625 gives 2px.
            setStroke(UiUtils.convertDpToPixel(1f).toInt(), style.borderColor)
        }
        setGBSettingsFont(style.font)
    }

    fun setPadding(left: Float, top: Float, right: Float, bottom: Float) {
        // Float padding is truncated toward zero, e.g. 12.9 becomes 12.
        setPadding(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }
}
