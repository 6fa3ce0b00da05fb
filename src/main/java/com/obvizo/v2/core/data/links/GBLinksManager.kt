/*
 * A lazily created singleton whose methods build intents and start them from the given context.
 */
package com.obvizo.v2.core.data.links

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.data.Settings

/** The app's links and navigation. */
class GBLinksManager private constructor() {

    /** Opens the root screen over a cleared back stack. */
    fun navigateToRoot(context: Context) {
        val intent = Intent(context, HomeRootActivity::class.java)
        // NEW_TASK with CLEAR_TASK finishes every activity of the task first, so Back from the
        // root screen leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    /** Runs a click-to-call section: the dialer opens with the section's "phone" number. */
    fun manageClickToCallLink(context: Context, sectionId: String) {
        // A missing section or phone gives "", which opens the dialer with an empty number.
        val phone = Settings.section(sectionId)?.optString("phone") ?: ""
        val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null))
        // Starting an activity from a context that is not an Activity requires NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        private val INSTANCE by lazy { GBLinksManager() }

        @JvmStatic
        fun instance(): GBLinksManager = INSTANCE
    }
}
