/*
 * Shares one holder of the Google Pay bridge. INSTANCE is created when the class loads, and
 * getInstance always returns that same object.
 */
package com.obvizo.v2.commerce.module.payment.googlepay;

import com.obvizo.v2.commerce.module.payment.GBPaymentModuleManager;
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface;

public class GBPaymentGPayModuleManager extends GBPaymentModuleManager<IPaymentGPayModuleInterface> {

    private static final GBPaymentGPayModuleManager INSTANCE = new GBPaymentGPayModuleManager();

    public static GBPaymentGPayModuleManager getInstance() {
        return INSTANCE;
    }
}
