/*
 * Binds the checkout row that lists shipping methods for the order held in the LiveData, and hides
 * it while the selected shipping type is pickup. On every bind, refreshCell stores the current
 * holder, reads the FastCheckoutViewModel from the view and redraws the row from the order. The
 * first bind with a non-pickup type also registers two observers on the view model's LiveData,
 * using the view's context as lifecycle owner. One observer rebuilds the method list when a new
 * method id passes Utils.isStringValid. The other scrolls to this row and shows an error banner
 * when the readiness state reports NO_SHIPPING_METHOD.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutShippingMethodView
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages

class CommerceFastCheckoutShippingMethodIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutShippingMethodView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Stays null until the first non-pickup bind; once set, it blocks registering a second copy of
     * the observer.
     */
    private var mObsShippingMethodSelected: Observer<String>? = null
    /**
     * Set on the same bind as the method observer, and guarded the same way so it is registered
     * only once.
     */
    private var mObsReadyToPayState: Observer<ReadyToPayState>? = null
    /** The holder of the last bind: a recycled or recreated row gets another one, and the observers act on it. */
    private var mViewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingMethodView>? = null

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutShippingMethodView {
        return CommerceFastCheckoutShippingMethodView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingMethodView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingMethodView>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             uiParameters: CommonListCellBaseUIParameters?,
                             position: Int,
                             columnPosition: Int) {
        mViewHolder = viewHolder

        // The cast is to a nullable type, so a missing holder or view gives a null view model, but
        // a view model of another class throws ClassCastException.
        val viewModel = viewHolder?.view?.mViewModel as FastCheckoutViewModel?

        val currentShippingType = viewModel?.mShippingTypeSelected?.value

        // Every value other than PICKUP shows the row, including null when no type has been chosen
        // yet.
        if (currentShippingType != GBShippingMethod.ShippingType.PICKUP) {

            // Visibility is set in both branches because the same view can be bound again after
            // the type changes to or from pickup.
            viewHolder?.view?.viewContainer?.visibility = View.VISIBLE

            // The order value is passed as it is and may be null if the LiveData holds no order
            // yet.
            viewHolder?.view?.updateContent(objectData.value)

            // Each observer is registered once per indicator. Its lambda keeps the position from
            // the first refresh that reaches this branch, and later rebinds reuse it.
            if (mObsShippingMethodSelected == null) {
                // The lambda reads mViewHolder when it fires, so it redraws the most recently
                // bound row rather than the row bound at registration.
                mObsShippingMethodSelected = Observer { shippingId ->
                    val viewHolder = mViewHolder
                    if (Utils.isStringValid(shippingId)) {
                        // The non-null assertion needs the order LiveData to hold a value whenever
                        // a valid id arrives, or it throws.
                        viewHolder?.view?.updateShippingMethods(objectData.value!!)
                    }
                }
                // The view's context must be a LifecycleOwner or the cast throws; observation ends
                // when that owner is destroyed.
                viewModel?.mShippingMethodSelected?.observe(viewHolder!!.view.context as LifecycleOwner, mObsShippingMethodSelected!!)
            }

            if (mObsReadyToPayState == null) {
                mObsReadyToPayState = Observer { state ->
                    if (state == ReadyToPayState.NO_SHIPPING_METHOD) {
                        // Uses the view model captured at registration, so a later bind with a
                        // different view model is not seen here.
                        viewModel?.viewListContainer?.scrollToPosition(position)
                        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.getCheckoutBannerId(), BannerMessageManager.BannerMessageData(
                                Languages.getCommerceCheckoutShippingPlaceholderUnavailable(), BannerMessageManager.InfoBannerType.ERROR))
                    }
                }
                viewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, mObsReadyToPayState!!)
            }

        } else {
            // Hiding the row leaves both observers registered, so they still fire while pickup is
            // selected.
            viewHolder?.view?.viewContainer?.visibility = View.GONE
        }
    }
}
