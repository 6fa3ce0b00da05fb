/*
 * Stacks, inside one card frame built in code, a fixed-height picture, a gradient overlay of the
 * card's full size and a title at the bottom. initUI sets the list background, the title font, and
 * the gradient's visibility and colours. The caller loads the picture and sets the title text.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/** A collection's card: its picture across the list, the title over its bottom, on a gradient when the effect is on. */
class CollectionListVisualView(context: Context?) : FrameLayout(context) {
    val pictureImageView = GBSettingsImageView(getContext())
    val titleTextView = GBTextView(getContext())
    private val gradientView = View(getContext())

    init {
        val padding = UiUtils.convertDpToPixel(16f).toInt()
        val card = FrameLayout(getContext())
        // The picture's fixed 200dp height sets the card's height, since the other children fill
        // or wrap within it.
        card.addView(pictureImageView, LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.convertDpToPixel(200f).toInt()))
        card.addView(gradientView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        titleTextView.setPadding(padding, padding, padding, padding)
        // Gravity.BOTTOM keeps the title on the card's bottom edge, over the picture.
        card.addView(titleTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addView(card, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun initUI(uiParams: UIParams) {
        setBackgroundColor(uiParams.listBackgroundColor)
        titleTextView.setGBSettingsFont(uiParams.titleFont)
        gradientView.visibility = if (uiParams.effectImage) VISIBLE else GONE
        // BOTTOM_TOP runs from the effect colour at the bottom, behind the title, to transparent
        // at the top; the gradient is set even while the view is hidden.
        gradientView.background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(uiParams.effectImageGradient, Color.TRANSPARENT))
    }

    class UIParams : BaseUIParameters() {
        var listBackgroundColor: Int = 0
        var titleFont: GBSettingsFont = GBSettingsFont.Builder().build()
        var effectImage: Boolean = false
        var effectImageGradient: Int = 0
    }
}
