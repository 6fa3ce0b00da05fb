/*
 * Holds the checkout's shared state as LiveData: the bag, the bag's lines derived from it, the
 * order being checked out and the last checkout error. The bag and the error go through
 * CommerceRepository.postOnMain, so API callbacks on other threads can set them.
 * registStartPaymentFlow reads the pending order's current value to log its number and subtotal.
 * The static helpers work on a bag's lines in place.
 */
package com.obvizo.v2.commerce.core.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.utils.ConsumableData
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.stats.StatsManager

/**
 * The bag as the shop's API last answered it (CommerceRepository loads it), the order being checked out, and the
 * last checkout error.
 * The start of a payment is a stats event: the stats services are stand-ins that log it (see StatsManager).
 */
class CommerceBagRepositoryData {
    private val mGbBagLive = MutableLiveData<GBBag?>()
    val gbBagLive: LiveData<GBBag?> = mGbBagLive
    /**
     * Follows mGbBagLive: a null bag gives null lines, not an empty list.
     */
    val listBagVariants: LiveData<List<GBBagVariant>?> = Transformations.map(mGbBagLive) { it?.items }

    /**
     * Held as given; this class never sets a value in it, it only reads it.
     */
    private var mPendingOrder: MutableLiveData<GBOrder>? = null
    private val mCheckoutError = MutableLiveData<ConsumableData<ErrorAPIResponse>>()

    /** The bag an API call answered with; from any thread. */
    fun setBag(bag: GBBag?) = CommerceRepository.postOnMain(mGbBagLive, bag)

    fun setPendingOrder(order: MutableLiveData<GBOrder>?) {
        mPendingOrder = order
    }

    fun setCheckoutError(error: ConsumableData<ErrorAPIResponse>) = CommerceRepository.postOnMain(mCheckoutError, error)

    /** Reports that the order being checked out goes to payment, by [method] and [path]; from any thread. */
    fun registStartPaymentFlow(method: StatsManager.PaymentMethod, path: StatsManager.CheckoutPath) {
        // With no pending order, or one with no value yet, the log shows null for both number and
        // subtotal.
        val order = mPendingOrder?.value
        GBLog.i(TAG, "start_payment_flow method=$method path=$path transaction_id=${order?.orderNumber} value=${order?.subtotal}")
    }

    /**
     * adjustBagQuantities changes a line only where 0 <= stock < quantity: stock 3 with quantity 5
     * gives 3, stock 0 gives 0, and stock -1 lies outside the range and leaves the line alone.
     */
    companion object {
        private const val TAG = "CommerceBagRepositoryData"

        /** Caps each line's quantity at its variant's stock (-1: unlimited). */
        @JvmStatic
        fun adjustBagQuantities(list: List<GBBagVariant>) =
            list.forEach { if (it.variant.stock in 0 until it.quantity) it.quantity = it.variant.stock }

        /**
         * True only when every line's stock is 0, so an unlimited (-1) line never counts; an empty
         * list also gives true.
         */
        @JvmStatic
        fun isWholeBagOutOfStock(list: List<GBBagVariant>): Boolean = list.all { it.variant.stock == 0 }
    }
}
