/*
 * Implements the PayPal payment module by passing the order id, section id and listener unchanged
 * to PaypalPaymentAPIManager.payOrderPaypal; the bridge keeps no state.
 */
package com.obvizo.v2.payment.paypal.module

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.payment.paypal.core.data.PaypalPaymentAPIManager

/** The PayPal payment module: the shop creates the transaction, which the customer approves on PayPal's page. */
class GBPaymentPaypalModuleBridge : IPaymentPaypalModuleInterface {

    override fun executePayment(orderId: String?, sectionId: String, listener: CommerceAPIManagerListener<GBPaymentResponse>) =
        PaypalPaymentAPIManager.payOrderPaypal(orderId, sectionId, listener)
}
