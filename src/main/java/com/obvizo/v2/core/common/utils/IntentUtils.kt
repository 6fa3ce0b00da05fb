/*
 * Hands a URL to whatever app handles ACTION_VIEW for it.
 */
package com.obvizo.v2.core.common.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentUtils {
    /** Opens the URL in a browser; the section only styles an in-app browser, which this app has not. */
    fun startInternalBrowser(context: Context, url: String?, sectionId: String?) {
        // Null, empty or blank URLs are dropped and nothing opens.
        if (!Utils.isStringValid(url)) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
