/*
 * Extends the fast mandatory form with an observer that asks the view model to update the order
 * whenever an emitted order is flagged toUpdateOnServer.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context

import androidx.lifecycle.LifecycleOwner

/**
 * The company and VAT of a pickup order, which has no address to hold them: the fast mandatory form, whose edits the
 * view model patches onto the order.
 */
class CommerceFastCheckoutPickupMandatoryFormView(context: Context) : CommerceFastCheckoutMandatoryFormView(context) {

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        // The observer lives as long as the context, which must be a LifecycleOwner.
        mViewModel?.mOrderLiveData?.observe(context as LifecycleOwner) { order -> if (order?.toUpdateOnServer == true) mViewModel?.updateOrder() }
    }
}
