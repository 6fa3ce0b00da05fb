/*
 * Runs the checkout screen: it creates a server order from the current bag, keeps it in
 * mOrderLiveData, and patches it as the user changes shipping method, delivery slot, addresses,
 * coupon, terms or account, replacing the order with each server reply. State sits in LiveData
 * fields the screen observes, and server callbacks write through postValue or a main-looper
 * Handler. getReadyToPayState turns the order, forms and payment method into one reason payment is
 * blocked, which startPaymentFlow uses to register the user, pay, or publish that reason. Payment
 * runs through a module bridge chosen by type, and results meet in onPaymentResponse.
 */
package com.obvizo.v2.commerce.core.checkout.data

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.utils.ConsumableData
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.obvizo.v2.core.users.data.GBCustomerStripeData
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.stripe.android.PaymentIntentResult
import com.stripe.android.model.Card
import io.card.payment.CreditCard
import java.lang.ref.WeakReference
import java.util.ArrayList
import org.json.JSONObject

/**
 * Open, so subclasses can replace the form data, shipping-method check, guest form check and
 * address updates through the open members below. At creation it registers its order LiveData as
 * the bag repository's pending order.
 */
open class CommerceCheckoutViewModel(application: Application) : AndroidViewModel(application)
{
    private val TAG = CommerceCheckoutViewModel::class.java.simpleName

    /**
     * Held weakly, so this view model does not keep the list view alive. Because it is lateinit,
     * viewListContainer throws if read before setViewListContainer, and it returns null once the
     * view has been collected.
     */
    lateinit var mListContainer: WeakReference<GBRecyclerView>
    fun setViewListContainer(listContainer: GBRecyclerView) {
        mListContainer = WeakReference<GBRecyclerView>(listContainer)
    }
    val viewListContainer: GBRecyclerView?
        get() = mListContainer.get()

    /**
     * Must be set before a Stripe, PayPal or MercadoPago payment starts, because those paths pass
     * it to their payment module. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mSectionId: String

    //Ready to pay
    val mIsFormEditing = MutableLiveData<Boolean>(false)
    /**
     * Computed while the constructor is still running, before mIsLoading is assigned, so
     * getReadyToPayState takes its first branch and this always starts as
     * NOT_READY_PROCESSING_PENDING. displayPaymentFailingReason later posts fresh states here.
     */
    val mReadyToPayStateLive = MutableLiveData<ReadyToPayState>(getReadyToPayState())
    /**
     * True from executePayment until a payment path reports failure; it is written only through
     * setIsPayingLoading.
     */
    val mIsPayingLoadingLiveData = MutableLiveData<Boolean>(false)
    val mIsPendingPayment = MutableLiveData<Boolean>(false)

    //Checkout process
    private val mBagLiveData: LiveData<GBBag?>
    val mOrderLiveData: MutableLiveData<GBOrder>
    /**
     * Local terms-of-service acceptance. It starts true for a logged-in user and is read by
     * isAcceptedTermsOfService only when nobody is logged in.
     */
    private val mIsAcceptedToS = MutableLiveData<Boolean?>(GBApiUserManager.instance()
        .isLoggedIn())

    /**
     * A new instance is created on each successful order load in loadCheckoutOrder.
     * updateUserLoggedin writes to it, so that load must have succeeded first.
     */
    lateinit var mOrderFieldsState: MutableLiveData<OrderFieldsState>
    val mErrorMessageLiveData = MutableLiveData<String?>()
    val mIsLoading = MutableLiveData<Boolean>()

    val mShippingUserForm = MutableLiveData<GBCustomerAddress?>()
    val mBillingUserForm = MutableLiveData<GBCustomerAddress?>()
    /**
     * When false, the shipping address is derived from the billing form (see refreshFormAddresses
     * and updateBillingAddress). Several methods read it with !!, so they depend on the value
     * posted in init having been delivered.
     */
    val mShippingFormDiffersFromBilling = MutableLiveData<Boolean?>()
    var mShippingFormDiffersFromBillingInitialized = false
    /**
     * Toggle for logged-in users. updateLoggedInUserDifferentBillingAddressToggleState sets it,
     * and every changeOrderAddress patch sends it.
     */
    private var mUserBillingDiffersFromShipping = false
    val mCommerceBaseInfosLiveData: LiveData<GBCommerceBaseInfos>
    val mDisplayFormErrors = MutableLiveData<Boolean>()

    //Payment
    val mStripeData = MutableLiveData<GBCustomerStripeData>()
    /**
     * Holds one mutable CommerceCheckoutPaymentMethod. The update methods below change that same
     * object and post it again so observers are notified.
     */
    val mPaymentMethodLiveData = MutableLiveData<CommerceCheckoutPaymentMethod?>()

    // Order
    val mShippingMethodSelected = MutableLiveData<String>()
    lateinit var mIsGooglePayReadyToPay: LiveData<Boolean>

    val mIsOneClickEnabledLiveData = MutableLiveData<Boolean>()
    val mIsOneClickAbleToDisplay = MutableLiveData<Boolean>(true)

    /**
     * Posted false when an order load starts, and set from hasCheckoutInitialized after each
     * shipping method patch.
     */
    val mIsInitialOrderLoadFinished = MutableLiveData<Boolean>(false)

    /**
     * Shared with CommerceRepository, so other holders of that LiveData see the same payment
     * result; init clears it.
     */
    val mPaymentResponseLiveData: MutableLiveData<GBPaymentResponse>
    /**
     * Both Stripe LiveData fields are null when the Stripe module is inactive. The confirm-intent
     * one caches the last payment intent, so payWithCreditCard can reuse its client secret.
     */
    val mStripeConfirmPaymentIntentResponseLiveData: MutableLiveData<GBStripePaymentIntent?>?
    val mStripePaymentResponseLiveData: MutableLiveData<PaymentIntentResult?>?
    val mMercadoPagoPaymentResponseLiveData: LiveData<MercadoPagoPaymentResponse>?

    //Signup
    private val mSignupDataLiveData = MutableLiveData<CommerceCheckoutSignupData>()
    /**
     * Same object as mSignupDataLiveData, exposed as a plain field for Java callers.
     */
    @JvmField val signupLiveData = mSignupDataLiveData
    val mIsCreateAccountActive = MutableLiveData<Boolean?>()

    val mScannedCreditCard = MutableLiveData<CreditCard?>()

    val mSelectedDeliverySlot = MutableLiveData<GBDeliverySlots?>()

    val mPaymentErrorResponseLiveData = MutableLiveData<ErrorAPIResponse>()

    val mIsUserRegistering = MutableLiveData<Boolean>(false)

    /**
     * Held weakly, so a registered screen callback is not kept alive. getOnCheckoutViewCallback
     * returns null before any registration and after collection.
     */
    private var onCheckoutViewCallback: WeakReference<CheckoutViewCallback>? = null

