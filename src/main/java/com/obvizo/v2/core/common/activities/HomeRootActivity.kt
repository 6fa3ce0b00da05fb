package com.obvizo.v2.core.common.activities

import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity

/**
 * The launcher: the root screen that shows the section named by the "sectionId" extra, else the
 * root section. Its sections bring their own navbar.
 */
class HomeRootActivity : AbsRootBrowsingActivity() {

    override fun isNavbarCollapsed(): Boolean = true

    override fun openSection(sectionId: String?) {
        // The section screens come with the start of the app.
    }
}
