/*
 * Holds one saved card's id and its display details: brand, last four digits, and expiry month and
 * year.
 */
package com.obvizo.v2.core.users.data;

/** A card saved on the customer's Stripe account (JSON: id, card{brand, last4, exp_month, exp_year}). */
public class GBCustomerSource {
    public String id;
    private Card card;

    public Card getCard() {
        return card;
    }

    public static class Card {
        public String brand;
        public String last4;
        public int expMonth;
        public int expYear;
    }
}
