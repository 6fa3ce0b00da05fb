package com.obvizo.v2.core.users.data;

import java.util.List;

/** The signed-in user's customer record on the shop (JSON keys: the fields in snake_case). */
public class GBCustomer {
    public String firstName;
    public String lastName;
    private String phone;
    private List<GBCustomerAddress> addresses;
    /** The saved cards, once GBApiCommerceUserManager.getCardsList has fetched them. */
    private GBCustomerStripeData stripeData;

    public String getPhone() {
        return phone;
    }

    public GBCustomerStripeData getStripeData() {
        return stripeData;
    }

    public void setStripeData(GBCustomerStripeData stripeData) {
        this.stripeData = stripeData;
    }

    public boolean hasAddress() {
        return addresses != null && !addresses.isEmpty();
    }

    /** The first of the customer's addresses. */
    public GBCustomerAddress getDefaultAddress() {
        return hasAddress() ? addresses.get(0) : null;
    }
}
