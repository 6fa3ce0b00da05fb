/*
 * Drives two PayPal calls against the commerce API for an order. payOrderPaypal posts to an
 * order's PayPal transaction endpoint with a return_url carrying the order and section ids.
 * postPaypalExecutePayment PATCHes a transaction URL that extends the first one with a token
 * segment, sending payer_id. Each call builds its URL from the current base URL plus the webzine
 * id, runs the request as a task on the shared thread pool, and parses the result into a
 * CommerceAPIResponse<GBPaymentResponse>. That response goes to the listener from the pool thread.
 */
package com.obvizo.v2.payment.paypal.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object PaypalPaymentAPIManager {
    private const val TAG: String = "PaypalPaymentAPIManager"

    /**
     * For webzine "12" and order "A9", this gives the base URL +
     * "/commerceapi/v1.3/front/payment/12/order/A9/paypal/v2/transaction/".
     */
    private fun getPaypalCreatePaymentURL(orderId: String?): String {
        val apiURL = java.lang.String.format(COMMERCE_GET_PAYPAL_CREATEPAYMENT, Settings.getWebzineid(), orderId)
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + apiURL
    }

    /**
     * Declared after its first use in the source, but it is only read when a function runs, after
     * the object has been initialized.
     */
    private val COMMERCE_GET_PAYPAL_CREATEPAYMENT = "/commerceapi/v1.3/front/payment/" + "%s/order/%s/paypal/v2/transaction/"

    fun payOrderPaypal(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val paramsJSON = JSONObject()
        val url = getPaypalCreatePaymentURL(orderId)
        try {
            // For example, orderId "A9" and sectionId "s1" give the payment base URL +
            // "?orderId=A9&sectionId=s1". A null value appears as "null" because of string
            // concatenation.
            paramsJSON.put("return_url", CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=" + orderId + "&sectionId=" + sectionId)
        } catch (e: Exception) {
            // On failure the error is only logged, and the request still goes out without
            // return_url.
            GBLog.e(TAG, e.message, e)
        }
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                // Uses -1 and no fourth argument, unlike the 30 * 1000 and 2 passed to the execute
                // call.
                val httpResult = AuthJWTRequests.post(this.mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, -1)
                val apiResponse = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(httpResult, GBPaymentResponse::class.java, false, apiResponse)
                listener.onRequestResponse(apiResponse)
            }
        })
    }

    /**
     * The third placeholder is the token. For example, order "A9" and token "T7" give
     * ".../order/A9/paypal/v2/transaction/T7/".
     */
    private val COMMERCE_GET_PAYPAL_EXECUTEPAYMENT = "/commerceapi/v1.3/front/payment/" + "%s/order/%s/paypal/v2/transaction/%s/"

    private fun getPaypalExecutePaymentURL(orderId: String?, token: String?): String {
        val apiURL = java.lang.String.format(COMMERCE_GET_PAYPAL_EXECUTEPAYMENT, Settings.getWebzineid(), orderId, token)
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + apiURL
    }

    fun postPaypalExecutePayment(orderId: String?, payerId: String?, token: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val url = getPaypalExecutePaymentURL(orderId, token)
        val paramsJSON = JSONObject()
        try {
            // With org.json, putting a null value removes the key, so a null payerId sends an
            // empty body.
            paramsJSON.put("payer_id", payerId)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                // PATCH rather than POST, since it updates the transaction that the token names.
                val httpResult = AuthJWTRequests.patch(this.mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30 * 1000, 2)
                val apiResponse = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(httpResult, GBPaymentResponse::class.java, false, apiResponse)
                listener.onRequestResponse(apiResponse)
            }
        })
    }
}
