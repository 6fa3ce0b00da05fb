/*
 * Holds one bridge of type T per payment module. A non-null bridge is what makes isModuleActivated
 * true, and setting null again deactivates the module.
 */
package com.obvizo.v2.commerce.module.payment;

/**
 * A payment module: it is activated once the app has registered its bridge (GBApplication does so at start).
 */
public class GBPaymentModuleManager<T> {

    private T bridgeImplementation;

    public boolean isModuleActivated() {
        return bridgeImplementation != null;
    }

    public T getBridgeImplementation() {
        return bridgeImplementation;
    }

    public void setBridgeImplementation(T bridgeImplementation) {
        this.bridgeImplementation = bridgeImplementation;
    }
}
