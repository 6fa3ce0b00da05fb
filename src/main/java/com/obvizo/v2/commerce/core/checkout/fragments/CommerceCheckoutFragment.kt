/*
 * Shows the checkout order in a recycler and drives payment through a CommerceCheckoutViewModel
 * shared across the activity. onCreate reads the section id and builds the adapter. onViewCreated
 * binds the views, the navbar and the banner, then calls initViewModel, which registers one
 * observer per view-model stream: order, loading, user login, Stripe, MercadoPago, Google Pay,
 * payment method, cards, address forms and ready-to-pay state. Payment outcomes meet in
 * managePaymentResponse, which opens the success or external authorization screen. Address, card,
 * scan and Stripe results come back through onActivityResult and are written into the view model,
 * whose live data then redraws the list.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentExternalAuthorizationActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.BannerMessageView
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.PermissionsUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserHelper
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBCustomerStripeData
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeIntentResult

import io.card.payment.CardIOActivity
import io.card.payment.CreditCard

/**
 * Subclasses can swap the view model, the adapter and the shipping-method defaults through the
 * open generate, has and getDefault methods. initViewModel registers this fragment as the view
 * model's CheckoutViewCallback.
 */
open class CommerceCheckoutFragment : CommerceCheckoutBaseFragment(), CommerceCheckoutViewModel.CheckoutViewCallback {

    /**
     * Set from the arguments in onCreate and used as the view model key, for settings lookups and
     * for every activity started here. It must be set before generateAdapter and generateViewModel
     * run.
     */
    lateinit var mSectionId: String
    /**
     * Built by generateAdapter, attached to viewContainer in initUI and refreshed by
     * updateCheckoutView.
     */
    protected lateinit var mAdapter: CommerceCheckoutOrderAdapter
    /**
     * Taken from the host CommerceCheckoutActivity in onViewCreated, so it stays null until then;
     * attachNavbarToScroll checks for that.
     */
    private var mNavbar: CommonNavbar? = null
    /**
     * Assigned by generateViewModel inside initViewModel. onResume and onDestroy read it, so they
     * rely on onViewCreated having run.
     */
    protected lateinit var mViewModel: CommerceCheckoutViewModel
    lateinit var viewContainer : GBRecyclerView
    lateinit var bannerMessageView : BannerMessageView
    /**
     * Shown while mIsLoading is true, except during a payment, when the payment loading dialog is
     * used instead.
     */
    lateinit var overlayContainer : RelativeLayout


    companion object {
        private val LAYOUT_ID = R.layout.commerce_checkout_fragment_container
        private const val TAG = "CommerceCheckoutFragment"

        /**
         * onCreate reads the section id back from EXTRA_SECTIONID with a non-null assertion, so
         * fragments need this argument.
         */
        fun newInstance(sectionId: String): CommerceCheckoutFragment {
            val fragment = CommerceCheckoutFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionId)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mSectionId = (arguments as Bundle).getString(EXTRA_SECTIONID)!!

        // Must come before the adapter calls below, because mAdapter is lateinit; it reads
        // mSectionId from the previous line.
        generateAdapter()

        // Stable ids let the RecyclerView keep row identity across the full notifyDataSetChanged
        // done when card data arrives.
        mAdapter.setHasStableIds(true)
        // Address rows report edit taps here with a shipping flag, which decides whether the
        // shipping or the billing address id is passed on.
        mAdapter.setOnModifyClickListener(object : CommerceCheckoutUserAddressView.OnModifyClickListener {
            override fun onClickListener(isShipping: Boolean) {
                displayModifyAddress(isShipping)
            }
        })
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflated without a parent; onViewCreated then looks up the overlay, banner and list by
        // id.
        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }


