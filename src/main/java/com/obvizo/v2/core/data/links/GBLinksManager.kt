package com.obvizo.v2.core.data.links

import android.content.Context
import android.content.Intent

import com.obvizo.v2.core.common.activities.HomeRootActivity

/** The app's links and navigation. */
class GBLinksManager private constructor() {

    /** Opens the root screen over a cleared back stack. */
    fun navigateToRoot(context: Context) {
        val intent = Intent(context, HomeRootActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    companion object {
        private val INSTANCE by lazy { GBLinksManager() }

        @JvmStatic
        fun instance(): GBLinksManager = INSTANCE
    }
}
