/*
 * One shipping option: its name, price, type and slots. GBOrder finds these by id and filters them
 * by shippingType.
 */
package com.obvizo.v2.core.data.commerce.models;

import java.util.List;

/** One shipping option of an order, with its own delivery slots and the one chosen. */
public class GBShippingMethod {
    public String id;
    public String name;
    public double price;
    public ShippingType shippingType;
    public List<GBDeliverySlots> deliverySlots;
    public GBDeliverySlots selectedDeliverySlot;

    /** Every known type but TRANSPORT is delivered or picked up in a slot. */
    public enum ShippingType { TRANSPORT, PICKUP, LOCAL_DELIVERY, UNKNOWN }
}
