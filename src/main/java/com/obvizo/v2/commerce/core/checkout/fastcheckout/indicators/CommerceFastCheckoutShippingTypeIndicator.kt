/*
 * Binds the row where the shipping type is chosen, and turns each new type into a shipping method
 * selection on the view model. On every bind the row is redrawn from the order, but the observer
 * on mShippingTypeSelected is registered only on the first bind. For each non-null type, and only
 * while an order is present, the observer selects the first matching method of the order, or an
 * empty id if none match. For users who are not logged in, it resets the selection on any change
 * away from pickup, and it saves the order information when pickup is chosen. Login state is read
 * again on each emission, and the previous type is kept across emissions.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutShippingTypeView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.users.data.GBApiUserManager

class CommerceFastCheckoutShippingTypeIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutShippingTypeView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Null until the first handled emission, so the first emission can never take the reset
     * branch.
     */
    private var mPreviousShippingType: GBShippingMethod.ShippingType? = null
    private var mObsShippingTypeSelected: Observer<GBShippingMethod.ShippingType?>? = null

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutShippingTypeView {
        return CommerceFastCheckoutShippingTypeView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingTypeView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingTypeView>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             uiParameters: CommonListCellBaseUIParameters?,
                             position: Int,
                             columnPosition: Int) {

        // The row is redrawn on every bind, while the observer below is set up only once.
        viewHolder?.view?.updateContent(objectData.value)

        val viewModel = viewHolder?.view?.mViewModel

        if (mObsShippingTypeSelected == null) {
            mObsShippingTypeSelected = Observer { shippingType ->

                if (shippingType != null && objectData.value != null) {

                    // Methods of the current order whose type matches the emitted one; it can be
                    // null or empty.
                    val shippingMethodsList = objectData.value!!.getShippingMethodsWithShippingType(shippingType)

                    val mIsUserLoggedIn = GBApiUserManager.instance().isLoggedIn()

                    // For a guest, any type emitted after pickup takes this branch, pickup itself
                    // included. For example, PICKUP then DELIVERY only resets the selection: no
                    // method is picked and nothing is saved.
                    if (!mIsUserLoggedIn && mPreviousShippingType == GBShippingMethod.ShippingType.PICKUP) {
                        // User is not logged and previous was Pickup and this new shipping type selected is deliver
                        viewModel?.resetShippingMethodSelection()
                    } else {

                        if (!mIsUserLoggedIn && shippingType == GBShippingMethod.ShippingType.PICKUP) {
                            // The save runs before the selection change below, so it records the
                            // order as it was before the first pickup method is chosen.
                            viewModel?.saveCurrentOrderInformation()
                        }

                        // The first method in list order is picked. An empty id is sent instead
                        // when nothing matches, and the method row's observer ignores that id
                        // unless it passes Utils.isStringValid.
                        if (!shippingMethodsList.isNullOrEmpty()) {
                            viewModel?.changeShippingMethodSelection(shippingMethodsList[0].id)
                        } else {
                            viewModel?.changeShippingMethodSelection("")
                        }
                    }

                    // Updated on both branches, but only for emissions that passed the null checks
                    // above.
                    mPreviousShippingType = shippingType
                }
            }
            // The view's context must be a LifecycleOwner or the cast throws; the observer lives
            // as long as that owner.
            viewModel?.mShippingTypeSelected?.observe(viewHolder!!.view.context as LifecycleOwner, mObsShippingTypeSelected!!)
        }
    }
}
