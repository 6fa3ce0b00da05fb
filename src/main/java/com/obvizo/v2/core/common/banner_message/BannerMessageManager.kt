/*
 * Keeps one registry for the process, built eagerly in the companion, that maps banner ids to
 * weakly held views. The view lookup runs on the caller's thread, and showMessage is then posted
 * to the main looper.
 */
package com.obvizo.v2.core.common.banner_message

import android.os.Handler
import android.os.Looper

import com.obvizo.v2.core.data.languages.Languages

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Routes messages to the banner views by banner id; each BannerMessageView registers under its id.
 */
class BannerMessageManager private constructor() {

    enum class InfoBannerType {
        ERROR, ORANGE_WARNING
    }

    class BannerMessageData(val message: String?, val type: InfoBannerType)

    /**
     * The map is concurrent because senders may be on any thread. The references are weak so a
     * registration never keeps a dead view alive. Registering again under the same id replaces the
     * earlier view.
     */
    private val mBanners = ConcurrentHashMap<String, WeakReference<BannerMessageView>>()
    private val mMainHandler = Handler(Looper.getMainLooper())

    fun registerBanner(bannerId: String, view: BannerMessageView) {
        mBanners[bannerId] = WeakReference(view)
    }

    /** Shows the message on the banner registered under bannerId, from any thread; none, none shown. */
    fun displayMessage(bannerId: String, data: BannerMessageData) {
        mBanners[bannerId]?.get()?.let { view -> mMainHandler.post { view.showMessage(data) } }
    }

    /**
     * Shows an API error: the translation of its language key, else the generic error of its code
     * (of code when there is no error).
     */
    @JvmOverloads
    fun onAPIResponse(bannerId: String, error: ErrorAPIResponse?, code: String = "-1000") {
        // A present error always has a non-null errorCode, so code matters only when error is
        // null. A null error gives the generic text for "-1000", and an error with code 404 gives
        // the one for "404".
        val generic = Languages.getShopErrorGeneric(error?.errorCode?.toString() ?: code)
        displayMessage(bannerId, BannerMessageData(Languages.getLanguageString(error?.errorLanguageVar, generic), InfoBannerType.ERROR))
    }

    companion object {
        private val sInstance = BannerMessageManager()

        @JvmStatic
        fun getInstance(): BannerMessageManager = sInstance
    }
}
