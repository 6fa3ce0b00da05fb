/*
 * Lays out a toggle line above a hidden container that holds one password field, and keeps the
 * view model's signup data in step with what is typed. initUI styles the toggle and the field, and
 * attaches the watcher that writes each new password into the signup LiveData. isPasswordValid and
 * validateInputData both rest on the field's own readiness check, so changing what counts as a
 * valid password happens in the field, not here.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.LinearLayout

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * "Create an account" for a guest of a shop that takes guest orders: the toggle reveals the password that the
 * sign-up before the payment will use (the e-mail is the billing form's).
 */
class CommerceCheckoutSignupOptionalFormView(context: Context?) : CommerceCheckoutBaseView(context) {

    val passwordToggle = CommerceCheckoutToggleLineView(getContext())
    val passwordBaseContainer = LinearLayout(context).apply { orientation = VERTICAL }
    val passwordField = GBProfileBasicField(getContext(), null)

    val viewModel: CommerceCheckoutViewModel?
        get() = mViewModel

    val isPasswordValid: Boolean
        get() = passwordField.isFieldReadyToBeSent

    init {
        addView(passwordToggle)
        passwordBaseContainer.addView(passwordField)
        addView(passwordBaseContainer)
        // Starts hidden, so the field takes no space until its container is made visible.
        passwordBaseContainer.visibility = View.GONE
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(padding, 0, padding, padding)
    }

    fun initUI(uiParams: UIParams) {
        initUI(uiParams.sectionId)
        setBackgroundColor(uiParams.backgroundColor)
        passwordToggle.initUI(Languages.getCommerceCheckoutCreateAccount(), uiParams.textFont, uiParams.toggleColor, uiParams.toggleSelectedColor, uiParams.isRtl)
        passwordField.initField(CommerceCheckoutSignupFormView.fieldParams(uiParams.sectionId), true)
        passwordField.setLabel(Languages.getCommerceCheckoutPassword())
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        passwordField.editText.setHintTextColor(uiParams.hintColor)
        passwordField.editText.addTextChangedListener(CommerceCheckoutSignupFormView.watcher { password ->
            val signupData = mViewModel.getSignupLiveData().value ?: CommerceCheckoutSignupData()
            signupData.password = password
            // The flag is cleared on every keystroke, whatever an earlier step had set it to.
            signupData.updateToServer = false
            // Setting the value again, even when it is the same object, notifies the LiveData's
            // observers of the new password.
            mViewModel.getSignupLiveData().value = signupData
        })
    }

    /**
     * Shows the required-field error on the password field when it is not ready to be sent; a
     * ready field is left untouched, whatever fieldId is.
     */
    fun validateInputData(fieldId: Int?) {
        if (!isPasswordValid) passwordField.animateFieldError(Languages.getShopErrorFieldRequired())
    }

    class UIParams(
        val sectionId: String,
        val backgroundColor: Int,
        val toggleColor: Int,
        val toggleSelectedColor: Int,
        val textFont: GBSettingsFont,
        val textColor: Int,
        val hintColor: Int,
        val isRtl: Boolean
    ) : BaseUIParameters()
}
