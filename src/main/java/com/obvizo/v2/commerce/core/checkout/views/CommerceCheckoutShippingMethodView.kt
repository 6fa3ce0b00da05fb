/*
 * Shows the order's shipping methods as a radio list. initUI binds the view model, styles the
 * title and empty line, and routes each radio selection to changeShippingMethodSelection.
 * updateContent is then called with each new order; it rebuilds the buttons when the method ids
 * change and selects the order's method. GBRadioGroupHandler owns the buttons inside
 * buttonContainer and remembers the id list they were built from.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType

/**
 * The order's shipping methods, one option each with its price; picking one sets it on the order. Without any, a
 * line says that no shipping is available.
 */
open class CommerceCheckoutShippingMethodView(context: Context) : CommerceCheckoutBaseView(context) {

    val titleTextView = GBTextView(context)
    val buttonContainer = LinearLayout(context).apply { orientation = VERTICAL }
    val emptyTextView = GBTextView(context)
    /**
     * Manages the radio buttons added to buttonContainer, before the container itself is added to
     * this view.
     */
    val radioGroupHandler = GBRadioGroupHandler(buttonContainer)

    init {
        addView(titleTextView)
        addView(buttonContainer)
        addView(emptyTextView)
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(padding, padding, padding, padding)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignType.COMMERCE_BAG)))
        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, DesignType.COMMERCE_BAG))
        titleTextView.text = Languages.getCommerceCheckoutShipping()
        emptyTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignType.COMMERCE_BAG))
        emptyTextView.text = Languages.getCommerceCheckoutShippingPlaceholderUnavailable()
        radioGroupHandler.setRadioGroupListener(object : GBRadioGroupHandler.RadioGroupListener {
            override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
                // A null selection is ignored; the view model receives the button's id, which
                // setContent sets to the method's id.
                selectedRadioButton?.let { mViewModel.changeShippingMethodSelection(it.radioButtonID) }
            }
        })
    }

    fun updateContent(order: GBOrder?) {
        // A null order leaves the current list and selection as they are.
        order ?: return
        val methods = shippingMethods(order)
        emptyTextView.visibility = if (methods.isNotEmpty()) View.GONE else View.VISIBLE
        val ids = methods.map { it.id }
        // The same ids in the same order keep the existing buttons; an empty list after a filled
        // one resets to no buttons.
        if (!radioGroupHandler.isNewDataEquals(ids)) {
            radioGroupHandler.reset()
            // The shared radio style is read once per rebuild, not per button.
            val design = CommerceCheckoutRadioButtonView.checkoutUIParams(mSectionID)
            methods.forEach { method ->
                radioGroupHandler.addRadioButton(CommerceCheckoutRadioButtonView(context).apply {
                    initUI(radioGroupHandler, design)
                    setContent(method.id, method.name, CommerceUtils.getFormattedPrice(method.price), null)
                })
            }
            // Records the ids these buttons were built from, for the next comparison.
            radioGroupHandler.setListData(ids)
        }
        // Runs on every update, so the checked button follows the order's method even when the
        // list was kept.
        radioGroupHandler.selectRadioButtonById(order.shippingMethodId)
    }

    /** The methods that the list offers. */
    protected open fun shippingMethods(order: GBOrder): List<GBShippingMethod> = order.availableShippingMethods.orEmpty()
}
