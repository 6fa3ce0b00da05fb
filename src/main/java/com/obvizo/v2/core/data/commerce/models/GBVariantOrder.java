/*
 * One order line: product, image, quantity, its total and struck-out total prices, and option
 * values.
 */
package com.obvizo.v2.core.data.commerce.models;

import java.util.Map;

/** One line of an order. */
public class GBVariantOrder {
    public GBProduct product;
    public GBMedia media;
    public int quantity;
    public double totalPrice;
    public double totalStrikePrice;
    /** The variant's options in their order, e.g. Size: M. */
    public Map<String, String> nameToValueOptionMap;
}
