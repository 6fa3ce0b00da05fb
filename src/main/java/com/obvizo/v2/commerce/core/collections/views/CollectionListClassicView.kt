/*
 * Builds, all in code, a row of a 56dp thumbnail and a title that takes the remaining width, with
 * a thin separator line under it. initUI colours the separator, styles the title and sets the
 * direction. The caller loads the picture into imageView and sets the title text.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.SettingsConstants.ThumbFormat

/** A collection's list row: its thumbnail and title over a separator line, mirrored in RTL sections. */
class CollectionListClassicView(context: Context?) : LinearLayout(context) {
    val imageView = GBSettingsImageView(getContext())
    val titleTextView = GBTextView(getContext())
    private val separatorView = View(getContext())

    init {
        orientation = VERTICAL
        // 16dp of side padding on the row, with half of it above and below.
        val padding = UiUtils.convertDpToPixel(16f).toInt()
        val thumbSize = UiUtils.convertDpToPixel(56f).toInt()
        val row = LinearLayout(getContext())
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(padding, padding / 2, padding, padding / 2)
        row.addView(imageView, LayoutParams(thumbSize, thumbSize))
        // Start padding keeps the gap between thumbnail and title on the thumbnail's side in
        // either direction.
        titleTextView.setPaddingRelative(padding, 0, 0, 0)
        row.addView(titleTextView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Density truncated to an int, at least 1px: a density of 2.75 gives 2px, and 0.75 gives
        // 0, raised to 1px.
        addView(separatorView, LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, resources.displayMetrics.density.toInt())))
        // The thumbnail takes the shape of its background (square or round)
        imageView.clipToOutline = true
    }

    fun initUI(uiParams: UIParams) {
        separatorView.setBackgroundColor(uiParams.separatorColor)
        titleTextView.setGBSettingsFont(uiParams.titleFont)
        // The row inherits this direction, so in RTL the thumbnail moves to the right of the
        // title.
        layoutDirection = if (uiParams.mIsRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }

    class UIParams : BaseUIParameters() {
        var separatorColor: Int = 0
        var thumbFormat: ThumbFormat = ThumbFormat.SQUARE
        var titleFont: GBSettingsFont = GBSettingsFont.Builder().build()
        var mIsRtl: Boolean = false
    }
}
