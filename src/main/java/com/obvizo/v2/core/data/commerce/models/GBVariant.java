/*
 * Holds the price, compare-at price, stock and option values of one variant.
 */
package com.obvizo.v2.core.data.commerce.models;

import java.util.Map;

/** A purchasable variant of a product. */
public class GBVariant {
    public String id;
    public GBProduct product;
    public GBMedia media;
    public double price;
    public double compareAt;
    /** -1: unlimited. */
    public int stock;
    /** Its value of each of the product's options, e.g. Size: M. */
    public Map<String, String> options;

    public boolean hasStock() {
        // Any non-zero stock counts, so -1 (unlimited) is in stock.
        return stock != 0;
    }
}
