/*
 * Inflates one order line's layout, finds its image, text and price views, and styles them from
 * the section's checkout design settings. initUI sets the fonts and direction; setPrice formats
 * both amounts with one currency formatter and decides whether the struck price is shown. The
 * thumbnail, title, info and quantity are filled by callers through the exposed views.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

import java.text.NumberFormat
import java.util.Currency

/**
 * One line of the order: thumbnail, title, options, quantity, and its price with the struck price it replaces.
 */
class CommerceCheckoutOrderItemView(context: Context) : LinearLayout(context) {

    val imageContainer: View
    val itemImageView: ImageView
    val titleTextView: GBTextView
    val infoTextView: GBTextView
    val quantityTextView: GBTextView
    val priceTextView: GBTextView
    val strikePriceTextView: GBTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_order_item_layout, this, true)
        imageContainer = findViewById(R.id.view_image_container)
        itemImageView = findViewById(R.id.view_iv_item)
        titleTextView = findViewById(R.id.view_tv_title)
        infoTextView = findViewById(R.id.view_tv_info)
        quantityTextView = findViewById(R.id.view_tv_quantity)
        priceTextView = findViewById(R.id.view_tv_price)
        strikePriceTextView = findViewById(R.id.view_tv_strike_price)
        // Adds the strike-through bit to the existing paint flags instead of replacing them, so
        // flags such as antialiasing are kept.
        strikePriceTextView.paintFlags = strikePriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        // Half the side margin above and below keeps consecutive lines closer together than the
        // side spacing.
        setPadding(padding, padding / 2, padding, padding / 2)
    }

    fun initUI(params: UIParameters) {
        val type = DesignSettings.DesignType.COMMERCE_BAG
        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(params.mSectionId, type))
        // Info, quantity and struck price share the smaller subtitle font, while the title and
        // price use the text font.
        listOf(infoTextView, quantityTextView, strikePriceTextView).forEach {
            it.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(params.mSectionId, type))
        }
        priceTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(params.mSectionId, type))
        layoutDirection = if (params.mIsRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }

    /** Prices in the shop's currency; the struck price shows only above the price. */
    fun setPrice(totalPrice: Double, totalStrikePrice: Double, infos: GBCommerceBaseInfos?) {
        // Uses the default locale's currency format, switched to the shop's currency code when
        // infos gives one; a null infos or currency keeps the locale's own currency.
        // Currency.getInstance throws for a code it does not recognise.
        val format = NumberFormat.getCurrencyInstance().apply { infos?.currency?.let { currency = Currency.getInstance(it) } }
        priceTextView.text = format.format(totalPrice)
        strikePriceTextView.text = format.format(totalStrikePrice)
        // Example: price 12.0 with struck 15.0 shows both; struck 12.0 or 0.0 against 12.0 hides
        // the struck text, which is still set.
        strikePriceTextView.visibility = if (totalStrikePrice > totalPrice) View.VISIBLE else View.GONE
    }

    class UIParameters : CommonListCellBaseUIParameters() {
        override fun generateParameters(sectionId: String?): UIParameters {
            // Base parameters are generated first, then the section's RTL setting is added on top;
            // returning this lets callers chain the call.
            super.generateParameters(sectionId)
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
            return this
        }
    }
}
