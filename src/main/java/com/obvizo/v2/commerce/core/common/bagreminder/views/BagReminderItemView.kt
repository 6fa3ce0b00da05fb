/*
 * Builds a bag line as one horizontal row: a square image, then a column with the title and
 * options that takes the leftover width, then an end-aligned column with the quantity and price.
 * The constructor only lays out the views. initUI applies the section's fonts, and the indicator
 * fills in the text.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType

/** A bag line's cell: the variant's image, its title and options, then its quantity and price. */
class BagReminderItemView(context: Context) : LinearLayout(context) {
    val imageView = ImageView(context)
    val titleTextView = GBTextView(context)
    val optionsTextView = GBTextView(context)
    val quantityTextView = GBTextView(context)
    val priceTextView = GBTextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, padding / 2, padding, padding / 2)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // The image is four paddings square, e.g. 64 px for a 16 px padding, and it is cropped to
        // fill that square.
        addView(imageView, LayoutParams(padding * 4, padding * 4))
        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        texts.setPaddingRelative(padding, 0, padding, 0)
        texts.addView(titleTextView)
        texts.addView(optionsTextView)
        // Zero width with weight 1 gives the text column whatever the image and the amounts leave,
        // so a long title wraps instead of pushing the price off the row.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val amounts = LinearLayout(context)
        amounts.orientation = VERTICAL
        amounts.gravity = Gravity.END
        amounts.addView(quantityTextView)
        amounts.addView(priceTextView)
        addView(amounts)
    }

    fun initUI(sectionId: String?) {
        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, DesignType.COMMERCE_BAG))
        // The options and the quantity share the subtitle font; a null section id is passed on
        // unchanged to the design lookup.
        optionsTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignType.COMMERCE_BAG))
        quantityTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignType.COMMERCE_BAG))
        priceTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignType.COMMERCE_BAG))
    }
}
