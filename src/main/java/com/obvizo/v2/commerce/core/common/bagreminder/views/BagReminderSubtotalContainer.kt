/*
 * Shows a label and an end-aligned amount in one row. initUI sets the section's fonts and the
 * label text. It then observes the repository's bag LiveData and rewrites the amount on each
 * change, for as long as the given context's lifecycle lasts.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType

/** The bag's subtotal (each line's price by its quantity), kept up to date with the bag. */
class BagReminderSubtotalContainer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val labelTextView = GBTextView(context)
    private val amountTextView = GBTextView(context)

    init {
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, padding, padding, 0)
        addView(labelTextView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(amountTextView)
    }

    fun initUI(sectionId: String, context: Context?) {
        labelTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, DesignType.COMMERCE_BAG))
        amountTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, DesignType.COMMERCE_BAG))
        labelTextView.text = Languages.getLanguageString("commerce_bag_subtotal", "")
        // If the context is not a LifecycleOwner, the label still shows, but the amount stays
        // empty and nothing is observed.
        val owner = context as? LifecycleOwner ?: return
        // A null bag or an empty bag gives 0; e.g. 2 × 12.50 plus 1 × 5.00 gives 30.00 before
        // formatting.
        CommerceRepository.getInstance().bagRepository.gbBagLive.observe(owner, Observer { bag ->
            amountTextView.text = CommerceUtils.getFormattedPrice(bag?.items.orEmpty().sumOf { it.variant.price * it.quantity })
        })
    }
}
