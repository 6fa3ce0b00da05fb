/*
 * Shares one holder of the sandbox payment bridge. INSTANCE is created when the class loads, and
 * getInstance always returns that same object.
 */
package com.obvizo.v2.commerce.module.payment.sandbox;

import com.obvizo.v2.commerce.module.payment.GBPaymentModuleManager;
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface;

public class GBPaymentSandboxModuleManager extends GBPaymentModuleManager<IPaymentSandboxModuleInterface> {

    private static final GBPaymentSandboxModuleManager INSTANCE = new GBPaymentSandboxModuleManager();

    public static GBPaymentSandboxModuleManager getInstance() {
        return INSTANCE;
    }
}
