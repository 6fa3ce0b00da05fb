/*
 * Crops its image to fill the view, and loads a settings image's URL into itself through a
 * GBImageLoader set up on each call.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.models.settings.GBSettingsImage

/** An image view that shows a settings image, cropped to fill it. */
class GBSettingsImageView(context: Context) : AppCompatImageView(context) {

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    /** Loads the image's URL; small images shown in many rows are kept in the memory cache. */
    fun setGBSettingsImage(image: GBSettingsImage, useCache: Boolean) {
        val loader = GBImageLoader.init()
        loader.displayInto(this)
        loader.url(image.url)
        if (useCache) loader.useCache()
        // Loading starts only after the target view, the URL and the cache choice are set.
        loader.loadImage()
    }
}
