/*
 * Shows a title row in the checkout list. The row is styled once in initCell from the data
 * object's background color, title font and bottom padding, together with a section id from the
 * shared list parameters. On each refresh it is filled with the data object's title.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutTitleView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutTitleIndicator(dataObject: UIParams?) :
    GBRecyclerViewIndicator<CommerceCheckoutTitleView, CommerceCheckoutTitleIndicator.UIParams, CommonListCellBaseUIParameters?>(
        dataObject
    ) {

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceCheckoutTitleView? {
        return CommerceCheckoutTitleView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutTitleView>?,
        uiParams: CommonListCellBaseUIParameters?
    ) {
        // A null uiParams or section id reaches the !! as null and throws.
        viewHolder?.view?.initUI(
            uiParams?.mSectionId!!,
            objectData.backgroundColor,
            objectData.titleFont,
            objectData.paddingBottom
        )
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutTitleView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        viewHolder?.view?.titleTextView?.text = objectData.title
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters? {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    /**
     * Returns false, so this row is marked as not to be reused.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }

    /**
     * Content and style of the title row; paddingBottom defaults to -1 when omitted and is passed
     * to initUI unchanged.
     */
    data class UIParams(
        val backgroundColor: Int,
        val titleFont: GBSettingsFont,
        val title: String,
        val paddingBottom: Int = -1
    )
}
