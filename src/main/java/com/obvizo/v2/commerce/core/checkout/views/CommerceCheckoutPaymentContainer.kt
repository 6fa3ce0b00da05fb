/*
 * Builds the payment step of checkout: a titled single-choice list with one option per payment
 * type the order offers, or a bordered empty message when it offers none. initUI applies the
 * section's design to the background and the empty box. updateCheckoutOrder then sets the title by
 * login state. It rebuilds the options through radioGroupHandler only when the order's service
 * names changed, and then restores or picks a selection. isPaymentMethodValid decides which types
 * get an option, getPaymentMethodName and getPaymentMethodIcon give each option its label and
 * icon, and the card option's modify click is forwarded to the view model's checkout callback.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPaymentCreditCardView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.common.StripeUtils
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Checkout view that shows payment types as a single-choice group; every constructor inflates the
 * layout and binds the children, so the lateinit view fields are set before any other method of
 * this class runs.
 */
class CommerceCheckoutPaymentContainer : CommerceCheckoutBaseView {

    /**
     * Header row whose layout direction follows the section's right-to-left setting.
     */
    lateinit var titleContainer : GBLinearLayout
    lateinit var titleTextView : GBTextView
    /**
     * Parent of the option views and the group that radioGroupHandler manages; it is visible only
     * while the order has payment methods.
     */
    lateinit var buttonContainer : LinearLayout

    /**
     * Box with a one-dp outline that replaces the options when the order has no payment methods.
     */
    lateinit var emptyContainer : FrameLayout
    lateinit var emptyMessageTextView : GBTextView
    lateinit var fragmentManager : FragmentManager

    /**
     * Keeps the single selection among the option views and the service names they were built
     * from, which decides whether a later update must rebuild them.
     */
    lateinit var radioGroupHandler : GBRadioGroupHandler

    /**
     * All three constructors inflate the same layout and bind the same children, so a view built
     * from code or from XML ends up in the same state.
     */
    constructor(context : Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)

