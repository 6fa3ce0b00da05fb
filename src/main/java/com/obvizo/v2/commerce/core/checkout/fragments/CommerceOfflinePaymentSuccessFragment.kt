/*
 * Shows the parent's payment confirmation screen but replaces its body text with the
 * offline-payment message once the parent has filled every view. The factory stores its arguments
 * under the same key strings that the parent's onCreate reads back.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.os.Bundle
import android.view.View
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages

class CommerceOfflinePaymentSuccessFragment : CommercePaymentSuccessFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs after super, so it overwrites the online confirmation text the parent just
        // set, and keeps the parent's font and alignment. Every "[EMAIL]" in the template is
        // replaced.
        textTextView.text = Languages.getCommerceCheckoutOfflinePaymentConfirmText().replace("[EMAIL]", paymentResponse.email)
    }

    companion object {

        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        fun newInstance(sectionId : String, paymentResponse : GBPaymentResponse) : CommerceOfflinePaymentSuccessFragment {
            return CommerceOfflinePaymentSuccessFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_SECTIONID, sectionId)
                    putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
                }
            }
        }
    }
}
