/* Stand-in for the Stripe Android SDK: see Stripe.kt. */
package com.stripe.android.model

class PaymentMethodCreateParams private constructor(val card: Card) {
    class Card(val number: String?, val expiryMonth: Int?, val expiryYear: Int?, val cvc: String?)

    companion object {
        @JvmStatic
        fun create(card: Card): PaymentMethodCreateParams = PaymentMethodCreateParams(card)
    }
}
