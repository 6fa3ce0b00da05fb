package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupFormView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceCheckoutSignupFormIndicator(dataObject: LiveData<GBOrder>?) :
    GBRecyclerViewIndicator<CommerceCheckoutSignupFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(
        dataObject
    ) {

    /**
     * Stays null until the first refresh, so the observer is registered at most once per
     * indicator.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
    /** The holder of the last bind: a recycled or recreated row gets another one, and the observers act on it. */
    private var mViewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupFormView>? = null

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceCheckoutSignupFormView {
        return CommerceCheckoutSignupFormView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupFormView>?,
        uiParams: CommonListCellBaseUIParameters?
    ) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupFormView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        mViewHolder = viewHolder
        // Just check data form for sign-up
        if (obsReadyToPayState == null) {
            val vm = viewHolder?.view?.mViewModel

            // It is tied to the view context's lifecycle and is set even when vm is null. The
            // position is captured from the first refresh.
            obsReadyToPayState = Observer<ReadyToPayState> {
                val viewHolder = mViewHolder
                // Only this state matters here: field errors are shown first, then the list
                // scrolls to the form.
                if (it == ReadyToPayState.SIGNUP_FORM_NOT_VALID) {
                    // Display error for each field
                    viewHolder?.view?.validateInputData(null)

                    // Scroll to position
                    vm?.viewListContainer?.scrollToPosition(position)
                }
            }.also { observer ->
                vm?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, observer)
            }
        }
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
