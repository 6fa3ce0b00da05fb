/*
 * Fragment for the order confirmation screen, built by newInstance from a section id and a payment
 * response. onCreate restores both from the arguments before onViewCreated uses them.
 * onViewCreated binds the views, styles them from the section's design and alignment settings, and
 * fills the localized texts with the order number and email. It then wires the home button and
 * pushes the content below the host activity's navbar. Subclasses change the texts by overriding
 * onViewCreated and writing after super.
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
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

open class CommercePaymentSuccessFragment : Fragment(), IAccessibilityInterface {

    /**
     * Key for every DesignSettings and Settings lookup. It is set only when arguments exist, so a
     * fragment built without newInstance throws on first access in onViewCreated.
     */
    lateinit var sectionId : String
    /**
     * Supplies orderNum for the subtitle and email for the body text.
     */
    lateinit var paymentResponse : GBPaymentResponse

    /**
     * Taken from the host activity, and only its height is used.
     */
    lateinit var mNavbar : CommonNavbar

    lateinit var viewContainer : LinearLayout
    lateinit var titleTextView : GBTextView
    lateinit var subtitleTextView : GBTextView
    lateinit var textTextView : GBTextView
    lateinit var homeButton : GBButtonIcon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The !! and the cast below make a missing or wrongly typed argument fail here rather
            // than later.
            sectionId = arguments!!.getString(EXTRA_SECTIONID)!!
            paymentResponse = arguments!!.getSerializable(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null root means the layout's root layout_ attributes are not applied
        // against the container. The cast requires the layout's root to be a ViewGroup.
        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewContainer = view.findViewById(R.id.view_container)
        titleTextView = view.findViewById(R.id.view_tv_title)
        subtitleTextView = view.findViewById(R.id.view_tv_subtitle)
        textTextView = view.findViewById(R.id.view_tv_text)
        homeButton = view.findViewById(R.id.view_btn_home)

        // Every design lookup below uses this one design type.
        val type = DesignSettings.DesignType.COMMERCE_BAG

        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId, type))
        // The container's gravity places the child views, and each text view's own gravity aligns
        // its lines. Both must change together for a consistent look.
        when (Settings.getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId)) {
            HorizontalAlign.LEFT -> {
                viewContainer.setHorizontalGravity(Gravity.LEFT)
                titleTextView.gravity = Gravity.LEFT
                subtitleTextView.gravity = Gravity.LEFT
                textTextView.gravity = Gravity.LEFT
            }

            HorizontalAlign.RIGHT -> {
                viewContainer.setHorizontalGravity(Gravity.RIGHT)
                titleTextView.gravity = Gravity.RIGHT
                subtitleTextView.gravity = Gravity.RIGHT
                textTextView.gravity = Gravity.RIGHT
            }

            HorizontalAlign.CENTER -> {
                viewContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                titleTextView.gravity = Gravity.CENTER
                subtitleTextView.gravity = Gravity.CENTER
                textTextView.gravity = Gravity.CENTER
            }
        }

        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId, type))
        titleTextView.text = Languages.getCommerceCheckoutPaymentConfirmTitle()

        subtitleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId, type))
        // Every "[X]" is replaced, so the template "Order [X]" with orderNum "1234" becomes "Order
        // 1234". A template without the placeholder is left unchanged.
        subtitleTextView.text = Languages.getCommerceCheckoutPaymentConfirmSubtitle().replace("[X]", paymentResponse.orderNum)

        textTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId, type))
        textTextView.text = Languages.getCommerceCheckoutPaymentConfirmText().replace("[EMAIL]", paymentResponse.email)

        homeButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId, type))
        homeButton.setText(Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton())
        // Outside a root browsing activity, it navigates to the root and finishes this activity.
        // Inside one, it asks the root to open its first section and nothing is finished.
        homeButton.setOnClickListener {
            if (homeButton.context !is AbsRootBrowsingActivity) {
                GBLinksManager.instance().navigateToRoot(homeButton.context)
                activity?.finish()
            } else {
                BrowsingMenuControllerHelper.sendOpenFirstSectionAction(homeButton.context)
            }
        }

        // This cast throws if the fragment is hosted by any other activity.
        mNavbar = (activity as CommercePaymentSuccessActivity).getNavbar()
        // The navbar height is added to the XML top padding, so the content starts below a navbar
        // that overlaps it. The other three sides are kept.
        viewContainer.setPadding(viewContainer.paddingLeft, viewContainer.paddingTop + mNavbar.getNavBarHeight(), viewContainer.paddingRight, viewContainer.paddingBottom)
        ViewCompat.setNestedScrollingEnabled(viewContainer, false)
    }

    companion object {

        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"
        private val LAYOUT_ID = R.layout.commerce_payment_success

        /**
         * Both keys must match the ones onCreate reads, or the lateinit fields stay unset.
         */
        fun newInstance(sectionId : String, paymentResponse : GBPaymentResponse) : CommercePaymentSuccessFragment {
            return CommercePaymentSuccessFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_SECTIONID, sectionId)
                    putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
                }
            }
        }
    }

    /**
     * The subtitle carries the order number. It is readable only after onViewCreated has bound
     * subtitleTextView.
     */
    override fun getScreenTitleForAccessibility(): String {
        return subtitleTextView.text.toString()
    }
}
