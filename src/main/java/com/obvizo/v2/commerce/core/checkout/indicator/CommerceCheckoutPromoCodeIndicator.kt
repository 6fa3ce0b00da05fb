/*
 * Supplies the checkout row where the shopper types a promo code, and sends each apply click to
 * the section's checkout view model as a coupon request. initCell resolves the view model, styles
 * the container from the nested UIParams and pads it. refreshCell then wires the apply listener.
 * The view model is kept in mViewModel, so initCell must run before any apply click arrives.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import appyness.clicfraicheur.GBCommerceModule.R
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutPromoCodeIndicator(dataObject: LiveData<GBOrder>?) :
    GBRecyclerViewIndicator<CommerceCheckoutPromoteCodeContainer, LiveData<GBOrder>, CommerceCheckoutPromoCodeIndicator.UIParams>(
        dataObject
    ) {

    /**
     * Assigned only in initCell, so reading it earlier throws
     * UninitializedPropertyAccessException. Every cell of this indicator shares this one field,
     * and each initCell overwrites it.
     */
    lateinit var mViewModel: CommerceCheckoutViewModel

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutPromoteCodeContainer {
        return CommerceCheckoutPromoteCodeContainer(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutPromoteCodeContainer>?, uiParams: UIParams?) {
        // The view model is keyed by sectionId on the host activity, so the same instance is
        // returned for every lookup with that section in that activity. This throws if viewHolder
        // or uiParams is null, or if the view's context is not a FragmentActivity.
        mViewModel = ViewModelProviders.of(viewHolder!!.view!!.context as FragmentActivity).get(uiParams!!.sectionId,
            CommerceCheckoutViewModel::class.java)

        viewHolder.view?.initUI(uiParams.uiParams)

        // A single dimension sets all four paddings, so the container gets an equal inset on every
        // side.
        val margin = viewHolder.view?.resources?.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)!!
        viewHolder.view?.setPadding(margin, margin, margin, margin)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutPromoteCodeContainer>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: UIParams?,
        position: Int,
        columnPosition: Int
    ) {

        // Setting the listener on every refresh replaces whatever an earlier bind of a recycled
        // view left behind.
        viewHolder?.view?.setOnApplyClickListener(::onApplyPromoCodeClick)
    }

    override fun getUIParameters(sectionId: String?): UIParams {
        // A null sectionId throws here, because UIParams needs it for every DesignSettings lookup.
        return UIParams(sectionId!!)
    }

    fun onApplyPromoCodeClick(promoCode: String) {
        mViewModel.applyCoupon(promoCode)
    }


    class UIParams(val sectionId: String) : BaseUIParameters() {
        val uiParams: CommerceCheckoutPromoteCodeContainer.UIParams

        init {
            val designType = DesignSettings.DesignType.COMMERCE_BAG
            // Every value is read with the commerce bag design type. The background merges its
            // color and opacity into one value. The text font is passed whole and its color again
            // on its own, while only the color of the subtitle font is used. The last argument is
            // the section's right-to-left flag.
            uiParams = CommerceCheckoutPromoteCodeContainer.UIParams(
                sectionId,
                UiUtils.addOpacity(
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, designType),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, designType)
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType).color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType).color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(sectionId, designType),
                Settings.getGbsettingsSectionsIsrtl(sectionId)
            )
        }
    }
}
