/*
 * Binds the checkout order recap row to a LiveData<GBOrder>. initCell passes the section id to the
 * recap view's initUI. refreshCell hands the view the order's current value, which may be null
 * when the LiveData holds nothing yet. getUIParameters builds the common list-cell parameters for
 * the section.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutOrderRecapView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceCheckoutOrderRecapIndicator(dataObject: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceCheckoutOrderRecapView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    override fun getViewCell(
        context: Context?,
        viewGroup: ViewGroup?
    ): CommerceCheckoutOrderRecapView {
        return CommerceCheckoutOrderRecapView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderRecapView>?,
        parameters: CommonListCellBaseUIParameters?
    ) {
        viewHolder?.view?.initUI(parameters?.mSectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderRecapView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        baseUIParameters: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        // Reads the LiveData once per refresh, so later order changes only show after the row is
        // refreshed again.
        viewHolder?.view?.updateContent(objectData.value)
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        // Returns the object that generateParameters gives back for the section id.
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
