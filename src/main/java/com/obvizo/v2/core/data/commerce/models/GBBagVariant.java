/*
 * Pairs one variant with how many of it the bag holds.
 */
package com.obvizo.v2.core.data.commerce.models;

/** One bag line. */
public class GBBagVariant {
    public GBVariant variant;
    public int quantity;
}
