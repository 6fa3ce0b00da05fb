/*
 * A titled block of radio buttons, one per shipping type. initUI applies the design and connects
 * the selection to the view model. updateContent, called with each order, rebuilds the buttons
 * only when the set of types changes, then reselects the view model's type. The button ids are
 * ShippingType names, which is how a selection maps back to a type.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.content.Context
import android.widget.LinearLayout

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod.ShippingType
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType

/**
 * Delivery or pickup: one option per shipping type of the order's methods, titled with the names of its methods.
 * Picking one sets the view model's shipping type, whose row then picks that type's first method.
 */
class CommerceFastCheckoutShippingTypeView(context: Context) : CommerceFastCheckoutBaseView(context) {

    val titleTextView = GBTextView(context)
    val buttonContainer = LinearLayout(context).apply { orientation = VERTICAL }
    /**
     * Manages the buttons inside buttonContainer and reports the selected one by its id.
     */
    val radioGroupHandler = GBRadioGroupHandler(buttonContainer)

    init {
        addView(titleTextView)
        addView(buttonContainer)
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(padding, padding, padding, padding)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignType.COMMERCE_BAG)))
        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, DesignType.COMMERCE_BAG))
        titleTextView.text = Languages.getCommerceCheckoutShipping()
        radioGroupHandler.setRadioGroupListener(object : GBRadioGroupHandler.RadioGroupListener {
            override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
                // A cleared selection (null) does nothing. The id is a type name set in
                // updateContent, so valueOf finds it.
                val type = ShippingType.valueOf(selectedRadioButton?.radioButtonID ?: return)
                // Writing only on a change means that reselecting the current type does not notify
                // the view model's observers again.
                if (mViewModel.mShippingTypeSelected.value != type) mViewModel.mShippingTypeSelected.value = type
            }
        })
    }

    fun updateContent(order: GBOrder?) {
        // Methods of type UNKNOWN get no option, and groupBy keeps types in the order their first
        // method appears. E.g. A of type X, B of type Y and C of type X give X titled "A / C",
        // then Y titled "B".
        val types = order?.availableShippingMethods.orEmpty().filter { it.shippingType != ShippingType.UNKNOWN }.groupBy { it.shippingType }
        val ids = types.keys.map { it.name }
        // When an update brings the same types, the existing buttons are kept rather than rebuilt.
        if (!radioGroupHandler.isNewDataEquals(ids)) {
            radioGroupHandler.reset()
            val design = CommerceCheckoutRadioButtonView.checkoutUIParams(mSectionID)
            types.forEach { (type, methods) ->
                radioGroupHandler.addRadioButton(CommerceCheckoutRadioButtonView(context).apply {
                    initUI(radioGroupHandler, design)
                    setContent(type.name, methods.joinToString(" / ") { it.name }, null, null)
                })
            }
            radioGroupHandler.setListData(ids)
        }
        // Runs on every update so the shown choice follows the view model. A null type is passed
        // on as null.
        radioGroupHandler.selectRadioButtonById(mViewModel.mShippingTypeSelected.value?.name)
    }
}
