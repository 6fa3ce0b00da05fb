/*
 * Builds the checkout customer-details block, made of a billing form, a switch for a separate
 * shipping address and a shipping form, all bound to the view model inherited from
 * CommerceCheckoutBaseView. initUI must run once that view model is set: it styles the block from
 * section settings, hands each form its own address LiveData plus the shared order LiveData, and
 * registers observers. Those observers send addresses flagged toUpdateOnServer to the view model,
 * show field errors once and then reset the request, and reload form addresses after a signup
 * update. Switching the toggle records whether shipping differs from billing, copying billing data
 * into the shipping form when it is turned on.
 */
package com.obvizo.v2.commerce.core.checkout.views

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
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserFormView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutUserFormContainer : CommerceCheckoutBaseView, CompoundButton.OnCheckedChangeListener {

    /**
     * Read from the section's RTL setting in initUI and passed to the title row and the toggle; it
     * stays false until initUI runs.
     */
    private var mIsRtl: Boolean = false

    var viewContainer: LinearLayout
    var titleContainer: GBLinearLayout
    var titleTextView: GBTextView
    var billingForm: CommerceCheckoutUserFormView
    var shippingToggle: CommerceCheckoutToggleLineView
    var billingFormContainer: FrameLayout
    var shippingForm: CommerceCheckoutUserFormView

    init {
        // Attaching to this view lets the findViewById calls below resolve the child views from
        // the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_container, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleContainer = findViewById(R.id.view_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        billingForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        shippingForm = findViewById(R.id.view_userform_shipping)
    }

    constructor(context : Context) : super(context)

    constructor(context : Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context : Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Every view model field asserted with !! here must already be set, and context must be a
     * LifecycleOwner for the casts below; each call adds new observers, so calling it twice
     * registers duplicates.
     */
    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        titleContainer.setIsRtl(mIsRtl)
        val type = DesignSettings.DesignType.COMMERCE_BAG

        //background
        setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, type),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, type)
            )
        )


        //title
        titleTextView.setGBSettingsFont(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(
                sectionId,
                type
            )
        )
        titleTextView.setText(Languages.getCommerceCheckoutDetails())

        //Billing form
        if (mViewModel?.mCommerceBaseInfosLiveData?.value?.guest_order_enabled != null && mViewModel?.mCommerceBaseInfosLiveData?.value?.guest_order_enabled!!) {
            //Guest orders need an email field in billing
            billingForm.setHasEmailField(true)
            // Only guest orders hand the signup LiveData to the billing form, and this assertion
            // needs the view model to hold it.
            billingForm.setSignupLiveData(mViewModel?.signupLiveData!!)
        } else {
            billingForm.setHasEmailField(false)
        }
        // The two forms share mOrderLiveData but each writes to its own address LiveData, which
        // the observers below watch.
        billingForm.initUI(sectionId, mViewModel?.mBillingUserForm!!, mViewModel?.mOrderLiveData!!)

        //Shipping form
        shippingForm.initUI(sectionId, mViewModel?.mShippingUserForm!!, mViewModel?.mOrderLiveData!!)


        //Observers
        mViewModel?.mBillingUserForm?.observe(context as LifecycleOwner,  Observer { customerAddress ->
            if (customerAddress?.toUpdateOnServer == true) {
                //Address updated here is billing address because mBillingUserForm is attached to the view above
                mViewModel?.updateBillingAddress(customerAddress)
            }
        })

        // Only values with toUpdateOnServer true reach the view model; null values or values with
        // the flag false are ignored.
        mViewModel?.mShippingUserForm?.observe(context as LifecycleOwner,  Observer { customerAddress ->
            if (customerAddress?.toUpdateOnServer == true) {
                mViewModel?.updateShippingAddress(customerAddress)
            }
        })

        mViewModel?.mDisplayFormErrors?.observe(context as LifecycleOwner, Observer { displayErrors ->
            if (displayErrors) {
                //Display field errors
                displayFieldError()
                // Clears the request so errors show once per request; postValue delivers false
                // later as its own emission, which this observer skips.
                mViewModel?.mDisplayFormErrors?.postValue(false)
            }
        })


        mViewModel?.signupLiveData?.observe(context as LifecycleOwner,  Observer { signupData ->
            if (signupData?.updateToServer == true) {
                // A signup pushed to the server reloads the form addresses.
                mViewModel?.refreshFormAddresses()
            }
        })


        //Shipping toggle
        shippingToggle.initUI(Languages.getCommerceCheckoutShippingDifferent()!!,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId,type)!!,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId,type),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, type),
            mIsRtl
            )

       // Registered after the toggle is set up, so its checked-change calls reach
       // onCheckedChanged.
       shippingToggle.setSwitchListener(this)
    }


    /**
     * Lets a caller react to the shipping-differs flag; nothing is registered while the view model
     * is null.
     */
    fun setObserverOnIsDifferentShipping(observer: Observer<Boolean?>) {
        mViewModel?.mShippingFormDiffersFromBilling?.observe(context as LifecycleOwner, observer)
    }

    /**
     * Display error on all fields of forms
     */
    fun displayFieldError(fieldId : Int = -1) {
        // The default -1 goes unchanged to both forms, which decide what it means.
        billingForm.displayFieldError(fieldId)
        shippingForm.displayFieldError(fieldId)
    }



    //SwitchListener to see if toggle has been switched
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Runs only when the switch differs from the stored flag; a stored null with isChecked
        // false still counts as a change, so the flag becomes false and addresses refresh.
        if (isChecked != mViewModel?.mShippingFormDiffersFromBilling?.value) {
            if (isChecked) {
                // A newly separate shipping address starts from the billing form's current data.
                shippingForm.updateViewContent(billingForm.getMUserFormDataLiveData().value)
            }
            // Setting value notifies active observers right away on the main thread, before the
            // refresh below runs.
            mViewModel?.mShippingFormDiffersFromBilling?.value = isChecked
            mViewModel?.refreshFormAddresses()
        }
    }


}
