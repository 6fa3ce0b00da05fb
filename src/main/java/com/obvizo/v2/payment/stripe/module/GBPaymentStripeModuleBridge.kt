/*
 * Runs Stripe card payments for checkout. It asks the backend for a payment intent and records the
 * start of the payment flow. It confirms that intent through the Stripe SDK from the checkout
 * fragment. It then polls the backend until the order succeeds, fails or runs out of retries. It
 * also turns unsuccessful Stripe results into localized messages. getPaymentStatus keeps a retry
 * handler, an attempt counter and a success flag in instance fields so delayed calls share them;
 * executePayment also resets the counter.
 */
package com.obvizo.v2.payment.stripe.module

import android.app.Activity
import android.os.Handler
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.stripe.core.data.StripePaymentAPIManager
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethodCreateParams

/**
 * Class used by the payment stripe module to execute the stripe payments
 */
class GBPaymentStripeModuleBridge : IPaymentStripeModuleInterface {

    companion object {
        private val TAG: String = GBPaymentStripeModuleBridge::class.java.simpleName
        /**
         * Number of retries after the first status query. The counter goes 0→1→2→3→4, posting a
         * retry each time, and stops at 4, so at most five queries run over about 8 seconds of
         * delays plus request time.
         */
        private const val MAX_ATTEMPTS = 4
        private const val DELAY_PER_ATTEMPT = 2000L
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this bridge, so
     * delayed retries run on that thread.
     */
    private val retryHandler = Handler()
    private var getPaymentStatusAttempts = 0
    /**
     * Set once the success screen is launched and checked before every query, so a retry still
     * queued after success sends no further request.
     */
    private var hasHandledSuccess = false

    override fun generatePaymentIntentClientSecret(sectionId: String,
                                                   orderId: String,
                                                   paymentMethod: CommerceCheckoutPaymentMethod,
                                                   isPayOneClick: Boolean?,
                                                   listener: CommerceAPIManagerListener<GBStripePaymentIntent>
    ) {
        // The flow start is recorded for stats as one-click or regular before the response,
        // whatever it is, goes to the listener.
        StripePaymentAPIManager.payOrderCreditCard3DSecure(sectionId, orderId, paymentMethod, isPayOneClick!!) { response ->
            if (isPayOneClick) {
                CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(StatsManager.PaymentMethod.CREDIT_CARD, StatsManager.CheckoutPath.ONE_CLICK)
            } else {
                CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(StatsManager.PaymentMethod.CREDIT_CARD, StatsManager.CheckoutPath.REGULAR)
            }
            listener.onRequestResponse(response)
        }
    }

    override fun getPaymentStatus(currentActivity: Activity,
                                  viewModel: CommerceCheckoutViewModel,
                                  sectionId: String,
                                  orderId: String,
                                  displayError: Boolean,
                                  isLooping: Boolean,
    ) {
        // A non-looping call starts a new polling cycle. It drops retries queued by an earlier
        // cycle and resets the counter and flag. Retries pass isLooping = true so they keep the
        // shared count.
        if (!isLooping) {
            retryHandler.removeCallbacksAndMessages(null)
            getPaymentStatusAttempts = 0
            hasHandledSuccess = false
        }

        //pending delayed calls might still be ongoing
        if (!hasHandledSuccess) {
            // A response with SUCCESS ends the cycle with the success screen. A FAILED status ends
            // it with an error. Anything else, including a null response or a still-pending
            // status, schedules another attempt.
            StripePaymentAPIManager.getPaymentStatus(orderId) { response ->
                if (response != null && response.isSuccess && response.dataResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                    // Adding payment info is tracked only when the user chose to save the card.
                    if (viewModel.mPaymentMethodLiveData.value?.saveCreditCard == true) {
                        StatsManager.getInstance().commerceFirebaseManager.trackAddPaymentInfo()
                    }
                    viewModel.setIsPayingLoading(false)
                    // The success screen replaces checkout, and the flag is then set so pending
                    // retries skip their query.
                    CommercePaymentSuccessActivity.startActivity(currentActivity, sectionId, response.dataResponse, GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
                    currentActivity.finish()
                    hasHandledSuccess = true
                } else if (response != null && response.dataResponse != null && response.dataResponse.status == GBPaymentResponse.PaymentStatus.FAILED) {
                    // A backend-supplied language key is shown even when displayError is false,
                    // falling back to the generic text if the key has no string. The generic
                    // message alone depends on displayError.
                    if (response.hasErrorData() && Utils.isStringValid(response.errorResponse.errorLanguageVar)) {
                        displayErrorMessage(Languages.getLanguageString(response.errorResponse.errorLanguageVar, Languages.getShopErrorPaymentFailed()))
                    } else if (displayError) {
                        displayErrorMessage(Languages.getShopErrorPaymentFailed())
                    }
                    viewModel.setIsPayingLoading(false)
                } else {
                    // Example: on the fifth inconclusive response the counter is already 4, so
                    // polling stops instead of posting again.
                    if (getPaymentStatusAttempts < MAX_ATTEMPTS) {
                        getPaymentStatusAttempts++
                        retryHandler.postDelayed({
                            getPaymentStatus(
                                currentActivity,
                                viewModel,
                                sectionId,
                                orderId,
                                displayError,
                                true,
                            )
                        }, DELAY_PER_ATTEMPT)
                    } else {
                        // With displayError false, the loading state is left as it is and no
                        // message appears once retries run out.
                        if (displayError) {
                            viewModel.setIsPayingLoading(false)
                            displayErrorMessage(Languages.getShopErrorPaymentFailed())
                        }
                    }
                }
            }
        }
    }

    override fun executePayment(paymentIntent: GBStripePaymentIntent, paymentMethod: CommerceCheckoutPaymentMethod) {
        GBLog.d(TAG, "[STRIPE] executePayment")
        // Only the shared counter is reset here, so a later looping status call continues from
        // zero.
        getPaymentStatusAttempts = 0

        var confirmPaymentIntentParams: ConfirmPaymentIntentParams? = null

        var sourceId = paymentMethod.sourceId

        // A stored payment method id takes precedence over raw card details. With neither, the
        // params stay null and the method returns without contacting Stripe.
        if (Utils.isStringValid(sourceId)) {
            confirmPaymentIntentParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(sourceId!!, paymentIntent.clientSecret)
        } else if (paymentMethod.card != null) {

            val card = paymentMethod.card!!.toPaymentMethodParamsCard()

            val paymentMethodCreateParams = PaymentMethodCreateParams.create(card)

            confirmPaymentIntentParams = ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(paymentMethodCreateParams, paymentIntent.clientSecret)
        }

        if (paymentMethod.saveCreditCard && confirmPaymentIntentParams != null) {
            // OnSession asks Stripe to keep the payment method for future on-session payments when
            // the user opted to save the card.
            confirmPaymentIntentParams.setupFutureUsage = ConfirmPaymentIntentParams.SetupFutureUsage.OnSession
        }

        if (null != confirmPaymentIntentParams) {
            GBLog.d(TAG, "[STRIPE] executePayment - confirmPaymentIntentParams not null")
            // Confirmation only happens when the foreground activity is the checkout screen with
            // its fragment attached and payment service info loaded. Otherwise the call ends
            // silently with nothing but logs.
            val context = GBApplication.getForegroundActivity()
            if (context is CommerceCheckoutActivity) {
                val checkoutFragment = context.checkoutFragment
                if (null != checkoutFragment) {
                    val paymentServiceInfo = CommerceRepository.getInstance().paymentServices.value
                    if (null != paymentServiceInfo) {
                        GBLog.d(TAG, "[STRIPE] executePayment - init strip obj")
                        // The client is built with the platform public key and the account id from
                        // the loaded payment services.
                        val stripe = Stripe(
                            GBApplication.getAppContext(),
                            paymentServiceInfo.platformPublicKey,
                            paymentServiceInfo.stripeAccountId
                        )
                        GBLog.d(TAG, "[STRIPE] executePayment - stripe.confirmPayment")
                        // The SDK reports the outcome back through the checkout fragment, not to
                        // this bridge.
                        stripe.confirmPayment(checkoutFragment, confirmPaymentIntentParams)
                        GBLog.d(TAG, "[STRIPE] executePayment - after stripe.confirmPayment")
                        GBLog.i(TAG, "[STRIPE] Payment intent created, waiting for Stripe API response")
                    }
                }
            }
        }
    }

    override fun getPaymentPaymentIntentResultFailureMessage(paymentIntentResult: PaymentIntentResult): String? {
        // Null signals success. Every other outcome produces a message for display.
        when (paymentIntentResult.outcome) {
            StripeIntentResult.Outcome.SUCCEEDED -> {
                return null
            }
            else -> {
                return if (paymentIntentResult.intent.lastPaymentError != null && Utils.isStringValid(paymentIntentResult.intent.lastPaymentError?.code)) {
                    // Known Stripe error codes map to specific texts. For example, "card_declined"
                    // gives the card-declined string, and an unknown or missing code gives the
                    // generic payment-failed text.
                    when (paymentIntentResult.intent.lastPaymentError?.code) {
                        "payment_intent_authentication_failure" -> Languages.getShopErrorPaymentAuthFailed()
                        "card_declined",
                        "card_decline_rate_limit_exceeded",
                        "payment_method_provider_decline",
                        "payment_method_provider_timeout" -> Languages.getShopErrorPaymentCardDeclined()
                        "authentication_required" -> Languages.getShopErrorPaymentAuthRequired()
                        else -> Languages.getShopErrorPaymentFailed()
                    }
                } else {
                    Languages.getShopErrorPaymentFailed()
                }
            }
        }
    }

    private fun displayErrorMessage(message: String) {
        // Errors are shown as an error-style banner in the checkout screen's banner slot.
        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId,
            BannerMessageManager.BannerMessageData(message, BannerMessageManager.InfoBannerType.ERROR))
    }
}
