/*
 * Shows a checkout section with a "bill to a different address" toggle, a shipping and a billing
 * address view, and two mandatory-form views, styled from the section's design settings and filled
 * from an order. Each constructor inflates the layout and looks up the child views. initUI then
 * styles the children, hands them the modify listener, and watches the view model's order stream.
 * updateContent can be called each time a new order arrives to refresh the addresses and forms.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutUserDetailsAddressView : CommerceCheckoutBaseView {

    /**
     * These child views are assigned in every constructor right after inflation, so they are ready
     * before initUI or updateContent runs.
     */
    lateinit var infosContainer: LinearLayout
    lateinit var differentInvoiceToggle: CommerceCheckoutToggleLineView
    lateinit var shippingAddressContainer: CommerceCheckoutUserAddressView
    lateinit var billingAddress: CommerceCheckoutUserAddressView
    lateinit var billingMandatoryForm: CommerceFastCheckoutMandatoryFormView
    lateinit var shippingMandatoryForm: CommerceFastCheckoutMandatoryFormView

    var fragmentManager: FragmentManager? = null
    /**
     * Read only inside initUI, so it must be set before that call; a later change does not reach
     * the address views.
     */
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null
    /**
     * Constructors
     */

    constructor(context: Context?) : super(context) {
        // Passing this as root with attach set to true makes the layout's views children of this
        // view. The same steps are repeated in all three constructors, so a change to the layout
        // or its ids must be made in each one.
        LayoutInflater.from(this.context)
                .inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)

        infosContainer = findViewById(R.id.view_infos_container)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        shippingAddressContainer = findViewById(R.id.view_shipping_address_container)
        billingAddress = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context)
                .inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)

        infosContainer = findViewById(R.id.view_infos_container)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        shippingAddressContainer = findViewById(R.id.view_shipping_address_container)
        billingAddress = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        LayoutInflater.from(this.context)
                .inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)

        infosContainer = findViewById(R.id.view_infos_container)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        shippingAddressContainer = findViewById(R.id.view_shipping_address_container)
        billingAddress = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // The section's list background color is combined with its separate opacity setting, both
        // read for the COMMERCE_BAG design type.
        setBackgroundColor(
                UiUtils.addOpacity(
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId,
                                                                                                   DesignSettings.DesignType.COMMERCE_BAG),
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                                sectionId,
                                DesignSettings.DesignType.COMMERCE_BAG
                        )
                )
        )

        // The toggle gets its label, font, normal and selected colors, and the section's
        // right-to-left flag.
        differentInvoiceToggle.initUI(
                Languages.getCommerceCheckoutBillDifferent(),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(
                        sectionId,
                        DesignSettings.DesignType.COMMERCE_BAG
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId,
                                                                                   DesignSettings.DesignType.COMMERCE_BAG
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                        sectionId,
                        DesignSettings.DesignType.COMMERCE_BAG
                ),
                Settings.getGbsettingsSectionsIsrtl(sectionId)
        )

        shippingMandatoryForm.initUI(sectionId)
        billingMandatoryForm.initUI(sectionId)

        // If sectionId is null, the non-null assertion throws here, after the background, toggle
        // and forms were already styled. In the billing call below, the compiler already treats
        // sectionId as non-null. The third argument is true for shipping and false for billing.
        shippingAddressContainer.initUI(
                sectionId!!,
                Languages.getCommerceOrderShippingAddress(),
                true
        )
        shippingAddressContainer.setOnModifyClickListener(onModifyClickListener)
        billingAddress.initUI(
                sectionId,
                Languages.getCommerceOrderBillingAddress(),
                false
        )
        billingAddress.setOnModifyClickListener(onModifyClickListener)

        // The view's context must be a LifecycleOwner, or the cast throws. Each initUI call adds
        // one more observer, so call it once per view.
        mViewModel?.mOrderLiveData?.observe(context as LifecycleOwner) { order ->
            if (order?.toUpdateOnServer == true) {
                // A server update is requested only when the emitted order exists and its
                // toUpdateOnServer flag is true. A null order or a false flag does nothing.
                mViewModel?.updateOrder()
            }
        }
    }

    /**
     * Both addresses appear only when the current customer has an address and an order is given.
     * For example, with an order but a customer who has no address, both address views get null.
     * The mandatory forms always receive the order, even when it is null.
     */
    fun updateContent(order: GBOrder?) {
        shippingAddressContainer.updateContent(if (GBAppUser.instance().customer.hasAddress() && order != null) order.shippingAddress else null)
        billingAddress.updateContent(if (GBAppUser.instance().customer.hasAddress() && order != null) order.billingAddress else null)

        shippingMandatoryForm.updateOrder(order)
        billingMandatoryForm.updateOrder(order)
    }

}
