/*
 * Sends the Google Pay token to the shop's payment endpoint for an order and passes the shop's
 * answer to the listener. With no token, no request is made and the listener gets null on the main
 * thread. Otherwise the request runs on the shared thread pool.
 */
package com.obvizo.v2.payment.googlepay.module

import android.os.Handler
import android.os.Looper
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

/**
 * The Google Pay payment module: the token of Google Pay's sheet goes to the shop, which charges it. With no token
 * (no Google Pay on this device) the listener gets null.
 */
class GBPaymentGPayModuleBridge : IPaymentGPayModuleInterface {

    override fun executePayment(orderId: String?, isOneClick: Boolean, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val token = GBGooglePayManager.getInstance().paymentToken
        if (token == null) {
            // Like the sheet's answer, its absence comes back later on the main thread.
            Handler(Looper.getMainLooper()).post { listener.onRequestResponse(null) }
            return
        }
        // The path's two placeholders take the webzine id and then the order id; a null order id
        // becomes the text "null" in the path.
        val url = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(COMMERCE_PAY_GPAY, Settings.getWebzineid(), orderId)
        // The label marks a one-click payment apart from a regular Google Pay one.
        val paramsJSON = JSONObject().put("token", token).put("payment_label", if (isOneClick) "ONECLICK" else "GPAY")
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                // The timeout is 30 * 1000 ms, that is 30 seconds, and the UTMParamsManager's
                // parameters go with the request.
                val httpResult = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30 * 1000, 2)
                val apiResponse = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(httpResult, GBPaymentResponse::class.java, false, apiResponse)
                // Here the listener hears on the pool thread, unlike the null case above, which is
                // posted to the main thread.
                listener.onRequestResponse(apiResponse)
            }
        })
    }

    companion object {
        private const val COMMERCE_PAY_GPAY = "/commerceapi/v1.3/front/payment/%s/order/%s/gpay/pay/"
    }
}
