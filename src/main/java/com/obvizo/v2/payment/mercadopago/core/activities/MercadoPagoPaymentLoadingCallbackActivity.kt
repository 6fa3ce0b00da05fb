/*
 * Shows a loading dialog, asks the shop for the order's payment status, and hands the result to
 * the checkout before closing. The order id and section id come from query parameters of the URL
 * passed in the intent extra.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoPaymentAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData

/**
 * The customer is back from MercadoPago's page: its callback URL names the order and the section. While the shop
 * reads the payment's status a loading dialog shows; the result goes to the checkout through MercadoPagoRepositoryData
 * (a refused payment with its message in the checkout's banner).
 */
class MercadoPagoPaymentLoadingCallbackActivity : GBNavbarActivity() {

    /**
     * Shared with the dialog; it starts true and turns false once the status has come back.
     */
    private val isLoadingLiveData = MutableLiveData(true)

    override fun isNavbarCollapsed(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = Uri.parse(intent.getStringExtra(EXTRA_URL))
        // A missing sectionId parameter passes null to the dialog.
        CommerceCheckoutLoadingDialogFragment.newInstance(callback.getQueryParameter("sectionId"), Languages.getCommerceCheckoutPaymentLoading(), Color.WHITE, isLoadingLiveData)
            .show(supportFragmentManager, TAG)
        MercadoPagoPaymentAPIManager.getPaymentStatus(callback.getQueryParameter("orderId")) { response ->
            if (response.hasErrorData()) BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, response.errorResponse)
            // The response is wrapped and published in every case, whether error or success.
            MercadoPagoRepositoryData.setLiveMercadoPagoResponse(MercadoPagoPaymentResponse().apply {
                paymentResponse = response
                // With neither data nor error data, the generic payment-failed text is set; when
                // there is error data, its message goes to the banner instead.
                if (response.dataResponse == null && !response.hasErrorData()) errorMessage = Languages.getShopErrorPaymentFailed()
            })
            // postValue and runOnUiThread let this callback run on any thread.
            isLoadingLiveData.postValue(false)
            // The activity finishes only after the result has been published.
            runOnUiThread { finish() }
        }
    }

    companion object {
        private const val TAG = "MercadoPagoPaymentLoadingCallbackActivity"
        private const val EXTRA_URL = "EXTRA_URL"

        fun startActivity(context: Context, url: String) {
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
            context.startActivity(Intent(context, MercadoPagoPaymentLoadingCallbackActivity::class.java).putExtra(EXTRA_URL, url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
