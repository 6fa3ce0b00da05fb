/*
 * Shared list screen for a commerce section's collections, built on a navbar fragment.
 * onCreateView inflates the list layout into the parent's content view, connects a
 * CommerceCollectionsAdapter to the recycler view, shifts the list below the navbar and sets the
 * title. Subclasses call it first and then style mViewMainContainer. A list-view event goes to the
 * commerce analytics manager on each call.
 */
package com.obvizo.v2.commerce.core.collections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import appyness.clicfraicheur.GBCommerceModule.R

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

abstract class CollectionListBaseFragment : SimpleNavbarFragment() {
    protected var mViewMainContainer: ViewGroup? = null
        private set
    private var mViewParentContainer: ViewGroup? = null
    private lateinit var mAdapter: CommerceCollectionsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Views are built only on the first call; later calls reuse the cached containers and
        // adapter.
        if (mViewMainContainer == null) {
            mViewParentContainer = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup?

            mViewMainContainer = inflater.inflate(R.layout.commerce_collection_list, contentView, true) as ViewGroup

            val viewList = mViewMainContainer?.findViewById<GBRecyclerView>(R.id.view_list)
            // The !! throws if the fragment has no context, so this runs only while attached.
            mAdapter = CommerceCollectionsAdapter(context!!, mSectionId)
            viewList?.setGBAdapter(mAdapter)

            attachNavbarToScroll(viewList)
            val navBarHeight = mNavbar.getNavBarHeight()
            // Top padding equal to the navbar height keeps the first row from starting hidden
            // under the navbar.
            viewList?.setPadding(0, navBarHeight, 0, 0)

            // Set title
            if (!Settings.isSectionOnRoot(mSectionId)) {
                mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId),
                    NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == HorizontalAlign.CENTER)
            }
        }

        // View_item_list
        if (StatsManager.getInstance().getCommerceFirebaseManager() != null && Settings.getGbsettingsSectionsTitle(mSectionId) != null) {
            StatsManager.getInstance().getCommerceFirebaseManager()!!.trackViewItemList(Settings.getGbsettingsSectionsTitle(mSectionId))
        }

        // Returns the container from the superclass, which holds the inflated list, rather than
        // the list layout itself.
        return mViewParentContainer
    }
}
