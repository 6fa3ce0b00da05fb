package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils

/**
 * Fast Checkout user details indicator
 */
internal class CommerceFastCheckoutUserDetailsIndicator(sectionId : String)
    : GBRecyclerViewIndicator<CommerceFastCheckoutUserDetailsView, String, CommonListCellBaseUIParameters>(sectionId) {

    private var obsReadyToPayState : Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    /** The holder of the last bind: a recycled or recreated row gets another one, and the observers act on it. */
    private var mViewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsView>? = null

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceFastCheckoutUserDetailsView {
        return CommerceFastCheckoutUserDetailsView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(objectData)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsView>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             uiParams: CommonListCellBaseUIParameters?,
                             position: Int,
                             columnPosition: Int) {
        mViewHolder = viewHolder
        // Only a missing holder, view or model yields null.
        val viewModel = viewHolder?.view?.mViewModel

        //Update the view depending on the mOrderFieldsState
        val orderFieldsState = viewHolder?.view?.mViewModel?.mOrderFieldsState?.value
        // A missing fields state is treated like a hidden phone number, so the read-only number is
        // shown.
        if (orderFieldsState != null && orderFieldsState.isPhoneNumberVisible) {
            viewHolder?.view?.phoneNumberField?.visibility = View.VISIBLE
            viewHolder?.view?.userPhoneNumber?.visibility = View.GONE
        }
        else {
            viewHolder?.view?.phoneNumberField?.visibility = View.GONE
            viewHolder?.view?.userPhoneNumber?.visibility = View.VISIBLE
        }

        // refreshCell runs on every rebind, so the observer is created and registered only once
        // per indicator. It keeps the position from that first call.
        if (obsReadyToPayState == null) {

            obsReadyToPayState = Observer { event ->
                val viewHolder = mViewHolder
                if (event == CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID)
                {
                    val fastCheckoutTopView = viewHolder?.view
                    if (viewModel?.viewListContainer != null) {
                        // Scroll offset example: cell top 200 and error field 350 below the cell
                        // top give paddingRequired 550, so the list scrolls to position with
                        // offset -550. The `!!` throws if the holder has no view.
                        val recyclerViewScrollPosition = fastCheckoutTopView?.top!!
                        val fieldViewWithError = fastCheckoutTopView?.getFieldViewWithError()
                        if (fieldViewWithError != null) {
                            var paddingRequired = (recyclerViewScrollPosition
                                    + UiUtils.calculateTopOffsetChildToParent(
                                fieldViewWithError,
                                fastCheckoutTopView)
                                    )
                            //Scroll to the view
                            //The layout manager takes an offset as well as a position, to get as close as possible to the view on the screen
                            ((viewModel?.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager)?.scrollToPositionWithOffset(
                                position,
                                -paddingRequired)
                            // The error is shown only when an invalid field was found to scroll
                            // to.
                            fastCheckoutTopView?.displayFieldError()
                        }

                    }

                }
            }
            // The view's context must be a LifecycleOwner, or the cast throws. LiveData drops the
            // observer when that owner is destroyed.
            viewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }

    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    override fun isViewAllowedReuse(): Boolean {
        return false
    }
}
