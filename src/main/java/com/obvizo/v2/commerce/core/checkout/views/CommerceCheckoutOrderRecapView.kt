/*
 * The last checkout cell: a centred total line above a full-width Pay button. initUI binds the
 * section's view model and styles the two views, and the button only asks the view model to start
 * payment. updateContent must be called with the order each time its total should be shown.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.view.Gravity

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings

/**
 * The end of the checkout: what is to be paid, and the Pay button that starts the payment flow.
 */
class CommerceCheckoutOrderRecapView(context: Context?) : CommerceCheckoutBaseView(context) {

    val totalTextView = GBTextView(getContext())
    val payButton = GBButtonIcon(getContext())

    init {
        gravity = Gravity.CENTER_HORIZONTAL
        addView(totalTextView)
        // MATCH_PARENT stretches the button across the padded cell, while the total stays centred
        // by the gravity above.
        addView(payButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(padding, padding, padding, padding)
        payButton.setPadding(padding, padding, padding, padding)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        val type = DesignSettings.DesignType.COMMERCE_BAG
        totalTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, type))
        payButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(sectionId, type))
        payButton.text = Languages.getCommerceCheckoutPay()
        payButton.setOnClickListener { mViewModel.startPaymentFlow() }
    }

    fun updateContent(order: GBOrder?) {
        // A null order clears the text; otherwise it shows the total's label and the price
        // formatted by CommerceUtils, joined by a space.
        totalTextView.text = order?.let { Languages.getCommerceCheckoutTotal() + " " + CommerceUtils.getFormattedPrice(it.total) }
    }
}
