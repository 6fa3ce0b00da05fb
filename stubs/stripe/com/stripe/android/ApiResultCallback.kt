/* Stand-in for the Stripe Android SDK: see Stripe.kt. */
package com.stripe.android

interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)
    fun onError(e: Exception)
}
