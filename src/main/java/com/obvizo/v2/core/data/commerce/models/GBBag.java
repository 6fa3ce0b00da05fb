/*
 * Holds the bag as a list of lines, each a variant and its quantity, and checks stock against
 * them.
 */
package com.obvizo.v2.core.data.commerce.models;

import java.util.List;

/** The shopping bag. */
public class GBBag {
    public String id;
    public List<GBBagVariant> items;

    /** True unless the bag already holds all the stock of this variant (a stock of -1 is unlimited). */
    public boolean hasVariantMoreStock(String variantId) {
        if (items == null) return true;
        for (GBBagVariant item : items) {
            if (item.variant != null && item.variant.id.equals(variantId)) {
                // The first line with this variant decides. For example, stock 3 with quantity 3
                // gives false, and stock -1 is always true.
                return item.variant.stock == -1 || item.variant.stock > item.quantity;
            }
        }
        return true;
    }
}
