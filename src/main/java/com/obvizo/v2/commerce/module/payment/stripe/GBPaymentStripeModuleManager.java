/*
 * Shares one holder of the Stripe bridge. INSTANCE is created when the class loads, and
 * getInstance always returns that same object.
 */
package com.obvizo.v2.commerce.module.payment.stripe;

import com.obvizo.v2.commerce.module.payment.GBPaymentModuleManager;
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface;

public class GBPaymentStripeModuleManager extends GBPaymentModuleManager<IPaymentStripeModuleInterface> {

    private static final GBPaymentStripeModuleManager INSTANCE = new GBPaymentStripeModuleManager();

    public static GBPaymentStripeModuleManager getInstance() {
        return INSTANCE;
    }
}
