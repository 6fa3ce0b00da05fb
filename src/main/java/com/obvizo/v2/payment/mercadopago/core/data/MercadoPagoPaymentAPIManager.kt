/*
 * Builds the shop's MercadoPago endpoint URLs for an order and runs the "pay" and "status" calls
 * off the main thread. Both public calls go through request, which queues a job on the shared
 * GBThreadPoolExecutor. The job sends an authenticated POST when it has a JSON body and a GET when
 * it has none. It then parses the reply into a CommerceAPIResponse of GBPaymentResponse and hands
 * it to the listener on that pool thread. Callers therefore receive the result off the main thread
 * and must switch threads themselves before touching views.
 */
package com.obvizo.v2.payment.mercadopago.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object MercadoPagoPaymentAPIManager {
    /**
     * The three %s slots are filled in order with the webzine id from Settings, the order id and
     * the action. A null orderId is formatted as the text "null".
     */
    private const val COMMERCE_MERCADOPAGO = "/commerceapi/v1.3/front/payment/%s/order/%s/mercadopago/%s/"

    /**
     * Example: for order "42" and action "status", the base URL is followed by a path ending in
     * /order/42/mercadopago/status/.
     */
    private fun getMercadoPagoURL(orderId: String?, action: String): String =
        CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(COMMERCE_MERCADOPAGO, Settings.getWebzineid(), orderId, action)

    /** Creates the payment: PENDING with the MercadoPago page that leads back to the return URL, on the pool thread. */
    fun payOrderMercadoPago(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        // The return URL carries orderId and sectionId as query parameters appended as plain text
        // to the commerce payment base URL, and a null id becomes "null". This JSON body is what
        // makes request send a POST.
        val paramsJSON = JSONObject().put("return_url", CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=" + orderId + "&sectionId=" + sectionId)
        request(getMercadoPagoURL(orderId, "pay"), paramsJSON, listener)
    }

    /** The payment's status once the customer came back from the MercadoPago page. */
    fun getPaymentStatus(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) =
        request(getMercadoPagoURL(orderId, "status"), null, listener)

    /**
     * Whether paramsJSON is null alone decides the verb: null means GET, anything else means POST
     * with that body. Both verbs get the same UTM parameters and the same numeric arguments.
     */
    private fun request(url: String, paramsJSON: JSONObject?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        // The URL handed to DownloadRunnable comes back inside run as mUrl.
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                // The UTM parameters are read when the job runs on the pool thread, not when the
                // request was queued.
                val utm = UTMParamsManager.getInstance().utmParams
                val httpResult = if (paramsJSON != null) AuthJWTRequests.post(mUrl, paramsJSON, utm, 30 * 1000, 2) else AuthJWTRequests.get(mUrl, null, utm, 30 * 1000, 2)
                val apiResponse = CommerceAPIResponse<GBPaymentResponse>()
                // handleAPIResponse fills apiResponse in place, parsing the HTTP result as
                // GBPaymentResponse.
                CommerceAPIResponse.handleAPIResponse(httpResult, GBPaymentResponse::class.java, false, apiResponse)
                // The listener is called on the pool thread, not the main thread.
                listener.onRequestResponse(apiResponse)
            }
        })
    }
}
