/*
 * Posts a sandbox payment for one order on a pool thread and returns the parsed GBPaymentResponse
 * to a listener. payOrderSandbox builds the endpoint from the commerce base URL, the webzine id
 * and the order id. It sends an empty JSON body and passes the HTTP result through
 * CommerceAPIResponse.handleAPIResponse before calling back.
 */
package com.obvizo.v2.payment.sandbox.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object SandboxPaymentAPIManager {

    private val COMMERCE_PAY_SANDBOX_ORDER = "/commerceapi/v1.3/front/payment/" + "%s/order/%s/sandbox/pay/"

    private fun getPaymentSandboxURL(orderId: String?): String {
        val baseUrl = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        // Fills both placeholders in order: with webzine id 12 and order A7 the path is
        // /commerceapi/v1.3/front/payment/12/order/A7/sandbox/pay/, and a null orderId is
        // formatted as the text null.
        val path = String.format(COMMERCE_PAY_SANDBOX_ORDER, Settings.getWebzineid(), orderId)
        return baseUrl + path
    }

    fun payOrderSandbox(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val paramsJSON = JSONObject()
        val paymentSandboxURL = getPaymentSandboxURL(orderId)

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, paymentSandboxURL) {
            override fun run() {
                val httpResult = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30000, 2)
                val response = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(httpResult, GBPaymentResponse::class.java, false, response)
                // This runs inside the pool task, so the listener is called on that worker thread,
                // not on the caller's thread.
                listener.onRequestResponse(response)
            }
        })
    }
}