    init
    {
        // The bag and commerce infos are repository LiveData. This order LiveData is handed to the
        // bag repository as its pending order, and deleteCurrentOrder clears that link.
        mBagLiveData = CommerceRepository.getInstance().bagRepository.gbBagLive
        mOrderLiveData = MutableLiveData<GBOrder>()
        CommerceRepository.getInstance().bagRepository.setPendingOrder(mOrderLiveData)

        // These early writes use postValue, so their values reach observers only once the main
        // looper runs. Until then, reading value still returns null.
        mErrorMessageLiveData.postValue(null)
        changeIsLoadingState(false)

        mShippingFormDiffersFromBilling.postValue(false)
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().getCommerceInfos()

        mDisplayFormErrors.postValue(false)

        // Seeds the card data from the current customer, then selects Stripe and the customer's
        // default card. The payment method object receives these through posted updates.
        mStripeData.value = GBAppUser.instance().getCustomer()?.stripeData
        mPaymentMethodLiveData.value = CommerceCheckoutPaymentMethod()
        changePaymentMethodSelection(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
        initDefaultPaymentMethod()

        mIsOneClickEnabledLiveData.postValue(false)

        // Starts the first order request at once; its result arrives asynchronously in
        // mOrderLiveData.
        loadCheckoutOrder()

        mPaymentResponseLiveData = CommerceRepository.getInstance().getPaymentResponse()
        // Clears any payment result left in the shared repository LiveData from an earlier
        // checkout, so isPaymentSuccessful starts false.
        mPaymentResponseLiveData.setValue(null)

        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated()) {
            mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData<GBStripePaymentIntent?>()
            mStripePaymentResponseLiveData = MutableLiveData<PaymentIntentResult?>()
        } else {
            mStripeConfirmPaymentIntentResponseLiveData = null
            mStripePaymentResponseLiveData = null
        }

        // For MercadoPago, the module is initialised here and its own response LiveData is exposed
        // directly; isPaymentPending reads it.
        if (GBPaymentMercadoPagoModuleManager.isModuleActivated()) {
            (GBPaymentMercadoPagoModuleManager
                .getBridgeImplementation() as IPaymentMercadoPagoModuleInterface).initModule()

            mMercadoPagoPaymentResponseLiveData =
                (GBPaymentMercadoPagoModuleManager
                    .getBridgeImplementation() as IPaymentMercadoPagoModuleInterface).liveMercadoPagoResponse
        } else {
            mMercadoPagoPaymentResponseLiveData = null
        }

        // This synchronous set runs before any posts queued above are delivered. If one of those
        // calls posted a payment method, that posted value replaces this null once the main looper
        // delivers it; otherwise the value stays null.
        mPaymentMethodLiveData.setValue(null)

        // Asks the repository to load the available payment services. Signup data starts as an
        // empty object, and account creation starts off.
        CommerceRepository.getInstance().loadPaymentServices()
        mSignupDataLiveData.postValue(CommerceCheckoutSignupData())
        mIsCreateAccountActive.postValue(false)
    }

    // Selects the default saved card of the customer, if any
    fun initDefaultPaymentMethod() {
        // Prefers the card data already in mStripeData and falls back to the customer's stored
        // Stripe data. With no default source, the payment method is left as it is.
        val customerSource = mStripeData.value?.defaultCustomerSource
            ?: GBAppUser.instance().getCustomer()?.stripeData?.defaultCustomerSource
        if (customerSource != null) {
            updatePaymentCard(customerSource)
        }
    }

