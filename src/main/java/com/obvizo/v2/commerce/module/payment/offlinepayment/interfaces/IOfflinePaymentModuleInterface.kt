/*
 * Defines the offline payment bridge: it pays an order, whose id may be null, and reports through
 * the listener.
 */
package com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

interface IOfflinePaymentModuleInterface {
    fun executePayment(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>)
}
