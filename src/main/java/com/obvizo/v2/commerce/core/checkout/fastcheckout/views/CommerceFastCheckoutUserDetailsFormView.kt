/*
 * Four profile fields, added in the constructor, are styled and filled in initUI from the view
 * model's order and sign-up data. Each edit marks the form as being edited and restarts a shared
 * delay. When the delay runs out, updateDetails copies the fields into the order, the shipping
 * address and the sign-up data, then asks the view model to update the shipping address.
 * getFieldViewWithError and displayFieldError report and animate the first visible field that is
 * not ready to be sent.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos.FieldVisibility
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings

/**
 * The guest's first and last names, phone and e-mail. Once the typing stops, the names go into the main (shipping)
 * address and the order, the phone into the order and the e-mail into the sign-up data; the view model then sends them
 * as the shipping type wants (with the addresses for a delivery, alone for a pickup).
 */
class CommerceFastCheckoutUserDetailsFormView(context: Context) : CommerceFastCheckoutBaseView(context) {

    val firstNameField = GBProfileBasicField(context, null)
    val lastNameField = GBProfileBasicField(context, null)
    val phoneNumberField = GBProfileBasicField(context, null)
    val emailField = GBProfileBasicField(context, null)
    /**
     * The order of this list sets both the layout order and which field displayFieldError reports
     * first.
     */
    private val fields = listOf(firstNameField, lastNameField, phoneNumberField, emailField)
    /**
     * A main-looper handler, so updateDetails runs on the UI thread. At most one update is pending
     * at a time.
     */
    private val mUpdateDelayHandler = Handler(Looper.getMainLooper())

    init {
        fields.forEach { addView(it) }
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(padding, 0, padding, padding)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignType.COMMERCE_BAG)))
        val params = fieldParams(sectionId)
        firstNameField.initField(params, true)
        lastNameField.initField(params, true)
        // The phone field follows the shop's phone visibility setting and is optional while the
        // infos are not loaded. The other three fields pass true.
        phoneNumberField.initField(params, mViewModel.mCommerceBaseInfosLiveData.value?.phone_number_visibility ?: FieldVisibility.OPTIONAL)
        emailField.initField(params, true)
        // Only the e-mail field gets an input validator added here.
        emailField.editTextContainer.inputValidators.add(GBEmailInputValidator())
        firstNameField.setLabel(Languages.getShopFirstName())
        lastNameField.setLabel(Languages.getShopLastName())
        phoneNumberField.setLabel(Languages.getShopPhoneNumber())
        emailField.setLabel(Languages.getEmail())
        listOf(firstNameField, lastNameField).forEach { it.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS) }
        phoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE)
        emailField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)

        // The fields are filled before the watcher is attached, so putting in the saved values
        // does not start an update.
        val order = mViewModel.mOrderLiveData.value
        firstNameField.setText(order?.firstName)
        lastNameField.setText(order?.lastName)
        phoneNumberField.setText(order?.phone)
        emailField.setText(mViewModel.getSignupLiveData().value?.email)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                mViewModel.changeEditingFormState(true)
                // Each keystroke cancels the pending update and posts a new one, so changes are
                // sent only after the delay passes with no further edits. E.g. five quick
                // keystrokes across any fields give one updateDetails.
                mUpdateDelayHandler.removeCallbacksAndMessages(null)
                mUpdateDelayHandler.postDelayed({ updateDetails() }, CommerceFastCheckoutMandatoryFormView.TIME_TO_UPDATE_MULTIPLE)
            }
        }
        fields.forEach { it.editText.addTextChangedListener(watcher) }
    }

    private fun updateDetails() {
        // The editing state is cleared first, even when there is no order yet and nothing is sent.
        mViewModel.changeEditingFormState(false)
        val order = mViewModel.mOrderLiveData.value ?: return
        // Without a shipping address, the view model's default address is filled and sent instead,
        // so the names always land in an address.
        val address = mViewModel.mShippingUserForm.value ?: mViewModel.generateDefaultCustomerAddress()
        address.firstName = firstNameField.fieldData
        address.lastName = lastNameField.fieldData
        order.firstName = address.firstName
        order.lastName = address.lastName
        order.phone = phoneNumberField.fieldData
        // A hidden e-mail field leaves the sign-up e-mail unchanged, and so does a missing sign-up
        // value.
        if (emailField.visibility == VISIBLE) mViewModel.getSignupLiveData().value?.email = emailField.fieldData
        mViewModel.updateShippingAddress(address)
    }

    /**
     * Hidden fields are skipped; null means every visible field is ready.
     */
    fun getFieldViewWithError(): GBProfileBasicField? = fields.firstOrNull { it.visibility == VISIBLE && !it.isFieldReadyToBeSent }

    fun displayFieldError() {
        val field = getFieldViewWithError() ?: return
        // The phone field gets the generic message, because there is no phone-specific one here.
        field.animateFieldError(when (field) {
            firstNameField -> Languages.getShopErrorFirstnameRequired()
            lastNameField -> Languages.getShopErrorLastnameRequired()
            emailField -> Languages.getShopErrorEmailRequired()
            else -> Languages.getShopErrorFieldRequired()
        })
    }

    companion object {
        /** The checkout's field style: transparent, bordered and labelled in the text colour, in the subtitle font. */
        fun fieldParams(sectionId: String?) = GBAbsField.UIParams().apply {
            val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignType.COMMERCE_BAG)
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignType.COMMERCE_BAG)
            // The text font's colour is used for both the label and the border, while the field's
            // text uses the subtitle font.
            mLabelColor = textFont.color
            mFieldBorderColor = textFont.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        }
    }
}
