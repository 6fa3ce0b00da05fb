/*
 * Runs once per launch: onCreate reads the URL extra, shows the dialog bound to isLoadingLiveData
 * and calls the execute-payment API. The API's callback publishes the result, clears the loading
 * flag and then finishes the screen.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.payment.paypal.core.data.PaypalPaymentAPIManager

/**
 * Ends a payment that the billing service's page sent back to the app, as PayPal's does: its callback URL carries
 * the order, the section, the service's token and the payer. While the shop executes the payment a loading dialog
 * shows; the result goes to the checkout as CommerceRepository's payment response (a refused payment as FAILED,
 * its message in the checkout's banner).
 */
class CommercePaymentLoadingCallbackActivity : GBNavbarActivity() {

    /**
     * Starts true so the dialog shows at once; the callback posts false to it when the API has
     * answered.
     */
    private val isLoadingLiveData = MutableLiveData(true)

    override fun isNavbarCollapsed(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The query parameters read below are null when the URL lacks them, and they are passed on
        // as they are.
        val callback = Uri.parse(intent.getStringExtra(EXTRA_URL))
        CommerceCheckoutLoadingDialogFragment.newInstance(callback.getQueryParameter("sectionId"), Languages.getCommerceCheckoutPaymentLoading(), Color.WHITE, isLoadingLiveData)
            .show(supportFragmentManager, TAG)
        PaypalPaymentAPIManager.postPaypalExecutePayment(callback.getQueryParameter("orderId"), callback.getQueryParameter("PayerID"),
            callback.getQueryParameter("token")) { response ->
            if (!response.isSuccess) BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, response.errorResponse)
            // postValue is used because the callback can run off the main thread. A refused
            // payment still yields a response whose only set field is status FAILED, so the
            // checkout hears back either way.
            CommerceRepository.getInstance().paymentResponse.postValue(
                if (response.isSuccess) response.dataResponse else GBPaymentResponse().apply { status = GBPaymentResponse.PaymentStatus.FAILED })
            isLoadingLiveData.postValue(false)
            // finish runs through runOnUiThread because the callback's thread is not known to be
            // the UI thread.
            runOnUiThread { finish() }
        }
    }

    companion object {
        private const val TAG = "CommercePaymentLoadingCallbackActivity"
        private const val EXTRA_URL = "EXTRA_URL"

        /** [paymentMethod] needs no keeping: PayPal's is the only page that comes back here. */
        fun startActivity(context: Context, url: String, paymentMethod: String) {
            // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an activity, such as the
            // application, start this screen.
            context.startActivity(Intent(context, CommercePaymentLoadingCallbackActivity::class.java).putExtra(EXTRA_URL, url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
