/* Stand-in for the Stripe Android SDK: see Stripe.kt. */
package com.stripe.android

import com.stripe.android.model.PaymentIntent

open class StripeIntentResult(val intent: PaymentIntent, val outcome: Int) {
    /**
     * The SDK also defines CANCELED and TIMEDOUT.
     */
    object Outcome {
        const val SUCCEEDED = 1
        const val FAILED = 2
    }
}

class PaymentIntentResult(intent: PaymentIntent, outcome: Int) : StripeIntentResult(intent, outcome)
