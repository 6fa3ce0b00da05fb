/* Stand-in for the Stripe Android SDK: see Stripe.kt. */
package com.stripe.android.model

class PaymentIntent(val clientSecret: String?, val lastPaymentError: Error?) {
    class Error(val code: String?)
}
