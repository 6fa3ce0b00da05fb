/*
 * Calls the commerce payment API for card payments of an order, running each request on a pool
 * thread and handing the result to a listener. payOrderCreditCard3DSecure builds a JSON body from
 * the order, the payment method, the logged-in user and a return URL, then posts it to the SCA
 * card endpoint and parses a GBStripePaymentIntent. getPaymentStatus fetches a GBPaymentResponse
 * for the same order. Both build their URL as the base URL plus a path formatted with the webzine
 * id and the order id.
 */
package com.obvizo.v2.payment.stripe.core.data

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object StripePaymentAPIManager {
    val TAG = StripePaymentAPIManager::class.java.simpleName

    /**
     * Each template takes the webzine id first and the order id second, which matches the argument
     * order passed to String.format in the URL helpers.
     */
    private val COMMERCE_PAY_CREDITCARD_ORDER = "/commerceapi/v1.3/front/payment/" + "%s/order/%s/cb/pay/"
    private val COMMERCE_PAY_CREDITCARD_ORDER_3D_SECURE = "/commerceapi/v1.3/front/payment/" + "%s/order/%s/sca/cb/pay/"
    private val COMMERCE_GET_PAYMENT_STATUS = "/commerceapi/v1.3/front/payment/" + "%s/order/%s/cb/getPaymentStatus/"

    private fun getPaymentCreditCardURL3DSecure(orderId: String?): String {
        val baseUrl = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        val path = String.format(COMMERCE_PAY_CREDITCARD_ORDER_3D_SECURE, Settings.getWebzineid(), orderId)
        return baseUrl + path
    }

    fun payOrderCreditCard3DSecure(sectionId: String?,
                                   orderId: String?,
                                   paymentMethod: CommerceCheckoutPaymentMethod,
                                   isOneClickPay: Boolean,
                                   listener: CommerceAPIManagerListener<GBStripePaymentIntent>) {

        val paramsJSON = JSONObject()
        val paymentCreditCardURL = getPaymentCreditCardURL3DSecure(orderId)

        val loggedUserId = GBAppUser.instance().userId

        try {
            paramsJSON.put("id_webzine", Settings.getWebzineid())
            paramsJSON.put("order_id", orderId)

            // One-click payment always sends the fixed label CB_ONECLICK and ignores the method's
            // own label. Otherwise the label is sent only when Utils.isStringValid accepts it, and
            // the key is left out if it does not.
            if(isOneClickPay) {
                paramsJSON.put("payment_label", "CB_ONECLICK")
            } else {
                val paymentLabel = paymentMethod.paymentLabel
                if (Utils.isStringValid(paymentLabel)) {
                    paramsJSON.put("payment_label", paymentLabel)
                }
            }

            if(Utils.isStringValid(loggedUserId)) {
                paramsJSON.put("user_id", loggedUserId)
            }

            // Asks the server to keep the card when the user chose to save it or the method
            // already carries a customer source; in any other case save_source is absent.
            if(paymentMethod.saveCreditCard || paymentMethod.customerSource != null) {
                paramsJSON.put("save_source", "1")
            }
        } catch (ex: Exception) {
            GBLog.e(TAG, ex.message, ex)
        }

        // The return URL carries orderId and sectionId as query parameters: with order A7 and
        // section S3 it ends in ?orderId=A7&sectionId=S3, and a null value appears as the text
        // null.
        paramsJSON.put("return_url", CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=" + orderId + "&sectionId=" + sectionId)
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, paymentCreditCardURL) {
            override fun run() {
                val httpResult = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30000, 2)

                // A non-2XX result is only logged here. It still goes through handleAPIResponse
                // below, and the listener is called in every case.
                if (!httpResult.is2XX()) {
                    GBLog.w(TAG, "Impossible to recover the payment intent request")
                    try {
                        GBLog.d(TAG, httpResult.jsonBody.toString())
                    } catch (ex: Exception) {
                        GBLog.e(TAG, "Error while parsing json response of payment intent", ex)
                    }

                }

                val response = CommerceAPIResponse<GBStripePaymentIntent>()
                CommerceAPIResponse.handleAPIResponse(httpResult, GBStripePaymentIntent::class.java, false, response)
                // Called on the pool worker thread, not on the caller's thread.
                listener.onRequestResponse(response)
            }
        })
    }

    private fun getPaymentStatusURL(orderId: String?): String {
        val baseUrl = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        val path = String.format(COMMERCE_GET_PAYMENT_STATUS, Settings.getWebzineid(), orderId)
        return baseUrl + path
    }

    fun getPaymentStatus(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val paymentStatusURL = getPaymentStatusURL(orderId)

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, paymentStatusURL) {
            override fun run() {
                // Sends a GET with no parameters, so the order is identified only through the URL
                // path.
                val httpResult = AuthJWTRequests.get(mUrl, null, UTMParamsManager.getInstance().utmParams, 30000, 2)
                val response = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(httpResult, GBPaymentResponse::class.java, false, response)
                listener.onRequestResponse(response)
            }
        })
    }
}
