/*
 * Supplies the checkout row that shows the order's shipping method and reacts when checkout
 * reports that none is chosen. Each refresh pushes the order currently held in the LiveData into
 * the view. The first refresh also subscribes a single observer to the view model's ready-to-pay
 * state. On NO_SHIPPING_METHOD, that observer scrolls the list back to this row and raises an
 * error banner.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutShippingMethodView
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class CommerceCheckoutShippingMethodIndicator(dataObject: LiveData<GBOrder>?) :
    GBRecyclerViewIndicator<CommerceCheckoutShippingMethodView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Becomes non-null on the first refresh even if no view model was there to observe, and every
     * later refresh then skips registration.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutShippingMethodView {
        return CommerceCheckoutShippingMethodView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutShippingMethodView>?,
        uiParams: CommonListCellBaseUIParameters?
    ) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutShippingMethodView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        // Update content
        viewHolder?.view?.updateContent(objectData.value)

        // Listen ready to pay state, scroll and show banner to say that a shipping method needs to be selected
        if (obsReadyToPayState == null) {
            // Captured only once, so the observer keeps this view model and the first bind's
            // position, whatever later binds pass.
            val vm = viewHolder?.view?.mViewModel

            // Registered with the view's context as lifecycle owner, so that context must
            // implement LifecycleOwner, and LiveData drops the observer when the owner is
            // destroyed.
            obsReadyToPayState = Observer<ReadyToPayState> {
                if (it == ReadyToPayState.NO_SHIPPING_METHOD) {
                    vm?.viewListContainer?.scrollToPosition(position)
                    // Shows the localized unavailable-shipping text as an error in the checkout
                    // activity's banner slot.
                    BannerMessageManager.getInstance().displayMessage(
                        CommerceCheckoutActivity.checkoutBannerId,
                        BannerMessageManager.BannerMessageData(
                            Languages.getCommerceCheckoutShippingPlaceholderUnavailable(),
                            BannerMessageManager.InfoBannerType.ERROR
                        )
                    )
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
