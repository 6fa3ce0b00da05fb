/*
 * Binds the payment-method selector row of the checkout list to a LiveData<GBOrder>. On each
 * refresh, refreshCell forwards radio selections to the view's checkout view model and pushes the
 * current order into the view. It also passes the checkout adapter's fragment manager to the view.
 * A single observer on the view model's ready-to-pay state is registered on the first refresh.
 * That observer is kept in a field, so when no payment is valid it scrolls the list back to this
 * row and shows an error banner.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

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
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutPaymentContainer
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages

class CommerceCheckoutPaymentMethodIndicator(dataObject: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceCheckoutPaymentContainer, LiveData<GBOrder>, CommerceCheckoutPaymentMethodIndicator.UIParams>(dataObject) {

    /**
     * Non-null once registered, which keeps later refreshes from adding more observers for this
     * indicator instance.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null

    override fun getViewCell(
        context: Context,
        viewGroup: ViewGroup?
    ): CommerceCheckoutPaymentContainer {
        return CommerceCheckoutPaymentContainer(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutPaymentContainer>?,
        uiParams: UIParams?
    ) {
        viewHolder?.view?.initUI(uiParams?.sectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutPaymentContainer>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: UIParams?,
        position: Int,
        columnPosition: Int
    ) {


        // The listener is set again on every refresh, and the view model is looked up from the
        // view when a selection happens.
        viewHolder?.view?.radioGroupHandler?.setRadioGroupListener(object :
            GBRadioGroupHandler.RadioGroupListener {
            override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
                val checkoutViewModel = viewHolder?.view?.mViewModel

                selectedRadioButton?.let {
                    // Skips the change when the current selection is UNKNOWN and the tapped
                    // button's id equals it. The return leaves onSelectionChange, because let is
                    // inlined.
                    if (checkoutViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.UNKNOWN && selectedRadioButton.radioButtonID.equals(
                            checkoutViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod
                        )
                    ) return

                    checkoutViewModel?.changePaymentMethodSelection(
                        selectedRadioButton.radioButtonID
                    )
                }
            }
        })

        viewHolder?.view?.updateCheckoutOrder(uiParams?.sectionId, objectData.value)

        // Only the checkout order adapter supplies a fragment manager, and with any other adapter
        // the view keeps whatever it had.
        if (adapter is CommerceCheckoutOrderAdapter) {
            viewHolder?.view?.fragmentManager = adapter.fragmentManager
        }

        // observe the ready-to-pay state once to report an invalid payment method
        if (obsReadyToPayState == null) {
            // The view model and the position are captured from the refresh that registers the
            // observer, and later refreshes do not update them.
            val viewModel = viewHolder?.view?.mViewModel

            obsReadyToPayState = Observer { readyToPayState ->

                when (readyToPayState) {
                    ReadyToPayState.NO_PAYMENT_VALID -> {
                        // Scrolls to the position this row had when the observer was registered.
                        viewModel?.viewListContainer?.scrollToPosition(position)
                        BannerMessageManager.getInstance()
                            .displayMessage(
                                CommerceCheckoutActivity.checkoutBannerId,
                                BannerMessageManager.BannerMessageData(
                                    Languages.getShopErrorWrongCardPayment(),
                                    BannerMessageManager.InfoBannerType.ERROR
                                )
                            )
                    }
                    else -> {} //no op
                }
            }

            // The view's context must be a LifecycleOwner, or the cast throws. LiveData drops the
            // observer when that owner is destroyed.
            viewModel?.mReadyToPayStateLive?.observe(
                viewHolder?.view?.context as LifecycleOwner,
                obsReadyToPayState!!
            )
        }
    }

    override fun getUIParameters(sectionId: String?): UIParams {
        // A null section id throws here.
        return UIParams(sectionId!!)
    }

    /**
     * Carries only the section id, which initCell and refreshCell pass on to the payment
     * container.
     */
    class UIParams(val sectionId: String) : BaseUIParameters()
}
