/*
 * Formats each commerce event as its name followed by space-separated key=value pairs and logs it
 * at info level under one tag.
 */
package com.obvizo.v2.core.data.stats

import com.obvizo.v2.core.common.utils.GBLog

/**
 * Stand-in for the commerce events of Firebase Analytics, an outside service that is not rebuilt
 * here: each GA4 e-commerce event is logged instead of sent.
 */
class CommerceFirebaseManager {

    fun trackViewItemList(listName: String?) {
        // A null list name logs as "item_list_name=null".
        logEvent("view_item_list", "item_list_name=$listName")
    }

    fun trackAddPaymentInfo() {
        logEvent("add_payment_info", "")
    }

    fun trackBeginCheckout(subtotal: Double, currency: String, orderNumber: String) {
        // Example: 12.5, "EUR", "A1" logs "begin_checkout value=12.5 currency=EUR
        // transaction_id=A1".
        logEvent("begin_checkout", "value=$subtotal currency=$currency transaction_id=$orderNumber")
    }

    private fun logEvent(name: String, params: String) {
        GBLog.i(TAG, "$name $params")
    }

    companion object {
        private const val TAG = "CommerceFirebaseManager"
    }
}
