/*
 * Binds the pickup mandatory-form row of a checkout list to the order LiveData. Each refreshCell
 * stores the holder, pushes the order into the view and shows the mandatory container only when
 * the selected shipping type is PICKUP, with displayFields choosing which optional fields appear.
 * On the first refresh it also observes the ready-to-pay state. On MANDATORY_FORM_NOT_VALID, it
 * scrolls the list toward the field the view reports as erroneous and shows that field's error.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import appyness.clicfraicheur.GBCommerceModule.R
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupMandatoryFormView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

class CommerceFastCheckoutPickupMandatoryFormIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutPickupMandatoryFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {
    private var obsReadyToPayState : Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    /** The holder of the last bind: a recycled or recreated row gets another one, and the observers act on it. */
    private var mViewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>? = null

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceFastCheckoutPickupMandatoryFormView {
        return CommerceFastCheckoutPickupMandatoryFormView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
        // Draw under Global padding and adds specific margins opf fields
        val sideMargin = viewHolder?.view?.context?.resources!!.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        // The negative top padding pulls the content up by one side margin; a 16 px margin gives
        // padding (16, -16, 16, 0). The !! above throws if the holder, view or context is null.
        viewHolder?.view?.setPadding(sideMargin, -sideMargin, sideMargin, 0)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {
        mViewHolder = viewHolder
        viewHolder?.view?.updateOrder(objectData?.value)
        val viewModel = viewHolder?.view?.mViewModel

        // A null or non-PICKUP shipping type hides the whole mandatory container.
        if(viewModel?.mShippingTypeSelected?.value == GBShippingMethod.ShippingType.PICKUP)
        {
          displayFields(viewHolder)
        }else
        {
          viewHolder?.view?.mMandatoryContainer?.visibility = RelativeLayout.GONE
        }

        // Registered once per indicator, so the captured view model and position come from the
        // first bind.
        if(obsReadyToPayState == null) {
            obsReadyToPayState = Observer { state ->
                val viewHolder = mViewHolder
                if (state == CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID) {
                    val viewToScroll =  viewHolder?.view
                    // Nothing happens when the view model has no list container.
                    if(viewModel?.viewListContainer != null){

                        // Throws if no holder or view has been bound yet; top is the row's offset
                        // inside the list.
                        var offSetTop = viewToScroll?.top!!
                        val fieldWithErrorView = viewToScroll.getFieldViewWithError()
                        if (fieldWithErrorView != null) {
                            // Example: a row at top 200 with the error field 50 px below the row's
                            // top gives 250, so the list is scrolled with offset -250.
                            val onScreenPosition: Int =
                                offSetTop + UiUtils.calculateTopOffsetChildToParent(fieldWithErrorView, viewToScroll)


                            (((viewModel?.viewListContainer as GBRecyclerView)
                                .layoutManager
                                    as LinearLayoutManager)
                                .scrollToPositionWithOffset(position, -onScreenPosition))

                        // Runs only when an erroneous field was found, after the scroll.
                        viewToScroll.displayFieldError()

                        }
                    }

                }
            }

            // Needs a non-null holder and view whose context is a LifecycleOwner, or the !! or the
            // cast throws.
            viewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view!!.context as LifecycleOwner,obsReadyToPayState!!)

        }
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }


    /**
     * Called only for PICKUP; shows the container, then sets each optional field from the shared
     * base-infos LiveData.
     */
    fun displayFields(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?) {
        viewHolder?.view?.mMandatoryContainer?.visibility = RelativeLayout.VISIBLE
        // While the base infos are not loaded the value is null, which is not HIDDEN, so the
        // company field is shown.
        val companyVisibility = CommerceFormValidator.mCommerceBaseInfosLiveData.value?.company_visibility
        if (companyVisibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
            viewHolder?.view?.mCompanyMandatoryTextField?.visibility = RelativeLayout.VISIBLE
        } else viewHolder?.view?.mCompanyMandatoryTextField?.visibility = RelativeLayout.GONE

        // Same rule for the VAT field: only an explicit HIDDEN hides it.
        if (CommerceFormValidator.mCommerceBaseInfosLiveData.value?.vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
            viewHolder?.view?.mVatMandatoryTextField?.visibility = RelativeLayout.VISIBLE
        } else viewHolder?.view?.mVatMandatoryTextField?.visibility = RelativeLayout.GONE
    }
}
