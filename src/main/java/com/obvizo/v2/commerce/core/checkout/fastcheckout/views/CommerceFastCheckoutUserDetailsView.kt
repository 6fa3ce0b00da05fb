/*
 * Shows the signed-in user's details at the top of the fast checkout and lets the phone be edited
 * in place. initUI must run first. It binds the section's view model through the base class,
 * styles the rows, fills the name, e-mail and phone from the order with the shared user as
 * fallback, and hooks the phone watcher. Each phone edit restarts a delay, after which the last
 * typed value is written onto the order and sent with updateOrder.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos.FieldVisibility
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType

/**
 * The signed-in user's name and e-mail, read-only, and their phone: as text, or, when the order has none, as a field
 * whose edits the view model patches onto the order.
 */
class CommerceFastCheckoutUserDetailsView(context: Context?) : CommerceFastCheckoutBaseView(context!!) {

    val userNameTextView = GBTextView(this.context)
    val userEmailTextView = GBTextView(this.context)
    val userPhoneNumber = GBTextView(this.context)
    val phoneNumberField = GBProfileBasicField(this.context, null)
    private val mUpdateDelayHandler = Handler(Looper.getMainLooper())

    init {
        // Views are stacked in this order by the vertical base layout.
        listOf(userNameTextView, userEmailTextView, userPhoneNumber, phoneNumberField).forEach { addView(it) }
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(padding, padding, padding, 0)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignType.COMMERCE_BAG)))
        val font = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignType.COMMERCE_BAG)
        listOf(userNameTextView, userEmailTextView, userPhoneNumber).forEach { it.setGBSettingsFont(font) }
        val user = GBAppUser.instance()
        val order = mViewModel.mOrderLiveData.value
        // Each name part prefers the order's value and falls back to the customer's, and null
        // parts are dropped before joining. An order with first name "Ana" and no last name, for a
        // customer named Diaz, shows "Ana Diaz". With nothing known the text is empty.
        userNameTextView.text = listOfNotNull(order?.firstName ?: user.customer.firstName, order?.lastName ?: user.customer.lastName).joinToString(" ")
        userEmailTextView.text = user.email
        userPhoneNumber.text = order?.phone ?: user.customer.phone
        // Without loaded base infos the phone field is treated as optional.
        phoneNumberField.initField(CommerceFastCheckoutUserDetailsFormView.fieldParams(sectionId),
            mViewModel.mCommerceBaseInfosLiveData.value?.phone_number_visibility ?: FieldVisibility.OPTIONAL)
        phoneNumberField.setLabel(Languages.getShopPhoneNumber())
        phoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE)
        phoneNumberField.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The editing state is raised on every key and lowered only when the delayed
                // update runs.
                mViewModel.changeEditingFormState(true)
                // Drops the pending update, so a burst of typing sends one update with the last
                // value once the delay passes.
                mUpdateDelayHandler.removeCallbacksAndMessages(null)
                mUpdateDelayHandler.postDelayed({
                    mViewModel.changeEditingFormState(false)
                    // With no order loaded the phone is not stored, but updateOrder is still
                    // called.
                    mViewModel.mOrderLiveData.value?.phone = phoneNumberField.fieldData
                    mViewModel.updateOrder()
                }, CommerceFastCheckoutMandatoryFormView.TIME_TO_UPDATE_MULTIPLE)
            }
        })
    }

    /**
     * Null when the phone field is hidden or its content is ready to be sent; otherwise the field
     * itself, which displayFieldError animates.
     */
    fun getFieldViewWithError(): GBProfileBasicField? =
        phoneNumberField.takeIf { it.visibility == VISIBLE && !it.isFieldReadyToBeSent }

    fun displayFieldError() {
        getFieldViewWithError()?.animateFieldError(Languages.getShopErrorFieldRequired())
    }
}
