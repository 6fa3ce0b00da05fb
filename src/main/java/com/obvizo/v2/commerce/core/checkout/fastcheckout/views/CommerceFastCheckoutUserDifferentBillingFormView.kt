/*
 * Keeps the delivery form's behaviour but hides only the e-mail and phone. The names therefore
 * stay visible and are typed in directly instead of being copied from the address.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet

import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField

/** The fast checkout's separate billing address: the delivery form with the billing person's first and last names. */
class CommerceFastCheckoutUserDifferentBillingFormView(context: Context, attrs: AttributeSet?) : CommerceFastCheckoutUserFormView(context, attrs) {

    override fun hiddenFields(): List<GBProfileBasicField> = listOf(emailField, phoneNumberField)
}
