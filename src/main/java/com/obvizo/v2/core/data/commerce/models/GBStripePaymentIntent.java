/*
 * Carries only the intent's client secret from the server.
 */
package com.obvizo.v2.core.data.commerce.models;

/** The answer of the card (SCA) pay endpoint: the intent that the Stripe SDK confirms. */
public class GBStripePaymentIntent {
    public String clientSecret;
}
