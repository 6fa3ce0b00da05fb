/*
 * Does nothing unless the context is itself an AbsRootBrowsingActivity; a wrapped context or
 * another screen is ignored.
 */
package com.obvizo.v2.core.roots

import android.content.Context

import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity

object BrowsingMenuControllerHelper {
    /** Makes the root browsing screen that the context belongs to show its first section. */
    fun sendOpenFirstSectionAction(context: Context) {
        (context as? AbsRootBrowsingActivity)?.openSection(null)
    }
}
