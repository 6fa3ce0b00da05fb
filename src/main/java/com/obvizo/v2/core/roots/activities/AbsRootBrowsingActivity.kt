/*
 * Subclasses implement openSection; onCreate calls it once for a newly created screen.
 */
package com.obvizo.v2.core.roots.activities

import android.os.Bundle

import com.obvizo.v2.core.common.activities.GBNavbarActivity

/**
 * Base of the root screens that browse the app's sections: it opens the section named by the
 * "sectionId" extra, or the first section without one.
 */
abstract class AbsRootBrowsingActivity : GBNavbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when the screen is recreated from saved state, so a rotation doesn't reopen the
        // section named in the intent.
        if (savedInstanceState == null) {
            // No extra gives null, which opens the first section.
            openSection(intent.getStringExtra(EXTRA_SECTION_ID))
        }
    }

    /** Shows the section, or the first (root) section for null. */
    abstract fun openSection(sectionId: String?)

    companion object {
        const val EXTRA_SECTION_ID = "sectionId"
    }
}
