/*
 * Binds the order totals row of the checkout list to a LiveData<GBOrder>. initCell sets up the
 * totals view and paints the section's order-list background. refreshCell pushes the order's
 * current value into the view and wires the terms-of-service checkbox to open the terms screen.
 * getUIParameters only carries the section id, and both initCell and refreshCell read it from
 * there.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutTermsOfServiceActivity
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutOrderItemsTotalIndicator(dataObject: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceCheckoutOrderItemsTotalView, LiveData<GBOrder>, CommerceCheckoutOrderItemsTotalView.UIParams>(
        dataObject
    ) {

    override fun getViewCell(
        context: Context?,
        viewGroup: ViewGroup?
    ): CommerceCheckoutOrderItemsTotalView {
        return CommerceCheckoutOrderItemsTotalView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderItemsTotalView>?,
        uiParams: CommerceCheckoutOrderItemsTotalView.UIParams?
    ) {
        // The parameters are force-unwrapped here, so a null uiParams throws instead of leaving
        // the view uninitialised.
        viewHolder?.view?.initUI(uiParams!!)
        viewHolder?.view?.setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(
                    uiParams?.sectionId,
                    DesignSettings.DesignType.COMMERCE_BAG
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(
                    uiParams?.sectionId,
                    DesignSettings.DesignType.COMMERCE_BAG
                )
            )
        )
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderItemsTotalView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommerceCheckoutOrderItemsTotalView.UIParams?,
        position: Int,
        columnPosition: Int
    ) {
        // Requires the LiveData to hold an order and the parameters to carry a section id, because
        // a null in either throws. The row shows the order value at refresh time and does not
        // observe later changes itself.
        viewHolder?.view?.updateContent(objectData.value!!, uiParams?.sectionId!!)

        // open the terms of service when clicking on the tos checkbox
        viewHolder?.view?.acceptTosCheckbox?.setOnClickListener { view ->
            CommerceCheckoutTermsOfServiceActivity.startActivity(view.context)
        }
    }

    override fun getUIParameters(sectionId: String): CommerceCheckoutOrderItemsTotalView.UIParams {
        // An anonymous subclass that overrides sectionId is enough, because sectionId is the only
        // value the other methods read from these parameters.
        return object : CommerceCheckoutOrderItemsTotalView.UIParams() {
            override val sectionId: String = sectionId
        }
    }
}
