/*
 * Shares one holder of the PayPal bridge. INSTANCE is created when the class loads, and
 * getInstance always returns that same object.
 */
package com.obvizo.v2.commerce.module.payment.paypal;

import com.obvizo.v2.commerce.module.payment.GBPaymentModuleManager;
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface;

public class GBPaymentPaypalModuleManager extends GBPaymentModuleManager<IPaymentPaypalModuleInterface> {

    private static final GBPaymentPaypalModuleManager INSTANCE = new GBPaymentPaypalModuleManager();

    public static GBPaymentPaypalModuleManager getInstance() {
        return INSTANCE;
    }
}
