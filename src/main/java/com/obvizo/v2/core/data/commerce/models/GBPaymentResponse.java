/*
 * Holds a status, the order number and e-mail, and an optional page to continue on. It is
 * Serializable, so it can travel as an Intent extra.
 */
package com.obvizo.v2.core.data.commerce.models;

import java.io.Serializable;

/** The result of a pay endpoint. PENDING with a finalRedirectUrl: the payment goes on on that page. */
public class GBPaymentResponse implements Serializable {
    public PaymentStatus status;
    public String finalRedirectUrl;
    public String orderNum;
    public String email;

    public String getFinalRedirectUrl() {
        return finalRedirectUrl;
    }

    public enum PaymentStatus { SUCCESS, FAILED, PENDING, OFFLINEPAYMENT, UNKNOWN }
}
