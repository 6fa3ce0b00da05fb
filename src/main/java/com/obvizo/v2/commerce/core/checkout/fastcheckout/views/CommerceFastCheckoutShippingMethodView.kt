/*
 * Narrows the standard shipping methods list, through its shippingMethods hook, to the type chosen
 * in FastCheckoutViewModel.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.view.View

import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutShippingMethodView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

/** The standard shipping methods list, offering only the methods of the shipping type that the user picked. */
class CommerceFastCheckoutShippingMethodView(context: Context) : CommerceCheckoutShippingMethodView(context) {

    val viewContainer: View
        get() = this

    /**
     * The view model must be a FastCheckoutViewModel or the cast throws. A null result becomes an
     * empty list.
     */
    override fun shippingMethods(order: GBOrder): List<GBShippingMethod> =
        order.getShippingMethodsWithShippingType((mViewModel as FastCheckoutViewModel).mShippingTypeSelected.value).orEmpty()

    /**
     * Public entry to the parent's updateContent, for redrawing the list after the chosen type
     * changes.
     */
    fun updateShippingMethods(order: GBOrder) = updateContent(order)
}
