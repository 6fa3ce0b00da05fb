/*
 * Sets the view transparent, then animates alpha to 1 over 300 ms; it runs on every display, cache
 * hits included.
 */
package com.obvizo.v2.core.data.images.plugins

import android.widget.ImageView

/** Fades the loaded image in. */
class FadeDisplayImagePlugin : GBImagePlugin {
    override fun onImageDisplayed(view: ImageView) {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(FADE_DURATION_MS)
    }

    companion object {
        private const val FADE_DURATION_MS = 300L
    }
}
