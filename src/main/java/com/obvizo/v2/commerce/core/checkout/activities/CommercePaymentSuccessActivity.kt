/*
 * Reads the section, payment response and payment method that startActivity puts in the extras. It
 * sets the title and back button, then picks one of three confirmation fragments by payment method
 * and status.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.obvizo.v2.commerce.core.checkout.fragments.CommerceMercadoPagoOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommercePaymentSuccessFragment
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse.PaymentStatus
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType
import com.obvizo.v2.core.data.languages.Languages

/**
 * The payment's confirmation: the order placed and paid, or placed to be paid offline (a MercadoPago ticket has its
 * own wording).
 */
class CommercePaymentSuccessActivity : GBNavbarActivity() {

    override fun isNavbarCollapsed(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The section and response extras are required: a missing section throws here, and the
        // response must cast to GBPaymentResponse. startActivity always sets both.
        val sectionId = intent.getStringExtra(EXTRA_SECTIONID)!!
        val paymentResponse = intent.getSerializableExtra(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        val paymentMethod = intent.getStringExtra(EXTRA_PAYMENT_METHOD)
        navbar.setTitle(Languages.getCommerceCheckoutCheckout(), true)
        navbar.addLeftButton(CommonNavbarButton.createBackButton(this, sectionId)) { finish() }
        // Only on a first creation: after a recreation the fragment manager restores the fragment
        // already shown, and adding another would stack a second one.
        if (savedInstanceState == null) setContentFragment(when {
            // Order matters, because the MercadoPago case would also match the next test. E.g.
            // MERCADOPAGO with OFFLINEPAYMENT gets the MercadoPago fragment; OFFLINE with any
            // status, or any method with OFFLINEPAYMENT, gets the offline one; anything else gets
            // the paid one.
            paymentMethod == PaymentType.MERCADOPAGO.serviceName && paymentResponse.status == PaymentStatus.OFFLINEPAYMENT ->
                CommerceMercadoPagoOfflinePaymentSuccessFragment.newInstance(sectionId, paymentResponse)
            paymentMethod == PaymentType.OFFLINE.serviceName || paymentResponse.status == PaymentStatus.OFFLINEPAYMENT ->
                CommerceOfflinePaymentSuccessFragment.newInstance(sectionId, paymentResponse)
            else -> CommercePaymentSuccessFragment.newInstance(sectionId, paymentResponse)
        })
    }

    companion object {
        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"
        private const val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"

        /**
         * paymentMethod is compared with PaymentType service names, so callers pass a serviceName.
         */
        fun startActivity(context: Context, sectionId: String, paymentResponse: GBPaymentResponse, paymentMethod: String) {
            context.startActivity(Intent(context, CommercePaymentSuccessActivity::class.java).putExtra(EXTRA_SECTIONID, sectionId)
                .putExtra(EXTRA_PAYMENTRESPONSE, paymentResponse).putExtra(EXTRA_PAYMENT_METHOD, paymentMethod))
        }
    }
}
