/*
 * Binds one checkout row that shows the order's user details and swaps between a shipping and a
 * billing mandatory form. The indicator holds the order LiveData, the different-billing-address
 * flag and the last bound holder. refreshCell writes the flag into the view, wires the toggle and
 * registers one observer on the view model's ready-to-pay state. When that state reports an
 * invalid mandatory form, the observer scrolls the list so the first field with an error reaches
 * the top, then asks the form to show its error.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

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
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserDetailsView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

/**
 * The order LiveData goes to the base indicator, which exposes it as objectData; the modify
 * listener is handed to each new cell in initCell.
 */
class CommerceCheckoutUserDetailsIndicator(
    dataObject: LiveData<GBOrder>?,
    private var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener
) : GBRecyclerViewIndicator<CommerceCheckoutUserDetailsView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Kept on the indicator rather than the view, so a rebound or recycled row restores the toggle
     * and billing visibility from it; false makes the shipping form the mandatory one.
     */
    private var isDifferentBillingAddress : Boolean = false

    /**
     * Null until the first refreshCell; a non-null value is what blocks a second registration.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
    /** The holder of the last bind: a recycled or recreated row gets another one, and the observers act on it. */
    private var mViewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>? = null

    /**
     * Only stores the flag; the view follows it on the next refreshCell or displayMandatoryFields
     * call.
     */
    fun setDifferentBillingAddress(isDifferentBillingAddress : Boolean){
        this.isDifferentBillingAddress = isDifferentBillingAddress
    }

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutUserDetailsView {
        return CommerceCheckoutUserDetailsView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?, uiParams: CommonListCellBaseUIParameters?) {
        // Runs when a cell is created, before refreshCell; the section id from the UI parameters
        // is passed to initUI.
        viewHolder?.view?.setOnModifyClickListener(onModifyClickListener)
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {
        // Stored first so the observer, which reads mViewHolder, acts on the most recently bound
        // row.
        mViewHolder = viewHolder
        displayMandatoryFields(viewHolder)
        viewHolder?.view?.updateContent(objectData?.value)
        viewHolder?.view?.differentInvoiceToggle?.setSwitchChecked(isDifferentBillingAddress)
        viewHolder?.view?.billingAddressView?.visibility = if(isDifferentBillingAddress) View.VISIBLE else View.GONE
        // Set again on every refresh, replacing the previous listener, and captures this call's
        // holder, adapter and position.
        viewHolder?.view?.differentInvoiceToggle?.setSwitchListener { buttonView, isChecked ->
            setDifferentBillingAddress(isChecked)
            if(isChecked){
                // The transition must begin before the visibility change so the container animates
                // into the new layout.
                TransitionManager.beginDelayedTransition(viewHolder?.view?.infosContainer)
                viewHolder?.view?.billingAddressView?.visibility = View.VISIBLE
                viewHolder?.view?.billingAddressView?.alpha = 1f
                // Only the checked branch rebinds the row, so refreshCell runs again with the new
                // flag; the unchecked branch relies on the transition and displayMandatoryFields
                // alone.
                adapter?.notifyItemChanged(position)
            }else{
                TransitionManager.beginDelayedTransition(viewHolder?.view?.infosContainer)
                viewHolder?.view?.billingAddressView?.alpha = 0f
                viewHolder?.view?.billingAddressView?.visibility = View.GONE
            }
            displayMandatoryFields(viewHolder)
            // Pushes the new toggle state to the view model so it is known beyond this row.
            viewHolder?.view?.mViewModel?.updateLoggedInUserDifferentBillingAddressToggleState(isChecked)
        }
        // Registered only once per indicator, so the observer keeps the view model and position
        // from the first refresh, and later refreshes never replace them.
        if (obsReadyToPayState == null) {
            val model = viewHolder?.view?.mViewModel
            // Scrolls the list to the first invalid field of the mandatory form
            obsReadyToPayState = Observer {
                val viewHolder = mViewHolder
                if (it == ReadyToPayState.MANDATORY_FORM_NOT_VALID && viewHolder != null) {
                    // The shipping form is chosen when the flag is false and the billing form when
                    // it is true; an error on the shipping form's phone field switches back to the
                    // shipping form even when billing is chosen.
                    var form = if(!isDifferentBillingAddress) viewHolder.view?.shippingMandatoryForm else viewHolder.view?.billingMandatoryForm
                    if(viewHolder.view?.shippingMandatoryForm?.getFieldViewWithError() == viewHolder.view?.shippingMandatoryForm?.phoneNumberMandatoryField){
                        form = viewHolder.view?.shippingMandatoryForm
                    }
                    model?.viewListContainer?.apply {
                        val topForm = form!!.top
                        val fieldViewWithError = form?.getFieldViewWithError()
                        if (fieldViewWithError != null) {
                            // The offset is the form's top inside the row plus the field's offset
                            // inside the form, e.g. 120 + 40 = 160; scrolling the row with offset
                            // -160 puts that field at the list's top edge.
                            val topFieldOrFormError = (topForm + UiUtils.calculateTopOffsetChildToParent(fieldViewWithError, form) )
                            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -topFieldOrFormError )
                            form?.displayFieldError()
                        }
                    }
                }
            }
            // The view's context must be a LifecycleOwner for this cast to succeed, and the
            // observer then follows that lifecycle.
            model?.mReadyToPayStateLive?.observe((viewHolder?.view?.context as LifecycleOwner), obsReadyToPayState!!)
        }
    }

    /**
     * Exactly one of the two forms is treated as active: billing when the flag is set, shipping
     * otherwise.
     */
    fun displayMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?){
        if(isDifferentBillingAddress){
            displayBillingMandatoryFields(viewHolder)
            hideShippingMandatoryFields(viewHolder)
        }else{
            displayShippingMandatoryFields(viewHolder)
            hideBillingMandatoryFields(viewHolder)
        }
    }

    fun displayBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?){
        viewHolder?.view?.billingMandatoryForm?.visibility = View.VISIBLE
        // Company and VAT fields appear only when the order and its billing address exist and the
        // validator accepts the stored value; a null order or address hides both.
        if(objectData?.value?.billingAddress != null && CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company)) {
            viewHolder?.view?.billingMandatoryForm?.companyMandatoryField?.visibility = View.VISIBLE
        }else{
            viewHolder?.view?.billingMandatoryForm?.companyMandatoryField?.visibility = View.GONE
        }
        if(objectData?.value?.billingAddress != null && CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber)) {
            viewHolder?.view?.billingMandatoryForm?.vatNumberMandatoryField?.visibility = View.VISIBLE
        }else{
            viewHolder?.view?.billingMandatoryForm?.vatNumberMandatoryField?.visibility = View.GONE
        }
    }

    fun hideBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?){
        viewHolder?.view?.billingMandatoryForm?.visibility = View.GONE
    }

    fun displayShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?){
        // These visibilities are decided from the order's billing address values, the same inputs
        // the billing form uses.
        if(objectData?.value?.billingAddress != null && CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company)) {
            viewHolder?.view?.shippingMandatoryForm?.companyMandatoryField?.visibility = View.VISIBLE
        }else{
            viewHolder?.view?.shippingMandatoryForm?.companyMandatoryField?.visibility = View.GONE
        }
        if(objectData?.value?.billingAddress != null && CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber)) {
            viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.visibility = View.VISIBLE
        }else{
            viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.visibility = View.GONE
        }
        // Phone visibility comes from the view model's field state; a missing state or a false
        // flag hides the field.
        val fieldsState = viewHolder?.view?.mViewModel?.mOrderFieldsState?.value
        if(fieldsState?.isPhoneNumberVisible == true) {
            viewHolder?.view?.shippingMandatoryForm?.phoneNumberMandatoryField?.visibility = View.VISIBLE
        }else{
            viewHolder?.view?.shippingMandatoryForm?.phoneNumberMandatoryField?.visibility = View.GONE
        }
    }

    /**
     * Hides only the company and VAT fields, leaving the shipping form itself visible.
     */
    fun hideShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?){
        viewHolder?.view?.shippingMandatoryForm?.companyMandatoryField?.visibility = View.GONE
        viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.visibility = View.GONE
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        // Builds fresh parameters for the given section; initCell later reads their section id.
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
