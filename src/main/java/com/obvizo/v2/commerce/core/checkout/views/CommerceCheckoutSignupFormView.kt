/*
 * Collects the guest's sign-up e-mail and password into the view model's signup data. initUI binds
 * the view model and sets up both fields. Each field's watcher passes its text to
 * updateSignupData, which edits one shared CommerceCheckoutSignupData and republishes it, marking
 * whether the change should go to the server. validateInputData flags the fields that aren't
 * ready, and the companion supplies the field style and watcher helper used here.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * The account a guest must create when the shop takes no guest orders: e-mail and password. The e-mail goes to the
 * order a second after the last key; the password waits for the sign-up.
 */
class CommerceCheckoutSignupFormView(context: Context) : CommerceCheckoutBaseView(context) {

    val emailField = GBProfileBasicField(context, null)
    val passwordField = GBProfileBasicField(context, null)
    private val mUpdateHandler = Handler(Looper.getMainLooper())

    init {
        addView(emailField)
        addView(passwordField)
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(padding, 0, padding, padding)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        emailField.initField(fieldParams(sectionId), true)
        emailField.setLabel(Languages.getEmail())
        emailField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        // Adds an e-mail format check to the field's input validators.
        emailField.editTextContainer.inputValidators.add(GBEmailInputValidator())
        emailField.editText.addTextChangedListener(watcher { email ->
            mUpdateHandler.removeCallbacksAndMessages(null)
            mUpdateHandler.postDelayed({ updateSignupData(true) { it.email = email } }, 1000L)
        })
        passwordField.initField(fieldParams(sectionId), true)
        passwordField.setLabel(Languages.getCommerceCheckoutPassword())
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        // The password is stored at every key, without delay, and marked not for the server.
        passwordField.editText.addTextChangedListener(watcher { password -> updateSignupData(false) { it.password = password } })
    }

    private fun updateSignupData(updateToServer: Boolean, change: (CommerceCheckoutSignupData) -> Unit) {
        // Starts from a new CommerceCheckoutSignupData when none was published yet.
        val signupData = mViewModel.getSignupLiveData().value ?: CommerceCheckoutSignupData()
        change(signupData)
        // The flag belongs to the whole object, so a password edit sets it back to false until the
        // next e-mail write.
        signupData.updateToServer = updateToServer
        // Setting the value again, even on the same object, notifies the LiveData's observers.
        mViewModel.getSignupLiveData().value = signupData
    }

    /** Shows the error of each field that can't be sent. */
    fun validateInputData(fieldId: Int?) {
        // Both checks run, so both errors can show at once.
        if (!emailField.isFieldReadyToBeSent) emailField.animateFieldError(Languages.getShopErrorEmailRequired())
        if (!passwordField.isFieldReadyToBeSent) passwordField.animateFieldError(Languages.getShopErrorFieldRequired())
    }

    companion object {
        /** The checkout's field style for a section. */
        fun fieldParams(sectionId: String?) = GBAbsField.UIParams().apply {
            // Field text uses the subtitle font, while the label and border take the text font's
            // colour on a transparent background.
            val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mLabelColor = textFont.color
            mFieldBorderColor = textFont.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        }

        /**
         * Wraps a lambda as a TextWatcher that reacts only after each change, passing the whole
         * text as a string.
         */
        fun watcher(onText: (String) -> Unit) = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) = onText(s.toString())
        }
    }
}