    fun changeEditingFormState(isFormEditing: Boolean) {
        // Writes only on a real change, so observers are not notified again for the same value.
        // While true, getReadyToPayState reports NOT_READY_PROCESSING_PENDING. It uses setValue,
        // so call it on the main thread.
        if (mIsFormEditing.value != isFormEditing) {
            mIsFormEditing.value = isFormEditing
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* -------------------------------- SIGNUP AND PAYMENT INTERFACE ---------------------------- */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */

    fun getSignupLiveData(): MutableLiveData<CommerceCheckoutSignupData> {
        return mSignupDataLiveData;
    }

    fun getIsCreateAccountActive(): LiveData<Boolean?> {
        return mIsCreateAccountActive
    }

    /**
     * Uses setValue, so call it on the main thread. shouldCreateAccountFirst and isSignupFormValid
     * read this value with !!.
     */
    fun setIsCreateAccountActive(isCreateAccountActive: Boolean){
        mIsCreateAccountActive.setValue(isCreateAccountActive)
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* ---------------------------------------- INTERFACE --------------------------------------- */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */

    fun changeIsLoadingState(isLoading: Boolean) {
        // Always posts through a new main-looper Handler, so it can be called from any thread.
        // mIsLoading changes only when the posted block runs, not when this method returns.
        Handler(Looper.getMainLooper()).post { mIsLoading.value = isLoading }
    }

    private fun changeIsAcceptedToSLiveData(isAcceptedToS: Boolean) {
        // Same deferred main-thread write as changeIsLoadingState, for the local terms flag.
        Handler(Looper.getMainLooper()).post { mIsAcceptedToS.value = isAcceptedToS }
    }

    val isPayingLoading: Boolean
        get() = if (mIsPayingLoadingLiveData != null && mIsPayingLoadingLiveData.getValue()!!) {
            true
        } else {
            false
        }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* ---------------------------------------- Utilities --------------------------------------- */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */

    fun loadCheckoutOrder() {
        // Marks the screen as loading and the initial load as unfinished, then sends the bag's
        // current value, which may be null, to create the order.
        changeIsLoadingState(true)
        val gbBag: GBBag? = mBagLiveData.getValue()
        mIsInitialOrderLoadFinished.postValue(false)
        CheckoutAPIManager.postOrder(gbBag) { responseAPI ->
            Handler(Looper.getMainLooper()).post {
                if (responseAPI != null && responseAPI.isSuccess()) {
                    changeIsLoadingState(false)
                    // A fresh LiveData is created on every successful load, so observers attached
                    // to an older instance do not see this state.
                    mOrderFieldsState = MutableLiveData()
                    mOrderFieldsState.setValue(
                        OrderFieldsState(
                            CommerceFormValidator.shouldDisplayPhoneNumberField((responseAPI.dataResponse as GBOrder).phone)
                        )
                    )

                    mOrderLiveData.setValue(responseAPI.dataResponse as GBOrder?)
                    val order = mOrderLiveData.value
                    if (order != null) {
                        val commerceInfos: GBCommerceBaseInfos? =
                            CommerceRepository.getInstance().getCommerceInfos().getValue()
                        // Begin-checkout tracking runs only when the shop currency is known and
                        // the Firebase manager exists.
                        if (commerceInfos?.currency != null && StatsManager.getInstance().commerceFirebaseManager != null) {
                            StatsManager.getInstance().commerceFirebaseManager!!
                                .trackBeginCheckout(
                                    order.subtotal,
                                    CommerceRepository.getInstance().getCommerceInfos().getValue()?.currency!!,
                                    order.orderNumber
                                )
                        }

                    }

                    // For guests, the addresses held in the local forms are sent to the newly
                    // created order through refreshFormAddresses.
                    if (!GBApiUserManager.instance().isLoggedIn()) {
                        refreshFormAddresses()
                    }
                } else {
                    if (responseAPI != null && responseAPI.hasErrorData()) {
                        // Error code 3001 first passes the error's ids to
                        // removeProductsNotFoundBag, and clears loading and the order only in that
                        // call's callback. Any other error with data clears them at once.
                        if (responseAPI.errorResponse.errorCode == 3001) {
                            CommerceRepository.getInstance()
                                .removeProductsNotFoundBag(responseAPI.errorResponse?.errorIds)
                            {
                                changeIsLoadingState(false)
                                mOrderLiveData.postValue(null)
                            }
                        } else {
                            changeIsLoadingState(false)
                            mOrderLiveData.postValue(null)
                        }

                        // Any error with data is also stored on the bag repository as a
                        // ConsumableData built with 10000L.
                        CommerceRepository.getInstance().bagRepository.setCheckoutError(
                            ConsumableData(
                                responseAPI.errorResponse!!,
                                10000L
                            )
                        )
                    }
                    // Runs for every failure, even a null response. It passes the error (or null)
                    // and "3002" to the banner manager under the bag module type.
                    BannerMessageManager.getInstance().onAPIResponse(
                        ModuleType.COMMERCE_BAG.name,
                        responseAPI?.errorResponse,
                        "3002"
                    )

                    GBLog.e(
                        TAG, "Couldn't get the order correctly: " + if (responseAPI != null) responseAPI.jsonResponse else null
                    )
                }
            }
        }
    }

    fun deleteCurrentOrder(){
        // After a successful payment the order is kept; otherwise the server order, if any, is
        // deleted and the bag reloaded. In both cases the bag repository's pending-order link is
        // cleared at once, without waiting for the delete.
        if(!isPaymentSuccessful){
            if(mOrderLiveData.value != null) {
                CheckoutAPIManager.deleteOrder(mOrderLiveData.value?.id) {
                    mOrderLiveData.postValue(null)
                    CommerceRepository.getInstance().loadCommerceBag()
                }
            }
            else {
                CommerceRepository.getInstance().loadCommerceBag()
            }
        }
        CommerceRepository.getInstance().bagRepository.setPendingOrder(null)
    }


    fun loadPaymentCards() {
        // Runs only for a valid app user. On success, mStripeData is refreshed from the customer
        // singleton; on failure, only a log line is written.
        if (GBAppUser.instance().isValid()) {
            GBApiCommerceUserManager.instance().getCardsList(
                GBApplication.getAppContext(),
                object: GBApiUserManager.GBApiUserListener {
                    override fun onRequestSuccess() {
                        mStripeData.value = GBAppUser.instance().getCustomer()?.stripeData
                    }

                    override fun onRequestFailed(error: String) {
                        GBLog.e(TAG, "Loading cards - Failed on getting user cards: $error")
                    }
                }, false
            )
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* --------------------------------- Getters & Setters ------------------------------------- */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */

    /* Shipping method */
    fun changeShippingMethodSelection(shippingMethodId: String) {
        // Does nothing when the order already uses this method, so reselecting the same id sends
        // no request.
        val currentShippingId =
            if(mOrderLiveData.value?.shippingMethod != null) mOrderLiveData.value?.shippingMethod!!.id else null
        if(currentShippingId != shippingMethodId) {
            // Loading is shown only when a method was selected before, so the first selection does
            // not mark the screen as loading.
            if(mShippingMethodSelected.value != null) {
                changeIsLoadingState(true)
            }
            // The slot is cleared before the request, so the patch is sent with a null slot and
            // any previous slot is dropped for the new method.
            mSelectedDeliverySlot.setValue(null)
            CheckoutAPIManager.patchOrderShippingMethod(mOrderLiveData.value?.id, shippingMethodId, mSelectedDeliverySlot.value) { responseAPI ->
                if (responseAPI.isSuccess()) {
                    // Loading is cleared when the response has no order or the new method has no
                    // available slots. When slots exist, loading is left as it is; a change that
                    // set it stays loading until another call, such as
                    // updateDeliverySlotSelection, clears it.
                    if(responseAPI.dataResponse == null ||
                        (responseAPI.dataResponse != null &&
                                !DeliverySlotsUtils.hasDeliverySlotsAvailable(
                                    (responseAPI.dataResponse as GBOrder).getDeliverySlotsForShippingMethod(shippingMethodId)))) {
                        changeIsLoadingState(false)
                    }
                    mShippingMethodSelected.postValue(shippingMethodId)
                    mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
                } else {
                    changeIsLoadingState(false)
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse
                    )
                }
                // Updated after success and failure alike, from hasCheckoutInitialized.
                mIsInitialOrderLoadFinished.postValue(hasCheckoutInitialized())
            }
        }
    }

    fun updateDeliverySlotSelection(deliverySlot: GBDeliverySlots) {
        // Loading shows only when a slot was already chosen. The patch keeps the order's current
        // shipping method id and sends the new slot. The local slot is updated only on success,
        // while loading is cleared either way.
        if(mSelectedDeliverySlot.value != null) {
            changeIsLoadingState(true)
        }
        CheckoutAPIManager.patchOrderShippingMethod(
            mOrderLiveData.value?.id,
            orderShippingMethodId,
            deliverySlot
        ) { responseAPI ->
            changeIsLoadingState(false)
            if (responseAPI.isSuccess()) {
                mSelectedDeliverySlot.postValue(deliverySlot)
                mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
            } else {
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    responseAPI.errorResponse
                )
            }
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ---------------------------------------- Payment ----------------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    fun changePaymentMethodSelection(paymentMethod: String) {
        // Changes the current payment method object in place and posts it again, but only when the
        // named type differs from the one already selected.
        val checkoutPaymentMethod = mPaymentMethodLiveData.value
        if (GBPaymentServicesInfo.PaymentType.getTypeByName(paymentMethod) != checkoutPaymentMethod?.selectedPaymentMethod) {
            checkoutPaymentMethod?.selectedPaymentMethod =
                GBPaymentServicesInfo.PaymentType.getTypeByName(paymentMethod)
            setCommerceCheckoutPaymentMethod(checkoutPaymentMethod)
        }
    }

    fun changePaymentCard(sourceId: String) {
        // Refreshes the sources from the customer singleton, marks sourceId as default and posts
        // the result. The payment method switches to Stripe with the now-default source only if
        // Stripe is not already selected; otherwise its customer source is left unchanged.
        val customerStripeData = mStripeData.getValue()
        customerStripeData?.setSources(GBAppUser.instance().getCustomer().getStripeData().getSources())
        customerStripeData?.setDefaultSource(sourceId)
        mStripeData.postValue(customerStripeData)

        val checkoutPaymentMethod = mPaymentMethodLiveData.getValue()
        val stripePaymentType = GBPaymentServicesInfo.PaymentType.getTypeByName(
            GBPaymentServicesInfo.PaymentType.STRIPE.serviceName
        )
        if (stripePaymentType != checkoutPaymentMethod?.selectedPaymentMethod) {
            checkoutPaymentMethod?.selectedPaymentMethod = stripePaymentType
            checkoutPaymentMethod?.setCustomerSource(customerStripeData?.getDefaultCustomerSource())
            setCommerceCheckoutPaymentMethod(checkoutPaymentMethod)
        }
    }

    fun changeOrderAddress(isShippingAddress: Boolean, addressId: String) {
        // Loading is turned on here and cleared in the callback. The order is replaced on success,
        // and mUserBillingDiffersFromShipping is passed as the last argument.
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderAddressIdChanged(
            mOrderLiveData.value?.id,
            isShippingAddress,
            addressId,
            { responseAPI ->
                changeIsLoadingState(false)
                if (responseAPI.isSuccess()) {
                    mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse
                    )
                }
            },
            mUserBillingDiffersFromShipping
        )
    }

    fun updateUserLoggedin() {
        // Needs a logged-in customer; without one it only clears loading. It recomputes phone
        // field visibility from the customer's phone, then attaches the user to the order with the
        // customer's default address as both shipping and billing.
        changeIsLoadingState(true)
        val customer = GBAppUser.instance().getCustomer()
        if (customer != null) {
            mOrderFieldsState.setValue(
                OrderFieldsState(
                    CommerceFormValidator.shouldDisplayPhoneNumberField(
                        customer.getPhone()
                    )
                )
            )

            CheckoutAPIManager.patchOrderUserLoggedinChanged(
                mOrderLiveData.value?.id,
                GBAppUser.instance().getUserId(),
                customer.defaultAddress,
                customer.defaultAddress
            ) { responseAPI ->
                if (responseAPI.isSuccess()) {
                    // A successful attach sets the local terms flag to true, matching
                    // isAcceptedTermsOfService for logged-in users.
                    changeIsAcceptedToSLiveData(true)
                    mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse
                    )
                }
                changeIsLoadingState(false)
            }
        } else {
            changeIsLoadingState(false)
        }
    }

    fun updateUserRegisteredToPay() {
        // Second step of registerUser. It attaches the newly registered user to the order, passing
        // null for both addresses.
        changeIsLoadingState(true)
        if (GBAppUser.instance().getCustomer() != null) {
            CheckoutAPIManager.patchOrderUserLoggedinChanged(mOrderLiveData.value?.id, GBAppUser.instance().getUserId(),
                null, null
            ) { responseAPI ->
                changeIsLoadingState(false)
                if (responseAPI.isSuccess()) {
                    // The order is set synchronously on the main thread here, so the check below
                    // reads it. Payment starts only if the returned order carries a user id.
                    Handler(Looper.getMainLooper()).post {
                        mOrderLiveData.setValue(responseAPI.dataResponse as GBOrder?)

                        if (mOrderLiveData.getValue() != null
                            && Utils.isStringNonNull(mOrderLiveData.getValue()!!.userId)
                        ) {
                            executePayment()
                        }
                    }
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse
                    )
                }
            }
        } else {
            changeIsLoadingState(false)
        }
    }

    fun applyCoupon(promoCode: String) {
        // A successful response is still checked: the returned promo code must equal the one sent.
        // For example, sending SUMMER and getting back an order whose promoCode is null still
        // updates the order but posts the invalid-code message.
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderPromoCode(
            mOrderLiveData.value?.id,
            promoCode
        ) { responseAPI ->
            changeIsLoadingState(false)
            if (responseAPI.isSuccess()) {
                mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
                if (promoCode != (responseAPI.dataResponse as GBOrder).promoCode) {
                    mErrorMessageLiveData.postValue(Languages.getShopErrorPromoCodeInvalid())
                }
            } else {
                mErrorMessageLiveData.postValue(Languages.getShopErrorPromoCodeInvalid())
            }
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* ---------------------------------------- Ready to pay ------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */

    // Update addresses
    open fun updateCustomerAddressAPI(shippingAddress: GBCustomerAddress?, billingAddress: GBCustomerAddress?){
        // Clears each address's toUpdateOnServer flag and mirrors the address into its local form
        // before the patch; a null address leaves its form untouched. Loading is not turned on
        // here, only cleared in the callback.
        if (shippingAddress != null) {
            shippingAddress.toUpdateOnServer = false
            mShippingUserForm.postValue(shippingAddress)
        }
        if (billingAddress != null) {
            billingAddress.toUpdateOnServer = false
            mBillingUserForm.postValue(billingAddress)
        }

        // Sends the signup email, the order's current phone, the terms acceptance and the differs
        // flag along with both addresses; either address may be null.
        CheckoutAPIManager.patchOrderAddressChanged(mOrderLiveData.value?.id,
            mSignupDataLiveData.value?.email,
            shippingAddress,
            billingAddress,
            mOrderLiveData.value?.phone,
            isAcceptedTermsOfService,
            mShippingFormDiffersFromBilling.value!!) {
                responseAPI -> changeIsLoadingState(false)
                if(responseAPI.isSuccess()) {
                    mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse
                    )
                }
        }
    }

    open fun updateOrder(){
        if(mOrderLiveData.getValue() != null) {
            // The flag is cleared on the order object itself, before the request.
            mOrderLiveData.getValue()!!.toUpdateOnServer = false

            // Only these four fields are sent. org.json drops a key whose value is null, so an
            // unset company, VAT number, note or phone is left out of the patch instead of being
            // sent as null.
            val patchJson = JSONObject()
            patchJson.put("company", mOrderLiveData.getValue()?.company)
            patchJson.put("vat_number", mOrderLiveData.getValue()?.vatNumber)
            patchJson.put("customer_note", mOrderLiveData.getValue()?.customerNote)
            patchJson.put("phone", mOrderLiveData.getValue()?.phone)

            CheckoutAPIManager.patchOrderParams(
                mOrderLiveData.value?.id,
                patchJson) { responseAPI ->
                if (responseAPI.isSuccess()) {
                    mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse
                    )
                }
            }
        }
    }

    /**
     * Always true for a logged-in user; for a guest it is the local toggle.
     */
    val isAcceptedTermsOfService: Boolean
        get() = GBApiUserManager.instance().isLoggedIn() || mIsAcceptedToS.value!!

    open fun refreshFormAddresses() {
        // With separate forms, both addresses are sent as they are. Otherwise, the shipping
        // address is a copy of the billing form flagged as shipping, so the two share content but
        // not the object. The billing form is flagged as not shipping in both branches.
        if (mShippingFormDiffersFromBilling.value!!) {
            mBillingUserForm.value?.isShipping = false
            updateCustomerAddressAPI(mShippingUserForm.getValue(), mBillingUserForm.getValue())
        } else {
            mBillingUserForm.value?.isShipping = false
            val shippingAddress = GBCustomerAddress.getCopyOf(mBillingUserForm.getValue())
            shippingAddress?.isShipping = true
            updateCustomerAddressAPI(shippingAddress, mBillingUserForm.getValue())
        }
    }

    fun updateLoggedInUserDifferentBillingAddressToggleState(isDifferentBilling: Boolean) {
        // Only turning the toggle off sends a request: the order's billing address is pointed at
        // its current shipping address id, when that id is valid.
        mUserBillingDiffersFromShipping = isDifferentBilling
        if (!isDifferentBilling) {
            if (Utils.isStringValid(mOrderLiveData.value?.shippingAddressId)) {
                changeOrderAddress(false, mOrderLiveData.value?.shippingAddressId!!)
            }
        }
    }

    open fun updateBillingAddress(userFormData: GBCustomerAddress?) {
        // When shipping does not differ, the same form object is sent as both shipping and
        // billing, flagged as shipping.
        if (mShippingFormDiffersFromBilling.getValue()!!) {
            updateCustomerAddressAPI(mShippingUserForm.getValue(), userFormData)
        } else {
            userFormData?.isShipping = true
            updateCustomerAddressAPI(userFormData, userFormData)
        }
    }

    open fun updateShippingAddress(userFormData: GBCustomerAddress?) {
        // Sends only the shipping address. The billing argument is null, so the billing form is
        // untouched.
        updateCustomerAddressAPI(userFormData, null)
    }

    fun updateTermsOfService(isAccepted: Boolean) {
        // The local flag is posted regardless of the server's answer; the order is replaced only
        // on success.
        changeIsAcceptedToSLiveData(isAccepted)
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderTermsOfService(mOrderLiveData.value?.id, isAccepted) { responseAPI ->
            if (responseAPI.isSuccess()) {
                mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
            } else {
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    responseAPI.errorResponse
                )
            }
            changeIsLoadingState(false)
        }
    }

    open fun registerUser() {
        // Registers only when getReadyToPayState reports READY_TO_PAY, which guarantees a non-null
        // order for the !! reads. The account is created from the signup email and password plus
        // the order's phone and addresses. On success, updateUserRegisteredToPay attaches the user
        // and starts payment.
        changeIsLoadingState(true)
        if (isReadyToPay) {
            val order = mOrderLiveData.getValue()!!
            val signupData = mSignupDataLiveData.getValue()!!
            mIsUserRegistering.postValue(true)
            CheckoutAPIManager.registerUser(
                signupData.email,
                signupData.password,
                order.phone, order.shippingAddress, order.billingAddress, mShippingFormDiffersFromBilling.value!!
            ) { responseAPI ->
                changeIsLoadingState(false)
                if (responseAPI != null && responseAPI.isSuccess()) {
                    updateUserRegisteredToPay()
                } else {
                    mIsUserRegistering.postValue(false)
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI?.errorResponse
                    )
                }
            }
        } else {
            // When not ready, it shows a generic error built from "-1000" and clears loading.
            BannerMessageManager.getInstance().displayMessage(
                CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                    Languages.getShopErrorGeneric(
                        "-1000"
                    ), BannerMessageManager.InfoBannerType.ERROR
                )
            )
            changeIsLoadingState(false)
        }
    }

    fun executePayment() {
        // Pays with whatever method is currently selected; updateUserRegisteredToPay calls this
        // after registration.
        executePayment(mPaymentMethodLiveData.value?.selectedPaymentMethod)
    }

    fun executePayment(paymentType: GBPaymentServicesInfo.PaymentType?) {
        // Marks paying and clears the pending flag before dispatch. A null or UNKNOWN type falls
        // back to the selected method; for example, executePayment(UNKNOWN) with PAYPAL selected
        // runs payPaypal. Any type without a branch only turns paying off.
        setIsPayingLoading(true)
        mIsPendingPayment.postValue(false)

        var selectedPaymentType =
            if(paymentType == null || paymentType == GBPaymentServicesInfo.PaymentType.UNKNOWN)
                mPaymentMethodLiveData.value?.selectedPaymentMethod
            else
                paymentType

        when (selectedPaymentType) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> payWithCreditCard(false)
            GBPaymentServicesInfo.PaymentType.CB_ONECLICK -> payWithCreditCard(true)
            GBPaymentServicesInfo.PaymentType.OFFLINE -> payOfflinePayment()
            GBPaymentServicesInfo.PaymentType.SANDBOX -> paySandbox()
            GBPaymentServicesInfo.PaymentType.PAYPAL -> payPaypal()
            GBPaymentServicesInfo.PaymentType.GPAY -> payGooglePay(false)
            GBPaymentServicesInfo.PaymentType.ONECLICK -> payGooglePay(true)
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> payMercadoPago()
            else -> setIsPayingLoading(false)
        }
    }

    fun startPaymentFlow() {
        // Ignored while the checkout is loading. Otherwise, a ready checkout either registers
        // first or pays, and a checkout that is not ready republishes its current reason.
        val isCheckoutLoading = mIsLoading.value!!
        if (!isCheckoutLoading) {
            if (isReadyToPay) {
                if (shouldCreateAccountFirst()) {
                    registerUser()
                } else {
                    executePayment()
                }
            } else {
                displayPaymentFailingReason()
            }
        }
    }

    fun displayPaymentFailingReason(){
        // Posts a freshly computed state, so observers are notified even when the reason equals
        // the previous one.
        mReadyToPayStateLive.postValue(getReadyToPayState());
    }

    fun isOneClickPayEnabled(): Boolean {
        // True only when ready to pay and either the payment method has one-click on or the
        // customer has a default saved card.
        val checkoutPaymentMethod = mPaymentMethodLiveData.value
        return isReadyToPay && ((checkoutPaymentMethod != null && checkoutPaymentMethod.isOneClickEnabled)
                || GBAppUser.instance().getCustomer()?.stripeData?.defaultCustomerSource != null)
    }

    fun shouldCreateAccountFirst(): Boolean {
        // Account creation comes first only for guests, and only when the shop disables guest
        // orders or the user chose to create an account. A null guest_order_enabled does not count
        // as disabled, which leaves the decision to mIsCreateAccountActive.
        return !GBApiUserManager.instance()
            .isLoggedIn() && (mCommerceBaseInfosLiveData.value?.guest_order_enabled == false
                    || mIsCreateAccountActive.value!!)
    }

    /**
     * Logged-in users always pass. For guests with guest orders enabled, a valid email is enough
     * unless account creation is on, which needs the full signup data. If guest orders are
     * disabled or unknown, the full data is required. Null signup data fails.
     */
    fun isSignupFormValid(): Boolean{
        return if(GBApiUserManager.instance().isLoggedIn()){
            true;
        }
        else {
            val signupData = mSignupDataLiveData.value
            if (signupData != null) {
                if (mCommerceBaseInfosLiveData.value?.guest_order_enabled != null
                        && mCommerceBaseInfosLiveData.value?.guest_order_enabled!!
                ) {
                    if (mIsCreateAccountActive.value!!) {
                        signupData.isValid
                    } else {
                        signupData.isEmailValid
                    }
                } else {
                    signupData.isValid
                }
            } else {
                false
            }
        }
    }

    fun isPaymentMethodValid(): Boolean {
        // A null payment method counts as invalid.
        return mPaymentMethodLiveData.value?.isPaymentMethodValid ?: false
    }

    val isReadyToPay: Boolean
        get() = getReadyToPayState().isReadyToPay

    /**
     * Checks run in priority order and the first failing one is returned, so the screen shows one
     * reason at a time.
     */
    open fun getReadyToPayState(): ReadyToPayState {
        // mIsLoading is still null while the constructor computes the initial state
        if (mIsLoading == null || mIsLoading.value == null || mIsLoading.value!! || mIsFormEditing.value!!){
            return ReadyToPayState.NOT_READY_PROCESSING_PENDING;
        }

        // No order yet also counts as processing.
        val order = mOrderLiveData.value ?: return ReadyToPayState.NOT_READY_PROCESSING_PENDING;

        if (!GBApiUserManager.instance().isLoggedIn()) {
            // Guests must first have a valid billing address and phone, then a valid shipping
            // address; a null result means both checks pass.
            val notLoggedUserFormPayState = getNotLoggedUserFormPayState(order)
            if (notLoggedUserFormPayState != null) {
                return notLoggedUserFormPayState
            }
        }

        // Ready needs the server's readyToPay plus the local signup, payment method and shipping
        // method checks. If any of these fails, the code falls through to find a specific reason.
        if ((order.readyToPay && isSignupFormValid() && isPaymentMethodValid()
                    && order.isSelectedShippingMethodValid)
        ) {
            return ReadyToPayState.READY_TO_PAY;
        }

        if (!isSignupFormValid()) {
            return ReadyToPayState.SIGNUP_FORM_NOT_VALID;
        }

        // The company and VAT checks apply only when the default form exists. Each fails only if
        // the form's value is invalid and the order also has no non-empty value. The phone check
        // below uses the order alone.
        if (defaultUserFormData.value != null && !CommerceFormValidator.isCompanyValid(defaultUserFormData.value!!.company) && !Utils.isStringValid(order.company)) {
            return ReadyToPayState.MANDATORY_FORM_NOT_VALID;
        }

        if (!CommerceFormValidator.isPhoneNumberValid(order.phone)
            && !Utils.isStringValid(order.phone)
        ) {
            return ReadyToPayState.MANDATORY_FORM_NOT_VALID;
        }

        if (defaultUserFormData.value != null && !CommerceFormValidator.isVatNumberValid(defaultUserFormData.value!!.vatNumber) && !Utils.isStringValid(order.vatNumber)) {
            return ReadyToPayState.MANDATORY_FORM_NOT_VALID;
        }

        // Applies only to orders with a known shipping type other than TRANSPORT, and needs the
        // shop infos to be loaded for the !! read. With a slot chosen, the checks below follow.
        if ((mOrderLiveData?.value?.shippingType != GBShippingMethod.ShippingType.TRANSPORT
                    && mOrderLiveData?.value?.shippingType != GBShippingMethod.ShippingType.UNKNOWN)
            && mCommerceBaseInfosLiveData.value?.delivery_slots_enabled!!
        ) {
            // Slots are looked up for the order's current shipping method id.
            if (!DeliverySlotsUtils.hasDeliverySlotsAvailable(
                    order.getDeliverySlotsForShippingMethod(
                        orderShippingMethodId
                    )
                )
            ) {
                return ReadyToPayState.NO_DELIVERY_SLOTS_AVAILABLE;
            }

            // The chosen slot is read from the order's shipping method as returned by the server,
            // not from mSelectedDeliverySlot.
            val selectedDeliverySlot =
                if (mOrderLiveData != null && mOrderLiveData!!.value != null && mOrderLiveData!!.value!!.shippingMethod != null
                ) mOrderLiveData!!.value!!.shippingMethod.selectedDeliverySlot else null
            if (selectedDeliverySlot == null) {
                return ReadyToPayState.NO_DELIVERY_SLOT_SELECTED;
            }
        }

        if (!isPaymentMethodValid()) {
            return ReadyToPayState.NO_PAYMENT_VALID;
        }

        // Availability goes through the open hasShippingMethodsAvailable, so subclasses can change
        // this test.
        if (!hasShippingMethodsAvailable(order) || !order.hasShippingMethodSelected())
            return ReadyToPayState.NO_SHIPPING_METHOD;

        if (!CommerceFormValidator.isCustomerNoteValid(order.customerNote)) {
            return ReadyToPayState.CUSTOMER_NOTE_NOT_VALID;
        }

        if (!order.acceptTerms) {
            return ReadyToPayState.TOS_NOT_ACCEPTED;
        }

        // Reached when the server reports the order not ready but no local check finds a cause;
        // for example, every field is valid yet order.readyToPay is false.
        return ReadyToPayState.NOT_READY_FROM_API;
    }

    /**
     * Form whose company and VAT number getReadyToPayState checks; this is the billing form unless
     * a subclass overrides it.
     */
    open val defaultUserFormData: MutableLiveData<GBCustomerAddress?>
        get() = mBillingUserForm

    open fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        return order.hasShippingMethods()
    }

    open fun getNotLoggedUserFormPayState(order: GBOrder): ReadyToPayState? {
        // The billing check also covers the order's phone, so an invalid phone with a valid
        // billing form still reports INVALID_BILLING_ADDRESS.
        if (!CommerceFormValidator.isAddressValid(mBillingUserForm.getValue()) || !CommerceFormValidator.isPhoneNumberValid(
                order.phone
            )
        ) {
            return ReadyToPayState.INVALID_BILLING_ADDRESS
        } else if (!CommerceFormValidator.isAddressValid(mShippingUserForm.getValue())) {
            return ReadyToPayState.INVALID_SHIPPING_ADDRESS
        } else {
            return null
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* --------------------------------- Getters and Setters ----------------------------------- */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */

    // --------------- Card and Payment Method selection interface --------------

    private fun isRegisterCardActive(): Boolean {
        // True only when a payment method exists and its save-card option is on; onPaymentResponse
        // uses this after a failed payment.
        return if (mPaymentMethodLiveData.value != null && mPaymentMethodLiveData?.value?.saveCreditCard!!) {
            true
        } else {
            false
        }
    }

    fun updateSaveCreditCard(isSaveCard: Boolean) {
        // The updaters here change the current object and post it, so a posted update carries
        // every earlier change. With no payment method object, they post null.
        val paymentMethod = mPaymentMethodLiveData.value
        paymentMethod?.saveCreditCard = isSaveCard
        setCommerceCheckoutPaymentMethod(paymentMethod)
    }

    fun updatePaymentCard(card: Card) {
        val paymentMethod = mPaymentMethodLiveData.value
        paymentMethod?.card = card
        setCommerceCheckoutPaymentMethod(paymentMethod)
    }

    fun updatePaymentCard(card: GBCustomerSource) {
        val paymentMethod = mPaymentMethodLiveData.value
        paymentMethod?.setCustomerSource(card)
        setCommerceCheckoutPaymentMethod(paymentMethod)
    }

    fun removePaymentCard() {
        val paymentMethod = mPaymentMethodLiveData.value
        // Unlike the updaters above, this uses setValue, so it must run on the main thread. It
        // does nothing when no card is set.
        if (paymentMethod != null && paymentMethod.card != null) {
            paymentMethod.card = null
            mPaymentMethodLiveData.value = paymentMethod
        }
    }

    fun setCommerceCheckoutPaymentMethod(value: CommerceCheckoutPaymentMethod?) {
        // Posts, so the new value reaches mPaymentMethodLiveData.value only later, on the main
        // thread.
        mPaymentMethodLiveData.postValue(value)
    }

    /* -------------------------------- Getters and Setters ------------------------------------- */

    open fun setBillingUserForm(value: GBCustomerAddress?) {
        mBillingUserForm.postValue(value)
    }

    open fun setShippingUserForm(value: GBCustomerAddress?) {
        mShippingUserForm.postValue(value)
    }

    fun setOnCheckoutViewCallback(callback: CheckoutViewCallback) {
        this.onCheckoutViewCallback = WeakReference(callback)
    }

    fun getOnCheckoutViewCallback(): CheckoutViewCallback? {
        return if (onCheckoutViewCallback != null) onCheckoutViewCallback!!.get() else null
    }

    fun setIsPayingLoading(isPayingLoading: Boolean) {
        // Posts only when the requested state differs from the last delivered value, so repeated
        // calls with the same state do nothing.
        if (mIsPayingLoadingLiveData.getValue() != isPayingLoading) {
            mIsPayingLoadingLiveData.postValue(isPayingLoading)
        }
    }

    fun updateIsInitialOrderFinished(hasFinishedInit: Boolean) {
        // Uses setValue, so call it on the main thread.
        mIsInitialOrderLoadFinished.setValue(hasFinishedInit)
    }

    open fun hasCheckoutInitialized(): Boolean {
        val order = if (mOrderLiveData != null) mOrderLiveData.value else null
        // True when an order exists and either it has no shipping methods or one is selected. For
        // example, an order with methods but none selected gives false.
        return order != null && (!order.hasShippingMethods() || order.hasShippingMethods() && order.hasShippingMethodSelected())
    }

    //-------------------------- Getter GBOrder ------------------------

    val orderShippingMethodId: String?
        get() = mOrderLiveData.value?.shippingMethodId

    /**
     * Each read of this property builds a new mapped LiveData, so an observer must keep the
     * instance it subscribed to. distinctUntilChanged drops repeated ids, so patches that keep the
     * same method do not emit again.
     */
    val orderShippingMethodIdLiveData: LiveData<String?>
        get() = Transformations.distinctUntilChanged(
            Transformations.map(
                mOrderLiveData
            ){ order -> order?.shippingMethodId })

    /**
     * Maps each order to its slots for the current shipping method. It gives an empty list instead
     * of null when there is no order or no slots.
     */
    val orderDeliverySlotsLiveData: LiveData<List<GBDeliverySlots>?>
        get() = Transformations.map(
            mOrderLiveData
        ) { order ->
            val deliverySlots = order?.getDeliverySlotsForShippingMethod(orderShippingMethodId)
            (if (deliverySlots != null) deliverySlots else ArrayList())
        }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* ---------------------------------------- Payment ----------------------------------------- */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */

    fun onPaymentResponse(commerceApiResponse: CommerceAPIResponse<GBPaymentResponse>?) {
        // Three outcomes. Success publishes the result and clears the error. Failure with error
        // data resets save-card (reloading cards first if it was on), clears the result, publishes
        // the error, shows a banner and stops paying. Anything else, including a null response,
        // shows the payment-failed banner and stops paying. The success branch leaves the paying
        // flag as it is.
        if(commerceApiResponse != null) {
            if (commerceApiResponse.isSuccess()) {
                mPaymentResponseLiveData.postValue(commerceApiResponse.dataResponse)
                mPaymentErrorResponseLiveData.postValue(null)
            }
            else if (commerceApiResponse.hasErrorData()) {
                if (isRegisterCardActive()) {
                    loadPaymentCards()
                    updateSaveCreditCard(false)
                }
                mPaymentResponseLiveData.postValue(null)
                mPaymentErrorResponseLiveData.postValue(commerceApiResponse.errorResponse)
                mIsPendingPayment.postValue(false)
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    commerceApiResponse.errorResponse
                )
                setIsPayingLoading(false)
            }
            else {
                setIsPayingLoading(false)
                BannerMessageManager.getInstance().displayMessage(
                    CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                        Languages.getShopErrorPaymentFailed(), BannerMessageManager.InfoBannerType.ERROR
                    )
                )
            }
        }
        else {
            setIsPayingLoading(false)
            BannerMessageManager.getInstance().displayMessage(
                CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                    Languages.getShopErrorPaymentFailed(), BannerMessageManager.InfoBannerType.ERROR
                )
            )
        }
    }

    // -------------------------------- Credit Card payment ------------------------------------- //
    
    private fun payWithCreditCard(isPayOneClick: Boolean){
        // Stripe flow: a cached payment intent with a valid client secret is reused; otherwise, a
        // new one is requested for the order, section and payment method and then executed. The !!
        // reads need an order and a payment method, and mSectionId must be set.
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated()) {
            if (mStripeConfirmPaymentIntentResponseLiveData == null || mStripeConfirmPaymentIntentResponseLiveData.value == null || !Utils.isStringValid(
                    mStripeConfirmPaymentIntentResponseLiveData.getValue()?.clientSecret
                )
            ) {
                (GBPaymentStripeModuleManager
                    .getInstance().getBridgeImplementation() as IPaymentStripeModuleInterface).generatePaymentIntentClientSecret(
                        mSectionId,
                        mOrderLiveData.value!!.id,
                        mPaymentMethodLiveData.getValue()!!,
                        isPayOneClick) { responseData ->
                    if (responseData == null || responseData.isSuccess() || !responseData.hasErrorData()) {
                        val paymentIntent = if (responseData != null) responseData.dataResponse else null
                        mStripeConfirmPaymentIntentResponseLiveData?.postValue(paymentIntent)
                        if (paymentIntent != null) {
                            (GBPaymentStripeModuleManager
                                .getInstance().getBridgeImplementation() as IPaymentStripeModuleInterface).executePayment(
                                paymentIntent,
                                mPaymentMethodLiveData.getValue()!!
                            )
                        }
                    }
                    else {
                        // Failure with error data mirrors the error branch of onPaymentResponse,
                        // without the saved-card handling.
                        setIsPayingLoading(false)
                        mPaymentResponseLiveData.postValue(null)
                        mPaymentErrorResponseLiveData.postValue(responseData.errorResponse)
                        mIsPendingPayment.postValue(false)
                        BannerMessageManager.getInstance().onAPIResponse(
                            CommerceCheckoutActivity.checkoutBannerId, responseData.errorResponse
                        )
                    }
                }
            } else {
                (GBPaymentStripeModuleManager
                    .getInstance().getBridgeImplementation() as IPaymentStripeModuleInterface)
                    .executePayment(
                        mStripeConfirmPaymentIntentResponseLiveData.value!!,
                        mPaymentMethodLiveData.getValue()!!
                    )
            }
        } else {
            // An inactive module goes through onPaymentResponse(null), which shows the
            // payment-failed banner; each payment path below handles an inactive module the same
            // way.
            onPaymentResponse(null)
        }
    }

    // -------------------------------- Offline payment ----------------------------------------- //

    private fun payOfflinePayment() {
        // Offline, PayPal, Google Pay, sandbox and MercadoPago each hand the order id to their
        // module bridge and route the callback into onPaymentResponse.
        if(GBOfflinePaymentModuleManager.isModuleActivated()){
            (GBOfflinePaymentModuleManager
                .getBridgeImplementation() as IOfflinePaymentModuleInterface)
                .executePayment(mOrderLiveData.value?.id) {
                    responseData -> onPaymentResponse(responseData)
            }
        }
        else{
            onPaymentResponse(null)
        }
    }

    // ----------------------------------- Paypal payment --------------------------------------- //

    private fun payPaypal() {
        // PayPal also receives mSectionId.
        if(GBPaymentPaypalModuleManager.getInstance().isModuleActivated()){
            (GBPaymentPaypalModuleManager
                .getInstance().getBridgeImplementation() as IPaymentPaypalModuleInterface)
                .executePayment(mOrderLiveData.value?.id, mSectionId) {
                    responseData -> onPaymentResponse(responseData)
            }
        }
        else{
            onPaymentResponse(null)
        }
    }

    // ----------------------------------- Google pay payment --------------------------------------- //

    private fun payGooglePay(isOneClick: Boolean) {
        if(GBPaymentGPayModuleManager.getInstance().isModuleActivated()){
            (GBPaymentGPayModuleManager
                .getInstance().getBridgeImplementation() as IPaymentGPayModuleInterface)
                .executePayment(mOrderLiveData.value?.id, isOneClick) { responseData ->
                    if (responseData == null) {
                        // A null Google Pay response shows the failure banner directly and stops
                        // paying, instead of going through onPaymentResponse.
                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                                Languages.getShopErrorPaymentFailed(), BannerMessageManager.InfoBannerType.ERROR
                            )
                        )
                        setIsPayingLoading(false)
                    } else {
                        onPaymentResponse(responseData)
                    }
            }
        }
        else{
            onPaymentResponse(null)
        }
    }

    // -------------------------------- Sandbox payment ------------------------------------------ //

    private fun paySandbox() {
        if(GBPaymentSandboxModuleManager.getInstance().isModuleActivated()){
            (GBPaymentSandboxModuleManager
                .getInstance().getBridgeImplementation() as IPaymentSandboxModuleInterface)
                .executePayment(mOrderLiveData.value?.id) {
                    responseData -> onPaymentResponse(responseData)
            }
        }
        else{
            onPaymentResponse(null)
        }
    }

    // --------------------------------MercadoPago payment ------------------------------------- //
    private fun payMercadoPago() {
        // MercadoPago receives the application context in addition to the order id and section id.
        if(GBPaymentMercadoPagoModuleManager.isModuleActivated()){
            (GBPaymentMercadoPagoModuleManager
                .getBridgeImplementation() as IPaymentMercadoPagoModuleInterface)
                .executePayment(
                    GBApplication.getAppContext(),
                    mOrderLiveData.value?.id,
                    mSectionId) {
                    responseData -> onPaymentResponse(responseData)
            }
        }
        else{
            onPaymentResponse(null)
        }
    }

    /**
     * True only when the stored payment result has SUCCESS status; deleteCurrentOrder checks it to
     * keep a paid order.
     */
    val isPaymentSuccessful: Boolean
        get() = if (mPaymentResponseLiveData.value != null && mPaymentResponseLiveData.value?.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
            true
        } else {
            false
        }

    /**
     * Pending if the local pending flag is set, the stored result is PENDING, or the MercadoPago
     * module's own response reports PENDING.
     */
    val isPaymentPending: Boolean
        get() = if (mIsPendingPayment.value!!) {
            true
        } else if (mPaymentResponseLiveData.value != null && mPaymentResponseLiveData.value?.status == GBPaymentResponse.PaymentStatus.PENDING) {
            true
        } else{
            var mercadoPagoData: MercadoPagoPaymentResponse? = mMercadoPagoPaymentResponseLiveData?.value
            if(mercadoPagoData != null && mercadoPagoData
                    ?.paymentResponse
                    ?.dataResponse
                    ?.status == GBPaymentResponse.PaymentStatus.PENDING) {
                true
            } else {
                false
            }
        }

    /**
     * Implemented by the screen and held weakly through setOnCheckoutViewCallback.
     */
    interface CheckoutViewCallback {
        fun onDisplayModifyCardClick()

        fun onScanCardClick()
    }

    /**
     * Whether the phone field is shown, computed by CommerceFormValidator from the order's or the
     * customer's phone.
     */
    data class OrderFieldsState(val isPhoneNumberVisible: Boolean)

    companion object {
        /**
         * Reasons getReadyToPayState can return; only READY_TO_PAY makes isReadyToPay true.
         */
        enum class ReadyToPayState {
            READY_TO_PAY, NO_SHIPPING_METHOD, NO_PAYMENT_VALID, NO_DELIVERY_SLOT_SELECTED, NO_DELIVERY_SLOTS_AVAILABLE, NOT_READY_FROM_API, TOS_NOT_ACCEPTED, MANDATORY_FORM_NOT_VALID, CUSTOMER_NOTE_NOT_VALID, INVALID_BILLING_ADDRESS, INVALID_SHIPPING_ADDRESS, INVALID_USER_DETAILS_FORM, SIGNUP_FORM_NOT_VALID, NOT_READY_PROCESSING_PENDING;

            val isReadyToPay: Boolean
                get() {
                    return this === READY_TO_PAY
                }
        }
    }
}
