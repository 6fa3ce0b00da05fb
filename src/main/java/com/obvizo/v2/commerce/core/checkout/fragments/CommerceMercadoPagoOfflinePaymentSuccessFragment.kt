/*
 * Shows the confirmation screen after an offline payment, built from a section id and a serialized
 * payment response passed in through newInstance. onCreate reads both arguments. onViewCreated
 * binds the views, applies the section's background, alignment, fonts and button style, and fills
 * the localized texts with the order number and email. The home button either goes back to the app
 * root and finishes the activity, or, inside a root browsing activity, asks it to open its first
 * section. The host must be CommercePaymentSuccessActivity, whose navbar height pads the top of
 * the content.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.roots.BrowsingMenuControllerHelper
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class CommerceMercadoPagoOfflinePaymentSuccessFragment : Fragment(), IAccessibilityInterface {

    /**
     * Both are filled from the arguments in onCreate, so the fragment needs to be created through
     * newInstance before its view is built.
     */
    lateinit var sectionId: String
    lateinit var paymentResponse: GBPaymentResponse
    lateinit var mNavbar: CommonNavbar
    lateinit var viewContainer: LinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var subtitleTextView: GBTextView
    lateinit var textTextView: GBTextView
    lateinit var homeButton: GBButtonIcon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Throws if the section id argument is missing.
            sectionId = it.getString(EXTRA_SECTIONID)!!
            paymentResponse = it.getSerializable(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewContainer = view.findViewById(R.id.view_container)
        titleTextView = view.findViewById(R.id.view_tv_title)
        subtitleTextView = view.findViewById(R.id.view_tv_subtitle)
        textTextView = view.findViewById(R.id.view_tv_text)
        homeButton = view.findViewById(R.id.view_btn_home)

        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // Container gravity places the child views, while each text view's gravity aligns the
        // lines inside it; an alignment outside these three leaves the layout's defaults.
        when (Settings.getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId)) {
            SettingsConstants.HorizontalAlign.LEFT -> {
                viewContainer.setHorizontalGravity(Gravity.LEFT)
                titleTextView.setGravity(Gravity.LEFT)
                subtitleTextView.setGravity(Gravity.LEFT)
                textTextView.setGravity(Gravity.LEFT)
            }
            SettingsConstants.HorizontalAlign.CENTER -> {
                viewContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                titleTextView.setGravity(Gravity.CENTER)
                subtitleTextView.setGravity(Gravity.CENTER)
                textTextView.setGravity(Gravity.CENTER)
            }
            SettingsConstants.HorizontalAlign.RIGHT -> {
                viewContainer.setHorizontalGravity(Gravity.RIGHT)
                titleTextView.setGravity(Gravity.RIGHT)
                subtitleTextView.setGravity(Gravity.RIGHT)
                textTextView.setGravity(Gravity.RIGHT)
            }
        }

        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        titleTextView.text = Languages.getCommerceCheckoutPaymentConfirmTitle()

        subtitleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // The "[X]" placeholder is replaced case-sensitively with the order number, e.g. "Order
        // [X]" with orderNum "1042" becomes "Order 1042".
        subtitleTextView.text = Languages.getCommerceCheckoutPaymentConfirmSubtitle().replace("[X]", paymentResponse.orderNum, false)

        textTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // Same substitution for "[EMAIL]", using the email from the payment response.
        textTextView.text = Languages.getCommerceCheckoutOfflinePaymentConfirmText().replace("[EMAIL]", paymentResponse.email, false)

        homeButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        homeButton.text = Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton()
        homeButton.setOnClickListener {
            // Outside a root browsing activity there is no menu to switch sections, so the app
            // navigates to its root instead.
            if (homeButton.context !is AbsRootBrowsingActivity) {
                GBLinksManager.instance().navigateToRoot(homeButton.context)
                // Finishing afterwards removes this success screen, so it is not left behind the
                // root.
                activity?.finish()
            } else {
                BrowsingMenuControllerHelper.sendOpenFirstSectionAction(homeButton.context)
            }
        }

        // Casting throws if another activity hosts this fragment. Adding the navbar height to the
        // top padding moves the content below the bar, e.g. 16 + 56 gives 72.
        mNavbar = (activity as CommercePaymentSuccessActivity).navbar
        viewContainer.setPadding(viewContainer.paddingLeft, viewContainer.paddingTop + mNavbar.getNavBarHeight(), viewContainer.paddingRight, viewContainer.paddingBottom)

        ViewCompat.setNestedScrollingEnabled(viewContainer, false)
    }

    companion object {
        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        private val LAYOUT_ID = R.layout.commerce_offline_payment_success


        /**
         * The payment response travels as a Serializable in the argument bundle.
         */
        fun newInstance(sectionId: String, paymentResponse: GBPaymentResponse): CommerceMercadoPagoOfflinePaymentSuccessFragment {
            val fragment = CommerceMercadoPagoOfflinePaymentSuccessFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionId)
            args.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
            fragment.arguments = args
            return fragment
        }
    }

    // ============================================================================================
    // IAccessibilityInterface methods

    override fun getScreenTitleForAccessibility(): String {
        // Reads the subtitle, which holds the order number, so it is only valid after
        // onViewCreated has bound that view.
        return subtitleTextView.text.toString()
    }
}
