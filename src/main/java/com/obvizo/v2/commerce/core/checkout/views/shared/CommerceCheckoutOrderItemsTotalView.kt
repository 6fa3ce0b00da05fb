/*
 * Shows an order's price breakdown as rows that are rebuilt on every updateContent call, followed
 * by the terms checkbox. initUI sets the checkbox's label, text size and direction. updateContent
 * clears the rows and adds the subtotal, the shipping when a method is chosen, the discount when
 * positive and the total in the block title font, then syncs the checkbox with the order. Only a
 * change made by the user reaches the view model, through onTosChanged.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatCheckBox

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * The order's totals (subtotal, shipping, discount, total) and, for a guest, the box that accepts the terms of
 * service: ticking it sends the acceptance to the order.
 */
class CommerceCheckoutOrderItemsTotalView(context: Context?) : CommerceCheckoutBaseView(context) {

    /**
     * Holds only the price rows, so they can be cleared without removing the checkbox added after
     * it.
     */
    private val linesContainer = LinearLayout(context).apply { orientation = VERTICAL }
    val acceptTosCheckbox: CompoundButton = AppCompatCheckBox(getContext())
    /**
     * A single listener instance, so it can be detached and reattached around programmatic
     * updates; it does nothing while mViewModel is null.
     */
    private val onTosChanged = CompoundButton.OnCheckedChangeListener { _, isChecked -> mViewModel?.updateTermsOfService(isChecked) }

    init {
        addView(linesContainer)
        addView(acceptTosCheckbox)
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(padding, padding, padding, padding)
    }

    fun initUI(uiParams: UIParams) {
        initUI(uiParams.sectionId)
        acceptTosCheckbox.text = Languages.getCommerceCheckoutAcceptTos()
        acceptTosCheckbox.textSize = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG).size
        layoutDirection = if (Settings.getGbsettingsSectionsIsrtl(uiParams.sectionId)) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }

    fun updateContent(order: GBOrder, sectionId: String) {
        // Rows from the previous order are dropped first; otherwise each update would append a
        // second set.
        linesContainer.removeAllViews()
        addLine(sectionId, Languages.getCommerceCheckoutSubtotal(), order.subtotal, false)
        if (order.hasShippingMethodSelected()) addLine(sectionId, Languages.getCommerceCheckoutShipping(), order.shippingPrice, false)
        // Shown as a negative amount: a discount of 5.0 is passed to the formatter as -5.0. A zero
        // or negative discount adds no row.
        if (order.discount > 0) addLine(sectionId, Languages.getCommerceCheckoutDiscount(), -order.discount, false)
        addLine(sectionId, Languages.getCommerceCheckoutTotal(), order.total, true)

        // Signed-in users have accepted the terms; the box changes here without telling the order again.
        acceptTosCheckbox.visibility = if (GBApiUserManager.instance().isLoggedIn) View.GONE else View.VISIBLE
        acceptTosCheckbox.setOnCheckedChangeListener(null)
        acceptTosCheckbox.isChecked = order.acceptTerms
        acceptTosCheckbox.setOnCheckedChangeListener(onTosChanged)
    }

    private fun addLine(sectionId: String, label: String, price: Double, isTotal: Boolean) {
        val type = DesignSettings.DesignType.COMMERCE_BAG
        val font = if (isTotal) DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, type)
            else DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, type)
        val line = LinearLayout(context)
        // Index 0 is the label and index 1 the formatted price.
        listOf(label, CommerceUtils.getFormattedPrice(price)).forEachIndexed { index, text ->
            line.addView(GBTextView(context).apply {
                setGBSettingsFont(font)
                // The label gets width 0 and weight 1 so it fills the row, while the price wraps
                // its content at the row's end.
                this.text = text
            }, LayoutParams(if (index == 0) 0 else LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, if (index == 0) 1f else 0f))
        }
        linesContainer.addView(line)
    }

    /**
     * Abstract, so each caller supplies the section id through its own subclass.
     */
    abstract class UIParams : BaseUIParameters() {
        abstract val sectionId: String
    }
}
