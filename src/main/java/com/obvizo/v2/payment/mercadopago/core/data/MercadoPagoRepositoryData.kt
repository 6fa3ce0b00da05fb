/*
 * Holds one process-wide MutableLiveData with the latest MercadoPago payment response; any thread
 * may set it through postValue, and observers get it on the main thread.
 */
package com.obvizo.v2.payment.mercadopago.core.data

import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse

/** The last MercadoPago payment result, which the checkout observes. */
object MercadoPagoRepositoryData {
    val liveMercadoPagoResponse = MutableLiveData<MercadoPagoPaymentResponse>()

    /** From any thread. */
    fun setLiveMercadoPagoResponse(response: MercadoPagoPaymentResponse) = liveMercadoPagoResponse.postValue(response)
}
