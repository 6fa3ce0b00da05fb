/*
 * Drives a checkout list row holding an optional account-creation form: a toggle shows or hides a
 * password block, and the toggle state lives in the view model's create-account flag. Each refresh
 * re-reads that flag, syncs the toggle and the block to it, and installs a toggle listener that
 * writes the flag back. Turning the toggle on sets a one-shot focus flag and asks the adapter to
 * redraw the row, so the next refresh moves focus to the password field. A single observer on the
 * ready-to-pay state validates the form and scrolls back to the row when the signup form is
 * reported invalid.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupOptionalFormView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutSignupOptionalFormIndicator(dataObject: LiveData<GBOrder>?) :
    GBRecyclerViewIndicator<CommerceCheckoutSignupOptionalFormView, LiveData<GBOrder>, CommerceCheckoutSignupOptionalFormView.UIParams>(
        dataObject
    ) {

    /**
     * View model taken from the bound view on each init and refresh; it is null until the first
     * bind and is handed out by getMViewModel.
     */
    private var mViewModel: CommerceCheckoutViewModel? = null
    /**
     * Observer on the ready-to-pay state; once it is non-null, refreshCell skips registering
     * another one.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
    /** The holder of the last bind: a recycled or recreated row gets another one, and the observers act on it. */
    private var mViewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupOptionalFormView>? = null

    /**
     * One-shot flag, set by the toggle listener or setShouldRequestFocus, then consumed and
     * cleared by the next refreshCell.
     */
    private var shouldRequestFocus = false

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutSignupOptionalFormView {
        return CommerceCheckoutSignupOptionalFormView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupOptionalFormView>?,
        uiParams: CommerceCheckoutSignupOptionalFormView.UIParams?
    ) {
        viewHolder?.view?.initUI(uiParams!!)
        mViewModel = viewHolder?.view?.viewModel
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupOptionalFormView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommerceCheckoutSignupOptionalFormView.UIParams?,
        position: Int,
        columnPosition: Int
    ) {
        mViewHolder = viewHolder
        mViewModel = viewHolder?.view?.viewModel
        // The create-account LiveData must already hold a value here, since the !! throws on null.
        // Both the toggle and the password block follow this value, so a recycled row shows the
        // stored choice rather than the previous row's state.
        val isPasswordLayoutVisible = mViewModel?.getIsCreateAccountActive()?.value!!
        viewHolder?.view?.passwordToggle?.setSwitchChecked(mViewModel?.getIsCreateAccountActive()?.value!!)
        viewHolder?.view?.passwordBaseContainer?.visibility =
            if (isPasswordLayoutVisible) View.VISIBLE else View.GONE
        if (shouldRequestFocus) {
            shouldRequestFocus = false
            viewHolder?.view?.passwordField?.editTextContainer?.askFocus()
        }

        // The listener keeps this refresh's holder and position. Switching on shows the block and
        // redraws the row, so refreshCell runs again and the focus branch above fires; switching
        // off only hides the block, with no redraw.
        viewHolder?.view?.passwordToggle?.setSwitchListener { _, isChecked ->
            mViewModel?.setIsCreateAccountActive(isChecked)
            if (isChecked) {
                viewHolder?.view?.passwordBaseContainer?.visibility = View.VISIBLE
                shouldRequestFocus = true
                adapter?.notifyItemChanged(position)
            } else {
                viewHolder?.view?.passwordBaseContainer?.visibility = View.GONE
            }
        }

        // The observer is registered only once per indicator, so repeated refreshes do not stack
        // observers. It keeps the view model and position from the first refresh. The
        // view's context must be a LifecycleOwner, or the cast throws.
        if (obsReadyToPayState == null) {
            val viewModel = viewHolder?.view?.mViewModel
            obsReadyToPayState = Observer { state ->
                val viewHolder = mViewHolder
                val isCreateAccountActive = viewModel?.getIsCreateAccountActive()?.value!!
                // Acts only when account creation is on, the view reports an invalid password and
                // the state is exactly SIGNUP_FORM_NOT_VALID. The holder comes from mViewHolder,
                // so a null holder here throws.
                if (isCreateAccountActive && !viewHolder!!.view!!.isPasswordValid &&
                    state === ReadyToPayState.SIGNUP_FORM_NOT_VALID
                ) {
                    viewHolder?.view?.validateInputData(null)
                    // Scrolls the list to the position captured at registration so the flagged
                    // fields come into view.
                    viewModel?.viewListContainer?.scrollToPosition(position)
                }
            }
            viewModel?.mReadyToPayStateLive?.observe(
                viewHolder?.view?.context as LifecycleOwner,
                obsReadyToPayState!!
            )
        }
    }

    override fun getUIParameters(
        sectionId: String?
    ): CommerceCheckoutSignupOptionalFormView.UIParams? {
        // Styles the row from the section's COMMERCE_BAG checkout design settings. These are the
        // list background merged with its opacity, the toggle colors, the text font plus that
        // font's color, the hint color and RTL. A null sectionId throws at the !!.
        return CommerceCheckoutSignupOptionalFormView.UIParams(
            sectionId!!,
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_BAG
                ), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_BAG
                )
            ),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_BAG
                ), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ).color,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
            Settings.getGbsettingsSectionsIsrtl(sectionId)
        )
    }

    fun getMViewModel(): CommerceCheckoutViewModel? {
        return mViewModel
    }

    /**
     * Lets callers make the next refreshCell focus the password field.
     */
    fun setShouldRequestFocus(shouldRequestFocus: Boolean) {
        this.shouldRequestFocus = shouldRequestFocus
    }
}
