/*
 * Fetches the customer's saved cards through CommerceRepository, stores them on GBAppUser's
 * customer and then calls the listener back on the main thread. One eagerly created instance
 * serves the whole app.
 */
package com.obvizo.v2.commerce.core.users.data

import android.content.Context
import android.os.Handler
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerStripeData

/** The signed-in customer's commerce data on the shop's API: the cards saved with its Stripe account. */
class GBApiCommerceUserManager private constructor() {

    /**
     * Fetches the customer's saved cards into its stripe data, then tells the listener on the main thread. The
     * server is asked each time: [forceRefresh] changes nothing.
     */
    fun getCardsList(context: Context, listener: GBApiUserManager.GBApiUserListener, forceRefresh: Boolean) {
        CommerceRepository.request("GET", "/customer/%s/cards/", null, GBCustomerStripeData::class.java) { response ->
            Handler(context.mainLooper).post {
                if (response.isSuccess) {
                    GBAppUser.instance().customer.stripeData = response.dataResponse
                    listener.onRequestSuccess()
                } else {
                    // Uses the API's error message when the body held one, and the raw body
                    // otherwise.
                    listener.onRequestFailed(response.errorResponse?.errorMessage ?: response.jsonResponse.toString())
                }
            }
        }
    }

    companion object {
        private val INSTANCE = GBApiCommerceUserManager()

        @JvmStatic
        fun instance(): GBApiCommerceUserManager = INSTANCE
    }
}
