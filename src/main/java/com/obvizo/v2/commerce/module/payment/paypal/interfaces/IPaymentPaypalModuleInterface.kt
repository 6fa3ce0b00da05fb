/*
 * Defines the PayPal bridge: it pays an order within a section and reports the payment response
 * through the listener.
 */
package com.obvizo.v2.commerce.module.payment.paypal.interfaces

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

interface IPaymentPaypalModuleInterface {
    fun executePayment(orderId: String?, sectionId: String, listener: CommerceAPIManagerListener<GBPaymentResponse>)
}
