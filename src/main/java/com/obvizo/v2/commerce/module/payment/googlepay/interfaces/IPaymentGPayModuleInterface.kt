/*
 * Defines what a Google Pay bridge must do: pay an order, possibly as a one-click payment, and
 * report through the listener.
 */
package com.obvizo.v2.commerce.module.payment.googlepay.interfaces

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

interface IPaymentGPayModuleInterface {
    /** The listener may receive null when Google Pay gives no answer. */
    fun executePayment(orderId: String?, isOneClick: Boolean, listener: CommerceAPIManagerListener<GBPaymentResponse>)
}
