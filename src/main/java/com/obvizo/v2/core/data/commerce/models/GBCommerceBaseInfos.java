/*
 * A plain holder read field by field; its visibility fields tell each checkout form field to hide,
 * allow or require.
 */
package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.core.users.data.GBCustomerAddress;

/** The shop's checkout settings; the field names are the JSON keys. */
public class GBCommerceBaseInfos {
    /**
     * These are Boolean objects, so a value can be null as well as true or false.
     */
    public Boolean guest_order_enabled;
    public Boolean delivery_slots_enabled;
    public String currency;
    /**
     * OPTIONAL until a value is assigned.
     */
    public FieldVisibility company_visibility = FieldVisibility.OPTIONAL;
    public FieldVisibility vat_number_visibility = FieldVisibility.OPTIONAL;
    public FieldVisibility phone_number_visibility = FieldVisibility.OPTIONAL;
    public FieldVisibility customer_note_visibility = FieldVisibility.OPTIONAL;
    public GBCustomerAddress commerce_address;

    public enum FieldVisibility { HIDDEN, OPTIONAL, MANDATORY }
}
