/*
 * Plugs MercadoPago into the checkout's module interface. initModule clears the shared result, and
 * the exposed LiveData is the same object as MercadoPagoRepositoryData's, so whatever that object
 * posts reaches the checkout. executePayment starts the "pay" request with the caller's listener
 * wrapped in an ExecutePaymentListener that also holds the context and section.
 */
package com.obvizo.v2.payment.mercadopago.module

import android.content.Context
import androidx.lifecycle.LiveData
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoPaymentAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData

/** The MercadoPago payment module: the customer pays on MercadoPago's page, and the checkout observes the result. */
class GBPaymentMercadoPagoModuleBridge : IPaymentMercadoPagoModuleInterface {

    /** A new checkout starts with no result from an earlier one. */
    override fun initModule() {
        // This assigns value rather than calling postValue, so it must run on the main thread. The
        // clear then takes effect at once, before any payment starts.
        MercadoPagoRepositoryData.liveMercadoPagoResponse.value = null
    }

    override val liveMercadoPagoResponse: LiveData<MercadoPagoPaymentResponse>
        get() = MercadoPagoRepositoryData.liveMercadoPagoResponse

    override fun executePayment(context: Context, orderId: String?, sectionId: String, listener: CommerceAPIManagerListener<GBPaymentResponse>) =
        MercadoPagoPaymentAPIManager.payOrderMercadoPago(orderId, sectionId, ExecutePaymentListener(context, sectionId, listener))
}
