/*
 * Builds the checkout step showing the shipping and billing addresses, their mandatory forms and a
 * toggle for a separate invoice address. Each constructor inflates the layout and binds the child
 * views. initUI then styles the background and toggle from per-section design settings, sets up
 * the children and subscribes to the view model's order LiveData, so any order flagged for a
 * server update triggers updateOrder. updateContent pushes an order's addresses and data into the
 * children. Set the modify-click listener before initUI, because initUI passes its current value
 * to both address views.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutMandatoryFormView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings

class CommerceCheckoutUserDetailsView : CommerceCheckoutBaseView {

    // Properties

    lateinit var infosContainer : LinearLayout

    /**
     * Bound once in a constructor from the inflated layout; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var shippingAddressView : CommerceCheckoutUserAddressView
    lateinit var shippingMandatoryForm : CommerceCheckoutMandatoryFormView
    lateinit var differentInvoiceToggle : CommerceCheckoutToggleLineView
    lateinit var billingAddressContainer : LinearLayout
    lateinit var billingAddressView : CommerceCheckoutUserAddressView
    lateinit var billingMandatoryForm : CommerceCheckoutMandatoryFormView

    // Initialization

    constructor(context: Context?) : super(context) {
        // Inflating with attachToRoot true adds the layout's views as children of this view, so
        // the findViewById calls below can find them. All three constructors repeat this sequence,
        // so a changed or added id must be changed in each of them.
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        shippingAddressView = findViewById(R.id.view_shipping_address_container)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        billingAddressContainer = findViewById(R.id.view_billing_address_container)
        billingAddressView = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
    }

    /**
     * Used when the view is inflated from XML. It binds the same children as the other
     * constructors.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        shippingAddressView = findViewById(R.id.view_shipping_address_container)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        billingAddressContainer = findViewById(R.id.view_billing_address_container)
        billingAddressView = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
    }

    /**
     * Takes a default style attribute and otherwise repeats the same inflation and binding.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        shippingAddressView = findViewById(R.id.view_shipping_address_container)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        billingAddressContainer = findViewById(R.id.view_billing_address_container)
        billingAddressView = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
    }

    /**
     * Precondition: sectionId must not be null. The background and toggle accept a null id, but
     * the shipping address setup below asserts it with !!, so a null id throws a
     * NullPointerException partway through styling.
     */
    override fun initUI(sectionId : String?) {
        super.initUI(sectionId)

        // Container UI

        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignType.COMMERCE_BAG)))

        // Toggle view UI
        differentInvoiceToggle.initUI(Languages.getCommerceCheckoutBillDifferent(), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, DesignType.COMMERCE_BAG), Settings.getGbsettingsSectionsIsrtl(sectionId))

        // Address UI

        shippingAddressView.initUI(sectionId!!, Languages.getCommerceOrderShippingAddress(), true)
        // Passes the listener's value at this moment. If setOnModifyClickListener is called later,
        // neither address view receives the new listener.
        shippingAddressView.setOnModifyClickListener(onModifyClickListener)
        billingAddressView.initUI(sectionId, Languages.getCommerceOrderBillingAddress(), false)
        billingAddressView.setOnModifyClickListener(onModifyClickListener)

        // Both forms are set up with the same section id. Their content comes later through
        // updateContent.
        shippingMandatoryForm.initUI(sectionId)
        billingMandatoryForm.initUI(sectionId)

        // The context must be a LifecycleOwner, such as an Activity, or the cast throws. If the
        // view model is null, nothing is observed. Each call to initUI adds another observer.
        getMViewModel()?.mOrderLiveData?.observe(getContext() as LifecycleOwner, Observer<GBOrder> { order ->
            if (order?.toUpdateOnServer == true)
                // Only an order whose toUpdateOnServer is exactly true triggers a server update. A
                // null order or a false or null flag is ignored.
                getMViewModel()?.updateOrder()
        })
    }

    /**
     * A null order sends null addresses and a null order to every child, so each child handles the
     * empty case itself.
     */
    fun updateContent(order: GBOrder?) {
        shippingAddressView.updateContent(order?.shippingAddress)
        billingAddressView.updateContent(order?.billingAddress)

        shippingMandatoryForm.updateOrder(order)
        billingMandatoryForm.updateOrder(order)
    }

    var fragmentManager : FragmentManager? = null

    // On Modify Click Listener

    @JvmField var onModifyClickListener : CommerceCheckoutUserAddressView.OnModifyClickListener? = null
    /**
     * A setter in Java style for the field above. It only stores the listener, so it must run
     * before initUI to reach the address views.
     */
    fun setOnModifyClickListener(listener: CommerceCheckoutUserAddressView.OnModifyClickListener?) { onModifyClickListener = listener }

}
