/*
 * Checks a slot list for any slot flagged available; a null or empty list gives false.
 */
package com.obvizo.v2.commerce.core.utils

import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots

object DeliverySlotsUtils {

    /** True when one of the slots can still be booked. */
    fun hasDeliverySlotsAvailable(slots: List<GBDeliverySlots>?): Boolean = slots?.any { it.available } == true
}
