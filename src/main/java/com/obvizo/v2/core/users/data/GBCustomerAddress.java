/*
 * Holds one address as plain public fields plus client-side flags, and gives a field-by-field copy
 * so a form can be edited without touching the original.
 */
package com.obvizo.v2.core.users.data;

/** A customer address, or the address form of a checkout (JSON keys: the fields in snake_case). */
public class GBCustomerAddress implements Cloneable {
    public String id;
    public String firstName;
    public String lastName;
    public String company;
    public String vatNumber;
    public String street;
    public String extra;
    public String zipcode;
    public String city;
    /** ISO code. */
    public String country;
    public String countryLabel;
    /** Region code. */
    public String state;
    public String stateLabel;
    public String email;
    public String phone;
    public boolean isShipping;
    /** Client side only, never sent. */
    public transient boolean toUpdateOnServer;
    /**
     * New addresses default to the normal checkout's form rules.
     */
    public transient CheckoutAddressType checkoutAddressType = CheckoutAddressType.CHECKOUT_ADDRESS_NORMAL;

    public static GBCustomerAddress getCopyOf(GBCustomerAddress address) {
        try {
            // Object.clone copies each field, and every field is a string, boolean or enum, so the
            // copy's fields can be reassigned on their own. A null address gives null.
            return address != null ? (GBCustomerAddress) address.clone() : null;
        } catch (CloneNotSupportedException e) {
            // This cannot happen, as the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /** The fast checkout's forms are checked with its own rules. */
    public enum CheckoutAddressType { CHECKOUT_ADDRESS_NORMAL, CHECKOUT_ADDRESS_FAST }
}
