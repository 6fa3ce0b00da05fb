/*
 * Supplies the checkout list row that holds the user's shipping and billing forms, and hides the
 * whole form container when pickup is the selected shipping type. initCell waits for the next
 * pre-draw pass, then subscribes to the "different shipping" flag, which sets the toggle and
 * animates the billing form in or out. refreshCell runs on every bind: it repeats the visibility
 * choice, stores the holder in mViewHolder, and registers a single ready-to-pay observer for the
 * indicator. That observer scrolls the list to the first invalid field of the shipping or billing
 * form and shows its error.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormContainer
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod.ShippingType
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceFastCheckoutUserFormIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutUserFormContainer, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Null until the first refreshCell and never reset afterwards, so later binds see it set and
     * register no second observer.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
    /** The holder of the last bind: a recycled or recreated row gets another one, and the observers act on it. */
    private var mViewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserFormContainer>? = null

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceFastCheckoutUserFormContainer = CommerceFastCheckoutUserFormContainer(
        context
    )

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters = CommonListCellBaseUIParameters().generateParameters(sectionId)

    override fun isViewAllowedReuse(): Boolean = false

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserFormContainer>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)

        // A missing type is treated like any non-pickup type, so the form shows.
        val shippingTypeSelected = viewHolder?.view?.mViewModel?.mShippingTypeSelected?.value

        if(shippingTypeSelected != ShippingType.PICKUP) {
            viewHolder?.view?.viewContainer?.visibility = View.VISIBLE
            // Wait for the first draw before binding the billing form toggle
            viewHolder?.view?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself before doing anything else, so the subscription
                    // below happens on one pass only; otherwise each frame would add another
                    // observer on the flag.
                    viewHolder.view.viewTreeObserver.removeOnPreDrawListener(this)

                    viewHolder.view?.setObserverOnIsDifferentShipping { isDifferent ->
                        isDifferent?.let {
                            // Keeps the switch in step with the flag, including values set
                            // elsewhere than the toggle.
                            viewHolder.view?.shippingToggle?.toggleSwitch?.isChecked = isDifferent

                            if (isDifferent) {
                                // The visibility guard means a repeated value starts no transition
                                // and leaves the layout as it is.
                                if(viewHolder.view?.billingFormContainer?.visibility != View.VISIBLE) {
                                    TransitionManager.beginDelayedTransition(viewHolder.view?.viewContainer as ViewGroup)
                                    viewHolder.view?.billingFormContainer?.visibility = View.VISIBLE
                                }
                            }

                            if (!isDifferent) {
                                if(viewHolder.view?.billingFormContainer?.visibility != View.GONE) {
                                    TransitionManager.beginDelayedTransition(viewHolder.view?.viewContainer as ViewGroup)
                                    viewHolder.view?.billingFormContainer?.visibility = View.GONE
                                }
                            }
                        }
                    }
                    // Returning true lets the current draw go ahead.
                    return true
                }
            })
        } else {
            viewHolder?.view?.viewContainer?.visibility = View.GONE
        }
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserFormContainer>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {
        mViewHolder = viewHolder
        // The check is repeated here because a rebind may follow a change of shipping type made
        // after initCell ran.
        val shippingTypeSelected = viewHolder?.view?.mViewModel?.mShippingTypeSelected?.value

        if(shippingTypeSelected != ShippingType.PICKUP) {
            viewHolder?.view?.viewContainer?.visibility = View.VISIBLE
        } else {
            viewHolder?.view?.viewContainer?.visibility = View.GONE
        }

        // refreshCell runs on every bind, so the observer is created and registered only once per
        // indicator. It keeps the position from that first call.
        if(obsReadyToPayState == null) {
            // The view model is taken from the holder of the first bind and is kept for the life
            // of the observer.
            val viewModel = viewHolder?.view?.mViewModel
            // Scrolls the list to the first field in error and shows its error
            obsReadyToPayState = Observer {readyToPayState ->
                val viewHolder = mViewHolder
                when(readyToPayState) {
                    ReadyToPayState.SIGNUP_FORM_NOT_VALID,
                    ReadyToPayState.INVALID_SHIPPING_ADDRESS -> {
                        // This is the form's top within the row. The field's offset inside the
                        // form is added to it below.
                        val scrollY = viewHolder?.view?.shippingUserForm?.top
                        viewModel?.viewListContainer?.let {
                            val scrollYValue = scrollY!!
                            val childView = viewHolder?.view?.shippingUserForm?.getFieldViewWithError()
                            // In the shipping case, nothing scrolls and no error is shown unless
                            // the form reports a field with an error.
                            childView?.let {
                                // Example: the form's top is 120 and the field sits 80 below it,
                                // so the row is scrolled to offset -200, which brings the field to
                                // the top of the list.
                                val scrollInParent = UiUtils.calculateTopOffsetChildToParent(childView, viewHolder?.view?.shippingUserForm)
                                ((viewModel?.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -(scrollYValue.plus(scrollInParent)))
                                viewHolder?.view?.shippingUserForm?.displayFieldError()
                            }
                        }
                    }
                    ReadyToPayState.INVALID_BILLING_ADDRESS -> {
                        // The billing offset starts from the container's top. The field's offset
                        // inside billingUserForm is added to it only when a field with an error
                        // exists.
                        val scrollY = viewHolder?.view?.billingFormContainer?.top
                        viewModel?.viewListContainer?.let {
                            var scrollYOffset = scrollY!!
                            val childView = viewHolder?.view?.billingUserForm?.getFieldViewWithError()
                            childView?.let {
                                // When no field is found, the scroll still happens and stops at
                                // the top of the billing container.
                                scrollYOffset += UiUtils.calculateTopOffsetChildToParent(childView, viewHolder?.view?.billingUserForm)
                            }
                            ((viewModel?.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -scrollYOffset)
                            // The error is shown even when no field was found. This differs from
                            // the shipping branch.
                            viewHolder?.view?.billingUserForm?.displayFieldError()
                        }
                    }
                    else -> {
                    }
                }
            }
            // The observer is bound to the lifecycle of the view's context. The cast throws if
            // that context is not a LifecycleOwner.
            viewModel?.mReadyToPayStateLive?.observe(viewHolder?.view?.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }
}
