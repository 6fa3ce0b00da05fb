/*
 * Pays an order with the offline method. It fills a commerce API URL template with the webzine id
 * and the order id. It then posts an empty JSON body from a task on the shared thread pool. The
 * HTTP result is parsed into a CommerceAPIResponse<GBPaymentResponse> and handed to the caller's
 * listener, so results arrive asynchronously.
 */
package com.obvizo.v2.payment.offlinepayment.core.data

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

object OfflinePaymentAPIManager {

    /**
     * Built on the commerce API base URL, like the PayPal URLs.
     * The placeholders are the webzine id, then the order id. For example, "12" and "A9" give
     * ".../payment/12/order/A9/offline/pay/".
     */
    private val COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT get() = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.3/front/payment/" + "%s/order/%s/offline/pay/"

    /**
     * Because the template is a getter, the base URL is read again on every call. A null orderId
     * is formatted as "null", for example ".../order/null/offline/pay/".
     */
    private fun getOfflinePaymentURL(orderId: String?): String {
        return java.lang.String.format(COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT, Settings.getWebzineid(), orderId)
    }

    fun payOrderOfflinePayment(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val url = getOfflinePaymentURL(orderId)
        val paramsJSON = JSONObject()
        // The body is created outside the task and is sent with no fields.
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                // Blocking call, which is why it sits inside the pool task; the 30 * 1000 and 2
                // arguments match the PayPal execute call.
                val httpResult = AuthJWTRequests.post(this.mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30 * 1000, 2)
                val apiResponse = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(httpResult, GBPaymentResponse::class.java, false, apiResponse)
                // Called inside run, so on the executor's thread rather than the caller's;
                // listeners that update UI must switch threads themselves.
                listener.onRequestResponse(apiResponse)
            }
        })
    }

}
