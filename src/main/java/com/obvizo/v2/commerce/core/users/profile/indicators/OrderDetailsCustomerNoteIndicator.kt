/*
 * Supplies one recycler row that shows an order's customer note. getViewCell builds an
 * OrderDetailCustomerNoteCell, and getUIParameters builds the OrderUIParameters for a section.
 * initCell passes those parameters to the cell for styling. refreshCell only sets content: a
 * localized title, the wrapped order's note and a visible divider.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators

import android.content.Context
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailCustomerNoteCell
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class OrderDetailsCustomerNoteIndicator (dataObject: GBOrder) : GBRecyclerViewIndicator<OrderDetailCustomerNoteCell, GBOrder, OrderUIParameters>(dataObject){



    override fun getViewCell(context: Context?, parent: ViewGroup?): OrderDetailCustomerNoteCell {
        return OrderDetailCustomerNoteCell(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<OrderDetailCustomerNoteCell>?, uiParameters: OrderUIParameters?) {
        // The cell is styled only when both the holder and its view exist; a null parameters
        // object throws here rather than being skipped.
        viewHolder?.view?.init(uiParameters!!)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<OrderDetailCustomerNoteCell>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: OrderUIParameters?, position: Int, columnPosition: Int) {
        viewHolder?.view?.setCustomerNoteTitle(Languages.getCommerceOrderCustomerNoteTitle())
        // The note is read from the wrapped order on each refresh, so a recycled cell shows the
        // note of the order it is currently bound to.
        viewHolder?.view?.setCustomerNoteText(objectData.customerNote)
        viewHolder?.view?.showDivider(true)

    }

    override fun getUIParameters(sectionId: String?): OrderUIParameters {
        // Each call builds a new parameters object for the given section id.
        return OrderUIParameters().generateParameters(sectionId)

    }
}
