/*
 * Lays out a checkout panel holding a shipping address form, a billing address form and a toggle,
 * and connects them to the view model held by the base view. The constructors inflate the layout
 * and bind the child views. initUI then styles the panel, hands the view model's form LiveData to
 * both forms and starts observing them. Forms flagged toUpdateOnServer are pushed back through the
 * view model's update methods, and the toggle writes mShippingFormDiffersFromBilling before asking
 * the view model to refresh the addresses. Every observer uses the context cast to LifecycleOwner,
 * so the view must live in such a context.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutUserFormContainer: CommerceFastCheckoutBaseView, CompoundButton.OnCheckedChangeListener {

    /**
     * All three constructors inflate the same layout and bind the same five children, so a change
     * to the layout ids must be made in each of them.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)
        viewContainer = findViewById(R.id.view_container)
        shippingUserForm = findViewById(R.id.view_userform_shipping)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        billingUserForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)
        viewContainer = findViewById(R.id.view_container)
        shippingUserForm = findViewById(R.id.view_userform_shipping)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        billingUserForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)
        viewContainer = findViewById(R.id.view_container)
        shippingUserForm = findViewById(R.id.view_userform_shipping)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        billingUserForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
    }

    /**
     * These lateinit views are assigned in every constructor, so they are ready before initUI
     * runs.
     */
    lateinit var viewContainer: LinearLayout

    lateinit var shippingUserForm: CommerceFastCheckoutUserFormView

    lateinit var billingFormContainer: FrameLayout

    lateinit var billingUserForm: CommerceFastCheckoutUserDifferentBillingFormView

    lateinit var shippingToggle: CommerceCheckoutToggleLineView

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        val designType = DesignSettings.DesignType.COMMERCE_BAG
        val margin = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        // The top padding is zero and the sides and bottom use the checkout side margin.
        setPadding(margin, 0, margin, margin)
        setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, designType)
            )
        )

        // The double-bang calls throw if mViewModel or its form or order LiveData is null, so
        // mViewModel must be set before initUI is called.
        shippingUserForm.initUI(sectionId, mViewModel?.mShippingUserForm!!, mViewModel?.mOrderLiveData!!)
        billingUserForm.initUI(sectionId, mViewModel?.mBillingUserForm!!, mViewModel?.mOrderLiveData!!)

        // Only addresses flagged for a server update are pushed to the view model
        mViewModel?.mBillingUserForm?.observe(context as LifecycleOwner, Observer {
            if (it != null && it.toUpdateOnServer) {
                mViewModel?.updateBillingAddress(it)
            }
        })

        mViewModel?.mShippingUserForm?.observe(context as LifecycleOwner, Observer {
            if (it != null && it.toUpdateOnServer) {
                mViewModel?.updateShippingAddress(it)
            }
        })

        shippingToggle.initUI(
                Languages.getCommerceCheckoutBillDifferent(),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, designType),
                Settings.getGbsettingsSectionsIsrtl(sectionId)
        )

        // The listener is attached only after the toggle is set up, so its first callbacks see a
        // configured toggle.
        shippingToggle.setSwitchListener(this)

    }

    /**
     * The caller's observer is tied to the same host lifecycle as the form observers.
     */
    fun setObserverOnIsDifferentShipping(observer: Observer<Boolean?>) {
        mViewModel?.mShippingFormDiffersFromBilling?.observe(context as LifecycleOwner, observer)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The handler acts only when the new state differs from the stored flag. A null flag never
        // equals a Boolean, so the first change always passes. If the flag is false and the user
        // checks the toggle, true differs from false and the branch runs.
        if(isChecked != mViewModel?.mShippingFormDiffersFromBilling?.value) {

            //if the toggle is uncheck it means that billing & shipping are the same address
            if( isChecked ) {
                // The billing form takes the shipping form's current data as its starting content.
                billingUserForm.updateViewContent(shippingUserForm.mUserFormDataLiveData.value)
            }

            // The flag changes only after the billing form is filled. Observers of the flag
            // therefore run after that copy has been made.
            mViewModel?.mShippingFormDiffersFromBilling?.value = isChecked
            mViewModel?.refreshFormAddresses()
        }

    }

}
