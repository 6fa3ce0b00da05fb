/* Stand-in for the Stripe Android SDK: see Stripe.kt. */
package com.stripe.android.model

class ConfirmPaymentIntentParams private constructor(
    val clientSecret: String,
    val paymentMethodId: String?,
    val paymentMethodCreateParams: PaymentMethodCreateParams?
) {
    var setupFutureUsage: SetupFutureUsage? = null

    /**
     * Only OnSession here; the SDK also has OffSession.
     */
    enum class SetupFutureUsage { OnSession }

    companion object {
        @JvmStatic
        fun createWithPaymentMethodId(paymentMethodId: String, clientSecret: String): ConfirmPaymentIntentParams =
            ConfirmPaymentIntentParams(clientSecret, paymentMethodId, null)

        @JvmStatic
        fun createWithPaymentMethodCreateParams(params: PaymentMethodCreateParams, clientSecret: String): ConfirmPaymentIntentParams =
            ConfirmPaymentIntentParams(clientSecret, null, params)
    }
}
