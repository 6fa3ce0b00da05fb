/*
 * A checkout payment option row for paying by credit card, built on
 * CommerceCheckoutRadioButtonView. Each constructor adds a card input and a save-card checkbox
 * under the row and a hidden modify button inside it. initUI must run before anything reads
 * mViewModel: it binds a CommerceCheckoutViewModel scoped by section id, styles the children and
 * observes Stripe data, scanned cards and guest account creation. When a default saved card
 * exists, the row shows it in the title with the modify button and hides the fields, recording
 * this in mDisplayCardFields; otherwise the fields show, and changeSelectState reveals or hides
 * them with selection.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.common.views.GBCardInputView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBEditText
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.CreditCardFormatter
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType

class CommerceCheckoutPaymentCreditCardView : CommerceCheckoutRadioButtonView {


    /**
     * Kotlin runs property initializers after the super constructor and before each secondary
     * constructor body, so inputCard already exists when the bodies add it to the extra container.
     */
    val inputCard: GBCardInputView = GBCardInputView(context)
    val saveCardCheckbox: CommerceCheckoutCheckboxView
    val modifyButton: GBButtonIcon
    /**
     * Starts true and becomes false only when updateCreditCardView shows a saved card; setContent
     * and changeSelectState branch on it.
     */
    var mDisplayCardFields: Boolean = true

    /**
     * Assigned in initUI; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: CommerceCheckoutViewModel

    /**
     * The three constructors share the same body, so a change to one must be copied to the other
     * two.
     */
    constructor(context: Context) : super(context) {
        val extraContainerView = findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container)
        extraContainerView.addView(inputCard)

        saveCardCheckbox = CommerceCheckoutCheckboxView(context)
        extraContainerView.addView(saveCardCheckbox)

        modifyButton = GBButtonIcon(context).apply {
            // The id lets updateCreditCardView anchor the text container with START_OF this
            // button.
            id = appyness.clicfraicheur.R.id.view_to_display

            // The button is added before its layoutParams are read, because the parent assigns
            // default params on addView; the cast below relies on that container giving
            // RelativeLayout.LayoutParams.
            this@CommerceCheckoutPaymentCreditCardView.findViewById<GBRelativeLayout>(R.id.view_container).addView(this)

            val rlParams = this.layoutParams as RelativeLayout.LayoutParams
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            rlParams.addRule(RelativeLayout.CENTER_VERTICAL)

            layoutParams = rlParams
            // Stays hidden until updateCreditCardView finds a saved card.
            visibility = View.GONE
            // The same 7dp, converted to pixels once, pads all four sides.
            UiUtils.convertDpToPixel(7f).let {
                setPadding(it, it, it, it)
            }
        }

        findViewById<AppCompatImageView>(R.id.view_iv_icon).apply {
            val rlParams = this.layoutParams as RelativeLayout.LayoutParams

            // Wrap content keeps the icon as narrow as its image, so the title anchored to its
            // start gets the rest of the row.
            rlParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = rlParams
        }

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val extraContainerView = findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container)
        extraContainerView.addView(inputCard)

        saveCardCheckbox = CommerceCheckoutCheckboxView(context)
        extraContainerView.addView(saveCardCheckbox)

        modifyButton = GBButtonIcon(context).apply {
            id = appyness.clicfraicheur.R.id.view_to_display

            this@CommerceCheckoutPaymentCreditCardView.findViewById<GBRelativeLayout>(R.id.view_container).addView(this)

            val rlParams = this.layoutParams as RelativeLayout.LayoutParams
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            rlParams.addRule(RelativeLayout.CENTER_VERTICAL)

            layoutParams = rlParams
            visibility = View.GONE
            UiUtils.convertDpToPixel(7f).let {
                setPadding(it, it, it, it)
            }
        }

        findViewById<AppCompatImageView>(R.id.view_iv_icon).apply {
            val rlParams = this.layoutParams as RelativeLayout.LayoutParams

            rlParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = rlParams
        }

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val extraContainerView = findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container)
        extraContainerView.addView(inputCard)

        saveCardCheckbox = CommerceCheckoutCheckboxView(context)
        extraContainerView.addView(saveCardCheckbox)

        modifyButton = GBButtonIcon(context).apply {
            id = appyness.clicfraicheur.R.id.view_to_display

            this@CommerceCheckoutPaymentCreditCardView.findViewById<GBRelativeLayout>(R.id.view_container).addView(this)

            val rlParams = this.layoutParams as RelativeLayout.LayoutParams
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            rlParams.addRule(RelativeLayout.CENTER_VERTICAL)

            layoutParams = rlParams
            visibility = View.GONE
            UiUtils.convertDpToPixel(7f).let {
                setPadding(it, it, it, it)
            }
        }

        findViewById<AppCompatImageView>(R.id.view_iv_icon).apply {
            val rlParams = this.layoutParams as RelativeLayout.LayoutParams

            rlParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = rlParams
        }

    }

    override fun initUI(groupHandler: GBRadioGroupHandler, uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        super.initUI(groupHandler, uiParams)

        // The key is the section id, so all views of one section in this activity share one
        // ViewModel; the context must be a FragmentActivity or the cast throws ClassCastException.
        mViewModel = ViewModelProviders.of(context as FragmentActivity).get(uiParams.sectionId, CommerceCheckoutViewModel::class.java)

        //Color
        val fieldColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosPaymentfieldtextcolor(uiParams.sectionId, DesignType.COMMERCE_BAG)

        //Input Card
        GBEditText.UIParams().apply {
            mFieldBorderColor = fieldColor

            mFieldTextFont = GBSettingsFont.Builder().apply {
                setDefaultColor(fieldColor)
            }.build()
        }.let {
            inputCard.initUIWithParams(it)

            inputCard.setTintColor(fieldColor)

            // Refills the fields from a payment method already held by the ViewModel; expiry is
            // set only when month and year are both non-null, since setCardExpiry takes non-null
            // values.
            if (mViewModel.mPaymentMethodLiveData.value != null) {
                inputCard.setCardNumber(mViewModel.mPaymentMethodLiveData.value?.card?.number)
                inputCard.setCardOwnersName(mViewModel.mPaymentMethodLiveData.value?.card?.name)
                if (mViewModel.mPaymentMethodLiveData.value?.card?.expMonth != null && mViewModel.mPaymentMethodLiveData.value?.card?.expYear != null)
                    inputCard.setCardExpiry(mViewModel.mPaymentMethodLiveData.value?.card?.expMonth!!, mViewModel.mPaymentMethodLiveData.value?.card?.expYear!!)
                inputCard.setCardCVC(mViewModel.mPaymentMethodLiveData.value?.card?.cvc)
            }

            // A non-null card updates the ViewModel's payment card and a null one removes it, so
            // the ViewModel follows the field contents; validCard is only logged.
            inputCard.setOnCardInputListener { card ->
                GBLog.d("CommerceCheckoutFragment", "CommerceCheckoutFragment OnCardInput")
                val validCard = inputCard.cardObject != null

                GBLog.d("CommerceCheckoutPaymentCreditCardView", "[STRIPE] CommerceCheckoutPaymentCreditCardView.validCard: $validCard inputCard: ${card != null}")

                if (card != null) {
                    mViewModel.updatePaymentCard(card)
                } else {
                    mViewModel.removePaymentCard()

                }
            }

            inputCard.setScanButtonListener {
                // Nothing happens if no checkout callback is registered.
                mViewModel.getOnCheckoutViewCallback()?.onScanCardClick()
            }

            //Save card checkbox.
            val font = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(uiParams.sectionId, DesignType.COMMERCE_BAG)

            val checkboxUiParams = CommerceCheckoutCheckboxView.UIParams(
                    uiParams.sectionId,
                    font,
                    font.color,
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosButtonbackgroundcolor(uiParams.sectionId, DesignType.COMMERCE_BAG),
                    font.color,
                    Languages.getShopCardRegister(),
                    uiParams.isRtl
            )
            saveCardCheckbox.initUI(checkboxUiParams)
            // Each toggle goes straight to the ViewModel, which holds the save-card choice.
            saveCardCheckbox.checkbox.setOnCheckedChangeListener { _, isChecked ->
                //If user checked, he wants to save the card
                mViewModel.updateSaveCreditCard(isChecked)
            }

            //For guests, show the checkbox only while account creation is active
            if (mViewModel.mCommerceBaseInfosLiveData.value?.guest_order_enabled!! && !GBApiUserManager.instance().isLoggedIn) {
                // Registered only for guest orders with no logged-in user; then the checkbox is
                // shown only while account creation is active, and null emissions leave it
                // unchanged.
                mViewModel.mIsCreateAccountActive.observe(context as LifecycleOwner, Observer {
                    if (it != null)
                        saveCardCheckbox.visibility = if (it) View.VISIBLE else View.GONE
                })
            }

            //Top margin of the checkbox
            val margins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
            (saveCardCheckbox.layoutParams as LinearLayout.LayoutParams).apply {
                // Assumes the extra container hands out LinearLayout.LayoutParams.
                topMargin = margins
            }.let {
                saveCardCheckbox.layoutParams = it
            }

            //Modify button
            modifyButton.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifycardbutton(uiParams.sectionId, DesignType.COMMERCE_BAG))
            // The modify button is styled here but only shown by updateCreditCardView.
            modifyButton.setText(Languages.getModify())


            // Each emission looks for a default source first in the ViewModel's Stripe data, then
            // in the current user's stored customer data, so losing the saved card switches the
            // row back to the fields.
            mViewModel.mStripeData.observe(context as LifecycleOwner, Observer {
                var defaultCard = mViewModel.mStripeData.value?.getDefaultCustomerSource()
                if (defaultCard == null) {
                    defaultCard = GBAppUser.instance().customer?.stripeData?.getDefaultCustomerSource()
                }

                updateCreditCardView(defaultCard)
            })

            mViewModel.mScannedCreditCard.observe(context as LifecycleOwner, Observer {
                // A scanned card from the ViewModel fills the input fields.
                inputCard.fillCreditCardFromScan(it)
            })
        }
    }

    override fun setContent(id: String, titleText: String, subtitleText: String?, iconURL: String?) {
        super.setContent(id, titleText, subtitleText, iconURL)

        //Change the title according to the card data
        if (!mDisplayCardFields) {
            // The same two-step lookup as the Stripe data observer, so the title matches what
            // updateCreditCardView showed.
            var defaultCard = mViewModel.mStripeData.value?.getDefaultCustomerSource()
            if (defaultCard == null) {
                defaultCard = GBAppUser.instance().customer?.stripeData?.getDefaultCustomerSource()
            }

            if (defaultCard != null)
                // The title becomes the credit card label followed by the formatter's one-line
                // summary of the card.
                titleTextView.text = """${Languages.getCommerceCheckoutCreditCard()} ${CreditCardFormatter.getOneLineCardInfo(defaultCard.card)}"""
        }
    }

    /**
     * Switches the row between a saved-card summary and the card entry fields, keeping the layout,
     * uiParams.hasIcon, the title and the ViewModel's payment method in step with the chosen
     * branch.
     */
    private fun updateCreditCardView(defaultCard: GBCustomerSource?) {
        if (defaultCard != null && defaultCard.getCard() != null) {
            //a saved card exists: show it in the title instead of the card fields

            //Set modify button visible
            modifyButton.visibility = View.VISIBLE

            //Set iv icon gone
            iconImageView.visibility = View.GONE

            //Change ui params
            uiParams?.hasIcon = false

            //Set extra container gone
            extraContainer.visibility = View.GONE

            //Change the title
            titleTextView.text = """${Languages.getCommerceCheckoutCreditCard()} ${CreditCardFormatter.getOneLineCardInfo(defaultCard.getCard())}"""

            //Change the display variable
            mDisplayCardFields = false

            //Place the text view before the modify button
            (textViewContainer.layoutParams as RelativeLayout.LayoutParams).apply {
                // RelativeLayout keeps one anchor per rule, so this START_OF replaces the icon
                // anchor set by the other branch.
                addRule(RelativeLayout.START_OF, modifyButton.id)
            }.let {
                textViewContainer.layoutParams = it
            }

            // Two lines leave room for the card summary after the label.
            titleTextView.maxLines = 2

            //Use the default source as payment method if not already set
            if (mViewModel.mPaymentMethodLiveData.value?.customerSource !== defaultCard)
                // The check is by reference, so a different but equal source object still causes
                // an update.
                mViewModel.updatePaymentCard(defaultCard)

        } else {
            //no saved card: display the credit card fields
            
            //Set modify button gone
            modifyButton.visibility = View.GONE

            //Set iv icon visible
            iconImageView.visibility = View.VISIBLE

            //change ui params
            uiParams?.hasIcon = true

            //Place the text view before the icon
            (textViewContainer.layoutParams as RelativeLayout.LayoutParams).apply {
                // Replaces the modify-button anchor from the saved-card branch with the icon.
                addRule(RelativeLayout.START_OF, iconImageView.id)
            }.let {
                textViewContainer.layoutParams = it
            }

            // One line suits the plain label set below.
            titleTextView.maxLines = 1

            // Neither the title nor the payment method keeps a saved card that is gone.
            titleTextView.text = Languages.getCommerceCheckoutCreditCard()
            if (mViewModel.mPaymentMethodLiveData.value?.customerSource != null) {
                // Clears the saved source on the current payment method, then passes the same
                // object back to setCommerceCheckoutPaymentMethod so the ViewModel receives the
                // change.
                mViewModel.mPaymentMethodLiveData.value?.setCustomerSource(null)
                mViewModel.setCommerceCheckoutPaymentMethod(mViewModel.mPaymentMethodLiveData.value)
            }

            // Fields are revealed only if the row is already selected; otherwise changeSelectState
            // shows them on selection.
            if (this.isSelected) {
                extraContainer.visibility = View.VISIBLE
            }

            //Change the display variable
            mDisplayCardFields = true
        }
    }

    override fun changeSelectState(isSelected: Boolean) {
        // Repeated calls with the same state do nothing, so the transition does not restart.
        if (isSelected != this.isSelected) {
            super.changeSelectState(isSelected)

            // While a saved card is shown, the extra container stays gone whatever the selection.
            if (mDisplayCardFields) {
                if (isSelected) {
                    if (parent is ViewGroup) {
                        // Animates the expansion across the parent, when there is a ViewGroup
                        // parent, so the rows below it move smoothly.
                        TransitionManager.beginDelayedTransition(parent as ViewGroup)
                    }
                    extraContainer.visibility = View.VISIBLE
                } else {
                    extraContainer.visibility = View.GONE
                }
            }
        }
    }
}
