/*
 * Binds the row holding the user details form. Each bind shows or hides the email field from the
 * guest-order flag of the commerce info in CommerceRepository. The first bind registers an
 * observer on the view model's readiness state. When that state reports an invalid user details
 * form or an invalid signup form, the observer scrolls the list so that the first field in error
 * comes into view and then shows that error. The observer works on the holder stored by the latest
 * bind, and on the view model and position from the first bind.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsFormView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceFastCheckoutUserDetailsFormIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutUserDetailsFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
    /** The holder of the last bind: a recycled or recreated row gets another one, and the observers act on it. */
    private var mViewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsFormView>? = null

    override fun isViewAllowedReuse(): Boolean = false

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutUserDetailsFormView {
        return CommerceFastCheckoutUserDetailsFormView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsFormView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsFormView>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             uiParameters: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {
        mViewHolder = viewHolder

        // The current value only; it is null while the commerce info is not loaded.
        val commerceInfos = CommerceRepository.getInstance().commerceInfos.value

        // Only an explicit false hides the field. A null info or a null flag gives null, which is
        // not equal to false, so the field stays visible.
        if (commerceInfos?.guest_order_enabled == false) { // guest order OFF
            viewHolder?.view?.emailField?.visibility = View.GONE
        } else { // guest order ON
            viewHolder?.view?.emailField?.visibility = View.VISIBLE
        }

        // Registered only once, so the lambda keeps the first refresh's position.
        if (obsReadyToPayState == null) {
            // Captured once, so every later emission uses the view model from the first bind.
            val viewModel = viewHolder?.view?.mViewModel
            obsReadyToPayState = Observer { state ->
                val viewHolder = mViewHolder
                // Only these two states act; every other readiness state is ignored.
                if (state == ReadyToPayState.INVALID_USER_DETAILS_FORM || state == ReadyToPayState.SIGNUP_FORM_NOT_VALID) {
                    val view = viewHolder?.view
                    // Nothing happens without a list container; with one, a null holder or view at
                    // emission time makes the assertion on top throw.
                    viewModel?.viewListContainer?.let {
                        // Scroll so that the first field in error is visible
                        var scrollYOffset = view?.top!!
                        // If no field is in error, the row neither scrolls nor shows an error.
                        // Otherwise the offset is the row's top plus the field's offset inside the
                        // row, e.g. 300 + 120 = 420, and the row is placed with its top 420 px
                        // above the list start. This needs a LinearLayoutManager, or the cast
                        // throws.
                        val viewWithError = view.getFieldViewWithError()
                        viewWithError?.let { errorView ->
                            scrollYOffset += UiUtils.calculateTopOffsetChildToParent(errorView, view)
                            (viewModel.viewListContainer?.layoutManager!! as LinearLayoutManager).scrollToPositionWithOffset(position, -scrollYOffset)
                            // Shown after the scroll is requested, and only when an error field
                            // was found.
                            view.displayFieldError()
                        }
                    }
                }
            }
            // The view's context must be a LifecycleOwner or the cast throws; observation stops
            // when that owner is destroyed.
            viewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    /**
     * Builds fresh parameters for the given section id on every call.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
