/*
 * Each init() gives a fresh loader that is configured by its setters and started with loadImage.
 * loadImage records in sRequestedUrls the URL a view waits for, then shows a cached bitmap at once
 * or queues a download. The download posts its result to the main thread, and the result is shown
 * only if that record still names its URL.
 */
package com.obvizo.v2.core.data.images

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView

import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.images.plugins.GBImagePlugin

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.WeakHashMap

/**
 * Loads an image URL into an ImageView. The default bitmap shows at once; the download runs on
 * GBThreadPoolExecutor and the bitmap is displayed on the main thread, then handed to the plugins.
 * With useCache() the bitmap is kept in memory by URL. A view given another URL in the meantime (a
 * recycled cell) keeps the later one.
 */
class GBImageLoader private constructor() {
    private var mUrl: String? = null
    private var mImageView: ImageView? = null
    private var mDefaultBitmap: Bitmap? = null
    private var mUseCache = false
    private val mPlugins = ArrayList<GBImagePlugin>()

    fun url(url: String?) {
        mUrl = url
    }

    fun displayInto(view: ImageView) {
        mImageView = view
    }

    fun defaultBitmap(bitmap: Bitmap?) {
        mDefaultBitmap = bitmap
    }

    fun useCache() {
        mUseCache = true
    }

    fun addImagePlugin(plugin: GBImagePlugin) {
        mPlugins.add(plugin)
    }

    fun loadImage() {
        val view = mImageView ?: return
        val url = mUrl
        // The URL is recorded before any early return. A download still pending for the view's
        // previous URL then finds another value and is dropped. A null or invalid URL cancels it
        // the same way.
        sRequestedUrls[view] = url
        view.setImageBitmap(mDefaultBitmap)
        if (url == null || !Utils.isStringValid(url)) return

        val cached = if (mUseCache) sCache.get(url) else null
        if (cached != null) {
            display(view, cached)
            return
        }
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(IMAGE_PRIORITY, url) {
            override fun run() {
                val bitmap = download(mUrl) ?: return
                if (mUseCache) sCache.put(mUrl, bitmap)
                Handler(Looper.getMainLooper()).post {
                    // Example: a cell asks for A, then for B. A finishes first, finds B recorded
                    // and is not shown.
                    if (sRequestedUrls[view] == mUrl) display(view, bitmap)
                }
            }
        })
    }

    private fun display(view: ImageView, bitmap: Bitmap) {
        // Clearing the record makes a second result for the same view and URL find no match, so it
        // neither redisplays nor reruns the plugins.
        sRequestedUrls.remove(view)
        view.setImageBitmap(bitmap)
        mPlugins.forEach { it.onImageDisplayed(view) }
    }

    companion object {
        private const val TAG = "GBImageLoader"
        private const val IMAGE_PRIORITY = 0
        private const val TIMEOUT_MS = 15000

        /**
         * Capacity is an eighth of the heap limit in bytes, and sizeOf counts each bitmap by
         * byteCount. A 256 MB limit gives 33,554,432 bytes, which holds about eight 1000×1000
         * ARGB_8888 bitmaps of 4,000,000 bytes each.
         */
        private val sCache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
        }

        // The URL each view waits for; read and written on the main thread only.
        private val sRequestedUrls = WeakHashMap<ImageView, String?>()

        @JvmStatic
        fun init(): GBImageLoader = GBImageLoader()

        private fun download(url: String): Bitmap? {
            return try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                try {
                    // decodeStream returns null for data it can't decode, so the view keeps its
                    // default bitmap.
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                GBLog.e(TAG, "Image not loaded: $url", e)
                null
            }
        }
    }
}
