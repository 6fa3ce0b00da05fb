/*
 * Callbacks that the bag reminder's buttons call right after starting their activity.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.interfaces

/** Hears the bag reminder's buttons, once they have opened their screen. */
interface BagReminderListener {
    fun onCheckoutButtonClick()
    fun onSeeBagButtonClick()
}
