/*
 * Shows an order's payment methods as a radio list during fast checkout, or an outlined empty
 * message when the order has none. initUI applies the section's design once, and
 * updateCheckoutOrder is called for each order update. updateCheckoutOrder rebuilds the buttons
 * only when the order's service names differ from those stored in radioGroupHandler, then settles
 * the selection from the view model or a default. A button is created only for a payment type
 * whose module is active, and Google Pay types also need ready-to-pay to be true. The Stripe
 * button is a credit card view whose modify button reaches the view model's checkout callback.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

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
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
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
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutPaymentContainer: CommerceCheckoutBaseView {

    lateinit var fragmentManager: FragmentManager

    /* UI */
    var titleContainer: GBLinearLayout
    var titleTextView: GBTextView
    var emptyContainer: FrameLayout
    var emptyMessageTextView: GBTextView
    var radioButtonsContainer: LinearLayout

    /**
     * Wraps radioButtonsContainer; it holds the created buttons, the current selection and the
     * last stored list of service names used for change detection.
     */
    var radioGroupHandler: GBRadioGroupHandler

    /**
     * The three constructors do the same work: inflate the layout attached to this view, then look
     * up each child. The UI fields are non-null and have no initializers, so every constructor
     * must assign all of them.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        radioButtonsContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        radioButtonsContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        radioButtonsContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }

    /**
     * super.initUI runs first so the base view has the section before the styling below is read.
     * It sets RTL on the title row, the background colour with its opacity, and the empty
     * message's font and text.
     */
    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)

        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionID))

        val designType = DesignSettings.DesignType.COMMERCE_BAG

        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionID, designType)))

        /* Empty message part */
        emptyMessageTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID, designType))
        emptyMessageTextView.text = Languages.getCommerceCheckoutPaymentEmptyMessage()

        // A ShapeDrawable with no shape paints its bounds as a rectangle, so a STROKE paint of 1dp
        // draws only an outline around the empty message.
        val emptyDrawable = ShapeDrawable()
        emptyDrawable.paint.style = Paint.Style.STROKE
        emptyDrawable.paint.strokeWidth = UiUtils.convertDpToPixel(1f)
        emptyDrawable.paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, designType)
        emptyContainer.background = emptyDrawable
    }

    /**
     * The title text and font are set on every call, even when order is null; a null order leaves
     * the list, selection and empty message unchanged.
     */
    fun updateCheckoutOrder(sectionID: String?, order: GBOrder?) {

        val designType = DesignSettings.DesignType.COMMERCE_BAG

        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionID,designType)

        titleTextView.text = Languages.getCommerceCheckoutPayment()
        titleTextView.setGBSettingsFont(titleFont)

        order?.let {
            if (it.hasPaymentMethods()) {
                /* Display list */
                emptyContainer.visibility = GONE
                radioButtonsContainer.visibility = View.VISIBLE

                // Rebuilding is skipped when the names match the stored list, so repeated updates
                // with the same methods keep the existing buttons and their selection.
                if (!radioGroupHandler.isNewDataEquals(it.availablePaymentMethods.listServicesNames)) {

                    // The handler is reset before buttons are added again, so buttons from the
                    // previous list are not kept beside the new ones.
                    radioGroupHandler.reset()

                    // Both fonts are built once per rebuild and shared by every button; only the
                    // colours are overridden on the returned GBSettingsFont objects.
                    val radOptionTitleFont: GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, designType)
                    radOptionTitleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, designType)
                    radOptionTitleFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, designType)

                    val radOptionSubtitleFont: GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, designType)
                    radOptionSubtitleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, designType)

                    for (paymentType in it.availablePaymentMethods.services) {

                        val uiParams = CommerceCheckoutRadioButtonView.UIParams(
                            mSectionID!!,
                            radOptionTitleFont,
                            radOptionSubtitleFont,
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, designType),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, designType),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, designType),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, designType),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, designType),
                            Color.parseColor("#E0E0E0"),
                            Settings.getGbsettingsSectionsIsrtl(sectionID)
                        )

                        // Invalid methods get no button, but their names still go into the list
                        // stored below. For example, with services [PAYPAL, STRIPE] and the PayPal
                        // module off, only the credit card button appears while both names are
                        // stored.
                        if (isPaymentMethodValid(paymentType)) {
                            // Only STRIPE gets the credit card view; every other valid type uses
                            // the plain radio button view with the same UI parameters.
                            val radioButton = if (paymentType == GBPaymentServicesInfo.PaymentType.STRIPE) {
                                CommerceCheckoutPaymentCreditCardView(context).also {
                                    it.modifyButton.setOnClickListener { displayModifyPaymentCard(sectionID) }
                                }
                            } else {
                                CommerceCheckoutRadioButtonView(context)
                            }

                            radioButton.initUI(radioGroupHandler, uiParams)
                            // The service name is passed first, and the selection code below looks
                            // up buttons by that same service name.
                            radioButton.setContent(paymentType.serviceName, getPaymentMethodName(paymentType), null, null)
                            radioButton.setIconDrawable(getPaymentMethodIcon(paymentType))

                            radioGroupHandler.addRadioButton(radioButton)
                        }
                    }

                    // The names are stored only after the buttons are built, so the next call
                    // compares against this order's full list.
                    radioGroupHandler.setListData(it.availablePaymentMethods.listServicesNames)
                }

                // A method chosen in the view model takes priority. If that choice is UNKNOWN, the
                // current selection is kept, or the first service that got a button is selected
                // when nothing is selected yet. If the view model or its value is null, the
                // comparison is still true and null is passed as the id.
                if (mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod != GBPaymentServicesInfo.PaymentType.UNKNOWN) {
                    radioGroupHandler.selectRadioButtonById(mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod?.serviceName)
                } else if (radioGroupHandler.currentSelection == null) {
                    // The first valid service in the order's list is used as the default selection.
                    it.availablePaymentMethods.services.firstOrNull { paymentType -> isPaymentMethodValid(paymentType) }?.let { paymentType ->
                        radioGroupHandler.selectRadioButtonById(paymentType.serviceName)
                    }
                }

            } else {
                /* Display empty message */
                radioGroupHandler.reset()
                emptyContainer.visibility = View.VISIBLE
                radioButtonsContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Does nothing when the view model or its checkout callback is null, because both calls use
     * safe calls.
     */
    protected fun displayModifyPaymentCard(sectionID: String?) {
        mViewModel?.getOnCheckoutViewCallback()?.onDisplayModifyCardClick()
    }

    /**
     * Label for a payment button: MERCADOPAGO, STRIPE, SANDBOX and OFFLINE come from Languages,
     * and PAYPAL, CLASSIC, ONECLICK and GPAY use fixed text. ONECLICK and GPAY share one label,
     * and any other type, such as UNKNOWN, gets an empty string.
     */
    private fun getPaymentMethodName(paymentMethod: GBPaymentServicesInfo.PaymentType): String {
        return when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> Languages.getCommerceCheckoutMercado()
            GBPaymentServicesInfo.PaymentType.PAYPAL -> "Paypal"
            GBPaymentServicesInfo.PaymentType.CLASSIC -> "Payment request api"
            GBPaymentServicesInfo.PaymentType.ONECLICK, GBPaymentServicesInfo.PaymentType.GPAY -> "Google Pay"
            GBPaymentServicesInfo.PaymentType.STRIPE -> Languages.getCommerceCheckoutCreditCard()
            GBPaymentServicesInfo.PaymentType.SANDBOX -> Languages.getCommerceCheckoutFakePayment()
            GBPaymentServicesInfo.PaymentType.OFFLINE -> Languages.getCommerceCheckoutOfflinePayment()
            else -> ""
        }
    }

    /**
     * STRIPE uses a brand icon from StripeUtils, and ONECLICK and GPAY share the same vector
     * drawable. CLASSIC, SANDBOX, OFFLINE and any other type return null, so their buttons are
     * given no icon.
     */
    private fun getPaymentMethodIcon(paymentMethod: GBPaymentServicesInfo.PaymentType): Drawable? {
        return when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> StripeUtils.getSvgBrandIcon("Multi")
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> DataManager.getVectorDrawableFromResource(R.drawable.ic_mercado_pago)
            GBPaymentServicesInfo.PaymentType.PAYPAL -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_paypal)
            GBPaymentServicesInfo.PaymentType.ONECLICK -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            GBPaymentServicesInfo.PaymentType.GPAY -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            else -> null
        }
    }

    /**
     * Decides whether a payment type gets a button and can be the default selection. A
     * module-backed type returns false as soon as its module is not activated, UNKNOWN is always
     * false, and the other types pass through.
     */
    private fun isPaymentMethodValid(paymentMethod: GBPaymentServicesInfo.PaymentType): Boolean {
        when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.OFFLINE -> if (!GBOfflinePaymentModuleManager.isModuleActivated()) return false
            GBPaymentServicesInfo.PaymentType.PAYPAL -> if (!GBPaymentPaypalModuleManager.getInstance().isModuleActivated) return false
            GBPaymentServicesInfo.PaymentType.STRIPE -> if (!GBPaymentStripeModuleManager.getInstance().isModuleActivated) return false
            GBPaymentServicesInfo.PaymentType.GPAY -> if (!GBPaymentGPayModuleManager.getInstance().isModuleActivated) return false
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> if (!GBPaymentMercadoPagoModuleManager.isModuleActivated) return false
            GBPaymentServicesInfo.PaymentType.SANDBOX -> if (!GBPaymentSandboxModuleManager.getInstance().isModuleActivated) return false
            GBPaymentServicesInfo.PaymentType.UNKNOWN -> return false
            else -> {}
        }

        // Google Pay types also need the current ready-to-pay value. For example, GPAY with its
        // module on but readiness false returns false, and ONECLICK has no module check, so
        // readiness alone decides it.
        if (paymentMethod == GBPaymentServicesInfo.PaymentType.ONECLICK || paymentMethod == GBPaymentServicesInfo.PaymentType.GPAY) {
            return GBGooglePayManager.getInstance().isReadyToPayLiveData.value!!
        }

        // Reached by types that passed their module check and are not Google Pay types, such as
        // CLASSIC, which always passes.
        return true
    }
}
