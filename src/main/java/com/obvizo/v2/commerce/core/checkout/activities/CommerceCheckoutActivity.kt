/*
 * Picks and hosts the checkout fragment for a section. The section comes from the intent or,
 * failing that, from the settings of the commerce bag module. The section's design template then
 * chooses the fast or the standard checkout, and the fragment is exposed as checkoutFragment for
 * other code to reach.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import appyness.clicfraicheur.R

import com.obvizo.v2.commerce.core.checkout.fastcheckout.fragments.CommerceFastCheckoutFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.data.SettingsConstants.TemplateType

/**
 * The checkout of the bag's section, under the navbar. The checkout's messages show in the banner of
 * checkoutBannerId; the Stripe module confirms card payments through checkoutFragment.
 */
class CommerceCheckoutActivity : GBNavbarActivity() {

    /**
     * Read-only from outside; set in onCreate to the restored or the new fragment.
     */
    var checkoutFragment: Fragment? = null
        private set

    override fun isNavbarCollapsed(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sectionId = intent.getStringExtra(EXTRA_SECTIONID) ?: Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG)
        // After recreation the fragment manager already holds the fragment in the content
        // container, so reusing it avoids a second checkout on top.
        checkoutFragment = supportFragmentManager.findFragmentById(R.id.view_navbar_content)
            ?: newCheckoutFragment(sectionId).also { setContentFragment(it) }
    }

    /** The bag section's template picks the checkout; COMMERCE_BAG_FASTCHECKOUT is the fast checkout's. */
    private fun newCheckoutFragment(sectionId: String): Fragment =
        when (DesignSettings.getGbsettingsSectionsDesignTemplate(sectionId, DesignSettings.DesignType.COMMERCE_BAG)) {
            TemplateType.COMMERCE_BAG_FASTCHECKOUT -> CommerceFastCheckoutFragment.newInstance(sectionId)
            else -> CommerceCheckoutFragment.newInstance(sectionId)
        }

    companion object {
        const val checkoutBannerId = "checkout"
        private const val EXTRA_SECTIONID = "sectionId"

        fun getCheckoutBannerId(): String = checkoutBannerId

        fun startActivity(context: Context, sectionId: String) {
            // Adds no FLAG_ACTIVITY_NEW_TASK, so the context should be an activity.
            context.startActivity(Intent(context, CommerceCheckoutActivity::class.java).putExtra(EXTRA_SECTIONID, sectionId))
        }
    }
}
