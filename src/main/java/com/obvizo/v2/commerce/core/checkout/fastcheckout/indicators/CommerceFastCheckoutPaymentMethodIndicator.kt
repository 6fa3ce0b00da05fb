/*
 * Binds a payment-selection row in a checkout recycler list to the order LiveData. Each refresh
 * wires the row's radio group to the view model's payment-method change, pushes the current order
 * into the view, and hands over the fragment manager when the adapter is a
 * CommerceCheckoutOrderAdapter. On the first refresh only, it observes the ready-to-pay state, so
 * NO_PAYMENT_VALID scrolls the list to this row and shows an error banner.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPaymentContainer
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages

class CommerceFastCheckoutPaymentMethodIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutPaymentContainer, LiveData<GBOrder>, CommerceFastCheckoutPaymentMethodIndicator.UIParams>(dataObject) {

    /**
     * Stays null until the first refreshCell; once set, later binds skip registration, so each
     * indicator instance adds at most one observer.
     */
    private var obsReadyToPayState : Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null



    override fun getViewCell(context: Context, parent: ViewGroup): CommerceFastCheckoutPaymentContainer {
        return CommerceFastCheckoutPaymentContainer(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPaymentContainer>?, uiParams: UIParams?) {
        viewHolder?.view?.initUI(uiParams?.sectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPaymentContainer>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: UIParams?, position: Int, columnPosition: Int) {
        // Captured here and used by the observer built below, so the observer keeps the view model
        // and position of the bind that created it.
        val viewModel = viewHolder?.view?.mViewModel
        viewHolder?.view?.radioGroupHandler?.setRadioGroupListener(object : GBRadioGroupHandler.RadioGroupListener {
            override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
                if (selectedRadioButton != null) {
                    // Returns without calling the view model when the current selection is UNKNOWN
                    // and the tapped button's id equals it; every other non-null selection is
                    // forwarded.
                    if(viewHolder?.view?.mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.UNKNOWN && selectedRadioButton.radioButtonID.equals(viewHolder?.view?.mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod ))
                        return
                    viewHolder?.view?.mViewModel?.changePaymentMethodSelection(selectedRadioButton.radioButtonID)
                }
            }
        })

        // Passes the order's current value, which is null while the LiveData has not been set.
        viewHolder?.view?.updateCheckoutOrder(uiParams?.sectionId,objectData.value)

        if (adapter is CommerceCheckoutOrderAdapter) {
            viewHolder?.view?.fragmentManager = adapter.fragmentManager
        }

        if(obsReadyToPayState == null) {
            obsReadyToPayState = Observer { state ->
                if (state == CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_PAYMENT_VALID) {
                    viewModel?.viewListContainer?.scrollToPosition(position)
                    BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(Languages.getShopErrorWrongCardPayment(), BannerMessageManager.InfoBannerType.ERROR))

                }
            }

            // Needs a non-null holder and view whose context is a LifecycleOwner, or the !! or the
            // cast throws; the observation ends when that owner is destroyed.
            viewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view!!.context as LifecycleOwner,obsReadyToPayState!!)

        }

    }

    override fun getUIParameters(sectionId: String?): UIParams {
        // A null section id throws here; initCell and refreshCell read it back from UIParams.
        return UIParams(sectionId!!)
    }

    class UIParams(sectionId: String) : BaseUIParameters() {
        val sectionId: String = sectionId
    }

}
