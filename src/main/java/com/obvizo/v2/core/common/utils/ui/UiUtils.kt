/*
 * Stateless helpers for colours, pixel sizes, backgrounds, screen metrics and the keyboard.
 * Methods that take a nullable Context fall back to system resources.
 */
package com.obvizo.v2.core.common.utils.ui

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.inputmethod.InputMethodManager

object UiUtils {

    /** The colour with its alpha multiplied by opacity (0..1). */
    fun addOpacity(color: Int, opacity: Float): Int =
        Color.argb(Math.round(Color.alpha(color) * opacity.coerceIn(0f, 1f)), Color.red(color), Color.green(color), Color.blue(color))

    /** The distance in pixels from the top of parent (the root when null) to the top of child. */
    fun calculateTopOffsetChildToParent(child: View, parent: View?): Int {
        var offset = child.top
        var view = child.parent as? View
        // Each top is relative to its own parent, so the sum climbs one level at a time. Parent's
        // own top is not added, and when parent is not an ancestor the walk runs to the root.
        while (view != null && view !== parent) {
            offset += view.top
            view = view.parent as? View
        }
        return offset
    }

    /**
     * Uses the system density, e.g. 8dp at density 2.0 gives 16px.
     */
    fun convertDpToPixel(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    /** A filled rectangle, its corners rounded by cornerRadius dp. */
    fun createRectangleBackground(color: Int, cornerRadius: Int): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        this.cornerRadius = convertDpToPixel(cornerRadius.toFloat())
    }

    fun createOvalBackground(color: Int): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
    }

    fun getScreenWidth(context: Context?): Int = resources(context).displayMetrics.widthPixels

    fun getScreenHeight(context: Context?): Int = resources(context).displayMetrics.heightPixels

    fun getStatusBarHeight(context: Context?): Int {
        val res = resources(context)
        // Looked up by name in the platform's resources; 0 when the platform has no such
        // dimension.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    fun hideSoftKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // When nothing has focus, the decor view's window token still names the window.
        imm.hideSoftInputFromWindow((activity.currentFocus ?: activity.window.decorView).windowToken, 0)
    }

    /**
     * System resources carry the display's metrics but none of the app's own resources.
     */
    private fun resources(context: Context?): Resources = context?.resources ?: Resources.getSystem()
}
