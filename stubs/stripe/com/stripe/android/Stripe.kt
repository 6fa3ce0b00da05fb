/*
 * Stand-in for the Stripe Android SDK (a billing service, not rebuilt here): only the members the app calls.
 * It reaches no payment network. A confirmation is declined ("card_declined") unless a test's own call sets
 * Stripe.paysForTests; the outcome comes back, as with the SDK, through the fragment's onActivityResult and
 * onPaymentResult.
 */
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentIntent

/**
 * Ignores the context, key and account id, which the SDK needs to reach Stripe's API.
 */
class Stripe(context: Context, publishableKey: String?, stripeAccountId: String?) {

    fun confirmPayment(fragment: Fragment, params: ConfirmPaymentIntentParams) {
        val data = Intent().putExtra(EXTRA_CLIENT_SECRET, params.clientSecret).putExtra(EXTRA_PAID, paysForTests)
        // Calls no API: the result goes straight back to the fragment on the main thread.
        Handler(Looper.getMainLooper()).post { fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data) }
    }

    /** Handles only the results of confirmPayment; returns false for any other request. */
    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null) return false
        val paid = data.getBooleanExtra(EXTRA_PAID, false)
        val intent = PaymentIntent(data.getStringExtra(EXTRA_CLIENT_SECRET), if (paid) null else PaymentIntent.Error("card_declined"))
        callback.onSuccess(PaymentIntentResult(intent, if (paid) StripeIntentResult.Outcome.SUCCEEDED else StripeIntentResult.Outcome.FAILED))
        return true
    }

    companion object {
        const val PAYMENT_REQUEST_CODE = 50000
        private const val EXTRA_CLIENT_SECRET = "client_secret"
        private const val EXTRA_PAID = "paid"

        /** Set only by a test: confirmations succeed. */
        @JvmStatic
        var paysForTests = false
    }
}
