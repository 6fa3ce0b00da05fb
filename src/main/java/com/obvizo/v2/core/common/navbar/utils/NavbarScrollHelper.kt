/*
 * Only its Builder creates it, and the Builder attaches it to the list as a scroll listener. Each
 * scroll step decides whether the navbar is shown or hidden. isHidden stops the animation from
 * restarting on every event.
 */
package com.obvizo.v2.core.common.navbar.utils

import androidx.recyclerview.widget.RecyclerView

import com.obvizo.v2.core.common.navbar.views.CommonNavbar

/**
 * Slides the navbar out of sight while the list scrolls down by more than the threshold, and back
 * when it scrolls up or reaches its top.
 */
class NavbarScrollHelper private constructor(private val navbar: CommonNavbar, private val animThreshold: Int) :
    RecyclerView.OnScrollListener() {

    private var isHidden = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val hide = when {
            // At the top of the list the navbar is always shown, whatever dy is.
            !recyclerView.canScrollVertically(-1) -> false
            // With threshold 10, dy 15 hides, dy -15 shows, and dy 6 changes nothing. With
            // threshold 0, only dy 0 is ignored.
            dy > animThreshold -> true
            dy < -animThreshold -> false
            else -> return
        }
        if (hide != isHidden) {
            isHidden = hide
            navbar.animate().translationY(if (hide) -navbar.navBarHeight.toFloat() else 0f)
        }
    }

    class Builder(private val navbar: CommonNavbar) {
        private var recycler: RecyclerView? = null
        private var animThreshold = 0

        fun setRecycler(recyclerView: RecyclerView) {
            recycler = recyclerView
        }

        fun setAnimThreshold(threshold: Int) {
            animThreshold = threshold
        }

        fun build(): NavbarScrollHelper {
            val helper = NavbarScrollHelper(navbar, animThreshold)
            // Without setRecycler the helper is built but listens to nothing.
            recycler?.addOnScrollListener(helper)
            return helper
        }
    }
}
