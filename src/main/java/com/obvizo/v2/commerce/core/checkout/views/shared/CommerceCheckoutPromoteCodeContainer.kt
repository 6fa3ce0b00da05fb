/*
 * Inflates the promo code layout and ties it to the checkout view model. initUI styles the toggle,
 * field, button and message, and registers two observers: one on the error message and one on the
 * order. setOnApplyClickListener hands the trimmed code to the caller. The outcome comes back only
 * through those two observers, which show a refusal message or switch on the toggle with the
 * accepted code.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * "I have a promo code": the toggle reveals the code field and its Apply button. It shows the code the order took,
 * and the message of a code that was refused.
 */
class CommerceCheckoutPromoteCodeContainer(context: Context) : CommerceCheckoutBaseView(context) {

    val promoCodeToggle: CommerceCheckoutToggleLineView
    val codeContainer: View
    val codeEditText: EditText
    val applyButton: GBButtonIcon
    val messageTextView: GBTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_promo_code_layout, this, true)
        promoCodeToggle = findViewById(R.id.view_toggle_promo_code)
        codeContainer = findViewById(R.id.view_promo_code_container)
        codeEditText = findViewById(R.id.view_et_promo_code)
        applyButton = findViewById(R.id.view_btn_apply)
        messageTextView = findViewById(R.id.view_tv_message)
    }

    fun initUI(uiParams: UIParams) {
        initUI(uiParams.sectionId)
        setBackgroundColor(uiParams.backgroundColor)
        promoCodeToggle.initUI(Languages.getCommerceCheckoutPromoCode(), uiParams.textFont, uiParams.toggleColor, uiParams.toggleSelectedColor, uiParams.isRtl)
        // Only the code container's visibility follows the switch; the typed code is kept while it
        // is hidden.
        promoCodeToggle.setSwitchListener { _, isChecked -> codeContainer.visibility = if (isChecked) View.VISIBLE else View.GONE }
        codeEditText.setTextColor(uiParams.textColor)
        codeEditText.setHintTextColor(uiParams.hintColor)
        codeEditText.hint = Languages.getCommerceCheckoutPromoCodePlaceholder()
        applyButton.styleButtonWithLevel(1, uiParams.applyButton)
        applyButton.text = Languages.getCommerceCheckoutPromoCodeApply()
        messageTextView.setTextColor(uiParams.subtitleColor)
        layoutDirection = if (uiParams.isRtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR

        // The view's context has to be a LifecycleOwner, such as an activity, or the cast throws;
        // the observers stop with that owner's lifecycle. Calling initUI again registers another
        // pair of observers.
        mViewModel.mErrorMessageLiveData.observe(context as LifecycleOwner, Observer { message ->
            messageTextView.text = message
            // A null message hides the text view, so clearing the LiveData removes the refusal
            // message.
            messageTextView.visibility = if (message != null) View.VISIBLE else View.GONE
        })
        mViewModel.mOrderLiveData.observe(context as LifecycleOwner, Observer { order ->
            if (order?.promoCode != null) {
                promoCodeToggle.setSwitchChecked(true)
                codeEditText.setText(order.promoCode)
            }
        })
    }

    /** The listener gets the code typed in; the message of an earlier code goes. */
    fun setOnApplyClickListener(listener: (String) -> Unit) {
        applyButton.setOnClickListener {
            // Cleared before the listener runs, so an earlier refusal does not stay on screen
            // while the new code is being applied.
            mViewModel.mErrorMessageLiveData.value = null
            // Surrounding spaces are trimmed: "  abc " is passed as "abc", and an empty field is
            // passed as "".
            listener(codeEditText.text.toString().trim())
        }
    }

    class UIParams(
        val sectionId: String,
        val backgroundColor: Int,
        val toggleColor: Int,
        val toggleSelectedColor: Int,
        val textFont: GBSettingsFont,
        val textColor: Int,
        val subtitleColor: Int,
        val hintColor: Int,
        val applyButton: GBSettingsButton?,
        val isRtl: Boolean
    )
}
