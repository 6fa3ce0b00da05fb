/*
 * Binds one recycler row with the order's address details for fast checkout, and hides those
 * details when the selected shipping type is pickup. Each refreshCell stores the holder, fills the
 * view from the order LiveData and restores the different-billing-address toggle. It also wires
 * the toggle's listener, which updates isDifferentBillingAddress, the billing section and the view
 * model. displayMandatoryFields and its helpers use that flag to choose between the billing and
 * shipping mandatory forms. A single observer of the view model's ready-to-pay state scrolls the
 * list to an invalid field, working on whichever holder mViewHolder holds when the state arrives.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsAddressView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.users.data.GBAppUser

/**
 * dataObject is the order LiveData that the binding methods read back as objectData.
 * onModifyClickListener is handed to every view in initCell.
 */
class CommerceFastCheckoutUserDetailsAddressIndicator (dataObject: LiveData<GBOrder>?,
private var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener) :
GBRecyclerViewIndicator<CommerceFastCheckoutUserDetailsAddressView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Kept on the indicator rather than the view, so the choice survives rebinding and recycling.
     * Defaults to false, meaning the shipping form is used until the toggle or
     * setDifferentBillingAddress changes it.
     */
    private var isDifferentBillingAddress: Boolean = false

    /**
     * Stays null until the first non-pickup bind registers the observer. Once it is non-null,
     * later binds skip registration, so only one observer is ever attached.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    /** The holder of the last bind: a recycled or recreated row gets another one, and the observers act on it. */
    private var mViewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>? = null

    /**
     * Does not touch any view; the new value is applied at the next refreshCell.
     */
    fun setDifferentBillingAddress(isDifferentBillingAddress: Boolean) {
        this.isDifferentBillingAddress = isDifferentBillingAddress
    }

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceFastCheckoutUserDetailsAddressView {
        return CommerceFastCheckoutUserDetailsAddressView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?,
                          uiParams: CommonListCellBaseUIParameters?
    ) {
        // The listener is assigned before initUI runs, so it is already set when the view builds
        // its UI.
        viewHolder?.view?.onModifyClickListener = onModifyClickListener

        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             uiParams: CommonListCellBaseUIParameters?,
                             position: Int,
                             columnPosition: Int
    ) {
        // Stored first so that the ready-to-pay observer, registered only once, always acts on the
        // latest bound holder. The non-null cast below requires mViewModel to be a
        // FastCheckoutViewModel.
        mViewHolder = viewHolder
        //Hide container when the shipping type is pickup
        if((viewHolder?.view?.mViewModel as FastCheckoutViewModel).mShippingTypeSelected?.value != GBShippingMethod.ShippingType.PICKUP){
            // Any value other than PICKUP shows the details, and that includes no shipping type
            // selected (null).
            viewHolder?.view?.infosContainer?.visibility = View.VISIBLE

            displayMandatoryFields(viewHolder)

            viewHolder?.view?.updateContent(objectData?.value)
            //Restore the different billing address state
            viewHolder?.view?.differentInvoiceToggle?.setSwitchChecked(isDifferentBillingAddress)
            // Reset from the flag on every bind, because a recycled view may still show the
            // visibility from an earlier row state.
            viewHolder?.view?.billingAddress?.visibility =
                if(isDifferentBillingAddress)
                    View.VISIBLE
                else
                    View.GONE

            //Init different billing address toggle
            viewHolder?.view?.differentInvoiceToggle?.setSwitchListener { buttonView, isChecked ->
                isDifferentBillingAddress = isChecked
                // A new listener is set on each bind and replaces the old one; it captures this
                // bind's holder and position.
                if (isChecked) {
                    //Toggle ON
                    TransitionManager.beginDelayedTransition(viewHolder?.view?.infosContainer)
                    viewHolder?.view?.billingAddress?.visibility = View.VISIBLE
                    viewHolder?.view?.billingAddress?.alpha = 1f
                    // Only the ON path asks the adapter to rebind this position. That rebind runs
                    // refreshCell again and refills the newly shown billing section.
                    adapter?.notifyItemChanged(position)
                } else {
                    //Toggle OFF
                    TransitionManager.beginDelayedTransition(viewHolder?.view?.infosContainer)
                    viewHolder?.view?.billingAddress?.alpha = 0f
                    viewHolder?.view?.billingAddress?.visibility = View.GONE
                }

                // Switches the mandatory forms to match the new flag, so only the form for the
                // active address shows its fields.
                displayMandatoryFields(viewHolder)

                viewHolder?.view?.mViewModel?.updateLoggedInUserDifferentBillingAddressToggleState(isChecked)
            }

            //Listen to analyse mandatory form
            if(obsReadyToPayState == null){
                // Captured from the first registering bind; the observer keeps using this view
                // model and that bind's position.
                val viewModel = viewHolder?.view?.mViewModel

                // Registered only once per indicator, so the observer keeps the position from the
                // first bind that gets here. The view's context must be a
                // LifecycleOwner, or the cast below throws.
                obsReadyToPayState = Observer { state: CommerceCheckoutViewModel.Companion.ReadyToPayState? ->
                    val viewHolder = mViewHolder

                    // Every other state is ignored.
                    if(state == CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID) {
                        //A field is not well-filled
                        //==> Scroll to its item
                        val mandatoryView = if(!isDifferentBillingAddress)
                            // The form is chosen from the flag's value at the moment the state
                            // arrives, not at registration.
                            viewHolder?.view?.shippingMandatoryForm
                        else
                            viewHolder?.view?.billingMandatoryForm

                        viewModel?.viewListContainer?.apply {

                            // Starts as the form's top inside its parent; the !! throws if no form
                            // view is found.
                            var top = mandatoryView?.top!!

                            // Nothing scrolls unless the form reports a field with an error.
                            mandatoryView?.getFieldViewWithError()?.let { v ->
                                //Calculate top
                                top += UiUtils.calculateTopOffsetChildToParent(v, mandatoryView)

                                (layoutManager as LinearLayoutManager).apply {
                                    // For example, a form top of 300 plus a field offset of 120
                                    // from UiUtils gives top = 420. The row at position is then
                                    // placed 420px above the list's top, bringing the error field
                                    // to the top edge.
                                    scrollToPositionWithOffset(position, -top)
                                }

                                // The error is shown after the scroll request.
                                mandatoryView?.displayFieldError()
                            }
                        }
                    }
                }

                // Observes with the view's context as LifecycleOwner, so LiveData detaches the
                // observer when that owner is destroyed.
                obsReadyToPayState?.let { obs ->
                    viewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obs)
                }
            }
        }
        else{
            // A pickup bind only hides the container. It neither wires the toggle nor registers
            // the observer.
            viewHolder?.view?.infosContainer?.visibility = View.GONE
        }
    }

    /**
     * Exactly one of the two forms is set up, and the other one's fields are hidden.
     */
    fun displayMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        if (isDifferentBillingAddress) {
            displayBillingMandatoryFields(viewHolder)
            hideShippingMandatoryFields(viewHolder)
        } else {
            displayShippingMandatoryFields(viewHolder)
            hideBillingMandatoryFields(viewHolder)
        }
    }

    /**
     * Display specific fields on billing mandatory form
     * according to user's address
     */
    fun displayBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        // The billing form is shown only if the order has a billing address and the current
        // customer has an address; in any other case it is hidden.
        if(objectData?.value?.billingAddress != null && GBAppUser.instance().customer.hasAddress()) {

            //Display billing mandatory form
            viewHolder?.view?.billingMandatoryForm?.visibility = View.VISIBLE

            //Manage the display of company field
            if(CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company))
                // The validator decides from the billing company value whether the company field
                // appears.
                viewHolder?.view?.billingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.VISIBLE
            else
                viewHolder?.view?.billingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.GONE

            //Manage the display of vat number field
            if(CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber))
                viewHolder?.view?.billingMandatoryForm?.mVatMandatoryTextField?.visibility = View.VISIBLE
            else
                viewHolder?.view?.billingMandatoryForm?.mVatMandatoryTextField?.visibility = View.GONE

        }
        else{
            viewHolder?.view?.billingMandatoryForm?.visibility = View.GONE
        }
    }

    fun hideBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        //Hide billing mandatory form
        viewHolder?.view?.billingMandatoryForm?.visibility = View.GONE
    }

    fun displayShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        // The shipping form's own visibility is never changed here, only its company and VAT
        // fields. Both are driven by the order's billing address values.
        if(objectData?.value?.billingAddress != null && GBAppUser.instance().customer.hasAddress()) {

            if(objectData?.value?.billingAddress != null){
                //Manage the display of company field
                if(CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company))
                    viewHolder?.view?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.VISIBLE
                else
                    viewHolder?.view?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.GONE
            }
            else{
                viewHolder?.view?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.GONE
            }

            if(objectData?.value?.billingAddress != null){
                //Manage the display of vat number field
                if(CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber))
                    viewHolder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.VISIBLE
                else
                    viewHolder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.GONE
            }
            else{
                viewHolder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.GONE
            }
        }
        else{
            // With no billing address or no customer address, both optional fields stay hidden.
            viewHolder?.view?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.GONE
            viewHolder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.GONE
        }
    }

    /**
     * Hides only the two optional fields and leaves the shipping form visible, unlike
     * hideBillingMandatoryFields, which hides the whole billing form.
     */
    fun hideShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        viewHolder?.view?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.GONE
        viewHolder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.GONE
    }

    /**
     * A fresh parameter object is built for the section id; initCell later passes its mSectionId
     * to initUI.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
