/*
 * Shows the shop's terms of service in a scrolling screen under an expanded navbar, styled with
 * the bag section's checkout colour and font. The companion's startActivity opens it, and the back
 * button closes it.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ScrollView

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType

/** The shop's terms of service, which a guest accepts at checkout. */
class CommerceCheckoutTermsOfServiceActivity : GBNavbarActivity() {

    override fun isNavbarCollapsed(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The design and back button follow the section that holds the bag module, not the
        // caller's section, so the screen needs no extras.
        val sectionId = Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG)
        navbar.setTitle(Languages.getCommerceCheckoutTermsOfServiceTitle(), true)
        navbar.addLeftButton(CommonNavbarButton.createBackButton(this, sectionId)) { finish() }
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setContentView(ScrollView(this).apply {
            setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
            addView(GBTextView(context).apply {
                setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
                text = Languages.getCommerceCheckoutTermsOfService()
                // The navbar's height is added to the top padding so the text begins below the
                // navbar; e.g. a 16 px margin and a 56 px navbar give 72 px at the top and 16 px
                // on the other sides.
                setPadding(padding, padding + navbar.navBarHeight, padding, padding)
            })
        })
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CommerceCheckoutTermsOfServiceActivity::class.java))
        }
    }
}
