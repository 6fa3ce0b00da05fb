/*
 * Implements the offline payment module by passing the order id and listener unchanged to
 * OfflinePaymentAPIManager.payOrderOfflinePayment; the bridge keeps no state of its own.
 */
package com.obvizo.v2.payment.offlinepayment.module

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.payment.offlinepayment.core.data.OfflinePaymentAPIManager

/** The offline payment module: the order is placed, to be paid outside the app (transfer, cash on delivery...). */
class GBOfflinePaymentModuleBridge : IOfflinePaymentModuleInterface {

    override fun executePayment(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) =
        OfflinePaymentAPIManager.payOrderOfflinePayment(orderId, listener)
}
