/*
 * onCreate reads the section id from the arguments. onCreateView builds a full-size content
 * container under a fixed-height navbar; the navbar is added last, so it draws on top. mNavbar and
 * contentView exist only from onCreateView on.
 */
package com.obvizo.v2.core.common.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper
import com.obvizo.v2.core.common.navbar.views.CommonNavbar

/**
 * A screen with its own navbar over a content container. It is built with createBundle(sectionId,
 * subsectionId). Subclasses call super.onCreateView, inflate their layout into contentView, pad it
 * by mNavbar's height and return the view super gave.
 */
abstract class SimpleNavbarFragment : Fragment() {
    protected var mSectionId: String? = null
    protected lateinit var mNavbar: CommonNavbar
    protected var contentView: ViewGroup? = null

    /**
     * This sets arguments, so call it before the fragment is added; without it, mSectionId stays
     * null.
     */
    fun createBundle(sectionId: String, subsectionId: Int) {
        arguments = Bundle().apply {
            putString(EXTRA_SECTION_ID, sectionId)
            putInt(EXTRA_SUBSECTION_ID, subsectionId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSectionId = arguments?.getString(EXTRA_SECTION_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = FrameLayout(inflater.context)
        contentView = FrameLayout(inflater.context).also {
            root.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // mNavbar is lateinit, so reading it before this line, for example in onCreate, throws
        // UninitializedPropertyAccessException.
        mNavbar = CommonNavbar(inflater.context)
        root.addView(mNavbar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mNavbar.navBarHeight))
        return root
    }

    /** The navbar slides away while the list scrolls down. */
    protected fun attachNavbarToScroll(view: RecyclerView?) {
        // A null list attaches nothing. With threshold 0, any downward scroll step of at least 1px
        // hides the navbar.
        if (view != null) {
            val builder = NavbarScrollHelper.Builder(mNavbar)
            builder.setRecycler(view)
            builder.setAnimThreshold(0)
            // build registers the helper on the list, and the returned helper is not kept here.
            builder.build()
        }
    }

    companion object {
        private const val EXTRA_SECTION_ID = "sectionId"
        private const val EXTRA_SUBSECTION_ID = "subsectionId"
    }
}