        buttonContainer = findViewById(R.id.view_rd_btn_container)
        // The handler wraps buttonContainer once here; later updates reset and refill this same
        // handler instead of creating a new one.
        radioGroupHandler = GBRadioGroupHandler(buttonContainer)
    }

    constructor(context : Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)

        buttonContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(buttonContainer)
    }

    constructor(context : Context, attrs : AttributeSet?, defStyle : Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)

        buttonContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(buttonContainer)
    }

    /**
     * Styles the static parts from the section's COMMERCE_BAG design: header direction, list
     * background, empty message font and text, and the empty box outline. No option views are
     * created here; updateCheckoutOrder adds them.
     */
    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)

        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionID))


        val designType = DesignSettings.DesignType.COMMERCE_BAG
        val backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionID, designType)
        val backgroundOpacity = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionID, designType)
        // addOpacity merges the configured color and opacity into the single color value that
        // setBackgroundColor takes.
        setBackgroundColor(UiUtils.addOpacity(backgroundColor, backgroundOpacity))

        emptyMessageTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID,designType))
        emptyMessageTextView.text = Languages.getCommerceCheckoutPaymentEmptyMessage()
        // A stroke-only ShapeDrawable draws just an outline, one dp converted to pixels for the
        // screen density, in the same option border color setting that each option receives.
        val bg = ShapeDrawable()
        bg.paint.style = Paint.Style.STROKE
        bg.paint.strokeWidth = UiUtils.convertDpToPixel(1f)
        bg.paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, designType)

        emptyContainer.background = bg
    }

    /**
     * Refreshes the block for an order. A null order changes only the title. An order without
     * payment methods resets the group and shows the empty box. Otherwise options are rebuilt if
     * needed and a selection is restored or chosen.
     */
    fun updateCheckoutOrder(sectionID: String?, order: GBOrder?) {

        val titleFont: GBSettingsFont
       // Logged-in users get the payment subtitle text in the title font; others get the payment
       // block title text in the block title font.
       if (GBApiUserManager.instance().isLoggedIn) {

           titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionID,
               DesignSettings.DesignType.COMMERCE_BAG)

           titleTextView.text = Languages.getCommerceCheckoutPaymentSubtitle()

       } else {
           titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionID,
               DesignSettings.DesignType.COMMERCE_BAG)

           titleTextView.text = Languages.getCommerceCheckoutPayment()
       }
        titleTextView.setGBSettingsFont(titleFont)


        order?.let { order ->
            if (order.hasPaymentMethods()) {
                emptyContainer.visibility = View.GONE
                buttonContainer.visibility = View.VISIBLE

                // isNewDataEquals compares the incoming service names with those stored by
                // setListData below; when they match, the existing option views and their
                // selection are kept, so repeated updates with the same methods do not rebuild the
                // list.
                if (!radioGroupHandler.isNewDataEquals(order.availablePaymentMethods.listServicesNames)) {
                    radioGroupHandler.reset()

                    // These fonts are read once per rebuild and shared by every option; their
                    // color and selectedColor are overwritten with the option colors before use.
                    val subTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    subTitleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    subTitleFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    textFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)


                    // UIParams is built for every service, including ones the validity check then
                    // skips; mSectionID must be non-null here or the !! throws.
                    order.availablePaymentMethods.services.forEach { paymentMethod ->

                        val design =  CommerceCheckoutRadioButtonView.UIParams(
                            mSectionID!!,
                            subTitleFont,
                            textFont,
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                            Color.parseColor("#E0E0E0"),
                            Settings.getGbsettingsSectionsIsrtl(mSectionID)
                        )

                        // Only valid types get an option, so the group can hold fewer buttons than
                        // listServicesNames has names.
                        if (isPaymentMethodValid(paymentMethod)) {

                            // STRIPE gets the card view, whose modify button opens card editing;
                            // every other type gets a plain radio button, and both take the same
                            // initUI, setContent and setIconDrawable calls.
                            val option = when (paymentMethod) {
                                GBPaymentServicesInfo.PaymentType.STRIPE -> {
                                    CommerceCheckoutPaymentCreditCardView(context).apply {
                                        modifyButton.setOnClickListener {
                                            displayModifyPaymentCard(sectionID)
                                        }
                                    }
                                }

                                else -> CommerceCheckoutRadioButtonView(context)

                            }

                            option.initUI(radioGroupHandler, design)
                            // The service name becomes the option's id, which
                            // selectRadioButtonById matches later; the visible label comes from
                            // getPaymentMethodName.
                            option.setContent(paymentMethod.serviceName, getPaymentMethodName(paymentMethod), null, null)
                            option.setIconDrawable(getPaymentMethodIcon(paymentMethod))

                            radioGroupHandler.addRadioButton(option)
                        }
                    }

                    // The full name list is stored, including skipped types, so the next
                    // isNewDataEquals call compares against exactly what this rebuild received.
                    radioGroupHandler.setListData(order.availablePaymentMethods.listServicesNames)
                }
                // A method already chosen in the view model wins. If the view model or its value
                // is null, the comparison with UNKNOWN is also true and selectRadioButtonById
                // receives null. Otherwise, when nothing is selected, the first valid service is
                // picked: for services [UNKNOWN, OFFLINE, STRIPE] with the offline module off and
                // the STRIPE module on, STRIPE is selected.
                if (mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod != GBPaymentServicesInfo.PaymentType.UNKNOWN) {
                    radioGroupHandler.selectRadioButtonById(mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod?.serviceName)
                } else if (radioGroupHandler.currentSelection == null) {
                    order.availablePaymentMethods.services.firstOrNull { isPaymentMethodValid(it) }?.let { radioGroupHandler.selectRadioButtonById(it.serviceName) }
                }
            } else {
                radioGroupHandler.reset()
                emptyContainer.visibility = View.VISIBLE
                buttonContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Forwards the card option's modify click to the checkout callback from the view model; when
     * either is null nothing happens.
     */
    protected fun displayModifyPaymentCard(sectionId: String?) {
        mViewModel?.getOnCheckoutViewCallback()?.onDisplayModifyCardClick()
    }

    /**
     * Translated labels come from Languages for MERCADOPAGO, STRIPE, OFFLINE and SANDBOX; fixed
     * strings are used for the rest, with ONECLICK and GPAY sharing one label, and any unlisted
     * type gets an empty label.
     */
    private fun getPaymentMethodName(paymentMethod : GBPaymentServicesInfo.PaymentType) : String {
        return when(paymentMethod) {
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> Languages.getCommerceCheckoutMercado()
            GBPaymentServicesInfo.PaymentType.STRIPE -> Languages.getCommerceCheckoutCreditCard()
            GBPaymentServicesInfo.PaymentType.PAYPAL -> "Paypal"
            GBPaymentServicesInfo.PaymentType.OFFLINE -> Languages.getCommerceCheckoutOfflinePayment()
            GBPaymentServicesInfo.PaymentType.SANDBOX -> Languages.getCommerceCheckoutFakePayment()
            GBPaymentServicesInfo.PaymentType.ONECLICK  -> "Google Pay"
            GBPaymentServicesInfo.PaymentType.GPAY -> "Google Pay"
            GBPaymentServicesInfo.PaymentType.CLASSIC  -> "Payment request api"

            else -> ""
        }
    }

    /**
     * Vector resources give the icons for most listed types and StripeUtils gives the STRIPE brand
     * icon; unlisted types such as OFFLINE, SANDBOX and CLASSIC get null.
     */
    private fun getPaymentMethodIcon(paymentMethod : GBPaymentServicesInfo.PaymentType) : Drawable ? {
        return when(paymentMethod) {
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> DataManager.getVectorDrawableFromResource(R.drawable.ic_mercado_pago)
            GBPaymentServicesInfo.PaymentType.STRIPE -> {
                StripeUtils.getSvgBrandIcon("Multi")
            }
            GBPaymentServicesInfo.PaymentType.PAYPAL -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_paypal)
            GBPaymentServicesInfo.PaymentType.ONECLICK -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            GBPaymentServicesInfo.PaymentType.GPAY -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            else -> null
        }
    }

    /**
     * Both checks must pass. First the type's payment module must be active; UNKNOWN always fails,
     * and unlisted types such as ONECLICK and CLASSIC pass. Then ONECLICK and GPAY also need the
     * ready-to-pay flag. Example: GPAY with its module active but the flag false is rejected.
     * Because && short-circuits, the flag is read only when the first check passes.
     */
    private fun isPaymentMethodValid(paymentMethod : GBPaymentServicesInfo.PaymentType) : Boolean {
        return when(paymentMethod) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> GBPaymentStripeModuleManager.getInstance().isModuleActivated
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> GBPaymentMercadoPagoModuleManager.isModuleActivated
            GBPaymentServicesInfo.PaymentType.PAYPAL -> GBPaymentPaypalModuleManager.getInstance().isModuleActivated
            GBPaymentServicesInfo.PaymentType.GPAY -> GBPaymentGPayModuleManager.getInstance().isModuleActivated
            GBPaymentServicesInfo.PaymentType.OFFLINE -> GBOfflinePaymentModuleManager.isModuleActivated
            GBPaymentServicesInfo.PaymentType.SANDBOX -> GBPaymentSandboxModuleManager.getInstance().isModuleActivated
            GBPaymentServicesInfo.PaymentType.UNKNOWN -> false
            else -> true
        } && when(paymentMethod) {
            // Google Pay options also need the device to be ready to pay
            GBPaymentServicesInfo.PaymentType.ONECLICK, GBPaymentServicesInfo.PaymentType.GPAY -> {
                // The !! requires this live data to hold a value whenever a ONECLICK or GPAY type
                // reaches this check; a null value throws.
                GBGooglePayManager.getInstance().isReadyToPayLiveData.value!!
            }
            else -> true
        }
    }
}
