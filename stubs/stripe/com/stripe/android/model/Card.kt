/* Stand-in for the Stripe Android SDK: see Stripe.kt. */
package com.stripe.android.model

class Card(val number: String?, val expMonth: Int?, val expYear: Int?, val cvc: String?, val name: String?) {
    fun toPaymentMethodParamsCard(): PaymentMethodCreateParams.Card = PaymentMethodCreateParams.Card(number, expMonth, expYear, cvc)
}
