/*
 * Implements the sandbox payment module by passing the order id and listener unchanged to
 * SandboxPaymentAPIManager.payOrderSandbox; the bridge keeps no state.
 */
package com.obvizo.v2.payment.sandbox.module

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.payment.sandbox.core.data.SandboxPaymentAPIManager

/** The sandbox payment module: the shop's test mode pays the order. */
class GBPaymentSandboxModuleBridge : IPaymentSandboxModuleInterface {

    override fun executePayment(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) =
        SandboxPaymentAPIManager.payOrderSandbox(orderId, listener)
}
