/*
 * Builds a scrolling list of radio rows in code, one per saved address or Stripe card source of
 * the signed-in customer, and preselects the id passed in. The extras decide which list it shows:
 * a SOURCE_ID key means cards, otherwise addresses, with IS_SHIPPING choosing the title. Choosing
 * a row sets RESULT_OK with the chosen id and closes the screen. The back button closes it without
 * setting a result here.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.fragment.app.Fragment

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.AddressFormatter
import com.obvizo.v2.core.users.data.CreditCardFormatter
import com.obvizo.v2.core.users.data.GBAppUser

/**
 * The signed-in customer's saved addresses (request 4001) or cards (4002), the one in use selected: picking one
 * returns it to the checkout, as ADDRESS_ID with IS_SHIPPING, or as SOURCE_ID.
 */
class CommerceCheckoutCustomerActivity : GBNavbarActivity() {

    override fun isNavbarCollapsed(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both starters put the section id; a missing one throws here.
        val sectionId = intent.getStringExtra(EXTRA_SECTIONID)!!
        // Tests the key, not its value: startActivityForCard always puts it, even with a null
        // source id, so cards are shown whenever that starter is used.
        val isCard = intent.hasExtra(EXTRA_SOURCE_ID)
        // Defaults to shipping when the flag is absent.
        val isShipping = intent.getBooleanExtra(EXTRA_IS_SHIPPING, true)
        navbar.setTitle(when {
            isCard -> Languages.getCommerceCheckoutCreditCard()
            isShipping -> Languages.getCommerceOrderShippingAddress()
            else -> Languages.getCommerceOrderBillingAddress()
        }, true)
        navbar.addLeftButton(CommonNavbarButton.createBackButton(this, sectionId)) { finish() }

        val customer = GBAppUser.instance().customer
        // Pairs of id and one-line label; no Stripe data, or no addresses, gives an empty list.
        val options = if (isCard) customer.stripeData?.sources.orEmpty().map { it.id to CreditCardFormatter.getOneLineCardInfo(it.card) }
            else customer.addresses.orEmpty().map { it.id to AddressFormatter.getFormattedAddress(it) }
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        // Top padding adds the navbar height so the first row is not hidden under the navbar.
        list.setPadding(padding, padding + navbar.navBarHeight, padding, padding)
        val radioGroupHandler = GBRadioGroupHandler(list)
        val design = CommerceCheckoutRadioButtonView.checkoutUIParams(sectionId)
        options.forEach { (id, label) ->
            radioGroupHandler.addRadioButton(CommerceCheckoutRadioButtonView(this).apply {
                initUI(radioGroupHandler, design)
                setContent(id, label, null, null)
                // Unlimited lines, so long addresses show in full.
                titleTextView.maxLines = Int.MAX_VALUE
            })
        }
        // Preselected before the listener is attached, so the initial selection can't return a
        // result and close the screen.
        radioGroupHandler.selectRadioButtonById(intent.getStringExtra(if (isCard) EXTRA_SOURCE_ID else EXTRA_ADDRESS_ID))
        radioGroupHandler.setRadioGroupListener(object : GBRadioGroupHandler.RadioGroupListener {
            override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
                // A cleared selection returns nothing.
                val id = selectedRadioButton?.radioButtonID ?: return
                setResult(Activity.RESULT_OK, if (isCard) Intent().putExtra(EXTRA_SOURCE_ID, id)
                    else Intent().putExtra(EXTRA_ADDRESS_ID, id).putExtra(EXTRA_IS_SHIPPING, isShipping))
                finish()
            }
        })
        setContentView(ScrollView(this).apply { addView(list) })
    }

    companion object {
        /**
         * Distinct codes, so one result handler can tell an address reply from a card reply.
         */
        const val REQUEST_ADDRESS = 4001
        const val REQUEST_CARD = 4002
        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_IS_SHIPPING = "IS_SHIPPING"
        private const val EXTRA_ADDRESS_ID = "ADDRESS_ID"
        private const val EXTRA_SOURCE_ID = "SOURCE_ID"

        fun startActivityForAddress(fragment: Fragment, sectionId: String, addressId: String?, isShipping: Boolean) {
            fragment.startActivityForResult(Intent(fragment.context, CommerceCheckoutCustomerActivity::class.java)
                .putExtra(EXTRA_SECTIONID, sectionId).putExtra(EXTRA_ADDRESS_ID, addressId).putExtra(EXTRA_IS_SHIPPING, isShipping), REQUEST_ADDRESS)
        }

        fun startActivityForCard(fragment: Fragment, sectionId: String, sourceId: String?) {
            fragment.startActivityForResult(Intent(fragment.context, CommerceCheckoutCustomerActivity::class.java)
                .putExtra(EXTRA_SECTIONID, sectionId).putExtra(EXTRA_SOURCE_ID, sourceId), REQUEST_CARD)
        }
    }
}
