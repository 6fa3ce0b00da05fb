/*
 * Implementations run right after setImageBitmap with the new bitmap, in the order they were
 * added.
 */
package com.obvizo.v2.core.data.images.plugins

import android.widget.ImageView

/** A step GBImageLoader applies to a view once its loaded image is displayed. */
interface GBImagePlugin {
    fun onImageDisplayed(view: ImageView)
}
