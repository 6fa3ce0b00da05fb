/*
 * Builds the standard checkout rows through the parent, then swaps four kinds of them in place
 * with flatMap and keeps the rest in order. Either user row (the signed-in details or the guest
 * form) becomes a four-row group led by the shipping type row. The shipping and payment method
 * rows become their fast versions.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.adapter

import android.content.Context

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData

import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutPaymentMethodIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutPickupMandatoryFormIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutShippingMethodIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutShippingTypeIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsAddressIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsFormIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPaymentMethodIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutShippingMethodIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutUserDetailsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutUserFormIndicator
import com.obvizo.v2.core.data.commerce.models.GBOrder

/**
 * The fast checkout's rows: the standard ones, where the shipping type comes first, then the user's details (names,
 * phone, e-mail), the pickup's company and VAT and the delivery addresses, and the methods of the chosen type.
 */
class CommerceFastCheckoutOrderAdapter(context: Context, sectionId: String, fragmentManager: FragmentManager) :
    CommerceCheckoutOrderAdapter(context, sectionId, fragmentManager) {

    override fun generateIndicators(order: LiveData<GBOrder>): List<GBRecyclerViewIndicator<*, *, *>> =
        super.generateIndicators(order).flatMap {
            // Rows are matched by class, so a new row kind in the parent passes through unchanged.
            // E.g. a signed-in user's title, details and shipping method rows become: title, type,
            // details, pickup form, addresses, fast shipping method. A guest's sign-up row stays
            // after its group. For a signed-in user, mOnModifyClickListener must be set, as in the
            // parent.
            when (it) {
                is CommerceCheckoutUserDetailsIndicator -> listOf(CommerceFastCheckoutShippingTypeIndicator(order), CommerceFastCheckoutUserDetailsIndicator(mSectionId),
                    CommerceFastCheckoutPickupMandatoryFormIndicator(order), CommerceFastCheckoutUserDetailsAddressIndicator(order, mOnModifyClickListener!!))
                is CommerceCheckoutUserFormIndicator -> listOf(CommerceFastCheckoutShippingTypeIndicator(order), CommerceFastCheckoutUserDetailsFormIndicator(order),
                    CommerceFastCheckoutPickupMandatoryFormIndicator(order), CommerceFastCheckoutUserFormIndicator(order))
                is CommerceCheckoutShippingMethodIndicator -> listOf(CommerceFastCheckoutShippingMethodIndicator(order))
                is CommerceCheckoutPaymentMethodIndicator -> listOf(CommerceFastCheckoutPaymentMethodIndicator(order))
                else -> listOf(it)
            }
        }
}
