/*
 * Supplies the recycler row for the checkout customer note. It builds a
 * CommerceCheckoutCustomerNoteContainer and initializes it with UIParams drawn from the section's
 * design settings and language strings. Each bind records the holder in mViewHolder. The first
 * bind also registers an observer on the view model's ready-to-pay state. When that state is
 * CUSTOMER_NOTE_NOT_VALID, the observer scrolls the list so the field in error reaches the top,
 * then shows the error on that field.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCustomerNoteContainer
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings

class CommerceCheckoutCustomerNoteIndicator(dataObject: LiveData<GBOrder>) : 
    GBRecyclerViewIndicator<CommerceCheckoutCustomerNoteContainer, LiveData<GBOrder>, CommerceCheckoutCustomerNoteContainer.UIParams>(dataObject){

    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    /** The holder of the last bind: a recycled or recreated row gets another one, and the observers act on it. */
    private var mViewHolder: GBRecyclerViewHolder<CommerceCheckoutCustomerNoteContainer>? = null

    override fun getViewCell(context: Context, parent: ViewGroup) = CommerceCheckoutCustomerNoteContainer(context)

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutCustomerNoteContainer>?,
        uiParameters: CommerceCheckoutCustomerNoteContainer.UIParams?
    ) {
        // uiParameters must be non-null, since the !! throws otherwise. A null holder or view
        // skips initialization without error.
        viewHolder?.view?.initUI(uiParameters!!)
    }
    
    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutCustomerNoteContainer>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: CommerceCheckoutCustomerNoteContainer.UIParams,
        position: Int,
        columnPosition: Int
    ){
        mViewHolder = viewHolder
        // refreshCell runs on every bind. This guard registers the observer once, so it keeps the
        // position from the first bind.
        if(obsReadyToPayState == null) {
            // The view model is read once, from the view of the first bind, and the observer keeps
            // that reference.
            val model = viewHolder?.view?.mViewModel
            obsReadyToPayState = Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState> {
                // The holder is read when a state arrives, not when the observer is made, so the
                // scroll and the error act on the row bound last.
                val viewHolder = mViewHolder
                when(it){
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.CUSTOMER_NOTE_NOT_VALID -> {
                        model?.viewListContainer?.apply {
                            // top is the container's offset inside the list. The !! throws if no
                            // holder or view is bound when the state arrives.
                            val containerPos = viewHolder?.view?.top!!
                            viewHolder?.view?.getFieldViewWithError()?.apply {
                                // Adds the field's offset within the container, as computed by
                                // UiUtils, to the container's top. For example, top 300 and offset
                                // 40 give 340, so the row is scrolled to position with an offset
                                // of -340.
                                val newTopPos = containerPos + UiUtils.calculateTopOffsetChildToParent(this, viewHolder.view)
                                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -newTopPos)
                                viewHolder.view?.displayFieldError()
                            }
                        }
                    }
                    else -> {}
                }
            }

            // The view's context must be a LifecycleOwner, or the cast throws. LiveData drops the
            // observer when that owner is destroyed. If the view model is null, nothing is
            // observed, but the field is already set, so later binds do not try again.
            model?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner,
                obsReadyToPayState!!
            )
        }
    }

    /**
     * sectionId must be non-null, since the !! throws otherwise. The title and the note field use
     * the same subtitle font. The note's maximum height is 160dp converted to pixels.
     */
    override fun getUIParameters(sectionId: String?): CommerceCheckoutCustomerNoteContainer.UIParams {

        return CommerceCheckoutCustomerNoteContainer.UIParams(
            mSectionId = sectionId!!,
            mTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId,
                DesignType.COMMERCE_BAG
            ),
            mTitleValue = Languages.getCommerceCheckoutCustomerNoteTitle(),
            mNoteFieldFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId,
                DesignType.COMMERCE_BAG
            ),
            mNoteFieldHintColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(
                sectionId,
                DesignType.COMMERCE_BAG
            ),
            mNoteFieldHintValue = Languages.getCommerceCheckoutCustomerNotePlaceholder(),
            mNoteMaxCharHeight = UiUtils.convertDpToPixel(160f).toInt(),
            isRTL = Settings.getGbsettingsSectionsIsrtl(sectionId),
        )
    }

    /**
     * Returning false tells the adapter that this row's view may not be reused.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }
}
