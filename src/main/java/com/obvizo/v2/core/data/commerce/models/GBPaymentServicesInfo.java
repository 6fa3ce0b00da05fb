/*
 * Holds the keys and account the payment screens need, plus the enabled services. It also maps
 * between service types and their lower-case names.
 */
package com.obvizo.v2.core.data.commerce.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The shop's payment configuration, and the payment methods an order offers. */
public class GBPaymentServicesInfo {
    public String platformPublicKey;
    public String stripeAccountId;
    public List<PaymentType> services;

    public List<String> getListServicesNames() {
        List<String> names = new ArrayList<>();
        if (services != null) {
            // Names keep the order of services; a null list gives an empty one.
            for (PaymentType type : services) names.add(type.getServiceName());
        }
        return names;
    }

    public enum PaymentType {
        STRIPE, CB_ONECLICK, OFFLINE, SANDBOX, PAYPAL, GPAY, ONECLICK, MERCADOPAGO, CLASSIC, UNKNOWN;

        /** The name the API and the payment screens use, e.g. "sandbox". */
        public String getServiceName() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static PaymentType getTypeByName(String name) {
            for (PaymentType type : values()) {
                // The match ignores case, so "PayPal" gives PAYPAL and
                // getTypeByName(t.getServiceName()) returns t. A null or unknown name gives
                // UNKNOWN.
                if (type.name().equalsIgnoreCase(name)) return type;
            }
            return UNKNOWN;
        }
    }
}
