/*
 * Builds its whole layout in code at construction, with sizes converted from dp. The nested
 * parameters class reads the section's settings. initUI then applies a white background and the
 * direction held by those parameters. Generate the parameters before initUI; otherwise mIsRtl is
 * still false and the cell is laid out left to right.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.Settings

/**
 * A slide of the catalog slideshow widget: the variant's thumbnail over its title, its summary and a button, hidden
 * unless the widget shows it.
 */
class WCatalogSlideshowCell(context: Context) : LinearLayout(context) {
    val viewImageThumbnail: ImageView = ImageView(context)
    val viewTextTitle: TextView? = TextView(context)
    val viewTextSubtitle: TextView? = TextView(context)
    val viewButton: View? = Button(context).apply { text = Languages.getCommerceQuickBuyLayerTitle() }

    /** The widget's section direction; the thumbnail's format, and the bitmap it shows while it loads. */
    class CatalogSlideshowCellUIparams : CommonListCellBaseUIParameters() {
        var mDefaultBitmap: Bitmap? = null

        fun generateWidgetParameters(sectionId: String, widgetId: String) {
            // generateParameters runs first, so the section setting read next replaces any mIsRtl
            // value it left.
            generateParameters(sectionId)
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
            // This is a 1x1 ARGB_8888 bitmap filled with light grey, and a new one is made on each
            // call.
            mDefaultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.LTGRAY) }
        }
    }

    init {
        orientation = VERTICAL
        val padding = UiUtils.convertDpToPixel(8f).toInt()
        setPadding(padding, padding, padding, padding)
        viewImageThumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
        // The thumbnail is full width with a fixed 200dp height, and CENTER_CROP fills that box by
        // cropping whatever overflows.
        addView(viewImageThumbnail, LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.convertDpToPixel(200f).toInt()))
        viewTextTitle?.setTypeface(null, Typeface.BOLD)
        // Children are added in this order, so the title, subtitle and button stack under the
        // thumbnail in the vertical column.
        for (view in listOf(viewTextTitle, viewTextSubtitle, viewButton)) addView(view)
        viewButton?.visibility = GONE
    }

    fun initUI(params: CatalogSlideshowCellUIparams) {
        setBackgroundColor(Color.WHITE)
        // RTL mirrors horizontal layout inside the cell. The vertical order of the children does
        // not change.
        layoutDirection = if (params.mIsRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }
}
