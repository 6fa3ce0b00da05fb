package com.obvizo.v2.core.data.commerce.models;

/** A purchasable variant of a product. */
public class GBVariant {
    public String id;
    public GBProduct product;
    public GBMedia media;
    public double price;
    public double compareAt;
    /** -1: unlimited. */
    public int stock;

    public boolean hasStock() {
        return stock != 0;
    }
}
