/*
 * Handles each MercadoPago payment response. It records the start of a regular MercadoPago payment
 * in the bag stats and publishes the response through MercadoPagoRepositoryData. It then either
 * sends the user to external authorization or passes the response straight to the wrapped
 * listener.
 */
package com.obvizo.v2.payment.mercadopago.module

import android.content.Context

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData

class ExecutePaymentListener(
    private val context: Context,
    private val sectionId: String,
    private val listener: CommerceAPIManagerListener<GBPaymentResponse>
) : CommerceAPIManagerListener<GBPaymentResponse> {

    override fun onRequestResponse(commerceApiResponse: CommerceAPIResponse<GBPaymentResponse>?) {
        // Runs on every response, whatever its status, so stats get one entry per response
        // received.
        CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(StatsManager.PaymentMethod.MERCADOPAGO, StatsManager.CheckoutPath.REGULAR)
        val mercadoPagoResult = MercadoPagoPaymentResponse()
        mercadoPagoResult.setPaymentResponse(commerceApiResponse)
        // Stored before the branch, so the stored response is already set when the authorization
        // activity starts.
        MercadoPagoRepositoryData.setLiveMercadoPagoResponse(mercadoPagoResult)
        val finalRedirectUrl = commerceApiResponse?.dataResponse?.finalRedirectUrl
        // A pending payment with a redirect URL needs external authorization before completing
        if (finalRedirectUrl != null && commerceApiResponse.dataResponse.status == GBPaymentResponse.PaymentStatus.PENDING) {
            // The wrapped listener is not called on this path.
            MercadoPagoPaymentExternalAuthorizationActivity.startActivity(context, commerceApiResponse.dataResponse.finalRedirectUrl!!, sectionId)
        } else {
            // Covers a null response, a missing redirect URL, and any non-pending status.
            listener.onRequestResponse(commerceApiResponse)
        }
    }
}
