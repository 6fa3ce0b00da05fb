/*
 * Supplies the checkout delivery-slot row and reacts to checkout events through the view model of
 * the bound view. Each bind stores the holder. The first bind registers two observers, one on
 * ready-to-pay state and one on payment error responses, and both are tied to the view's context
 * as LifecycleOwner. A missing or unselected slot scrolls the list to this row and shows an orange
 * warning banner under the checkout banner id. Payment error code 2016 shows the empty state when
 * no slot fits the shipping method, clears the selected slot and asks the view model to update the
 * order.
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
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutDeliverySlotsView
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.BannerMessageManager.InfoBannerType
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class CommerceCheckoutDeliverySlotsIndicator(dataObject: LiveData<GBOrder>):
    GBRecyclerViewIndicator<CommerceCheckoutDeliverySlotsView, LiveData<GBOrder>, CommonListCellBaseUIParameters>
    (dataObject) {

    private var obsPaymentErrorResponse: Observer<ErrorAPIResponse>? = null
    /**
     * Each observer field, once set, stops later binds from registering that observer again.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    /** The holder of the last bind: a recycled or recreated row gets another one, and the observers act on it. */
    private var mViewHolder: GBRecyclerViewHolder<CommerceCheckoutDeliverySlotsView>? = null

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutDeliverySlotsView? {
       return  CommerceCheckoutDeliverySlotsView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutDeliverySlotsView>?,
        uiParams: CommonListCellBaseUIParameters?
    ) {
        // Only the section id is passed on. A null holder or view skips initialization.
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutDeliverySlotsView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        mViewHolder = viewHolder
        if(obsReadyToPayState == null) {
            // Unlike the payment error observer, this lambda uses the viewHolder parameter and
            // position of the first bind, not mViewHolder.
            obsReadyToPayState = Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState> {
                when (it) {
                    // Both handled states scroll to this row's position and then show an
                    // ORANGE_WARNING banner. Only the message text differs.
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_DELIVERY_SLOTS_AVAILABLE -> {
                        viewHolder?.view?.mViewModel?.viewListContainer?.scrollToPosition(position)
                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.checkoutBannerId,
                            BannerMessageManager.BannerMessageData(
                                Languages.getShopErrorNoDeliverySlotsAvailable(),
                                InfoBannerType.ORANGE_WARNING
                            )
                        )
                    }
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_DELIVERY_SLOT_SELECTED -> {
                        viewHolder?.view?.mViewModel?.viewListContainer?.scrollToPosition(position)
                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.checkoutBannerId,
                            BannerMessageManager.BannerMessageData(
                                Languages.getShopErrorDeliverySlotRequired(),
                                InfoBannerType.ORANGE_WARNING
                            )
                        )
                    }
                    else -> {}
                }
            }

            // The view's context must be a LifecycleOwner, or the cast throws. With a null view
            // model nothing is registered, yet the field stays set.
            viewHolder?.view?.mViewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner,
                obsReadyToPayState!!
            )
        }

        if(obsPaymentErrorResponse == null) {
            obsPaymentErrorResponse = Observer<ErrorAPIResponse> {
                val viewHolder = mViewHolder
                // A null response is ignored.
                if(it == null){
                    return@Observer
                }

                // Only error code 2016 is handled. Any other code leaves the row as it is.
                if(it.errorCode == 2016){
                    // Reads the current order's slots for the view model's shipping method. A
                    // missing order passes null to hasDeliverySlotsAvailable.
                    val orderObject = viewHolder?.view?.mViewModel?.mOrderLiveData?.value
                    val hasDeliverySlotAvailable = DeliverySlotsUtils.hasDeliverySlotsAvailable(
                        orderObject?.getDeliverySlotsForShippingMethod(
                            viewHolder?.view?.mViewModel?.orderShippingMethodId
                        )
                    )
                    // The empty container is shown only when no slot is available. Otherwise the
                    // current slot list stays in place.
                    if(!hasDeliverySlotAvailable) {
                        viewHolder?.view?.displayEmptyContainer()
                    }

                    // The selection is cleared before updateOrder, so the update runs with no slot
                    // selected.
                    viewHolder?.view?.mViewModel?.mSelectedDeliverySlot?.value = null
                    viewHolder?.view?.mViewModel?.updateOrder()
                    // Scrolls to the position captured at the first bind.
                    viewHolder?.view?.mViewModel?.viewListContainer?.scrollToPosition(position)
                }
            }

            // The same rules as the ready-to-pay registration apply here. The context must be a
            // LifecycleOwner, and the observer ends with that owner's lifecycle.
            viewHolder?.view?.mViewModel?.mPaymentErrorResponseLiveData?.observe(
                viewHolder!!.view.context as LifecycleOwner,
                obsPaymentErrorResponse!!
            )
        }

    }


    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters {
        // Builds the common list-cell parameters for the section. initCell reads only mSectionId
        // from them.
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }


}