    override fun onResume() {
        super.onResume()

        // This pairs with the PENDING branch of managePaymentResponse, which leaves the activity
        // open while an external authorization screen runs. Coming back with a payment still
        // pending closes the checkout.
        if (mViewModel.isPaymentPending) {
            activity?.finish()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views must be bound before initViewModel, which hands viewContainer to the view model.
        viewContainer = view.findViewById(R.id.view_container)
        bannerMessageView = view.findViewById(R.id.view_top_banner)
        overlayContainer = view.findViewById(R.id.view_overlay_container)

        // The host must be a CommerceCheckoutActivity. The navbar height is added to the existing
        // top padding so the first rows start below it.
        mNavbar = (activity as CommerceCheckoutActivity).navbar
        viewContainer.setPadding(viewContainer.paddingLeft, viewContainer.paddingTop + mNavbar!!.navBarHeight, viewContainer.paddingRight, viewContainer.paddingBottom)

        bannerMessageView
                .setErrorBgColor(Settings.getGbsettingsSectionsCheckoutInfosErrorbannerbackgroundcolor(mSectionId))
                .setTextColor(Settings.getGbsettingsSectionsCheckoutInfosErrorbannertextcolor(mSectionId))

        // Every displayMessage call in this fragment targets
        // CommerceCheckoutActivity.checkoutBannerId, so this view is where those errors appear.
        bannerMessageView.setBannerId(CommerceCheckoutActivity.checkoutBannerId)
        bannerMessageView.attachNavbar(mNavbar)


        // initViewModel runs first; initUI then attaches the adapter, and the navbar scroll helper
        // is bound last to the ready recycler.
        initViewModel()
        initUI()
        attachNavbarToScroll(viewContainer)

        // Runs after initUI set the list to transparent, so the design colour with its configured
        // opacity is the final background.
        viewContainer.setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)))
    }


    /**
     * Attach the [CommonNavbar] to the scroll of the given recycler.
     * @param view The [RecyclerView] that scroll to trigger the [NavbarScrollHelper]
     */
    protected fun attachNavbarToScroll(view: RecyclerView?) {
        // Does nothing when there is no navbar or no recycler.
        if (mNavbar != null && view != null) {
            val builder = NavbarScrollHelper.Builder(mNavbar!!)
            builder.setRecycler(view)
            builder.setAnimThreshold(0)
            builder.build()
        }
    }


    private fun initUI() {
        viewContainer.setGBAdapter(mAdapter)
        viewContainer.setBackgroundColor(Color.TRANSPARENT)
        // Assumes the recycler's item animator is a SimpleItemAnimator. Turning off change
        // animations rebinds rows updated in place without the cross-fade.
        val animator = viewContainer.itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false

        // Consumes clicks so that the views below the loading overlay are not reachable
        overlayContainer.setOnClickListener {

        }

        // Finishing here leads to onDestroy, which deletes the current order unless the activity
        // is only changing configuration.
        mNavbar?.addLeftButton(CommonNavbarButton.createBackButton(context, mSectionId)) {
            activity?.finish()
        }

        mNavbar?.setTitle(Languages.getCommerceCheckoutCheckout(), true)
    }


    /**
     * Starts a new activity when user wants to modify his address.
     * @param isShipping Get shipping address form or not (billing)
     */
    protected fun displayModifyAddress(isShipping: Boolean) {
        var addressId: String? = null

        // With no order loaded, addressId stays null and the customer activity is started with
        // null; the chosen address returns under REQUEST_ADDRESS in onActivityResult.
        val order = mViewModel.mOrderLiveData.value

        if (isShipping) {
            if (order != null) {
                addressId = order.shippingAddressId
            }
        }
        else {
            if (order != null) {
                addressId = order.billingAddressId
            }
        }

        CommerceCheckoutCustomerActivity.startActivityForAddress(this, mSectionId, addressId, isShipping)
    }


    override fun onDisplayModifyCardClick() {
        // Passes the current card source id, or null when no payment method is set; the result
        // returns under REQUEST_CARD and goes to changePaymentCard.
        val checkoutPaymentMethod = mViewModel.mPaymentMethodLiveData.getValue()
        CommerceCheckoutCustomerActivity.startActivityForCard(this, mSectionId, checkoutPaymentMethod?.sourceId)
    }


    /**
     * Starts the credit card scan.
     */
    override fun onScanCardClick() {

        // startScanning checks the camera permission first and may request it instead.
        startScanning()
    }


    /**
     * Initialization of the [ViewModel]
     */
    open fun initViewModel() {
        // Must come first, since every following line uses mViewModel.
        generateViewModel()

        mViewModel.setViewListContainer(viewContainer)
        mViewModel.setOnCheckoutViewCallback(this)
        // The view model and the Google Pay manager share live data both ways: readiness flows
        // from the manager into the view model, and the checkout order flows to the manager.
        mViewModel.mIsGooglePayReadyToPay = GBGooglePayManager.getInstance().getIsReadyToPayLiveData()
        GBGooglePayManager.getInstance().checkoutOrderLiveData = mViewModel.mOrderLiveData
        mViewModel.mSectionId = mSectionId

        // A null order closes the checkout. Orders flagged toUpdateOnServer are skipped, and the
        // screen waits for a later emission without the flag.
        mViewModel.mOrderLiveData.observe(this, Observer { order ->
            if (order == null) {
                activity?.finish()
            } else if (!order.toUpdateOnServer) {
                // Forms are refreshed from the order's addresses before the list is redrawn.
                mViewModel.setBillingUserForm(order.billingAddress)
                mViewModel.setShippingUserForm(order.shippingAddress)

                updateCheckoutView()

                // A payment requested earlier runs here once the refreshed order is ready to pay.
                if (mViewModel.isReadyToPay && mViewModel.mIsPendingPayment?.value!!) {
                    mViewModel.executePayment()
                }

                updateOneClickPayButtonState()

                // Example: an order with no shipping method id and a remembered selection "X". If
                // the order accepts "X", it is reapplied; if not but methods exist, the first
                // available one is chosen; otherwise the initial load is marked finished.
                if (!Utils.isStringNonNull(order.getShippingMethodId()) &&
                        (Utils.isStringValid(mViewModel.mShippingMethodSelected.value)
                                || order?.hasShippingMethods() == true)) {
                    //manages the selection of the shipping method, when confirm and loging in an user is the case or when the cart doesn't contains a selection but has some available

                    if (order!!.isShippingMethodValid(mViewModel.mShippingMethodSelected.value)) {
                        mViewModel.changeShippingMethodSelection(mViewModel.mShippingMethodSelected.value!!)
                    } else if (hasShippingMethodsAvailable(order)) {
                        mViewModel.changeShippingMethodSelection(getDefaultShippingMethodFromOrder(order))
                    } else {
                        mViewModel.updateIsInitialOrderFinished(mViewModel.hasCheckoutInitialized())
                    }
                } else if (!order.hasShippingMethodSelected() && (hasShippingMethodsAvailable(order))) {
                    //When the is no selection for shipping method but one has been available for user
                    mViewModel.changeShippingMethodSelection(getDefaultShippingMethodFromOrder(order))
                } else {
                    // Reached when the order has a selection or no methods at all; it marks the
                    // initial load finished with whether the checkout has initialized.
                    mViewModel.updateIsInitialOrderFinished(mViewModel.hasCheckoutInitialized())
                }
            }
        })

        // While a payment is loading, the overlay is left as it is, because the dialog below
        // covers that case.
        mViewModel.mIsLoading.observe(this, Observer<Boolean> { isLoading ->
            if (!mViewModel.isPayingLoading) {
                overlayContainer.visibility = if (isLoading!!) View.VISIBLE else View.GONE
            }
        })

        mViewModel.mIsPayingLoadingLiveData.observe(this, Observer<Boolean> { isLoading ->
            if (isLoading!!) {
                // A new dialog is shown each time the value turns true, and it is handed the same
                // live data.
                CommerceCheckoutLoadingDialogFragment.newInstance(mSectionId, Languages.getCommerceCheckoutPaymentLoading(), Color.WHITE, mViewModel.mIsPayingLoadingLiveData)
                        .show(childFragmentManager.beginTransaction(), "CommerceCheckoutLoadingDialogFragment")
            }
        })


        // LiveData delivers its current value when an observer starts, so this snapshot stops that
        // first delivery from counting as a login.
        var lastUserState = GBApiUserManager.instance().getUserEventLiveData().getValue()

        GBApiUserManager.instance().getUserEventLiveData().observe(this, Observer<GBApiUserHelper.UserEventType> { userEventType ->
            if (lastUserState != userEventType) {
                if (userEventType == GBApiUserHelper.UserEventType.LOGGEDIN) {
                    // Logins that happen while a user is registering are ignored; otherwise
                    // indicators are reset, the login is applied and saved cards are reloaded.
                    if (!mViewModel.mIsUserRegistering.value!!) {
                        mAdapter.setIndicatorsInitialized(false)
                        mViewModel.updateUserLoggedin()
                        //We load card details if available
                        mViewModel.loadPaymentCards()
                    }
                }
            }

            lastUserState = userEventType
        })

        mViewModel.mPaymentResponseLiveData.observe(this, Observer<GBPaymentResponse> { payment ->
            if (payment != null) {
                managePaymentResponse(payment)
            }
        })

        // A valid intent with no client secret needs no further action, and a null intent means
        // creating it failed; both call onPaymentResponse(null).
        mViewModel.mStripeConfirmPaymentIntentResponseLiveData?.observe(this, Observer { paymentIntent ->
            if (paymentIntent != null) {
                if (!Utils.isStringValid(paymentIntent.clientSecret)) {
                    // Action is not required, let's confirm payment
                    mViewModel.onPaymentResponse(null)
                }
            } else {
                // Failed to create paymentIntent
                mViewModel.onPaymentResponse(null)
            }
        })

        mViewModel.mStripePaymentResponseLiveData?.observe(this, Observer { paymentResult ->
            if (paymentResult != null) {
                // On success, the final status is fetched through the Stripe module bridge for the
                // current order id, which must be loaded at this point.
                if (paymentResult.outcome == StripeIntentResult.Outcome.SUCCEEDED) {
                    GBLog.d(TAG, "Stripe.outcome.SUCCEEDED")
                    (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface)
                            .getPaymentStatus(activity!!, mViewModel, mSectionId, mViewModel.mOrderLiveData.value!!.id, true)

                } else {
                    mViewModel.setIsPayingLoading(false)
                    // The failure text comes from the Stripe module only when it is activated;
                    // with no text, the loading just stops and no banner is shown.
                    val errorMessage : String? = if (GBPaymentStripeModuleManager.getInstance().isModuleActivated()) GBPaymentStripeModuleManager.getInstance().getBridgeImplementation().getPaymentPaymentIntentResultFailureMessage(paymentResult) else null
                    if (Utils.isStringValid(errorMessage)) {
                        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(errorMessage, BannerMessageManager.InfoBannerType.ERROR))
                    }
                }

            } else {
                // A null result comes from the onError path in onActivityResult and shows the
                // generic authorization failure.
                mViewModel.setIsPayingLoading(false)
                BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(Languages.getShopErrorPaymentAuthFailed(), BannerMessageManager.InfoBannerType.ERROR))
            }
        })

        // The MercadoPago observer is registered only when that module is active.
        if (GBPaymentMercadoPagoModuleManager.isModuleActivated()) {

            mViewModel.mMercadoPagoPaymentResponseLiveData?.observe(this, Observer { mercadoPagoResponse ->
                if (mercadoPagoResponse != null) {
                    if (mercadoPagoResponse.errorMessage != null) {
                        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(mercadoPagoResponse.errorMessage, BannerMessageManager.InfoBannerType.ERROR))
                    }
                    else if (mercadoPagoResponse.paymentResponse!!.dataResponse != null && mercadoPagoResponse.paymentResponse!!.dataResponse.status != GBPaymentResponse.PaymentStatus.PENDING) {
                        managePaymentResponse(mercadoPagoResponse.paymentResponse!!.dataResponse)
                    }
                }
            })
        }


        // The list is redrawn only when an emission differs from this first snapshot, not from the
        // previous value. If the snapshot is false and true arrives twice, both trigger a redraw.
        val oldIsGooglePayReadyToPay = mViewModel.mIsGooglePayReadyToPay.value

        mViewModel.mIsGooglePayReadyToPay.observe(this, Observer<Boolean> { isReadyToPay ->
            updateOneClickPayButtonState()
            if (oldIsGooglePayReadyToPay != isReadyToPay) {
                updateCheckoutView()
            }
            // The manager is given the current activity on every readiness emission.
            GBGooglePayManager.getInstance().setActivity(activity)
        })

        mViewModel.mPaymentMethodLiveData.observe(this, Observer<CommerceCheckoutPaymentMethod?> { paymentMethod ->
            updateOneClickPayButtonState()
            updateCheckoutView()
        })

        //Observe available payment cards
        mViewModel.mStripeData.observe(this, Observer<GBCustomerStripeData> { customerStripeData ->
            if (customerStripeData != null) {
                mAdapter.notifyDataSetChanged()
            }
        })

        // The view model is shared, so cards already loaded by an earlier fragment are not fetched
        // again.
        if (mViewModel.mStripeData.value == null) {
            mViewModel.loadPaymentCards()
        }

        //Observe shipping form to billing form
        mViewModel.mShippingFormDiffersFromBilling.observe(this, Observer<Boolean?> {
            // The flag skips the first delivery made when observing starts; later toggles send
            // both forms to the API.
            if (mViewModel.mShippingFormDiffersFromBillingInitialized) {
                mViewModel.updateCustomerAddressAPI(mViewModel.mShippingUserForm.value, mViewModel.mBillingUserForm.value)
            }
            mViewModel.mShippingFormDiffersFromBillingInitialized = true
        })

        mViewModel.mIsInitialOrderLoadFinished.observe(this, Observer<Boolean> { isFinished ->
            // In case oneClick is requested but cart was not able to initialize, we disable it
            if (isFinished!! && !mViewModel.isReadyToPay && mViewModel.mIsOneClickAbleToDisplay?.value!!) {
                // postValue applies the change later on the main thread.
                mViewModel.mIsOneClickAbleToDisplay.postValue(false)
            }
        })

        mViewModel.mReadyToPayStateLive.observe(this, Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState> { readyToPayState ->
            GBLog.e(TAG, "ReadyToPayState: " + readyToPayState?.name)
            // Only TOS_NOT_ACCEPTED shows a banner; other states are only logged.
            if (readyToPayState == CommerceCheckoutViewModel.Companion.ReadyToPayState.TOS_NOT_ACCEPTED) {
                BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(Languages.getShopErrorTosRequired(), BannerMessageManager.InfoBannerType.ERROR))
            }
        })
    }


    open fun getDefaultShippingMethodFromOrder(order: GBOrder): String {
        // Reads index 0, so callers check hasShippingMethodsAvailable first, as the order observer
        // does.
        return order.availableShippingMethods[0].id
    }


    /**
     * Returns true if the order has shipping methods available
     * @param order GBOrder: the order to check
     */
    open fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        // Open so subclasses can change which orders count as having shipping choices.
        return order.hasShippingMethods()
    }


    override fun onDestroy() {
        super.onDestroy()

        // Runs when the checkout closes; a configuration change keeps the view model and its order.
        if (activity?.isChangingConfigurations != true) mViewModel.deleteCurrentOrder()
    }

    private fun updateCheckoutView() {
        // The adapter receives the live data itself rather than a copy of the order.
        if (mViewModel.mOrderLiveData.value != null) {
            viewContainer.visibility = View.VISIBLE
            mAdapter.updateOrder(mViewModel.mOrderLiveData)
        } else {
            viewContainer.visibility = View.GONE
        }
    }


    private fun updateOneClickPayButtonState() {
        // LiveData keeps only the last value posted before dispatch, so rapid calls collapse into
        // one update.
        mViewModel.mIsOneClickEnabledLiveData.postValue(mViewModel.isOneClickPayEnabled())
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        GBLog.d(TAG, "[STRIPE] onActivityResult - " + requestCode + " resultCode: " + resultCode
                + " data: " + if (data?.extras == null) "no data received" else data.toString())
        when (requestCode) {
            CommerceCheckoutCustomerActivity.REQUEST_ADDRESS -> {
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // A missing flag counts as a shipping address.
                    val isShipping = data.getBooleanExtra("IS_SHIPPING", true)
                    val addressId = data.getStringExtra("ADDRESS_ID")

                    mViewModel.changeOrderAddress(isShipping, addressId!!)
                }
            }
            CommerceCheckoutCustomerActivity.REQUEST_CARD -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val sourceId = data.getStringExtra("SOURCE_ID")

                    mViewModel.changePaymentCard(sourceId!!)
                }
            }
            // Matches the request code used by startScanning. The result code is not checked; only
            // the presence of the scan extra matters.
            4003 -> {
                if (data != null
                        && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {

                    val scanResult: CreditCard? = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT)

                    mViewModel.mScannedCreditCard.postValue(scanResult)
                }
            }
        }

        // Every result is also offered to the Stripe SDK, built with the platform key and
        // connected account id. Its callback writes into mStripePaymentResponseLiveData, which the
        // observer in initViewModel handles.
        val paymentServicesInfo = CommerceRepository.getInstance().paymentServices.value
        if (paymentServicesInfo != null && Utils.areStringValid(paymentServicesInfo.platformPublicKey, paymentServicesInfo.stripeAccountId)) {
            val stripe = Stripe(GBApplication.getAppContext(), paymentServicesInfo.platformPublicKey, paymentServicesInfo.stripeAccountId)
            stripe.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
                override fun onSuccess(result: PaymentIntentResult) {
                    mViewModel.mStripePaymentResponseLiveData?.setValue(result)
                }

                override fun onError(e: Exception) {
                    mViewModel.mStripePaymentResponseLiveData?.setValue(null)
                    GBLog.e(TAG, e.message)
                }
            })
        }
    }


    private fun startScanning() {
        // Without the permission, a request is made instead, and the answer returns through
        // onRequestPermissionsResult.
        if (PermissionsUtils.isCameraPermissionGranted()) {
            activity?.let {
                UiUtils.hideSoftKeyboard(it)

                // You MUST have the CAMERA permission to use card.io, otherwise,
                // the camera activity will fail to launch properly
                val scanIntent = Intent(it, CardIOActivity::class.java)

                // customize these values to suit your needs.
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false)
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false)
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false)
                scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true)

                // Expiry, CVV and cardholder name are not required and the logo is hidden; the
                // scan returns under request code 4003.
                startActivityForResult(scanIntent, 4003)
            }
        } else {

            PermissionsUtils.requestCameraPermissionFromFragment(this)
        }
    }


    /**
     * To be overriden to change the ViewModel class used.
     */
    open fun generateViewModel() {
        // The view model is scoped to the activity and keyed by section id, so fragments for the
        // same section share one instance and it survives configuration changes.
        mViewModel = ViewModelProviders.of(activity as FragmentActivity).get(mSectionId, CommerceCheckoutViewModel::class.java)
    }


    /**
     * To be overriden to change the adapter class used.
     */
    open fun generateAdapter() {
        // Runs in onCreate, where the fragment is attached and context is set.
        mAdapter = CommerceCheckoutOrderAdapter(context!!, mSectionId, childFragmentManager)
    }


    /**
     * Success and offline payment stop the loading, open the success screen with the selected
     * service name and close the checkout. PENDING with a redirect URL opens external
     * authorization and leaves the loading on. PENDING without one does nothing. Any other status
     * only stops the loading. The payment method value must be set.
     */
    fun managePaymentResponse(paymentResponse: GBPaymentResponse) {
        when (paymentResponse.status) {
            GBPaymentResponse.PaymentStatus.SUCCESS, GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT -> {
                mViewModel.setIsPayingLoading(false)
                CommercePaymentSuccessActivity.startActivity(context!!, mSectionId, paymentResponse, (mViewModel.mPaymentMethodLiveData.value as CommerceCheckoutPaymentMethod).selectedPaymentMethod.serviceName!!)
                activity?.finish()
            }
            GBPaymentResponse.PaymentStatus.PENDING -> {
                //For external authorization
                if (Utils.isStringValid(paymentResponse.getFinalRedirectUrl())) {

                    CommercePaymentExternalAuthorizationActivity.startActivity(context!!, paymentResponse.getFinalRedirectUrl(), mSectionId, (mViewModel.mPaymentMethodLiveData.value as CommerceCheckoutPaymentMethod).selectedPaymentMethod.serviceName!!)
                    //IMPORTANT: Not calling finish() here -> because we'll get back to this activity after payment - see onResume()
                }
            }
            else -> {
                mViewModel.setIsPayingLoading(false)
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // For request code 0, the permission is checked again: scanning restarts if it is granted,
        // otherwise a toast explains why scanning cannot run. Other codes go to the superclass.
        when (requestCode) {
            0 -> {
                // If user refused camera permission, we display a toast
                if (PermissionsUtils.isCameraPermissionGranted()) {
                    startScanning()
                } else {
                    // Inform user that credit card scan is not possible without camera permission.
                    PermissionsUtils.showToastForCameraPermission()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
