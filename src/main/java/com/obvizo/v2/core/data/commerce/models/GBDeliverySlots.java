/*
 * Holds a slot's id, its start and end as strings, and whether it can still be chosen.
 */
package com.obvizo.v2.core.data.commerce.models;

/** One delivery (or pickup) time slot of a shipping method. */
public class GBDeliverySlots {
    public String id;
    public String startDate;
    public String endDate;
    public boolean available;
}
