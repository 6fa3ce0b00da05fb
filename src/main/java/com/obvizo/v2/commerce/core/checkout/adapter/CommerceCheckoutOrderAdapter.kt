/*
 * Turns the checkout's single order LiveData into row indicators for GBBaseRecyclerAdapter.
 * updateOrder is the entry point: it stores the order, then builds the rows if the shop infos have
 * arrived and no rows exist yet, or only refreshes the rows that exist. The init observer replays
 * updateOrder whenever the shop infos change, so an order that came in before the infos gets its
 * rows once they arrive. Subclasses reshape the rows by overriding generateIndicators.
 */
package com.obvizo.v2.commerce.core.checkout.adapter

import android.content.Context

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutCustomerNoteIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutDeliverySlotsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemsTotalIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderRecapIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPaymentMethodIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPromoCodeIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutShippingMethodIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupOptionalFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutTitleIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutUserDetailsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutUserFormIndicator
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType

/**
 * The checkout's rows for an order: the title; the signed-in user's addresses, or the guest's forms with the sign-up;
 * shipping method, delivery slot, payment method, promo code and note; the order's lines, its totals and the Pay
 * recap. The rows are built once the shop's rules are known (they decide the guest's rows), then only refreshed
 * until setIndicatorsInitialized(false), as after a sign-in.
 */
open class CommerceCheckoutOrderAdapter(context: Context, sectionId: String, val fragmentManager: FragmentManager) :
    GBBaseRecyclerAdapter<LiveData<GBOrder>>(context, sectionId) {

    /**
     * Handed to the signed-in user's details row. It must be set before rows are built for a
     * logged-in user, because generateIndicators forces it non-null.
     */
    protected var mOnModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null
    /**
     * False until the first build. While it is true, updateOrder only notifies the list and never
     * rebuilds, so a change in login state or line count shows only after it is reset to false.
     */
    private var mIndicatorsInitialized = false
    /**
     * The last order given to updateOrder, kept so that the infos observer can build from it. Null
     * until updateOrder is first called.
     */
    private var mOrderLiveData: MutableLiveData<GBOrder>? = null

    init {
        // context must be a LifecycleOwner or this cast throws, and the observer lives as long as
        // that owner. Null infos are ignored.
        CommerceRepository.getInstance().commerceInfos.observe(context as LifecycleOwner, Observer { infos ->
            mOrderLiveData?.let { if (infos != null) updateOrder(it) }
        })
    }

    fun setOnModifyClickListener(listener: CommerceCheckoutUserAddressView.OnModifyClickListener) {
        mOnModifyClickListener = listener
    }

    fun setIndicatorsInitialized(initialized: Boolean) {
        mIndicatorsInitialized = initialized
    }

    fun updateOrder(orderLiveData: MutableLiveData<GBOrder>) {
        mOrderLiveData = orderLiveData
        // E.g. on a first call before the infos arrive, nothing is shown and the flag stays false.
        // When the infos arrive, the observer calls back in and the rows are built, with
        // clearListFirst true.
        if (mIndicatorsInitialized) notifyDataSetChanged()
        else if (CommerceRepository.getInstance().commerceInfos.value != null) addListData(listOf(orderLiveData), true)
    }

    override fun addListData(listData: List<LiveData<GBOrder>>?, clearListFirst: Boolean) {
        addGBListIndicators(listData.orEmpty().flatMap { generateIndicators(it) }, clearListFirst)
        // Set after every build, including one started from outside updateOrder, so that later
        // updates refresh the rows instead of adding a second set.
        mIndicatorsInitialized = true
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun generateIndicators(order: LiveData<GBOrder>): List<GBRecyclerViewIndicator<*, *, *>> {
        // Both title rows share this background: the list colour with the configured opacity
        // applied.
        val background = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignType.COMMERCE_BAG))
        val rows = arrayListOf<GBRecyclerViewIndicator<*, *, *>>(CommerceCheckoutTitleIndicator(CommerceCheckoutTitleIndicator.UIParams(background,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignType.COMMERCE_BAG), Languages.getCommerceCheckoutCheckout())))
        if (GBApiUserManager.instance().isLoggedIn) {
            rows += CommerceCheckoutUserDetailsIndicator(order, mOnModifyClickListener!!)
        } else {
            // The cast only widens the type parameter to nullable, which is the type the guest
            // form row takes.
            rows += CommerceCheckoutUserFormIndicator(order as LiveData<GBOrder?>)
            // Only an explicit false for guest_order_enabled makes sign-up mandatory. True, or
            // infos not yet loaded, gives the optional form.
            rows += if (CommerceRepository.getInstance().commerceInfos.value?.guest_order_enabled == false) CommerceCheckoutSignupFormIndicator(order)
                else CommerceCheckoutSignupOptionalFormIndicator(order)
        }
        rows += listOf(CommerceCheckoutShippingMethodIndicator(order), CommerceCheckoutDeliverySlotsIndicator(order), CommerceCheckoutPaymentMethodIndicator(order),
            CommerceCheckoutPromoCodeIndicator(order), CommerceCheckoutCustomerNoteIndicator(order))
        rows += CommerceCheckoutTitleIndicator(CommerceCheckoutTitleIndicator.UIParams(background,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, DesignType.COMMERCE_BAG), Languages.getCommerceCheckoutOrder()))
        // One row per order line, taken from the order's value at build time, so a change in the
        // number of lines needs a rebuild. A null order value gives no line rows.
        order.value?.items.orEmpty().forEach { rows += CommerceCheckoutOrderItemIndicator(it, mSectionId) }
        rows += listOf(CommerceCheckoutOrderItemsTotalIndicator(order), CommerceCheckoutOrderRecapIndicator(order))
        return rows
    }
}
