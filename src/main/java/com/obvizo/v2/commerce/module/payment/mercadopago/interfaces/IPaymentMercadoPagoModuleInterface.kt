/*
 * Defines the MercadoPago bridge. initModule prepares it, and executePayment needs a Context and a
 * section id besides the order and listener. Payment results are also exposed as LiveData for
 * observers.
 */
package com.obvizo.v2.commerce.module.payment.mercadopago.interfaces

import android.content.Context
import androidx.lifecycle.LiveData
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

interface IPaymentMercadoPagoModuleInterface {
    fun initModule()

    val liveMercadoPagoResponse: LiveData<MercadoPagoPaymentResponse>

    fun executePayment(context: Context, orderId: String?, sectionId: String, listener: CommerceAPIManagerListener<GBPaymentResponse>)
}
