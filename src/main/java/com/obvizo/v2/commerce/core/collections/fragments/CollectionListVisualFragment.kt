/*
 * Collection list screen in the visual style. It reuses the base list setup and then colors the
 * list container with the section's visual background color and opacity. The companion factory
 * builds a fragment for a section and subsection.
 */
package com.obvizo.v2.commerce.core.collections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.data.DesignSettings

class CollectionListVisualFragment : CollectionListBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Called first so that mViewMainContainer exists before the background is set on it.
        val res = super.onCreateView(inflater, container, savedInstanceState)

        val backgroundColor = DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST)
        val opacity = DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST)
        // Settings are read again on every onCreateView, so a reused view still gets the current
        // visual color.
        val colorWithOpacity = UiUtils.addOpacity(backgroundColor, opacity)

        // Nothing is tinted when view_container cannot be found, because the calls are null-safe.
        mViewMainContainer?.findViewById<FrameLayout>(R.id.view_container)?.setBackgroundColor(
            colorWithOpacity
        )

        return res
    }

    companion object {
        @JvmStatic
        fun newInstance(sectionId: String, subsectionId: Int): SimpleNavbarFragment {
            val fragment = CollectionListVisualFragment()
            fragment.createBundle(sectionId, subsectionId)
            return fragment
        }
    }
}
