/*
 * Carries one MercadoPago payment outcome: an API response reached through accessors, and a public
 * error message field. Both are null until set.
 */
package com.obvizo.v2.commerce.module.payment.mercadopago.data;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;

/** The last MercadoPago payment result, observed by the checkout. */
public class MercadoPagoPaymentResponse {

    private CommerceAPIResponse<GBPaymentResponse> paymentResponse;
    public String errorMessage;

    public CommerceAPIResponse<GBPaymentResponse> getPaymentResponse() {
        return paymentResponse;
    }

    public void setPaymentResponse(CommerceAPIResponse<GBPaymentResponse> paymentResponse) {
        this.paymentResponse = paymentResponse;
    }
}
