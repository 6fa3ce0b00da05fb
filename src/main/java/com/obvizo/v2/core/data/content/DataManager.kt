/*
 * A lazily created singleton that starts image loads through GBImageLoader and resolves drawables
 * by resource id.
 */
package com.obvizo.v2.core.data.content

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources

import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.images.GBImageLoader

/** The app's content: item images and drawables. */
class DataManager private constructor() {

    /** Loads the image through the cache; the default bitmap shows until it is there. */
    fun loadItemImage(url: String?, imageView: ImageView, defaultBitmap: Bitmap?) {
        // A fresh loader is made for each call and configured first; loadImage runs last to start
        // the load.
        val loader = GBImageLoader.init()
        loader.url(url)
        loader.displayInto(imageView)
        loader.defaultBitmap(defaultBitmap)
        loader.useCache()
        loader.loadImage()
    }

    companion object {
        private val INSTANCE by lazy { DataManager() }

        @JvmStatic
        fun instance(): DataManager = INSTANCE

        @JvmStatic
        fun getVectorDrawableFromResource(resId: Int): Drawable? =
            AppCompatResources.getDrawable(GBApplication.getAppContext(), resId)
    }
}
