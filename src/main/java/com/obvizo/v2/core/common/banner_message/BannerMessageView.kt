/*
 * A view registers itself through setBannerId, and the manager then calls showMessage on the main
 * thread. Each message sets the text and colours, and places the banner under the attached
 * navbar's current position. It also restarts a single hide timer.
 */
package com.obvizo.v2.core.common.banner_message

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * A top banner that shows, for a few seconds, the messages sent to its banner id: errors in the
 * error colours it is given, warnings in orange. It sits below the navbar it is attached to.
 */
class BannerMessageView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var mErrorBgColor = Color.parseColor("#D32F2F")
    private var mErrorTextColor = Color.WHITE
    private var mNavbar: View? = null
    /**
     * Using one shared Runnable is what lets removeCallbacks cancel a pending hide.
     */
    private val mHide = Runnable { visibility = GONE }

    init {
        visibility = GONE
        gravity = Gravity.CENTER
        val padding = resources.getDimensionPixelSize(appyness.clicfraicheur.R.dimen.gb_matedittext_border_padding)
        setPadding(padding, padding, padding, padding)
    }

    fun setErrorBgColor(color: Int): BannerMessageView {
        mErrorBgColor = color
        return this
    }

    /** The text colour of the error messages. */
    override fun setTextColor(color: Int) {
        // The colour passed here is kept for errors. Warnings use super.setTextColor, so they
        // never overwrite the stored colour.
        mErrorTextColor = color
        super.setTextColor(color)
    }

    fun setBannerId(id: String) {
        BannerMessageManager.getInstance().registerBanner(id, this)
    }

    fun attachNavbar(navbar: View?) {
        mNavbar = navbar
    }

    fun showMessage(data: BannerMessageManager.BannerMessageData) {
        text = data.message
        if (data.type == BannerMessageManager.InfoBannerType.ERROR) {
            setBackgroundColor(mErrorBgColor)
            super.setTextColor(mErrorTextColor)
        } else {
            setBackgroundColor(Color.parseColor("#FF9800"))
            super.setTextColor(Color.BLACK)
        }
        // A 56px navbar slid up by -56 gives 0, the top of the screen, and a fully shown one gives
        // 56. With no navbar the offset is 0.
        translationY = mNavbar?.let { it.height + it.translationY } ?: 0f
        visibility = VISIBLE
        // Cancelling first restarts the 4-second timer, so a new message is not hidden early by an
        // earlier pending hide.
        removeCallbacks(mHide)
        postDelayed(mHide, DISPLAY_DURATION_MS)
    }

    companion object {
        private const val DISPLAY_DURATION_MS = 4000L
    }
}
