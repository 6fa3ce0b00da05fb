/*
 * Defines the Stripe bridge in steps. First a payment intent is requested for an order and payment
 * method. executePayment then takes that GBStripePaymentIntent, and getPaymentStatus works on the
 * checkout view model. A Stripe result can be turned into a failure message or null.
 */
package com.obvizo.v2.commerce.module.payment.stripe.interfaces

import android.app.Activity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.stripe.android.PaymentIntentResult

interface IPaymentStripeModuleInterface {
    fun generatePaymentIntentClientSecret(sectionId: String, orderId: String, paymentMethod: CommerceCheckoutPaymentMethod,
                                          isPayOneClick: Boolean?, listener: CommerceAPIManagerListener<GBStripePaymentIntent>)

    /**
     * isLooping defaults to false, so Kotlin callers may omit it, but Java callers must pass it.
     */
    fun getPaymentStatus(currentActivity: Activity, viewModel: CommerceCheckoutViewModel, sectionId: String, orderId: String,
                         displayError: Boolean, isLooping: Boolean = false)

    fun executePayment(paymentIntent: GBStripePaymentIntent, paymentMethod: CommerceCheckoutPaymentMethod)

    fun getPaymentPaymentIntentResultFailureMessage(paymentIntentResult: PaymentIntentResult): String?
}
