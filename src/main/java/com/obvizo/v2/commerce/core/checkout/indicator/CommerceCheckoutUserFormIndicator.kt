/*
 * Binds a checkout list row that holds the shipping form and a billing form container whose
 * visibility follows the "different shipping" flag. initCell sets up the view and waits for the
 * first pre-draw before it attaches the flag observer. refreshCell stores the current holder. On
 * its first run it also subscribes to the view model's ready-to-pay state, so that a form error
 * scrolls the list to the failing field. The flag observer keeps the holder that initCell
 * received, while the ready-to-pay observer reads whichever holder refreshCell stored last.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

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
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserFormContainer
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

/**
 * Checkout cell holding the billing and shipping user forms.
 *
 * @param dataObject live data of the current order
 */
class CommerceCheckoutUserFormIndicator(dataObject: LiveData<GBOrder?>?) :
    GBRecyclerViewIndicator<CommerceCheckoutUserFormContainer, LiveData<GBOrder?>?, CommonListCellBaseUIParameters?>(dataObject) {

    //region Overriding Methods
    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutUserFormContainer {
        return CommerceCheckoutUserFormContainer(context)
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserFormContainer>?,
        uiParams: CommonListCellBaseUIParameters?
    ) {
        // The section id comes from the UI parameters; if either the holder or the parameters are
        // null, nothing is initialised.
        viewHolder?.view?.initUI(uiParams?.mSectionId)
        // Deferring to pre-draw means the flag observer is attached only once the view has been
        // laid out and is about to be drawn.
        viewHolder?.view?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself at once, so the observer is registered a single time
                // per listener; the `!!` throws if the holder is null.
                viewHolder!!.view.viewTreeObserver.removeOnPreDrawListener(this)
                viewHolder?.view?.setObserverOnIsDifferentShipping(Observer { isDifferentShipping: Boolean? ->
                    if (isDifferentShipping != null) {
                        viewHolder.view?.shippingToggle?.toggleSwitch?.isChecked = isDifferentShipping
                        // Visibility is checked first so a transition only starts on a real
                        // change; for example, true with the container already VISIBLE only
                        // updates the switch.
                        if (isDifferentShipping && !(viewHolder.view?.billingFormContainer?.visibility == View.VISIBLE)) {
                            TransitionManager.beginDelayedTransition((viewHolder.view?.viewContainer as ViewGroup))
                            viewHolder.view?.billingFormContainer?.visibility = View.VISIBLE
                            // After the billing container opens, focus is requested on the
                            // shipping form's first name field.
                            viewHolder.view?.shippingForm?.firstNameField?.editTextContainer?.askFocus()
                        } else if (!isDifferentShipping && !(viewHolder.view?.billingFormContainer?.visibility == View.GONE)) {
                            TransitionManager.beginDelayedTransition((viewHolder.view?.viewContainer as ViewGroup))
                            viewHolder.view?.billingFormContainer?.visibility = View.GONE
                        }
                    }
                })
                // Returning true lets the pending draw go ahead.
                return true
            }
        })
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserFormContainer>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        // This assignment runs on every refresh, even after the observer exists, so the scroll
        // logic always uses the newest holder.
        mViewHolder = viewHolder
        // The observer is built only once per indicator, so it keeps the position from the first
        // refresh; later refreshes reuse it.
        if (obsReadyToPayState == null) {
            val model = viewHolder?.view?.mViewModel
            // Scrolls the list to the first invalid field of the form concerned by the error
            obsReadyToPayState = Observer { state: ReadyToPayState? ->
                val viewHolder = mViewHolder
                when (state) {
                    ReadyToPayState.SIGNUP_FORM_NOT_VALID, ReadyToPayState.INVALID_BILLING_ADDRESS -> {
                        val billingForm = viewHolder?.view?.billingForm
                        if (model?.viewListContainer != null) {
                            // The `!!` throws if the billing form is null; its top is the base of
                            // the scroll offset.
                            val topPosition = billingForm?.top!!
                            val fieldView = billingForm?.getFieldViewWithError()
                            if (fieldView != null) {
                                // The target is the form's top plus the field's offset inside it;
                                // for example, a top of 40 and an offset of 120 give 160. A scroll
                                // offset of -160 pulls the row up by that amount.
                                val posY = topPosition + UiUtils.calculateTopOffsetChildToParent(fieldView, billingForm)
                                ((model?.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                    position,
                                    -posY
                                )
                                // The scroll and the error display both happen only when some
                                // field reports an error.
                                billingForm?.displayFieldError()
                            }
                        }
                    }
                    ReadyToPayState.INVALID_SHIPPING_ADDRESS -> {
                        val billingFormContainer = viewHolder?.view?.billingFormContainer
                        if (model?.viewListContainer != null) {
                            // In this branch the base is the billing container's top, and the
                            // shipping form's field offset is added to it.
                            var posY = billingFormContainer?.top!!
                            val fieldView = viewHolder?.view?.shippingForm?.getFieldViewWithError()
                            // Unlike the billing branch, the list still scrolls here when no field
                            // has an error, using the container top alone.
                            if (fieldView != null) {
                                posY += UiUtils.calculateTopOffsetChildToParent(fieldView, viewHolder?.view?.shippingForm)
                            }
                            ((model?.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                position,
                                -posY
                            )
                            viewHolder?.view?.shippingForm?.displayFieldError()
                        }
                    }
                    else -> {}
                }
            }
            // The view's context must be a LifecycleOwner, or the cast throws. If the model is
            // null, the observer is stored but never registered, and later refreshes skip this
            // block.
            model?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    /**
     * Type de vue est réutilisable si l'enfant n'a pas un comportement reactif ( Edittext, listener, etc ...)
     * Metter a false pour l'Indicator en mode réactif.
     */
    override fun isViewAllowedReuse(): Boolean {
        // Returning false keeps each row's reactive forms and observers from being handed to
        // another position.
        return false
    }

    //endregion
    private var obsReadyToPayState: Observer<ReadyToPayState?>? = null
    /** The holder of the last bind: a recycled or recreated row gets another one, and the observers act on it. */
    private var mViewHolder: GBRecyclerViewHolder<CommerceCheckoutUserFormContainer>? = null
}
