/*
 * Holds an order as the server sends it, plus helpers that search its lists. Shipping lookups all
 * go through findShippingMethod, which searches availableShippingMethods by id. A stored
 * shippingMethodId therefore counts only while that list still offers it.
 */
package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.core.users.data.GBCustomerAddress;

import java.util.ArrayList;
import java.util.List;

/** The server's checkout order, returned whole by every order endpoint (JSON keys: the fields in snake_case). */
public class GBOrder {
    public String id;
    public String orderNumber;
    public String userId;
    public String phone;
    public String firstName;
    public String lastName;
    public String company;
    public String vatNumber;
    public String customerNote;
    public String promoCode;
    public boolean acceptTerms;
    public boolean readyToPay;
    public boolean isSelectedShippingMethodValid;
    public double subtotal;
    public double discount;
    public double shippingPrice;
    public double total;
    public List<GBVariantOrder> items;
    public GBCustomerAddress shippingAddress;
    public GBCustomerAddress billingAddress;
    public String shippingAddressId;
    public String billingAddressId;
    public String shippingMethodId;
    public GBShippingMethod shippingMethod;
    public GBShippingMethod.ShippingType shippingType;
    public List<GBShippingMethod> availableShippingMethods;
    public GBPaymentServicesInfo availablePaymentMethods;
    /** Client side only: the order holds local edits not yet sent. */
    public transient boolean toUpdateOnServer;

    public String getShippingMethodId() {
        return shippingMethodId;
    }

    public boolean hasShippingMethods() {
        return availableShippingMethods != null && !availableShippingMethods.isEmpty();
    }

    public boolean hasShippingMethodSelected() {
        // False for a null id, an empty method list, or an id no longer offered.
        return isShippingMethodValid(shippingMethodId);
    }

    public boolean isShippingMethodValid(String shippingMethodId) {
        return findShippingMethod(shippingMethodId) != null;
    }

    public boolean hasShippingMethodsWithShippingType(GBShippingMethod.ShippingType type) {
        List<GBShippingMethod> methods = getShippingMethodsWithShippingType(type);
        // Covers both the null list (no methods at all) and an empty one (none of this type).
        return methods != null && !methods.isEmpty();
    }

    public List<GBShippingMethod> getShippingMethodsWithShippingType(GBShippingMethod.ShippingType type) {
        // Null when the order offers no methods at all. An empty list when none has this type,
        // e.g. only TRANSPORT methods when PICKUP is asked for.
        if (!hasShippingMethods()) return null;
        List<GBShippingMethod> methods = new ArrayList<>();
        for (GBShippingMethod method : availableShippingMethods) {
            if (method.shippingType == type) methods.add(method);
        }
        return methods;
    }

    public List<GBDeliverySlots> getDeliverySlotsForShippingMethod(String shippingMethodId) {
        GBShippingMethod method = findShippingMethod(shippingMethodId);
        // Null both for an unknown id and for a method without slots.
        return method != null ? method.deliverySlots : null;
    }

    public boolean hasPaymentMethods() {
        // Any of the three levels may be missing, and any gap means no payment methods.
        return availablePaymentMethods != null && availablePaymentMethods.services != null && !availablePaymentMethods.services.isEmpty();
    }

    private GBShippingMethod findShippingMethod(String shippingMethodId) {
        if (shippingMethodId == null || !hasShippingMethods()) return null;
        for (GBShippingMethod method : availableShippingMethods) {
            // Calling equals on the given id skips methods whose own id is null; the first match
            // wins.
            if (shippingMethodId.equals(method.id)) return method;
        }
        return null;
    }
}
